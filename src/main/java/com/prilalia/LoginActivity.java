/*
 * Registration screen where the user enters a phone number, a self-chosen password and a
 * verification code. The code button sends a GET with the phone and OEM id, and parseCodeAnswer
 * reports its "code" field. The main button checks phone and password, then postDataToNet POSTs
 * them with the code. Its reply goes through parserToObject, which sets the shared result field
 * and re-enables the button. On "0" the phone and password are saved to shared preferences with a
 * "ZC" marker and MainTabActivity is started. Two underlined texts open the dialer or switch to
 * OldLoginActivity, and onStop finishes the screen.
 */
package com.prilalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.prilalia.zhiyutongxun.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity implements View.OnClickListener {
    private Button button, yzbtn;
    private EditText name, word, yz;
    /**
     * "0" after a success reply, otherwise the server's exception text; the POST listener reads it
     * right after parserToObject returns.
     */
    private String result;
    private Map<String, String> map;
    private LinearLayout loading;
    private SharedPreferences sharedPreferences;
    /**
     * Created once in onCreate and committed only after a successful registration.
     */
    private SharedPreferences.Editor edit;
    private TextView logintv1,logintv2;
    private String device_token;
    private String OEMID, http;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent mPushAgent = PushAgent.getInstance(LoginActivity.this);
        mPushAgent.onAppStart();
        Resources res = getResources();
        OEMID = res.getString(R.string.oem);
        http = res.getString(R.string.http);
        // requestWindowFeature has to run before setContentView; Android throws if the window
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_old_login);
        device_token = UmengRegistrar.getRegistrationId(this);
        sharedPreferences = getSharedPreferences("bosideng",
                Context.MODE_PRIVATE);

        edit = sharedPreferences.edit();
        find();
    }

    private void find() {
        loading = findViewById(R.id.login_task_loading);
        name = findViewById(R.id.editTextId_name_old);
        word = findViewById(R.id.editTextId_word_old);
        yz = findViewById(R.id.editTextId_yz_old);
        yzbtn = findViewById(R.id.btn_yz_old);
        logintv1 = findViewById(R.id.login_tv1);
        logintv2= findViewById(R.id.login_tv2);
        logintv1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        logintv2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        button = findViewById(R.id.buttonId_old);
        button.setOnClickListener(this);
        yzbtn.setOnClickListener(this);
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still places
        // the call and no call permission is needed.
        logintv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:4000000000");
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
            }
        });
        logintv2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Finishing here means the back key from OldLoginActivity does not return to
                    // this screen.
                    Intent intent=new Intent(LoginActivity.this,OldLoginActivity.class);
                    startActivity(intent);
                    finish();

            }
        });
    }

    // 解析JSON
    protected Map<String, String> parserToObject(String json) {
        map = new HashMap<String, String>();
        JSONTokener jsonTokener = new JSONTokener(json);
        JSONObject person;
        try {
            person = (JSONObject) jsonTokener.nextValue();
            int i = person.getInt("retCode");
            if (i == 0) {
                result = "0";
            } else {
                result = person.getString("exception");
                Toast.makeText(getApplicationContext(), result + "("+person.getInt("retCode")+")", Toast.LENGTH_SHORT).show();
            }
            button.setEnabled(true);
            loading.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "服务器异常！", Toast.LENGTH_SHORT).show();
            button.setEnabled(true);
            loading.setVisibility(View.GONE);
        }
        return map;
    }

    /**
     * path is already a full URL with its query built by the caller. A network failure shows a
     * timeout toast and re-enables the main button.
     */
    private void getValidateCode(final String path) {
        RequestQueue mQueue = Volley.newRequestQueue(this);
        System.out.println(path);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        mQueue.stop();
                        System.out.println("返回数据" + arg0);
                        parseCodeAnswer(arg0);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mQueue.stop();
                Log.i("Volley", "!!!!onErrorResponse" + arg0.toString());

                Toast.makeText(getApplicationContext(), "网络连接超时，请重试！",
                        Toast.LENGTH_SHORT).show();
                button.setEnabled(true);
            }
        });
        mQueue.add(stringRequest);
    }

    /**
     * code 0 toasts that the verification code is on its way as a voice call; any other code
     * toasts the message with the code appended. A parse error is only printed.
     */
    protected void parseCodeAnswer(String json) {

        JSONTokener jsonTokener = new JSONTokener(json);
        JSONObject person;
        try {
            person = (JSONObject) jsonTokener.nextValue();
            int i = person.getInt("code");
            if (i == 0) {
                Toast.makeText(getApplicationContext(), "验证码获取成功，请等待语音验证码呼入！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), person.getString("message")+"("+person.getInt("code")+")", Toast.LENGTH_SHORT).show();
            }
            button.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            button.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //注册按钮
            case R.id.buttonId_old:
                // Disabled up front; each validation failure enables it again, while the network
                // path leaves it disabled until parserToObject or the error listener restores it.
                button.setEnabled(false);
                String Phone = name.getText().toString();
                String CardPassword = word.getText().toString();
                String yzm = yz.getText().toString();

                    // Only phone and password are checked; yzm may be empty and is sent as vCode
                    // unchanged.
                    if(TextUtils.isEmpty(Phone)){
                        Toast.makeText(LoginActivity.this, "请输入手机号!",
                                Toast.LENGTH_SHORT).show();
                        button.setEnabled(true);
                    }else if(TextUtils.isEmpty(CardPassword)){
                        Toast.makeText(LoginActivity.this, "请输入自定义密码!",
                                Toast.LENGTH_SHORT).show();
                        button.setEnabled(true);
                    }else{
                        loading.setVisibility(View.VISIBLE);
                        postDataToNet("/YOVy/ix7wf6Jk/ZyUjnQR3YSOWC",  CardPassword,Phone,yzm);
                    }
                break;
            case R.id.btn_yz_old:
                // The placeholders are replaced in turn: the phone is URL-encoded with Uri.encode,
                // so "+8613" becomes "%2B8613"; OEMID goes in unencoded and the type is fixed at
                // "1".
                getValidateCode(http + "/api/Account/GetValidateCode?SrcPhone=[手机号]&proxyId=[定制]&Type=[类型]"
                        .replace("[手机号]", Uri.encode(name.getText().toString()))
                        .replace("[定制]", OEMID).replace("[类型]", "1"));
                break;
            default:
                break;
        }
    }

    private void postDataToNet(final String path, final String CardPassword,
                              final String Phone,final String yzm) {
        // A new queue per request, stopped in whichever listener runs.
        RequestQueue mQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                http + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mQueue.stop();
                        Log.i("LOL", response);
                        parserToObject(response);
                        // Tests the field that parserToObject set just above; a failure has
                        // already been toasted there.
                        if ("0".equals(result)) {
                            Toast.makeText(getApplicationContext(), "注册成功",
                                    Toast.LENGTH_SHORT).show();

                            // The phone field's text is stored under both "Phone" and "CardNo",
                            // and the password under "CardPassWord"; ChargeDoActivity reads
                            // "Phone" from the same file. commit writes synchronously before
                            // MainTabActivity starts.
                            edit.putString("Phone", name.getText().toString());
                            edit.putString("CardNo", name.getText().toString());
                            edit.putString("CardPassWord", word.getText()
                                    .toString());
                            edit.putString("ZC", "ZC");
                            edit.commit();
                            Intent intent = new Intent(LoginActivity.this,
                                    MainTabActivity.class);
                            startActivity(intent);
                            finish();
                            button.setEnabled(true);
                        } else {
                            // Only the loading view is hidden here; parserToObject has already
                            // enabled the button again.
                            loading.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mQueue.stop();
                Log.i("LOG", "!!!!onErrorResponse：" + arg0.toString());
                loading.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "获取数据失败，请稍后再试",
                        Toast.LENGTH_SHORT).show();
                button.setEnabled(true);
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String u = encryptBASE64(Phone);
                Map<String, String> map = new HashMap<String, String>();
                map.put("dXNlck5hbWUPQ", u);
                map.put("password", CardPassword);
                map.put("parent", OEMID);
                map.put("os", "1");
                map.put("proxyId", OEMID);
                map.put("vCode", yzm);
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    // 加密
    public String encryptBASE64(String key) {
        String SKey = null;
        if (key != null && key.length() != 0) {
            try {
                byte[] bKey = key.getBytes("UTF-8");
                byte[] byte_str = Base64.encode(bKey, 0, bKey.length,
                        Base64.DEFAULT);
                SKey = new String(byte_str, "UTF-8").replaceAll("=", "PQ");
                Log.i("LOL", SKey);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return SKey;
    }

    /**
     * Finishing on stop means that leaving the screen, for example when the dialer opens, ends it,
     * and coming back needs a new launch.
     */
    @Override
    protected void onStop() {

        super.onStop();
        finish();
    }

}
