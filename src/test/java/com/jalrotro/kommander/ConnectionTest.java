/*
 * The connection jobs from the app's start against the media-server stand-in: log in, saved
 * servers, edit mode, kicked by another device, reconnect and server close, device id.
 */
package com.jalrotro.kommander;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.LoginActivity;
import com.jalrotro.kommander.activity.MainActivity;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.utils.GsonUtil;
import com.jalrotro.kommander.widget.IpInputEditText;


import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubs.mediaserver.MediaServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionTest extends ServerTestBase {

    @Test
    public void loginFormChecksInputAndSavesTheServerOnTheRightPassword() {
        List<Activity> screens = start();
        // The casts fail at once if the order of screens from start changes.
        ConnectActivity connect = (ConnectActivity) screens.get(1);
        LoginActivity login = (LoginActivity) screens.get(2);
        IpInputEditText ip = login.findViewById(R.id.input_ip);
        // The four octet fields are the children at even indexes 0, 2, 4 and 6; the odd indexes
        // between them are skipped.
        EditText[] f = {(EditText) ip.getChildAt(0), (EditText) ip.getChildAt(2), (EditText) ip.getChildAt(4), (EditText) ip.getChildAt(6)};
        EditText password = login.findViewById(R.id.input_password);
        View button = login.findViewById(R.id.btn_login), eye = login.findViewById(R.id.btn_password_hide);
        TextView error = login.findViewById(R.id.input_error);

        password.setText("12é3456");
        // The password field keeps digits only, so the accented letter is dropped as the text is
        // set.
        assertEquals("123456", password.getText().toString());
        f[0].requestFocus();
        f[0].getText().append("127");
        // Three digits fill the first octet, and focus moves to the second field by itself.
        assertTrue(f[1].isFocused());
        f[1].getText().append("."); // the dot typed after a third digit stays in the empty field
        assertTrue(f[1].isFocused());
        f[1].getText().append("0");
        f[1].getText().append(".");
        // A dot typed after a partial octet moves focus on instead of being inserted.
        assertEquals("0", f[1].getText().toString());
        assertTrue(f[2].isFocused());
        f[2].getText().append("256");
        // An out-of-range octet such as 256 is refused as a whole, so the field stays empty.
        assertEquals("", f[2].getText().toString());
        f[2].getText().append("0");
        f[2].getText().append(" ");
        // A space advances focus in the same way as a dot.
        assertTrue(f[3].isFocused());
        // The fourth octet is still empty, so the address is incomplete and the button stays
        // disabled.
        assertFalse(button.isEnabled());
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // DEL in the empty fourth field sends focus back to the third.
        assertTrue(f[2].isFocused());
        f[3].getText().append("1");
        assertTrue(button.isEnabled());

        password.setText("");
        assertFalse(button.isEnabled());
        // The button is disabled at this point, so the keyboard's done action is the way to submit
        // and see the validation text.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("密码不能为空", error.getText().toString());
        password.setText("654321");
        f[3].setText("");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With a password present, the cleared octet makes the address check fail instead, and its
        // message replaces the earlier one.
        assertEquals("ip无效", error.getText().toString());

        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The eye button switches between masked and plain text, and the looper is idled after
        // each click so any posted work runs.
        eye.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(login, "127.0.0.9", PASSWORD);
        // There is no server at this address, so the attempt ends with the timeout text.
        click(button);
        await(() -> error.getText().toString().equals("连接超时"));
        type(login, "127.0.0.1", "654321");
        click(button);
        await(() -> error.getText().toString().equals("密码错误"));
        // Neither the timeout nor the wrong password saves a server.
        assertTrue(KommanderMgr.get().getServerList().isEmpty());

        // Only the successful login stores the server, with the address and password that were
        // typed.
        logIn(login, "127.0.0.1", connect);
        List<KServer> saved = KommanderMgr.get().getServerList();
        assertEquals(1, saved.size());
        assertEquals("127.0.0.1", saved.get(0).getIp());
        assertEquals(PASSWORD, saved.get(0).getPassword());
    }

    @Test
    public void savedServerTilesLogInAndReopenTheFormOnFailure() throws Exception {
        // The first start saves one server; the second start shows it as a tile.
        logIn((LoginActivity) start().get(2), "127.0.0.1", null);
        ConnectActivity connect = (ConnectActivity) start().get(1);
        RecyclerView grid = connect.findViewById(R.id.recycle_view);
        // The expected last-login line is built with the same date pattern the tile uses, from the
        // saved time.
        String time = new SimpleDateFormat("MM月dd日 HH:mm").format(KommanderMgr.get().getServerList().get(0).getLastLoginTime());
        // Position 1 is the saved server; position 0 is the tile that opens the login form, as the
        // tap below shows.
        assertEquals(List.of("Stage Server (stub)", "IP：127.0.0.1", "上次连接：" + time), AppStart.texts(item(grid, 1)));

        tap(grid, 0, false);
        LoginActivity login = (LoginActivity) AppStart.open(shadowOf(connect).getNextStartedActivity());
        assertEquals("127.0.0.1", ((IpInputEditText) login.findViewById(R.id.input_ip)).getIp());
        // btn_history leaves the form with RESULT_CANCELED and no login.
        click(login.findViewById(R.id.btn_history));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());

        // Tapping the saved tile logs in without the form, finishes ConnectActivity and opens
        // MainActivity, and it does not add a second entry.
        tap(grid, 1, false);
        await(() -> connect.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, KommanderMgr.get().getServerList().size());

        server.stop(1000);
        ConnectActivity again = (ConnectActivity) start().get(1);
        RecyclerView grid2 = again.findViewById(R.id.recycle_view);
        tap(grid2, 1, false);
        // With the server stopped, the tap ends in a timeout toast and starts no screen.
        await(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());

        JsonObject state = MediaServerStub.loadState(null);
        state.addProperty("password", "999999");
        // A new server on the same address with a changed password makes the saved password wrong.
        server = new MediaServerStub(new InetSocketAddress("127.0.0.1", 1702), state);
        server.startAndWait();
        tap(grid2, 1, false);
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Intent form = shadowOf(again).getNextStartedActivity();
        // On a wrong password the tile opens the login form with the address in the ip extra, and
        // ConnectActivity stays open.
        assertEquals("127.0.0.1", form.getStringExtra("ip"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void editModeChecksAndDeletesSavedServers() throws Exception {
        MediaServerStub second = new MediaServerStub(new InetSocketAddress("127.0.0.2", 1702));
        second.startAndWait();
        try {
            logIn((LoginActivity) start().get(2), "127.0.0.2", null);
            ConnectActivity connect = (ConnectActivity) start().get(1);
            tap(connect.findViewById(R.id.recycle_view), 0, false);
            // The second login goes through the form opened from tile 0.
            logIn((LoginActivity) AppStart.open(shadowOf(connect).getNextStartedActivity()), "127.0.0.1", null);
        } finally {
            second.stop(1000);
        }
        ConnectActivity connect = (ConnectActivity) start().get(1);
        RecyclerView grid = connect.findViewById(R.id.recycle_view);
        View bar = connect.findViewById(R.id.edit_bar);
        TextView delete = connect.findViewById(R.id.btn_delete);
        assertEquals(List.of("IP：127.0.0.1", "IP：127.0.0.2"), ips(grid));

        // A long press on the second server tile enters edit mode and checks it; checks then finds
        // exactly two check boxes, so in edit mode the grid holds only the two server tiles, at
        // positions 0 and 1.
        tap(grid, 2, true);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(List.of(false, true), checks(grid));
        assertEquals("删除(已选择1个)", delete.getText().toString());
        tap(grid, 1, false);
        // A plain tap in edit mode toggles a tile, so unchecking the only checked tile leaves none
        // selected and disables delete.
        assertEquals(List.of(false, false), checks(grid));
        assertFalse(delete.isEnabled());
        click(connect.findViewById(R.id.btn_select_all));
        assertEquals(List.of(true, true), checks(grid));
        assertEquals("删除(已选择2个)", delete.getText().toString());
        tap(grid, 0, false);
        assertEquals("删除(已选择1个)", delete.getText().toString());
        click(delete);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(List.of("IP：127.0.0.1"), ips(grid));

        // A fresh start shows that the deletion was saved.
        ConnectActivity restarted = (ConnectActivity) start().get(1);
        RecyclerView grid2 = restarted.findViewById(R.id.recycle_view);
        assertEquals(List.of("IP：127.0.0.1"), ips(grid2));
        tap(grid2, 1, true);
        click(restarted.findViewById(R.id.btn_cancel));
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.edit_bar).getVisibility());
        // Cancel brings back the normal grid: the form tile plus one server make two items.
        assertEquals(2, grid2.getAdapter().getItemCount());
        tap(grid2, 1, true);
        restarted.onBackPressed();
        assertEquals(View.INVISIBLE, restarted.findViewById(R.id.edit_bar).getVisibility());
        // Back while editing only leaves edit mode and does not close the screen.
        assertFalse(restarted.isFinishing());
    }

    @Test
    public void anotherDeviceLoggingInFailsPendingRequestsAndLeavesMain() throws Exception {
        MainActivity main = startToMain();
        WebSocketClient other = new WebSocketClient(URI.create("ws://127.0.0.1:1702")) {
            public void onOpen(ServerHandshake h) { }
            public void onMessage(String m) { }
            public void onClose(int c, String r, boolean remote) { }
            public void onError(Exception e) { }
        };
        assertTrue(other.connectBlocking(3, TimeUnit.SECONDS));
        // The server holds back its project-info reply, so the refresh below stays pending.
        server.setUnanswered(KommanderMsg.KommanderMsg_ProjectInfo);
        int asked = server.getReceived().size();
        click(main.findViewById(R.id.btn_refresh));
        // Waits until the refresh request has reached the server before the second device logs in.
        await(() -> server.getReceived().size() > asked);
        // Another client authenticating with the same password and device id 000042 displaces this
        // app: the pending request fails, and MainActivity finishes showing that device id.
        other.send(GsonUtil.defaultGson().toJson(KommanderMsg.authentication("127.0.0.1", PASSWORD, "000042")));
        TextView error = main.findViewById(R.id.error_info);
        await(() -> main.isFinishing() && error.getText().toString().equals("设备ID:000042正在连接"));
        assertEquals(ConnectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        other.closeBlocking();
        destroy(main);
    }

    @Test
    public void lostLinkReconnectsOnWifiAndServerCloseLeavesMain() throws Exception {
        MainActivity main = startToMain();
        TextView ip = main.findViewById(R.id.text_ip), title = main.findViewById(R.id.title);
        // With Wi-Fi reported off, a lost link is not retried, and the label reads No Wifi.
        wifi(false);
        // The new project name lets the test see below that the reconnect fetched fresh project
        // info.
        server.setProjectName("Second Project");
        // 1006 is the WebSocket status for an abnormal close, as when a link drops without a close
        // frame.
        WSClient.get().closeConnection(1006, "no answer");
        await(() -> ip.getText().toString().equals("No Wifi"));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("No Wifi", ip.getText().toString());
        // Even 1.5 s later, the server has seen only the first authentication.
        assertEquals(1, Collections.frequency(server.getReceived(), KommanderMsg.KommanderMsg_Authentication));

        // Nothing listens on 127.0.0.9, so each attempt is refused, and the next one waits its second.
        KommanderMgr.get().getServer().setIp("127.0.0.9");
        wifi(true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Once Wi-Fi is back, the failed attempt leaves no client and shows the reconnecting text.
        await(() -> WSClient.get() == null && ip.getText().toString().equals("正在尝试重连"));
        // The label is cleared, then idleMainLooper without a duration runs only tasks already due
        // while real time passes, so a delayed attempt cannot run and the label stays empty.
        ip.setText("");
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            AppStart.pause(20);
        }
        assertEquals("", ip.getText().toString());
        KommanderMgr.get().getServer().setIp("127.0.0.1");
        // With the real address restored, moving the clock one second lets the delayed attempt run
        // and succeed.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        await(() -> title.getText().toString().equals("Second Project"));
        assertEquals("127.0.0.1", ip.getText().toString());
        // Exactly two authentications, the first login and this reconnect, because the refused
        // attempts never reached this server.
        assertEquals(2, Collections.frequency(server.getReceived(), KommanderMsg.KommanderMsg_Authentication));

        // Stopping the server ends the link from its side, which sends MainActivity back to
        // ConnectActivity.
        server.stop(1000);
        await(main::isFinishing);
        assertEquals(ConnectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        destroy(main);
    }

    @Test
    public void deviceIdIsMadeOnceAndKeptOnLaterLaunches() throws Exception {
        // A later launch is a new process: KommanderMgr's constructor runs again on the saved files.
        Constructor<KommanderMgr> launch = KommanderMgr.class.getDeclaredConstructor();
        launch.setAccessible(true);
        String first = launch.newInstance().getDeviceId();
        // The id is six decimal digits, and a second instance reads back the same value instead of
        // making a new one.
        assertTrue(first, first.matches("\\d{6}"));
        assertEquals(first, launch.newInstance().getDeviceId());
        List<Activity> screens = start();
        String shown = "当前设备ID：" + KommanderMgr.get().getDeviceId();
        // Both the connect screen and the login form show the current id.
        assertTrue(AppStart.texts(screens.get(1).getWindow().getDecorView()).contains(shown));
        assertTrue(AppStart.texts(screens.get(2).getWindow().getDecorView()).contains(shown));
    }

    // ---- helpers ----

    /** Logs in on the form with the stand-in's password; with connect given, follows its result. */
    private static void logIn(LoginActivity login, String ip, ConnectActivity connect) {
        type(login, ip, PASSWORD);
        click(login.findViewById(R.id.btn_login));
        // A successful login finishes the form with RESULT_OK.
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        if (connect == null) return;
        // The form was built as a separate activity, so its result is handed to ConnectActivity by
        // hand, with the form's intent as the request.
        shadowOf(connect).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(connect).getNextStartedActivity().getComponent().getClassName());
    }

    private static View item(RecyclerView grid, int position) {
        // Idles first so pending layout has placed the holders; a position that is not laid out
        // gives null and fails on itemView.
        ShadowLooper.idleMainLooper();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger tap (or long press) on a grid tile, through the grid's touch listener. */
    private static void tap(RecyclerView grid, int position, boolean longPress) {
        // Long enough after any earlier tap that the gesture detector sees no double tap.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
        View tile = item(grid, position);
        // The tile's centre in the grid's coordinates, since getLeft and getTop are relative to
        // the grid.
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Dispatching through the grid, not the tile, routes the events through its item touch
        // listener.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the looper clock past the long-press timeout lets the detector fire its long
        // press before the up event.
        if (longPress) ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static List<String> ips(RecyclerView grid) {
        ShadowLooper.idleMainLooper();
        // Keeps only lines with the IP prefix, so tile names and login times are ignored.
        return AppStart.texts(grid).stream().filter(t -> t.startsWith("IP：")).collect(Collectors.toList());
    }

    private static List<Boolean> checks(RecyclerView grid) {
        ShadowLooper.idleMainLooper();
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            CheckBox box = item(grid, i).findViewById(R.id.checkbox);
            // Every check box must be visible, which holds only in edit mode.
            assertEquals(View.VISIBLE, box.getVisibility());
            out.add(box.isChecked());
        }
        return out;
    }
}
