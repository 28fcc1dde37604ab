/*
 * Shows the local album behind the storage read permission. When the permission is already
 * granted, initView adds an AlbumFragment into this fragment's container; otherwise the request's
 * result is posted as a MesageEvent on EventBus. This fragment is itself subscribed, so
 * onMessageEvent calls initView when the event reports isTake(), and shows a delete or no-file
 * toast in some other cases. The subscription spans onActivityCreated to onDestroy.
 */
package com.selnelor.dv.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gku.xtugo.R;
import com.selnelor.dv.localimage.AlbumFragment;
import com.selnelor.dv.localimage.obj.MesageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentPhotos extends Fragment{

    /**
     * An empty argument bundle is attached so getArguments() returns a bundle rather than null.
     */
    public static FragmentPhotos newInstance() {
        FragmentPhotos fragment = new FragmentPhotos();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_photos, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // Request code 5 must match the check in onRequestPermissionsResult. Asked through the
            // fragment, so the result comes back to this fragment.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        } else {
            initView();
        }
    }

    /**
     * Every call adds a new AlbumFragment through the child fragment manager; it runs from
     * onActivityCreated when the permission is already held, or from onMessageEvent.
     */
    private void initView() {
        childFragmentManager = getChildFragmentManager();
        albumFragment = new AlbumFragment(true);
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.ff_container_photo, albumFragment);
        fragmentTransaction.commit();
    }

    private FragmentManager childFragmentManager;
    public AlbumFragment albumFragment;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 5){
            // An empty result array, as when the request is cancelled, takes the denial branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.d("45645645", "onRequestPermissionsResult:  ------------------- 给了权限");
                // Posted rather than calling initView directly, so the album is built through the
                // same onMessageEvent path as other subscribers see.
                EventBus.getDefault().post(new MesageEvent(true));
            } else {
                EventBus.getDefault().post(new MesageEvent(false));
            }
        }
        // super is called after the event is posted, for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MesageEvent event) {
        // A false isTake() never builds the album; it leads only to the toasts below.
        if (event.isTake()){
            initView();
        } else {
            // Download-finished events show nothing; otherwise the delete-finished flag chooses
            // between the two messages.
            if (!event.isDownloadFinish()){
                if (event.isDeleteFinish()){
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.delete_finish2), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_file_search), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
