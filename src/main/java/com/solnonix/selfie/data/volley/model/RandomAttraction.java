/*
 * Wraps one RandomResponseData passed in at construction; its own id stays null.
 */
package com.solnonix.selfie.data.volley.model;

public class RandomAttraction extends BaseModel {
    public final RandomResponseData data;

    public RandomAttraction(RandomResponseData data) {
        this.data = data;
    }
}
