/*
 * Feeds a list of MsgBean to a list view, one row per message showing its time and content. Rows
 * are recycled: a view is inflated only when convertView is null, and its two TextViews are cached
 * in a ViewHolder stored as the view's tag.
 */
package com.pelvinor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pelvinor36.R;
import com.pelvinor.bean.MsgBean;

import java.util.List;

/**
 * 消息中心列表Adapter
 */
public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MsgBean> list;

	public MessageAdapter(Context context, List<MsgBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public MsgBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false applies its layout params while leaving it to
			// the list view to add the row.
			convertView = inflater.inflate(R.layout.item_msg_layout, parent, false);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MsgBean item = getItem(position);
		holder.tv_time.setText(item.getTime());
		holder.tv_content.setText(item.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_time;
		TextView tv_content;
	}
}
