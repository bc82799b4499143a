/*
 * BaseQuickAdapter for a single row layout: each row is bound by passing its holder and item to
 * convert.
 */
package com.jalrotro.kommander.adapter;

import android.support.annotation.NonNull;

import java.util.List;

public abstract class QuickAdapter<T> extends BaseQuickAdapter<T> {

    public QuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public QuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    protected abstract void convert(VHolder helper, T item);

    @Override
    public void onBindViewHolder(@NonNull VHolder holder, int position) {
        convert(holder, getItem(position));
    }
}
