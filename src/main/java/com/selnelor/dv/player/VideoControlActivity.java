/*
 * Builds a black full-screen screen in code with a single VideoView, then plays from a list whose
 * current entry is held in mIndex. onCreate cleans up the extras and calls play, and the
 * controller's buttons call play with mIndex plus or minus one. play moves mIndex only to a valid
 * index, so getPlayingPath can read it without checks. onPause pauses playback and onDestroy stops
 * it.
 */
package com.selnelor.dv.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.gku.xtugo.R;

import java.util.ArrayList;

/**
 * Plays one video of the list it is given with the platform's player (VideoView). In: "list"
 * (paths or URLs) and "start" (index; out of range means the first). The controller's next and
 * previous buttons move through the list.
 */
public class VideoControlActivity extends Activity {

    private VideoView mVideoView;
    private ArrayList<String> mList;
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, since Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mList = getIntent().getStringArrayListExtra("list");
        if (mList == null) mList = new ArrayList<String>();
        mIndex = getIntent().getIntExtra("start", 0);
        // Example: start 5 with three entries becomes 0.
        if (mIndex < 0 || mIndex >= mList.size()) mIndex = 0;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        mVideoView = new VideoView(this);
        mVideoView.setId(R.id.browser_video_view);
        root.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);
        MediaController mc = new MediaController(this);
        // The first listener is the next button and the second is the previous button.
        mc.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(mIndex + 1);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(mIndex - 1);
            }
        });
        mVideoView.setMediaController(mc);
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoControlActivity.this, R.string.browser_video_error, Toast.LENGTH_SHORT).show();
                // Returning true marks the error handled, so VideoView shows no dialog of its own
                // and does not report completion.
                return true;
            }
        });
        if (mList.isEmpty()) {
            finish();
            return;
        }
        play(mIndex);
    }

    private void play(int index) {
        // Out-of-range requests are ignored: next on the last entry does nothing and mIndex stays
        // put.
        if (index < 0 || index >= mList.size()) return;
        mIndex = index;
        String p = mList.get(index);
        mVideoView.setVideoURI(p.contains("://") ? Uri.parse(p) : Uri.fromFile(new java.io.File(p)));
        mVideoView.start();
    }

    /** The path or URL playing now. */
    public String getPlayingPath() {
        return mList.isEmpty() ? null : mList.get(mIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) mVideoView.stopPlayback();
        super.onDestroy();
    }
}
