package com.selnelor.dv.localimage.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. One toast is kept and reused, so quick calls replace the text instead of queueing.
 */
public class ToastUtils {

    private static Toast sToast;

    public static void show(Context context, String text) {
        if (context == null) {
            return;
        }
        if (sToast == null) {
            sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(text);
        }
        sToast.show();
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }
}
