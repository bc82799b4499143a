/*
 * Modal dialog with a title, a message, and OK, cancel and close buttons, taken from
 * R.layout.dialog_alert and bound by ButterKnife. Every button dismisses the dialog until
 * setPositiveButton or setNegativeButton replaces its action. All setters except setTitle return
 * the dialog, so calls can be chained.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrotro.kommander.R;

public class AlertDialog extends Dialog {
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.message)
    TextView mMessage;
    @BindView(R.id.btn_ok)
    TextView btnOk;
    @BindView(R.id.btn_cancel)
    TextView btnCancel;
    @BindView(R.id.btn_close)
    View btnClose;

    protected Context mContext;

    public AlertDialog(@NonNull Context context) {
        super(context, R.style.dialog_default);

        // The content must be set before ButterKnife.bind, which looks up the bound views in the
        // dialog's window.
        setContentView(R.layout.dialog_alert);
        // Together with the next line, neither back nor a touch outside closes the dialog; only
        // the buttons do.
        setCancelable(false); // 使得用户不能点击back关闭, 但是吧

        setCanceledOnTouchOutside(false);

        ButterKnife.bind(this);

        mContext = context;
        // Default actions; the button setters below replace the ones for OK and cancel.
        btnCancel.setOnClickListener(v -> dismiss());
        btnOk.setOnClickListener(v -> dismiss());
        btnClose.setOnClickListener(v -> dismiss());
    }

    public AlertDialog setCloseable(boolean closeable) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        btnClose.setVisibility(closeable ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public AlertDialog setPositiveButton(CharSequence text, OnClickListener listener) {
        // A non-null listener replaces dismissal, so it must dismiss the dialog itself if the
        // dialog should close. Passing null restores plain dismissal.
        if (listener == null) btnOk.setOnClickListener(v -> dismiss());
        else btnOk.setOnClickListener(v -> listener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE));
        btnOk.setText(text);
        return this;
    }

    public AlertDialog setNegativeButton(CharSequence text, OnClickListener listener) {
        if (listener == null) btnCancel.setOnClickListener(v -> dismiss());
        else btnCancel.setOnClickListener(v -> listener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEGATIVE));
        btnCancel.setText(text);
        return this;
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // Writes to the layout's own title view and does not call super.
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    public AlertDialog setMessage(CharSequence msg) {
        mMessage.setText(msg);
        return this;
    }

    public AlertDialog setMessage(int resId) {
        mMessage.setText(resId);
        return this;
    }
}
