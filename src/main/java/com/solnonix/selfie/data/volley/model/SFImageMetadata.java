/*
 * Metadata for an SFImage, holding only the author, which starts as null.
 */
package com.solnonix.selfie.data.volley.model;

public class SFImageMetadata extends BaseModel {
    public final String author = null;
}
