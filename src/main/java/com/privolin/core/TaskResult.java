package com.privolin.core;

/**
 * an object to notify the caller of server result
 */
public final class TaskResult {
    /**
     * Code 0 is the not-yet-answered state set in prepare. MoodGroup treats only code 1 as
     * success.
     */
    private int code;
    private String message;

    public TaskResult(final int code) {
        this(code, "");
    }

    public TaskResult(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }
}
