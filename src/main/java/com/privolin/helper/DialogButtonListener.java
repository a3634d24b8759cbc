package com.privolin.helper;

import android.view.View;

import com.privolin.R;
import com.privolin.view.ViewDialog;

final class DialogButtonListener implements View.OnClickListener {
    final AppNotifier owner;
    private final DialogConfirmCallback callback;
    private final ViewDialog dialog;

    DialogButtonListener(AppNotifier dialogHelper, DialogConfirmCallback onConfirmCallback, ViewDialog dialog) {
        this.owner = dialogHelper;
        this.callback = onConfirmCallback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Only OK calls the callback; cancel does nothing extra. Every click dismisses the dialog.
        if (v.getId() == R.id.z3_okbtn) {
            if (this.callback != null) {
                this.callback.onConfirmed();
            }
        } else if (v.getId() == R.id.z3_cancelbtn) {
            if (this.callback != null) {
                // no action on cancel
            }
        }
        this.dialog.dismiss();
    }
}
