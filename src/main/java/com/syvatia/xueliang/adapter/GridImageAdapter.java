/*
 * Fills each grid cell, an ImageView inflated from item_grid_image, with the photo at that
 * position, loaded by Picasso from its URL.
 */
package com.syvatia.xueliang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.model.vo.PhotolistVO;

import java.util.List;

/**
 * GridView adapter showing one photo per cell, in the list's order.
 */
public class GridImageAdapter extends BaseAdapter {
    private Activity mContext;
    private List<PhotolistVO> mPhotos;

    public GridImageAdapter(Activity context, List<PhotolistVO> photos) {
        this.mContext = context;
        this.mPhotos = photos;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because size() is called on it directly.
        return mPhotos.size();
    }

    @Override
    public PhotolistVO getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
        }
        // The layout's root must itself be an ImageView for this cast to work. fit() waits for the
        // cell's measured size and scales the image to it, and centerCrop fills the cell by
        // cropping. On a recycled cell, Picasso replaces the earlier request for that view.
        Picasso.with(mContext).load(mPhotos.get(position).getPhotourl()).fit().centerCrop().into((ImageView) convertView);
        return convertView;
    }
}
