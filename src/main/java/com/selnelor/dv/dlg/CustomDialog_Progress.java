/*
 * Builds an indeterminate wait dialog in code. It stacks an optional title, a ProgressBar spinner
 * and an optional message, centred horizontally. It is created with no window title of its own,
 * and no buttons or cancel handling are added here.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wait dialog: a spinner with a title and a message.
 */
public class CustomDialog_Progress extends Dialog {

    public CustomDialog_Progress(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomDialog_Progress create() {
            CustomDialog_Progress dialog = new CustomDialog_Progress(context);
            // Must be called before setContentView, or Android rejects the window feature.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 16 dp in pixels, for example 32 px at density 2.0.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setPadding(pad, pad, pad, pad);
            // A null title or message leaves out its TextView entirely, so only the spinner is
            // left.
            if (title != null) {
                TextView tvTitle = new TextView(context);
                tvTitle.setText(title);
                tvTitle.setTextSize(18);
                root.addView(tvTitle);
            }
            // A ProgressBar built with only a context is an indeterminate spinner.
            root.addView(new ProgressBar(context));
            if (message != null) {
                TextView tvMessage = new TextView(context);
                tvMessage.setText(message);
                root.addView(tvMessage);
            }
            dialog.setContentView(root);
            return dialog;
        }
    }
}
