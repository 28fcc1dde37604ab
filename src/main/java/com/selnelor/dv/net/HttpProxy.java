package com.selnelor.dv.net;

import android.content.Context;
import android.util.Log;

import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The camera's CGI client. Every call is a blocking HTTP GET under
 * http://&lt;CameraParmeras.baseIp&gt;/cgi-bin/hi3510/ and must run off the UI thread. A reply is
 * lines of the form  var key="value";  (see stubs/camera's protocol), parsed into a map.
 * Setters answer result "0" on success.
 */
public class HttpProxy {
    private static final String TAG = "HttpProxy";
    public static int CONNECT_TIMEOUT = 3000;
    public static int READ_TIMEOUT = 8000;
    private static final Pattern VAR = Pattern.compile("var\\s+([^=\\s]+)\\s*=\\s*\"([^\"]*)\"");

    public static String getBaseUrl() {
        return "http://" + CameraParmeras.baseIp + "/cgi-bin/hi3510/";
    }

    /** GET of url; the body as UTF-8 text, null on any failure or a status other than 200. */
    public static String doGet(String url) {
        byte[] b = doGetBytes(url);
        if (b == null)
            return null;
        try {
            return new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** GET of url; the body bytes, null on any failure or a status other than 200. */
    public static byte[] doGetBytes(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, url + " -> HTTP " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, url + " -> " + e);
            return null;
        } catch (RuntimeException e) {
            Log.w(TAG, url + " -> " + e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Parses a reply: one  var key="value";  per line (several per line are accepted too; values
     * hold no quote). Text of another form is skipped. Never null.
     */
    public static Map<String, String> parse(String body) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (body == null)
            return map;
        Matcher m = VAR.matcher(body);
        while (m.find())
            map.put(m.group(1), m.group(2));
        return map;
    }

    /** The URL of a CGI with its parameters (name, value, name, value, ...), URL-encoded. */
    public static String cgiUrl(String cgi, String... params) {
        StringBuilder sb = new StringBuilder(getBaseUrl()).append(cgi);
        for (int i = 0; i + 1 < params.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(params[i]).append('=');
            try {
                sb.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(params[i + 1]);
            }
        }
        return sb.toString();
    }

    /** Calls a CGI; its reply as a map, null when the camera did not answer. */
    public static Map<String, String> cgi(String cgi, String... params) {
        String body = doGet(cgiUrl(cgi, params));
        if (body == null)
            return null;
        return parse(body);
    }

    /** True when the reply exists and carries result "0". */
    public static boolean isOk(Map<String, String> reply) {
        return reply != null && "0".equals(reply.get("result"));
    }

    /** A getter's reply: null when no answer or when it says result -1. */
    public static Map<String, String> get(String cgi, String... params) {
        Map<String, String> reply = cgi(cgi, params);
        if (reply == null || "-1".equals(reply.get("result")))
            return null;
        return reply;
    }

    /** A setter/command: true on result "0". */
    public static boolean set(String cgi, String... params) {
        return isOk(cgi(cgi, params));
    }

    // ------------------------------------------------------------------ device

    /**
     * Probes the camera: getdeviceattr.cgi at the given URL. Null when nothing answers or the
     * reply has no name/softversion/hardversion.
     */
    public static CameraInfors doForGetDeviceInfor(String url) {
        String body = doGet(url);
        if (body == null)
            return null;
        Map<String, String> map = parse(body);
        if (map.get("name") == null || map.get("softversion") == null || map.get("hardversion") == null) {
            Log.w(TAG, "getdeviceattr: not a camera reply");
            return null;
        }
        CameraInfors infors = new CameraInfors();
        infors.getValues().putAll(map);
        infors.setName(map.get("name"));
        infors.setSoftversion(map.get("softversion"));
        infors.setHardversion(map.get("hardversion"));
        infors.setType(map.get("type"));
        DV.fillDeviceAttr(map, G.dv.deviceAttr);
        return infors;
    }

    /** Sets a device parameter from a list: setdeviceparam.cgi. */
    public static boolean setDevicePamarsStr(String value, String cmd) {
        return set("setdeviceparam.cgi", "cmd", cmd, "value", value);
    }

    /**
     * Device commands without a value: 1 sets the camera clock to the phone's time, 2 factory
     * reset, 3 formats the SD card.
     */
    public static boolean setDevicePamarsStrNoValue(int type) {
        if (type == 1) {
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            return set("setdevicenovalue.cgi", "type", "1", "time", time);
        }
        return set("setdevicenovalue.cgi", "type", String.valueOf(type));
    }

    // ------------------------------------------------------------------ modes (new protocol)

    /** Fills CameraParmeras.VideoModel and PhotoModel from getallworkmode.cgi. */
    public static boolean getAllWorkModelNewAPP() {
        Map<String, String> reply = get("getallworkmode.cgi");
        if (reply == null)
            return false;
        CameraParmeras.VideoModel = splitList(reply.get("videomodes"));
        CameraParmeras.PhotoModel = splitList(reply.get("photomodes"));
        return true;
    }

    /**
     * Reads the current mode and its general-purpose item (getcurrentinfo.cgi) into G.dv: mode
     * (Strmode, or Nomode for the old protocol when newApi is 0), state, resolution and the
     * item's name, values and current value.
     */
    public static boolean getCameraCurrentInfor(Context context, int newApi) {
        Map<String, String> reply = get("getcurrentinfo.cgi");
        if (reply == null)
            return false;
        G.dv.applyCurrentInfo(reply, newApi != 0);
        return true;
    }

    /** Switches the camera to the named work mode (setworkmode.cgi); on success G.dv.Strmode. */
    public static boolean setCurrentWorkModel(String mode, Context context) {
        if (!set("setworkmode.cgi", "mode", mode))
            return false;
        G.dv.Strmode = mode;
        return true;
    }

    /**
     * Sets one parameter by its setting name (setmodelparam.cgi): type 0 a setting of the current
     * mode, 1 a device switch ("ON"/"OFF"). When it is the mode's general-purpose item, its
     * current value in G.dv.modeConfig follows.
     */
    public static boolean setModelPamarsStr(String value, String cmd, int type) {
        if (!set("setmodelparam.cgi", "cmd", cmd, "value", value, "type", String.valueOf(type)))
            return false;
        if (cmd != null && cmd.equals(G.dv.modeConfig.GeneralPurposeItemName))
            G.dv.modeConfig.GeneralPurposeCurrentValue = value;
        return true;
    }

    /** "a,b,c" as an array; null for null, an empty array for "". */
    public static String[] splitList(String list) {
        if (list == null)
            return null;
        if (list.length() == 0)
            return new String[0];
        return list.split(",");
    }
}
