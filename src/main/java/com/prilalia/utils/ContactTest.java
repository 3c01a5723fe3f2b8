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

/**
 * Keeps one app-named contact whose phone numbers are replaced by a list fetched from the server.
 */
public class ContactTest extends AndroidTestCase {
	private SharedPreferences sharedPreferences;
	private Editor edit;
	private String PPID;

	/**
	 * The contact's raw id is remembered in shared preferences under "rawContactId"; exceptions
	 * are swallowed.
	 */
	public void testInsert(String[] aaa, Context contet) throws Exception {
		try {
			sharedPreferences = contet.getSharedPreferences("bosidengaa",
					Context.MODE_PRIVATE);
			edit = sharedPreferences.edit();
			// Zero means no contact id has been stored yet.
			long rawContactId = sharedPreferences.getLong("rawContactId", 0);
			ContentValues values = new ContentValues();
			// A new or reused contact is chosen when nothing is stored or the stored id has no
			// display name.
			if (rawContactId == 0
					|| queryNameInfo(contet, rawContactId + "") == true) {
				// 判断是否有该联系人
				if (queryNumbInfo(contet,
						contet.getResources().getString(R.string.app_name)) == true) {
					// Reuses an existing contact already named after the app instead of creating a
					// duplicate.
					rawContactId = Long.parseLong(PPID);
					edit.putLong("rawContactId", rawContactId);
					edit.commit();
				} else {
					Uri rawContactUri = contet
							.getContentResolver()
							.insert(RawContacts.CONTENT_URI, values);
					rawContactId = ContentUris.parseId(rawContactUri);
					edit.putLong("rawContactId", rawContactId);
					edit.commit();
				}
			}
			// The same values object is reused; here it updates the given name on existing name
			// rows.
			values.put(StructuredName.GIVEN_NAME, contet.getResources().getString(
					R.string.app_name));
			int named = contet.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
					"raw_contact_id=? and mimetype=?",
					new String[] { rawContactId + "",
							CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });

			values.clear();
			// Deletes every existing phone row of this contact before the new numbers are added.
			contet.getContentResolver().delete(ContactsContract.Data.CONTENT_URI,
					"raw_contact_id=? and mimetype=?",
					new String[] { rawContactId + "",
							CommonDataKinds.Phone.CONTENT_ITEM_TYPE });
			// Adds a name row when the contact has none to update.
			if (named == 0) {
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE,
						StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.GIVEN_NAME,
						contet.getResources().getString(R.string.app_name));
				contet.getContentResolver().insert(Data.CONTENT_URI, values);
			}
			// One mobile-type phone row per number, in array order; an empty array adds none.
			for (int i = 0; i < aaa.length; i++) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE,
						Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, aaa[i]);
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);
				contet.getContentResolver().insert(Data.CONTENT_URI, values);
			}
		} catch (Exception e) {
		}
	}

	private boolean queryNameInfo(Context contet, String number) {
		Cursor cursor_name = contet.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI,
						new String[] { "display_name" },
						"raw_contact_id = ? ", new String[] {number}, null);
		String name = null;
		// If several rows match, the last one's name is kept.
		while (cursor_name.moveToNext()) {
			name = cursor_name.getString(cursor_name
					.getColumnIndex("display_name"));
		}
		cursor_name.close();
		// True when the raw contact has no display name, including when no row exists.
		return TextUtils.isEmpty(name);
	}

	private boolean queryNumbInfo(Context contet, String number) {
		Cursor cursor_name = contet.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.Data.RAW_CONTACT_ID },
						"display_name = ? ", new String[] { number },
						null);
		if (cursor_name.moveToNext()) {
			PPID = cursor_name.getString(cursor_name
					.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
		}
		cursor_name.close();
		// True whenever PPID holds a non-empty value after the query.
		return TextUtils.isEmpty(PPID) == false;
	}

	public void PostDate(final Context Context, final String userName,
			final String passWord) {
		//新建queue
		RequestQueue mQueue = Volley.newRequestQueue(Context);

		//使用httpPost请求拼接地址
		String url = Context.getResources().getString(R.string.http)
				+ "/YXBp/dm9zb2Vt/GetBackCallNumbers";
		//创建StringRequest请求
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Listener<String>() {
					//请求成功的回调
					@Override
					public void onResponse(String response) {
						mQueue.stop();
						getdate(response, Context);
					}
				}, new ErrorListener() {
					//请求失败的回调
					@Override
					public void onErrorResponse(VolleyError error) {
						mQueue.stop();
						Log.i("LOG", "!!!!onErrorResponse：" + error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Sent as form fields in the POST body.
				params.put("userName", userName);
				params.put("password", passWord);
				params.put("proxyId", Context.getResources().getString(R.string.oem));
				return params;
			}
		};
		//将请求加入队列中
		mQueue.add(stringRequest);
	}

	/**
	 * Expects JSON with "retCode"; only 0 proceeds, and "numbers" must hold strings, each trimmed
	 * before insertion.
	 */
	public void getdate(String response, Context Context) {
		try {
			JSONTokener parser = new JSONTokener(response);
			JSONObject json = (JSONObject) parser.nextValue();
			int retCode = json.getInt("retCode");
			if (retCode == 0) {
				JSONArray phoneAdrrNum = json.getJSONArray("numbers");// 读取属性
				String[] aaa = new String[phoneAdrrNum.length()];
				for (int i = 0; i < phoneAdrrNum.length(); i++) {
					Object adrrNum = phoneAdrrNum.get(i);
					aaa[i] = ((String) adrrNum).trim();
				}
				try {
					testInsert(aaa, Context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
