package com.selnelor.dv.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts. May be called from any thread: the toast is always shown on the main thread,
 * and a new toast replaces the one still on screen.
 */
public class ToastManager {
    private static Toast sToast;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void displayToast(Context context, int resId) {
        if (context == null)
            return;
        displayToast(context, context.getString(resId));
    }

    public static void displayToast(final Context context, final String text) {
        if (context == null || text == null)
            return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(context, text);
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text);
                }
            });
        }
    }

    private static void show(Context context, String text) {
        if (sToast != null)
            sToast.cancel();
        sToast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
