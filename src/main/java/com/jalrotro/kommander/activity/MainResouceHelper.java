/*
 * Drives MainActivity's two horizontal lists: a tag strip of media libraries and a media strip
 * that shows the items of the current selection, plus a plan holder view that shows the activity's
 * plan library instead. The shared mode flag is TagAdapter.currentSelect: -1 means plan mode, any
 * other value is the index of the chosen library. MediaAdapter and the touch listeners branch on
 * that flag. In plan mode, a play-button click sends a play request through WSClient and moves the
 * in-use mark; in library mode, a long press starts a drag carrying the media id. The activity's
 * views must already be bound, because the constructor reads them.
 */
package com.jalrotro.kommander.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.adapter.BaseQuickAdapter;
import com.jalrotro.kommander.adapter.OnItemClickListener;
import com.jalrotro.kommander.adapter.OnItemLongClickListener;
import com.jalrotro.kommander.adapter.QuickAdapter;
import com.jalrotro.kommander.adapter.VHolder;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;

public class MainResouceHelper {
    Context mContext;
    MainActivity aty;

    public MainResouceHelper(MainActivity aty) {
        mContext = this.aty = aty;
        aty.mTagRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        aty.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Both adapters are stored on the activity; MediaAdapter is an inner class that reads
        // aty.mTagAdapter to decide how to draw each row.
        aty.mMediaAdapter = new MediaAdapter();
        aty.mTagAdapter = new TagAdapter();
        aty.mTagRecyclerView.setAdapter(aty.mTagAdapter);
        aty.mRecyclerView.setAdapter(aty.mMediaAdapter);
        aty.mTagRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Picking a library swaps its items into the media strip and deselects the plan
                // holder, which ends plan mode.
                MediaLib mediaLib = aty.mTagAdapter.getItem(position);
                aty.mMediaAdapter.setNewData(mediaLib.getData());
                view.setSelected(true);
                // select only redraws the old row; the tapped row is highlighted directly by the
                // setSelected call above.
                aty.mTagAdapter.select(position);
                aty.mPlanHolder.setSelected(false);
            }
        });

        aty.mPlanHolder.setOnClickListener((view) -> {
            view.setSelected(true);
            // -1 switches to plan mode, so convert shows the play buttons and in-use markers on
            // the rebound rows.
            aty.mTagAdapter.select(-1);
            if (aty.mPlanMediaLib == null) {
                // With no plan library loaded, the media strip is cleared instead.
                aty.mMediaAdapter.setNewData(null);
            } else {
                aty.mMediaAdapter.setNewData(aty.mPlanMediaLib.getData());
            }
        });


        aty.mRecyclerView.addOnItemTouchListener(new OnItemLongClickListener() {
            // isLock blocks clicks while a request is in flight; lastClick throttles clicks;
            // mRunnable releases the lock after 5 s even if no reply arrives.
            boolean isLock = false;
            long lastClick = 0;
            Runnable mRunnable = () -> isLock = false;

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Play clicks do nothing unless plan mode is active.
                if (aty.mTagAdapter.currentSelect >= 0) return;
                long curr = System.currentTimeMillis();
                // Example: a click at 0 ms and another at 800 ms, and the second is rejected. One
                // at 1200 ms is still rejected while the first reply is pending, unless the 5 s
                // release has already run.
                if (curr - lastClick < 1000 || isLock) {
                    Toast.makeText(aty, "预案切换中,请稍等", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The previous release timer is removed first, so only the most recent click's
                // timeout can clear the lock.
                aty.mRecyclerView.removeCallbacks(mRunnable);
                aty.mRecyclerView.postDelayed(mRunnable, 5000);
                isLock = true;
                lastClick = curr;
                Media item = aty.mMediaAdapter.getItem(position);
                Media current = null;
                int currentIndex = -1;
                // Finds the first other item currently marked in use, so it can be unmarked once
                // the switch succeeds; the clicked item itself is skipped.
                for (int i = 0; i < aty.mMediaAdapter.getData().size(); i++) {
                    if (i == position) continue;
                    Media tmp = aty.mMediaAdapter.getItem(i);
                    if (tmp.isIsusing()) {
                        current = tmp;
                        currentIndex = i;
                        break;
                    }
                }

                final Media currentMedia = current;
                final int currentPosition = currentIndex;
                // On success, only the two affected rows are refreshed. On failure, the lock is
                // released and the error reported, and the in-use flags stay as they were.
                WSClient.send(KommanderMsg.playPrePlan(item.getId()), Object.class).subscribe(optional -> {
                    isLock = false;
                    item.setIsusing(true);
                    aty.mMediaAdapter.notifyItemChanged(position, "");
                    if (currentMedia != null) {
                        currentMedia.setIsusing(false);
                        aty.mMediaAdapter.notifyItemChanged(currentPosition, "");
                    }
                }, throwable -> {
                    isLock = false;
                    aty.setError(throwable);
                });
            }

            @Override
            public void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Dragging is only offered in library mode.
                if (aty.mTagAdapter.currentSelect < 0) return;
                View imageView = view.findViewById(R.id.image);
                Media item = aty.mMediaAdapter.getItem(position);
                Intent intent = new Intent();
                // The drop target receives the media id in the intent extra "id".
                intent.putExtra("id", item.getId());
                imageView.startDrag(ClipData.newIntent("sourceData", intent), new View.DragShadowBuilder(imageView), null, 0);
            }
        });
    }

    static class TagAdapter extends QuickAdapter<MediaLib> {
        int currentSelect = -1;

        public TagAdapter() {
            super(R.layout.item_main_media_tag);
        }

        @Override
        protected void convert(VHolder helper, MediaLib item) {
            helper.setText(R.id.title, item.getName());
            // The highlight is set each time a row is bound, by comparing its position with
            // currentSelect.
            helper.itemView.setSelected(helper.getAdapterPosition() == currentSelect);
        }

        private void select(int position) {
            if (currentSelect == position) return;
            // Redraws the previously highlighted row so it loses its highlight.
            notifyItemChanged(currentSelect, "");
            currentSelect = position;
        }

    }

    class MediaAdapter extends QuickAdapter<Media> {
        public MediaAdapter() {
            super(R.layout.item_main_media);
        }

        @Override
        protected void convert(VHolder helper, Media item) {
            ImageView imageView = helper.getView(R.id.image);
            // In plan mode the play button and in-use marker are shown, and an image load failure
            // falls back to a placeholder icon on a red background.
            if (aty.mTagAdapter.currentSelect < 0) {
                helper.setVisible(R.id.btn_play, true);
                helper.addOnClickListener(R.id.btn_play);
                helper.setVisible(R.id.plan_media_using, item.isIsusing());
                WSClient.loadImage(item, imageView, throwable -> {
                    imageView.setImageResource(R.drawable.icon_zijiemu_bokong);
                    imageView.setBackgroundColor(0xffd15858);
                });
            } else {
                helper.setVisible(R.id.btn_play, false);
                helper.setVisible(R.id.plan_media_using, false);
                // In library mode, item.loadImage is tried first, and WSClient fetches the image
                // only when that returns false. The row is claimed for this item first, so a
                // thumbnail still loading for the row's earlier item is not drawn over it.
                imageView.setTag(item.getId());
                if (!item.loadImage(helper.getView(R.id.image))) {
                    WSClient.loadImage(item, imageView);
                }
            }
            // The index label is 1-based: position 0 shows "1".
            helper.setText(R.id.index, helper.getAdapterPosition() + 1 + "");
            helper.setText(R.id.name, item.getName());
        }
    }
}
