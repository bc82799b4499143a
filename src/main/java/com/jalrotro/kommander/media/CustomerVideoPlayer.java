/*
 * Video view that plays one stream address through IjkMediaPlayer onto a SurfaceView child. The
 * address given to setVideoURI is kept, so after stopPlayback or release, resume opens it again.
 * Playback starts once the player reports it is prepared, if the view wants to play: resume sets
 * that wish, stopPlayback and release(true) clear it, and setVideoURI leaves it as it is.
 */
package com.jalrotro.kommander.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CustomerVideoPlayer extends FrameLayout {
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private IMediaPlayer mMediaPlayer;
    private Uri mUri;
    /** Whether a prepared player should start playing. */
    private boolean mTargetPlaying;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public CustomerVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public CustomerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomerVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceHolder = null;
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
            }
        });
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The surface the video is drawn on.
     */
    public View getView() {
        return mSurfaceView;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        openVideo();
    }

    /**
     * Also applies to the player already open.
     */
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Replaces any current player with a new one for the stored address; does nothing without an
     * address.
     */
    private void openVideo() {
        if (mUri == null) return;
        release(false);
        IjkMediaPlayer player = new IjkMediaPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mTargetPlaying && mp == mMediaPlayer) mp.start();
        });
        player.setOnErrorListener((mp, what, extra) ->
                mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra));
        try {
            player.setDataSource(mUri.toString());
            if (mSurfaceHolder != null) player.setDisplay(mSurfaceHolder);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            release(false);
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mTargetPlaying = false;
    }

    /**
     * Opens the stored address again and plays it.
     */
    public void resume() {
        mTargetPlaying = true;
        openVideo();
    }

    /**
     * Frees the player; with clearTargetState the view also stops wanting to play.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (clearTargetState) mTargetPlaying = false;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }
}
