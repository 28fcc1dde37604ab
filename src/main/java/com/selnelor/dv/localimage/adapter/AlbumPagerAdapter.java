/*
 * Supplies the pages of a FragmentPagerAdapter for either a photo album or a video album, chosen
 * once by the IsPhoto flag. Photo mode has one untitled page holding an AlbumFragment built with
 * 1. Video mode has two pages: page 0 is an AlbumNormalFragment built with 2 and page 1 an
 * AlbumHDFragment built with 3, titled from string resources.
 */
package com.selnelor.dv.localimage.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gku.xtugo.R;
import com.selnelor.dv.localimage.weight.AlbumFragment;
import com.selnelor.dv.localimage.weight.AlbumHDFragment;
import com.selnelor.dv.localimage.weight.AlbumNormalFragment;

public class AlbumPagerAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private boolean IsPhoto;
    /**
     * Each field holds the last fragment getItem created. FragmentPagerAdapter calls getItem only
     * when FragmentManager has no fragment for that position, so a restored fragment is never
     * stored here and these fields can stay null.
     */
    public AlbumNormalFragment normalFragment = null;
    public AlbumFragment photoFragment = null;
    private AlbumHDFragment hdFragment = null;


    public AlbumPagerAdapter(FragmentManager fm, Context mContext, boolean IsPhoto) {
        super(fm);
        this.mContext = mContext;
        this.IsPhoto = IsPhoto;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        if (!IsPhoto) {
            if(position == 0){
                // 视频
                normalFragment = AlbumNormalFragment.newFragment(2);
                result = normalFragment;
            }else{
                // 超清
                hdFragment = AlbumHDFragment.newFragment(3);
                result = hdFragment;
            }
        }else{
            // 相册
            photoFragment = AlbumFragment.newFragment(1);
            result = photoFragment;
        }

        return result;
    }

    @Override
    public int getCount() {
        // Must match getItem: in photo mode only position 0 exists, and any position returns the
        // photo fragment.
        return IsPhoto ? 1 : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Photo mode has a single page and leaves its title empty.
        String title = "";
        if (!IsPhoto) {
            title = (position == 0) ? mContext.getString(R.string.camcore_video) : mContext.getString(R.string.camcore_hd_video);
        }
        return title;
    }

}
