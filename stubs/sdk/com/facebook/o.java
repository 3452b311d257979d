/*
 * Stand-in for the Facebook SDK's FacebookException.
 */

package com.facebook;

public class o extends RuntimeException {
    public o(String message) {
        super(message);
    }
}
