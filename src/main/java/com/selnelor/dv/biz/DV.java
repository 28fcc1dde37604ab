package com.selnelor.dv.biz;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selnelor.dv.Event.DvDisconnectionEvent;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.wifi.WifiUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The camera (G.dv) and the connection state. Every camera call is a blocking CGI request through
 * HttpProxy (see stubs/camera's protocol), to be made off the UI thread. Getters return 0 / a
 * value on success and -1 / null when the camera does not answer or refuses; setters return 0 on
 * success.
 */
public class DV {
    private static final String TAG = "DV";

    /** Attributes of the connected camera (getdeviceattr.cgi), null when none. */
    public static CameraInfors cameraInfors;
    /** True while a camera answered the last probe. */
    public static boolean IsConnectCamera;

    /** Old protocol: the work mode as an int (0 photo, 1 timer, 10 burst, 11 lapse, 20 video...). */
    public int Nomode;
    /** New protocol: the work mode's name (a CameraParmeras.New* string); never null. */
    public String Strmode = "";
    /** Old protocol: local working state (0..5; 3 idle). */
    public int workState = 3;
    /** New protocol: 20 working, 21 idle. */
    public int workStateStr = CameraParmeras.CAMERA_STATE_WORKING_END;
    public boolean isSleeping;
    /** BSSID of the camera's network. */
    public String macAddress;
    /** The camera address (the Wi-Fi's DHCP server). */
    public String ip;

    public DeviceAttr deviceAttr = new DeviceAttr();
    /** Null until read. */
    public BatteryInfo batteryInfo;
    /** Null until read, or after the card was removed. */
    public SdCardInfo sdCardInfo;
    public Prefer prefer = new Prefer();
    public ModeConfig modeConfig = new ModeConfig();

    private Map<String, String> lastStatus;
    private long lastStatusTime;

    public static class DeviceAttr {
        public String name;
        /** The name the camera's firmware images go by ("model", else the name). */
        public String model;
        public String type;
        public String softVersion;
        public String hardVersion;
        public String chip;
        public String sensor;
        public String os;
        public String hardwareFeature;
        public String buildDate;
        public String serial;
    }

    public static class BatteryInfo {
        /** Battery level 0..100. */
        public int capactiy;
        public boolean bAC;
        public boolean bCharging;
    }

    public static class SdCardInfo {
        /** 0 ok, 1 full, 2 no card, 3 error. */
        public int sdState;
        /** Sizes in MB. */
        public int total;
        public int used;
        public int free;
    }

    public static class Prefer {
        public String dvName;
        public String videoResolution;
        public String frameRate;
        public String fieldOfView;
        /** Phone preference "sound_prompt" (PhonePreferActivity), not the camera's. */
        public boolean soundPrompt = true;
        public int burstTime = 1;
        public int burstCount = 3;
        /** Photo-lapse interval in s (never 0: it divides). */
        public int timelapseInterval = 1;
        public int timerCountDown = 3;
        /** Time-lapse video interval in s, 0 meaning 0.5 s. */
        public int recordTimelapse = 1;
    }

    public static class ModeConfig {
        /** New protocol: the current mode's general-purpose item, its values (comma list) and value. */
        public String GeneralPurposeItemName;
        public String GeneralPurposeValuesList;
        public String GeneralPurposeCurrentValue;
        public String GeneralPurposeResolution;
        /** Old protocol: value lists (comma lists) and the resolution of each mode. */
        public String videoTimelapseIntervalValues;
        public String multiTimelapseIntervalValues;
        public String photoTimerTimeValues;
        public String multiBurstRateValues;
        public String videoLoopResolution;
        public String videoNormalResolution;
        public String videoTimelapseResolution;
        public String videoSlowResolution;
        public String videoPhotoVideoResolution;
        public String photoSingleResolution;
        public String photoRawResolution;
        public String photoTimerResolution;
        public String multiBurstResolution;
        public String multiTimelapseResolution;
        public String multiContinuousResolution;
    }

    // ------------------------------------------------------------------ connection state

    /**
     * True when the phone is on a Wi-Fi network but no camera is marked connected: the camera may
     * only have missed a probe, so a retry is worth it.
     */
    public static boolean isLostConnectByBug(Context context) {
        return !IsConnectCamera && WifiUtils.isWifiConnected(context);
    }

    /**
     * The camera went away: clears the state, tells the home screen ("UpdateUI", isConnected
     * false) and posts DvDisconnectionEvent so the camera screens close. Does nothing when no
     * camera was connected.
     */
    public static void onCameraLost(Context context) {
        synchronized (DV.class) {
            if (!IsConnectCamera && cameraInfors == null)
                return;
            cameraInfors = null;
            IsConnectCamera = false;
        }
        Log.i(TAG, "camera lost");
        if (context != null) {
            Intent intent = new Intent("UpdateUI");
            intent.putExtra("isConnected", false);
            context.sendBroadcast(intent);
        }
        EventBus.getDefault().post(new DvDisconnectionEvent());
    }

    public void setIP(String ip) {
        this.ip = ip;
        if (ip != null)
            CameraParmeras.baseIp = ip;
    }

    /** The address found from the Wi-Fi (G.DEFAULTE_IP), else the current one. */
    public String getDefaultIP() {
        return G.DEFAULTE_IP != null ? G.DEFAULTE_IP : CameraParmeras.baseIp;
    }

    private static int ok(boolean b) {
        return b ? 0 : -1;
    }

    private static int toInt(String s, int def) {
        if (s == null)
            return def;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ------------------------------------------------------------------ device

    /** Reads getdeviceattr.cgi into attr. 0, or -1 when the camera does not answer. */
    public int getDeviceAttr(DeviceAttr attr) {
        Map<String, String> r = HttpProxy.get("getdeviceattr.cgi");
        if (r == null || r.get("name") == null)
            return -1;
        fillDeviceAttr(r, attr == null ? deviceAttr : attr);
        return 0;
    }

    /** Copies a getdeviceattr.cgi reply into attr. */
    public static void fillDeviceAttr(Map<String, String> r, DeviceAttr attr) {
        attr.name = r.get("name");
        attr.model = r.get("model") != null ? r.get("model") : r.get("name");
        attr.type = r.get("type");
        attr.softVersion = r.get("softversion");
        attr.hardVersion = r.get("hardversion");
        attr.chip = r.get("chip");
        attr.sensor = r.get("sensor");
        attr.os = r.get("os");
        attr.hardwareFeature = r.get("feature");
        attr.buildDate = r.get("builddate");
        attr.serial = r.get("serial");
    }

    /** True when the camera speaks the new protocol (hardversion "NewAPP"); also reads its mode. */
    public boolean isNewAppDevice() {
        if (getDeviceAttr(deviceAttr) != 0)
            return false;
        boolean newApp = "NewAPP".equals(deviceAttr.hardVersion);
        if (newApp)
            HttpProxy.getCameraCurrentInfor(null, 1);
        return newApp;
    }

    private synchronized Map<String, String> status(boolean fresh) {
        long now = System.currentTimeMillis();
        if (fresh || lastStatus == null || now - lastStatusTime > 1000) {
            lastStatus = HttpProxy.get("getstatus.cgi");
            lastStatusTime = now;
        }
        return lastStatus;
    }

    /**
     * The camera's state (getstatus.cgi "state"), used as the liveness check: null when the
     * camera does not answer. Also takes the sleeping flag.
     */
    public String getLedState() {
        Map<String, String> r = status(true);
        if (r == null)
            return null;
        String state = r.get("state");
        return state != null ? state : "";
    }

    /** Fills sdCardInfo (MB figures). 0, or -1 when the camera does not answer. */
    public int getSdCardInfo() {
        Map<String, String> r = status(false);
        if (r == null)
            return -1;
        SdCardInfo info = new SdCardInfo();
        info.sdState = toInt(r.get("sdstate"), 3);
        info.total = toInt(r.get("sdtotal"), 0);
        info.used = toInt(r.get("sdused"), 0);
        info.free = toInt(r.get("sdfree"), 0);
        sdCardInfo = info;
        return 0;
    }

    /** Fills batteryInfo. 0, or -1 when the camera does not answer. */
    public int getBatteryInfo() {
        Map<String, String> r = status(false);
        if (r == null)
            return -1;
        BatteryInfo info = new BatteryInfo();
        info.capactiy = toInt(r.get("battery"), 0);
        info.bAC = "1".equals(r.get("ac"));
        info.bCharging = "1".equals(r.get("charging"));
        batteryInfo = info;
        return 0;
    }

    /** Old protocol: reads getpreferences.cgi into prefer and modeConfig, and the current mode. */
    public int loadRemotePreferences() {
        Map<String, String> r = HttpProxy.get("getpreferences.cgi");
        if (r == null)
            return -1;
        if (r.get("dvname") != null)
            prefer.dvName = r.get("dvname");
        prefer.videoResolution = r.get("videoresolution");
        prefer.frameRate = r.get("framerate");
        prefer.fieldOfView = r.get("fieldofview");
        prefer.burstTime = toInt(r.get("bursttime"), prefer.burstTime);
        prefer.burstCount = toInt(r.get("burstcount"), prefer.burstCount);
        int lapse = toInt(r.get("timelapseinterval"), prefer.timelapseInterval);
        prefer.timelapseInterval = lapse > 0 ? lapse : prefer.timelapseInterval;
        prefer.timerCountDown = toInt(r.get("timercountdown"), prefer.timerCountDown);
        prefer.recordTimelapse = toInt(r.get("recordtimelapse"), prefer.recordTimelapse);
        ModeConfig c = modeConfig;
        c.videoTimelapseIntervalValues = r.get("videotimelapseintervalvalues");
        c.multiTimelapseIntervalValues = r.get("multitimelapseintervalvalues");
        c.photoTimerTimeValues = r.get("phototimertimevalues");
        c.multiBurstRateValues = r.get("multiburstratevalues");
        c.videoNormalResolution = r.get("videonormalresolution");
        c.videoLoopResolution = r.get("videoloopresolution");
        c.videoTimelapseResolution = r.get("videotimelapseresolution");
        c.videoSlowResolution = r.get("videoslowresolution");
        c.videoPhotoVideoResolution = r.get("videophotovideoresolution");
        c.photoSingleResolution = r.get("photosingleresolution");
        c.photoRawResolution = r.get("photorawresolution");
        c.photoTimerResolution = r.get("phototimerresolution");
        c.multiBurstResolution = r.get("multiburstresolution");
        c.multiTimelapseResolution = r.get("multitimelapseresolution");
        c.multiContinuousResolution = r.get("multicontinuousresolution");
        Map<String, String> mode = HttpProxy.get("getworkmode.cgi");
        if (mode != null && !CameraParmeras.IsNewAPP)
            Nomode = toInt(mode.get("mode"), Nomode);
        return 0;
    }

    /**
     * Takes a getcurrentinfo.cgi reply: the mode (by name for the new protocol, else as int) and
     * the general-purpose item of that mode.
     */
    public void applyCurrentInfo(Map<String, String> r, boolean newApp) {
        String mode = r.get("mode");
        if (mode != null) {
            if (newApp)
                Strmode = mode;
            else
                Nomode = toInt(mode, Nomode);
        }
        modeConfig.GeneralPurposeResolution = r.get("resolution");
        String itemName = r.get("itemname");
        modeConfig.GeneralPurposeItemName = itemName == null || itemName.length() == 0 ? null : itemName;
        String item = r.get("item");
        modeConfig.GeneralPurposeValuesList = item == null || item.length() == 0 ? null : item;
        modeConfig.GeneralPurposeCurrentValue = r.get("value");
    }

    /**
     * The current mode's general-purpose item: "item" its values (comma list, "" when the mode has
     * none), "value" its current value. Null when the camera does not answer.
     */
    public TreeMap<String, String> getItemListName() {
        Map<String, String> r = HttpProxy.get("getcurrentinfo.cgi");
        if (r == null)
            return null;
        applyCurrentInfo(r, CameraParmeras.IsNewAPP);
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("item", r.get("item") != null ? r.get("item") : "");
        map.put("value", r.get("value") != null ? r.get("value") : "");
        map.put("itemname", r.get("itemname") != null ? r.get("itemname") : "");
        return map;
    }

    public String getVideoRtspURL() {
        return "rtsp://" + CameraParmeras.baseIp + ":554/livestream/12";
    }

    // ------------------------------------------------------------------ commands and setters

    /**
     * Runs a shutter/record command (command.cgi). returnCode 0 on success; -1 with the camera's
     * error code when refused, or with error code -1 when the camera does not answer.
     */
    public Common.Result executeCommand(int cmd) {
        Map<String, String> r = HttpProxy.cgi("command.cgi", "cmd", String.valueOf(cmd));
        if (r == null)
            return new Common.Result(-1, -1);
        if ("0".equals(r.get("result")))
            return new Common.Result(0, 0);
        return new Common.Result(-1, toInt(r.get("errorcode"), -1));
    }

    /** Time-lapse video interval in s (0 = 0.5 s). */
    public int setRecordTimelapseInfo(int interval) {
        return ok(HttpProxy.set("setrecordtimelapse.cgi", "interval", String.valueOf(interval)));
    }

    /** Photo-lapse interval in s. */
    public int setTimelapseInfo(int interval) {
        return ok(HttpProxy.set("settimelapse.cgi", "interval", String.valueOf(interval)));
    }

    /** Timer photo countdown in s. */
    public int setTimerInfo(int time) {
        return ok(HttpProxy.set("settimer.cgi", "time", String.valueOf(time)));
    }

    public int setBurstInfo(int burstTime, int burstCount) {
        return ok(HttpProxy.set("setburst.cgi", "time", String.valueOf(burstTime), "count", String.valueOf(burstCount)));
    }

    /** Old protocol: switches the work mode; Nomode follows on success. */
    public int setWorkMode(int mode) {
        if (!HttpProxy.set("setworkmode.cgi", "mode", String.valueOf(mode)))
            return -1;
        Nomode = mode;
        return 0;
    }

    public int sleep() {
        int ret = ok(HttpProxy.set("setpower.cgi", "sleep", "1"));
        if (ret == 0)
            isSleeping = true;
        return ret;
    }

    public int wakeup() {
        int ret = ok(HttpProxy.set("setpower.cgi", "sleep", "0"));
        if (ret == 0)
            isSleeping = false;
        return ret;
    }

    /** The camera switches its work mode on request. */
    public boolean supportWorkMode() {
        return true;
    }

    /** The camera can be put to sleep and woken (setpower.cgi). */
    public boolean supportWakeSleep() {
        return true;
    }

    public int getBitRate() {
        Map<String, String> r = HttpProxy.get("getbitrate.cgi");
        return r == null ? -1 : toInt(r.get("bitrate"), -1);
    }

    public int setBitRate(int kbps) {
        return ok(HttpProxy.set("setbitrate.cgi", "bitrate", String.valueOf(kbps)));
    }

    public int getWifiChannel() {
        Map<String, String> r = HttpProxy.get("getwifichannel.cgi");
        return r == null ? -1 : toInt(r.get("channel"), -1);
    }

    public int setWifiChannel(int channel) {
        return ok(HttpProxy.set("setwifichannel.cgi", "channel", String.valueOf(channel)));
    }

    public int setWifiSsidPassword(String ssid, String password) {
        return ok(HttpProxy.set("setwifi.cgi", "ssid", ssid, "key", password));
    }

    // ------------------------------------------------------------------ files

    /** Prefix of the camera files' URLs: "http://<ip>/"; a file's URL is this plus its path. */
    public String getDownloadPath() {
        return "http://" + CameraParmeras.baseIp + "/";
    }

    /**
     * The videos (photos false) or photos of the SD card, newest first: camera paths (e.g.
     * "sd/DCIM/100MEDIA/X.MP4") and byte sizes. Returns the count, -1 when the camera does not
     * answer, -2 when it has no SD card.
     */
    public int getFileList(boolean photos, ArrayList<String> outPaths, ArrayList<Long> outSizes) {
        Map<String, String> r = HttpProxy.cgi("getfilelist.cgi", "type", photos ? "photo" : "video");
        if (r == null)
            return -1;
        if ("-1".equals(r.get("result")))
            return -2;
        int count = toInt(r.get("count"), 0);
        int n = 0;
        for (int i = 0; i < count; i++) {
            String path = r.get("file" + i);
            if (path == null)
                continue;
            if (outPaths != null)
                outPaths.add(path);
            if (outSizes != null) {
                long size = 0;
                try {
                    size = Long.parseLong(r.get("size" + i));
                } catch (Exception e) {
                    size = 0;
                }
                outSizes.add(size);
            }
            n++;
        }
        return n;
    }

    /** JPEG bytes of a file's thumbnail (its URL with the last 4 chars as ".THM"), null if none. */
    public byte[] getThumbnail(String path) {
        if (path == null || path.length() < 4)
            return null;
        if (path.startsWith("/"))
            path = path.substring(1);
        return HttpProxy.doGetBytes(getDownloadPath() + path.substring(0, path.length() - 4) + ".THM");
    }

    /** Deletes a camera file by its camera path. 0 on success. */
    public int deleteFile(String path) {
        if (path == null)
            return -1;
        if (path.startsWith("/"))
            path = path.substring(1);
        return ok(HttpProxy.set("deletefile.cgi", "name", path));
    }
}
