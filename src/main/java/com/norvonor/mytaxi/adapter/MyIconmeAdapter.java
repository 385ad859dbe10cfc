/*
 * Binds a list of record maps to list rows that each show an amount, a status label and a date.
 * getView reuses recycled rows through a holder stored as the view tag, then chooses the colour,
 * sign and label from record_type, cash_confirm and pay_type. The adapter keeps the caller's list
 * reference rather than a copy.
 */
package com.norvonor.mytaxi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonor.mytaxi.R;

import java.util.List;
import java.util.Map;

public class MyIconmeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;
	
	public MyIconmeAdapter(Context context,List<Map<String, Object>> list) {
		inflater=LayoutInflater.from(context);
		this.list=list;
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
		// The position doubles as the id, so an id names a different record once the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflates only when no recycled view is passed in; the holder stored as the tag spares
		// the three findViewById lookups on reuse.
		if(convertView==null){
			vh=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_myiconme, null);
			vh.money=(TextView) convertView.findViewById(R.id.item_myiconme_money);
			vh.status=(TextView) convertView.findViewById(R.id.item_myiconme_status);
			vh.date=(TextView) convertView.findViewById(R.id.item_myiconme_date);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		// Every row needs record_type and date keys; a missing key makes toString throw a
		// NullPointerException.
		String type=list.get(position).get("record_type").toString();
		// Withdrawal rows show a green negative amount, and only the label differs between
		// cash_confirm "0", "2" and "3". Any other value sets nothing, so a reused row keeps its
		// previous text.
		if(type.equals("2")){
			String cash_confirm=list.get(position).get("cash_confirm").toString();
			if(cash_confirm.equals("0")){
				vh.money.setTextColor(Color.rgb(0, 175, 83));
				vh.money.setText("-"+list.get(position).get("amount").toString());
				vh.status.setText("申请中");
			}
			else if(cash_confirm.equals("2")){
				vh.money.setTextColor(Color.rgb(0, 175, 83));
				vh.money.setText("-"+list.get(position).get("amount").toString());
				vh.status.setText("已提现");
			}
			else if(cash_confirm.equals("3")){
				vh.money.setTextColor(Color.rgb(0, 175, 83));
				vh.money.setText("-"+list.get(position).get("amount").toString());
				vh.status.setText("已拒绝");
			}
		}
		// Type "1" rows are orange: pay_type "4" shows the bare amount as a subsidy, and any other
		// value adds a plus as income, so amount 12.5 with pay_type "1" shows "+12.5".
		if(type.equals("1")){
			if(list.get(position).get("pay_type").toString().equals("4")){
				vh.money.setTextColor(Color.rgb(255, 153, 0));
				vh.money.setText(list.get(position).get("amount").toString());
				vh.status.setText("补贴");
			}else{
				vh.money.setTextColor(Color.rgb(255, 153, 0));
				vh.money.setText("+"+list.get(position).get("amount").toString());
				vh.status.setText("收入");
			}
		}
		
		vh.date.setText(list.get(position).get("date").toString());
		return convertView;
	}

	/**
	 * Caches the three TextViews of one inflated row.
	 */
	private class ViewHolder {
		TextView money;
		TextView status;
		TextView date;
	}

}
