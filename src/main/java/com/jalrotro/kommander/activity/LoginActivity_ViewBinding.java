/*
 * Binds LoginActivity's eight views by id and gives its four buttons debounced click listeners,
 * each calling the matching activity method; unbind reverses all of it. Each button is looked up
 * once, cast to its field type and also kept in a private field here, so unbind can detach its
 * listener. A required lookup fails if an id is missing or has the wrong type, and the description
 * string names the affected field or method. Both constructors and unbind run on the UI thread.
 */
package com.jalrotro.kommander.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.IpInputEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * These four fields hold the clickable views; they exist only so unbind can clear their
   * listeners.
   */
  private View btnPasswordHideView;

  private View btnLoginView;

  private View btnHistoryView;

  private View btnPrivacyView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the root of the whole window, so every id in the layout can be found under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.inputIp = Utils.findRequiredViewAsType(source, R.id.input_ip, "field 'inputIp'", IpInputEditText.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_password_hide, "field 'btnPasswordHide' and method 'onPasswordVisible'");
    target.btnPasswordHide = Utils.castView(view, R.id.btn_password_hide, "field 'btnPasswordHide'", ImageButton.class);
    btnPasswordHideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so onPasswordVisible can toggle that button's selected
        // state.
        target.onPasswordVisible(p0);
      }
    });
    target.inputError = Utils.findRequiredViewAsType(source, R.id.input_error, "field 'inputError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'login'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", TextView.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_history, "field 'btnHistory' and method 'onHistory'");
    target.btnHistory = Utils.castView(view, R.id.btn_history, "field 'btnHistory'", TextView.class);
    btnHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHistory();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_privacy, "field 'btnPrivacy' and method 'onPrivacy'");
    target.btnPrivacy = Utils.castView(view, R.id.btn_privacy, "field 'btnPrivacy'", TextView.class);
    btnPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacy();
      }
    });
    target.mDeviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'mDeviceId'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled so it stops holding views after unbind.
    target.inputIp = null;
    target.inputPassword = null;
    target.btnPasswordHide = null;
    target.inputError = null;
    target.btnLogin = null;
    target.btnHistory = null;
    target.btnPrivacy = null;
    target.mDeviceId = null;

    // Removing the listeners drops the anonymous classes that reference the activity, and the view
    // fields are then cleared too.
    btnPasswordHideView.setOnClickListener(null);
    btnPasswordHideView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnHistoryView.setOnClickListener(null);
    btnHistoryView = null;
    btnPrivacyView.setOnClickListener(null);
    btnPrivacyView = null;
  }
}
