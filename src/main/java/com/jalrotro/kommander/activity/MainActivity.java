/*
 * MainActivity is the main remote-control screen for a connected server. It plays the server's
 * preview stream and loads the project state through WSClient.refreshAll. It sends mute,
 * black-screen, volume, transport and file-drop commands over the websocket, then copies each
 * reply into the cached ProjectInfo and the buttons. EventBus events drive a reconnect loop on
 * disconnect and push canvas and program-file changes into the edit view. Every command handler
 * reads mProjectInfo, so a first refresh must have completed before they run.
 */
package com.jalrotro.kommander.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.adapter.BaseQuickAdapter;
import com.jalrotro.kommander.adapter.OnItemClickListener;
import com.jalrotro.kommander.adapter.ServerAdapter;
import com.jalrotro.kommander.event.WsDisConnectEvent;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.model.CanvasPosition;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.utils.TDevice;
import com.jalrotro.kommander.utils.TLog;
import com.jalrotro.kommander.utils.UiHelper;
import com.jalrotro.kommander.widget.AlertDialog;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MainActivity extends BaseActivity {
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;

    @BindView(R.id.video_player)
    CustomerVideoPlayer mVideoPlayer;

    @BindView(R.id.btn_screen_black)
    ImageButton btnBlackScreen;
    @BindView(R.id.btn_mute)
    ImageButton btnMute;
    @BindView(R.id.btn_refresh)
    ImageButton btnRefresh;

    @BindView(R.id.recycle_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tag_recycler_view)
    RecyclerView mTagRecyclerView;
    @BindView(R.id.progress_bar)
    SeekBar mSeekBar;

    @BindView(R.id.video_player_edit)
    KommanderEditFragment mKommanderEditFragment;

    @BindView(R.id.text_ip)
    TextView deviceIp;
    @BindView(R.id.title)
    TextView projectTitle;
    @BindView(R.id.error_info)
    TextView mErrorInfo;
    /**
     * currentSelect on this adapter is the index of the tag whose media is listed; init sets it to
     * -1 when the plan library is shown instead.
     */
    MainResouceHelper.TagAdapter mTagAdapter;
    MainResouceHelper.MediaAdapter mMediaAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        overridePendingTransition(android.R.anim.fade_in, R.anim.push_out);
        // The matching unregister is in onDestroy; without this call none of the @Subscribe
        // handlers below would receive events.
        EventBus.getDefault().register(this);
        new KommanderEditHelper(this);

        new MainResouceHelper(this);
        // On a playback error the stream is stopped and resumed to reopen it, and returning true
        // tells the player the error has been handled.
        mVideoPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mVideoPlayer.stopPlayback();
                mVideoPlayer.resume();
                return true;
            }
        });

        //拖文件到播放器说拖文件到指定区域
        mVideoPlayer.getView().setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_ENDED:
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        TLog.e("drag", event.getX(), event.getY(), v.getWidth(), v.getHeight());
                        break;
                    // The drop point is sent as fractions of the view size, so a drop at (320,
                    // 120) on a 640x480 view sends px 0.5 and py 0.25.
                    case DragEvent.ACTION_DROP:
                        float px = event.getX() / v.getWidth();
                        float py = event.getY() / v.getHeight();
                        // The dropped item is identified by the "id" extra of the first ClipData
                        // item's intent; a successful reply is ignored and only failures are
                        // shown.
                        WSClient.send(KommanderMsg.dropFile(event.getClipData().getItemAt(0).getIntent().getStringExtra("id"), px, py), Object.class)
                                .subscribe(s -> {

                                }, MainActivity.this::setError);
                        return true;
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                }
                // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
                // receiving the later events of the same drag.
                return true;
            }
        });


        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is sent only when the finger is lifted, and only if it differs from the
                // cached value, so an untouched release sends nothing.
                if (mProjectInfo.getVolume() == seekBar.getProgress())
                    return;
                WSClient.<Map<String, Integer>>send(KommanderMsg.volume(seekBar.getProgress()), new TypeToken<Map<String, Integer>>() {
                }.getType())
                        .subscribe(reply -> {
                            // The server's reply, not the dragged value, becomes the cached volume
                            // and bar position; a volume of 0 is also recorded as muted.
                            int volume = reply.get().get("volume");
                            mProjectInfo.setVolume(volume);
                            mProjectInfo.setMute(volume == 0);
                            btnMute.setSelected(mProjectInfo.isMute());
                            seekBar.setProgress(volume);
                        }, MainActivity.this::setError);
            }
        });
        // This first refresh loads the project; when it succeeds, init fills in the whole screen.
        btnRefresh();
    }

    /**
     * Null until the first refresh succeeds, and replaced by every later refresh.
     */
    ProjectInfo mProjectInfo;
    MediaLib mPlanMediaLib;

    /**
     * Called after each successful refresh. It points the player at the server's play URL and
     * caches the new project. With no project name it shows a modal dialog that either reloads or
     * closes the activity; otherwise it syncs the buttons, the volume bar and the media lists.
     */
    private void init(ProjectInfo projectInfo) {
        String url = KommanderMgr.get().getServer().getPlayUrl();
        mVideoPlayer.setVideoURI(Uri.parse(url));
        mProjectInfo = projectInfo;
        mKommanderEditFragment.setEnabled(false);
        mKommanderEditFragment.setProjectInfo(projectInfo);

        UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_norwebset);
        deviceIp.setText(KommanderMgr.get().getServer().getIp());

        if (TextUtils.isEmpty(mProjectInfo.getProjectName())) {
            new AlertDialog(mContext).setCloseable(false).setMessage("未获取到工程信息，请服务器上打开工程后，点击重新加载")
                    .setPositiveButton("重新加载", (dialog, which) -> {
                        btnRefresh();
                        dialog.dismiss();
                    }).setNegativeButton("断开连接", (dialog, which) -> finish()).show();
        } else {
            projectTitle.setText(mProjectInfo.getProjectName());

            btnBlackScreen.setSelected(projectInfo.isBlackScreen());
            btnMute.setSelected(projectInfo.isMute());
            mSeekBar.setProgress(projectInfo.getVolume());

            mTagAdapter.setNewData(projectInfo.getMediaLibs());

            // Cleared so that a plan library from an earlier refresh is not kept when the new
            // project has none.
            mPlanMediaLib = null;

            if (projectInfo.getMediaLibs() != null) {
                // the plan library (type 8) is shown separately from the tag list
                for (int i = 0; i < projectInfo.getMediaLibs().size(); i++) {
                    MediaLib mediaLib = projectInfo.getMediaLibs().get(i);
                    if (mediaLib.getType() == 8) {
                        mPlanMediaLib = mediaLib;
                        // Removal changes the project's own list, and the break keeps extraction
                        // to the first type-8 entry, so no index shift matters.
                        projectInfo.getMediaLibs().remove(i);
                        break;
                    }
                }
                // The tag selection survives refreshes. If it is still a valid index into the
                // shortened list, that tag's media are shown. Otherwise, for example currentSelect
                // 4 with only 3 tags, or -1, the plan library's media are shown, possibly null.
                int currentSelect = mTagAdapter.currentSelect;
                if (mPlanMediaLib != null) {
                    mPlanHolder.setText(mPlanMediaLib.getName());
                }
                if (currentSelect < projectInfo.getMediaLibs().size() && currentSelect >= 0) {
                    mPlanHolder.setSelected(false);
                    mMediaAdapter.setNewData(projectInfo.getMediaLibs().get(currentSelect).getData());
                } else {
                    mTagAdapter.currentSelect = -1;
                    mMediaAdapter.setNewData(mPlanMediaLib != null ? mPlanMediaLib.getData() : null);
                    mPlanHolder.setSelected(true);
                }
            } else {
                mTagAdapter.setNewData(null);
                mMediaAdapter.setNewData(null);
            }
        }
    }

    @OnClick(R.id.btn_refresh)
    void btnRefresh() {
        // The button's drawable must be an AnimationDrawable; it spins until the refresh either
        // succeeds or fails.
        AnimationDrawable animation = ((AnimationDrawable) btnRefresh.getDrawable());
        animation.start();

        WSClient.refreshAll().subscribe(info -> {
            init(info);
            animation.stop();
        }, e -> {
            setError(e);
            animation.stop();
        });
    }

    /**
     * Builds a popup holding a server list and anchors it to the IP text.
     */
    @OnClick(R.id.text_ip)
    void btnTextIp() {
        View view = View.inflate(mContext, R.layout.popup_server_list, null);
        RecyclerView v = view.findViewById(R.id.server_recycle_view);
        v.setLayoutManager(new LinearLayoutManager(mContext));
        v.setAdapter(new ServerAdapter());
        v.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
            }
        });
        UiHelper.show(UiHelper.popupWindow(view), deviceIp);
    }

    /**
     * Also reached from onConnectionChanged when a disconnect event asks for no retry.
     */
    @OnClick(R.id.btn_disconnect)
    void btnDisconnect() {
        startActivity(new Intent(mContext, ConnectActivity.class));
        finish();
    }

    @OnClick(R.id.btn_server_list)
    void openServerList() {
        // Requires mProjectInfo, so it throws if tapped before a refresh has succeeded.
        TLog.e(mProjectInfo.getProgramFiles());
    }

    @OnClick(R.id.btn_faq)
    void faq() {
        startActivity(new Intent(mContext, FaqActivity.class));
    }


    @OnClick(R.id.btn_mute)
    void mute(View v) {
        // The button stays disabled until the reply or the error arrives, so repeated taps cannot
        // send overlapping toggles.
        v.setEnabled(false);
        // Sends the inverse of the cached state and then stores whatever the "mute" key of the
        // reply says.
        WSClient.<Map<String, Boolean>>send(KommanderMsg.mute(!mProjectInfo.isMute()),
                new TypeToken<Map<String, Boolean>>() {
                }.getType()).subscribe(s -> {
            v.setEnabled(true);
            mProjectInfo.setMute(s.get().get("mute"));
            v.setSelected(mProjectInfo.isMute());
        }, e -> {
            v.setEnabled(true);
            setError(e);
        });
    }

    @OnClick({R.id.btn_screen_black})
    void blackScreen(View v) {
        v.setEnabled(false);
        WSClient.<Map<String, Boolean>>send(KommanderMsg.blackScreen(!mProjectInfo.isBlackScreen()),
                new TypeToken<Map<String, Boolean>>() {
                }.getType()).subscribe(s -> {
            // After success the button is re-enabled only after 500 ms, which limits how fast
            // black screen can be toggled; on error it is re-enabled at once.
            v.postDelayed(() -> {
                v.setEnabled(true);
            }, 500);
            mProjectInfo.setBlackScreen(s.get().get("blackscreen"));
            v.setSelected(mProjectInfo.isBlackScreen());
        }, e -> {
            setError(e);
            v.setEnabled(true);
        });
    }


    @OnClick({R.id.btn_play, R.id.btn_pause, R.id.btn_stop, R.id.btn_page_up, R.id.btn_page_down})
    void action(View v) {
        // Disabled while its request is pending and re-enabled on both reply and error; page up
        // and page down have no command, so they are re-enabled at once.
        v.setEnabled(false);
        KommanderMsg msg;
        switch (v.getId()) {
            case R.id.btn_play:
                msg = KommanderMsg.play();
                break;
            case R.id.btn_pause:
                msg = KommanderMsg.pause();
                break;
            case R.id.btn_stop:
                msg = KommanderMsg.stop();
                break;
            default:
                v.setEnabled(true);
                return;
        }
        WSClient.send(msg, Object.class).subscribe(s -> v.setEnabled(true), e -> {
            v.setEnabled(true);
            setError(e);
        });
    }

    /**
     * Both runnables are built in the constructor because their lambdas touch instance fields.
     * Each removeCallbacks call reads the current reconnect field, so it targets the runnable
     * posted most recently.
     */
    Runnable reConnectRunnable;
    Runnable errorRunnable;

    public MainActivity() {
        errorRunnable = () -> {
            mErrorInfo.setVisibility(View.INVISIBLE);
        };
        reConnectRunnable = () -> {
            reConnectTimes++;
            reConnect();
        };
    }

    @Override
    protected void onDestroy() {
        // Pending posts are removed first so neither runnable touches views or reconnects after
        // the activity is destroyed.
        mErrorInfo.removeCallbacks(errorRunnable);
        deviceIp.removeCallbacks(reConnectRunnable);
        EventBus.getDefault().unregister(this);
        if (WSClient.get() != null) WSClient.get().close();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is fully released on stop; onStart resumes it, which reopens the stream when
        // it is not already playing.
        mVideoPlayer.stopPlayback();
        mVideoPlayer.release(true);
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mVideoPlayer.isPlaying()) {
            mVideoPlayer.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // Calling super.onBackPressed from the positive button skips this override, so the
        // confirmation is asked only once.
        new android.app.AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定退出")
                .setPositiveButton("退出", (di, i) -> super.onBackPressed())
                .setNegativeButton("取消", null).show();
    }

    /**
     * Counts consecutive reconnect attempts; a successful login resets it to 0.
     */
    private int reConnectTimes = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionChanged(WsDisConnectEvent connect) {
        if (connect.needRetry) {
            reConnect();
        } else {
            btnDisconnect();
        }
    }

    /**
     * Makes one reconnect attempt. After 500 failed attempts it leaves the activity through
     * super.onBackPressed, which skips the confirmation. Without Wi-Fi it only reschedules itself
     * every 500 ms. With Wi-Fi it logs in with the stored IP and password, and on failure retries
     * after 1 s. So giving up takes at least 250 seconds.
     */
    private void reConnect() {
        ((AnimationDrawable) btnRefresh.getDrawable()).start();

        // Cancels any retry still queued, so repeated disconnect events do not start parallel
        // retry chains.
        deviceIp.removeCallbacks(reConnectRunnable);
        if (reConnectTimes > 500) {
            super.onBackPressed();
            return;
        }
        TLog.e("reConnect", "begin");
        if (!TDevice.hasWifi()) {
            TLog.e("reConnect", "noWifi");
            deviceIp.setText("No Wifi");
            UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_offline);
            deviceIp.postDelayed(reConnectRunnable, 500);
            return;
        }
        TLog.e("reConnect", "重连");
        deviceIp.setText("正在尝试重连");
        UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_offline);
        KServer server = KommanderMgr.get().getServer();
        WSClient.login(server.getIp(), server.getPassword()).subscribe(response -> {
            KServer result = response.get();
            // The stored IP and password are copied onto the returned server before it replaces
            // the stored one, so later reconnects reuse the same credentials.
            result.setIp(server.getIp());
            result.setPassword(server.getPassword());
            KommanderMgr.get().updateServer(result);
            TLog.e("reConnect", "登录成功");
            deviceIp.removeCallbacks(reConnectRunnable);
            UiHelper.setCompoundDrawable(deviceIp, 0, R.drawable.home_icon_norwebset);
            deviceIp.setText(KommanderMgr.get().getServer().getIp());
            // A fresh refresh reloads the project state, because it may have changed while the
            // connection was down.
            btnRefresh();
            reConnectTimes = 0;
        }, e -> {
            if (WSClient.get() != null) {
                // The failed client is closed before the retry, so every attempt starts a new
                // login.
                WSClient.get().close();
            }
            TLog.e("reConnect", "失败");
            // A new runnable is stored in the field before it is posted, so the removeCallbacks
            // calls here and in onDestroy cancel this one.
            reConnectRunnable = () -> {
                reConnectTimes++;
                reConnect();
            };
            deviceIp.postDelayed(reConnectRunnable, 1000);
        });
    }

    private void setError(String msg) {
        // Cancelling the pending hide first restarts the 2 s timer: a second error at 1.5 s stays
        // visible until 3.5 s.
        mErrorInfo.removeCallbacks(errorRunnable);
        mErrorInfo.postDelayed(errorRunnable, 2000);
        mErrorInfo.setText(msg);
        mErrorInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Its selected state marks the plan library, rather than a tag, as the source of the media
     * list.
     */
    @BindView(R.id.plan_media_tag)
    TextView mPlanHolder;

    void setError(Throwable throwable) {
        // Turns the throwable into display text through KommanderError.valueOf and also prints the
        // stack trace.
        setError(KommanderError.valueOf(throwable));
        throwable.printStackTrace();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanvasPosition(CanvasPosition position) {
        // Stores the new canvas position in the cached project and redraws the edit view; this
        // assumes a project has already been loaded.
        mProjectInfo.setCanvasPosition(position);
        mKommanderEditFragment.update(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgramPositionChanged(ProgramFile file) {
        // Matches by id and updates the first matching program file in place before redrawing; a
        // file with an unknown id is ignored.
        for (int i = 0; i < mProjectInfo.getProgramFiles().size(); i++) {
            ProgramFile programFile = mProjectInfo.getProgramFiles().get(i);
            if (programFile.getId().equals(file.getId())) {
                programFile.update(file);
                mKommanderEditFragment.invalidate();
                break;
            }
        }
    }
}
