/*
 * Displays one web page whose address comes from the URL intent extra, in a WebView with zooming
 * enabled and long presses swallowed. onCreate plays the enter animation, binds and configures the
 * views, attaches listeners and only then loads the page. This order means the client that hides
 * the loading bar is in place before loading starts. The share button and one title text are
 * hidden.
 */
package cn.garvitix.supercet.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garvitix.supercet.BaseActivity;
import cn.garvitix.supercet.R;

public class VerticalHtmlActivity extends BaseActivity implements
		View.OnClickListener {
	WebView html_wv;
	ProgressBar htmlPbLoading;
	Button back;
	Button sunHtmlShare;
	public static final String URL ="url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_html);
		overridePendingTransition(R.anim.activity_right_to_center,
				R.anim.activity_center_to_left);
		String url = getIntent().getStringExtra(URL);
		findView();
		setLisener();
		html_wv.loadUrl(url);
	}

	private void findView() {
		html_wv = (WebView) findViewById(R.id.html_wv);
		sunHtmlShare = (Button) findViewById(R.id.sun_html_share);
		sunHtmlShare.setVisibility(View.INVISIBLE);
		htmlPbLoading = (ProgressBar) findViewById(R.id.html_pb_loading);
		((TextView) findViewById(R.id.register_tv_one)).setVisibility(View.GONE);
		back = (Button) findViewById(R.id.back);
		// The layout algorithm is set twice, and the later NORMAL call replaces SINGLE_COLUMN.
		// Wide viewport together with overview mode makes the page zoom out to fit the screen
		// width.
		WebSettings webSettings = html_wv.getSettings();
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		// 启用内置缩放装置
		webSettings.setBuiltInZoomControls(true);
		// 设置此属性，可任意比例缩放。
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		html_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 这个属性设定webView中的文字的布局的算法
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setLoadWithOverviewMode(true);
	}

	private void setLisener() {
		back.setOnClickListener(this);
		html_wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the loading bar once a page finishes loading.
				htmlPbLoading.setVisibility(View.INVISIBLE);
			}
		});
		// WebView长按禁用
		html_wv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's own long-press
				// handling, such as text selection, does not start.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.activity_left_to_center,
					R.anim.activity_center_to_right);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// clearCache(true) removes disk as well as memory cache entries when the screen is
		// destroyed.
		html_wv.clearCache(true);
		html_wv.removeAllViews();
	}

}
