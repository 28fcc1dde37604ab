package com.selnelor.dv.biz;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.Locale;

/**
 * Small helpers: SSID quoting, prompt sounds and elapsed-time text.
 */
public class Utility {
    private static final String TAG = "Utility";

    /** "abc" becomes "\"abc\""; an already quoted string is returned as it is. */
    public static String doubleQuote(String s) {
        if (s == null)
            return null;
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            return s;
        return "\"" + s + "\"";
    }

    /** "\"abc\"" becomes "abc"; other strings are returned as they are. */
    public static String removeDoubleQuote(String s) {
        if (s == null)
            return null;
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
            return s.substring(1, s.length() - 1);
        return s;
    }

    /** Plays a raw sound resource once; failures (no audio) are only logged. */
    public static void playSound(Context context, int rawResId) {
        try {
            MediaPlayer player = MediaPlayer.create(context, rawResId);
            if (player == null)
                return;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (Exception e) {
            Log.w(TAG, "playSound: " + e);
        }
    }

    /** Seconds as "HH:MM:SS", e.g. 3725 gives "01:02:05". */
    public static String time2String(int seconds) {
        if (seconds < 0)
            seconds = 0;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
