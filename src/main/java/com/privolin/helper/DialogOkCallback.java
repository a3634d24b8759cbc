package com.privolin.helper;

/**
 * Run when the OK button of a showDialog dialog is clicked, before it closes.
 */
public interface DialogOkCallback {
    void onOkClicked();
}
