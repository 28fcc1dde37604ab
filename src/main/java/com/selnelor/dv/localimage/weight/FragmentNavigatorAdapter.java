package com.selnelor.dv.localimage.weight;

import android.support.v4.app.Fragment;

/**
 * Supplies the pages of a tag-based fragment switcher: a fragment for each position and the tag it
 * is added under.
 */
public interface FragmentNavigatorAdapter {

    Fragment onCreateFragment(int position);

    String getTag(int position);

    int getCount();
}
