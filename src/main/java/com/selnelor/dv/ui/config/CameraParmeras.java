/*
 * Holds app-wide settings as public static, non-final fields that any class can read or overwrite:
 * the active app variant, the camera address, firmware update flags, file-selection state and mode
 * display names. Other classes in this program build file names from some of these fields.
 * FileUtils appends ".txt" to VersionNo to name its language table, and CopyFileUtils uses
 * UpdateFirmVersionName as the name of the copied firmware file.
 */
package com.selnelor.dv.ui.config;

import java.util.HashMap;

public class CameraParmeras {


    //当前使用的app类型     1. 又途     2.乐迈 3 x9
    public static int APP_YUTU = 1;
    public static int APP_LAMAX = 2;
    public static int APP_X9 = 3;
    public static int APP_SUPERMO = 4;
    public static int APP_CADDX = 5;
    public static int APP_KBX = 6;
    public static int APP_XTU = 0;

    /**
     * Set to the CADDX code, 5, from the APP_* constants above.
     */
    public static int CURRENT_APP_TYPE = APP_CADDX;

    /**
     * Both mode arrays stay null until some caller assigns them.
     */
    public static String[] VideoModel;

    public static String[] PhotoModel;


    public static boolean IsNewAPP = false;


    public static boolean IsNewDevice = false;

    public static String baseIp = "192.168.0.1";

    public static String BaseUrl;

    public static int CAMERA_STATE_WORKING_STR = 0x14;//20
    public static int CAMERA_STATE_WORKING_END = 0x15;//21
    public static boolean IsSelectFiles;
    /**
     * Raw, unsynchronized map shared through a static field, so all readers see the same entries.
     */
    public static HashMap deleteMap = new HashMap();
    /**
     * FileUtils reads this on every lookup to name the language table file, so changing it
     * switches which table is parsed.
     */
    public static String VersionNo = "";
    public static int CURRENT_PAGES = -1;//当前所属页签  0 1
    public static boolean HasUpdateVersion = true;

    public static String UpdateFirmSource = "";

    /**
     * Must be set before CopyFileUtils.copyFile runs, because it becomes the name of the
     * destination file in the JKHardVersion folder.
     */
    public static String UpdateFirmVersionName = "";
    public static boolean MustUpdate;
    public static boolean NeedUpdate;
    public static boolean IsHeigh;
    public static boolean CurrentCameraNeedUpdate;

    public static String NormalPhoto = "NormalPhoto";
    public static String TimerPhoto = "TimerPhoto";
    public static String Burst = "Burst";
    public static String PhotoLapse = "PhotoLapse";
    public static String NormalVideo = "NormalVideo";
    public static String CarMode = "CarMode";
    public static String VideoLapse = "VideoLapse";
    public static String VideoPhoto = "VideoPhoto";
    public static String VideoLoop = "Loop Video";
    public static String SlowRec = "SlowRec";

    /**
     * Unlike the identifiers above, these labels contain spaces and mixed case.
     */
    public static String NewNormalPhoto = "Normal Photo";
    public static String NewTimerPhoto = "Timing Photo";
    public static String NewPhotoLapse = "Timelapse Photo";
    public static String NewBurst = "Burst Photo";
    public static String NewNightPhoto = "Night Photo";
    public static String NewNightTimeLapsePhoto = "Night Timelapse Photo";
    public static String NewRawPhoto = "Raw Photo";
    public static String NewNormalVideo = "Normal Video";
    public static String NewTimeLapseVideo = "Timelapse Video";
    public static String NewSlowMotion = "Slow Motion";
    public static String NewCarLooping = "Car Looping";
    public static String NewVideoAndPhoto = "Video and Photo";
    public static String NewQuickStories = "Quick Stories";
    public static String NewUnderWater = "Under Water";
    public static String NewTimeStretch = "Time Stretch";
}
