package com.privolin.core;

/**
 * Base class for the entities that hold the result of an asynchronous request
 */
public class ResultHolder {
    /**
     * Starts as code 0 with an empty message, so getResult is non-null until setResult is handed
     * null.
     */
    private TaskResult result = new TaskResult(0, "");

    public final void setResult(final TaskResult result) {
        this.result = result;
    }

    /**
     * get the last result for asynchronous requests
     *
     * @return the result construct with returned code and/or message may
     *         include some remote calling result data
     */
    public final TaskResult getResult() {
        return result;
    }
}
