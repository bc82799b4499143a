/*
 * ButterKnife binding for ConnectActivity. It fills the activity's view fields by id and routes
 * the select-all, delete and cancel buttons to their handlers through debouncing listeners. It
 * keeps the three buttons in its own fields so unbind can remove their listeners. unbind also
 * clears every field it set on the activity and may be called only once.
 */
package com.jalrotro.kommander.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class ConnectActivity_ViewBinding implements Unbinder {
  private ConnectActivity target;

  private View selectAllButtonView;

  private View deleteButtonView;

  private View cancelButtonView;

  @UiThread
  public ConnectActivity_ViewBinding(ConnectActivity target) {
    // Uses the decor view as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectActivity_ViewBinding(final ConnectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has a different type; the
    // string names the field in that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mAppVersion = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'mAppVersion'", TextView.class);
    target.mDeviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'mDeviceId'", TextView.class);
    // The edit bar is bound as a plain View, since only its visibility is changed.
    target.layoutEditBar = Utils.findRequiredView(source, R.id.edit_bar, "field 'layoutEditBar'");
    // Found once and then cast, so the same view serves as both the field and the click source.
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'btnSelectAll' and method 'setBtnSelectAll'");
    target.btnSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'btnSelectAll'", TextView.class);
    selectAllButtonView = view;
    // Debouncing drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtnSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'btnDelete'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", TextView.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'btnCancel'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Uses a local copy so the activity's fields can still be cleared after this.target is set to
    // null.
    ConnectActivity target = this.target;
    // Calling unbind a second time throws instead of running on null references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mAppVersion = null;
    target.mDeviceId = null;
    target.layoutEditBar = null;
    target.btnSelectAll = null;
    target.btnDelete = null;
    target.btnCancel = null;

    // Removing the listeners breaks the references the anonymous listeners hold to the activity.
    selectAllButtonView.setOnClickListener(null);
    selectAllButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
