/*
 * Splash screen. It shows the welcome layout, waits 700 ms, then opens ConnectActivity and closes
 * itself. enter can pass an update-check result to the next screen under the "data" extra.
 * ConnectActivity reads that extra to decide whether to show its new-version dialog.
 */
package com.jalrotro.kommander;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.http.Api;
import com.jalrotro.kommander.model.UpdateCheckModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        long lastCheckTime = sp.getLong("checkFeq", 0);

        long nowCheckTime = System.currentTimeMillis() - lastCheckTime;
        int compareResult = nowCheckTime < AppConst.UPDATE_CHECK_FEQ ? -1 : (nowCheckTime == AppConst.UPDATE_CHECK_FEQ ? 0 : 1);

        if (compareResult >= 0) {
            Api.service().checkUpdate().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> onUpdateCheckResult(sp, model), this::onUpdateCheckError);
            return;
        }
        // The delayed path always enters without update data.
        new Handler().postDelayed(() -> {
            enter(null);
        }, 700);
    }

    /**
     * Only code 1 records the current time under "checkFeq" and forwards the model; any other code
     * enters with no data.
     */
    private void onUpdateCheckResult(SharedPreferences sharedPreferences, UpdateCheckModel updateCheckModel) throws Exception {
        if (updateCheckModel.getCode() == 1) {
            sharedPreferences.edit().putLong("checkFeq", System.currentTimeMillis()).apply();
            enter(updateCheckModel);
        } else {
            enter(null);
        }
    }

    private void onUpdateCheckError(Throwable throwable) throws Exception {
        enter(null);
    }

    /**
     * finish removes the splash from the back stack, so pressing back on the next screen does not
     * return here.
     */
    private void enter(UpdateCheckModel updateCheckModel) {
        Intent intent = new Intent(this, ConnectActivity.class);
        if (updateCheckModel != null) intent.putExtra("data", updateCheckModel);
        startActivity(intent);

        finish();
    }


}
