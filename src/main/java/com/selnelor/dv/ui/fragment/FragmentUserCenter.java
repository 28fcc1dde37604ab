/*
 * Builds the user-center screen entirely in code as a centred vertical column holding a title and
 * a version line, and never uses the inflater or container it is given.
 */
package com.selnelor.dv.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gku.xtugo.R;

/**
 * The user-center tab (XTU app type only): the app's name and version.
 */
public class FragmentUserCenter extends Fragment {

    public static FragmentUserCenter newInstance() {
        FragmentUserCenter fragment = new FragmentUserCenter();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView title = new TextView(getContext());
        title.setText(R.string.local_user_center);
        // The size is in sp, so the title follows the user's font scale.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(title);

        TextView version = new TextView(getContext());
        version.setId(R.id.user_center_version);
        String name = "";
        try {
            // versionName comes from the app's own package info; on NameNotFoundException name
            // stays empty, and versionName itself may be null.
            name = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The null check keeps the format argument a string, so a missing version shows as an
        // empty slot rather than the word null.
        version.setText(getString(R.string.local_version, name == null ? "" : name));
        root.addView(version);
        return root;
    }
}
