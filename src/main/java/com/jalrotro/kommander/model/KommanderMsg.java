/*
 * Builds the command messages sent to the server: a command name, a map of named parameters and a
 * per-message id. Gson writes the command under the key "KommanderMsg". The static factories
 * create one message per command and chain add calls to fill parameters. The same command usually
 * has a query form with no parameters and a set form that adds a value, for example mute() and
 * mute(true).
 */
package com.jalrotro.kommander.model;

import android.support.annotation.IntRange;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class KommanderMsg {
    public final static String KommanderMsg_Authentication = "KommanderMsg_Authentication";

    public final static String KommanderMsg_ProjectInfo = "KommanderMsg_ProjectInfo";

    public final static String KommanderMsg_MediaLibs = "KommanderMsg_MediaLibs";

    public final static String KommanderMsg_Play = "KommanderMsg_Play";
    public final static String KommanderMsg_Pause = "KommanderMsg_Pause";
    public final static String KommanderMsg_Stop = "KommanderMsg_Stop";

    public final static String KommanderMsg_BlackScreen = "KommanderMsg_BlackScreen";
    public final static String KommanderMsg_Mute = "KommanderMsg_Mute";
    public final static String KommanderMsg_Volume = "KommanderMsg_Volume";

    public final static String KommanderMsg_PlayPrePlan = "KommanderMsg_PlayPrePlan";

    public final static String KommanderMsg_GetThumbnailImage = "KommanderMsg_GetThumbnailImage";

    public final static String KommanderMsg_DropFile = "KommanderMsg_DropFile";

    public final static String KommanderMsg_ViewCavasChanged = "KommanderMsg_ViewCavasChanged";

    public final static String KommanderMsg_UpdateProgFileList = "KommanderMsg_UpdateProgFileList";

    public final static String KommanderMsg_filePositionChanged = "KommanderMsg_filePositionChanged";

    public final static String KommanderMsg_DisconnectWebSocket = "KommanderMsg_DisconnectWebSocket";

    public final static String abc = "";

    // 指令
    @SerializedName("KommanderMsg")
    private String cmd;

    // 参数
    private Map<String, Object> params;


    // 消息ID
    private String identificationID;

    /**
     * Shared by all instances; each message built with a command takes the current value as its id
     * and raises it by one, so ids run "0", "1", "2" and so on per process.
     */
    private static int _identificationID = 0;


    public KommanderMsg(String cmd) {
        this.cmd = cmd;
        this.params = new HashMap<>();
        // Turns the counter into text after reading it, so the first message's id is "0".
        this.identificationID = String.valueOf(_identificationID++);
    }

    /**
     * Sets no field: the command, parameters and id stay null, and the id counter is not advanced.
     */
    public KommanderMsg() {
    }

    /**
     * Overwrites any earlier value under the same key and returns this message, so factories can
     * chain calls.
     */
    public KommanderMsg add(String key, Object value) {
        this.params.put(key, value);
        return this;
    }


    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getIdentificationID() {
        return identificationID;
    }

    public void setIdentificationID(String identificationID) {
        this.identificationID = identificationID;
    }


    // == create == //

    static public KommanderMsg authentication(String ip, String password, String deviceid) {
        // The parameter keys are "password", "deviceid" and "ip"; the server's reply to this
        // command is what KommanderError reads for a wrong-password message.
        return new KommanderMsg(KommanderMsg_Authentication).add("password", password).add("deviceid", deviceid).add("ip", ip);
    }

    static public KommanderMsg projectInfo() {
        return new KommanderMsg(KommanderMsg_ProjectInfo);
    }

    static public KommanderMsg mediaLibs() {
        return new KommanderMsg(KommanderMsg_MediaLibs);
    }

    static public KommanderMsg play() {
        return new KommanderMsg(KommanderMsg_Play);
    }

    static public KommanderMsg pause() {
        return new KommanderMsg(KommanderMsg_Pause);
    }

    static public KommanderMsg stop() {
        return new KommanderMsg(KommanderMsg_Stop);
    }

    static public KommanderMsg blackScreen(boolean b) {
        // Reuses the query form and adds the "blackscreen" flag, so both forms carry the same
        // command name.
        return blackScreen().add("blackscreen", b);
    }


    static public KommanderMsg mute(boolean b) {
        return new KommanderMsg(KommanderMsg_Mute).add("mute", b);
    }

    static public KommanderMsg volume(@IntRange(from = 0, to = 100) int v) {
        // The 0 to 100 range is a lint annotation only; other values are still sent unchanged.
        return new KommanderMsg(KommanderMsg_Volume).add("volume", v);
    }

    static public KommanderMsg playPrePlan(String id) {
        return new KommanderMsg(KommanderMsg_PlayPrePlan).add("id", id);
    }


    // 查询类型

    static public KommanderMsg blackScreen() {
        // Query forms send only the command name and an empty parameter map.
        return new KommanderMsg(KommanderMsg_BlackScreen);
    }

    static public KommanderMsg mute() {
        return new KommanderMsg(KommanderMsg_Mute);
    }

    static public KommanderMsg volume() {
        return new KommanderMsg(KommanderMsg_Volume);
    }

    static public KommanderMsg thumb(String fileId) {
        return new KommanderMsg(KommanderMsg_GetThumbnailImage).add("id", fileId);
    }

    static public KommanderMsg dropFile(String fileId, float x, float y) {
        // The drop point goes as "x-ratio" and "y-ratio" floats, as passed in.
        return new KommanderMsg(KommanderMsg_DropFile).add("id", fileId).add("x-ratio", x).add("y-ratio", y);
    }

    static public KommanderMsg canvasPosition() {
        return new KommanderMsg(KommanderMsg_ViewCavasChanged);
    }

    static public KommanderMsg programFileList() {
        return new KommanderMsg(KommanderMsg_UpdateProgFileList);
    }

    /**
     * Sends the four corners as flat keys such as "leftTop.x", not as nested objects. Each
     * coordinate is cast to int, which cuts toward zero: 12.9 gives 12 and -0.5 gives 0.
     */
    static public KommanderMsg programFilePosition(String fileId, PointRect r) {
        return new KommanderMsg(KommanderMsg_filePositionChanged).add("id", fileId)
                .add("leftTop.x", (int) r.lt_x)
                .add("leftTop.y", (int) r.lt_y)
                .add("rightTop.x", (int) r.rt_x)
                .add("rightTop.y", (int) r.rt_y)
                .add("leftBottom.x", (int) r.lb_x)
                .add("leftBottom.y", (int) r.lb_y)
                .add("rightBottom.x", (int) r.rb_x)
                .add("rightBottom.y", (int) r.rb_y);
    }


    /**
     * Shows the command and parameters but not the id.
     */
    @Override
    public String toString() {
        return "KommanderMsg{" +
                "cmd=" + getCmd() +
                ",params=" + params +
                '}';
    }
}
