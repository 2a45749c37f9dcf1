/*
 * Shows a list of vote targets as rows, each with a name, its vote count as both text and
 * progress, a selected or unselected marker, and an image fetched over HTTP. Rows are recycled
 * through a ViewHolder kept in each row's tag. The image view's own tag holds the path its row
 * last asked for, so a late download that finishes after the row was rebound is dropped.
 */
package com.syvatia.xueliang.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.BitmapCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.model.vo.VoteTargetInfoVo;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.util.List;

import okhttp3.Call;

public class VoteTargetListAdapter extends BaseAdapter {
    private static final String TAG = "VideoListAdapter";
    private Activity mContext;
    public List<VoteTargetInfoVo> mVoteTargetInfoVoS;
    private LayoutInflater mInflator;

    public VoteTargetListAdapter(Activity context, List<VoteTargetInfoVo> voteTargetInfoVoS){
        this.mContext = context;
        this.mVoteTargetInfoVoS = voteTargetInfoVoS;
        mInflator = mContext.getLayoutInflater();
    }

    /**
     * Swaps the list reference only; rows change when the ListView next calls getCount and
     * getView, for example after notifyDataSetChanged.
     */
    public void setData(List<VoteTargetInfoVo> voteTargetInfoVoS){
        this.mVoteTargetInfoVoS = voteTargetInfoVoS;
    }

    @Override
    public int getCount() {
        // Null or empty list both give 0; otherwise this is the list size.
        return mVoteTargetInfoVoS != null && mVoteTargetInfoVoS.size() > 0 ? mVoteTargetInfoVoS.size() : 0;
    }

    @Override
    public VoteTargetInfoVo getItem(int position) {
        // Returns null for a null or empty list; otherwise get(position) throws for a position
        // outside the list.
        return mVoteTargetInfoVoS != null && mVoteTargetInfoVoS.size() > 0 ? mVoteTargetInfoVoS.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // No recycled row: inflate a new one with no parent and cache its five child views in a
        // holder stored as the row's tag.
        if( convertView == null){
            holder = new ViewHolder();
            convertView = mInflator.inflate(R.layout.item_vote_target_layout, null);
            holder.targetName = convertView.findViewById(R.id.target_name);
            holder.targetCount = convertView.findViewById(R.id.target_vote_count);
            holder.targetImg = convertView.findViewById(R.id.target_img);
            holder.targetProgress = convertView.findViewById(R.id.target_vote_progress);
            holder.targetVoteSelect = convertView.findViewById(R.id.target_vote_select);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the list directly, so position must already be bounded by getCount.
        VoteTargetInfoVo voteTargetInfoVo = mVoteTargetInfoVoS.get(position);
        holder.targetName.setText(voteTargetInfoVo.getVideoActiveName());
        // Appending "" turns the numeric count into text, so the CharSequence overload of setText
        // runs, not the one that takes a resource id.
        holder.targetCount.setText(voteTargetInfoVo.getVideoActiveVote() + "");
        // The raw vote count is the progress value, so 42 votes fills 42 units of the bar's
        // maximum.
        holder.targetProgress.setProgress(voteTargetInfoVo.getVideoActiveVote());
        holder.targetVoteSelect.setBackgroundResource( voteTargetInfoVo.isSelect() ? R.drawable.selectreveal : R.drawable.unselectreveal );
        String path = voteTargetInfoVo.getVideoActivePath();
        // A row bound to another path drops the image it showed, and the view keeps the path it waits for.
        if (path == null || !path.equals(holder.targetImg.getTag())) holder.targetImg.setImageDrawable(null);
        holder.targetImg.setTag(path);
        // A request starts only for a non-empty path; otherwise the image keeps the state set
        // above.
        if(ValidationUtils.isNotEmpty(path)){
            // Every image request is tagged with this adapter and uses 20-second connect, read and
            // write timeouts.
            HttpClient.get().url(path).tag(this).build().connTimeOut(20*1000).readTimeOut(20*1000).writeTimeOut(20*1000).execute(new BitmapCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failure is only logged, so the row keeps whatever image the check above
                    // left.
                    FileLogger.error("VoteTargetList", e.getMessage());
                }

                @Override
                public void onResponse(Bitmap bitmap, int id) {
                    Log.e("VoteTargetList", "onResponse：complete");
                    // The bitmap goes into the holder captured at bind time, unless the row now shows another path.
                    if (path.equals(holder.targetImg.getTag())) holder.targetImg.setImageBitmap(bitmap);
                }
            });
        }

        return convertView;
    }

    /**
     * Holds the five child views looked up once per inflated row.
     */
    class ViewHolder{
        TextView targetName;
        //进度条
        ProgressBar targetProgress;
        TextView targetCount;
        ImageView targetImg;
        ImageView targetVoteSelect;
    }
}
