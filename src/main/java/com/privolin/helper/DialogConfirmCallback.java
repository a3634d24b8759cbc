package com.privolin.helper;

/**
 * Run only for the OK button of a confirm dialog, before it closes.
 */
public interface DialogConfirmCallback {
    void onConfirmed();
}
