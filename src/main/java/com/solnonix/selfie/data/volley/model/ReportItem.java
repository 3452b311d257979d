/*
 * A report entry with a numeric id and text, both starting as null; unlike the other models it
 * does not extend BaseModel.
 */
package com.solnonix.selfie.data.volley.model;

public class ReportItem {
    public final Integer id = null;
    public final String text = null;
}
