/*
 * A single comment: its text and the user who wrote it, both starting as null.
 */
package com.solnonix.selfie.data.volley.model;

public class Comment extends BaseModel {
    public final String comment = null;
    public final User commenter = null;
}
