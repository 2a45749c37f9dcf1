/*
 * Binds items from the inherited mDataSet to RecyclerView rows showing a title, the creation time
 * as a yyyy-MM-dd date and an image loaded by Picasso. The adapter is the single click listener
 * for every row. Binding stores the row's position in the row view's tag, and onClick reads it
 * back and hands view and position to the inherited item listener, if one is set.
 */
package com.syvatia.xueliang.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.model.vo.ZhengFaVO;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZhengFaContentAdapter extends BasePageAdapter <ZhengFaVO, ZhengFaContentAdapter.TrainingContentViewHolder> implements View.OnClickListener{

    private Context mContext;
    private LayoutInflater mInflater;

    public ZhengFaContentAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void onBindViewHolder(TrainingContentViewHolder holder, int position) {
        ZhengFaVO zhengFaVO = mDataSet.get(position);
        holder.mDescriptionText.setText(zhengFaVO.getTitle());
        // getCreatetime is taken as milliseconds since the epoch, and the format below renders it
        // in the device's default time zone.
        Date date=new Date(zhengFaVO.getCreatetime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        holder.mTimeText.setText(sdf.format(date));
        String path = zhengFaVO.getImage();
        // Picasso loads the path into this ImageView; a rebound holder gets the new path's image
        // in the same view.
        Picasso.with(mContext)
                .load(path)
                .into(holder.mImage);

        // 设置 Tag
        holder.itemView.setTag(position);
    }

    @Override
    public TrainingContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_training_sublist_layout, parent, false);
        TrainingContentViewHolder viewHolder = new TrainingContentViewHolder(view);
        // One listener, this adapter, serves all rows; it tells rows apart only by the tag set in
        // onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // The tag is the boxed position from the last bind and is unboxed here; a row never
            // bound would have no tag to cast.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    /**
     * Finds the container, title, time and image views once per created row.
     */
    class TrainingContentViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mItemContainer;
        TextView mDescriptionText;
        TextView mTimeText;
        ImageView mImage;

        public TrainingContentViewHolder(View itemView) {
            super(itemView);

            mItemContainer = itemView.findViewById(R.id.rl_item_container);
            mDescriptionText = itemView.findViewById(R.id.tv_short_desc);
            mTimeText = itemView.findViewById(R.id.tv_time);
            mImage = itemView.findViewById(R.id.iv_short_img);
        }
    }
}
