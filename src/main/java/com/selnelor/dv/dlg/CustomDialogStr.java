/*
 * Builds a single-choice list dialog entirely in code. The Builder collects a title, entries, the
 * current value, an item listener and a cancel button, and create() lays them out top to bottom in
 * a vertical LinearLayout. The ListView and the button are stored on the dialog, so callers can
 * reach them through the getters after create(). The anonymous click listeners read the Builder's
 * listener fields when a click happens, not when create() runs. A setter called on the same
 * Builder after create() therefore still changes what an existing dialog does.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Value list dialog: a title, one row per entry with the current value checked, and a Cancel
 * button. Picking a row tells the item listener and then closes the dialog.
 */
public class CustomDialogStr extends Dialog {

    /**
     * Stays null until Builder.create assigns it, so a dialog built with the bare constructor
     * returns null from getListView.
     */
    private ListView listView;
    /**
     * Stays null when no cancel text id was set, because create only builds the button for a
     * non-zero id.
     */
    private Button negativeButton;

    public CustomDialogStr(Context context) {
        super(context);
    }

    public ListView getListView() {
        return listView;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public static class Builder {
        private final Context context;
        private String title;
        /**
         * 0 means "no cancel button"; create tests for exactly this value.
         */
        private int negativeTextId;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Compared with equals against each entry; null matches no entry, so no row starts
         * checked.
         */
        private String curSelected;
        private String[] entries;
        private AdapterView.OnItemClickListener itemListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeTextId = textId;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCurSelected(String curSelected) {
            this.curSelected = curSelected;
            return this;
        }

        public Builder setEntres(String[] entries, AdapterView.OnItemClickListener listener) {
            this.entries = entries;
            this.itemListener = listener;
            return this;
        }

        public CustomDialogStr create() {
            final CustomDialogStr dialog = new CustomDialogStr(context);
            // Has to come before setContentView, because Android rejects window features requested
            // after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Converts 16 dp to pixels; the cast truncates, so density 1.5 gives 24 px and density
            // 2.75 gives 44 px.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            if (title != null) {
                TextView tvTitle = new TextView(context);
                tvTitle.setText(title);
                tvTitle.setTextSize(18);
                tvTitle.setGravity(Gravity.CENTER);
                tvTitle.setPadding(0, 0, 0, pad);
                root.addView(tvTitle);
            }
            // A null entries array becomes an empty list, so the adapter and the loop below still
            // work.
            final String[] items = entries == null ? new String[0] : entries;
            dialog.listView = new ListView(context);
            dialog.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            dialog.listView.setAdapter(new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_single_choice, items));
            // Each entry is compared in order. Single-choice mode keeps only one checked row, so
            // with duplicate matches the last one stays checked. Entries must be non-null for
            // equals to be called.
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(curSelected)) {
                    dialog.listView.setItemChecked(i, true);
                }
            }
            // The caller's listener runs before dismiss, so it still sees the dialog open.
            dialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemListener != null) {
                        itemListener.onItemClick(parent, view, position, id);
                    }
                    dialog.dismiss();
                }
            });
            // Height 0 with weight 1 lets the list take only the space left after the title and
            // the button, so a long list cannot push the button off the dialog.
            root.addView(dialog.listView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            if (negativeTextId != 0) {
                dialog.negativeButton = new Button(context);
                dialog.negativeButton.setText(negativeTextId);
                dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            // When a listener is set, closing the dialog is its job; the dialog
                            // stays open unless the listener dismisses it.
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                root.addView(dialog.negativeButton);
            }
            dialog.setContentView(root);
            return dialog;
        }
    }
}
