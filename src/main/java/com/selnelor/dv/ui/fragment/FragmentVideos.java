/*
 * Holds a single AlbumFragment in a container built in code. onActivityCreated first looks for an
 * album the child manager already restored. If there is none, it either adds one at once or
 * requests the permission and adds the album from onRequestPermissionsResult. The albumFragment
 * field records whichever album is present, so onHiddenChanged can refresh it.
 */
package com.selnelor.dv.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gku.xtugo.R;
import com.selnelor.dv.localimage.AlbumFragment;

/**
 * Video counterpart of FragmentPhotos: hosts the local video album (normal and HD pages) as a child
 * once READ_EXTERNAL_STORAGE is granted.
 */
public class FragmentVideos extends Fragment {

    /**
     * Matched in onRequestPermissionsResult, so replies to other requests are passed over.
     */
    private static final int REQUEST_READ_STORAGE = 5;

    /**
     * Stays null until an album is found or added; a denied permission leaves it null, so the
     * refresh is skipped.
     */
    public AlbumFragment albumFragment;

    public static FragmentVideos newInstance() {
        FragmentVideos fragment = new FragmentVideos();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        // The container id is both the target of the add and the key for findFragmentById, so a
        // restored child can be found again.
        root.setId(R.id.ff_container_video);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After re-creation the child manager restores the album by itself; adding another would
        // stack a second album in the same container.
        albumFragment = (AlbumFragment) getChildFragmentManager().findFragmentById(R.id.ff_container_video);
        if (albumFragment != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asked through the fragment, so the answer comes back to onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        } else {
            initView();
        }
    }

    private void initView() {
        albumFragment = new AlbumFragment(false);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.ff_container_video, albumFragment);
        // commitAllowingStateLoss lets the add go through even when the permission reply arrives
        // after state was saved, at the cost that this add can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE) {
            // An empty grantResults, as when the request is cancelled, counts as a denial and
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initView();
            } else {
                Toast.makeText(getContext(), getString(R.string.no_file_search), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The host sets CURRENT_PAGES to 1 for this tab; the album puts it back on the page shown
        // and rescans that page, so files added or removed meanwhile show.
        if (!hidden && albumFragment != null) {
            albumFragment.refresh();
        }
    }
}
