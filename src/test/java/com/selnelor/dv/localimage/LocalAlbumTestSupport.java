package com.selnelor.dv.localimage;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.mediastore.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the local album tests: media store stand-in, permissions, files, waiting. */
class LocalAlbumTestSupport {

    static void setUp() {
        CameraParmeras.IsSelectFiles = false;
        CameraParmeras.deleteMap.clear();
        CameraParmeras.CURRENT_PAGES = -1;
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        G.initLocalPaths(app);
    }

    /** A file in the download folder, modified at the given time (ms). */
    static File put(String name, long modified) throws Exception {
        File f = new File(G.localUpdateDataPath, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        f.setLastModified(modified);
        return f;
    }

    /** Runs the main looper (and its clock) until cond holds, at most about 10 s. */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The grid of the album page shown on this screen, or null. */
    static RecyclerView shownGrid(Activity activity) {
        AlbumFragment album = find(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        Fragment page = album == null ? null : album.currentPage();
        return page == null ? null : (RecyclerView) page.getView();
    }

    private static AlbumFragment find(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (!f.isVisible()) continue;
            if (f instanceof AlbumFragment) return (AlbumFragment) f;
            AlbumFragment inner = find(f.getChildFragmentManager().getFragments());
            if (inner != null) return inner;
        }
        return null;
    }

    /** Destroys the view of the album in this screen's fragment container and makes it again; returns the album. */
    static Fragment remakeAlbumView(FragmentActivity activity) {
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager()
                .findFragmentById(com.gku.xtugo.R.id.fragmentContainer).getChildFragmentManager();
        Fragment album = fm.getFragments().get(0);
        fm.beginTransaction().detach(album).commitNow();
        fm.beginTransaction().attach(album).commitNow();
        return album;
    }

    /** Waits until the shown grid has this many rows (items + date headers) and returns it. */
    static RecyclerView waitForGrid(final Activity activity, final int rows) throws Exception {
        Callable<Boolean> shown = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rv = shownGrid(activity);
                return rv != null && rv.getAdapter().getItemCount() == rows && rv.getChildCount() == rows;
            }
        };
        waitFor(shown);
        // let the pages' further (delayed) scans finish too
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        waitFor(shown);
        return shownGrid(activity);
    }
}
