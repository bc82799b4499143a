/*
 * RecyclerView adapter over a list of items, bound through VHolder. It keeps the list in mData
 * (never null), inflates layoutResId for each row by default and leaves binding to subclasses.
 */
package com.jalrotro.kommander.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<VHolder> {
    protected List<T> mData;
    protected int mLayoutResId;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /**
     * Returns the list itself, so changes made to it show after the next notify call.
     */
    public List<T> getData() {
        return mData;
    }

    /**
     * Returns null for a position outside the list.
     */
    public T getItem(int position) {
        if (position < 0 || position >= mData.size()) return null;
        return mData.get(position);
    }

    /**
     * Replaces the list, null meaning an empty one, and redraws every row.
     */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    protected View createView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @NonNull
    @Override
    public VHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VHolder(createView(parent, mLayoutResId));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
