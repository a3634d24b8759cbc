package com.privolin.helper;

import android.content.DialogInterface;

/**
 * Only attached when the uploader has a callback, so no null check here.
 */
final class CancelListener implements DialogInterface.OnCancelListener {

    final ImageUploader owner;

    CancelListener(ImageUploader imageUploader) {
        this.owner = imageUploader;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.callback.onImageSelectionCancelled();
    }

}
