package com.solnonix.selfie.data.volley;

/**
 * Outcome categories carried by every DataManagerCallback$Result.
 */
public enum DataManagerCallback$ResultType {
    Ok,
    AlreadyRegistered,
    LoginFailed,
    NoSuchEmail,
    ServerError,
    NetworkError
}
