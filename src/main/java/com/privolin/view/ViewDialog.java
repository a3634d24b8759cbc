/*
 * A themed dialog whose whole content is a view given by the caller; the view is attached in
 * onCreate, and a null view leaves the dialog empty.
 */
package com.privolin.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.privolin.R;

/**
 * 应用程序对话框<br>
 */
public final class ViewDialog extends Dialog {

    private View contentView;

    public ViewDialog(Context context, View contentView) {
        super(context, R.style.Theme_CommonDialogTheme);
        this.contentView = contentView;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView != null) {
            setContentView(contentView);
        }
    }

}
