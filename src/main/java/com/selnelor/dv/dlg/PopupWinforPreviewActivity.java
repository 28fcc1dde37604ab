/*
 * Builds a per-file action menu in code. It shows a title with the bare file name and four
 * buttons. Download and share can be hidden through intent extras. Each button finishes the
 * activity with a result carrying its own action code. Back is not overridden, so it leaves the
 * default RESULT_CANCELED with no data.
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

/**
 * Long-press menu of one browser file. In: "OriFileName", "bDownloadVisiable" (default false),
 * "bShareVisiable" (default true), "bPushVisiable" (no push action exists, so it shows nothing).
 * Out: dlgType 1 and int "oprateType": 1 delete, 2 share, 3 download, 4 file information.
 */
public class PopupWinforPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String name = in.getStringExtra("OriFileName");
        // Keeps the text after the last slash, so "a/b/c.jpg" becomes "c.jpg"; a name with no
        // slash is kept whole because lastIndexOf returns -1.
        if (name != null) name = name.substring(name.lastIndexOf('/') + 1);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(name);
        root.addView(title);
        // The on-screen order is download, share, delete, info, which differs from the order of
        // the codes.
        addEntry(root, R.id.browser_popup_download, R.string.browser_popup_download, 3, in.getBooleanExtra("bDownloadVisiable", false));
        addEntry(root, R.id.browser_popup_share, R.string.browser_popup_share, 2, in.getBooleanExtra("bShareVisiable", true));
        addEntry(root, R.id.browser_popup_delete, R.string.browser_popup_delete, 1, true);
        addEntry(root, R.id.browser_popup_info, R.string.browser_popup_info, 4, true);
        setContentView(root);
    }

    private void addEntry(LinearLayout root, int id, int text, final int oprateType, boolean visible) {
        Button b = new Button(this);
        b.setId(id);
        b.setText(text);
        // GONE rather than INVISIBLE, so a hidden entry leaves no gap in the column.
        b.setVisibility(visible ? View.VISIBLE : View.GONE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("dlgType", 1);
                // The code captured for this button; it is the only thing that differs between the
                // entries' results.
                data.putExtra("oprateType", oprateType);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(b, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
