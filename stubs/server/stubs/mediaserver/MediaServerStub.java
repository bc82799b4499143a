/*
 * Plain stand-in for the media presentation server, the host program the Kommander app remote-controls
 * over a WebSocket on port 1702. It is not that program and is not rebuilt from it: it only speaks the
 * JSON command protocol the app uses, answers from an in-memory state loaded from media-server.json,
 * and listens on 127.0.0.1 only.
 *
 * Request: {"KommanderMsg": cmd, "params": {...}, "identificationID": id}
 * Reply:   {"KommanderMsg": cmd, "identificationID": id, "code": 1 (success) or 0, "data": {...}}
 *          (KommanderMsg_MediaLibs puts its list under "MediaLibs" instead of "data").
 * Messages the server sends on its own carry no identificationID.
 *
 * Run: main [port [data-file]]; the data file defaults to the class path resource
 * /stubs/mediaserver/media-server.json, then stubs/server/stubs/mediaserver/media-server.json.
 */
package stubs.mediaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MediaServerStub extends WebSocketServer {
    public static final int DEFAULT_PORT = 1702;
    static final String RESOURCE = "/stubs/mediaserver/media-server.json";
    static final String SOURCE_PATH = "stubs/server/stubs/mediaserver/media-server.json";
    static final String[] CORNERS = {"leftTop.x", "leftTop.y", "rightTop.x", "rightTop.y",
            "leftBottom.x", "leftBottom.y", "rightBottom.x", "rightBottom.y"};

    private final JsonObject state;                       // guarded by this
    private final Map<WebSocket, String> authenticated = new ConcurrentHashMap<>(); // conn -> deviceid
    private final List<String> received = new ArrayList<>(); // guarded by this
    private final CountDownLatch started = new CountDownLatch(1);
    private String lastTransport;
    private JsonObject lastDrop;
    private String unanswered;                            // guarded by this
    private boolean verbose;

    /** Listens on 127.0.0.1:1702 with the default data file. */
    public MediaServerStub() throws IOException {
        this(new InetSocketAddress("127.0.0.1", DEFAULT_PORT));
    }

    public MediaServerStub(InetSocketAddress address) throws IOException {
        this(address, loadState(null));
    }

    /** The state object is used as given (not copied); it has the layout of media-server.json. */
    public MediaServerStub(InetSocketAddress address, JsonObject state) {
        super(address);
        this.state = state;
        setReuseAddr(true);
    }

    /** Reads the data file from path, or (path null) from the class path, then from the source tree. */
    public static JsonObject loadState(Path path) throws IOException {
        if (path == null) {
            InputStream in = MediaServerStub.class.getResourceAsStream(RESOURCE);
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(r).getAsJsonObject();
                }
            }
            path = Path.of(SOURCE_PATH);
        }
        try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** Starts the server and waits until it is listening (for tests). */
    public void startAndWait() throws InterruptedException {
        start();
        if (!started.await(5, TimeUnit.SECONDS)) throw new IllegalStateException("server did not start");
    }

    // ---- WebSocketServer callbacks ----

    @Override public void onStart() { started.countDown(); }

    @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { log("open " + conn.getRemoteSocketAddress()); }

    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        authenticated.remove(conn);
        log("close " + conn.getRemoteSocketAddress() + " " + code);
    }

    @Override public void onError(WebSocket conn, Exception ex) { ex.printStackTrace(); }

    @Override public void onMessage(WebSocket conn, String message) {
        log("<- " + message);
        JsonObject req;
        try { req = JsonParser.parseString(message).getAsJsonObject(); }
        catch (RuntimeException e) { log("ignored malformed message: " + e); return; }
        String cmd = str(req, "KommanderMsg");
        JsonObject params = req.has("params") && req.get("params").isJsonObject()
                ? req.getAsJsonObject("params") : new JsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("KommanderMsg", cmd);
        if (req.has("identificationID")) reply.add("identificationID", req.get("identificationID"));
        synchronized (this) {
            received.add(cmd);
            if (cmd != null && cmd.equals(unanswered)) return;
            handle(conn, cmd == null ? "" : cmd, params, reply);
        }
        send(conn, reply);
    }

    /** Fills code and data of reply; runs under the lock. */
    private void handle(WebSocket conn, String cmd, JsonObject params, JsonObject reply) {
        JsonElement data = new JsonObject();
        boolean ok = true;
        switch (cmd) {
            case "KommanderMsg_Authentication" -> {
                if (!state.get("password").getAsString().equals(str(params, "password"))) {
                    ok = false;
                    data = obj("error", 1);
                } else {
                    authenticate(conn, String.valueOf(str(params, "deviceid")));
                    JsonObject server = new JsonObject();
                    server.add("serverName", state.get("serverName"));
                    server.add("playUrl", state.get("playUrl"));
                    data = server;
                }
            }
            case "KommanderMsg_ProjectInfo" -> {
                JsonElement name = state.get("projectName");
                if (name != null && !name.isJsonNull()) data = obj("projectName", name);
            }
            case "KommanderMsg_MediaLibs" -> { reply.add("MediaLibs", state.get("mediaLibs").deepCopy()); data = null; }
            case "KommanderMsg_Play", "KommanderMsg_Pause", "KommanderMsg_Stop" -> lastTransport = cmd;
            case "KommanderMsg_BlackScreen" -> data = queryOrSet(params, "blackscreen");
            case "KommanderMsg_Mute" -> data = queryOrSet(params, "mute");
            case "KommanderMsg_Volume" -> data = queryOrSet(params, "volume");
            case "KommanderMsg_PlayPrePlan" -> ok = playPlan(str(params, "id"));
            case "KommanderMsg_GetThumbnailImage" -> {
                JsonElement image = state.getAsJsonObject("thumbnails").get(String.valueOf(str(params, "id")));
                if (image == null) ok = false; else data = obj("image", image);
            }
            case "KommanderMsg_DropFile" -> lastDrop = params.deepCopy();
            case "KommanderMsg_ViewCavasChanged" -> data = state.get("canvasPosition").deepCopy();
            case "KommanderMsg_UpdateProgFileList" -> data = state.get("programFiles").deepCopy();
            case "KommanderMsg_filePositionChanged" -> {
                JsonObject file = programFile(str(params, "id"));
                if (file == null) ok = false;
                else for (String key : CORNERS) if (params.has(key)) file.getAsJsonObject("position").add(key, params.get(key));
            }
            default -> ok = false;
        }
        reply.addProperty("code", ok ? 1 : 0);
        if (data != null) reply.add("data", data);
    }

    /** A second, different device replacing an authenticated one gets the old one told to disconnect. */
    private void authenticate(WebSocket conn, String deviceId) {
        for (Map.Entry<WebSocket, String> e : authenticated.entrySet()) {
            if (e.getKey() == conn) continue;
            authenticated.remove(e.getKey());
            if (!e.getValue().equals(deviceId)) {
                JsonObject kick = new JsonObject();
                kick.addProperty("KommanderMsg", "KommanderMsg_DisconnectWebSocket");
                kick.addProperty("code", 0);
                kick.add("data", obj("deviceid", deviceId));
                send(e.getKey(), kick);
            }
        }
        authenticated.put(conn, deviceId);
    }

    /** No params key: report the current value; with it: store the new value and report it. */
    private JsonObject queryOrSet(JsonObject params, String key) {
        JsonElement v = params.get(key);
        if (v != null && !v.isJsonNull())
            state.add(key, key.equals("volume") ? new JsonPrimitive(v.getAsInt()) : new JsonPrimitive(v.getAsBoolean()));
        return obj(key, state.get(key));
    }

    private boolean playPlan(String id) {
        for (JsonElement lib : state.getAsJsonArray("mediaLibs")) {
            if (lib.getAsJsonObject().get("type").getAsInt() != 8) continue;
            JsonArray items = lib.getAsJsonObject().getAsJsonArray("data");
            JsonObject target = find(items, id);
            if (target == null) return false;
            for (JsonElement item : items) item.getAsJsonObject().addProperty("isusing", item == target);
            return true;
        }
        return false;
    }

    private JsonObject programFile(String id) { return find(state.getAsJsonArray("programFiles"), id); }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items)
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) return item.getAsJsonObject();
        return null;
    }

    // ---- server-initiated messages (no identificationID) ----

    /** Stores the canvas position and tells every client with KommanderMsg_ViewCavasChanged. */
    public synchronized void pushCanvasPosition(int x, int y, int w, int h) {
        JsonObject canvas = obj("x", x);
        canvas.addProperty("y", y); canvas.addProperty("w", w); canvas.addProperty("h", h);
        state.add("canvasPosition", canvas);
        push("KommanderMsg_ViewCavasChanged", canvas.deepCopy());
    }

    /** Sends one program file's current state with KommanderMsg_filePositionChanged. */
    public synchronized void pushProgramFile(String id) {
        JsonObject file = programFile(id);
        if (file == null) throw new IllegalArgumentException("no program file " + id);
        push("KommanderMsg_filePositionChanged", file.deepCopy());
    }

    /** Sends the whole program file list with KommanderMsg_UpdateProgFileList. */
    public synchronized void pushProgramFileList() {
        push("KommanderMsg_UpdateProgFileList", state.get("programFiles").deepCopy());
    }

    private void push(String cmd, JsonElement data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("KommanderMsg", cmd);
        msg.addProperty("code", 1);
        msg.add("data", data);
        log("-> * " + msg);
        broadcast(msg.toString());
    }

    // ---- test helpers ----

    /** A copy of the current state (same layout as media-server.json). */
    public synchronized JsonObject getState() { return state.deepCopy(); }

    /** Null makes KommanderMsg_ProjectInfo answer with empty data, i.e. no project open. */
    public synchronized void setProjectName(String name) { state.addProperty("projectName", name); }

    /** Last of KommanderMsg_Play / _Pause / _Stop received, or null. */
    public synchronized String getLastTransport() { return lastTransport; }

    /** Params of the last KommanderMsg_DropFile (id, x-ratio, y-ratio), or null. */
    public synchronized JsonObject getLastDrop() { return lastDrop == null ? null : lastDrop.deepCopy(); }

    /** Every command name received so far, in order. */
    public synchronized List<String> getReceived() { return new ArrayList<>(received); }

    /** Requests for this command are recorded but get no reply, as from a busy server; null answers all. */
    public synchronized void setUnanswered(String cmd) { unanswered = cmd; }

    public void setVerbose(boolean verbose) { this.verbose = verbose; }

    // ---- small helpers ----

    private void send(WebSocket conn, JsonObject msg) {
        log("-> " + msg);
        if (conn.isOpen()) conn.send(msg.toString());
    }

    private void log(String line) { if (verbose) System.out.println("[media-server] " + line); }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement e) o.add(key, e);
        else if (value instanceof Number n) o.addProperty(key, n);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        JsonObject data = loadState(args.length > 1 ? Path.of(args[1]) : null);
        MediaServerStub server = new MediaServerStub(new InetSocketAddress("127.0.0.1", port), data);
        server.setVerbose(true);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try { server.stop(1000); } catch (InterruptedException ignored) { }
        }));
        server.startAndWait();
        System.out.println("[media-server] listening on ws://127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
