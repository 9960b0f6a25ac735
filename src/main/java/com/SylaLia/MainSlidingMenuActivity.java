/*
 * Hosts the main screen as two fragment panes: a menu in Menu_FrameLayout and the content in
 * Content_FrameLayout. On a fresh start, the content is a device list when the HomeDisplays
 * preference is "List", and the map home otherwise. The public toggle, showContent and
 * switchContent methods show or hide the menu pane by setting its visibility, and replace the
 * content. Replacing the content always hides the menu.
 */
package com.SylaLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.QualeRo.DeviceListHostFragment;
import com.QualeRo.HomeMainFragment;
import com.QualeRo.LeftMenuFragment;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

/**
 * 主界面: 左侧菜单(LeftMenuFragment)与内容区(首页地图或设备列表)。
 * The menu pane sits beside the content pane and is shown or hidden (no sliding animation).
 */
public class MainSlidingMenuActivity extends FragmentActivity {

	private SharedPreferences globalVariablesp;
	private FrameLayout Menu_FrameLayout;// 菜单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_sliding_menu_view);
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		Menu_FrameLayout = (FrameLayout) findViewById(R.id.Menu_FrameLayout);
		// After a re-creation the fragment manager restores both panes itself.
		if (savedInstanceState == null) {
			// 首页显示: 地图或列表
			Fragment content;
			// Any value other than "List", including the default "Map", picks the map.
			if (globalVariablesp.getString("HomeDisplays", "Map").equals("List")) {
				content = new DeviceListHostFragment();
			} else {
				content = new HomeMainFragment();
			}
			getSupportFragmentManager().beginTransaction()
					.add(R.id.Menu_FrameLayout, new LeftMenuFragment())
					.add(R.id.Content_FrameLayout, content).commit();
		}
	}

	// 打开或关闭菜单
	public void toggle() {
		// Opens the menu when it is GONE or INVISIBLE. Hiding goes through showContent, so both
		// paths leave it GONE.
		if (Menu_FrameLayout.getVisibility() == View.VISIBLE) {
			showContent();
		} else {
			Menu_FrameLayout.setVisibility(View.VISIBLE);
		}
	}

	// 关闭菜单, 显示内容
	public void showContent() {
		Menu_FrameLayout.setVisibility(View.GONE);
	}

	// 切换内容区的Fragment
	public void switchContent(Fragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.Content_FrameLayout, fragment, tag).commit();
		showContent();
	}
}
