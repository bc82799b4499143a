/*
 * Binds FaqActivity's recycler view and close button from a view tree, and undoes both on unbind.
 * The one-argument constructor uses the activity's window decor view as the root. The two-argument
 * constructor looks up each id and makes the close button call the activity's onBackPressed
 * through a debounced click listener. unbind may run only once.
 */
package com.jalrotro.kommander.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class FaqActivity_ViewBinding implements Unbinder {
  private FaqActivity target;

  /**
   * The close button is kept here only so unbind can detach its listener, because the activity has
   * no field for it.
   */
  private View btnCloseView;

  @UiThread
  public FaqActivity_ViewBinding(FaqActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaqActivity_ViewBinding(final FaqActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onBackPressed'");
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FaqActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
