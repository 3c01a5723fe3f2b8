/*
 * Robolectric tests for the More tab's two entries, the interception check screen, the in-app web
 * page and the tutorial page. install registers packages with the shadow package manager, one of
 * them with the system flag, so the check screen's list and its copied report can be compared
 * against them. The web page test calls the page's WebChromeClient directly to follow its title
 * and progress handling.
 */
package com.prilalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilalia.zhiyutongxun.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The More tab, the interception check, the web page and the tutorial page. */
public class ScreensTest extends AppTest {

	@Test
	public void moreTabOpensBalanceAndInterceptionCheck() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.square_query).performClick();
		// Each tile's intent is taken from the More activity's own shadow.
		assertEquals(QueryActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.findViewById(R.id.square_system).performClick();
		assertEquals(SafeActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void interceptionCheckListsUserAppsAndCopiesReport() {
		install("com.example.notes", "Notes Helper", 0);
		// FLAG_SYSTEM marks this package as a system app, which the check screen must leave out.
		install("com.example.sysui", "System Part", ApplicationInfo.FLAG_SYSTEM);
		SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
		// Model and release are compared with Build's values, not fixed strings, so the test holds
		// on any configured device.
		assertTrue(text(safe, R.id.android_x).contains(Build.MODEL));
		assertTrue(text(safe, R.id.android_v).contains(Build.VERSION.RELEASE));
		ListView list = safe.findViewById(R.id.lv_app_manager);
		List<String> shown = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is bound into a fresh view and its app-name label collected.
			shown.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_app_name)).getText().toString());
		}
		assertTrue(shown.toString(), shown.contains("Notes Helper"));
		assertFalse("system apps are left out", shown.contains("System Part"));

		// The title button copies the report to the clipboard; the report must hold the model, the
		// release and the listed user app.
		safe.findViewById(R.id.base_title_btn).performClick();
		String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		assertTrue(copied, copied.contains(Build.MODEL) && copied.contains(Build.VERSION.RELEASE) && copied.contains("Notes Helper"));
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPageLoadsAddressShowsTitleAndProgressAndGoesBack() {
		Intent intent = new Intent(app, WebsiteActivity.class)
				.putExtra("pathweb", "http://faq.example/index-common.html").putExtra("title", "常见问题");
		WebsiteActivity page = Robolectric.buildActivity(WebsiteActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.web);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://faq.example/index-common.html", shadow.getLastLoadedUrl());
		assertEquals("常见问题", text(page, R.id.tvtitle));

		// A title reported by the page replaces the title passed in the intent.
		shadow.getWebChromeClient().onReceivedTitle(web, "FAQ");
		assertEquals("FAQ", text(page, R.id.tvtitle));
		ProgressBar pb = page.findViewById(R.id.pb);
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, pb.getVisibility());
		assertEquals(40, pb.getProgress());
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		// At 100 the bar becomes INVISIBLE, not GONE, and any later progress value shows it again.
		assertEquals(View.INVISIBLE, pb.getVisibility());
		shadow.getWebChromeClient().onProgressChanged(web, 30); // the next page shows it again
		assertEquals(View.VISIBLE, pb.getVisibility());

		page.findViewById(R.id.back_btn_website).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void tutorialPageShowsFaqSiteAndGoesBack() {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		String url = shadowOf((WebView) shop.findViewById(R.id.shop_web)).getLastLoadedUrl();
		// Only hosts are compared, against the FAQ address's host, with the loaded URL as the
		// failure message.
		assertEquals(url, Uri.parse("http://faq.example/index-common.html").getHost(), Uri.parse(url).getHost());
		shop.findViewById(R.id.back_btn_shop).performClick();
		assertTrue(shop.isFinishing());
	}

	/**
	 * The label goes into nonLocalizedLabel so the package manager can return it as the app label
	 * without a string resource.
	 */
	private void install(String pkg, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.name = label;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
