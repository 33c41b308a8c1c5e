/*
 * Stand-in for the mobile ads SDK, which the registries here do not serve: only the members that
 * the app calls.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }
}
