/*
 * Attaches MainActivity's view fields and click handlers to views found under a root view, and
 * detaches them again on unbind. The constructor looks up each required view by id, stores it in
 * the activity's fields, and for every clickable view also keeps its own reference so the listener
 * can be removed later. Clicks go through Butter Knife's DebouncingOnClickListener, which
 * suppresses rapid repeated clicks, and then call the matching activity method. unbind may be
 * called once; after it the activity's bound fields are null, and a second call throws.
 */
package com.jalrotro.kommander.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.widget.KommanderEditFragment;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind uses null here to tell that the bindings were already cleared.
   */
  private MainActivity target;

  /**
   * The per-button view fields are kept only so unbind can detach their listeners, because several
   * of these buttons have no field on the activity.
   */
  private View deviceIpView;

  private View btnRefreshView;

  private View btnBlackScreenView;

  private View btnMuteView;

  private View btnDisconnectView;

  private View btnServerListView;

  private View btnFaqView;

  private View btnPauseView;

  private View btnPlayView;

  private View btnStopView;

  private View btnPageUpView;

  private View btnPageDownView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches from the window's decor view, so any id in the activity's content layout is found;
    // the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The description string only feeds the exception message thrown when the view is missing or
    // is not a TextView.
    target.projectTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'projectTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_ip, "field 'deviceIp' and method 'btnTextIp'");
    target.deviceIp = Utils.castView(view, R.id.text_ip, "field 'deviceIp'", TextView.class);
    deviceIpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnTextIp();
      }
    });
    // One lookup serves both the field and the click handler: findRequiredView fetches the view,
    // and castView checks its type before it is assigned.
    view = Utils.findRequiredView(source, R.id.btn_refresh, "field 'btnRefresh' and method 'btnRefresh'");
    target.btnRefresh = Utils.castView(view, R.id.btn_refresh, "field 'btnRefresh'", ImageButton.class);
    btnRefreshView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // btnRefresh takes no argument, while blackScreen and mute below receive the clicked view.
        target.btnRefresh();
      }
    });
    target.mVideoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'mVideoPlayer'", CustomerVideoPlayer.class);
    target.mErrorInfo = Utils.findRequiredViewAsType(source, R.id.error_info, "field 'mErrorInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_screen_black, "field 'btnBlackScreen' and method 'blackScreen'");
    target.btnBlackScreen = Utils.castView(view, R.id.btn_screen_black, "field 'btnBlackScreen'", ImageButton.class);
    btnBlackScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blackScreen(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mute, "field 'btnMute' and method 'mute'");
    target.btnMute = Utils.castView(view, R.id.btn_mute, "field 'btnMute'", ImageButton.class);
    btnMuteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mute(p0);
      }
    });
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mSeekBar'", SeekBar.class);
    target.mPlanHolder = Utils.findRequiredViewAsType(source, R.id.plan_media_tag, "field 'mPlanHolder'", TextView.class);
    target.mTagRecyclerView = Utils.findRequiredViewAsType(source, R.id.tag_recycler_view, "field 'mTagRecyclerView'", RecyclerView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mKommanderEditFragment = Utils.findRequiredViewAsType(source, R.id.video_player_edit, "field 'mKommanderEditFragment'", KommanderEditFragment.class);
    // Disconnect, server list and FAQ get only a click handler; the activity has no field for
    // these views.
    view = Utils.findRequiredView(source, R.id.btn_disconnect, "method 'btnDisconnect'");
    btnDisconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDisconnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_server_list, "method 'openServerList'");
    btnServerListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openServerList();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_faq, "method 'faq'");
    btnFaqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.faq();
      }
    });
    // Pause, play, stop, page up and page down all call the same action(View), so the activity has
    // to tell them apart from the view it is passed, for example by its id.
    view = Utils.findRequiredView(source, R.id.btn_pause, "method 'action'");
    btnPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.action(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_play, "method 'action'");
    btnPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.action(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_stop, "method 'action'");
    btnStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.action(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_page_up, "method 'action'");
    btnPageUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.action(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_page_down, "method 'action'");
    btnPageDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.action(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on views that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before anything else, so any later unbind hits the guard above.
    this.target = null;

    // Dropping these references means activity code that touches a bound view after unbind gets a
    // NullPointerException rather than a stale view.
    target.projectTitle = null;
    target.deviceIp = null;
    target.btnRefresh = null;
    target.mVideoPlayer = null;
    target.mErrorInfo = null;
    target.btnBlackScreen = null;
    target.btnMute = null;
    target.mSeekBar = null;
    target.mPlanHolder = null;
    target.mTagRecyclerView = null;
    target.mRecyclerView = null;
    target.mKommanderEditFragment = null;

    // Each anonymous listener captured the final target, so removing it stops clicks after unbind
    // from calling into the activity.
    deviceIpView.setOnClickListener(null);
    deviceIpView = null;
    btnRefreshView.setOnClickListener(null);
    btnRefreshView = null;
    btnBlackScreenView.setOnClickListener(null);
    btnBlackScreenView = null;
    btnMuteView.setOnClickListener(null);
    btnMuteView = null;
    btnDisconnectView.setOnClickListener(null);
    btnDisconnectView = null;
    btnServerListView.setOnClickListener(null);
    btnServerListView = null;
    btnFaqView.setOnClickListener(null);
    btnFaqView = null;
    btnPauseView.setOnClickListener(null);
    btnPauseView = null;
    btnPlayView.setOnClickListener(null);
    btnPlayView = null;
    btnStopView.setOnClickListener(null);
    btnStopView = null;
    btnPageUpView.setOnClickListener(null);
    btnPageUpView = null;
    btnPageDownView.setOnClickListener(null);
    btnPageDownView = null;
  }
}
