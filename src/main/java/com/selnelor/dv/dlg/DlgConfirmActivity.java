/*
 * Confirmation screen built in code for two uses, chosen by the "mode" extra. One layout holds a
 * message and three equal-width buttons. The texts and the visibility of the middle button depend
 * on the mode and on the count, size and existing extras. Every exit route — OK, keep, cancel and
 * back — goes through answer(), which writes the result and finishes.
 */
package com.selnelor.dv.dlg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gku.xtugo.R;
import com.selnelor.dv.biz.HiFileInfo;

/**
 * Small question dialog of the file browser.
 * Delete mode returns dlgType 3 with boolean "oprateType" (true = delete).
 * Download mode returns dlgType 5 with int "Option" (1 replace / plain download, 2 keep both);
 * cancel returns nothing.
 */
public class DlgConfirmActivity extends Activity {

    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_SIZE = "size";
    public static final String EXTRA_EXISTING = "existing";
    public static final int MODE_DELETE = 1;
    public static final int MODE_DOWNLOAD = 2;

    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside does not close the screen, so the result always comes from a button or
        // back.
        setFinishOnTouchOutside(false);
        Intent in = getIntent();
        // A missing mode counts as delete, and any value other than MODE_DELETE takes the download
        // branch.
        mMode = in.getIntExtra(EXTRA_MODE, MODE_DELETE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView tv = new TextView(this);
        tv.setId(R.id.browser_confirm_message);
        root.addView(tv);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons);
        Button ok = addButton(buttons, R.id.browser_confirm_ok);
        Button keep = addButton(buttons, R.id.browser_confirm_keep);
        Button cancel = addButton(buttons, R.id.browser_confirm_cancel);
        cancel.setText(android.R.string.cancel);
        // Hidden by default; only the download branch shows it, and only when existing is above 0.
        keep.setVisibility(View.GONE);
        if (mMode == MODE_DELETE) {
            setTitle(R.string.browser_delete_title);
            tv.setText(R.string.browser_delete_question);
            ok.setText(R.string.browser_delete_ok);
        } else {
            setTitle(R.string.browser_download_title);
            int count = in.getIntExtra(EXTRA_COUNT, 0);
            long size = in.getLongExtra(EXTRA_SIZE, 0);
            int existing = in.getIntExtra(EXTRA_EXISTING, 0);
            // The count and the formatted byte size fill the placeholders of the question string.
            String msg = getString(R.string.browser_download_question, count, HiFileInfo.formatSize(size));
            // Some target files already exist locally. OK then means "replace", and the second
            // button offers "keep both".
            if (existing > 0) {
                msg = msg + "\n" + getString(R.string.browser_download_exists, existing);
                ok.setText(R.string.browser_download_replace);
                keep.setText(R.string.browser_download_keep);
                keep.setVisibility(View.VISIBLE);
            } else {
                ok.setText(R.string.browser_download_ok);
            }
            tv.setText(msg);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode answer ignores the option value; only yes counts.
                answer(true, 1);
            }
        });
        keep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true, 2);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel gives option 0, which answer never puts into a result.
                answer(false, 0);
            }
        });
        setContentView(root);
    }

    private Button addButton(LinearLayout parent, int id) {
        Button b = new Button(this);
        b.setId(id);
        // Width 0 with weight 1 splits the row evenly among visible buttons; a GONE button takes
        // no space, so two visible buttons get half each.
        parent.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    private void answer(boolean yes, int option) {
        Intent data = new Intent();
        // Delete mode always returns RESULT_OK, even on cancel, with the choice carried in the
        // boolean. Download cancel returns RESULT_CANCELED with no data.
        if (mMode == MODE_DELETE) {
            data.putExtra("dlgType", 3);
            data.putExtra("oprateType", yes);
            setResult(RESULT_OK, data);
        } else if (yes) {
            data.putExtra("dlgType", 5);
            data.putExtra("Option", option);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back acts as cancel, so the caller still gets an answer in delete mode.
        answer(false, 0);
    }
}
