/*
 * Turns a list of maps into rows of the cash-type item layout, one row per map, showing each map's
 * title and account values in two text views. getView reuses recycled rows through a holder kept
 * in the view tag, so the child views are looked up only once per inflated row.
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
 * 提现账户选择列表,每条需要 title 和 account
 */
public class CashTypeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Stored by reference, so later changes the caller makes to this list are what getCount and
	 * getView read.
	 */
	private List<Map<String, Object>> list;

	public CashTypeAdapter(Context context, List<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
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
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder attached. Otherwise the holder already saved in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_cashtype, null);
			holder.type = (TextView) convertView.findViewById(R.id.item_cashtype_type);
			holder.zhanghu = (TextView) convertView.findViewById(R.id.item_cashtype_zhanghu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// Each map must hold non-null values under title and account, because toString is called
		// on them directly.
		holder.type.setText(map.get("title").toString());
		holder.zhanghu.setText(map.get("account").toString());
		return convertView;
	}

	private class ViewHolder {
		TextView type;
		TextView zhanghu;
	}

}
