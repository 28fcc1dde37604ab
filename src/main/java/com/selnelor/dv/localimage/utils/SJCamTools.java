/*
 * Static helpers with no shared state. The Wi-Fi and network queries read system services from a
 * Context the caller supplies, and they rely on intIPToIp to turn the packed address into dotted
 * text. The other helpers format dates and durations given in seconds, convert streams and
 * strings, and look up the app's own version name. Several helpers catch their own exceptions and
 * return an empty string, the string error or a default value instead of throwing.
 */
package com.selnelor.dv.localimage.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SJCamTools {

    /**
     * Emits the lowest byte first, so 0x0101A8C0 becomes 192.168.1.1.
     */
    public static String intIPToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    public static String getWifiRemoteIp(Context context) {
        //获取wifi服务
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        // The DHCP server address is tried first; when it is zero, the gateway address from the
        // same DHCP info is used instead.
        int ipAddress = dhcpInfo.serverAddress;
        if (ipAddress == 0) {
            ipAddress = dhcpInfo.gateway;
        }
        return intIPToIp(ipAddress).trim();
    }

    /**
     * Reports only whether the Wi-Fi radio is enabled, not whether it is connected to a network.
     */
    public static boolean isWifiOpened(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            return false;
        }
        return true;
    }

    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        // This device's own address on the Wi-Fi connection, unlike getWifiRemoteIp, which returns
        // the server or gateway address.
        int ip = wifiinfo.getIpAddress();
        return intIPToIp(ip);
    }

    /**
     * Returns the default locale's language code in lowercase, except that zh maps to cn; an empty
     * code yields an empty string.
     */
    public static String getlanguage() {
        String language = Locale.getDefault().getLanguage();
        String str_language = "";
        if (TextUtils.isEmpty(language))
            return "";
        language = language.toLowerCase().trim();
        if (TextUtils.equals("zh", language))
            str_language = "cn";
        else
            str_language = language;
        return str_language;
    }

    /**
     * The argument is in seconds and is multiplied by 1000 for Date, then formatted as
     * year-month-day in the device's default time zone; on failure a fixed fallback string is
     * returned.
     */
    public static String toStrDate(long t) {
        String result = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            result = sdf.format(new Date(t * 1000));
        } catch (Exception e) {
            e.printStackTrace();
            result = "2017-7-13";
        }
        return result;
    }

    public static String inputStreamToString(InputStream in) {
        InputStreamReader isReader = null;
        try {
            // Decodes the stream as UTF-8 in 1024-char chunks until read stops returning
            // characters. Any failure yields an empty string, and the finally block closes the
            // reader, which also closes the given stream.
            isReader = new InputStreamReader(in, "UTF-8");
            char[] inputBuffer = new char[1024];
            StringBuilder result = new StringBuilder();
            int charRead;
            while ((charRead = isReader.read(inputBuffer)) > 0) {
                result.append(new String(inputBuffer, 0, charRead));
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (isReader != null) {
                try {
                    isReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, each zero-padded to two digits.
     * For example, 3725 gives hour 1 with a remainder of 125, then minute 2 and second 5, so the
     * result is 01:02:05.
     */
    public static String formatTime(int time) {
        int second = time;
        int hour;
        int minute;
        if (second >= 3600) {
            hour = second / (3600);
            if ((second % (3600)) != 0) {
                if ((second % (3600)) >= 60) {
                    minute = (second % (3600)) / (60);
                    if (((second % (3600)) % (60)) != 0) {
                        second = (second % (3600)) % (60);
                    } else {
                        second = 0;
                    }
                } else {
                    minute = 0;
                    second = second % (3600);
                }
            } else {
                minute = 0;
                second = 0;
            }
        } else {
            minute = second / 60;
            if ((second % 60) != 0) {
                second = second % 60;
            } else {
                second = 0;
            }
            hour = 0;
        }

        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 截取子字符串
     *
     * @param str       原始字符串
     * @param strstart  开始字符串
     * @param strend    结束字符串
     */
    public static String subStr(String str, String strstart, String strend) {
        // Null or empty input returns an empty string rather than error.
        if (TextUtils.isEmpty(str))
            return "";
        String result = null;
        try {
            // Example: subStr("a<b>c", "<", ">") finds start 2 and end 3 and returns b. The end
            // marker is searched for only from start onward; when it is absent, indexOf gives -1,
            // substring throws and the method returns the string error.
            int start = str.indexOf(strstart) + strstart.length();
            int end = str.indexOf(strend, start);
            result = str.substring(start, end);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            return "error";
        }
        return result;
    }

    public static int strToInt(String str) {
        return strToInt(str, 0);
    }

    public static int strToInt(String str, int def) {
        // Returns def on any parse failure, including null, blank or out-of-range text; the
        // one-argument form uses 0.
        int result = def;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 字符串转utf-8字符串
     */
    public static String strToUtf8Str(String str) {
        String result = "";
        try {
            // Percent-encodes the UTF-8 bytes for use in a URL, with spaces becoming plus signs;
            // on any exception the result stays empty.
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取软件版本号
     */
    public static String getAPPVersion(Context context) {
        // Looks up this app's own package and returns its versionName, or an empty string if the
        // lookup fails.
        PackageManager manager = context.getPackageManager();
        String version = "";
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String formatDateForHMS(long seconds) {
        String result = "";
        try {
            // Like toStrDate, this takes seconds, but it uses slashes and returns an empty string
            // on failure.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            result = sdf.format(new Date(seconds * 1000));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * result starts as the original text. Only when the lowercased text ends in mov is it replaced
     * by the lowercased text with .mov turned into .mp4, so Clip.MOV becomes clip.mp4 and other
     * names come back unchanged.
     */
    public static String replaceMOV(String text) {
        String result = text;
        text = text.toLowerCase();
        if (text.endsWith("mov")) {
            text = text.replace(".mov", ".mp4");
            result = text;
        }
        return result;
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
     * state; a missing service or a null list gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con != null) {
            NetworkInfo[] networkInfos = con.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
