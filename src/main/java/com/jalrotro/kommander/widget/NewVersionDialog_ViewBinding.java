/*
 * Connects NewVersionDialog's fields and click methods to views in its window. The constructor
 * finds recycle_view and both buttons, and routes button clicks through debouncing listeners to
 * onNotUpdate and update; unbind undoes each link.
 */
package com.jalrotro.kommander.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class NewVersionDialog_ViewBinding implements Unbinder {
  private NewVersionDialog target;

  private View view2131165227;

  private View view2131165240;

  @UiThread
  public NewVersionDialog_ViewBinding(NewVersionDialog target) {
    // The decor view is the search root, so the dialog's content must already be set, which
    // NewVersionDialog's constructor does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewVersionDialog_ViewBinding(final NewVersionDialog target, View source) {
    this.target = target;

    View view;
    // A missing view makes this throw, with the message naming the field or method it was needed
    // for.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_not_update, "method 'onNotUpdate'");
    view2131165227 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotUpdate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_update, "method 'update'");
    view2131165240 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.update(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewVersionDialog target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    // Removing the listeners drops the views' references back to the dialog.
    view2131165227.setOnClickListener(null);
    view2131165227 = null;
    view2131165240.setOnClickListener(null);
    view2131165240 = null;
  }
}
