/*
 * Shows a fixed help page in a WebView under a title bar with a back button. getView builds a
 * loading dialog and shows it at once. It then enables JavaScript and viewport support and
 * installs a WebViewClient that shows the dialog again whenever a page starts and dismisses it
 * when one finishes. Only after that does it call loadUrl.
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
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.NorroRen.MyTextViw;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

public class CommonProblemHtmlActivity extends SwipeBackActivity {
	
	/**
	 * Activity相关
	 * */
	private Context context;
	private SharedPreferences globalVariablesp;
	
	/**
	 * 界面布署相关
	 * */
	private ImageView main_title_button_left;
	private MyTextViw main_title_textview_left;
	private WebView WebView;
	
	/**
	 * Data相关
	 * */
	private String URL = "http://www.vendor.example/APPH5/answer.html";// 常见问题
	private Dialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.commonproblem_view);
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		context = this;
		getView();
		
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void getView(){
		// 联网 进度
		progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		// The cancel listener does nothing, so backing out of the dialog only hides it while the
		// page keeps loading.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// Shown before loading begins so the dialog covers the gap until onPageStarted fires.
		progressDialog.show();
		
		// 表头返回按钮
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 表头名字
		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.LeftMenu_Explanation));// 说明
		main_title_textview_left.setVisibility(View.VISIBLE);
						
		// 找到View
		WebView = (WebView) this.findViewById(R.id.WebView);
		
		String url = URL;
		Log.i("HttpURLConnection", "Html:"+url);
		// JavaScript is enabled for the page; the SuppressLint annotation on getView silences the
		// lint warning for this call.
		WebView.getSettings().setJavaScriptEnabled(true);//启用js
		WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false   
		WebView.getSettings().setUseWideViewPort(true);//支持页面的viewport设置
		WebView.getSettings().setLoadWithOverviewMode(true);//setUseWideViewport方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。   
		   
		// The client is installed before loadUrl so its start and finish callbacks cover the first
		// load as well as links followed inside the page.
		WebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressDialog.show();
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Any exception thrown by dismiss is printed and swallowed so the super call still
				// runs.
				try {
					progressDialog.dismiss();	
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPageFinished(view, url);
			}			
		});	
		WebView.loadUrl(url);
	}
	
	
}
