/*
 * Binds order maps to rows showing time, departure, destination and a status label. getView
 * recycles rows through a holder stored as the view tag and copies three text fields. It then maps
 * the numeric status code to a label and colour: listed codes use the hint colour, and unlisted
 * codes use the title colour and read as in progress. The caller's list is kept by reference.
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

public class MyOrderAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	private Context mContext;
	/**
	 * Scratch slot for the map being bound; each getView call overwrites it, so nothing carries
	 * over between calls.
	 */
	private Map<String, Object> map;

	public MyOrderAdapter(Context context, List<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// Kept so that colour resources can be looked up while binding.
		mContext = context;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_myorder, null);
			holder.date = (TextView) convertView
					.findViewById(R.id.myorder_item_date);
			holder.status = (TextView) convertView
					.findViewById(R.id.myorder_item_status);
			holder.address = (TextView) convertView
					.findViewById(R.id.myorder_item_address);
			holder.des = (TextView) convertView
					.findViewById(R.id.myorder_item_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The time, departure and destination keys must be present, because a missing key makes
		// toString throw.
		map = list.get(position);
		holder.date.setText(map.get("time").toString());
		holder.address.setText(map.get("departure").toString());
		holder.des.setText(map.get("destination").toString());
		// The status must parse as an integer; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		int status = Integer.valueOf(map.get("status").toString());
		// Code 0 is cancelled, 6 to 8 are ended and 9 is online payment, all in the hint colour;
		// for example status 7 shows "已结束". Each branch sets both text and colour, so recycled
		// rows never keep a stale status.
		switch (status) {
		case 0:
			holder.status.setText("已取消");
			holder.status.setTextColor(mContext.getResources().getColor(
					R.color.hint));
			break;
		case 6:
			holder.status.setText("已结束");
			holder.status.setTextColor(mContext.getResources().getColor(
					R.color.hint));
			break;
		case 7:
			holder.status.setText("已结束");
			holder.status.setTextColor(mContext.getResources().getColor(
					R.color.hint));
			break;
		case 8:
			holder.status.setText("已结束");
			holder.status.setTextColor(mContext.getResources().getColor(
					R.color.hint));
			break;
		case 9:
			holder.status.setText("线上支付");
			holder.status.setTextColor(mContext.getResources().getColor(
					R.color.hint));
			break;
		// Any other code, such as 1 to 5, shows as in progress in the title colour.
		default:
			holder.status.setText("正在进行");
			holder.status.setTextColor(mContext.getResources().getColor(
					R.color.title));
			break;
		}
		return convertView;
	}

	/**
	 * Caches the four TextViews of one inflated row.
	 */
	private class ViewHolder {
		TextView date;
		TextView status;
		TextView address;
		TextView des;
	}

}
