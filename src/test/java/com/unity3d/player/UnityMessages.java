package com.unity3d.player;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the game received: the UnityPlayer stand-in's log, as object, method and message. */
public final class UnityMessages {

    public static List<String[]> all() {
        List<String[]> messages = new ArrayList<String[]>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg.split(" / ", 3));
        }
        return messages;
    }

    /** The "json" of the last {"func","json"} envelope sent to the object under func, or null. */
    public static String last(String gameObject, String func) throws JSONException {
        String found = null;
        for (String[] message : all()) {
            JSONObject envelope = new JSONObject(message[2]);
            if (message[0].equals(gameObject) && message[1].equals("OnCallResult")
                    && envelope.getString("func").equals(func)) {
                found = envelope.getString("json");
            }
        }
        return found;
    }

    /** The text of every log line under the tag. */
    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }
}
