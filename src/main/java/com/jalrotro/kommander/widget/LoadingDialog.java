/*
 * Modal dialog that shows R.layout.dialog_loading, styled by R.style.dialog_loading and centred in
 * the window.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalrotro.kommander.R;

public class LoadingDialog extends Dialog {

    private View view;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_loading);
        setContentView(R.layout.dialog_loading);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Applies the changed gravity to the window.
        onWindowAttributesChanged(params);

        // Touches outside do not close the dialog, but back still can, since cancelable is left at
        // its default.
        setCanceledOnTouchOutside(false);
    }
}
