package com.qihoo.socialize;

/**
 * An authorisation failure: the kind of failure and the platform's own code.
 */
public class SocializeException extends Exception {
    private final int errorType;
    private final int errorCode;

    public SocializeException(int errorType, int errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    /**
     * A failure of the platform's SDK call itself, with no code of the platform's own (-1).
     */
    public SocializeException(int errorType, String platform, Exception cause) {
        super(platform + ": " + cause.getMessage(), cause);
        this.errorType = errorType;
        this.errorCode = -1;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
