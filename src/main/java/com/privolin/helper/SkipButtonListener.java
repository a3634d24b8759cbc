package com.privolin.helper;

import android.view.View;

import com.privolin.view.ViewDialog;

final class SkipButtonListener implements View.OnClickListener {

    final ImageUploader owner;
    private final ViewDialog dialog;

    SkipButtonListener(ImageUploader imageUploader, ViewDialog dialog) {
        this.owner = imageUploader;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Cancel rather than dismiss, so the cancel listener, when registered, informs the
        // callback.
        this.dialog.cancel();
    }

}
