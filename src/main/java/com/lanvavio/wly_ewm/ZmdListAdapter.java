/*
 * Fills a list with one row per MKPoiInfo, showing the shop's name, phone and address. getView
 * inflates a new zmd_info row for every position instead of reusing convertView. getItem always
 * returns null, so callers read shops from their own list by position, which is also the item id.
 * The list passed to the constructor must not be null, since getCount calls size on it.
 */
package com.lanvavio.wly_ewm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.List;

public class ZmdListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<MKPoiInfo> sList = null;
	
	public ZmdListAdapter(Context context, List<MKPoiInfo> tList){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sList = tList;
	}
	@Override
	public int getCount() {
		return sList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = mInflater.inflate(R.layout.zmd_info, null);
		
		MKPoiInfo poi = sList.get(position);
		
		TextView tv_zmd = (TextView)convertView.findViewById(R.id.tv_zmd);
		tv_zmd.setText(poi.name);
		
		TextView tv_phone = (TextView)convertView.findViewById(R.id.tv_phone);
		tv_phone.setText("电话：" + poi.phoneNum);
		
		TextView tv_address = (TextView)convertView.findViewById(R.id.tv_address);
		tv_address.setText("地址：" + poi.address);
		
		return convertView;
	}
}
