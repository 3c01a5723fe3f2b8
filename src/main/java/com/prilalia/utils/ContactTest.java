/*
 * Fetches a list of numbers from a server and writes them into one device contact named after the
 * app_name string. postData posts the user name, password and an oem proxy id with Volley. On
 * success, saveNumbers parses the JSON and, when retCode is 0, hands the trimmed numbers to
 * testInsert. testInsert finds or creates the raw contact and keeps its id in SharedPreferences
 * across calls. It then sets the contact's given name, deletes its old phone rows and inserts each
 * number as a mobile phone row.
 */
package com.prilalia.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.test.AndroidTestCase;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prilalia.zhiyutongxun.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactTest extends AndroidTestCase {
	private SharedPreferences sharedPreferences;
	private Editor edit;
	/**
	 * Written by queryNumbInfo and read by testInsert right after; it keeps its last value between
	 * calls.
	 */
	private String foundRawContactId;

	public void testInsert(String[] numbers, Context context) throws Exception {
		try {
			sharedPreferences = context.getSharedPreferences("bosidengaa",
					Context.MODE_PRIVATE);
			edit = sharedPreferences.edit();
			// A stored value of 0 means no contact id has been saved yet.
			long rawContactId = sharedPreferences.getLong("rawContactId", 0);
			ContentValues values = new ContentValues();
			// Searches again when no id is stored or the stored contact has no display name, for
			// example after it was deleted; otherwise the stored id is reused unchanged.
			if (rawContactId == 0
					|| queryNameInfo(context, rawContactId + "") == true) {
				// 判断是否有该联系人
				if (queryNumbInfo(context,
						context.getResources().getString(R.string.app_name)) == true) {
					// Adopts the existing contact found by display name and stores its id for
					// later calls.
					rawContactId = Long.parseLong(foundRawContactId);
					edit.putLong("rawContactId", rawContactId);
					edit.commit();
				} else {
					// Inserting empty values creates a blank raw contact, and parseId takes the
					// new id from the end of the returned URI.
					Uri rawContactUri = context
							.getContentResolver()
							.insert(RawContacts.CONTENT_URI, values);
					rawContactId = ContentUris.parseId(rawContactUri);
					edit.putLong("rawContactId", rawContactId);
					edit.commit();
				}
			}
			values.put(StructuredName.GIVEN_NAME, context.getResources().getString(
					R.string.app_name));
			// named is the number of name rows updated; 0 means the contact has no name row yet.
			int named = context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
					"raw_contact_id=? and mimetype=?",
					new String[] { rawContactId + "",
							CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });

			// Cleared so the given-name key does not leak into the Data rows inserted below.
			values.clear();
			// Deletes every existing phone row of this contact before the new numbers are added.
			context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI,
					"raw_contact_id=? and mimetype=?",
					new String[] { rawContactId + "",
							CommonDataKinds.Phone.CONTENT_ITEM_TYPE });
			// Adds a name row when the contact has none to update.
			if (named == 0) {
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE,
						StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.GIVEN_NAME,
						context.getResources().getString(R.string.app_name));
				context.getContentResolver().insert(Data.CONTENT_URI, values);
			}
			// One Data row per number; an empty array leaves the contact with no phone rows.
			for (int i = 0; i < numbers.length; i++) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE,
						Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, numbers[i]);
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);
				context.getContentResolver().insert(Data.CONTENT_URI, values);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the raw contact has no Data rows or its display_name is empty; the loop
	 * keeps only the last row's value.
	 */
	private boolean queryNameInfo(Context context, String rawContactId) {
		Cursor cursor_name = context.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI,
						new String[] { "display_name" },
						"raw_contact_id = ? ", new String[] {rawContactId}, null);
		String name = null;
		while (cursor_name.moveToNext()) {
			name = cursor_name.getString(cursor_name
					.getColumnIndex("display_name"));
		}
		cursor_name.close();
		return TextUtils.isEmpty(name);
	}

	/**
	 * Takes RAW_CONTACT_ID from the first Data row whose display_name equals name.
	 */
	private boolean queryNumbInfo(Context context, String name) {
		Cursor cursor_name = context.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.Data.RAW_CONTACT_ID },
						"display_name = ? ", new String[] { name },
						null);
		// With no match, foundRawContactId keeps any earlier value.
		if (cursor_name.moveToNext()) {
			foundRawContactId = cursor_name.getString(cursor_name
					.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
		}
		cursor_name.close();
		// True whenever foundRawContactId holds a non-empty value after the query.
		return TextUtils.isEmpty(foundRawContactId) == false;
	}

	/**
	 * Creates a new request queue on each call and sends the credentials as a form POST.
	 */
	public void postData(final Context context, final String userName,
			final String passWord) {
		//新建queue
		RequestQueue mQueue = Volley.newRequestQueue(context);

		//使用httpPost请求拼接地址
		String url = context.getResources().getString(R.string.http)
				+ "/YXBp/dm9zb2Vt/GetBackCallNumbers";
		//创建StringRequest请求
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					//请求成功的回调
					@Override
					public void onResponse(String response) {
						// The queue serves only this request, so it is stopped after either
						// callback.
						mQueue.stop();
						saveNumbers(response, context);
					}
				}, new ErrorListener() {
					//请求失败的回调
					@Override
					public void onErrorResponse(VolleyError error) {
						mQueue.stop();
						Log.i("LOG", "!!!!onErrorResponse：" + error.toString());
					}
				}) {
			// Supplies the form fields sent in the POST body.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userName", userName);
				params.put("password", passWord);
				params.put("proxyId", context.getResources().getString(R.string.oem));
				return params;
			}
		};
		//将请求加入队列中
		mQueue.add(stringRequest);
	}

	public void saveNumbers(String response, Context context) {
		try {
			JSONTokener parser = new JSONTokener(response);
			// The response must be a JSON object; anything else throws, and the outer catch only
			// logs it.
			JSONObject json = (JSONObject) parser.nextValue();
			int retCode = json.getInt("retCode");
			if (retCode == 0) {
				JSONArray numberArray = json.getJSONArray("numbers");// 读取属性
				String[] numbers = new String[numberArray.length()];
				for (int i = 0; i < numberArray.length(); i++) {
					Object number = numberArray.get(i);
					// Each element must be a string; a non-string element throws and aborts the
					// whole save.
					numbers[i] = ((String) number).trim();
				}
				try {
					testInsert(numbers, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
