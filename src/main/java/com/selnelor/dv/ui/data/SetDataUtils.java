package com.selnelor.dv.ui.data;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui._interface.GetWifiInforListener;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Data half of the NewAPP settings: reads the setting rows, the values each row supports and the
 * Wi-Fi settings from the camera's CGI (through HttpProxy), and builds the row views. The
 * network calls block, so they run on worker threads.
 */
public class SetDataUtils {
    /** Resolution values at which the camera cannot stabilise the image. */
    public static final List<String> NO_EIS_RESOLUTIONS = Arrays.asList("720P100", "720P200",
            "1080P100", "1080P200", "720P120", "720P240", "1080P120", "1080P240");

    /** The device switch that the phone keeps (SPUtils) instead of the camera. */
    public static final String AUTO_SYNC_TIME = "Auto Sync Time";

    private static SetDataUtils instance;
    private GetWifiInforListener mGetWifiInforListener;
    private TreeMap<String, String> pendingWifiInfor;

    public static synchronized SetDataUtils getInstance() {
        if (instance == null) {
            instance = new SetDataUtils();
        }
        return instance;
    }

    private SetDataUtils() {
    }

    /**
     * Rows of the camera's current work mode, each with its current value. Empty (never null)
     * when the camera does not answer, as the screens' reloads use the result unchecked.
     */
    public ArrayList<SettingItemModel> getModelSetData(Context context) {
        ArrayList<SettingItemModel> list = new ArrayList<>();
        Map<String, String> reply = HttpProxy.get("getmodesettings.cgi");
        if (reply == null) {
            return list;
        }
        String lang = Locale.getDefault().getLanguage();
        String resolution = null;
        int count = count(reply);
        for (int i = 0; i < count; i++) {
            String name = reply.get("name" + i);
            String value = reply.get("value" + i);
            if (name == null) {
                continue;
            }
            SettingItemModel item = new SettingItemModel(2, name, name, value);
            item.setOutValue(FileUtils.getInstance().changeStr(value, lang));
            item.setView(textView(context, item.getOutValue()));
            list.add(item);
            if (name.equals("Resolution")) {
                resolution = value;
            }
        }
        // The ImageStabilize row is off limits while the resolution rules stabilisation out.
        if (resolution != null && NO_EIS_RESOLUTIONS.contains(resolution)) {
            for (SettingItemModel item : list) {
                if (item.getCMDStr().equals("ImageStabilize")) {
                    item.setEnableClick(false);
                }
            }
        }
        return list;
    }

    /** Values the camera supports for a mode setting, or null. */
    public String[] getModelSupportParms(String cmdStr) {
        return options(cmdStr);
    }

    /**
     * Device rows: value lists (type 2), switches (type 0), actions such as Wi-Fi or SD Format
     * (type 1) and read-only texts (type 3). The auto-sync-time switch is kept on the phone.
     * Empty (never null) when the camera does not answer.
     */
    public ArrayList<SettingItemModel> getDeviceSetData(Context context) {
        ArrayList<SettingItemModel> list = new ArrayList<>();
        Map<String, String> reply = HttpProxy.get("getdevicesettings.cgi");
        if (reply == null) {
            return list;
        }
        String lang = Locale.getDefault().getLanguage();
        int count = count(reply);
        for (int i = 0; i < count; i++) {
            String name = reply.get("name" + i);
            String kind = reply.get("kind" + i);
            String value = reply.get("value" + i);
            if (name == null) {
                continue;
            }
            SettingItemModel item;
            if ("switch".equals(kind)) {
                boolean on = name.equals(AUTO_SYNC_TIME) ? SPUtils.getInstance().getData(context) : "ON".equals(value);
                item = new SettingItemModel(0, name, name, on ? "ON" : "OFF");
                item.setView(createSwitch(context, on));
            } else if ("action".equals(kind)) {
                item = new SettingItemModel(1, name, name, "");
                item.setView(textView(context, ">"));
            } else {
                item = new SettingItemModel("text".equals(kind) ? 3 : 2, name, name, value);
                item.setOutValue(FileUtils.getInstance().changeStr(value, lang));
                item.setView(textView(context, item.getOutValue()));
            }
            list.add(item);
        }
        return list;
    }

    /** Values the camera supports for a device setting, or null. */
    public String[] getDeviceSupportParms(String cmdStr) {
        return options(cmdStr);
    }

    /**
     * Reads the camera's Wi-Fi name and key and hands them ("wifissid", "wifikey") to the
     * listener. A reply that comes before any listener is kept for the next one.
     */
    public TreeMap<String, String> getWifiInfor() {
        Map<String, String> reply = HttpProxy.get("getwifi.cgi");
        TreeMap<String, String> map = new TreeMap<>();
        if (reply != null) {
            map.putAll(reply);
        }
        GetWifiInforListener listener;
        synchronized (this) {
            listener = mGetWifiInforListener;
            mGetWifiInforListener = null;
            if (listener == null) {
                pendingWifiInfor = map;
            }
        }
        if (listener != null) {
            listener.getWifiIsFinish(map);
        }
        return map;
    }

    public void setGetWifiInforListener(GetWifiInforListener listener) {
        TreeMap<String, String> pending;
        synchronized (this) {
            pending = pendingWifiInfor;
            pendingWifiInfor = null;
            mGetWifiInforListener = pending == null ? listener : null;
        }
        if (pending != null && listener != null) {
            listener.getWifiIsFinish(pending);
        }
    }

    /**
     * Quick Stories "add time" or Time Stretch start/stop, whichever the camera's mode is.
     */
    public boolean shortOrSloweContral() {
        return HttpProxy.set("shortvideo.cgi");
    }

    /** Restarts the camera (after a firmware was sent): sleep, then wake up. */
    public void resetCamera(Context context) {
        new Thread() {
            @Override
            public void run() {
                if (HttpProxy.set("setpower.cgi", "sleep", "1")) {
                    HttpProxy.set("setpower.cgi", "sleep", "0");
                }
            }
        }.start();
    }

    public TextView creatTextView(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(14);
        return tv;
    }

    public WeChatSwitchButton createSwitch(Context context, boolean checked) {
        WeChatSwitchButton sw = new WeChatSwitchButton(context);
        sw.setChecked(checked);
        return sw;
    }

    private TextView textView(Context context, String text) {
        TextView tv = creatTextView(context);
        tv.setText(text);
        return tv;
    }

    private static int count(Map<String, String> reply) {
        try {
            return Integer.parseInt(reply.get("count"));
        } catch (Exception e) {
            return 0;
        }
    }

    private static String[] options(String cmdStr) {
        Map<String, String> reply = HttpProxy.get("getsupportparms.cgi", "cmd", cmdStr);
        if (reply == null) {
            return null;
        }
        String[] options = HttpProxy.splitList(reply.get("options"));
        return options == null || options.length == 0 ? null : options;
    }
}
