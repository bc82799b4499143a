/*
 * Keeps one shared WebSocket connection to a Kommander server and turns its JSON traffic into
 * request-reply calls and EventBus events. _send registers a callback keyed by the message's
 * identificationID, sends the Gson-serialized message and blocks up to three seconds for the reply
 * that onMessage routes back by that id. Messages without an id are server notifications, parsed
 * into model objects and posted to EventBus, while disconnects become WsDisConnectEvent. login
 * must succeed first, since it creates the static instance that the static send, refreshAll and
 * loadImage helpers use; these run blocking work on the io scheduler and deliver on the main
 * thread.
 */
package com.jalrotro.kommander.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.AppConst;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.event.WsDisConnectEvent;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.utils.GsonUtil;
import com.jalrotro.kommander.utils.Optional;
import com.jalrotro.kommander.utils.TLog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WSClient extends WebSocketClient {

    private static final int PORT = AppConst.PORT_WS;

    /**
     * Pending request callbacks; a concurrent queue because _send adds and removes entries on io
     * threads while onMessage iterates it on the socket's own thread.
     */
    private ConcurrentLinkedQueue<MessageCallback> msgCallBack = new ConcurrentLinkedQueue<>();

    private WSClient(String host) {
        super(URI.create("ws://" + host + ":" + PORT));
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        // The handshake itself is posted on EventBus so subscribers learn the connection is open.
        EventBus.getDefault().post(serverHandshake);
    }

    @Override
    public void onMessage(final String message) {
        TLog.i("onMessage", message);
        try {
            final JSONObject rawMsg = new JSONObject(message);
            // Code defaults to 0 when absent; _send treats only 1 as success, so a reply without a
            // code becomes an error.
            final int code = rawMsg.optInt("code", 0);
            final String msgType = rawMsg.optString("KommanderMsg");
            // Media-library messages carry their payload under MediaLibs rather than data; e.g.
            // KommanderMsg set to KommanderMsg_MediaLibs reads MediaLibs, any other type reads
            // data.
            final String dataKey = "KommanderMsg_MediaLibs".equals(msgType) ? "MediaLibs" : "data";
            // opt yields the raw org.json value or null; later steps rely on its toString giving
            // JSON text for Gson.
            final Object data = rawMsg.opt(dataKey);
            // A reply to a request carries the request's identificationID; without one the message
            // is a server-initiated notification.
            String identificationID = rawMsg.optString("identificationID", null);
            if (identificationID != null) {
                // only the first callback waiting for this id receives the reply
                for (MessageCallback callback : msgCallBack) {
                    if (identificationID.equals(callback.identificationID)) {
                        callback.onMessage(code, data);
                        break;
                    }
                }
            } else {
                // A server-side disconnect fails every pending request at once: each waiting _send
                // gets code 0 with this KommanderError and rethrows it instead of waiting out its
                // timeout, and the posted event asks for no reconnect.
                if ("KommanderMsg_DisconnectWebSocket".equals(msgType)) {
                    KommanderError error = new KommanderError(0, msgType, (JSONObject) data);
                    for (MessageCallback callback : msgCallBack) {
                        callback.onMessage(0, error);
                    }
                    EventBus.getDefault().post(WsDisConnectEvent.close(false));
                    return;
                }

                // Notifications without a payload are dropped; unknown message types fall through
                // the switch and are ignored as well.
                if (data == null) return;
                switch (msgType) {
                    case KommanderMsg.KommanderMsg_ViewCavasChanged:
                        EventBus.getDefault().post(GsonUtil.defaultGson().fromJson(data.toString(), CanvasPosition.class));
                        break;
                    case KommanderMsg.KommanderMsg_filePositionChanged:
                        EventBus.getDefault().post(GsonUtil.defaultGson().fromJson(data.toString(), ProgramFile.class));
                        break;
                    case KommanderMsg.KommanderMsg_UpdateProgFileList:
                        // A file-list update is split into one posted ProgramFile per entry, so
                        // subscribers handle it like a single position change.
                        List<ProgramFile> files = GsonUtil.defaultGson().fromJson(data.toString(), new TypeToken<List<ProgramFile>>() {
                        }.getType());
                        for (ProgramFile file : files) EventBus.getDefault().post(file);
                        break;
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; no callback is released, so a request waiting on it
            // ends by timeout.
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        TLog.i("onClose", code, reason, remote);
        // A close started by the server never asks for a retry; a locally detected close asks for
        // one unless it was a normal close or a failed connect.
        if (remote) {
            EventBus.getDefault().post(WsDisConnectEvent.close(false));
        } else if (code != CloseFrame.NORMAL && code != CloseFrame.NEVER_CONNECTED) {//1000 手动断开；-1 未连上，由登录的失败回调处理
            EventBus.getDefault().post(WsDisConnectEvent.close(true));
        }
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
        TLog.i("onError", ex);
    }

    /**
     * The single active client, replaced by each login and set to null when a login fails; null
     * until the first login.
     */
    private static WSClient _instance;

    public static WSClient get() {
        return _instance;
    }

    /**
     * Fires the message without waiting for a reply; a not-connected failure becomes a
     * retry-requesting disconnect event plus a thrown KommanderError.
     */
    public void send(KommanderMsg msg) {
        TLog.e("send", GsonUtil.defaultGson().toJson(msg));
        try {
            send(GsonUtil.defaultGson().toJson(msg));
        } catch (NotYetConnectedException | WebsocketNotConnectedException e) {
            EventBus.getDefault().post(WsDisConnectEvent.close(true));
            throw new KommanderError("已断开连接");
        }
    }

    /**
     * 发送消息
     */
    private <T> T _send(KommanderMsg msg) {
        // Fails fast on a closing or closed socket instead of sending and then waiting out the
        // full timeout.
        if (isClosed() || isClosing()) {
            throw new KommanderError(KommanderError.CODE_CLOSED);
        }

        final CountDownLatch latch = new CountDownLatch(1);
        final TempData<T> tempData = new TempData<>();
        // Replies are matched by identificationID, so each message needs an id unique among
        // requests in flight.
        MessageCallback callback = new MessageCallback(msg.getIdentificationID()) {
            @Override
            boolean onMessage(int code, Object data) {
                // Code 1 is success and data passes through uncast; e.g. a reply with code 2 and a
                // JSON object in data becomes KommanderError(2, the request's command, that
                // object). A KommanderError arrives only from the disconnect notification.
                if (code == 1) {
                    tempData.data = (T) data;
                } else if (data instanceof KommanderError) {
                    tempData.error = (KommanderError) data;
                } else {
                    tempData.error = new KommanderError(code, msg.getCmd(), (JSONObject) data);
                }
                // Clearing the default timeout flag marks that a reply arrived; the latch hand-off
                // makes these fields visible to the waiting thread.
                tempData.timeOut = false;
                latch.countDown();
                return true;
            }
        };
        // Registered before sending so a reply that arrives immediately still finds its callback.
        msgCallBack.add(callback);

        send(msg);

        try {
            // The boolean result is ignored; a missing reply after three seconds, or an interrupt,
            // shows up through tempData.timeOut staying true.
            latch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Removed on every path so a late reply with this id reaches no finished request.
        msgCallBack.remove(callback);

        // A server error takes precedence over the timeout check; on success the raw data is
        // returned, possibly null.
        if (tempData.error != null) throw tempData.error;
        if (tempData.timeOut) throw new KommanderError(KommanderError.CODE_TIMEOUT);

        return tempData.data;
    }

    /**
     * Converts the raw reply through its JSON text, so a JSONArray payload can become a generic
     * List via a TypeToken; a null payload stays null. The Class overload below does the same for
     * plain types.
     */
    private <T> T _send(KommanderMsg msg, Type type) throws TimeoutException {
        Object data = _send(msg);
        if (data == null) return null;
        return GsonUtil.defaultGson().fromJson(data.toString(), type);
    }

    private <T> T _send(KommanderMsg msg, Class<T> clazz) throws TimeoutException {
        Object data = _send(msg);
        if (data == null) return null;
        return GsonUtil.defaultGson().fromJson(data.toString(), clazz);
    }

    /**
     * Nothing is sent until subscription; a null result becomes an empty Optional, and a
     * KommanderError thrown by _send reaches the subscriber's onError on the main thread.
     */
    public static <T> Observable<Optional<T>> send(final KommanderMsg msg, final Type type) {
        return Observable.create((ObservableOnSubscribe<Optional<T>>) emitter -> {
            emitter.onNext(Optional.ofNullable(_instance._send(msg, type)));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<Optional<T>> send(final KommanderMsg msg, final Class<T> clazz) {
        return Observable.create((ObservableOnSubscribe<Optional<T>>) emitter -> {
            emitter.onNext(Optional.ofNullable(_instance._send(msg, clazz)));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<Optional<KServer>> login(String ip, String password) {
        // The authentication message is built when login is called, not when the Observable is
        // subscribed.
        final KommanderMsg msg = KommanderMsg.authentication(ip, password, KommanderMgr.get().getDeviceId());

        return Observable.create((ObservableOnSubscribe<Optional<KServer>>) emitter -> {
            // Any previous connection is closed and waited for before a new client replaces the
            // shared instance.
            if (_instance != null && !_instance.isClosed()) {
                _instance.closeBlocking();
            }

            _instance = new WSClient(ip);

            // Waits up to three seconds for the handshake; a failed connect clears the instance
            // and reports a timeout.
            if (_instance.connectBlocking(3, TimeUnit.SECONDS)) {
                try {
                    emitter.onNext(Optional.ofNullable(_instance._send(msg, KServer.class)));
                } catch (Exception e) {
                    // A failed or timed-out authentication closes the new connection and leaves
                    // the shared instance null rather than pointing at it.
                    if (_instance != null) {
                        if (!_instance.isClosed()) _instance.closeBlocking();
                        _instance = null;
                    }
                    emitter.onError(e);
                }
            } else {
                _instance = null;
                emitter.onError(new KommanderError(KommanderError.CODE_TIMEOUT));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<ProjectInfo> refreshAll() {
        // Gathers project state with sequential blocking requests, each allowed up to three
        // seconds, and emits one ProjectInfo; the first failing request aborts the rest and goes
        // to onError.
        return Observable.create((ObservableOnSubscribe<ProjectInfo>) emitter -> {
            ProjectInfo projectInfo = new ProjectInfo();
            JSONObject projectName = _instance._send(KommanderMsg.projectInfo());
            // A null payload means no project; optString turns a missing field into an empty
            // string, so only a null payload stops the chain here.
            if (projectName == null) {
                projectInfo.setProjectName(null);
            } else {
                projectInfo.setProjectName(projectName.optString("projectName"));
            }

            // Without a project only the name is reported; media libraries, screen, audio, canvas
            // and files stay unset.
            if (projectInfo.getProjectName() == null) {
                emitter.onNext(projectInfo);
                return;
            }

            List<MediaLib> mediaLibs = _instance._send(KommanderMsg.mediaLibs(), new TypeToken<List<MediaLib>>() {
            }.getType());
            projectInfo.setMediaLibs(mediaLibs);

            // These replies are cast to JSONObject and read with opt defaults, so a missing field
            // gives false or 0.
            projectInfo.setBlackScreen(((JSONObject) _instance._send(KommanderMsg.blackScreen())).optBoolean("blackscreen"));
            projectInfo.setMute(((JSONObject) _instance._send(KommanderMsg.mute())).optBoolean("mute"));
            projectInfo.setVolume(((JSONObject) _instance._send(KommanderMsg.volume())).optInt("volume"));

            projectInfo.setCanvasPosition(_instance._send(KommanderMsg.canvasPosition(), CanvasPosition.class));
            List<ProgramFile> programFiles = _instance._send(KommanderMsg.programFileList(), new TypeToken<List<ProgramFile>>() {
            }.getType());
            projectInfo.setProgramFiles(programFiles);

            emitter.onNext(projectInfo);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static void loadImage(final Media media, final ImageView view, Consumer<? super Throwable> consumer) {
        // Tagging the view with the media id lets the callbacks below skip results once the view
        // has been reused for other media.
        view.setTag(media.getId());
        Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {
            // A thumbnail already fetched is kept as Base64 on the media object and decoded again
            // without a request.
            String thumb = media.getThumb();
            if (thumb != null) {
                emitter.onNext(base64ToBitmap(thumb));
            } else {
                String image = ((JSONObject) _instance._send(KommanderMsg.thumb(media.getId()))).optString("image");
                media.setThumb(image);
                emitter.onNext(base64ToBitmap(image));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    if (media.getId().equals(view.getTag())) {
                        // The bitmap goes into the background and any image drawable is cleared so
                        // the two do not overlap.
                        view.setImageDrawable(null);
                        view.setBackground(new BitmapDrawable(bitmap));
                    }
                }, throwable -> {
                    if (media.getId().equals(view.getTag())) {
                        // Without a consumer a failure shows the built-in load-failure image; with
                        // one, the caller decides what to show.
                        if (consumer == null) {
                            view.setBackground(null);
                            view.setImageResource(R.drawable.img_loadfail);
                        } else {
                            consumer.accept(throwable);
                        }
                    }
                });
    }

    public static void loadImage(final Media media, final ImageView view) {
        loadImage(media, view, null);
    }

    /**
     * Reply handler for one pending request, keyed by the identificationID of the message that
     * created it.
     */
    private abstract class MessageCallback {

        private final String identificationID;

        public MessageCallback(String identificationID) {
            this.identificationID = identificationID;
        }

        abstract boolean onMessage(int code, Object data);
    }

    /**
     * Carries one request's outcome from the socket thread to the waiting thread; timeOut starts
     * true and only a delivered reply clears it.
     */
    private final class TempData<T> {
        T data;
        KommanderError error;
        boolean timeOut = true;
    }

    private static Bitmap base64ToBitmap(String base64) {
        // Decodes standard Base64; BitmapFactory returns null for bytes it cannot decode.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

}
