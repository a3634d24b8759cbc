package com.privolin.helper;

import android.app.Activity;
import android.app.ProgressDialog;

import com.privolin.R;
import com.privolin.activity.CHBaseActivity;
import com.privolin.core.ImageItem;

// asynchronous task that uploads the current image while showing a progress dialog
final class ImageSaveTask extends ParallelTask {

    private ProgressDialog progressDialog;
    final ImageUploader owner;

    ImageSaveTask(ImageUploader imageUploader) {
        this.owner = imageUploader;
    }

    @Override
    protected final void onPreExecute() {
        // Not cancelable, so the user waits for the upload; it is not shown if the activity is
        // finishing.
        this.progressDialog = new ProgressDialog(this.owner.context);
        this.progressDialog.setMessage(
                this.owner.context.getResources().getString(R.string.common_progressdialog_msg_save));
        this.progressDialog.setCancelable(false);
        if (!((Activity) this.owner.context).isFinishing()) {
            this.progressDialog.show();
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Expects an ImageItem array; only the first element is uploaded.
        ImageItem[] arr = (ImageItem[]) params;
        arr[0].upload(this.owner.context);
        this.owner.bitmapPool.removeTemp(); // hint garbage collector to delete bitmap
        return arr[0];
    }

    @Override
    protected final void onPostExecute(Object obj) {
        ImageItem image = (ImageItem) obj;
        // The activity may be gone by now, so a failed dismiss is ignored.
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            // if an unexpected fail occurs, ignore error as dialog is dismissed anyway
        }
        // The callback receives every result, success or not; the success toast depends on
        // handleResult.
        if (this.owner.callback != null) {
            this.owner.callback.onImageUploaded(image.getResult(), image);
        }
        if (((CHBaseActivity) this.owner.context).handleResult(image.getResult(), null)) {
            this.owner.dialogHelper.showToast(this.owner.context.getResources().getString(R.string.settings_msg_success));
        }
    }

}
