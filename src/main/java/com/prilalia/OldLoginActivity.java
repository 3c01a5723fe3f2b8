/*
 * Runs a login screen. The login button checks connectivity, reads the phone and password fields
 * and, when both are non-empty, posts them with a proxy id to the server address taken from
 * resources through a Volley queue. The JSON reply is parsed into the shared result field, where
 * "0" means success. On success the phone and password are saved to private shared preferences and
 * the main tab screen starts. The button is disabled while a request is pending and the loading
 * view is shown; the no-network, empty-input, error-code, parse-failure and network-error paths
 * re-enable it.
 */
package com.prilalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.prilalia.zhiyutongxun.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class OldLoginActivity extends Activity implements OnClickListener{
	private Button land;
	private boolean isExit;
	private EditText mPhone;
	private EditText mCardPassWord;
	private TextView logintv1;
	private TextView logintv2;
	/**
	 * Outcome of the last parse: "0" after a reply with retCode 0, otherwise the server's
	 * exception text. The response listener reads it right after parserToObject returns. If
	 * parsing throws, it is left unchanged.
	 */
	private String result;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor edit;
	/**
	 * Proxy id from the oem string resource, sent with each login request.
	 */
	private String OEMID;
	private LinearLayout loading;
	/**
	 * Server base address from resources; each request path is appended to it.
	 */
	private String http;
	private String device_token;
	private String str;
	private ArrayAdapter<String> adapter;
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
		PushAgent.getInstance(this).onAppStart();
		OEMID = getResources().getString(R.string.oem);
		http = getResources().getString(R.string.http);
		// Must run before setContentView, since window features cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		device_token = UmengRegistrar.getRegistrationId(this);
		setContentView(R.layout.activity_login);
		// QueryActivity opens the same private preferences file, so the values committed after
		// login are what it reads back.
		sharedPreferences = getSharedPreferences("bosideng",Context.MODE_PRIVATE);
		edit = sharedPreferences.edit();
		init();
	}
	private Handler mHandler=new Handler();
	/**
	 * 初始化控件
	 */
	private void init() {
		loading = findViewById(R.id.login_task_loading);
		mPhone = findViewById(R.id.editTextId_name);
		mCardPassWord = findViewById(R.id.editTextId_word);
		logintv1 = findViewById(R.id.login_tv1);
		logintv2 = findViewById(R.id.login_tv2);
		// setFlags replaces all of the paint's flags with the underline flag, so the two link
		// texts are drawn underlined.
		logintv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		logintv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线		
		logintv1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intentm = new Intent(OldLoginActivity.this,ModifyWordActivity.class);
				startActivity(intentm);
			}
		});
		logintv2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Switches to LoginActivity and finishes this one, so back does not return here.
				Intent intent= new Intent(OldLoginActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		land = findViewById(R.id.buttonId);
		land.setOnClickListener(this);

	}

	private String sex="1";

	@Override
	public void onClick(View arg0) {
	// Runs for any click before the view id is checked; the button is re-enabled so the user can
	// retry once a network is up.
	if (!networkStatusOK()) {
		Toast.makeText(OldLoginActivity.this, "无网络连接...", Toast.LENGTH_SHORT)
				.show();
		land.setEnabled(true);
		return;
	}
		switch (arg0.getId()) {
		case R.id.buttonId:
			// The task does no background work. Its onPostExecute is posted to the main thread and
			// runs after execute returns, so the button is already disabled below when the fields
			// are read.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
						String Phone=mPhone.getText().toString();
						String CardPassword = mCardPassWord.getText().toString();						
						// Both fields must be non-empty. Whitespace alone passes, since
						// TextUtils.isEmpty only tests for null or zero length.
						if (!TextUtils.isEmpty(Phone)&&!TextUtils.isEmpty(CardPassword)) {
							loading.setVisibility(View.VISIBLE);
							// Arguments are passed password first, then phone, matching
							// postDataToNet's parameter order.
							postDataToNet("/YKRg/vh2kn3Gn/OD1bq36XQ", CardPassword, Phone);
						}else {
							Toast.makeText(OldLoginActivity.this, "输入有误,请重新输入!", Toast.LENGTH_SHORT).show();
							land.setEnabled(true);
						}
					super.onPostExecute(result);
				}

			}.execute();
			// Disabled right after scheduling, so repeated taps cannot start more logins until a
			// completion path re-enables it.
			land.setEnabled(false);
			break;

		default:
			break;
		}
	}
	/**
	 * 查询网络状态
	 */
	private boolean networkStatusOK() {
		// True only when an active network exists and reports both isConnected and state
		// CONNECTED; any exception while querying leaves it false.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Back finishes the activity and consumes the event; other keys return false without being
		// passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return false;  
	} 
	private Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	/**
	 * 退出程序
	 */
	private void exit(){
		// Brings the home screen forward, then System.exit ends the whole process, not just this
		// activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		System.exit(0);
	}

	class SpinnerSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}
	/**
	 * Expects a JSON object with an integer retCode. Code 0 sets result to "0"; any other code
	 * shows the exception text followed by the code in parentheses, so code 3 with text "x" shows
	 * "x(3)". A non-object reply, a missing field or bad JSON lands in the catch. Every branch
	 * hides the loading view and re-enables the button.
	 */
	protected String parserToObject(String json){
		JSONTokener jsonTokener = new JSONTokener(json);
		try {
			JSONObject person = (JSONObject) jsonTokener.nextValue();
			int i = person.getInt("retCode");
			if(i==0){
				result = "0";
			}else{
				result = person.getString("exception"); 
				Toast.makeText(getApplicationContext(), result+"("+person.getInt("retCode")+")", Toast.LENGTH_SHORT).show();
			}
			land.setEnabled(true);
			loading.setVisibility(View.GONE);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "服务器异常！", Toast.LENGTH_SHORT).show();
			land.setEnabled(true);
			e.printStackTrace();
			loading.setVisibility(View.GONE);
		}
		return result;
	}
	private void postDataToNet(String path,final String CardPassword,final String Phone) {
		// A new queue is made per call and stopped inside whichever listener fires, so each queue
		// serves a single request.
		RequestQueue queue = Volley.newRequestQueue(this);  
		final StringRequest stringRequest = new StringRequest(Method.POST,
				http+path, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						queue.stop();
						Log.i("LOL", response);
						parserToObject(response);
						// Success is judged only from the result field that parserToObject has
						// just set.
						if("0".equals(result)){
								Toast.makeText(getApplicationContext(), "登陆成功", Toast.LENGTH_SHORT).show();
								// The phone text is stored under both Phone and CardNo, and the
								// password as typed under CardPassWord. commit writes
								// synchronously, before the main screen starts.
								edit.putString("Phone", mPhone.getText().toString());
								edit.putString("CardNo", mPhone.getText().toString());
								edit.putString("CardPassWord", mCardPassWord.getText().toString());
								edit.commit();
								Intent mainIntent = new Intent(OldLoginActivity.this, MainTabActivity.class);
								OldLoginActivity.this.startActivity(mainIntent);
								OldLoginActivity.this.finish();
								land.setEnabled(true);
						}
						land.setEnabled(true);
						loading.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						 queue.stop();
						 Log.i("LOG", "!!!!onErrorResponse："+arg0.toString());
						 Toast.makeText(getApplicationContext(), "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
						 land.setEnabled(true);
						 loading.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Volley calls this when building the POST body. The phone goes Base64-encoded
				// under the first key, the password as typed, and the proxy id as loaded from
				// resources.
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
	 * Returns null for null or empty input. Otherwise it Base64-encodes the UTF-8 bytes with
	 * Base64.DEFAULT, which adds a trailing line break, then replaces every '=' with "PQ". For
	 * example, "ab" encodes to "YWI=\n" and is returned as "YWIPQ\n".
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
	@Override
	protected void onStop() {
		// Finishing on every stop means that opening the password change screen, or leaving the
		// app, ends this activity instead of keeping it on the back stack.
		super.onStop();
		finish();
	}
}
