/*
 * ButterKnife binding for BrowserActivity. It routes clicks on btn_close to target.onClose through
 * a debouncing listener and keeps the button so unbind can detach it.
 */
package com.jalrotro.kommander.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class BrowserActivity_ViewBinding implements Unbinder {
    private BrowserActivity target;

    private View btnCloseView;

    @UiThread
    public BrowserActivity_ViewBinding(BrowserActivity target) {
        // Uses the window's decor view as the root for the id lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BrowserActivity_ViewBinding(final BrowserActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout has no btn_close; the string names the target in
        // that error.
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
        btnCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
    }
}
