package com.jalnelin.core.util;

/**
 * An error reported by the player and the ad parser: a code and a message, the code's own message
 * until setMessage replaces it.
 */
public class SdkError {

    private final ErrorCode errorCode;
    private String message;

    private SdkError(ErrorCode errorCode) {
        this.errorCode = errorCode;
        this.message = errorCode.getMessage();
    }

    public static SdkError fromCode(ErrorCode errorCode) {
        return new SdkError(errorCode);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SdkError " + errorCode.getCode() + ": " + message;
    }
}
