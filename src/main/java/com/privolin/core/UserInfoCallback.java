package com.privolin.core;

/**
 * callback for async user information
 */
public interface UserInfoCallback {
    /**
     * Called while the reply is parsed, and only when the metadata carries "ptype".
     */
    void onUserInfo(int type, String email, String name, long icon);
}
