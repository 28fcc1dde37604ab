/*
 * Builds a simple dialog in code, without a layout file. The Builder only collects texts and
 * listeners. Each call to create makes a new CustomDialog that stacks an optional title, the
 * message and a row of buttons vertically. It stores the message view and the buttons in the
 * dialog's fields, so callers can change them after creation.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation dialog: title, message, and up to two buttons. The button listeners get this
 * dialog, so they can dismiss it.
 */
public class CustomDialog extends Dialog {

    /**
     * Set only by Builder.create. A button stays null when its text was not given, and its getter
     * then returns null.
     */
    private Button positiveButton;
    private Button negativeButton;
    private TextView messageView;

    public CustomDialog(Context context) {
        super(context);
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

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

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // The window feature must be requested before setContentView, which is why that call
            // comes at the end of create.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Converts 16 dp to pixels: at density 2.0 the padding is 32 px.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            // A null title adds no title view at all; because FEATURE_NO_TITLE removes the
            // window's own title, this view is the only title shown.
            if (title != null) {
                TextView tvTitle = new TextView(context);
                tvTitle.setText(title);
                tvTitle.setTextSize(18);
                tvTitle.setGravity(Gravity.CENTER);
                root.addView(tvTitle);
            }
            // The message view is always added, even when no message was set, so getMessageView
            // does not return null for a dialog made by create.
            dialog.messageView = new TextView(context);
            dialog.messageView.setText(message);
            dialog.messageView.setPadding(0, pad, 0, pad);
            root.addView(dialog.messageView);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // The negative button is added first so it sits to the left of the positive one; both
            // get width 0 and weight 1, so they share the row evenly.
            if (negativeText != null) {
                dialog.negativeButton = makeButton(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
                buttons.addView(dialog.negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            if (positiveText != null) {
                dialog.positiveButton = makeButton(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
                buttons.addView(dialog.positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        /**
         * The listener gets the dialog and which (BUTTON_NEGATIVE or BUTTON_POSITIVE), so one
         * listener can serve both buttons.
         */
        private Button makeButton(final CustomDialog dialog, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the dialog stays open until the listener dismisses it;
                    // without one, a click just closes it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }
    }
}
