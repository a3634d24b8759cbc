/*
 * Holds an activity, the request code it was started with, and an int state that starts at 0.
 */
package com.privolin.activity;

final class TrackedRequest {

    final CHBaseActivity activity;
    int requestCode;
    int state;

    public TrackedRequest(CHBaseActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        state = 0;
    }

}
