/*
 * Binds EventListVO rows to item_event_list with the ViewHolder pattern. getView inflates a row
 * only when it gets no recycled view, stores the row's two TextViews in a holder set as its tag,
 * and takes them back from the tag on reuse. The adapter keeps a reference to the list it was
 * given, so changes to that list show after notifyDataSetChanged.
 */
package com.syvatia.xueliang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.model.vo.EventListVO;

import java.util.List;

/**
 * ListView adapter for reported events, showing the content and the address.
 */
public class EventListAdapter extends BaseAdapter {
    private Activity mContext;
    private List<EventListVO> mEvents;

    public EventListAdapter(Activity context, List<EventListVO> events) {
        this.mContext = context;
        this.mEvents = events;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return mEvents != null ? mEvents.size() : 0;
    }

    @Override
    public EventListVO getItem(int position) {
        return mEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            // attachToRoot is false, so the parent's layout params are applied without adding the
            // row; the ListView adds it itself.
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_event_list, parent, false);
            mHolder = new ViewHolder();
            mHolder.content = convertView.findViewById(R.id.event_content);
            mHolder.addr = convertView.findViewById(R.id.event_addr);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        EventListVO vo = mEvents.get(position);
        mHolder.content.setText(vo.getContent());
        mHolder.addr.setText(vo.getAddr());
        return convertView;
    }

    class ViewHolder {
        TextView content;
        TextView addr;
    }
}
