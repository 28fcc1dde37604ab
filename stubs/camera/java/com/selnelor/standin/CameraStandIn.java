/*
 * CameraStandIn: a stand-in for the Wi-Fi action camera that the app drives (a device these machines lack). It
 * answers as the camera does: HTTP CGI under /cgi-bin/hi3510/ and the SD-card files on port 80, the command-0 /
 * command-2 frames (file download, firmware upload) on TCP 8080, pushed state lines on TCP 8090, RTSP on 554 (no
 * media). Kinds "newapp" (hardversion "NewAPP") and "old". State is in memory; the SD card is a folder. JDK only.
 * Protocol: stubs/camera/PROTOCOL.md; use: stubs/camera/README.md. On its own (single-file launch):
 *   java stubs/camera/java/com/selnelor/standin/CameraStandIn.java --sd /tmp/sd [--kind old] [--ip 127.0.0.2]
 */
package com.selnelor.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

public class CameraStandIn {

    public static final String DEFAULT_IP = "127.0.0.2";
    /** Default firmware versions (softversion); -Dstandin.softversion=, --softversion or setSoftversion. */
    public static final String DEFAULT_NEWAPP_VERSION = "30.8.2.17b.20181026", DEFAULT_OLD_VERSION = "V1.2.0.20180612";
    static final long SAVE_MS = 800;
    public static final int HTTP_PORT = 80, TCP_PORT = 8080, PUSH_PORT = 8090, RTSP_PORT = 554;
    /** command.cgi error codes (Common.Result.errorCode in the app). */
    public static final int ERR_NO_SD = 0xA3018000, ERR_SD_FULL = 0xA3018001, ERR_SD_ERROR = 0xA3018002,
            ERR_ASLEEP = 0xA3018006, ERR_BUSY = 0xA3018007;

    public static final String[] NEW_VIDEO_MODES = {"Normal Video", "Timelapse Video", "Slow Motion", "Car Looping",
            "Video and Photo", "Quick Stories", "Time Stretch", "Under Water"};
    public static final String[] NEW_PHOTO_MODES = {"Normal Photo", "Timing Photo", "Timelapse Photo", "Burst Photo",
            "Night Photo", "Night Timelapse Photo", "Raw Photo"};
    static final String OLD_VIDEO_MODES = "20,21,22,23,24", OLD_PHOTO_MODES = "0,1,10,11,12";
    static final String VIDEO_RES = "4K30,2.7K30,1080P60,1080P120,720P240", PHOTO_RES = "12M,8M,5M";
    static final String OLD_LAPSE_VIDEO_VALUES = "0.5,1,2,3,5,10,15,30,45,60", OLD_LAPSE_VALUES = "1,3,5,10,15,30,45,60",
            OLD_TIMER_VALUES = "1,3,5,10,15,30", OLD_BURST_VALUES = "3,5,10,15";
    static final String[] OLD_LISTS = {"videotimelapseintervalvalues", OLD_LAPSE_VIDEO_VALUES,
            "multitimelapseintervalvalues", OLD_LAPSE_VALUES, "phototimertimevalues", OLD_TIMER_VALUES,
            "multiburstratevalues", OLD_BURST_VALUES};
    /** Old-kind preferences and their defaults (getpreferences.cgi). */
    static final String[] OLD_PREFS = {"dvname", "X1-CAM", "videoresolution", "1080P60", "framerate", "60",
            "fieldofview", "Wide", "soundprompt", "1", "bursttime", "1", "burstcount", "5", "timelapseinterval", "5",
            "timercountdown", "5", "recordtimelapse", "1", "videonormalresolution", "1080P60",
            "videoloopresolution", "1080P60", "videotimelapseresolution", "4K30", "videoslowresolution", "720P240",
            "videophotovideoresolution", "1080P30", "photosingleresolution", "12M", "photorawresolution", "12M",
            "phototimerresolution", "12M", "multiburstresolution", "8M", "multitimelapseresolution", "12M",
            "multicontinuousresolution", "8M"};
    /** Old mode → the preference holding its resolution. */
    static final String[] OLD_RES_KEYS = {"0", "photosingleresolution", "1", "phototimerresolution",
            "10", "multiburstresolution", "11", "multitimelapseresolution", "12", "multicontinuousresolution",
            "21", "videoloopresolution", "22", "videotimelapseresolution", "23", "videophotovideoresolution",
            "24", "videoslowresolution"};
    static final long MB = 1000L * 1000L;

    /** What a mode does when its shutter is pressed. */
    enum Family { PHOTO, TIMER, BURST, PHOTOLAPSE, VIDEO, LOOP, LAPSEVIDEO, VIDEOPHOTO, SLOW, PLAYBACK, NONE }

    /** command.cgi codes 0..19: the family each acts on. Even/odd pairs from 4 on are start/stop. */
    static final Family[] CMD_FAMILY = {Family.VIDEO, Family.VIDEO, Family.PHOTO, Family.BURST, Family.PHOTOLAPSE,
            Family.PHOTOLAPSE, Family.TIMER, Family.TIMER, null, null, Family.VIDEO, Family.VIDEO, Family.LOOP,
            Family.LOOP, Family.LAPSEVIDEO, Family.LAPSEVIDEO, Family.VIDEOPHOTO, Family.VIDEOPHOTO, Family.SLOW,
            Family.SLOW};

    /** One setting row: a value out of a list of options. */
    static final class Setting {
        final String name, kind;
        final String[] options;
        String value;

        Setting(String name, String kind, String options, String def) {
            this.name = name;
            this.kind = kind;
            this.options = options.isEmpty() ? new String[0] : options.split(",");
            this.value = def;
        }
    }

    /** A firmware image received on port 8080 (command 2). */
    public static final class Firmware {
        public final String name, announcedMd5, md5;
        public final int announcedSize;
        public final byte[] data;
        public final boolean sizeOk, md5Ok;

        Firmware(String name, int announcedSize, String announcedMd5, byte[] data) {
            this.name = name;
            this.announcedSize = announcedSize;
            this.announcedMd5 = announcedMd5;
            this.data = data;
            this.md5 = md5Hex(data);
            this.sizeOk = data.length == announcedSize;
            this.md5Ok = announcedMd5.matches("[0-9a-fA-F]+")
                    && new BigInteger(announcedMd5, 16).equals(new BigInteger(md5, 16));
        }

        public boolean isValid() {
            return sizeOk && md5Ok;
        }

        @Override
        public String toString() {
            return "firmware " + name + " size " + data.length + "/" + announcedSize + " md5 " + md5
                    + (isValid() ? " OK" : " BAD");
        }
    }

    private final String ip;
    private final File sd;
    private final boolean newApp;
    private File languageFile = new File(System.getProperty("standin.language", "stubs/camera/language.xml"));

