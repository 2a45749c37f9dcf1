/*
 * Keeps the rows in mDataSet, which subclasses read when binding. updateData and appendData both
 * end in notifyDataSetChanged, so the whole list is redrawn after either one.
 */
package com.syvatia.xueliang.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a paged list: updateData replaces it (first page), appendData adds
 * the next page.
 */
public abstract class BasePageAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> mDataSet = new ArrayList<>();
    protected OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public T getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void updateData(List<T> data) {
        mDataSet.clear();
        // Goes through appendData, so a null first page just empties the list and still notifies
        // the view.
        appendData(data);
    }

    // A null page adds nothing.
    public void appendData(List<T> data) {
        if (data != null) {
            mDataSet.addAll(data);
        }
        notifyDataSetChanged();
    }
}
