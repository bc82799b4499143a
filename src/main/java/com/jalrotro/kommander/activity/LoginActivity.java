/*
 * Collects a server IP and password, validates them and logs in through WSClient. On success it
 * stores the returned server, with the entered IP and password, in KommanderMgr, sets RESULT_OK
 * and finishes. initView keeps the login button disabled until the IP widget reports a valid
 * address and the password is non-empty. It also strips non-ASCII characters from the password and
 * makes any keyboard editor action start a login. Login errors close any open WSClient and are
 * shown in the error text.
 */
package com.jalrotro.kommander.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.utils.AndroidBug5497Workaround;
import com.jalrotro.kommander.utils.TDevice;
import com.jalrotro.kommander.utils.TLog;
import com.jalrotro.kommander.widget.IpInputEditText;
import com.jalrotro.kommander.widget.LoadingDialog;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    /**
     * These fields are assigned by LoginActivity_ViewBinding and set back to null when it unbinds.
     */
    @BindView(R.id.input_ip)                 IpInputEditText inputIp;
    @BindView(R.id.input_password)           EditText        inputPassword;
    @BindView(R.id.btn_password_hide)        ImageButton     btnPasswordHide;
    @BindView(R.id.input_error)              TextView        inputError;
    @BindView(R.id.btn_login)                TextView        btnLogin;
    @BindView(R.id.btn_history)              TextView        btnHistory;
    @BindView(R.id.btn_privacy)              TextView        btnPrivacy;
    @BindView(R.id.device_id)                TextView        mDeviceId;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void initView() {
        overridePendingTransition(R.anim.push_in, android.R.anim.fade_out);
        // The keyboard-resize workaround is applied on tablets only.
        if (TDevice.isPad()) AndroidBug5497Workaround.assistActivity(this);
        mDeviceId.setText("当前设备ID：" + KommanderMgr.get().getDeviceId());
        // The callback reports whether the typed IP is in error; login is enabled only when there
        // is no error and the password is non-empty.
        inputIp.setIpChanged(error -> {
            btnLogin.setEnabled(!(inputPassword
                    .getText().length() == 0 || error));
        });
        // The button starts disabled; only the IP callback or the password watcher can enable it.
        btnLogin.setEnabled(false);

        inputIp.setNextEditText(inputPassword);

        // An optional "ip" extra prefills the address field.
        String ip = getIntent().getStringExtra("ip");
        if (ip != null) inputIp.setIp(ip);

        // Passwords accept ASCII characters only
        inputPassword.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // An empty source means characters are being deleted, and returning null accepts
                // that edit unchanged.
                if (source.length() == 0) return null;
                StringBuilder sb = new StringBuilder(source);
                // The loop walks backwards so that deleting a character never shifts the ones
                // still to be checked. For example, "aéb" becomes "ab" because é is at or above
                // 128.
                for (int i = source.length() - 1; i >= 0; i--) {
                    char c = sb.charAt(i);

                    if (c >= 128) sb.deleteCharAt(i);
                }
                return sb.toString();
            }
        }});

        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This uses the same null-means-invalid check on getIp that login() relies on.
                btnLogin.setEnabled(!(s.length() == 0 || null == inputIp.getIp()));
            }
        });

        // One call with the button unselected selects it and masks the field, so the password
        // starts hidden.
        onPasswordVisible(btnPasswordHide);

        inputPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                TLog.e("xxxx", keyCode, event.getAction());
                // Returning false leaves key handling to the field; this listener only logs.
                return false;
            }
        });

        inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs login, even while the button is disabled, so login() must
                // repeat the validation itself.
                login();
                return false;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }


    @OnClick(R.id.btn_history)
    void onHistory() {
        // finish() runs without setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    @OnClick(R.id.btn_privacy)
    void onPrivacy() {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url", "http://www.vendor.example/News/show/pid/4/cid/12/sid/281.html");
        startActivity(intent);
    }

    @OnClick(R.id.btn_password_hide)
    void onPasswordVisible(View v) {
        // The selection is saved and restored around the swap so the cursor does not move when the
        // transformation method changes.
        int start = inputPassword.getSelectionStart();
        int end = inputPassword.getSelectionEnd();

        // Selected means masked: a selected button unmasks and clears its selection, and an
        // unselected button masks and becomes selected.
        if (v.isSelected()) {
            v.setSelected(false);
            inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            v.setSelected(true);
            inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        inputPassword.setSelection(start, end);
    }

    @OnClick(R.id.btn_login)
    void login() {
        final String ip = inputIp.getIp();
        if (ip == null) {
            inputError.setText("ip无效");
            return;
        }
        final String pass = inputPassword.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            inputError.setText("密码不能为空");
            return;
        }

        // The dialog is dismissed on both the success path and the error path.
        final LoadingDialog loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();

        WSClient.login(ip, pass)
                .subscribe(optional -> {
                    loadingDialog.dismiss();
                    // The server returned by login gets the entered IP and password before
                    // KommanderMgr stores it.
                    KServer server = optional.get();
                    server.setIp(ip);
                    server.setPassword(pass);
                    KommanderMgr.get().updateServer(server);
                    setResult(Activity.RESULT_OK);
                    finish();
                }, throwable -> {
                    loadingDialog.dismiss();
                    // After a failure, any WSClient left over from the attempt is closed.
                    if (WSClient.get() != null) WSClient.get().close();
                    // KommanderError turns the throwable into the text shown under the inputs.
                    inputError.setText(KommanderError.valueOf(throwable));
                    throwable.printStackTrace();
                });
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set in finish(), so every way out uses it, including history and a
        // successful login.
        overridePendingTransition(0, R.anim.push_out);
    }
}