    // device identity (getdeviceattr.cgi)
    public String name = "X1-CAM", model = "X1", type = "117", softversion, hardversion, chip = "Hi3559V100",
            sensor = "IMX377", os = "Linux 3.18", feature = "4K30 EIS WiFi", builddate = "2018-10-26",
            serial = "SN20181026001";

    // state
    private String mode;
    private boolean working, ac, sleeping, sdInserted = true, timeStretchOn;
    private long jobStart, clockOffsetMs, sdCapacityMb = 32000;
    private ScheduledFuture<?> job;
    private int battery = 85, bitRate, wifiChannel, quickStoriesLength, fileNo, nextFileId = 1;
    private String wifiSsid = "ActionCam_5A3C", wifiKey = "1234567890";
    private final Map<String, LinkedHashMap<String, Setting>> modeSettings = new HashMap<>();
    private final LinkedHashMap<String, Setting> deviceSettings = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> prefs = new LinkedHashMap<>();
    private final Map<String, Integer> fileIds = new HashMap<>();
    private final List<Firmware> firmwares = new CopyOnWriteArrayList<>();

    // servers
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final List<Socket> pushClients = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> daemon(r, "camera-standin"));
    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "camera-standin-jobs"));
    private volatile boolean stopped;

    private CameraStandIn(String ip, File sd, boolean newApp) {
        this.ip = ip;
        this.sd = sd;
        this.newApp = newApp;
        this.softversion = System.getProperty("standin.softversion", newApp ? DEFAULT_NEWAPP_VERSION
                : DEFAULT_OLD_VERSION);
        this.hardversion = newApp ? "NewAPP" : "HV1.0";
        resetSettings();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    // --- start / stop

    /** Starts a camera of either kind on ip (default ports); its SD card is sdFolder (created if absent). */
    public static CameraStandIn start(String ip, File sdFolder, boolean newApp) throws IOException {
        return start(ip, sdFolder, newApp, HTTP_PORT, TCP_PORT, PUSH_PORT, RTSP_PORT);
    }

    /**
     * As above with the ports given. A null ip picks a free random loopback address (127.x.y.z, see getIp()), so
     * runs at the same time (e.g. two builds' tests) never share one camera.
     */
    public static CameraStandIn start(String ip, File sdFolder, boolean newApp, int httpPort, int tcpPort,
                                      int pushPort, int rtspPort) throws IOException {
        for (int i = 0; ip == null; i++) {
            java.util.Random r = new java.util.Random();
            try {
                return start("127." + (1 + r.nextInt(254)) + "." + r.nextInt(256) + "." + (1 + r.nextInt(254)),
                        sdFolder, newApp, httpPort, tcpPort, pushPort, rtspPort);
            } catch (java.net.BindException e) {
                if (i == 20) throw e;
            }
        }
        CameraStandIn cam = new CameraStandIn(ip, sdFolder, newApp);
        new File(sdFolder, "DCIM/100MEDIA").mkdirs();
        try {
            cam.listen(httpPort, cam::serveHttp);
            cam.listen(tcpPort, cam::serveFrames);
            cam.listen(pushPort, cam::servePush);
            cam.listen(rtspPort, cam::serveRtsp);
        } catch (IOException e) {
            cam.stop();
            throw e;
        }
        return cam;
    }

    /** Closes every port and connection and ends the running job; the ports are free again on return. */
    public void stop() {
        stopped = true;
        servers.forEach(CameraStandIn::closeQuietly);
        pushClients.forEach(CameraStandIn::closeQuietly);
        pushClients.clear();
        scheduler.shutdownNow();
        pool.shutdownNow();
        // a closed server socket frees its port only once its accept() has returned
        for (Thread t : acceptors) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private interface Handler {
        void handle(Socket s) throws IOException;
    }

    private void listen(int port, Handler h) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(ip), port), 50);
        servers.add(ss);
        Thread acceptor = daemon(() -> {
            while (!stopped) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> {
                        try {
                            h.handle(s);
                        } catch (IOException e) {
                            // the peer went away
                        } finally {
                            if (!pushClients.contains(s)) closeQuietly(s);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    if (stopped || e instanceof RuntimeException) return;
                }
            }
        }, "camera-standin-" + port);
        acceptors.add(acceptor);
        acceptor.start();
    }

    // --- the camera's own buttons (API)

    public byte[] address() {
        try {
            return InetAddress.getByName(ip).getAddress();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getIp() { return ip; }
    public File getSdFolder() { return sd; }
    public void setLanguageFile(File f) { languageFile = f; }
    public synchronized String getMode() { return mode; }
    public synchronized boolean isWorking() { return working; }
    public synchronized boolean isSdInserted() { return sdInserted; }
    public synchronized int getBattery() { return battery; }
    public synchronized String getWifiSsid() { return wifiSsid; }
    public synchronized String getWifiKey() { return wifiKey; }
    public synchronized int getBitRate() { return bitRate; }
    public synchronized int getWifiChannel() { return wifiChannel; }
    public synchronized long getClockOffsetMs() { return clockOffsetMs; }
    public synchronized String getSoftversion() { return softversion; }
    public synchronized void setSoftversion(String v) { softversion = v; }

    /** The camera's clock (set by time sync). */
    public synchronized Date getCameraClock() { return new Date(now() + clockOffsetMs); }

    /** The mode dial: a name (newapp) or an int (old; 30-39 = playback). A running job is stopped first. */
    public synchronized boolean changeMode(String m) {
        if (!validMode(m, true)) return false;
        if (working) stopJob(true);
        if (!m.equals(mode)) {
            mode = m;
            push(0);
        }
        return true;
    }

    public synchronized boolean changeMode(int m) {
        return changeMode(Integer.toString(m));
    }

    /** Record button: starts the current (video or photo-lapse) mode's job. */
    public synchronized boolean startRecording() {
        Family f = family(mode);
        return !working && (isVideo(f) || f == Family.PHOTOLAPSE) && startJob(f) == 0;
    }

    /** Record button while working: stops the job (a recording writes its file). */
    public synchronized boolean stopRecording() {
        if (!working) return false;
        stopJob(true);
        return true;
    }

    /** Shutter: what the mode does (a photo, a burst, or starting/stopping its job). "ok" or the error code. */
    public synchronized String pressShutter() {
        Family f = family(mode);
        int code = f == Family.PLAYBACK || f == Family.NONE ? ERR_BUSY : working ? 0 : sdError();
        if (code == 0) {
            if (f == Family.PHOTO) writePhoto();
            else if (f == Family.BURST) burst();
            else if (working) stopJob(true);
            else code = startJob(f);
        }
        return code == 0 ? "ok" : String.format("error 0x%08X", code);
    }

    public synchronized void removeSdCard() {
        if (!sdInserted) return;
        if (working) stopJob(false);
        sdInserted = false;
        push(5);
    }

    public synchronized void insertSdCard() {
        if (sdInserted) return;
        sdInserted = true;
        mediaDir();
        push(16);
    }

    /** The card's size in MB; the used part is what the folder holds, so a small size makes the card full. */
    public synchronized void setSdCapacityMb(long mb) {
        sdCapacityMb = mb;
        push(0);
    }

    public synchronized void setBattery(int percent) {
        int p = Math.max(0, Math.min(100, percent));
        if (p != battery) {
            battery = p;
            push(19);
        }
    }

    public synchronized void setAcPower(boolean on) {
        if (on != ac) {
            ac = on;
            push(on ? 17 : 18);
        }
    }

    /** A newapp setting of the current mode or of the device, or an old-kind preference; null if unknown. */
    public synchronized String getSetting(String key) {
        Setting s = findSetting(key, true);
        return s != null ? s.value : prefs.get(key);
    }

    /** The last firmware image received on port 8080, or null. */
    public Firmware getReceivedFirmware() {
        return firmwares.isEmpty() ? null : firmwares.get(firmwares.size() - 1);
    }

    /** The media files on the card as camera paths ("sd/DCIM/100MEDIA/X.JPG"), newest first. */
    public synchronized List<String> listFiles(boolean photos) {
        List<String> out = new ArrayList<>();
        for (File f : mediaFiles(photos)) out.add(cameraPath(f));
        return out;
    }

    /**
     * Text commands, as the camera's own buttons (main's standard input, the start harness): mode NAME|INT,
     * record start|stop, shutter, sd remove|insert|size MB, battery N, ac on|off, status, files, firmware.
     */
    public String act(String line) {
        String l = line == null ? "" : line.trim();
        int sp = l.indexOf(' ');
        String cmd = sp < 0 ? l : l.substring(0, sp), arg = sp < 0 ? "" : l.substring(sp + 1).trim();
        switch (cmd) {
            case "mode":
                return changeMode(arg) ? "mode " + getMode() : "unknown mode " + arg;
            case "record":
                if (arg.equals("start")) return startRecording() ? "recording" : "not started";
                return stopRecording() ? "stopped" : "not working";
            case "shutter":
                return pressShutter();
            case "sd":
                if (arg.equals("remove")) removeSdCard();
                else if (arg.equals("insert")) insertSdCard();
                else if (arg.startsWith("size")) setSdCapacityMb(Long.parseLong(arg.substring(4).trim()));
                else return "sd remove|insert|size MB";
                return status();
            case "battery":
                setBattery(Integer.parseInt(arg));
                return status();
            case "ac":
                setAcPower(arg.equals("on"));
                return status();
            case "status":
                return status();
            case "files":
                return String.join("\n", listFiles(false)) + "\n" + String.join("\n", listFiles(true));
            case "firmware":
                Firmware fw = getReceivedFirmware();
                return fw == null ? "no firmware received" : fw.toString();
            default:
                return "commands: mode NAME|INT, record start|stop, shutter, sd remove|insert|size MB, battery N, "
                        + "ac on|off, status, files, firmware";
        }
    }

    public synchronized String status() {
        long[] s = sdFigures();
        return "kind " + (newApp ? "newapp" : "old") + ", mode " + mode + ", working " + working + ", battery "
                + battery + (ac ? " (AC)" : "") + ", sd " + (sdInserted ? s[1] + "/" + s[0] + " MB used" : "removed")
                + ", wifi " + wifiSsid + "/" + wifiKey + ", bitrate " + bitRate + ", channel " + wifiChannel
                + ", version " + softversion + ", clock "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getCameraClock());
    }

    // --- modes and jobs

    private boolean validMode(String m, boolean allowPlayback) {
        if (m == null) return false;
        if (newApp) return Arrays.asList(NEW_VIDEO_MODES).contains(m) || Arrays.asList(NEW_PHOTO_MODES).contains(m);
        return inList(OLD_VIDEO_MODES, m) || inList(OLD_PHOTO_MODES, m) || allowPlayback && family(m) == Family.PLAYBACK;
    }

    static Family family(String mode) {
        String m = mode == null ? "" : mode;
        switch (m) {
            case "Normal Photo": case "Night Photo": case "Raw Photo": case "0": return Family.PHOTO;
            case "Timing Photo": case "1": return Family.TIMER;
            case "Burst Photo": case "10": case "12": return Family.BURST;
            case "Timelapse Photo": case "Night Timelapse Photo": case "11": return Family.PHOTOLAPSE;
            case "Normal Video": case "Quick Stories": case "Time Stretch": case "Under Water": case "20":
                return Family.VIDEO;
            case "Car Looping": case "21": return Family.LOOP;
            case "Timelapse Video": case "22": return Family.LAPSEVIDEO;
            case "Video and Photo": case "23": return Family.VIDEOPHOTO;
            case "Slow Motion": case "24": return Family.SLOW;
            default: return m.matches("3[0-9]") ? Family.PLAYBACK : Family.NONE;
        }
    }

    static boolean isVideo(Family f) {
        return f == Family.VIDEO || f == Family.LOOP || f == Family.LAPSEVIDEO || f == Family.VIDEOPHOTO
                || f == Family.SLOW;
    }

    /** command.cgi: {errorcode (0 = ok), new file's camera path or null}. */
    private synchronized Object[] execute(int cmd) {
        if (sleeping) return new Object[]{ERR_ASLEEP, null};
        Family f = cmd >= 0 && cmd < CMD_FAMILY.length ? CMD_FAMILY[cmd] : null;
        if (f == null) return new Object[]{-1, null};
        if (f != family(mode)) return new Object[]{ERR_BUSY, null};
        boolean oneShot = cmd == 2 || cmd == 3;
        boolean start = cmd == 0 || cmd == 10 || cmd >= 4 && cmd % 2 == 0;
        if (oneShot || start) {
            if (working) return new Object[]{ERR_BUSY, null};
            int err = sdError();
            if (err != 0 || start) return new Object[]{err != 0 ? err : startJob(f), null};
            File made = f == Family.PHOTO ? writePhoto() : burst();
            return new Object[]{made == null ? ERR_SD_ERROR : 0, made == null ? null : cameraPath(made)};
        }
        if (!working) return new Object[]{ERR_BUSY, null};
        File made = stopJob(true);
        return new Object[]{0, made == null ? null : cameraPath(made)};
    }

    private int sdError() {
        return !sdInserted ? ERR_NO_SD : sdFigures()[2] < 10 ? ERR_SD_FULL : 0;
    }

    private int startJob(Family f) {
        int err = sdError();
        if (err != 0) return err;
        working = true;
        jobStart = now();
        long ms = Math.max(200, (long) (seconds(gpValue()) * 1000));
        if (f == Family.TIMER) {
            // the photo is taken when the countdown ends; the camera stays busy while it saves it
            job = scheduler.schedule(() -> {
                synchronized (CameraStandIn.this) {
                    if (working && family(mode) == Family.TIMER) {
                        if (sdError() == 0) writePhoto();
                        endJob();
                    }
                }
            }, ms + SAVE_MS, TimeUnit.MILLISECONDS);
        } else if (f == Family.PHOTOLAPSE) {
            job = scheduler.scheduleAtFixedRate(() -> {
                synchronized (CameraStandIn.this) {
                    if (working && sdError() == 0) writePhoto();
                }
            }, ms, ms, TimeUnit.MILLISECONDS);
        } else if ("Quick Stories".equals(mode)) {
            // a Quick Story ends by itself after 15 s, plus 5 s per shortvideo.cgi
            quickStoriesLength = 15;
            job = scheduler.scheduleAtFixedRate(() -> {
                synchronized (CameraStandIn.this) {
                    if (working && recordTime() >= quickStoriesLength) stopJob(true);
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
        push(0);
        return 0;
    }

    /** Ends the running job; a recording writes its file when write is set and the card is in. */
    private File stopJob(boolean write) {
        File made = write && isVideo(family(mode)) && sdInserted ? writeVideo(recordTime()) : null;
        endJob();
        return made;
    }

    private void endJob() {
        if (job != null) job.cancel(false);
        job = null;
        working = false;
        jobStart = 0;
        push(0);
    }

    /** Takes the burst's photos; old kind pushes state 9 then 10, newapp working then idle. */
    private File burst() {
        int count = Math.max(1, (int) seconds(gpValue()));
        if (newApp) {
            working = true;
            jobStart = now();
        }
        pushLine(line(newApp ? 20 : 9, 0));
        File first = null;
        for (int i = 0; i < count && sdError() == 0; i++) {
            File f = writePhoto();
            first = first == null ? f : first;
        }
        working = false;
        jobStart = 0;
        pushLine(line(newApp ? 21 : 10, 0));
        return first;
    }

    private int recordTime() {
        return working ? (int) ((now() - jobStart) / 1000) : 0;
    }

    /** The state of getstatus.cgi and of the push channel. */
    private int stateCode() {
        if (newApp) return working ? 20 : 21;
        if (!working) return 4;
        switch (family(mode)) {
            case LOOP: return 0;
            case LAPSEVIDEO: return 8;
            case PHOTOLAPSE: return 2;
            case TIMER: return 3;
            default: return 1;
        }
    }

    // --- settings

    private void resetSettings() {
        if (job != null) job.cancel(false);
        job = null;
        working = false;
        mode = newApp ? "Normal Video" : "20";
        bitRate = 20000;
        wifiChannel = 6;
        timeStretchOn = false;
        modeSettings.clear();
        for (String m : newApp ? concat(NEW_VIDEO_MODES, NEW_PHOTO_MODES) : new String[0]) {
            LinkedHashMap<String, Setting> t = new LinkedHashMap<>();
            Family f = family(m);
            boolean video = isVideo(f);
            add(t, new Setting("Resolution", "list", video ? VIDEO_RES : PHOTO_RES,
                    video ? (f == Family.SLOW ? "1080P120" : "1080P60") : "12M"));
            if (video) add(t, new Setting("ImageStabilize", "switch", "ON,OFF", "ON"));
            Setting gp = newGpSetting(m);
            if (gp != null) add(t, gp);
            modeSettings.put(m, t);
        }
        deviceSettings.clear();
        add(deviceSettings, new Setting("Beep", "switch", "ON,OFF", "ON"));
        add(deviceSettings, new Setting("Auto Power Off", "list", "OFF,1MIN,3MIN,5MIN", "3MIN"));
        add(deviceSettings, new Setting("Light Frequency", "list", "50Hz,60Hz", "50Hz"));
        add(deviceSettings, new Setting("Language", "list", "English,Chinese", "English"));
        add(deviceSettings, new Setting("Auto Sync Time", "switch", "ON,OFF", "OFF"));
        for (String a : new String[]{"Wi-Fi", "Time Set", "Factory Reset", "SD Format", "Information"}) {
            add(deviceSettings, new Setting(a, "action", "", ""));
        }
        add(deviceSettings, new Setting("Firmware Version", "text", "", ""));
        prefs.clear();
        for (int i = 0; i < OLD_PREFS.length; i += 2) prefs.put(OLD_PREFS[i], OLD_PREFS[i + 1]);
        prefs.put("dvname", name);
    }

    private static Setting newGpSetting(String m) {
        switch (m) {
            case "Timing Photo": return new Setting("Timer", "list", "3S,5S,10S,20S", "5S");
            case "Burst Photo": return new Setting("Burst Rate", "list", "3 Photos,5 Photos,10 Photos", "5 Photos");
            case "Timelapse Photo":
            case "Night Timelapse Photo": return new Setting("Interval", "list", "1S,2S,5S,10S,30S,1MIN", "5S");
            case "Timelapse Video": return new Setting("Interval", "list", "0.5S,1S,2S,5S,10S,30S,1MIN", "1S");
            default: return null;
        }
    }

    /** The current mode's general-purpose item: {name, comma list, value}, or null. */
    private String[] gpItem() {
        if (newApp) {
            Setting s = newGpSetting(mode);
            if (s == null) return null;
            Setting cur = modeSettings.get(mode).get(s.name);
            return new String[]{cur.name, String.join(",", cur.options), cur.value};
        }
        switch (family(mode)) {
            case TIMER: return new String[]{"timercountdown", OLD_TIMER_VALUES, prefs.get("timercountdown")};
            case BURST: return new String[]{"burstcount", OLD_BURST_VALUES, prefs.get("burstcount")};
            case PHOTOLAPSE:
                return new String[]{"timelapseinterval", OLD_LAPSE_VALUES, prefs.get("timelapseinterval")};
            case LAPSEVIDEO:
                String v = prefs.get("recordtimelapse");
                return new String[]{"recordtimelapse", OLD_LAPSE_VIDEO_VALUES, v.equals("0") ? "0.5" : v};
            default: return null;
        }
    }

    private String gpValue() {
        String[] gp = gpItem();
        return gp == null ? "1" : gp[2];
    }

    private String resolution() {
        if (newApp) return modeSettings.get(mode).get("Resolution").value;
        for (int i = 0; i < OLD_RES_KEYS.length; i += 2) {
            if (OLD_RES_KEYS[i].equals(mode)) return prefs.get(OLD_RES_KEYS[i + 1]);
        }
        return prefs.get("videonormalresolution");
    }

    /** "5S" → 5, "0.5S" → 0.5, "1MIN" → 60, "10 Photos" → 10, "3" → 3. */
    static double seconds(String v) {
        String s = v.toUpperCase(Locale.ROOT).replace(" ", "").replace("PHOTOS", "");
        double mul = s.endsWith("MIN") ? 60 : 1;
        s = s.endsWith("MIN") ? s.substring(0, s.length() - 3) : s.endsWith("S") ? s.substring(0, s.length() - 1) : s;
        try {
            return Double.parseDouble(s) * mul;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private Setting findSetting(String key, boolean includeMode) {
        LinkedHashMap<String, Setting> t = modeSettings.get(mode);
        return includeMode && t != null && t.containsKey(key) ? t.get(key) : deviceSettings.get(key);
    }

    private static void add(LinkedHashMap<String, Setting> t, Setting s) {
        t.put(s.name, s);
    }

    private static String[] concat(String[] a, String[] b) {
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static boolean inList(String csv, String v) {
        return Arrays.asList(csv.split(",")).contains(v);
    }

    // --- SD card

    private File mediaDir() {
        File d = new File(sd, "DCIM/100MEDIA");
        d.mkdirs();
        return d;
    }

    /** {total, used, free} in MB. */
    private long[] sdFigures() {
        long used = (folderSize(sd) + MB - 1) / MB;
        return new long[]{sdCapacityMb, used, Math.max(0, sdCapacityMb - used)};
    }

    private static long folderSize(File f) {
        long n = f.isFile() ? f.length() : 0;
        File[] kids = f.listFiles();
        for (File k : kids == null ? new File[0] : kids) n += folderSize(k);
        return n;
    }

    static boolean isPhotoName(String n) {
        return n.toUpperCase(Locale.ROOT).matches(".*\\.(JPG|DNG)");
    }

    static boolean isVideoName(String n) {
        return n.toUpperCase(Locale.ROOT).matches(".*\\.(MP4|LRV|MOV)");
    }

    private List<File> mediaFiles(boolean photos) {
        List<File> out = new ArrayList<>();
        collect(sd, photos, out);
        out.sort((a, b) -> a.lastModified() != b.lastModified() ? Long.compare(b.lastModified(), a.lastModified())
                : b.getName().compareTo(a.getName()));
        return out;
    }

    private static void collect(File dir, boolean photos, List<File> out) {
        File[] kids = dir.listFiles();
        for (File k : kids == null ? new File[0] : kids) {
            if (k.isDirectory()) collect(k, photos, out);
            else if (photos ? isPhotoName(k.getName()) : isVideoName(k.getName())) out.add(k);
        }
    }

    private String cameraPath(File f) {
        return "sd/" + sd.toPath().toAbsolutePath().normalize().relativize(f.toPath().toAbsolutePath().normalize())
                .toString().replace(File.separatorChar, '/');
    }

    /** The SD file of a camera path ("sd/DCIM/...", leading "/" allowed), or null if outside the card. */
    private File sdFile(String cameraPath) {
        String p = cameraPath.startsWith("/") ? cameraPath.substring(1) : cameraPath;
        if (!p.startsWith("sd/")) return null;
        File f = new File(sd, p.substring(3));
        try {
            String root = sd.getCanonicalPath(), c = f.getCanonicalPath();
            return c.equals(root) || c.startsWith(root + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    private int fileId(File f) {
        return fileIds.computeIfAbsent(f.getAbsolutePath(), k -> nextFileId++);
    }

    private File newFile(String prefix, String ext) {
        File f;
        do {
            f = new File(mediaDir(), String.format("%s_%04d.%s", prefix, ++fileNo, ext));
        } while (f.exists());
        return f;
    }

    private File writePhoto() {
        File f = newFile("PHO", "JPG");
        try {
            Files.write(f.toPath(), jpeg(640, 480, fileNo));
            return f;
        } catch (IOException e) {
            return null;
        }
    }

    private File writeVideo(long seconds) {
        File f = newFile("VID", "MP4");
        try {
            Files.write(f.toPath(), mp4(seconds));
            return f;
        } catch (IOException e) {
            return null;
        }
    }

    /** A JPEG picture: colour bars whose hues follow seed. */
    static byte[] jpeg(int w, int h, int seed) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < 8; i++) {
            g.setColor(Color.getHSBColor(((seed * 37 + i * 45) % 360) / 360f, 0.7f, 0.9f));
            g.fillRect(i * w / 8, 0, w / 8 + 1, h);
        }
        g.setColor(Color.WHITE);
        g.fillOval(w / 3, h / 3, w / 3, h / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** An MP4-named file: an ftyp box, then an mdat whose size follows the recording's length. */
    static byte[] mp4(long seconds) {
        // Unlike a real recording, this file has no moov box and its mdat holds filler bytes, so
        // it does not play. Its size ignores the stored bit rate: it grows 16 KiB per second from
        // 32 KiB and is capped at 2 MiB. For example, 10 s gives an mdat size of 196616 and a
        // 196640-byte file.
        int n = (int) Math.min(2 * 1024 * 1024, 32 * 1024 + seconds * 16 * 1024) + 8;
        byte[] b = new byte[24 + n];
        System.arraycopy("\0\0\0\030ftypisom\0\0\2\0isommp41".getBytes(StandardCharsets.ISO_8859_1), 0, b, 0, 24);
        for (int i = 0; i < 4; i++) b[24 + i] = (byte) (n >>> (24 - 8 * i));
        System.arraycopy("mdat".getBytes(StandardCharsets.ISO_8859_1), 0, b, 28, 4);
        for (int i = 32; i < b.length; i++) b[i] = (byte) (i * 31 + seconds);
        return b;
    }

    /** SD format: deletes everything on the card and makes the media folder again. */
    private void formatSd() {
        deleteTree(sd, false);
        fileIds.clear();
        fileNo = 0;
        mediaDir();
    }

    private static void deleteTree(File f, boolean self) {
        File[] kids = f.listFiles();
        for (File k : kids == null ? new File[0] : kids) deleteTree(k, true);
        if (self) f.delete();
    }

    // --- push channel (port 8090)

    private String line(int state, int event) {
        return "var mode=\"" + mode + "\";var state=\"" + state + "\";var event=\"" + event + "\";var time=\""
                + recordTime() + "\";var battery=\"" + battery + "\";var sdstate=\"" + sdState() + "\";";
    }

    private void push(int event) {
        pushLine(line(stateCode(), event));
    }

    private void pushLine(String l) {
        byte[] b = (l + "\n").getBytes(StandardCharsets.UTF_8);
        for (Socket s : pushClients) {
            try {
                s.getOutputStream().write(b);
                s.getOutputStream().flush();
            } catch (IOException e) {
                pushClients.remove(s);
                closeQuietly(s);
            }
        }
    }

    private void servePush(Socket s) throws IOException {
        synchronized (this) {
            s.getOutputStream().write((line(stateCode(), 0) + "\n").getBytes(StandardCharsets.UTF_8));
            pushClients.add(s);
        }
        try {
            // the client sends nothing: read until it closes, so it leaves the list at once
            while (s.getInputStream().read() >= 0) { }
        } finally {
            pushClients.remove(s);
            closeQuietly(s);
        }
    }

    private int sdState() {
        return !sdInserted ? 2 : sdFigures()[2] < 10 ? 1 : 0;
    }

    // --- RTSP (port 554): answers, sends no media

    private void serveRtsp(Socket s) throws IOException {
        s.setSoTimeout(60000);
        InputStream in = s.getInputStream();
        String cseq = "0", l;
        boolean any = false;
        while ((l = readLine(in)) != null) {
            // Every request, including DESCRIBE, SETUP and PLAY, gets this same 200 reply with
            // only CSeq and Public. RTSP servers answer DESCRIBE with an SDP body and SETUP with a
            // Session header, so a player here never gets a stream.
            if (l.isEmpty() && any) {
                s.getOutputStream().write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq
                        + "\r\nPublic: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            } else if (l.toLowerCase(Locale.ROOT).startsWith("cseq:")) {
                cseq = l.substring(5).trim();
            }
            any = !l.isEmpty();
        }
    }

    // --- TCP frames (port 8080)

    private void serveFrames(Socket s) throws IOException {
        s.setSoTimeout(30000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] head = new byte[72];
        in.readFully(head);
        int cmd = le(head, 0), len = le(head, 4);
        String fname = cString(head, 8, 64);
        if (cmd == 0) {
            sendFile(fname, s.getOutputStream());
        } else if (cmd == 2) {
            byte[] rest = new byte[128];
            in.readFully(rest);
            receiveFirmware(fname, len, cString(rest, 0, 32), in, s.getOutputStream());
        }
    }

    /** Command 0: a 72-byte header (cmd 0, size, name) and the bytes; for an absent file cmd -1, size 0. */
    private void sendFile(String fname, OutputStream out) throws IOException {
        File f;
        synchronized (this) {
            f = fname.equals("/mnt/language.xml") ? languageFile : sdInserted ? sdFile(fname) : null;
        }
        if (f == null || !f.isFile()) {
            out.write(frame(-1, 0, fname));
            return;
        }
        out.write(frame(0, (int) f.length(), f.getName()));
        try (InputStream fin = new FileInputStream(f)) {
            fin.transferTo(out);
        }
        out.flush();
    }

    /** Command 2: replies the name (or REFUSED:reason), zero-padded to 256 bytes, then takes size bytes. */
    private void receiveFirmware(String fname, int size, String md5, DataInputStream in, OutputStream out)
            throws IOException {
        String refuse = size <= 0 || size > 256 * 1024 * 1024 ? "size" : null;
        synchronized (this) {
            refuse = working ? "working" : battery < 20 && !ac ? "battery low" : refuse;
        }
        byte[] reply = new byte[256];
        byte[] text = (refuse == null ? fname : "REFUSED:" + refuse).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, reply, 0, Math.min(text.length, 256));
        out.write(reply);
        out.flush();
        if (refuse != null) return;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while (data.size() < size && (n = in.read(buf, 0, Math.min(buf.length, size - data.size()))) > 0) {
            data.write(buf, 0, n);
        }
        firmwares.add(new Firmware(fname, size, md5, data.toByteArray()));
    }

    static byte[] frame(int cmd, int len, String name) {
        byte[] b = new byte[72];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (cmd >>> (8 * i));
            b[4 + i] = (byte) (len >>> (8 * i));
        }
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, b, 8, Math.min(64, n.length));
        return b;
    }

    static int le(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
    }

    static String cString(byte[] b, int o, int max) {
        int e = o;
        while (e < o + max && b[e] != 0) e++;
        return new String(b, o, e - o, StandardCharsets.UTF_8).trim();
    }

    static String md5Hex(byte[] data) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // --- HTTP (port 80)

    private void serveHttp(Socket s) throws IOException {
        s.setSoTimeout(15000);
        InputStream in = new java.io.BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        String request = readLine(in), l;
        while ((l = readLine(in)) != null && !l.isEmpty()) { }  // headers are not needed
        String[] parts = request == null ? new String[0] : request.split(" ");
        if (parts.length < 2) {
            respond(out, 400, "text/plain", "bad request\n".getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        boolean head = parts[0].equals("HEAD");
        int q = parts[1].indexOf('?');
        String path = URLDecoder.decode((q < 0 ? parts[1] : parts[1].substring(0, q)).replace("+", "%2B"),
                StandardCharsets.UTF_8);
        if (!path.startsWith("/cgi-bin/hi3510/")) {
            serveFile(path, out, head);
            return;
        }
        String body = cgi(path.substring("/cgi-bin/hi3510/".length()), query(q < 0 ? "" : parts[1].substring(q + 1)));
        if (body == null) respond(out, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8), head);
        else respond(out, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), head);
    }

    /** A card file with an exact "Content-Length"; X.THM is a JPEG of X, X.LRV is served from X.MP4. */
    private void serveFile(String path, OutputStream out, boolean head) throws IOException {
        File f;
        boolean thumb = false;
        synchronized (this) {
            f = sdInserted ? sdFile(path) : null;
            if (f != null && !f.isFile()) {
                String n = f.getName(), stem = n.replaceAll("\\.[^.]*$", ""), ext = n.substring(stem.length());
                File found = null;
                thumb = ext.equalsIgnoreCase(".THM");
                for (String e : thumb ? new String[]{"JPG", "MP4", "LRV", "MOV", "DNG"}
                        : ext.equalsIgnoreCase(".LRV") ? new String[]{"MP4"} : new String[0]) {
                    for (String c : new String[]{e, e.toLowerCase(Locale.ROOT)}) {
                        File k = new File(f.getParentFile(), stem + "." + c);
                        found = found == null && k.isFile() ? k : found;
                    }
                }
                f = found;
            }
        }
        if (f == null || !f.isFile()) {
            respond(out, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8), head);
        } else if (thumb) {
            boolean jpg = f.getName().toUpperCase(Locale.ROOT).endsWith(".JPG");
            respond(out, 200, "image/jpeg", jpg ? Files.readAllBytes(f.toPath())
                    : jpeg(160, 90, f.getName().hashCode() & 0xff), head);
        } else {
            String n = f.getName().toUpperCase(Locale.ROOT);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (n.endsWith(".JPG") ? "image/jpeg" : isVideoName(n)
                    ? "video/mp4" : "application/octet-stream") + "\r\nContent-Length: " + f.length()
                    + "\r\nLast-Modified: " + java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    java.time.Instant.ofEpochMilli(f.lastModified()).atZone(java.time.ZoneOffset.UTC))
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (!head) {
                try (InputStream fin = new FileInputStream(f)) {
                    fin.transferTo(out);
                }
            }
            out.flush();
        }
    }

    private static void respond(OutputStream out, int code, String type, byte[] body, boolean head)
            throws IOException {
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Bad Request";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        if (!head) out.write(body);
        out.flush();
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
                    URLDecoder.decode(e < 0 ? "" : kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c < 0 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    /** Reply builder: lines `var key="value";`. */
    private static final class Reply {
        final StringBuilder sb = new StringBuilder();

        Reply put(String k, Object v) {
            String s = String.valueOf(v).replace('"', '\'').replace('\r', ' ').replace('\n', ' ');
            sb.append("var ").append(k).append("=\"").append(s).append("\";\n");
            return this;
        }

        Reply ok() {
            return put("result", 0);
        }

        /** An error reply, as the CGI's whole answer. */
        String err(int code, String text) {
            return put("result", -1).put("errorcode", code).put("error", text).toString();
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

    private static String errText(int code) {
        return code == ERR_NO_SD ? "no SD card" : code == ERR_SD_FULL ? "SD card full" : code == ERR_SD_ERROR
                ? "SD card error" : code == ERR_ASLEEP ? "camera asleep" : code == ERR_BUSY ? "busy or wrong mode"
                : "unknown command";
    }

    /** One CGI request; null for an unknown CGI (HTTP 404). */
    synchronized String cgi(String cgi, Map<String, String> p) {
        Reply r = new Reply();
        if (sleeping && !cgi.matches("getdeviceattr.cgi|getstatus.cgi|setpower.cgi")) {
            return r.err(ERR_ASLEEP, "camera asleep");
        }
        String v;
        Setting s;
        switch (cgi) {
            case "getdeviceattr.cgi":
                return r.put("name", name).put("model", model).put("type", type).put("softversion", softversion)
                        .put("hardversion", hardversion).put("chip", chip).put("sensor", sensor).put("os", os)
                        .put("feature", feature).put("builddate", builddate).put("serial", serial).toString();
            case "getstatus.cgi":
                long[] f = sdInserted ? sdFigures() : new long[3];
                return r.put("battery", battery).put("ac", ac ? 1 : 0).put("charging", ac && battery < 100 ? 1 : 0)
                        .put("sdstate", sdState()).put("sdtotal", f[0]).put("sdused", f[1]).put("sdfree", f[2])
                        .put("mode", mode).put("state", stateCode()).put("recordtime", recordTime())
                        .put("sleeping", sleeping ? 1 : 0).toString();
            case "setpower.cgi":
                v = p.getOrDefault("sleep", "");
                if (!v.matches("[01]")) return r.err(-1, "sleep=0|1");
                if (v.equals("1") && working) stopJob(true);
                sleeping = v.equals("1");
                return r.ok().toString();
            case "getwifi.cgi":
                return r.put("wifissid", wifiSsid).put("wifikey", wifiKey).toString();
            case "setwifi.cgi":
                String ssid = p.getOrDefault("ssid", ""), key = p.getOrDefault("key", "");
                if (ssid.isEmpty() || ssid.length() > 32 || key.length() < 8 || key.length() > 63) {
                    return r.err(-1, "ssid 1..32, key 8..63 characters");
                }
                wifiSsid = ssid;
                wifiKey = key;
                return r.ok().toString();
            case "getbitrate.cgi":
                return r.put("bitrate", bitRate).toString();
            case "setbitrate.cgi":
                int rate = intParam(p, "bitrate");
                if (rate < 1000 || rate > 100000) return r.err(-1, "bitrate 1000..100000");
                bitRate = rate;
                return r.ok().toString();
            case "getwifichannel.cgi":
                return r.put("channel", wifiChannel).toString();
            case "setwifichannel.cgi":
                int ch = intParam(p, "channel");
                if (ch < 1 || ch > 13) return r.err(-1, "channel 1..13");
                wifiChannel = ch;
                return r.ok().toString();
            case "setdevicenovalue.cgi":
                return deviceNoValue(p.getOrDefault("type", ""), p.get("time"), r);
            case "getallworkmode.cgi":
                return r.put("videomodes", newApp ? String.join(",", NEW_VIDEO_MODES) : OLD_VIDEO_MODES)
                        .put("photomodes", newApp ? String.join(",", NEW_PHOTO_MODES) : OLD_PHOTO_MODES).toString();
            case "getworkmode.cgi":
                return r.put("mode", mode).toString();
            case "setworkmode.cgi":
                v = p.get("mode");
                if (working) return r.err(ERR_BUSY, "working");
                if (!validMode(v, false)) return r.err(-1, "unknown mode");
                if (!v.equals(mode)) {
                    mode = v;
                    push(0);
                }
                return r.ok().toString();
            case "getcurrentinfo.cgi":
                String[] gp = gpItem();
                return r.put("mode", mode).put("state", stateCode()).put("recordtime", recordTime())
                        .put("resolution", resolution()).put("itemname", gp == null ? "" : gp[0])
                        .put("item", gp == null ? "" : gp[1]).put("value", gp == null ? "" : gp[2]).toString();
            case "getmodesettings.cgi":
                LinkedHashMap<String, Setting> t = modeSettings.get(p.getOrDefault("mode", mode));
                if (t == null && newApp) return r.err(-1, "unknown mode");
                return settingsReply(t == null ? new LinkedHashMap<>() : t, r);
            case "getdevicesettings.cgi":
                deviceSettings.get("Firmware Version").value = softversion;
                return settingsReply(deviceSettings, r);
            case "getsupportparms.cgi":
                s = findSetting(p.getOrDefault("cmd", ""), true);
                if (s == null || s.options.length == 0) return r.err(-1, "unknown setting");
                return r.put("options", String.join(",", s.options)).toString();
            case "setmodelparam.cgi":
            case "setdeviceparam.cgi":
                s = findSetting(p.getOrDefault("cmd", ""), cgi.equals("setmodelparam.cgi"));
                v = p.get("value");
                if (s == null || !Arrays.asList(s.options).contains(v)) return r.err(-1, "unknown setting or value");
                if (working && modeSettings.containsKey(mode) && modeSettings.get(mode).containsValue(s)) {
                    return r.err(ERR_BUSY, "working");
                }
                s.value = v;
                return r.ok().toString();
            case "shortvideo.cgi":
                if (working && "Quick Stories".equals(mode)) {
                    quickStoriesLength += 5;
                    return r.ok().put("value", quickStoriesLength).toString();
                }
                if (working && "Time Stretch".equals(mode)) {
                    timeStretchOn = !timeStretchOn;
                    return r.ok().put("value", timeStretchOn ? "ON" : "OFF").toString();
                }
                return r.err(ERR_BUSY, "not working in Quick Stories or Time Stretch");
            case "getpreferences.cgi":
                prefs.forEach((k, pv) -> r.put(k, k.equals("dvname") ? name : pv));
                for (int i = 0; i < OLD_LISTS.length; i += 2) r.put(OLD_LISTS[i], OLD_LISTS[i + 1]);
                return r.toString();
            case "setrecordtimelapse.cgi":
                v = p.getOrDefault("interval", "").replace("0.5", "0");
                return setPref(r, "recordtimelapse", v, v.equals("0") ? "0" : OLD_LAPSE_VIDEO_VALUES);
            case "settimelapse.cgi":
                return setPref(r, "timelapseinterval", p.getOrDefault("interval", ""), OLD_LAPSE_VALUES);
            case "settimer.cgi":
                return setPref(r, "timercountdown", p.getOrDefault("time", ""), OLD_TIMER_VALUES);
            case "setburst.cgi":
                if (!"1".equals(p.get("time"))) return r.err(-1, "time must be 1");
                return setPref(r, "burstcount", p.getOrDefault("count", ""), OLD_BURST_VALUES);
            case "setpreference.cgi":
                String k = p.getOrDefault("key", "");
                v = p.getOrDefault("value", "");
                if (!prefs.containsKey(k) || v.isEmpty() || k.equals("soundprompt") && !v.matches("[01]")) {
                    return r.err(-1, "unknown key or value");
                }
                name = k.equals("dvname") ? v : name;
                prefs.put(k, v);
                return r.ok().toString();
            case "command.cgi":
                Object[] res = execute(intParam(p, "cmd"));
                int code = (Integer) res[0];
                if (code == 0) r.ok();
                else r.put("result", -1).put("errorcode", code).put("error", errText(code));
                return (res[1] != null ? r.put("file", res[1]) : r).toString();
            case "getfilelist.cgi":
                v = p.getOrDefault("type", "");
                if (!v.matches("video|photo")) return r.err(-1, "type=video|photo");
                if (!sdInserted) return r.err(ERR_NO_SD, errText(ERR_NO_SD));
                List<File> files = mediaFiles(v.equals("photo"));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                r.put("count", files.size());
                for (int i = 0; i < files.size(); i++) {
                    File file = files.get(i);
                    r.put("file" + i, cameraPath(file)).put("size" + i, file.length())
                            .put("time" + i, df.format(new Date(file.lastModified() + clockOffsetMs)))
                            .put("id" + i, fileId(file));
                }
                return r.toString();
            case "deletefile.cgi":
                if (!sdInserted) return r.err(ERR_NO_SD, errText(ERR_NO_SD));
                File file = sdFile(p.getOrDefault("name", ""));
                if (file == null || !file.isFile() || !(isPhotoName(file.getName()) || isVideoName(file.getName()))
                        || !file.delete()) {
                    return r.err(-1, "no such file");
                }
                fileIds.remove(file.getAbsolutePath());
                return r.ok().toString();
            default:
                return null;
        }
    }

    private String setPref(Reply r, String key, String v, String allowed) {
        if (!inList(allowed, v)) return r.err(-1, "value not supported");
        prefs.put(key, v);
        return r.ok().toString();
    }

    /** setdevicenovalue.cgi: 1 time sync (time=yyyyMMddHHmmss), 2 factory reset, 3 SD format. */
    private String deviceNoValue(String type, String time, Reply r) {
        switch (type) {
            case "1":
                try {
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    df.setLenient(false);
                    clockOffsetMs = df.parse(time).getTime() - now();
                } catch (Exception e) {
                    return r.err(-1, "time=yyyyMMddHHmmss");
                }
                return r.ok().toString();
            case "2":
                resetSettings();
                push(0);
                return r.ok().toString();
            case "3":
                if (!sdInserted) return r.err(ERR_NO_SD, errText(ERR_NO_SD));
                if (working) return r.err(ERR_BUSY, "working");
                formatSd();
                return r.ok().toString();
            default:
                return r.err(-1, "type=1|2|3");
        }
    }

    private static String settingsReply(LinkedHashMap<String, Setting> t, Reply r) {
        r.put("count", t.size());
        int i = 0;
        for (Setting s : t.values()) {
            r.put("name" + i, s.name).put("kind" + i, s.kind).put("value" + i, s.value)
                    .put("options" + i, String.join(",", s.options));
            i++;
        }
        return r.toString();
    }

    private static int intParam(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(p.getOrDefault(k, ""));
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /** Wall-clock time through java.time, so a host that fakes System.currentTimeMillis does not stop it. */
    static long now() {
        return java.time.Clock.systemUTC().millis();
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    // --- main

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
        if (!o.containsKey("--sd")) {
            System.err.println("usage: CameraStandIn --sd DIR [--ip 127.0.0.2] [--kind newapp|old] [--http-port 80]"
                    + " [--tcp-port 8080] [--push-port 8090] [--rtsp-port 554] [--language FILE] [--softversion V]");
            System.exit(2);
        }
        if (o.containsKey("--softversion")) System.setProperty("standin.softversion", o.get("--softversion"));
        String kind = o.getOrDefault("--kind", "newapp");
        CameraStandIn cam = start(o.getOrDefault("--ip", DEFAULT_IP), new File(o.get("--sd")), !kind.equals("old"),
                Integer.parseInt(o.getOrDefault("--http-port", "" + HTTP_PORT)),
                Integer.parseInt(o.getOrDefault("--tcp-port", "" + TCP_PORT)),
                Integer.parseInt(o.getOrDefault("--push-port", "" + PUSH_PORT)),
                Integer.parseInt(o.getOrDefault("--rtsp-port", "" + RTSP_PORT)));
        if (o.containsKey("--language")) cam.setLanguageFile(new File(o.get("--language")));
        System.out.println("camera stand-in (" + kind + ") on " + cam.ip + "; " + cam.status());
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String l;
        while ((l = stdin.readLine()) != null && !l.trim().equals("quit")) {
            if (!l.trim().isEmpty()) System.out.println(cam.act(l));
        }
        if (l == null) Thread.currentThread().join();  // standard input closed: serve until killed
        cam.stop();
    }
}
