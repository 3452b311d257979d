/*
 * Common base for the models: an id set by the subclass constructor, plus created_at and
 * updated_at, which start as null.
 */
package com.solnonix.selfie.data.volley.model;

public class BaseModel {
    public final String id;
    public final String created_at = null;
    public final String updated_at = null;

    protected BaseModel() {
        id = null;
    }

    protected BaseModel(String id) {
        this.id = id;
    }
}
