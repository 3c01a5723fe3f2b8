/*
 * Reads each phone number and its display name from the device contacts, skips rows whose number
 * is empty, and fills the view's contact_list through DialAdapter. As it goes, it rebuilds the
 * static allmap from number to name; if a number appears twice, the later name overwrites the
 * earlier one.
 */
package com.prilalia.fragment;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.prilalia.adapter.DialAdapter;
import com.prilalia.zhiyutongxun.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Contact {
	public static Map<String, String> allmap = new HashMap<String, String>();

	public Contact(View view) {
		// A new map is assigned on each construction, so the static field reflects only the most
		// recent one.
		allmap = new HashMap<String, String>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = view.getContext().getContentResolver().query(
				Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex(Phone.DISPLAY_NAME));
				String number = cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER));
				if (TextUtils.isEmpty(number)) {
					continue;
				}
				allmap.put(number, name);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("number", number);
				map.put("cachedName", name);
				// The fixed id, type 4 and empty date fill the keys that sit alongside number and
				// cachedName in every row handed to DialAdapter.
				map.put("id", 0);
				map.put("type", 4);
				map.put("date", "");
				list.add(map);
			}
			cursor.close();
		}
		ListView listView = view.findViewById(R.id.contact_list);
		listView.setAdapter(new DialAdapter(list, view.getContext()));
	}
}
