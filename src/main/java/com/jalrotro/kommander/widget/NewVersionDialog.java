/*
 * Shows an update prompt that lists the new version's features, then downloads and installs the
 * APK once the user accepts. The constructor binds the views with ButterKnife and fills the list
 * with the features, or with the description when there are none. The update button asks for
 * storage permission. If it is granted, _update reuses an existing APK for this version or
 * downloads one into the public Downloads folder, with a progress dialog fed by Api's progress
 * handle, and then installAPK opens the package installer. If it is denied, the URL opens in a
 * browser instead.
 */
package com.jalrotro.kommander.widget;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.adapter.QuickAdapter;
import com.jalrotro.kommander.adapter.VHolder;
import com.jalrotro.kommander.http.Api;
import com.jalrotro.kommander.http.helper.ProgressHandle;
import com.jalrotro.kommander.model.UpdateCheckModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class NewVersionDialog extends Dialog {

    private RxPermissions mRxPermissions;
    FragmentActivity mFragmentActivity;
    private UpdateCheckModel mUpdateCheckModel;

    @BindView(R.id.recycle_view)
    RecyclerView mRecyclerView;
    QuickAdapter<String> mAdapter;

    public NewVersionDialog(FragmentActivity context, UpdateCheckModel updateCheckModel) {
        super(context, R.style.dialog_default);
        mFragmentActivity = context;
        mRxPermissions = new RxPermissions(context);
        setContentView(R.layout.dialog_new_version);
        // Back and outside taps are both ignored, so the two bound buttons are the only way to
        // close the prompt.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mUpdateCheckModel = updateCheckModel;
        // Binding must come after setContentView, because the views are looked up in the dialog's
        // window; mRecyclerView is null until this line runs.
        ButterKnife.bind(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new QuickAdapter<String>(R.layout.item_new_version) {
            @Override
            protected void convert(VHolder holder, String data) {
                holder.setText(R.id.text, data);
            }
        };
        mRecyclerView.setAdapter(mAdapter);

        List<String> features = updateCheckModel.getFeatures();
        // With null or empty features the list holds one row; for example a description of "Bug
        // fixes" shows a single "Bug fixes" item.
        if (features == null || features.isEmpty()) {
            features = Arrays.asList(updateCheckModel.getDescription());
        }
        mAdapter.setNewData(features);
    }

    @OnClick(R.id.btn_not_update)
    void onNotUpdate(View v) {
        // For a mandatory update the skip button only shows a toast and leaves the dialog open.
        if (mUpdateCheckModel.isMust()) {
            Toast.makeText(getContext(), "此版本强制升级", Toast.LENGTH_SHORT).show();
        } else {
            dismiss();
        }
    }

    @OnClick(R.id.btn_update)
    void update(View v) {
        mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe( (granted) -> {
                if (granted)
                    _update();
                else {
                    // Without storage access, let the browser download the update instead
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(mUpdateCheckModel.getUrl()));
                    mFragmentActivity.startActivity(intent);
                }
        });
    }

    private void _update() {
        // The prompt closes first so the progress dialog takes its place on screen.
        dismiss();
        final ProgressDialog dialog = new ProgressDialog(mFragmentActivity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
        // The version is part of the name, so version "2.1" maps to kommander_cloud2.1.apk, and an
        // earlier download of the same version is found by the exists check below.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "kommander_cloud" + mUpdateCheckModel.getVersion() + ".apk");
        // Before Android 7 the installer takes only file URIs.
        Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(mFragmentActivity, "com.jalrotro.kommander.fileprovider", file) : Uri.fromFile(file);
        // An existing regular file is installed straight away, with no network request.
        if (file.exists() && file.isFile()) {
            dialog.dismiss();
            installAPK(mFragmentActivity, fileUri);
            return;
        }
        Log.e("main", file.getAbsolutePath());
        // The handle is registered on Api itself, not on this request, and is cleared once done is
        // reported so that later requests stop updating this dialog.
        Api.setHandle(new ProgressHandle() {
            @Override
            public void onProgress(long current, long max, boolean done) {
                // ProgressDialog takes int values, so the long byte counts are narrowed here.
                dialog.setMax((int) max);
                dialog.setProgress((int) current);
                if (done) {
                    Api.setHandle(null);
                }
            }
        });
        // The request runs on the io scheduler and the body is written on the computation
        // scheduler, which keeps the copy loop off the main thread.
        Api.service().get(mUpdateCheckModel.getUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(body ->
                {
                    try (InputStream is = body.byteStream();
                         FileOutputStream fileOutputStream = new FileOutputStream(file);
                         BufferedInputStream bis = new BufferedInputStream(is)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                            fileOutputStream.flush();
                        }
                        fileOutputStream.close();
                        bis.close();
                        is.close();
                        dialog.dismiss();
                        installAPK(mFragmentActivity, fileUri);
                    } catch (IOException e) {
                        // A partly written file is deleted so the next attempt does not find it
                        // and install it; rethrowing sends the error to the error callback below.
                        file.delete();
                        e.printStackTrace();
                        throw e;
                    }
                }, e -> {
                    // A failed request or write closes the progress and tells the user.
                    dialog.dismiss();
                    mFragmentActivity.runOnUiThread(() -> Toast.makeText(mFragmentActivity, "下载失败", Toast.LENGTH_SHORT).show());
                });
    }

    private void installAPK(Context context, Uri uri) {
        // Builds a view intent with the APK MIME type, which opens the system package installer.
        mRxPermissions.request(Manifest.permission.INSTALL_PACKAGES).subscribe(granted -> {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android 7 and later the URI comes from FileProvider, so the installer needs
                // these grants to read it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            try {
                // If no activity can handle the intent, the error is only printed and nothing is
                // shown to the user.
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }
}
