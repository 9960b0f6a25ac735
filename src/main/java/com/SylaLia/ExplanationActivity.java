/*
 * Shows a feedback web page for the logged-in user inside a WebView. getView builds the page
 * address from a base URL plus the stored UserID and loads it with JavaScript enabled. A loading
 * dialog is shown at creation and at every page start, and dismissed when a page finishes or the
 * activity is destroyed.
 */
package com.SylaLia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.NorroRen.MyTextViw;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

public class ExplanationActivity extends SwipeBackActivity {

	private Context context;
	private SharedPreferences globalVariablesp;
	private ImageView main_title_button_left;
	private MyTextViw main_title_textview_left;
	private Dialog progressDialog;
	private WebView WebView;
	/**
	 * Base page address; the numeric user id is appended directly after "userid=".
	 */
	private String URL = "http://203.0.113.10:10500/AppH5/UserFeedBack.html?userid=";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explanation_view);
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		context = this;
		getView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		// The listener does nothing, so cancelling only hides the dialog while the page keeps
		// loading.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		progressDialog.show();
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExplanationActivity.this.finish();
			}
		});
		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(
				R.string.LeftMenu_Explanation));
		main_title_textview_left.setVisibility(View.VISIBLE);

		// UserFeedBack.html?userid={userid}
		String Html = URL + globalVariablesp.getInt("UserID", -1);
		Log.i("HttpURLConnection", "Html:" + Html);
		WebView = (WebView) findViewById(R.id.WebView);
		WebView.getSettings().setJavaScriptEnabled(true);
		WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// A wide viewport with overview mode lays the page out at its declared width and zooms out
		// to fit the screen.
		WebView.getSettings().setUseWideViewPort(true);
		WebView.getSettings().setLoadWithOverviewMode(true);
		WebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressDialog.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Wrapped so that a failure to dismiss is only logged and the page-finished
				// callback still reaches super.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPageFinished(view, url);
			}
		});
		WebView.loadUrl(Html);

	}

	@Override
	protected void onDestroy() {
		// Dismissed before destruction so the dialog does not outlive its window.
		progressDialog.dismiss();
		super.onDestroy();
	}

}
