/*
 * Item touch listener for lists where the long press is the main action: onSimpleItemLongClick
 * must be implemented and a plain tap is an optional hook. Gesture handling is OnItemClickListener's.
 */
package com.jalrotro.kommander.adapter;

import android.view.View;

public abstract class OnItemLongClickListener extends OnItemClickListener {

    @Override
    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public abstract void onSimpleItemLongClick(BaseQuickAdapter adapter, View view, int position);
}
