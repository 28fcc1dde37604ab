package com.selnelor.dv.live;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the state messages that the camera pushes (relayed by MessageService as the String extra
 * "data") into a Message with what = MSG_SYNC_STATE and obj = SyncStateMessage (old app, integer
 * mode) or SyncStateMessageStr (new app, mode name).
 *
 * A message carries the keys mode, state, event and pasttime (time is taken for pasttime), either
 * as JSON ({"mode":20,"state":1,"event":0,"pasttime":12}) or as key=value pairs separated by ';',
 * '&', ',' or line breaks. A missing event is 0, a missing pasttime -1 (do not switch state). A
 * message without a usable mode or state gives null.
 */
public class SyncMessageManager {
    public static final int MSG_SYNC_STATE = 0;

    private static final Pattern PAIR = Pattern.compile(
            "\"?([A-Za-z_]+)\"?\\s*[:=]\\s*(?:\"([^\"]*)\"|([^,;&}\\r\\n]*))");

    private SyncMessageManager() {
    }

    public static Message parseSyncMessage(String raw) {
        Map<String, String> map = parse(raw);
        if (map == null) {
            return null;
        }
        Integer mode = toInt(map.get("mode"));
        Integer state = toInt(map.get("state"));
        if (mode == null || state == null) {
            return null;
        }
        SyncStateMessage s = new SyncStateMessage();
        s.mode = mode;
        s.state = state;
        s.event = intOr(map.get("event"), 0);
        s.pasttime = intOr(pastTime(map), -1);
        return Message.obtain(null, MSG_SYNC_STATE, s);
    }

    public static Message parseSyncMessageStr(String raw) {
        Map<String, String> map = parse(raw);
        if (map == null) {
            return null;
        }
        String mode = map.get("mode");
        Integer state = toInt(map.get("state"));
        if (mode == null || mode.length() == 0 || state == null) {
            return null;
        }
        SyncStateMessageStr s = new SyncStateMessageStr();
        s.mode = mode;
        s.state = state;
        s.event = intOr(map.get("event"), 0);
        s.pasttime = intOr(pastTime(map), -1);
        return Message.obtain(null, MSG_SYNC_STATE, s);
    }

    /** The event code of a raw message, 0 when it has none. */
    public static int eventOf(String raw) {
        Map<String, String> map = parse(raw);
        return map == null ? 0 : intOr(map.get("event"), 0);
    }

    private static String pastTime(Map<String, String> map) {
        String v = map.get("pasttime");
        return v != null ? v : map.get("time");
    }

    private static Map<String, String> parse(String raw) {
        if (raw == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Matcher m = PAIR.matcher(raw);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3).trim();
            map.put(m.group(1).toLowerCase(), value);
        }
        return map.isEmpty() ? null : map;
    }

    private static Integer toInt(String v) {
        if (v == null) {
            return null;
        }
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int intOr(String v, int def) {
        Integer i = toInt(v);
        return i == null ? def : i;
    }
}
