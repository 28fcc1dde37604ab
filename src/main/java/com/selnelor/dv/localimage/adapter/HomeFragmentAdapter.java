/*
 * Provides the single page of a fragment navigator. Each onCreateFragment call builds a new
 * AlbumFragment with the IsPhoto flag from construction and keeps it in the public fragment field.
 */
package com.selnelor.dv.localimage.adapter;

import com.selnelor.dv.localimage.AlbumFragment;
import com.selnelor.dv.localimage.weight.FragmentNavigatorAdapter;

public class HomeFragmentAdapter implements FragmentNavigatorAdapter {

    public boolean IsPhoto;
    public AlbumFragment fragment = null;

    public HomeFragmentAdapter(boolean isPhoto) {
        IsPhoto = isPhoto;
    }

    @Override
    public AlbumFragment onCreateFragment(int position) {
        fragment = new AlbumFragment(IsPhoto);
        return fragment;
    }

    @Override
    public String getTag(int position) {
        // The tag is just the position as text, so the one page is tagged "0".
        return "" + position;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
