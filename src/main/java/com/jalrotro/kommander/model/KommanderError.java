/*
 * Carries an error code or ready-made message text from the command link to the user. Negative
 * codes mark connection states. The (code, cmd, obj) constructor reads a server reply to pick a
 * message for authentication and disconnect commands. toString turns either form into display
 * text, and valueOf maps any Throwable to that text.
 */
package com.jalrotro.kommander.model;

import com.jalrotro.kommander.utils.TLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class KommanderError extends RuntimeException {

    /**
     * The negative codes cover link states; the String constructor uses code 0.
     */
    public static final int CODE_CLOSED = -1;
    public static final int CODE_TIMEOUT = -2;
    public static final int CODE_CONNECT_TIMEOUT = -3;
    private String errorMsg = null;
    public final int code;

    public KommanderError(int code) {
        this.code = code;
    }

    public KommanderError(int code, String cmd, JSONObject obj) {
        this.code = code;
        if (obj != null) {
            // Only two commands yield a message. An authentication reply needs "error" equal to 1,
            // and a disconnect reply names the device id that is connecting; any other command
            // leaves errorMsg null, so toString falls back to the code.
            switch (cmd) {
                case KommanderMsg.KommanderMsg_Authentication:
                    if (obj.optInt("error") == 1) errorMsg = "密码错误";
                    break;
                case KommanderMsg.KommanderMsg_DisconnectWebSocket:
                    errorMsg = "设备ID:" + obj.optString("deviceid") + "正在连接";
                    break;
            }
        }
    }

    public KommanderError(String error) {
        this.code= 0;
        errorMsg=error;
    }

    static public String valueOf(Throwable e) {
        // Timeouts and KommanderError come back as their own text. Any other Throwable is printed
        // and logged under "error" with its stack trace, and comes back as its class and message.
        if(e instanceof TimeoutException){
            return "连接超时";
        }else  if (e instanceof KommanderError) {
            return e.toString();
        } else {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            e.printStackTrace();
            TLog.e("error", sw.toString());
            return e.toString();
        }
    }

    @Override
    public String toString() {
        // A message from the constructors takes priority over the code; codes -2 and -3 share the
        // timeout text, and unknown codes give a generic fallback.
        if(errorMsg!=null)return errorMsg;
        switch (code) {
            case CODE_CLOSED:
                return "已断开连接";
            case CODE_TIMEOUT:
                return "连接超时";
            case CODE_CONNECT_TIMEOUT:
                return "连接超时";
            default:
                return "xx 错误";
        }
    }
}
