/*
 * Mirrors WebView loading progress and page title into views of the given activity.
 * onProgressChanged shows the pb bar below 100 and hides it at 100, and onReceivedTitle copies the
 * page title into tvtitle. Both views are looked up again on every callback.
 */
package com.prilalia.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilalia.zhiyutongxun.R;

public class MyWebChromeClient extends WebChromeClient {
	private Activity activity;
	private TextView tvtitle;
	private ProgressBar pb;
	private Animation animation;

	public MyWebChromeClient(Activity activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// The activity's layout must contain pb, or the next line throws a NullPointerException.
		pb = activity.findViewById(R.id.pb);
        pb.setMax(100);
        // For example, 40 shows the bar at 40 of 100; at 100 the bar is filled and then hidden,
        // while still keeping its layout space.
        if (newProgress < 100) {  
            if (pb.getVisibility() != View.VISIBLE){  
                pb.setVisibility(View.VISIBLE);  
            }  
            pb.setProgress(newProgress);  
        } else {
            pb.setProgress(100);  
            // the animation is never loaded; starting a null one would crash
            if (animation != null) {
                pb.startAnimation(animation);
            }
            pb.setVisibility(View.INVISIBLE);  
        }
        super.onProgressChanged(view, newProgress);
    }
	@Override
	public void onReceivedTitle(WebView view, String title) {
		// The activity's layout must contain tvtitle for the title to be shown.
		tvtitle = activity.findViewById(R.id.tvtitle);  
		tvtitle.setText(title);  
		super.onReceivedTitle(view, title);  
	}
}
