/*
 * CameraStandIn: a stand-in for the Wi-Fi action camera that the app drives (the camera itself, a device these
 * machines lack). It replaces the camera's firmware services, as the app's camera client speaks to them
 * (protocol: /work/status/PROTOCOL.md, copied in stubs/camera/README.md):
 *   - HTTP on port 80: the CGI requests under /cgi-bin/hi3510/ (replies are lines `var key="value";`), the SD-card
 *     files and their .THM thumbnails;
 *   - TCP on port 8080: the framed protocol of ClientThread / DownLoadFileUtils (command 0: send a named file,
 *     /mnt/language.xml or an SD-card file) and FirmwareClientThread / FwUpload (command 2: receive firmware, check
 *     its size and MD5, keep it);
 *   - TCP on port 8090: the push channel (one line per change of mode, working state, SD card or battery);
 *   - TCP on port 554: an RTSP address that answers (no media).
 * Two kinds: "newapp" (hardversion "NewAPP", modes are names) and "old" (modes are ints). All state is in memory
 * (work mode, settings, working state, battery, Wi-Fi name and password, clock); the SD card is a folder.
 * JDK only. In-process: CameraStandIn.start(ip, sdFolder, newApp) ... stop(). On its own (single-file launch):
 *   java stubs/camera/java/com/selnelor/standin/CameraStandIn.java --sd /tmp/sd [--ip 127.0.0.2] [--kind newapp|old]
 *        [--http-port 80] [--tcp-port 8080] [--push-port 8090] [--rtsp-port 554] [--language stubs/camera/language.xml]
 *        [--softversion V]
 * then type camera-button commands on standard input (see act()).
 */
