/*
 * Shows a list of call-log style rows and gives each row a dial button that starts a call flow.
 * Each row shows a name with an optional repeat count, a number, a date and a type icon. getView
 * reuses inflated rows through a holder kept as the view tag, fills the row from the map at that
 * position, and sets up the button. A click checks connectivity with networkStatusOK and then
 * stored credentials with isLoggedIn. Without credentials it opens the login screen; otherwise a
 * confirm dialog rechecks the network and starts CallPhoneActivity with the name and the cleaned
 * number.
 */
package com.prilalia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalia.CallPhoneActivity;
import com.prilalia.LoginActivity;
import com.prilalia.yinpin.LandedDate;
import com.prilalia.zhiyutongxun.R;

import java.util.List;
import java.util.Map;

public class DialAdapter extends BaseAdapter {
	/**
	 * Backing rows: getView reads "number", "date", "type", "cachedName" and an optional "count"
	 * from each map, and getCount reports the list size.
	 */
	private List<Map<String, Object>> list = null;
	private Context context1 = null;
	private LayoutInflater layout = null;
	private String namee;
	public DialAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context1 = context;
		this.layout = LayoutInflater.from(context1);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		if (convertView == null) {
			// With a null parent, the layout_* attributes on the row layout's root are not
			// applied.
			convertView = layout.inflate(R.layout.fill_dial_listview, null);
			holder1 = new ViewHolder1();
			holder1.type = convertView
					.findViewById(R.id.imageViewId_type_fill_dial);
			holder1.name = convertView
					.findViewById(R.id.textViewId_name_fill_dial);
			holder1.name1 = convertView
					.findViewById(R.id.textViewId_name_fill_dial1);
			holder1.num = convertView
					.findViewById(R.id.textViewId_number_fill_dial);
			holder1.date = convertView
					.findViewById(R.id.textViewId_date_fill_dial);
			holder1.btn = convertView
					.findViewById(R.id.ButtonId_date_fill_dial);
			convertView.setTag(holder1);
		} else {
			// A recycled row already carries its holder, so the findViewById lookups are skipped.
			holder1 = (ViewHolder1) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// number, date and type must be present, because a missing key throws from toString; an
		// absent cachedName instead becomes the text "null" through the concatenation.
		String number = map.get("number").toString();
		String date = map.get("date").toString();
		String cachedName = map.get("cachedName") + "";
		String type = map.get("type").toString();
		try {
			// A missing or non-Integer count makes the unboxing cast throw, and the catch falls
			// back to the plain name. For example, count 3 shows "(3)" next to the name, while
			// count 1 shows nothing.
			int i = (Integer) map.get("count");
			if (i > 1) {
				holder1.name.setText(cachedName);
				holder1.name1.setText("("+i+")");
			} else {
				holder1.name.setText(cachedName);
				holder1.name1.setText("");
			}
		} catch (Exception e) {
			holder1.name.setText(cachedName);
			holder1.name1.setText("");
		}
		
		holder1.num.setText(number);
		holder1.date.setText(date);

		// Type codes 1, 2 and 3 pick the incoming, outgoing and missed icons; 4 (a contact) and
		// other codes show the contact icon that a new row starts with.
		if ("1".equals(type)) {
			holder1.type.setImageResource(R.drawable.ic_call_log_header_incoming_call);
		} else if ("2".equals(type)) {
			holder1.type.setImageResource(R.drawable.ic_call_log_header_outgoing_call);
		} else if ("3".equals(type)) {
			holder1.type.setImageResource(R.drawable.ic_call_log_header_missed_call);
		} else {
			holder1.type.setImageResource(R.drawable.icon_contact);
		}
		// Final alias so the listener can reach this row's views; the listener is replaced on
		// every bind, so it always belongs to the row's latest data.
		final ViewHolder1 holder = holder1;
		holder1.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the text from the views at click time rather than from the map.
				final String phoneName = holder.name.getText().toString();
				// Strips spaces, dashes and the +86 prefix, so "+86 138-1234-5678" becomes
				// "13812345678".
				final String phoneNum = holder.num.getText().toString()
						.replace(" ", "").replace("-", "").replace("+86", "");
				if (networkStatusOK()) {
					if (isLoggedIn()) {
						new AlertDialog.Builder(context1)
								.setTitle("拨号")
								.setMessage(phoneName + "   " + phoneNum)
								.setPositiveButton("呼叫",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Checks the network again because it may drop while
												// the dialog is open.
												if (networkStatusOK()) {
													Intent intent = new Intent(
															context1,
															CallPhoneActivity.class);
													// 传递phonename
													intent.putExtra("CALLNAME",
															phoneName);
													// 传递phonenum
													intent.putExtra(
															"CALLNUMBER",
															phoneNum);
													// 启动活动
													context1.startActivity(intent);
												}else{
													Toast.makeText(
															context1,
															"无网络,无法拨号...",
															Toast.LENGTH_SHORT)
															.show();
													}
												// Dismisses the dialog whether or not the call
												// activity was started.
												dialog.dismiss();
											}
										})
								.setNegativeButton("返回",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();

					} else {
						// Without stored credentials, opens LoginActivity with a short toast
						// instead of showing the dial dialog.
						Intent intent = new Intent(context1,
								LoginActivity.class);
						context1.startActivity(intent);
						Toast.makeText(context1, "登陆", Toast.LENGTH_SHORT)
								.show();
						
					}

				} else {
					Toast.makeText(context1, "无可用网络,请检查您的网络,在进行拨号",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Views of one row; name1 holds the "(count)" suffix and btn is the dial button.
	 */
	private static class ViewHolder1 {
		ImageView type;
		TextView name;
		TextView name1;
		TextView num;
		TextView date;
		Button btn;
	}

	/**
	 * True only when an active network exists, reports connected, and its state is CONNECTED; a
	 * missing service or any exception gives false.
	 */
	private boolean networkStatusOK() {
		boolean netStatus = false;
		try {
			ConnectivityManager connectManager = (ConnectivityManager) context1
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectManager != null) {
				NetworkInfo netinfo = connectManager.getActiveNetworkInfo();
				if (netinfo != null && netinfo.isConnected()) {
					if (netinfo.getState() == NetworkInfo.State.CONNECTED) {
						netStatus = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return netStatus;
	}
	/**
	 * Counts as logged in when either the stored card password or the stored card number is
	 * non-null; false only when both are null.
	 */
	private boolean isLoggedIn() {
		LandedDate ld = new LandedDate(context1);
		String passWord = ld.getCardPassword();
		String userName = ld.getCardNo();
		boolean bool = false;
		if(passWord != null || userName != null){
			bool = true;
		}
		return bool;
	}
}
