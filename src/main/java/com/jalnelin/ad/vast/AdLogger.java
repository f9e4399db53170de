package com.jalnelin.ad.vast;

import com.jalnelin.core.util.AppLog;
import com.jalnelin.core.util.ErrorCode;

/**
 * Logs what went wrong with an ad under one error code.
 */
public class AdLogger {

    private final ErrorCode errorCode;

    private AdLogger(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public static AdLogger create(ErrorCode errorCode) {
        return new AdLogger(errorCode);
    }

    public void log(String message) {
        AppLog.w("AdLogger", errorCode + ": " + message);
    }
}