package com.selnelor.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
    /** Default firmware versions (getdeviceattr.cgi softversion); -Dstandin.softversion= or setSoftversion. */
    public static final String DEFAULT_NEWAPP_VERSION = "30.8.2.17b.20181026", DEFAULT_OLD_VERSION = "V1.2.0.20180612";
    public static final int HTTP_PORT = 80, TCP_PORT = 8080, PUSH_PORT = 8090, RTSP_PORT = 554;

    // Error codes of command.cgi (Common.Result.errorCode in the app)
    public static final int ERR_NO_SD = 0xA3018000, ERR_SD_FULL = 0xA3018001, ERR_SD_ERROR = 0xA3018002,
            ERR_GET_STATE = 0xA3018006, ERR_BUSY = 0xA3018007;

    public static final String[] NEW_VIDEO_MODES = {"Normal Video", "Timelapse Video", "Slow Motion", "Car Looping",
            "Video and Photo", "Quick Stories", "Time Stretch", "Under Water"};
    public static final String[] NEW_PHOTO_MODES = {"Normal Photo", "Timing Photo", "Timelapse Photo", "Burst Photo",
            "Night Photo", "Night Timelapse Photo", "Raw Photo"};
    public static final int[] OLD_VIDEO_MODES = {20, 21, 22, 23, 24};
    public static final int[] OLD_PHOTO_MODES = {0, 1, 10, 11, 12};

    static final String VIDEO_RES = "4K30,2.7K30,1080P60,1080P120,720P240";
    static final String PHOTO_RES = "12M,8M,5M";
    static final long MB = 1000L * 1000L;

    /** What a mode does when its shutter is pressed. */
    enum Family { PHOTO, TIMER, BURST, PHOTOLAPSE, VIDEO, LOOP, LAPSEVIDEO, VIDEOPHOTO, SLOW, PLAYBACK, NONE }

    /** One setting row: a value out of a list of options. */
    static final class Setting {
        final String name, kind, def;
        final String[] options;
        String value;

        Setting(String name, String kind, String options, String def) {
            this.name = name;
            this.kind = kind;
            this.options = options.isEmpty() ? new String[0] : options.split(",");
            this.def = def;
            this.value = def;
        }

        boolean allows(String v) {
            return Arrays.asList(options).contains(v);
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
            boolean ok;
            try {
                ok = new BigInteger(announcedMd5, 16).equals(new BigInteger(md5, 16));
            } catch (NumberFormatException e) {
                ok = false;
            }
            this.md5Ok = ok;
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

    // ---------------------------------------------------------------- configuration
    private final String ip;
    private final File sd;
    private final boolean newApp;
    private final int httpPort, tcpPort, pushPort, rtspPort;
    private File languageFile;

    // ---------------------------------------------------------------- device identity
    public String name = "X1-CAM";
    /** The model its firmware images go by (assets firmware/<model>_<version>.zip). */
    public String model = "X1";
    public String type = "117";
    public String softversion;
    public String hardversion;
    public String chip = "Hi3559V100", sensor = "IMX377", os = "Linux 3.18", feature = "4K30 EIS WiFi",
            builddate = "2018-10-26", serial = "SN20181026001";

    // ---------------------------------------------------------------- state
    private String mode;
    private boolean working;
    private long jobStart;
    private ScheduledFuture<?> job;
    private int battery = 85;
    private boolean ac;
    private boolean sdInserted = true;
    private long sdCapacityMb = 32000;
    private boolean sleeping;
    private String wifiSsid = "ActionCam_5A3C", wifiKey = "1234567890";
    private int bitRate, wifiChannel;
    private long clockOffsetMs;
    private int quickStoriesLength;
    private boolean timeStretchOn;
    private int fileNo;
    private final Map<String, LinkedHashMap<String, Setting>> modeSettings = new HashMap<>();
    private final LinkedHashMap<String, Setting> deviceSettings = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> prefs = new LinkedHashMap<>();
    private final Map<String, Integer> fileIds = new HashMap<>();
    private int nextFileId = 1;
    private final List<Firmware> firmwares = new CopyOnWriteArrayList<>();

    // ---------------------------------------------------------------- servers
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> acceptors = new ArrayList<>();
    private final List<Socket> pushClients = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "camera-standin");
        t.setDaemon(true);
        return t;
    });
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "camera-standin-jobs");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean stopped;

    private CameraStandIn(String ip, File sd, boolean newApp, int httpPort, int tcpPort, int pushPort, int rtspPort) {
        this.ip = ip;
        this.sd = sd;
        this.newApp = newApp;
        this.httpPort = httpPort;
        this.tcpPort = tcpPort;
        this.pushPort = pushPort;
        this.rtspPort = rtspPort;
        this.softversion = System.getProperty("standin.softversion",
                newApp ? DEFAULT_NEWAPP_VERSION : DEFAULT_OLD_VERSION);
        this.hardversion = newApp ? "NewAPP" : "HV1.0";
        this.languageFile = findLanguageFile();
        resetSettings();
    }

    // ================================================================ start / stop

    /** Starts a camera of either kind on ip (default ports), its SD card being sdFolder (created if absent). */
    public static CameraStandIn start(String ip, File sdFolder, boolean newApp) throws IOException {
        return start(ip, sdFolder, newApp, HTTP_PORT, TCP_PORT, PUSH_PORT, RTSP_PORT);
    }

    public static CameraStandIn start(String ip, String sdFolder, boolean newApp) throws IOException {
        return start(ip, new File(sdFolder), newApp);
    }

    public static CameraStandIn start(String ip, File sdFolder, boolean newApp, int httpPort, int tcpPort,
                                      int pushPort, int rtspPort) throws IOException {
        CameraStandIn cam = new CameraStandIn(ip == null ? DEFAULT_IP : ip, sdFolder, newApp,
                httpPort, tcpPort, pushPort, rtspPort);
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

    /** Closes every port and connection and stops the running job. Files on the SD card stay. */
    public void stop() {
        stopped = true;
        for (ServerSocket s : servers) {
            closeQuietly(s);
        }
        for (Socket s : pushClients) {
            closeQuietly(s);
        }
        pushClients.clear();
        scheduler.shutdownNow();
        pool.shutdownNow();
        // A closed server socket frees its port only once its accept() has returned: wait for that, so the
        // same address can be started again at once.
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
        Thread acceptor = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket s = ss.accept();
                    pool.execute(() -> {
                        try {
                            h.handle(s);
                        } catch (IOException e) {
                            // the peer went away: nothing to do
                        } finally {
                            if (!pushClients.contains(s)) {
                                closeQuietly(s);
                            }
                        }
                    });
                } catch (IOException e) {
                    if (stopped) {
                        return;
                    }
                } catch (RuntimeException e) {
                    return; // pool shut down
                }
            }
        }, "camera-standin-" + port);
        acceptor.setDaemon(true);
        acceptors.add(acceptor);
        acceptor.start();
    }

    // ================================================================ the camera's own buttons (API)

    public String getIp() {
        return ip;
    }

    public byte[] address() {
        try {
            return InetAddress.getByName(ip).getAddress();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public File getSdFolder() {
        return sd;
    }

    public boolean isNewApp() {
        return newApp;
    }

    public File getLanguageFile() {
        return languageFile;
    }

    public void setLanguageFile(File f) {
        languageFile = f;
    }

    /** The mode dial: a name (newapp) or an int (old; 30-39 = playback). A running job is stopped first. */
    public synchronized boolean changeMode(String m) {
        if (!validMode(m, true)) {
            return false;
        }
        if (working) {
            stopJob(true);
        }
        if (!m.equals(mode)) {
            mode = m;
            push(0);
        }
        return true;
    }

    public synchronized boolean changeMode(int m) {
        return changeMode(Integer.toString(m));
    }

    public synchronized String getMode() {
        return mode;
    }

    public synchronized boolean isWorking() {
        return working;
    }

    /** Record button: starts the current (video, loop, lapse, photo-lapse) mode's job. */
    public synchronized boolean startRecording() {
        Family f = family(mode);
        if (working || !(isVideo(f) || f == Family.PHOTOLAPSE)) {
            return false;
        }
        return startJob(f) == 0;
    }

    /** Record button while working: stops the job (a recording writes its file). */
    public synchronized boolean stopRecording() {
        if (!working) {
            return false;
        }
        stopJob(true);
        return true;
    }

    /** Shutter: what the mode does (a photo, a burst, a timer countdown, or starting/stopping the job). */
    public synchronized String pressShutter() {
        Family f = family(mode);
        int code;
        switch (f) {
            case PHOTO: code = sdError(); if (code == 0) { writePhoto(); } break;
            case BURST: code = sdError(); if (code == 0) { burst(); } break;
            case TIMER:
            case PHOTOLAPSE:
            case VIDEO: case LOOP: case LAPSEVIDEO: case VIDEOPHOTO: case SLOW:
                if (working) { stopJob(true); code = 0; } else { code = startJob(f); }
                break;
            default: code = ERR_BUSY;
        }
        return code == 0 ? "ok" : String.format("error 0x%08X", code);
    }

    public synchronized void removeSdCard() {
        if (!sdInserted) {
            return;
        }
        if (working) {
            stopJob(false);
        }
        sdInserted = false;
        push(5);
    }

    public synchronized void insertSdCard() {
        if (sdInserted) {
            return;
        }
        sdInserted = true;
        new File(sd, "DCIM/100MEDIA").mkdirs();
        push(16);
    }

    public synchronized void setSoftversion(String v) {
        softversion = v;
    }

    public synchronized String getSoftversion() {
        return softversion;
    }

    public synchronized boolean isSdInserted() {
        return sdInserted;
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

    public synchronized int getBattery() {
        return battery;
    }

    public synchronized void setAcPower(boolean on) {
        if (on != ac) {
            ac = on;
            push(on ? 17 : 18);
        }
    }

    public synchronized String getWifiSsid() {
        return wifiSsid;
    }

    public synchronized String getWifiKey() {
        return wifiKey;
    }

    public synchronized int getBitRate() {
        return bitRate;
    }

    public synchronized int getWifiChannel() {
        return wifiChannel;
    }

    public synchronized boolean isSleeping() {
        return sleeping;
    }

    /** A newapp setting of the current mode or of the device, or an old-kind preference; null if unknown. */
    public synchronized String getSetting(String key) {
        Setting s = findSetting(key, true);
        return s != null ? s.value : prefs.get(key);
    }

    /** The camera's clock (set by time sync). */
    public synchronized Date getCameraClock() {
        return new Date(now() + clockOffsetMs);
    }

    public synchronized long getClockOffsetMs() {
        return clockOffsetMs;
    }

    /** The last firmware image received on port 8080, or null. */
    public Firmware getReceivedFirmware() {
        return firmwares.isEmpty() ? null : firmwares.get(firmwares.size() - 1);
    }

    public List<Firmware> getReceivedFirmwares() {
        return new ArrayList<>(firmwares);
    }

    /** The media files on the card, camera paths ("sd/DCIM/100MEDIA/X.JPG"), newest first. */
    public synchronized List<String> listFiles(boolean photos) {
        List<String> out = new ArrayList<>();
        for (File f : mediaFiles(photos)) {
            out.add(cameraPath(f));
        }
        return out;
    }

    /**
     * Text commands, as the camera's own buttons (used by main's standard input and the start harness):
     * mode NAME|INT, record start|stop, shutter, sd remove|insert|size MB, battery N, ac on|off, status, files,
     * firmware.
     */
    public String act(String line) {
        String l = line == null ? "" : line.trim();
        int sp = l.indexOf(' ');
        String cmd = sp < 0 ? l : l.substring(0, sp);
        String arg = sp < 0 ? "" : l.substring(sp + 1).trim();
        switch (cmd) {
            case "mode":
                return changeMode(arg) ? "mode " + getMode() : "unknown mode " + arg;
            case "record":
                if (arg.equals("start")) {
                    return startRecording() ? "recording" : "not started";
                }
                return stopRecording() ? "stopped" : "not working";
            case "shutter":
                return pressShutter();
            case "sd":
                if (arg.equals("remove")) {
                    removeSdCard();
                } else if (arg.equals("insert")) {
                    insertSdCard();
                } else if (arg.startsWith("size")) {
                    setSdCapacityMb(Long.parseLong(arg.substring(4).trim()));
                } else {
                    return "sd remove|insert|size MB";
                }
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
        return "kind " + (newApp ? "newapp" : "old") + ", mode " + mode + ", working " + working
                + ", battery " + battery + (ac ? " (AC)" : "") + ", sd " + (sdInserted ? s[1] + "/" + s[0] + " MB used"
                : "removed") + ", wifi " + wifiSsid + "/" + wifiKey + ", bitrate " + bitRate + ", channel " + wifiChannel
                + ", clock " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getCameraClock());
    }

    // ================================================================ modes and jobs

    private boolean validMode(String m, boolean allowPlayback) {
        if (m == null) {
            return false;
        }
        if (newApp) {
            return Arrays.asList(NEW_VIDEO_MODES).contains(m) || Arrays.asList(NEW_PHOTO_MODES).contains(m);
        }
        try {
            int i = Integer.parseInt(m);
            for (int v : OLD_VIDEO_MODES) {
                if (v == i) {
                    return true;
                }
            }
            for (int v : OLD_PHOTO_MODES) {
                if (v == i) {
                    return true;
                }
            }
            return allowPlayback && i >= 30 && i <= 39;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static Family family(String m) {
        if (m == null) {
            return Family.NONE;
        }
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
            default:
                return m.length() == 2 && m.charAt(0) == '3' ? Family.PLAYBACK : Family.NONE;
        }
    }

    static boolean isVideo(Family f) {
        return f == Family.VIDEO || f == Family.LOOP || f == Family.LAPSEVIDEO || f == Family.VIDEOPHOTO
                || f == Family.SLOW;
    }

    /** The family that command cmd acts on and whether it starts (1), stops (-1) or is one-shot (0). */
    private static Object[] commandTarget(int cmd) {
        switch (cmd) {
            case 0: case 10: return new Object[]{Family.VIDEO, 1};
            case 1: case 11: return new Object[]{Family.VIDEO, -1};
            case 2: return new Object[]{Family.PHOTO, 0};
            case 3: return new Object[]{Family.BURST, 0};
            case 4: return new Object[]{Family.PHOTOLAPSE, 1};
            case 5: return new Object[]{Family.PHOTOLAPSE, -1};
            case 6: return new Object[]{Family.TIMER, 1};
            case 7: return new Object[]{Family.TIMER, -1};
            case 12: return new Object[]{Family.LOOP, 1};
            case 13: return new Object[]{Family.LOOP, -1};
            case 14: return new Object[]{Family.LAPSEVIDEO, 1};
            case 15: return new Object[]{Family.LAPSEVIDEO, -1};
            case 16: return new Object[]{Family.VIDEOPHOTO, 1};
            case 17: return new Object[]{Family.VIDEOPHOTO, -1};
            case 18: return new Object[]{Family.SLOW, 1};
            case 19: return new Object[]{Family.SLOW, -1};
            default: return null;
        }
    }

    /** command.cgi: returns {errorcode (0 = ok), new file path or null}. */
    private synchronized Object[] execute(int cmd) {
        if (sleeping) {
            return new Object[]{ERR_GET_STATE, null};
        }
        Object[] t = commandTarget(cmd);
        if (t == null) {
            return new Object[]{-1, null};
        }
        Family f = family(mode);
        if (f != t[0]) {
            return new Object[]{ERR_BUSY, null};
        }
        int dir = (Integer) t[1];
        if (dir == 0) {
            if (working) {
                return new Object[]{ERR_BUSY, null};
            }
            int err = sdError();
            if (err != 0) {
                return new Object[]{err, null};
            }
            File made = f == Family.PHOTO ? writePhoto() : burst();
            return new Object[]{made == null ? ERR_SD_ERROR : 0, made == null ? null : cameraPath(made)};
        }
        if (dir > 0) {
            if (working) {
                return new Object[]{ERR_BUSY, null};
            }
            return new Object[]{startJob(f), null};
        }
        if (!working) {
            return new Object[]{ERR_BUSY, null};
        }
        File made = stopJob(true);
        return new Object[]{0, made == null ? null : cameraPath(made)};
    }

    private int sdError() {
        if (!sdInserted) {
            return ERR_NO_SD;
        }
        return sdFigures()[2] < 10 ? ERR_SD_FULL : 0;
    }

    private int startJob(Family f) {
        int err = sdError();
        if (err != 0) {
            return err;
        }
        working = true;
        jobStart = now();
        if (f == Family.TIMER) {
            long ms = Math.max(1, (long) (seconds(gpValue()) * 1000));
            job = scheduler.schedule(() -> {
                synchronized (CameraStandIn.this) {
                    if (working && family(mode) == Family.TIMER) {
                        if (sdError() == 0) {
                            writePhoto();
                        }
                        endJob();
                    }
                }
            }, ms, TimeUnit.MILLISECONDS);
        } else if (f == Family.PHOTOLAPSE) {
            long ms = Math.max(200, (long) (seconds(gpValue()) * 1000));
            job = scheduler.scheduleAtFixedRate(() -> {
                synchronized (CameraStandIn.this) {
                    if (working && sdError() == 0) {
                        writePhoto();
                    }
                }
            }, ms, ms, TimeUnit.MILLISECONDS);
        }
        if (f == Family.VIDEO && "Quick Stories".equals(mode)) {
            // A Quick Story ends by itself after 15 s (plus 5 s per shortvideo.cgi).
            quickStoriesLength = 15;
            job = scheduler.scheduleAtFixedRate(() -> {
                synchronized (CameraStandIn.this) {
                    if (working && recordTime() >= quickStoriesLength) {
                        stopJob(true);
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
        push(0);
        return 0;
    }

    /** Stops the running job; a recording writes its file (when write and the card allows). */
    private File stopJob(boolean write) {
        Family f = family(mode);
        File made = null;
        if (write && isVideo(f) && sdInserted) {
            made = writeVideo((now() - jobStart) / 1000);
        }
        endJob();
        return made;
    }

    private void endJob() {
        if (job != null) {
            job.cancel(false);
            job = null;
        }
        working = false;
        jobStart = 0;
        push(0);
    }

    private File burst() {
        int count = Math.max(1, (int) seconds(gpValue()));
        if (!newApp) {
            pushLine(line(9, 0));
        } else {
            working = true;
            jobStart = now();
            push(0);
        }
        File first = null;
        for (int i = 0; i < count && sdError() == 0; i++) {
            File f = writePhoto();
            if (first == null) {
                first = f;
            }
        }
        if (!newApp) {
            pushLine(line(10, 0));
        } else {
            working = false;
            jobStart = 0;
            push(0);
        }
        return first;
    }

    private int recordTime() {
        return working ? (int) ((now() - jobStart) / 1000) : 0;
    }

    /** The state code of getstatus.cgi and of the push channel. */
    private int stateCode() {
        if (newApp) {
            return working ? 20 : 21;
        }
        if (!working) {
            return 4;
        }
        switch (family(mode)) {
            case LOOP: return 0;
            case LAPSEVIDEO: return 8;
            case PHOTOLAPSE: return 2;
            case TIMER: return 3;
            default: return 1;
        }
    }

    // ================================================================ settings

    private synchronized void resetSettings() {
        if (job != null) {
            job.cancel(false);
            job = null;
        }
        working = false;
        mode = newApp ? "Normal Video" : "20";
        bitRate = 20000;
        wifiChannel = 6;
        quickStoriesLength = 15;
        timeStretchOn = false;
        modeSettings.clear();
        for (String m : newApp ? concat(NEW_VIDEO_MODES, NEW_PHOTO_MODES) : new String[0]) {
            LinkedHashMap<String, Setting> t = new LinkedHashMap<>();
            Family f = family(m);
            boolean video = isVideo(f);
            add(t, new Setting("Resolution", "list", video ? VIDEO_RES : PHOTO_RES,
                    video ? (f == Family.SLOW ? "1080P120" : "1080P60") : "12M"));
            if (video) {
                add(t, new Setting("ImageStabilize", "switch", "ON,OFF", "ON"));
            }
            Setting gp = newGpSetting(m);
            if (gp != null) {
                add(t, gp);
            }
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
        prefs.put("dvname", name);
        prefs.put("videoresolution", "1080P60");
        prefs.put("framerate", "60");
        prefs.put("fieldofview", "Wide");
        prefs.put("soundprompt", "1");
        prefs.put("bursttime", "1");
        prefs.put("burstcount", "5");
        prefs.put("timelapseinterval", "5");
        prefs.put("timercountdown", "5");
        prefs.put("recordtimelapse", "1");
        prefs.put("videonormalresolution", "1080P60");
        prefs.put("videoloopresolution", "1080P60");
        prefs.put("videotimelapseresolution", "4K30");
        prefs.put("videoslowresolution", "720P240");
        prefs.put("videophotovideoresolution", "1080P30");
        prefs.put("photosingleresolution", "12M");
        prefs.put("photorawresolution", "12M");
        prefs.put("phototimerresolution", "12M");
        prefs.put("multiburstresolution", "8M");
        prefs.put("multitimelapseresolution", "12M");
        prefs.put("multicontinuousresolution", "8M");
    }

    static final String OLD_LAPSE_VIDEO_VALUES = "0.5,1,2,3,5,10,15,30,45,60", OLD_LAPSE_VALUES = "1,3,5,10,15,30,45,60",
            OLD_TIMER_VALUES = "1,3,5,10,15,30", OLD_BURST_VALUES = "3,5,10,15";
    static final String[] OLD_LISTS = {"videotimelapseintervalvalues", OLD_LAPSE_VIDEO_VALUES,
            "multitimelapseintervalvalues", OLD_LAPSE_VALUES, "phototimertimevalues", OLD_TIMER_VALUES,
            "multiburstratevalues", OLD_BURST_VALUES};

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
            if (s == null) {
                return null;
            }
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
        if (newApp) {
            Setting s = modeSettings.get(mode).get("Resolution");
            return s == null ? "" : s.value;
        }
        String key;
        switch (mode) {
            case "0": key = "photosingleresolution"; break;
            case "1": key = "phototimerresolution"; break;
            case "10": key = "multiburstresolution"; break;
            case "11": key = "multitimelapseresolution"; break;
            case "12": key = "multicontinuousresolution"; break;
            case "21": key = "videoloopresolution"; break;
            case "22": key = "videotimelapseresolution"; break;
            case "23": key = "videophotovideoresolution"; break;
            case "24": key = "videoslowresolution"; break;
            default: key = "videonormalresolution";
        }
        return prefs.get(key);
    }

    /** "5S" → 5, "0.5S" → 0.5, "1MIN" → 60, "10 Photos" → 10, "3" → 3. */
    static double seconds(String v) {
        String s = v.toUpperCase(Locale.ROOT).replace(" ", "").replace("PHOTOS", "");
        double mul = 1;
        if (s.endsWith("MIN")) {
            mul = 60;
            s = s.substring(0, s.length() - 3);
        } else if (s.endsWith("S")) {
            s = s.substring(0, s.length() - 1);
        }
        try {
            return Double.parseDouble(s) * mul;
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private Setting findSetting(String key, boolean includeMode) {
        if (includeMode && newApp && modeSettings.containsKey(mode) && modeSettings.get(mode).containsKey(key)) {
            return modeSettings.get(mode).get(key);
        }
        return deviceSettings.get(key);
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

    // ================================================================ SD card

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
        if (f.isFile()) {
            return f.length();
        }
        long n = 0;
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                n += folderSize(k);
            }
        }
        return n;
    }

    static boolean isPhotoName(String n) {
        String u = n.toUpperCase(Locale.ROOT);
        return u.endsWith(".JPG") || u.endsWith(".DNG");
    }

    static boolean isVideoName(String n) {
        String u = n.toUpperCase(Locale.ROOT);
        return u.endsWith(".MP4") || u.endsWith(".LRV") || u.endsWith(".MOV");
    }

    private List<File> mediaFiles(boolean photos) {
        List<File> out = new ArrayList<>();
        collect(sd, photos, out);
        out.sort((a, b) -> {
            int c = Long.compare(b.lastModified(), a.lastModified());
            return c != 0 ? c : b.getName().compareTo(a.getName());
        });
        return out;
    }

    private static void collect(File dir, boolean photos, List<File> out) {
        File[] kids = dir.listFiles();
        if (kids == null) {
            return;
        }
        for (File k : kids) {
            if (k.isDirectory()) {
                collect(k, photos, out);
            } else if (photos ? isPhotoName(k.getName()) : isVideoName(k.getName())) {
                out.add(k);
            }
        }
    }

    private String cameraPath(File f) {
        String rel = sd.toPath().toAbsolutePath().normalize().relativize(f.toPath().toAbsolutePath().normalize())
                .toString().replace(File.separatorChar, '/');
        return "sd/" + rel;
    }

    /** The SD file of a camera path ("sd/DCIM/...", leading "/" allowed), or null if outside the card. */
    private File sdFile(String cameraPath) {
        String p = cameraPath.startsWith("/") ? cameraPath.substring(1) : cameraPath;
        if (!p.startsWith("sd/")) {
            return null;
        }
        File f = new File(sd, p.substring(3));
        try {
            String root = sd.getCanonicalPath();
            String c = f.getCanonicalPath();
            return c.equals(root) || c.startsWith(root + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    private int fileId(File f) {
        String key = f.getAbsolutePath();
        Integer id = fileIds.get(key);
        if (id == null) {
            id = nextFileId++;
            fileIds.put(key, id);
        }
        return id;
    }

    private File newFile(String prefix, String ext) {
        File dir = mediaDir();
        File f;
        do {
            fileNo++;
            f = new File(dir, String.format("%s_%04d.%s", prefix, fileNo, ext));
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
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        out.write(ftyp, 0, ftyp.length);
        int n = (int) Math.min(2 * 1024 * 1024, 32 * 1024 + seconds * 16 * 1024);
        byte[] mdat = new byte[8 + n];
        mdat[0] = (byte) (mdat.length >>> 24);
        mdat[1] = (byte) (mdat.length >>> 16);
        mdat[2] = (byte) (mdat.length >>> 8);
        mdat[3] = (byte) mdat.length;
        mdat[4] = 'm';
        mdat[5] = 'd';
        mdat[6] = 'a';
        mdat[7] = 't';
        for (int i = 8; i < mdat.length; i++) {
            mdat[i] = (byte) (i * 31 + seconds);
        }
        out.write(mdat, 0, mdat.length);
        return out.toByteArray();
    }

    /** Deletes everything on the card (SD format) and makes the media folder again. */
    private void formatSd() {
        deleteTree(sd, false);
        fileIds.clear();
        fileNo = 0;
        mediaDir();
    }

    private static void deleteTree(File f, boolean self) {
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                deleteTree(k, true);
            }
        }
        if (self) {
            f.delete();
        }
    }

    // ================================================================ push channel (port 8090)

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
                OutputStream o = s.getOutputStream();
                o.write(b);
                o.flush();
            } catch (IOException e) {
                pushClients.remove(s);
                closeQuietly(s);
            }
        }
    }

    private void servePush(Socket s) throws IOException {
        synchronized (this) {
            s.getOutputStream().write((line(stateCode(), 0) + "\n").getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
            pushClients.add(s);
        }
        // Read until the client closes, so a closed socket leaves the list at once.
        InputStream in = s.getInputStream();
        try {
            while (in.read() >= 0) {
                // the client sends nothing
            }
        } finally {
            pushClients.remove(s);
            closeQuietly(s);
        }
    }

    private int sdState() {
        if (!sdInserted) {
            return 2;
        }
        return sdFigures()[2] < 10 ? 1 : 0;
    }

    // ================================================================ RTSP (port 554)

    private void serveRtsp(Socket s) throws IOException {
        s.setSoTimeout(60000);
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        String cseq = "0";
        String l;
        boolean any = false;
        while ((l = readLine(in)) != null) {
            if (l.isEmpty()) {
                if (any) {
                    out.write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq
                            + "\r\nPublic: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                any = false;
                continue;
            }
            any = true;
            if (l.toLowerCase(Locale.ROOT).startsWith("cseq:")) {
                cseq = l.substring(5).trim();
            }
        }
    }

    // ================================================================ TCP frames (port 8080)

    private void serveFrames(Socket s) throws IOException {
        s.setSoTimeout(30000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        byte[] head = new byte[72];
        in.readFully(head);
        int cmd = le(head, 0);
        int len = le(head, 4);
        String fname = cString(head, 8, 64);
        if (cmd == 0) {
            sendFile(fname, out);
        } else if (cmd == 2) {
            byte[] rest = new byte[128];
            in.readFully(rest);
            String md5 = cString(rest, 0, 32);
            receiveFirmware(fname, len, md5, in, out);
        }
    }

    private void sendFile(String fname, OutputStream out) throws IOException {
        File f;
        if (fname.equals("/mnt/language.xml")) {
            f = languageFile;
        } else {
            synchronized (this) {
                f = sdInserted ? sdFile(fname) : null;
            }
        }
        if (f == null || !f.isFile()) {
            out.write(frame(-1, 0, fname));
            out.flush();
            return;
        }
        long size = f.length();
        out.write(frame(0, (int) size, f.getName()));
        try (InputStream fin = new FileInputStream(f)) {
            fin.transferTo(out);
        }
        out.flush();
    }

    private void receiveFirmware(String fname, int size, String md5, DataInputStream in, OutputStream out)
            throws IOException {
        String refuse = null;
        synchronized (this) {
            if (working) {
                refuse = "working";
            } else if (battery < 20 && !ac) {
                refuse = "battery low";
            }
        }
        if (size <= 0 || size > 256 * 1024 * 1024) {
            refuse = "size";
        }
        byte[] reply = new byte[256];
        byte[] text = (refuse == null ? fname : "REFUSED:" + refuse).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, reply, 0, Math.min(text.length, 256));
        out.write(reply);
        out.flush();
        if (refuse != null) {
            return;
        }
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
        putLe(b, 0, cmd);
        putLe(b, 4, len);
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, b, 8, Math.min(64, n.length));
        return b;
    }

    static int le(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8 | (b[o + 2] & 0xff) << 16 | (b[o + 3] & 0xff) << 24;
    }

    static void putLe(byte[] b, int o, int v) {
        b[o] = (byte) v;
        b[o + 1] = (byte) (v >>> 8);
        b[o + 2] = (byte) (v >>> 16);
        b[o + 3] = (byte) (v >>> 24);
    }

    static String cString(byte[] b, int o, int max) {
        int e = o;
        while (e < o + max && b[e] != 0) {
            e++;
        }
        return new String(b, o, e - o, StandardCharsets.UTF_8).trim();
    }

    static String md5Hex(byte[] data) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static File findLanguageFile() {
        String p = System.getProperty("standin.language");
        if (p != null) {
            return new File(p);
        }
        return new File("stubs/camera/language.xml");
    }

    // ================================================================ HTTP (port 80)

    private void serveHttp(Socket s) throws IOException {
        s.setSoTimeout(15000);
        InputStream in = new java.io.BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        String request = readLine(in);
        if (request == null) {
            return;
        }
        String l;
        while ((l = readLine(in)) != null && !l.isEmpty()) {
            // headers are not needed
        }
        String[] parts = request.split(" ");
        if (parts.length < 2) {
            respond(out, 400, "text/plain", "bad request\n".getBytes(StandardCharsets.UTF_8), true);
            return;
        }
        boolean head = parts[0].equals("HEAD");
        String target = parts[1];
        int q = target.indexOf('?');
        String path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"),
                StandardCharsets.UTF_8);
        Map<String, String> params = query(q < 0 ? "" : target.substring(q + 1));
        if (path.startsWith("/cgi-bin/hi3510/")) {
            String body = cgi(path.substring("/cgi-bin/hi3510/".length()), params);
            if (body == null) {
                respond(out, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8), head);
            } else {
                respond(out, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), head);
            }
            return;
        }
        serveFile(path, out, head);
    }

    private void serveFile(String path, OutputStream out, boolean head) throws IOException {
        File f;
        boolean thumb = false;
        synchronized (this) {
            f = sdInserted ? sdFile(path) : null;
            if (f != null && !f.isFile()) {
                String n = f.getName();
                int dot = n.lastIndexOf('.');
                String stem = dot < 0 ? n : n.substring(0, dot);
                String ext = dot < 0 ? "" : n.substring(dot + 1).toUpperCase(Locale.ROOT);
                File found = null;
                if (ext.equals("THM")) {
                    thumb = true;
                    for (String e : new String[]{"JPG", "MP4", "LRV", "MOV", "DNG", "jpg", "mp4", "lrv", "mov", "dng"}) {
                        File c = new File(f.getParentFile(), stem + "." + e);
                        if (c.isFile()) {
                            found = c;
                            break;
                        }
                    }
                } else if (ext.equals("LRV")) {
                    File c = new File(f.getParentFile(), stem + ".MP4");
                    found = c.isFile() ? c : null;
                }
                f = found;
            }
        }
        if (f == null || !f.isFile()) {
            respond(out, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8), head);
            return;
        }
        if (thumb) {
            byte[] b = isPhotoName(f.getName()) && f.getName().toUpperCase(Locale.ROOT).endsWith(".JPG")
                    ? Files.readAllBytes(f.toPath()) : jpeg(160, 90, f.getName().hashCode() & 0xff);
            respond(out, 200, "image/jpeg", b, head);
            return;
        }
        String n = f.getName().toUpperCase(Locale.ROOT);
        String type = n.endsWith(".JPG") ? "image/jpeg" : n.endsWith(".MP4") || n.endsWith(".LRV") ? "video/mp4"
                : "application/octet-stream";
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + f.length()
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        if (!head) {
            try (InputStream fin = new FileInputStream(f)) {
                fin.transferTo(out);
            }
        }
        out.flush();
    }

    private static void respond(OutputStream out, int code, String type, byte[] body, boolean head) throws IOException {
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Bad Request";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        if (!head) {
            out.write(body);
        }
        out.flush();
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) {
                continue;
            }
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e);
            String v = e < 0 ? "" : kv.substring(e + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c < 0 && b.size() == 0) {
            return null;
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    /** Reply builder: lines `var key="value";`. */
    private static final class Reply {
        final StringBuilder sb = new StringBuilder();

        Reply put(String k, Object v) {
            String s = String.valueOf(v).replace("\"", "'").replace("\r", " ").replace("\n", " ");
            sb.append("var ").append(k).append("=\"").append(s).append("\";\n");
            return this;
        }

        Reply ok() {
            return put("result", 0);
        }

        Reply err(int code, String text) {
            return put("result", -1).put("errorcode", code).put("error", text);
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

    private static String errText(int code) {
        switch (code) {
            case ERR_NO_SD: return "no SD card";
            case ERR_SD_FULL: return "SD card full";
            case ERR_SD_ERROR: return "SD card error";
            case ERR_GET_STATE: return "camera asleep";
            case ERR_BUSY: return "busy or wrong mode";
            default: return "unknown command";
        }
    }

    /** One CGI request; null for an unknown CGI (HTTP 404). */
    synchronized String cgi(String name, Map<String, String> p) {
        Reply r = new Reply();
        if (sleeping && !name.equals("getdeviceattr.cgi") && !name.equals("getstatus.cgi")
                && !name.equals("setpower.cgi")) {
            return r.err(ERR_GET_STATE, "camera asleep").toString();
        }
        switch (name) {
            case "getdeviceattr.cgi":
                r.put("name", name()).put("model", model).put("type", type).put("softversion", softversion)
                        .put("hardversion", hardversion).put("chip", chip).put("sensor", sensor).put("os", os)
                        .put("feature", feature).put("builddate", builddate).put("serial", serial);
                break;
            case "getstatus.cgi": {
                long[] f = sdFigures();
                r.put("battery", battery).put("ac", ac ? 1 : 0).put("charging", ac && battery < 100 ? 1 : 0)
                        .put("sdstate", sdState()).put("sdtotal", sdInserted ? f[0] : 0)
                        .put("sdused", sdInserted ? f[1] : 0).put("sdfree", sdInserted ? f[2] : 0)
                        .put("mode", mode).put("state", stateCode()).put("recordtime", recordTime())
                        .put("sleeping", sleeping ? 1 : 0);
                break;
            }
            case "setpower.cgi": {
                String v = p.get("sleep");
                if (!"0".equals(v) && !"1".equals(v)) {
                    return r.err(-1, "sleep=0|1").toString();
                }
                if (v.equals("1") && working) {
                    stopJob(true);
                }
                sleeping = v.equals("1");
                r.ok();
                break;
            }
            case "getwifi.cgi":
                r.put("wifissid", wifiSsid).put("wifikey", wifiKey);
                break;
            case "setwifi.cgi": {
                String ssid = p.get("ssid"), key = p.get("key");
                if (ssid == null || key == null || ssid.isEmpty() || ssid.length() > 32 || key.length() < 8
                        || key.length() > 63) {
                    return r.err(-1, "ssid 1..32, key 8..63 characters").toString();
                }
                wifiSsid = ssid;
                wifiKey = key;
                r.ok();
                break;
            }
            case "getbitrate.cgi":
                r.put("bitrate", bitRate);
                break;
            case "setbitrate.cgi": {
                int v = intParam(p, "bitrate");
                if (v < 1000 || v > 100000) {
                    return r.err(-1, "bitrate 1000..100000").toString();
                }
                bitRate = v;
                r.ok();
                break;
            }
            case "getwifichannel.cgi":
                r.put("channel", wifiChannel);
                break;
            case "setwifichannel.cgi": {
                int v = intParam(p, "channel");
                if (v < 1 || v > 13) {
                    return r.err(-1, "channel 1..13").toString();
                }
                wifiChannel = v;
                r.ok();
                break;
            }
            case "setdevicenovalue.cgi":
                return deviceNoValue(p.get("type"), p.get("time"), r).toString();
            case "getallworkmode.cgi":
                if (newApp) {
                    r.put("videomodes", String.join(",", NEW_VIDEO_MODES))
                            .put("photomodes", String.join(",", NEW_PHOTO_MODES));
                } else {
                    r.put("videomodes", join(OLD_VIDEO_MODES)).put("photomodes", join(OLD_PHOTO_MODES));
                }
                break;
            case "getworkmode.cgi":
                r.put("mode", mode);
                break;
            case "setworkmode.cgi": {
                String m = p.get("mode");
                if (working) {
                    return r.err(ERR_BUSY, "working").toString();
                }
                if (!validMode(m, false)) {
                    return r.err(-1, "unknown mode").toString();
                }
                if (!m.equals(mode)) {
                    mode = m;
                    push(0);
                }
                r.ok();
                break;
            }
            case "getcurrentinfo.cgi": {
                String[] gp = gpItem();
                r.put("mode", mode).put("state", stateCode()).put("recordtime", recordTime())
                        .put("resolution", resolution()).put("itemname", gp == null ? "" : gp[0])
                        .put("item", gp == null ? "" : gp[1]).put("value", gp == null ? "" : gp[2]);
                break;
            }
            case "getmodesettings.cgi": {
                String m = p.getOrDefault("mode", mode);
                LinkedHashMap<String, Setting> t = modeSettings.get(m);
                if (t == null) {
                    if (newApp) {
                        return r.err(-1, "unknown mode").toString();
                    }
                    t = new LinkedHashMap<>();
                }
                settingsReply(t, r);
                break;
            }
            case "getdevicesettings.cgi":
                deviceSettings.get("Firmware Version").value = softversion;
                settingsReply(deviceSettings, r);
                break;
            case "getsupportparms.cgi": {
                Setting s = findSetting(p.getOrDefault("cmd", ""), true);
                if (s == null || s.options.length == 0) {
                    return r.err(-1, "unknown setting").toString();
                }
                r.put("options", String.join(",", s.options));
                break;
            }
            case "setmodelparam.cgi":
            case "setdeviceparam.cgi": {
                Setting s = findSetting(p.getOrDefault("cmd", ""), name.equals("setmodelparam.cgi"));
                String v = p.get("value");
                if (s == null || v == null || !s.allows(v)) {
                    return r.err(-1, "unknown setting or value").toString();
                }
                if (working && modeSettings.containsKey(mode) && modeSettings.get(mode).containsValue(s)) {
                    return r.err(ERR_BUSY, "working").toString();
                }
                s.value = v;
                r.ok();
                break;
            }
            case "shortvideo.cgi":
                if (working && "Quick Stories".equals(mode)) {
                    quickStoriesLength += 5;
                    r.ok().put("value", quickStoriesLength);
                } else if (working && "Time Stretch".equals(mode)) {
                    timeStretchOn = !timeStretchOn;
                    r.ok().put("value", timeStretchOn ? "ON" : "OFF");
                } else {
                    return r.err(ERR_BUSY, "not working in Quick Stories or Time Stretch").toString();
                }
                break;
            case "getpreferences.cgi":
                for (Map.Entry<String, String> e : prefs.entrySet()) {
                    r.put(e.getKey(), e.getKey().equals("dvname") ? name() : e.getValue());
                }
                for (int i = 0; i < OLD_LISTS.length; i += 2) {
                    r.put(OLD_LISTS[i], OLD_LISTS[i + 1]);
                }
                break;
            case "setrecordtimelapse.cgi": {
                String v = p.getOrDefault("interval", "");
                v = v.equals("0.5") ? "0" : v;
                if (!inList(OLD_LAPSE_VIDEO_VALUES, v.equals("0") ? "0.5" : v)) {
                    return r.err(-1, "interval not supported").toString();
                }
                prefs.put("recordtimelapse", v);
                r.ok();
                break;
            }
            case "settimelapse.cgi":
                return setPref(r, "timelapseinterval", p.getOrDefault("interval", ""), OLD_LAPSE_VALUES);
            case "settimer.cgi":
                return setPref(r, "timercountdown", p.getOrDefault("time", ""), OLD_TIMER_VALUES);
            case "setburst.cgi":
                if (!"1".equals(p.get("time"))) {
                    return r.err(-1, "time must be 1").toString();
                }
                return setPref(r, "burstcount", p.getOrDefault("count", ""), OLD_BURST_VALUES);
            case "setpreference.cgi": {
                String k = p.getOrDefault("key", ""), v = p.get("value");
                if (!prefs.containsKey(k) || v == null || v.isEmpty()) {
                    return r.err(-1, "unknown key").toString();
                }
                if (k.equals("soundprompt") && !v.equals("0") && !v.equals("1")) {
                    return r.err(-1, "0|1").toString();
                }
                if (k.equals("dvname")) {
                    name = v;
                }
                prefs.put(k, v);
                r.ok();
                break;
            }
            case "command.cgi": {
                int cmd;
                try {
                    cmd = Integer.parseInt(p.getOrDefault("cmd", ""));
                } catch (NumberFormatException e) {
                    return r.err(-1, "cmd").toString();
                }
                Object[] res = execute(cmd);
                int code = (Integer) res[0];
                if (code == 0) {
                    r.ok();
                } else {
                    r.err(code, errText(code));
                }
                if (res[1] != null) {
                    r.put("file", res[1]);
                }
                break;
            }
            case "getfilelist.cgi": {
                String t = p.getOrDefault("type", "");
                if (!t.equals("video") && !t.equals("photo")) {
                    return r.err(-1, "type=video|photo").toString();
                }
                if (!sdInserted) {
                    return r.err(ERR_NO_SD, errText(ERR_NO_SD)).toString();
                }
                List<File> files = mediaFiles(t.equals("photo"));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                r.put("count", files.size());
                for (int i = 0; i < files.size(); i++) {
                    File f = files.get(i);
                    r.put("file" + i, cameraPath(f)).put("size" + i, f.length())
                            .put("time" + i, df.format(new Date(f.lastModified() + clockOffsetMs)))
                            .put("id" + i, fileId(f));
                }
                break;
            }
            case "deletefile.cgi": {
                if (!sdInserted) {
                    return r.err(ERR_NO_SD, errText(ERR_NO_SD)).toString();
                }
                File f = sdFile(p.getOrDefault("name", ""));
                if (f == null || !f.isFile() || !(isPhotoName(f.getName()) || isVideoName(f.getName()))
                        || !f.delete()) {
                    return r.err(-1, "no such file").toString();
                }
                fileIds.remove(f.getAbsolutePath());
                r.ok();
                break;
            }
            default:
                return null;
        }
        return r.toString();
    }

    private String name() {
        return name;
    }

    private String setPref(Reply r, String key, String v, String allowed) {
        if (!inList(allowed, v)) {
            return r.err(-1, "value not supported").toString();
        }
        prefs.put(key, v);
        return r.ok().toString();
    }

    private Reply deviceNoValue(String type, String time, Reply r) {
        if ("1".equals(type)) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                df.setLenient(false);
                clockOffsetMs = df.parse(time).getTime() - now();
            } catch (Exception e) {
                return r.err(-1, "time=yyyyMMddHHmmss");
            }
            return r.ok();
        }
        if ("2".equals(type)) {
            resetSettings();
            push(0);
            return r.ok();
        }
        if ("3".equals(type)) {
            if (!sdInserted) {
                return r.err(ERR_NO_SD, errText(ERR_NO_SD));
            }
            if (working) {
                return r.err(ERR_BUSY, "working");
            }
            formatSd();
            return r.ok();
        }
        return r.err(-1, "type=1|2|3");
    }

    private static void settingsReply(LinkedHashMap<String, Setting> t, Reply r) {
        r.put("count", t.size());
        int i = 0;
        for (Setting s : t.values()) {
            r.put("name" + i, s.name).put("kind" + i, s.kind).put("value" + i, s.value)
                    .put("options" + i, String.join(",", s.options));
            i++;
        }
    }

    private static int intParam(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(p.getOrDefault(k, ""));
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static String join(int[] a) {
        StringBuilder sb = new StringBuilder();
        for (int v : a) {
            sb.append(sb.length() == 0 ? "" : ",").append(v);
        }
        return sb.toString();
    }

    /** Wall-clock time (through java.time, so a host that fakes System.currentTimeMillis does not stop it). */
    static long now() {
        return java.time.Clock.systemUTC().millis();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // nothing
        }
    }

    // ================================================================ main

    public static void main(String[] args) throws Exception {
        String ip = DEFAULT_IP, sdDir = null, kind = "newapp", lang = null;
        int http = HTTP_PORT, tcp = TCP_PORT, push = PUSH_PORT, rtsp = RTSP_PORT;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--ip": ip = args[i + 1]; break;
                case "--sd": sdDir = args[i + 1]; break;
                case "--kind": kind = args[i + 1]; break;
                case "--http-port": http = Integer.parseInt(args[i + 1]); break;
                case "--tcp-port": tcp = Integer.parseInt(args[i + 1]); break;
                case "--push-port": push = Integer.parseInt(args[i + 1]); break;
                case "--rtsp-port": rtsp = Integer.parseInt(args[i + 1]); break;
                case "--language": lang = args[i + 1]; break;
                case "--softversion": System.setProperty("standin.softversion", args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (sdDir == null) {
            System.err.println("usage: CameraStandIn --sd DIR [--ip 127.0.0.2] [--kind newapp|old] [--http-port 80]"
                    + " [--tcp-port 8080] [--push-port 8090] [--rtsp-port 554] [--language FILE] [--softversion V]");
            System.exit(2);
        }
        CameraStandIn cam = start(ip, new File(sdDir), !kind.equals("old"), http, tcp, push, rtsp);
        if (lang != null) {
            cam.setLanguageFile(new File(lang));
        }
        System.out.println("camera stand-in (" + kind + ") on " + ip + ": http " + http + ", frames " + tcp
                + ", push " + push + ", rtsp " + rtsp + "; sd " + sdDir);
        System.out.println(cam.status());
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String l;
        while ((l = stdin.readLine()) != null) {
            if (l.trim().equals("quit")) {
                break;
            }
            if (!l.trim().isEmpty()) {
                System.out.println(cam.act(l));
            }
        }
        if (l == null) {
            // standard input closed (e.g. started in the background): serve until killed
            Thread.currentThread().join();
        }
        cam.stop();
    }
}
