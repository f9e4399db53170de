package com.jalnelin.core.util;

/**
 * The SDK's error codes, each with the message an SdkError made from it starts with.
 */
public enum ErrorCode {
    EC_131(131, "Ad response could not be parsed."),
    EC_401(401, "Media could not be loaded."),
    EC_402(402, "Media load timed out."),
    EC_405(405, "Media format is not supported."),
    EC_900(900, "Undefined playback error.");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
