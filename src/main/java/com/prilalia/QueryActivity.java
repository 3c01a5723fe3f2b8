/*
 * Shows the saved account's balance and expiry date. On creation it reads the phone and password
 * that the login screen stored in private shared preferences and displays the phone. If a network
 * is available, it then posts both to the account info path. The reply is parsed into the bean
 * field, whose balance is shown with two decimals and whose end date is formatted as a
 * year-month-day date. Server error codes and bad JSON raise toasts, and a network error toasts
 * and closes the screen.
 */
package com.prilalia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prilalia.model.CustomerBean;
import com.prilalia.zhiyutongxun.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryActivity extends Activity implements OnClickListener{
	private ImageView backbtn;
	private TextView iPhone;
	private TextView money;
	private TextView time;
	private TextView ytime;
	private TextView phoneYX;
	private RelativeLayout query_rl;
	private Map<String, Object> map;
	private SharedPreferences sharedPreferences = null;// SharedPreferences
	private String nameE = null;// 手机卡
	private String numM = null;// 交易密码
	private String Phone = null;// 手机号
	private TextView phoneYE = null;//手机余额
	private String OEMID;
	private String http;
	/**
	 * Set only by parserToObject on a retCode 0 reply; the response listener reads it directly.
	 */
	private CustomerBean bean;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OEMID = getResources().getString(R.string.oem);
		http = getResources().getString(R.string.http);
		PushAgent.getInstance(this).onAppStart();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_query);	
		init();
	}

	/**
	 * 初始化控件及SharedPreferences
	 */
	private void init() {
		query_rl = findViewById(R.id.query_rl);
		iPhone = findViewById(R.id.iphone_tv);
		money = findViewById(R.id.money_tv);
		time  =	findViewById(R.id.time_tv);
		backbtn = findViewById(R.id.back_btn);
		backbtn.setOnClickListener(this);
		sharedPreferences = QueryActivity.this.getSharedPreferences("bosideng",Context.MODE_PRIVATE);
		// Both values are null when nothing has been stored under these keys.
		Phone = sharedPreferences.getString("Phone", null);
		numM = sharedPreferences.getString("CardPassWord", null);
		iPhone.setText(Phone);
		// Without a network no request is sent, so the screen keeps only the phone text.
		if (!networkStatusOK()) {
			Toast.makeText(QueryActivity.this, "无网络连接...", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		postDataToNet("/YXBp/dm9zb2Vt/R2V0VXNlckluZm8PQ", numM, Phone);
	}
	/**
	 * 查询网络状态
	 */
	private boolean networkStatusOK() {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm != null) {
				NetworkInfo netinfo = cm.getActiveNetworkInfo();
				if (netinfo != null && netinfo.isConnected()) {
					if (netinfo.getState() == NetworkInfo.State.CONNECTED) {
						result = true;
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * A new bean is created only for retCode 0, filled from the nested accountInfo object. On an
	 * error code or exception the field keeps its previous value, which is null on the first call.
	 * An exception after creation leaves a partly filled bean, and that field value is returned
	 * either way.
	 */
	public CustomerBean parserToObject(String json){
		try {
			JSONTokener jsonTokener = new JSONTokener(json);
			JSONObject person = (JSONObject) jsonTokener.nextValue();
			int i = person.getInt("retCode");
			if(i==0){
				bean = new CustomerBean();
				JSONObject person2 = (JSONObject) person.get("accountInfo");
				bean.setBalance(person2.getDouble("balance"));
				bean.setEnddate(person2.getLong("enddate"));
				bean.setMonth(person2.getBoolean("isMonth"));
				bean.setMonthlyValidityDays(person2.getInt("monthlyValidityDays"));
			}else{
				Toast.makeText(getApplicationContext(), person.getString("exception")+"("+person.getInt("retCode")+")", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "服务器异常！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return bean;
	}
	private void postDataToNet(String path,final String CardPassword,final String Phone) {
		// A new queue per request, stopped inside whichever listener fires.
		RequestQueue queue = Volley.newRequestQueue(this);  
		final StringRequest stringRequest = new StringRequest(Method.POST,
				http+path, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						queue.stop();
						Log.i("LOL", response);
						// The return value is ignored and the bean field is read below. If it is
						// still null, the dereference throws and the empty catch leaves the amount
						// and date views unchanged.
						parserToObject(response);
						try {
							iPhone.setText(Phone);
							// The pattern keeps exactly two decimals and at least one integer
							// digit, so 5 shows as "5.00" and 0.5 as "0.50".
							DecimalFormat df = new DecimalFormat("######0.00");
							money.setText(df.format(bean.getBalance())+"元");
							// The absolute value is taken as epoch milliseconds and formatted in
							// the device's default time zone.
							long time1 = Math.abs(bean.getEnddate());
							String dates = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time1));
							time.setText(dates);
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						 queue.stop();
						 Log.i("LOG", "!!!!onErrorResponse："+arg0.toString());
						 Toast.makeText(getApplicationContext(), "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
						 // A network error closes the screen right after the toast.
						 finish();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Same body layout as the login request: the encoded phone under the first key,
				// then the password and the proxy id.
				String p = encryptBASE64(Phone);
				Map<String, String> map = new HashMap<String, String>();
				 map.put("dXNlck5hbWUPQ", p);
				 map.put("password", CardPassword);
				 map.put("proxyId", OEMID);
				return map;
			}
		};
		
		queue.add(stringRequest);
	}
	/**
	 * Same encoding as the login screen: null for null or empty input, otherwise Base64.DEFAULT
	 * over the UTF-8 bytes, with its trailing line break, and each '=' replaced by "PQ".
	 */
	public String encryptBASE64(String str) {
		byte[] key = null;
		try {
			if (str == null || str.length() == 0) {
				return null;
			}
			key = str.getBytes("UTF-8");
			String b =new String(Base64.encode(key,0, key.length, Base64.DEFAULT), "UTF-8").replaceAll("=", "PQ");
			Log.i("LOL",b);
			return b;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
