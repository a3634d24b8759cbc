package com.privolin.helper;

import android.view.View;

import com.privolin.R;
import com.privolin.view.ViewDialog;

final class DialogOkListener implements View.OnClickListener {
    final AppNotifier owner;
    private final DialogOkCallback callback;
    private final ViewDialog dialog;

    DialogOkListener(AppNotifier dialogHelper, DialogOkCallback okCallback, ViewDialog dialog) {
        this.owner = dialogHelper;
        this.callback = okCallback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The callback is optional; the dialog is dismissed on every click, even without one.
        if (v.getId() == R.id.z3_okbtn && this.callback != null) {
            this.callback.onOkClicked();
        }
        this.dialog.dismiss();
    }
}
