/*
 * The update jobs from the app's start, with the update-server stand-in on 127.0.0.1:8089, where
 * the POM's http.proxyHost/http.proxyPort send the check to its fixed address.
 */
package com.jalrotro.kommander;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.LoginActivity;
import com.jalrotro.kommander.widget.NewVersionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import stubs.updateserver.UpdateServerStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * This is the intent action that a permission request reaches Android under; answerPermission
     * uses it to pick that request out from other activities started for a result.
     */
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    /** One external storage for the whole class: FileProvider keeps the roots it found first. */
    private static Path storage;
    /**
     * A new stub is made and started before each test and stopped after it.
     */
    private UpdateServerStub updateServer;

    @Before
    public void startUpdateServer() throws Exception {
        updateServer = new UpdateServerStub(UpdateServerStub.DEFAULT_PORT);
        updateServer.start();
        // On a device the public Download folder lies under external storage, where FileProvider's
        // external-path looks; Robolectric keeps them apart unless told.
        if (storage == null) storage = Files.createTempDirectory("external-storage");
        // Both directories point at the same temporary folder, so Download resolves inside the
        // external-path root that FileProvider serves.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // An APK left by an earlier test would be installed straight away without a download, as
        // the last test shows, so it is removed first.
        Files.deleteIfExists(downloads("kommander_cloud2.2.0.apk").toPath());
    }

    @After
    public void stopUpdateServer() {
        updateServer.stop();
    }

    @Test
    public void dueCheckRecordsItsTimeAndConnectShowsTheFeatures() {
        // No checkFeq is saved yet, so this start is due for a check, and the stub's default
        // answer offers an update.
        List<Activity> screens = AppStart.follow(AppStart.launch());

        // The dialog takes the place of the login form.
        assertEquals(2, screens.size());
        assertTrue(screens.get(1) instanceof ConnectActivity);
        // Requests sent through an HTTP proxy carry the absolute URL, which is how the stub sees
        // the check's fixed address.
        assertTrue(updateServer.getRequests().get(0).startsWith("GET http://203.0.113.10/upgrade-check"));
        // A nonzero value means the time of the successful check was saved.
        assertNotEquals(0, prefs().getLong("checkFeq", 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NewVersionDialog && dialog.isShowing());
        List<String> texts = AppStart.texts(dialog.getWindow().getDecorView());
        // Each feature in the stub's answer appears as its own line of text in the dialog.
        assertTrue(texts.toString(), texts.containsAll(List.of("Faster reconnect after Wi-Fi changes", "Program file editing fixes")));
    }

    @Test
    public void otherCodeGoesOnWithoutDialogNoFeaturesListDescriptionNotDueSendsNothing() {
        // With code 0 there is no update to offer, so the start goes on to the login form.
        updateServer.setCode(0);
        List<Activity> screens = AppStart.follow(AppStart.launch());
        assertEquals(updateServer.getRequests().toString(), 1, updateServer.getRequestCount());
        assertTrue(screens.get(2) instanceof LoginActivity);
        // Nothing is saved after this answer, so the next start is due again. That is why the
        // request count goes from 1 to 2 at the second launch, and only then stops growing.
        assertEquals(0, prefs().getLong("checkFeq", 0));

        updateServer.setCode(1);
        // An empty features list makes the dialog show the description instead.
        updateServer.setFeatures();
        AppStart.follow(AppStart.launch());
        List<String> texts = AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("A new version of Kommander is available."));

        // The check just succeeded, so the next start is not due: the splash's delay, no request.
        screens = AppStart.follow(AppStart.launch());
        // The count is still 2: the third launch sent no check.
        assertEquals(2, updateServer.getRequestCount());
        assertTrue(screens.get(2) instanceof LoginActivity);
    }

    @Test
    public void notNowClosesTheDialogUnlessTheUpdateIsAMust() {
        Dialog dialog = startToDialog();
        ServerTestBase.click(dialog.findViewById(R.id.btn_not_update));
        assertFalse(dialog.isShowing());

        // Clearing checkFeq makes the next start due again; without that, no check would be sent
        // and no dialog would appear.
        updateServer.setMust(true);
        prefs().edit().remove("checkFeq").commit();
        dialog = startToDialog();
        ServerTestBase.click(dialog.findViewById(R.id.btn_not_update));
        // For a must update the button only shows a toast, and the dialog stays open.
        assertEquals("此版本强制升级", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void updateWithStoragePermissionDownloadsWithProgressAndInstalls() throws Exception {
        // With storage granted, the update button downloads the APK itself instead of opening its
        // URL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog dialog = startToDialog();
        ConnectActivity connect = (ConnectActivity) dialog.getOwnerActivity();
        ServerTestBase.click(dialog.findViewById(R.id.btn_update));

        // The new-version dialog gives way to a ProgressDialog, which is now the latest dialog.
        assertFalse(dialog.isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The app's permission request is answered so the flow can continue; because storage is
        // already granted, a denial here does not stop the download.
        answerPermission(connect, PackageManager.PERMISSION_DENIED);
        // Other started activities are skipped, and only the install view counts.
        Intent install = nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is shared through FileProvider under its download root, not as a file URI.
        assertEquals("content://com.jalrotro.kommander.fileprovider/download/kommander_cloud2.2.0.apk", install.getData().toString());
        File apk = downloads("kommander_cloud2.2.0.apk");
        assertArrayEquals(updateServer.getApkBytes(), Files.readAllBytes(apk.toPath()));
        // The maximum is the APK's size, and a finished download leaves progress equal to it.
        assertEquals(apk.length(), progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());
        // The dialog is dismissed in a posted step, so the looper must run before it closes.
        ShadowLooper.idleMainLooper();
        assertFalse(progress.isShowing());
    }

    @Test
    public void aFailedDownloadClosesTheProgressAndSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog dialog = startToDialog();
        // With the stub stopped, the download request cannot connect.
        updateServer.stop();
        ServerTestBase.click(dialog.findViewById(R.id.btn_update));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The download runs off the main thread, so the toast is waited for in real time.
        ServerTestBase.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void withoutPermissionOpensTheUrlAndAnApkAlreadyThereInstallsAtOnce() throws Exception {
        // No permission is granted here, so the denied answer below sends the user to the APK's
        // URL.
        Dialog dialog = startToDialog();
        ConnectActivity connect = (ConnectActivity) dialog.getOwnerActivity();
        ServerTestBase.click(dialog.findViewById(R.id.btn_update));
        answerPermission(connect, PackageManager.PERMISSION_DENIED);
        Intent view = nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals(updateServer.getApkUrl(), view.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A one-byte file stands where the download would go.
        Files.write(downloads("kommander_cloud2.2.0.apk").toPath(), new byte[]{1});
        ShadowLooper.idleMainLooper();
        // The same dialog's button is tapped again, now with permission and with the file already
        // in place.
        ServerTestBase.click(dialog.findViewById(R.id.btn_update));
        answerPermission(connect, PackageManager.PERMISSION_DENIED);
        Intent install = nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the first check reached the stub, so the existing file was installed without
        // downloading.
        assertEquals(1, updateServer.getRequestCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** From the app's start to the new-version dialog over ConnectActivity. */
    private Dialog startToDialog() {
        List<Activity> screens = AppStart.follow(AppStart.launch());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The owner is set to ConnectActivity, the second screen, so tests can reach it from the
        // dialog.
        dialog.setOwnerActivity(screens.get(1));
        return dialog;
    }

    private static File downloads(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /** Answers the next permission request the activity sends to Android, as Android would. */
    private static void answerPermission(Activity activity, int result) {
        // This drops any for-result starts queued ahead of the permission request. For example,
        // with a queue of [picker, permission], the first pass pops picker and returns false, and
        // the next pass sees permission and returns true.
        ServerTestBase.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
            if (next == null || PERMISSIONS.equals(next.intent.getAction())) return next != null;
            return shadowOf(activity).getNextStartedActivityForResult() == null;
        });
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The extras mirror what Android's permission screen sends back: the names that were
        // requested and one result for the single permission.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The answer is delivered as an activity result, which leads to the activity's permission
        // callback.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** The next started activity matching the test, waiting for it in real time. */
    private static Intent nextStarted(Predicate<Intent> test) {
        // A one-element array carries the match out of the lambda, which can only use effectively
        // final locals.
        Intent[] found = new Intent[1];
        ServerTestBase.await(() -> {
            // Each pass drains the application's queue of started intents and discards those that
            // do not match.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (test.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
