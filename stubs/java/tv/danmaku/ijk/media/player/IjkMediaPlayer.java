/*
 * Stand-in for ijkplayer's IjkMediaPlayer: a video decoder and renderer is not rebuilt here; this
 * keeps the player's state so the app's code runs. It records the data source, the display and
 * the listeners, and tracks the prepared and playing flags; nothing is decoded or drawn, so no
 * error is ever reported.
 */
package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private String mDataSource;
    private SurfaceHolder mSurfaceHolder;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mReleased;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;

    public IjkMediaPlayer() {
    }

    /**
     * The real player ends its native profiler here; there is none to end.
     */
    public static void native_profileEnd() {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        checkNotReleased();
        if (path == null) throw new IOException("no data source");
        mDataSource = path;
        mPrepared = false;
        mPlaying = false;
    }

    /**
     * Becomes prepared at once and tells the prepared listener.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        checkNotReleased();
        if (mDataSource == null) throw new IllegalStateException("data source not set");
        mPrepared = true;
        if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
    }

    @Override
    public void start() throws IllegalStateException {
        checkNotReleased();
        if (!mPrepared) throw new IllegalStateException("not prepared");
        mPlaying = true;
    }

    @Override
    public void stop() throws IllegalStateException {
        checkNotReleased();
        mPlaying = false;
        mPrepared = false;
    }

    @Override
    public void release() {
        mReleased = true;
        mPlaying = false;
        mPrepared = false;
        mSurfaceHolder = null;
        mOnPreparedListener = null;
        mOnErrorListener = null;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    private void checkNotReleased() {
        if (mReleased) throw new IllegalStateException("player released");
    }
}
