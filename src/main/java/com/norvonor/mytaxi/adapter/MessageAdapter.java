/*
 * Turns a list of maps into rows of the message item layout, one row per map, with its content and
 * date values in two text views. Recycled rows are reused through a holder stored in the view tag,
 * so the views are looked up only once per inflated row.
 */
package com.norvonor.mytaxi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonor.mytaxi.R;

import java.util.List;
import java.util.Map;

/**
 * 消息列表,每条需要 content 和 date
 */
public class MessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;

	public MessageAdapter(Context context, List<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		// Stored by reference, so the adapter reads the caller's current list contents.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row a new one is inflated and tagged with its holder; otherwise the
		// saved holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message, null);
			holder.text = (TextView) convertView.findViewById(R.id.msg_text);
			holder.date = (TextView) convertView.findViewById(R.id.msg_data);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// Both content and date must be non-null, since toString is called on them without a
		// check.
		holder.text.setText(map.get("content").toString());
		holder.date.setText(map.get("date").toString());
		return convertView;
	}

	private class ViewHolder {
		TextView text;
		TextView date;
	}

}
