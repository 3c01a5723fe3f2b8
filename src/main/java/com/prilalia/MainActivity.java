/*
 * Start-up screen. It enables push with a registration callback and starts a thread that waits 888
 * ms, then opens MainTabActivity and finishes. Meanwhile it inflates the contact layout into a
 * hidden container and passes it to Contact. If the stored "Service" flag is true it starts
 * CallService, and if LandedDate holds both phone and password it fetches the callback numbers and
 * hands the reply to ContactTest to save. Analytics are resumed and paused along with the
 * activity.
 */
package com.prilalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prilalia.fragment.Contact;
import com.prilalia.receiver.CallService;
import com.prilalia.utils.ContactTest;
import com.prilalia.yinpin.LandedDate;
import com.prilalia.zhiyutongxun.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class MainActivity extends Activity {

    private final static String TAG = "MainActivity";
    private PushAgent mPushAgent;
    private View mView;
    private RelativeLayout contact_relative;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode(true);
        setContentView(R.layout.activity_main);
        mPushAgent = PushAgent.getInstance(MainActivity.this);
        //开启推送并设置注册的回调处理
        mPushAgent.onAppStart();
        // The callback may run off the main thread, so it posts updateStatus through handler to
        // log the push state on the UI thread.
        mPushAgent.enable(mRegisterCallback);
        String device_token = UmengRegistrar.getRegistrationId(this);
        System.out.println("device_token---->" + device_token);
        System.out.println("mPushAgent.isEnabled()---->" + mPushAgent.isEnabled());
        new Thread(new CheckVersionUpdate()).start();
        SharedPreferences sharedPreferences = getSharedPreferences("bosideng",
                Context.MODE_PRIVATE);
        // Defaults to false, so CallService starts only after "Service" has been stored as true.
        boolean serviceOn = sharedPreferences.getBoolean("Service", false);

        mView = LayoutInflater.from(this).inflate(R.layout.contact, null);
        contact_relative = findViewById(R.id.contact_relatives);
        contact_relative.removeAllViews();
        // The container is hidden (GONE) but still gets the inflated view, so Contact has a live
        // view even though this screen does not show it.
        contact_relative.setVisibility(View.GONE);
        contact_relative.addView(mView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        new Contact(mView);
        if (serviceOn) {
            StartService();
        }
        if (isLoggedIn()) {
            getCallbackNumbers();
        }
    }

    public void StartService() {
        Intent intent = new Intent(MainActivity.this, CallService.class);
        startService(intent);

    }

    /**
     * Counts as logged in when both stored values are non-null; empty strings still pass.
     */
    private boolean isLoggedIn() {
        LandedDate landedDate = new LandedDate(MainActivity.this);
        String password = landedDate.getCardPassword();
        String phonenumber = landedDate.getPhone();
        if (password != null && phonenumber != null) {
            return true;
        } else {
            return false;
        }
    }

    protected void loadMainUI() {
        Intent intent = new Intent(MainActivity.this, MainTabActivity.class);
        startActivity(intent);
        finish();
    }

    protected void login() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

        @Override
        public void onRegistered(String registrationId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateStatus();
                }
            });
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and runs posted work there.
     */
    public Handler handler = new Handler();

    private void updateStatus() {
        Log.i(TAG, "updateStatus:" + String.format("enabled:%s  isRegistered:%s",
                mPushAgent.isEnabled(),mPushAgent.isRegistered()));

        Log.i(TAG, "=============================");
    }

    // 短暂停留后进入主界面
    private class CheckVersionUpdate implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(888);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            loadMainUI();
            finish();
        }
    }
    /**
     * Called only when isLoggedIn is true, so both stored values are non-null. The placeholders
     * are replaced with the URL-encoded phone and password, and the reply text goes to ContactTest
     * with the application context; a failure only shows a toast.
     */
    private void getCallbackNumbers() {
        // A new queue per request, stopped in whichever listener runs.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        Resources res = getResources();
        String http = res.getString(R.string.http);
        LandedDate landedDate = new LandedDate(MainActivity.this);
        String finalHttp = "/YXBp/dm9zb2Vt/GetBackCallNumbers?userName=[账号]&password=[密码]"
                .replace("[账号]", Uri.encode(landedDate.getPhone())).replace("[密码]", Uri.encode(landedDate.getCardPassword()));
        String u=http + finalHttp;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, u,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String arg0) {
                        mQueue.stop();
                        new ContactTest().saveNumbers(arg0, getApplicationContext());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mQueue.stop();
                Toast.makeText(getApplicationContext(), "获取数据失败，请稍后再试",
                        Toast.LENGTH_SHORT).show();
            }
        });
        mQueue.add(stringRequest);


    }
}
