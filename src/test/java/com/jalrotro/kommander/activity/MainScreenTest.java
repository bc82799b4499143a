/*
 * Robolectric tests of the main screen that drive MainActivity against the in-memory media server
 * started by MainTestBase. Each test reaches the screen through startToMain, acts through clicks,
 * touches, presses or drag events, and then awaits the result on the server's recorded state and
 * commands or on the views. The texts and item helpers idle the main looper first, so queued
 * layout and adapter binding have run before anything is read. MainTestBase destroys main after
 * each test, so a test that destroys it itself sets main to null.
 */
package com.jalrotro.kommander.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.jalrotro.kommander.AppStart;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends MainTestBase {

    /**
     * Idles the main looper so pending RecyclerView binding has run, then collects the texts under
     * the view with this id.
     */
    private List<String> texts(int id) {
        ShadowLooper.idleMainLooper();
        return AppStart.texts(main.findViewById(id));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so position
     * must be a visible row or this throws a NullPointerException.
     */
    private View item(int position, int childId) {
        ShadowLooper.idleMainLooper();
        return main.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(childId);
    }

    @Test
    public void firstLoadShowsTheProjectAndANoProjectDialogOffersReloadAndLeave() {
        // The server answers from this state object, so values set before startToMain are what the
        // first load reads; this is why mute shows selected and the seek bar shows 35.
        state.addProperty("mute", true);
        state.addProperty("volume", 35);
        main = startToMain();

        assertEquals("127.0.0.1", main.deviceIp.getText().toString());
        assertTrue(main.btnMute.isSelected());
        assertFalse(main.btnBlackScreen.isSelected());
        assertEquals(35, main.mSeekBar.getProgress());
        assertEquals(Arrays.asList("Videos", "Audio", "Pictures"), texts(R.id.tag_recycler_view));
        assertEquals("Plans", main.mPlanHolder.getText().toString());
        assertTrue(main.mPlanHolder.isSelected());
        assertEquals(Arrays.asList("1", "使用中", "Opening", "2", "Keynote", "3", "Closing"), texts(R.id.recycle_view));

        // With the name cleared, the refresh loads a project-less answer, which is what brings up
        // the dialog awaited next.
        server.setProjectName(null);
        click(main.btnRefresh);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AppStart.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("未获取到工程信息，请服务器上打开工程后，点击重新加载"));
        // The name is set before OK is clicked, so the reload started by OK finds a project and
        // the title changes to it.
        server.setProjectName("Second Project");
        click(dialog.findViewById(R.id.btn_ok));
        await(() -> main.projectTitle.getText().toString().equals("Second Project"));
        assertFalse(dialog.isShowing());

        server.setProjectName(null);
        click(main.btnRefresh);
        // The latest dialog would otherwise still be the first, dismissed one, so this waits for a
        // different dialog that is showing.
        await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertTrue(main.isFinishing());
    }

    @Test
    public void volumeMuteAndBlackScreenSendTheirSetFormAndFollowTheReply() {
        main = startToMain();
        // A tap at the bar's left end drags the volume to 0, which counts as muted.
        touch(main.mSeekBar, MotionEvent.ACTION_DOWN, 0, 5);
        // Progress 0 is expected both on the bar and on the server, and the app then shows mute as
        // selected.
        touch(main.mSeekBar, MotionEvent.ACTION_UP, 0, 5);
        await(() -> main.btnMute.isSelected());
        assertEquals(0, serverInt("volume"));
        assertEquals(0, main.mSeekBar.getProgress());

        main.btnMute.performClick();
        // The button stays disabled from the click until the reply is handled, so awaiting enabled
        // awaits the reply.
        assertFalse(main.btnMute.isEnabled());
        await(() -> main.btnMute.isEnabled());
        assertFalse(main.btnMute.isSelected());
        assertFalse(server.getState().get("mute").getAsBoolean());

        main.btnBlackScreen.performClick();
        assertFalse(main.btnBlackScreen.isEnabled());
        await(() -> main.btnBlackScreen.isSelected());
        assertTrue(server.getState().get("blackscreen").getAsBoolean());
        // Black screen is still disabled after its reply arrives; it becomes enabled only after
        // 500 ms of looper time have passed.
        assertFalse(main.btnBlackScreen.isEnabled());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(main.btnBlackScreen.isEnabled());
    }

    private int serverInt(String key) {
        return server.getState().get(key).getAsInt();
    }

    @Test
    public void playPauseAndStopSendTheirCommands() {
        main = startToMain();
        for (int id : new int[]{R.id.btn_play, R.id.btn_pause, R.id.btn_stop}) {
            View button = main.findViewById(id);
            click(button);
            String cmd = id == R.id.btn_play ? "KommanderMsg_Play" : id == R.id.btn_pause ? "KommanderMsg_Pause" : "KommanderMsg_Stop";
            // Awaiting the re-enabled button as well as the command keeps getLastTransport from
            // still showing the previous button's command when the next button is clicked.
            await(() -> cmd.equals(server.getLastTransport()) && button.isEnabled());
        }
        // Page up and page down have no command and stay usable.
        for (int id : new int[]{R.id.btn_page_up, R.id.btn_page_down}) {
            click(main.findViewById(id));
            assertTrue(main.findViewById(id).isEnabled());
        }
    }

    @Test
    public void aTagListsItsMediaWithTypeIconsThumbnailsOrTheLoadFailure() {
        // Without a thumbnail for picture-1 the server answers KommanderMsg_GetThumbnailImage for
        // that id with code 0, which gives the load-fail image checked below.
        state.getAsJsonObject("thumbnails").remove("picture-1");
        main = startToMain();
        // Presses the first tag; the list then holds the two video entries.
        press(main.mTagRecyclerView, main.mTagRecyclerView.getChildAt(0), 0);
        assertEquals(Arrays.asList("1", "intro.mp4", "2", "loop.mov"), texts(R.id.recycle_view));
        ImageView intro = (ImageView) item(0, R.id.image);
        await(() -> intro.getBackground() instanceof BitmapDrawable);
        assertTrue(server.getReceived().contains("KommanderMsg_GetThumbnailImage"));

        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // lays the tags out again after the first tap
        press(main.mTagRecyclerView, main.mTagRecyclerView.getChildAt(2), 0);
        assertFalse(main.mPlanHolder.isSelected());
        assertEquals(Arrays.asList("1", "logo.png", "2", "slides.pptx"), texts(R.id.recycle_view));
        ImageView logo = (ImageView) item(0, R.id.image);
        // Because the row view is reused, the old bitmap background must be cleared; the null
        // background asserted below checks that.
        assertSame(intro, logo); // the row that showed intro's thumbnail, reused
        await(() -> logo.getDrawable() != null && shadowOf(logo.getDrawable()).getCreatedFromResId() == R.drawable.img_loadfail);
        assertNull(logo.getBackground());
        ImageView slides = (ImageView) item(1, R.id.image);
        assertEquals(R.drawable.icon_tools_listoffice, shadowOf(slides.getDrawable()).getCreatedFromResId());
        // An office file gets the list icon over a solid colour background instead of a thumbnail.
        assertEquals(0xFFF2635A, ((ColorDrawable) slides.getBackground()).getColor());
    }

    @Test
    public void aPlanPlayButtonSwitchesThePlanAndASecondTapMeanwhileIsRefused() {
        main = startToMain();
        View play = item(1, R.id.btn_play);
        assertTrue(play.isShown());
        // The idle below is longer than the double-tap window, so the second press counts as a new
        // tap and is refused with a toast while the switch is still running.
        press(main.mRecyclerView, play, 0);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // past the double-tap window
        press(main.mRecyclerView, play, 0);
        assertEquals("预案切换中,请稍等", ShadowToast.getTextOfLatestToast());
        await(() -> item(1, R.id.plan_media_using).isShown());
        assertFalse(item(0, R.id.plan_media_using).isShown());
        // mediaLibs index 3 is the library that playPlan treats as plans (type 8); data index 1 is
        // the second plan, which must now be the only one marked in use.
        assertTrue(server.getState().getAsJsonArray("mediaLibs").get(3).getAsJsonObject()
                .getAsJsonArray("data").get(1).getAsJsonObject().get("isusing").getAsBoolean());
        // The second tap is refused in the app, so the server sees the plan command once.
        assertEquals(1, server.getReceived().stream().filter("KommanderMsg_PlayPrePlan"::equals).count());
    }

    @Test
    public void aLibraryItemDraggedOntoThePlayerIsDroppedAtItsRatios() {
        main = startToMain();
        press(main.mTagRecyclerView, main.mTagRecyclerView.getChildAt(0), 0);
        // A 1000 ms hold is a long press, which starts a drag whose clip data the window manager
        // records.
        press(main.mRecyclerView, item(1, R.id.image), 1000);
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        assertNotNull(clip);
        View player = main.mVideoPlayer.getView();
        // The drop point is half the player's width and a quarter of its height, so the ratios
        // sent must be 0.5 and 0.25.
        DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setX(player.getWidth() / 2f).setY(player.getHeight() / 4f).setClipData(clip).build();
        assertTrue(player.dispatchDragEvent(drop));
        await(() -> server.getLastDrop() != null);
        JsonObject sent = server.getLastDrop();
        assertEquals("video-2", sent.get("id").getAsString());
        assertEquals(0.5, sent.get("x-ratio").getAsDouble(), 1e-6);
        assertEquals(0.25, sent.get("y-ratio").getAsDouble(), 1e-6);
    }

    @Test
    public void aFailedCommandShowsItsErrorForTwoSeconds() {
        main = startToMain();
        // The plan is deleted on the server after the app loaded it.
        synchronized (server) {
            // Removing index 2 deletes the third plan, so playPlan finds no target and replies
            // code 0, while the app's list still shows the row.
            state.getAsJsonArray("mediaLibs").get(3).getAsJsonObject().getAsJsonArray("data").remove(2);
        }
        press(main.mRecyclerView, item(2, R.id.btn_play), 0);
        await(() -> main.mErrorInfo.getVisibility() == View.VISIBLE);
        assertEquals("xx 错误", main.mErrorInfo.getText().toString());
        // 1500 ms in, the error is still shown; after 500 ms more, 2000 ms in total, it is hidden.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, main.mErrorInfo.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, main.mErrorInfo.getVisibility());
        // An error that is not the server's shows its own text.
        main.setError(new IllegalStateException("no project"));
        // An error from outside the server shows the exception's toString, with the class name
        // before the message.
        assertEquals("java.lang.IllegalStateException: no project", main.mErrorInfo.getText().toString());
    }

    @Test
    public void faqAndBackLeaveTheScreenAlsoWhileAReconnectFails() {
        main = startToMain();
        click(main.findViewById(R.id.btn_faq));
        Activity faq = AppStart.open(shadowOf(main).getNextStartedActivity());
        assertEquals(FaqActivity.class, faq.getClass());
        ShadowLooper.idleMainLooper();
        RecyclerView questions = faq.findViewById(R.id.recycle_view);
        assertEquals(5, questions.getAdapter().getItemCount());
        assertEquals("这个软件是干什么的？", AppStart.texts(questions).get(0));
        click(faq.findViewById(R.id.btn_close));
        assertTrue(faq.isFinishing());

        main.onBackPressed();
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出", shadowOf(confirm).getMessage().toString());
        // The negative button dismisses the confirmation and the screen stays open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());

        // The screen is left while a reconnect is failing (nothing listens on 127.0.0.9), so there is no client.
        KommanderMgr.get().getServer().setIp("127.0.0.9");
        wifi(true);
        // Code 1006 is the WebSocket abnormal-closure code; the reconnect to the unreachable
        // address fails and leaves no client, which the next line waits for.
        WSClient.get().closeConnection(1006, "no answer");
        await(() -> WSClient.get() == null);
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        // main is cleared after destroying it so the base class's after-test step does not destroy
        // it a second time.
        destroy(main);
        main = null;
    }

    @Test
    public void theDisconnectButtonLeavesForTheServerList() {
        main = startToMain();
        click(main.findViewById(R.id.btn_disconnect));
        // The server list is started as the next activity and the main screen finishes.
        assertEquals(ConnectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTapOnTheIpShowsTheSavedServers() {
        main = startToMain();
        click(main.deviceIp);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ShadowLooper.idleMainLooper();
        // The popup lists each saved server entry as shown text.
        assertEquals(Arrays.asList("Stage Server (stub)", "127.0.0.1"), AppStart.texts(popup.getContentView()));
    }

    @Test
    public void thePreviewPlaysTheUrlWithoutQueryStopsOnStopAndResumesOnStart() throws Exception {
        main = startToMain();
        // The player's URI is read through its private mUri field by reflection.
        Field uri = main.mVideoPlayer.getClass().getDeclaredField("mUri");
        uri.setAccessible(true);
        assertEquals(Uri.parse("rtmp://127.0.0.1/live/preview"), uri.get(main.mVideoPlayer));
        assertTrue(main.mVideoPlayer.isPlaying());
        // callActivityOnStop runs the activity's onStop, which must stop playback;
        // callActivityOnStart below must start it again.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        assertFalse(main.mVideoPlayer.isPlaying());
        // A project load that ends while the screen is stopped does not start the stream.
        server.setProjectName("Second Project");
        click(main.btnRefresh);
        await(() -> main.projectTitle.getText().toString().equals("Second Project"));
        assertFalse(main.mVideoPlayer.isPlaying());
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        assertTrue(main.mVideoPlayer.isPlaying());
    }
}
