/*
 * Builds the list once in the constructor from the trimmed values. Each value is shown through
 * changeStr for the default language, while the raw values are kept for sending. The entry equal
 * to the trimmed current value is checked in advance. Each tap goes to apply, where the busy flag
 * lets only one set request run at a time. A worker thread makes the call and stores the value,
 * and a main-thread post clears busy, reports the outcome and dismisses.
 */
package com.selnelor.dv.ui.weight;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.biz.ToastManager;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.ui.data.FileUtils;
import com.selnelor.dv.ui.model.MessageEventModel;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * New-app capture-setting popup: a single-choice list of the camera's values for the current
 * mode's setting (G.dv.modeConfig.GeneralPurposeItemName). A tap sends the value to the camera
 * through HttpProxy.setModelPamarsStr on a worker thread. On success it stores the value as the
 * current one and posts MessageEventModel(0) so that MainActivity redraws its bars; a refused
 * value gives the operation_failed toast. The popup closes either way.
 */
public class GeneralPopupWindow extends PopupWindow {
    private static final String TAG = "GeneralPopupWindow";

    private final Context mContext;
    private final String[] values;
    /**
     * Bound to the main looper so the result callback can touch views and show toasts.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in apply and cleared in the posted callback; taps while it is true are ignored, so a
     * second choice cannot race the first.
     */
    private volatile boolean busy;

    public GeneralPopupWindow(Context context, String[] values, String currentValue) {
        super(LayoutInflater.from(context).inflate(R.layout.live_general_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mContext = context;
        this.values = trim(values);
        setOutsideTouchable(true);
        setTouchable(true);
        // A fully transparent colour; having any background lets outside touches and the back key
        // dismiss the popup on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0x000000));

        String language = Locale.getDefault().getLanguage();
        String[] shown = new String[this.values.length];
        int checked = -1;
        for (int i = 0; i < this.values.length; i++) {
            shown[i] = FileUtils.getInstance().changeStr(this.values[i], language);
            // The comparison uses the trimmed current value: values " 1080P","720P" become
            // "1080P","720P", and a current value of "720P " checks index 1. If two values match,
            // the last one wins.
            if (currentValue != null && this.values[i].equals(currentValue.trim())) {
                checked = i;
            }
        }
        ListView listView = (ListView) getContentView().findViewById(R.id.live_general_list);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.live_general_popup_item, R.id.live_general_item, shown));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ticks the row at once, before the camera answers.
                if (view instanceof CheckedTextView) {
                    ((CheckedTextView) view).setChecked(true);
                }
                // shown and values are parallel arrays of equal length, so position indexes the
                // raw value to send.
                apply(GeneralPopupWindow.this.values[position]);
            }
        });
    }

    private static String[] trim(String[] in) {
        // A null list gives an empty popup, and null entries become empty strings, so equals and
        // changeStr never see null.
        if (in == null) {
            return new String[0];
        }
        String[] out = new String[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = in[i] == null ? "" : in[i].trim();
        }
        return out;
    }

    private void apply(final String value) {
        if (busy) {
            return;
        }
        busy = true;
        // Read on the main thread at tap time, so the request targets the setting that was shown
        // even if modeConfig changes while the call runs.
        final String itemName = G.dv.modeConfig.GeneralPurposeItemName;
        new Thread("GeneralPopupSet") {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = HttpProxy.setModelPamarsStr(value, itemName, 0);
                } catch (Exception e) {
                    Log.e(TAG, "set " + itemName + "=" + value + " failed", e);
                }
                if (ok) {
                    G.dv.modeConfig.GeneralPurposeCurrentValue = value;
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                        if (success) {
                            EventBus.getDefault().post(new MessageEventModel(0));
                        } else {
                            ToastManager.displayToast(mContext, R.string.operation_failed);
                        }
                        // An outside tap or the back key may already have closed the popup before
                        // the reply, hence the check.
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
            }
        }.start();
    }
}
