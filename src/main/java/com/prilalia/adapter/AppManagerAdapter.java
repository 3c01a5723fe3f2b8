/*
 * Backs a list view with one row per AppInfo, and each row shows only the app's name. The caller's
 * list is kept by reference, so the count and the rows follow whatever that list holds when the
 * view asks.
 */
package com.prilalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilalia.model.AppInfo;
import com.prilalia.zhiyutongxun.R;

import java.util.List;

public class AppManagerAdapter extends BaseAdapter {
	private List<AppInfo> appInfos;
	private LayoutInflater inflater;

	public AppManagerAdapter(List<AppInfo> appInfos, Context context) {
		this.appInfos = appInfos;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return appInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the id, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its name text is set again. Inflating with a null
		// parent ignores the row layout's own root layout params.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_appmanager_item, null);
		}
		TextView tv_app_name = convertView.findViewById(R.id.tv_app_name);
		tv_app_name.setText(appInfos.get(position).getName());
		return convertView;
	}
}
