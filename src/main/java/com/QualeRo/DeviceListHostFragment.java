/*
 * Shows the signed-in account's devices as an expandable, grouped list with All, Online and
 * Offline filters, a keyword search and pull-to-refresh. onCreate builds the request model from
 * the "globalvariable" SharedPreferences, onCreateView wires the views through getView and starts
 * the first AsyncDeviceListForGroup, and later searches, keystrokes, pulls and some resumes each
 * start a new task. onPostExecute stores the reply, splits each group's items into online and
 * offline lists by Status, and refills the one list the adapter holds according to stateType.
 * Tapping a device or the map button writes selection flags to SharedPreferences and swaps in
 * HomeMainFragment through MainSlidingMenuActivity.
 */
package com.QualeRo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.SylaLia.ExcdeptionListActivity;
import com.SylaLia.MainSlidingMenuActivity;
import com.SylaLia.PacketActivity;
import com.SybeLia.DeviceListForGroupExpandableListAdapter;
import com.EvvoNix.DeviceListForGroupDAL;
import com.QuavaTia.DeviceListForGroupListModel;
import com.QuavaTia.DeviceListForGroupModel;
import com.QuavaTia.DeviceListForGroupReturnModel;
import com.QuavaTia.DeviceListForGroupReturnModelListModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * @Description 设备列表模块
 * */
public class DeviceListHostFragment extends Fragment{
	
	// 接收上下文变量
	private Context context;
	// 加载框
	private Dialog progressDialog;
	// 全局的Sharedpreferences
	private SharedPreferences globalVariablesp;
	// 用户信息
	private RelativeLayout Packet_RelativeLayout;
	/**
	 * Header name, set from the stored UserName in onCreateView and again in onResume when a
	 * reload runs.
	 */
	private MyTextViw Packet_Name;
	/**
	 * Header icon: the user drawable when UserType is 1 (or missing), the agents drawable for any
	 * other value.
	 */
	private ImageView Packet_ImageView;
	// 用户选择的状态（1全部，2在线，3离线）
	private int stateType = 1;
	
	// 初始化标题
	private ImageView main_title_button_left;
	/**
	 * Title text view; besides showing the screen title it is also handed to the list adapter.
	 */
	private MyTextViw main_title_textview_left;
	// 设备轨迹与首页的切换功能
	private ImageView main_title_button_right;
	/**
	 * Second title button; getView hides it, so its alarm-list listener only fires if something
	 * makes it visible again.
	 */
	private ImageView main_title_button_right2;
	
	// 第一个状态（全部变量）
	private LinearLayout All_LinearLayout;
	/**
	 * Only this label's text colour is changed here, by setBackgroundColor, to mark the active
	 * filter.
	 */
	private MyTextViw All_TextView;
	// 第二个状态（在线）
	private LinearLayout Online_LinearLayout;
	private MyTextViw Online_TextView;
	// 第三个状态（离线）
	private LinearLayout Offline_LinearLayout;
	private MyTextViw Offline_TextView;
	
	// 车台链表
	private PullToRefreshExpandableListView deviceExpandableListView;
	// 链表适配器
	private DeviceListForGroupExpandableListAdapter deviceListForGroupExpandableListAdapter;
	// 异步
	private AsyncDeviceListForGroup asyncDeviceListForGroup;
	// 请求参数
	private DeviceListForGroupModel deviceListForGroupModel;
	// 返回数据模型
	private DeviceListForGroupReturnModel deviceListForGroupReturnModel;
	// 链表特有的模型
	private List<DeviceListForGroupReturnModelListModel> deviceListForGroupReturnModelListModelList;
	// 搜索框
	private EditText Devicelisthost_SearchEditText;
	// 搜索标注
	private ImageView Devicelisthost_Search;
	// 在线数据
	private DeviceListForGroupReturnModel onlineDeviceListForGroupReturnModel;
	// 离线数据
	private DeviceListForGroupReturnModel offlineDeviceListForGroupReturnModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is kept as the context for the loading dialog, resources and the
		// network-error toast.
		context = getActivity();
		globalVariablesp = getActivity().getSharedPreferences("globalvariable",Context.MODE_PRIVATE);		
		// Gives asyncDeviceListForGroup a value before any view callback can call cancel on it;
		// onCreateView replaces it with the task it actually runs.
		asyncDeviceListForGroup = new AsyncDeviceListForGroup();
		deviceListForGroupModel = new DeviceListForGroupModel();
		deviceListForGroupReturnModel = new DeviceListForGroupReturnModel();
		// 初始化在线
		onlineDeviceListForGroupReturnModel = new DeviceListForGroupReturnModel();
		// 初始化离线
		offlineDeviceListForGroupReturnModel = new DeviceListForGroupReturnModel();
		// The one list the adapter is built on; it is only ever cleared and refilled in place,
		// never reassigned, so notifyDataSetChanged always refers to the same instance.
		deviceListForGroupReturnModelListModelList = new ArrayList<DeviceListForGroupReturnModelListModel>();
		// 设置Loginid
		if (globalVariablesp.getInt("LoginType", -1) == Constant.LoginType_User) 
		{
			// For a user login the request id is UserID; for any other LoginType the DeviceID goes
			// into the same UserId field. A missing key yields -1.
			deviceListForGroupModel.UserId = globalVariablesp.getInt("UserID",-1);
		}
		else
		{
			deviceListForGroupModel.UserId = globalVariablesp.getInt("DeviceID",-1);
		}
		// 设置token
		deviceListForGroupModel.Token = globalVariablesp.getString("Access_Token","");		
		// 设置PacketID
		globalVariablesp.edit().putInt("PacketID",globalVariablesp.getInt("UserID", -1)).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getView must run before the header and dialog are used below, because it is what assigns
		// Packet_Name, Packet_ImageView and progressDialog.
		View view = inflater.inflate(R.layout.devicelisthost_frament_view,
				container, false);
		getView(view);
		// 设置顶部用户信息
		Packet_Name.setText(globalVariablesp.getString("UserName", ""));
		if(globalVariablesp.getInt("UserType",1)==1)
		{
			Packet_ImageView.setImageResource(R.drawable.user);
		}
		else
		{
			Packet_ImageView.setImageResource(R.drawable.agents);
		}
		// 直接进行请求
		asyncDeviceListForGroup = new AsyncDeviceListForGroup();
		// Each request gets a fresh cached thread pool instead of AsyncTask's default serial
		// executor, so requests do not queue behind each other; several can be in flight and
		// whichever finishes last decides what the list shows.
		asyncDeviceListForGroup.executeOnExecutor(
				Executors.newCachedThreadPool(), new String[] {});
		// 显示加载框
		progressDialog.show();
		return view;
	}

	// 这里是事件和View
	public void getView(View view) {
		// 加载框
		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		// Backing out of the dialog cancels the running task; a cancelled AsyncTask is not given
		// onPostExecute, so nothing from that reply reaches the list.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				asyncDeviceListForGroup.cancel(true);
			}
		});	
		// 打开侧滑
		main_title_button_left = (ImageView) view.findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_menu);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 打开侧滑
				MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
				mainActivity.toggle();
			}
		});
		main_title_textview_left = (MyTextViw) view.findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.DeviceList_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);
		// 设置右边按钮
		main_title_button_right = (ImageView) view.findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.title_map);
		main_title_button_right.setVisibility(View.VISIBLE);
		main_title_button_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 区分复选
				globalVariablesp.edit().putBoolean("IsPolymerization", true).commit();
				// Fragment
				Fragment homeMainFragment = new HomeMainFragment();
				// 实例化类
				MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
				// 切换界面
				mainActivity.switchContent(homeMainFragment,"");
			}
		});
		// 设置第二个右边按钮
		main_title_button_right2 = (ImageView) view.findViewById(R.id.main_title_button_right2);
		main_title_button_right2.setBackgroundResource(R.drawable.title_alarm);
		// Hidden here, so its listener stays attached but cannot be tapped.
		main_title_button_right2.setVisibility(View.GONE);
		main_title_button_right2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 存入用哪个列表
				globalVariablesp.edit().putString("AlarmListFromMark", "UserMessage").commit();
				// 跳转目的地
				ToolsClass.startNewAcyivity(context, ExcdeptionListActivity.class);		
			}
		});
		// 点击用户信息跳入选择Puket
		Packet_RelativeLayout = (RelativeLayout) view.findViewById(R.id.Packet_RelativeLayout);
		Packet_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent= new Intent(context, PacketActivity.class);
				// Tells PacketActivity which screen opened it; when From is non-empty at the next
				// onResume, the header and list are reloaded.
				intent.putExtra("PacketFrom", "DeviceListHostFragment");
				startActivity(intent);
			}
		});
		Packet_Name = (MyTextViw) view.findViewById(R.id.Packet_Name);
		Packet_ImageView = (ImageView) view.findViewById(R.id.Packet_ImageView);
		// 第一个状态（全部变量）
		All_LinearLayout = (LinearLayout) view.findViewById(R.id.All_LinearLayout);
		All_LinearLayout.setOnClickListener(new View.OnClickListener() {
			// Switching filters makes no network request: it only reshows the model kept from the
			// last successful reply, e.g. after a reply the All tab lists every group with all of
			// its devices.
			public void onClick(View v) {
				// 设置背景状态
				setBackgroundColor(1);
				// 设置点击模式
				stateType = 1;
				// 这里删除所有
				deviceListForGroupReturnModelListModelList.clear();
				// 填充数据
				deviceListForGroupReturnModelListModelList.addAll(deviceListForGroupReturnModel.DeviceList);
				// 刷新页面
				deviceListForGroupExpandableListAdapter.notifyDataSetChanged();	
				// Any exception from expanding the first group is printed and ignored, leaving the
				// refilled list shown.
				try
				{
					// 这里默认展开第一组叶子
					ExpandableListView expandableListView = deviceExpandableListView.getRefreshableView(); 
					expandableListView.expandGroup(0);	
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		// 第二个状态（在线）
		Online_LinearLayout = (LinearLayout) view.findViewById(R.id.Online_LinearLayout);
		// Same steps as the All tab, but with the online groups produced by the last reply's
		// Status split.
		Online_LinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 设置背景状态
				setBackgroundColor(2);
				// 设置点击模式
				stateType = 2;
				// 这里删除所有
				deviceListForGroupReturnModelListModelList.clear();
				// 填充数据
				deviceListForGroupReturnModelListModelList.addAll(onlineDeviceListForGroupReturnModel.DeviceList);
				// 刷新页面
				deviceListForGroupExpandableListAdapter.notifyDataSetChanged();		
				try
				{
					// 这里默认展开第一组叶子
					ExpandableListView expandableListView = deviceExpandableListView.getRefreshableView(); 
					expandableListView.expandGroup(0);	
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		// 第三个状态（离线）
		Offline_LinearLayout = (LinearLayout) view.findViewById(R.id.Offline_LinearLayout);
		// Same steps again, with the offline groups (Status 0, 3 or 4) from the last reply.
		Offline_LinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 设置背景状态
				setBackgroundColor(3);
				// 设置点击模式
				stateType = 3;
				// 这里删除所有
				deviceListForGroupReturnModelListModelList.clear();
				// 填充数据
				deviceListForGroupReturnModelListModelList.addAll(offlineDeviceListForGroupReturnModel.DeviceList);
				// 刷新页面
				deviceListForGroupExpandableListAdapter.notifyDataSetChanged();	
				try
				{
					// 这里默认展开第一组叶子
					ExpandableListView expandableListView = deviceExpandableListView.getRefreshableView(); 
					expandableListView.expandGroup(0);	
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		// 加入搜索功能
		Devicelisthost_SearchEditText = (EditText) view.findViewById(R.id.Devicelisthost_SearchEditText);
		Devicelisthost_Search = (ImageView) view.findViewById(R.id.Devicelisthost_Search);
		// 手动按下确认键进行查询
		Devicelisthost_Search.setOnClickListener( new View.OnClickListener() {

			// Uses the current text as Keyword and starts a new request; unlike the text watcher
			// it does not cancel the task already running.
			public void onClick(View v) {
				Log.i("Devicelisthost_Search", "Devicelisthost_Search");
				deviceListForGroupModel.Keyword = Devicelisthost_SearchEditText.getText().toString();
				// 进行再次请求
				asyncDeviceListForGroup = new AsyncDeviceListForGroup();
				asyncDeviceListForGroup.executeOnExecutor(
						Executors.newCachedThreadPool(), new String[] {});
			}
		});
		// 创建监听器
		Devicelisthost_SearchEditText.addTextChangedListener( new TextWatcher() {

			// 文字变化时重新查询
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke cancels the running task and starts another, so typing "ab"
				// sends two requests and only the second can update the list. cancel on a task
				// that already finished has no effect.
				deviceListForGroupModel.Keyword = s.toString();
				try
				{
					// The try keeps a failing cancel from stopping the new request below.
					asyncDeviceListForGroup.cancel(true);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				// 进行再次请求
				asyncDeviceListForGroup = new AsyncDeviceListForGroup();
				asyncDeviceListForGroup.executeOnExecutor(
						Executors.newCachedThreadPool(), new String[] {});
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		// 上面数字
		All_TextView = (MyTextViw) view.findViewById(R.id.All_TextView);
		Online_TextView = (MyTextViw) view.findViewById(R.id.Online_TextView);
		Offline_TextView = (MyTextViw) view.findViewById(R.id.Offline_TextView);
		// 获取到车台列表
		deviceExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.pull_refresh_expandable_list);
		// Only pull-down is enabled, so the mode check in onRefresh matches every pull.
		deviceExpandableListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// 取消可以点击的图标
		deviceExpandableListView.getRefreshableView().setGroupIndicator(null);
		// 设置动作
		deviceExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// 开始刷新
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH)
				{
					// A pull clears Keyword in the request model, reloading the unfiltered list,
					// but leaves whatever text is in the search box.
					deviceListForGroupModel.Keyword = "";
					asyncDeviceListForGroup = new AsyncDeviceListForGroup();
					asyncDeviceListForGroup.executeOnExecutor(Executors.newCachedThreadPool(), new String[] {});
				}
			}
		});
		// 子项被点击
		deviceExpandableListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

		    // groupPosition and childPosition index the list as currently displayed, so under the
		    // Online or Offline filter the Id comes from that filtered group.
		    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
					int childPosition, long id) {
		    	// 跳转地图
				globalVariablesp
						.edit()
						.putBoolean("ExpandableListView", true)
						.putInt(
								"SelectId",
								deviceListForGroupReturnModelListModelList
										.get(groupPosition).Items.get(
												childPosition).Id)
						.putBoolean("IsPolymerization", false).commit();

				// Fragment
				Fragment homeMainFragment = new HomeMainFragment();
				// 实例化类
				MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
				// 切换界面
				mainActivity.switchContent(homeMainFragment,"");
				Log.i("deviceExpandableListView", "groupPosition="+groupPosition+",childPosition="+childPosition);
				// Returning false reports the click as not consumed, so the list's default
				// handling still runs.
				return false;
			}
		});
		// 自定义adapter
		deviceListForGroupExpandableListAdapter = new DeviceListForGroupExpandableListAdapter(context, deviceListForGroupReturnModelListModelList, main_title_textview_left);
		// 适配器
		deviceExpandableListView.getRefreshableView().setAdapter(deviceListForGroupExpandableListAdapter);
	}
	
	// 设置背景
	private void setBackgroundColor(int ColorType)
	{
		// 1, 2 and 3 highlight All, Online and Offline respectively (deep blue background, white
		// text) and reset the other two; any other value leaves the colours unchanged.
		if(ColorType==1)
		{
			All_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_Blue_Deep));
			All_TextView.setTextColor(context.getResources().getColor(R.color.Color_White));
			Online_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			Online_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			Offline_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			Offline_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
		}
		else if(ColorType==2)
		{
			All_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			All_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			Online_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_Blue_Deep));
			Online_TextView.setTextColor(context.getResources().getColor(R.color.Color_White));
			Offline_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			Offline_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
		}
		else if(ColorType==3)
		{
			All_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			All_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			Online_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_White));
			Online_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			Offline_LinearLayout.setBackgroundColor(context.getResources().getColor(R.color.Color_Blue_Deep));
			Offline_TextView.setTextColor(context.getResources().getColor(R.color.Color_White));
		}
	}
	
	// 在线数据整理
	public void setOnline()
	{
		for(int i=0;i<onlineDeviceListForGroupReturnModel.DeviceList.size();i++)
		{
			for(int j=0;j<onlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.size();j++)
			{
				if(onlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status==1)
				{
					
				}
				else
				{
				}
			}
			try
			{
				onlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.clear();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		try
		{
			// Refills the shared list with the online groups and redraws, as the Online tab click
			// does.
			deviceListForGroupReturnModelListModelList.clear();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		deviceListForGroupReturnModelListModelList.addAll(onlineDeviceListForGroupReturnModel.DeviceList);
		deviceListForGroupExpandableListAdapter.notifyDataSetChanged();				
		try
		{
			// 这里默认展开第一组叶子
			ExpandableListView expandableListView = deviceExpandableListView.getRefreshableView(); 
			expandableListView.expandGroup(0);	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// 离线数据整理
	public void setOffline()
	{
		for(int i=0;i<offlineDeviceListForGroupReturnModel.DeviceList.size();i++)
		{
			for(int j=0;j<offlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.size();j++)
			{
				if(offlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status==0||offlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status==3)
				{
					
				}
				else
				{
				}
			}
			try
			{
				offlineDeviceListForGroupReturnModel.DeviceList.get(i).Items.clear();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		try
		{
			// Refills the shared list with the offline groups and redraws, as the Offline tab
			// click does.
			deviceListForGroupReturnModelListModelList.clear();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		deviceListForGroupReturnModelListModelList.addAll(offlineDeviceListForGroupReturnModel.DeviceList);
		deviceListForGroupExpandableListAdapter.notifyDataSetChanged();			
		try
		{
			// 这里默认展开第一组叶子
			ExpandableListView expandableListView = deviceExpandableListView.getRefreshableView(); 
			expandableListView.expandGroup(0);	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		// 如果页面重置
		if ("".equals(globalVariablesp.getString("From", ""))) {
			if (globalVariablesp.getBoolean("IsHomeDisplays", false)) {
				if (globalVariablesp.getString("HomeDisplays", "Map")
						.equals("Map")) {
					// 首页显示的是地图
					globalVariablesp.edit()
							.putBoolean("IsHomeDisplays", false).commit();
					// Fragment
					Fragment homeMainFragment = new HomeMainFragment();
					// 实例化类
					MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
					// 切换界面
					mainActivity.switchContent(homeMainFragment,"");
				} else {
					// 首页显示的是列表不移动
					globalVariablesp.edit()
							.putBoolean("IsHomeDisplays", false).commit();
				}
			}
		} else {
			// 设置Loginid
			deviceListForGroupModel.UserId = globalVariablesp.getInt("UserID",-1);
			// 设置token
			deviceListForGroupModel.Token = globalVariablesp.getString("Access_Token","");
			// 设置PacketID
			globalVariablesp.edit().putInt("PacketID",globalVariablesp.getInt("UserID", -1)).commit();
			// 设置顶部用户信息
			Packet_Name.setText(globalVariablesp.getString("UserName", ""));
			if(globalVariablesp.getInt("UserType",1)==1)
			{
				Packet_ImageView.setImageResource(R.drawable.user);
			}
			else
			{
				Packet_ImageView.setImageResource(R.drawable.agents);
			}
			// 直接进行请求
			asyncDeviceListForGroup = new AsyncDeviceListForGroup();
			asyncDeviceListForGroup.executeOnExecutor(
					Executors.newCachedThreadPool(), new String[] {});
			// 显示加载框
			progressDialog.show();
		}
		// From is cleared on every resume, so the reload branch above runs only on the first
		// resume after another screen sets it.
		globalVariablesp.edit().putString("From","").commit();
		// super.onResume runs after the checks above, including any switch to the map fragment.
		super.onResume();
	}

	// 异步请求车台列表数据
	class AsyncDeviceListForGroup extends AsyncTask<String, String, String> {
		// Each request keeps its own DAL, so a request that overlaps another reads only its own
		// reply.
		private DeviceListForGroupDAL deviceListForGroupDAL = new DeviceListForGroupDAL();

		/**
		 * Runs on a worker thread and returns the DAL's raw result string, which onPostExecute
		 * inspects on the UI thread.
		 */
		@Override
		protected String doInBackground(String... params) {
			// 访问网络
			// The request reads deviceListForGroupModel on the worker thread. UserId, Token and
			// Keyword are whatever the UI thread last set before this task ran.
			return deviceListForGroupDAL
					.DeviceListForGroup(deviceListForGroupModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// 服务器返回状态值
			if (!"NetworkError".equals(result)) {
				if (deviceListForGroupDAL.returnState() == Constant.State_0) {
					// 重新赋值
					deviceListForGroupReturnModelListModelList.clear();
					// 返回模型
					deviceListForGroupReturnModel = deviceListForGroupDAL.returnDeviceListForGroupReturnModel();
					// 请求在线模型控制
					onlineDeviceListForGroupReturnModel = deviceListForGroupDAL.returnDeviceListForGroupReturnModel();
					// 请求离线模型控制
					offlineDeviceListForGroupReturnModel = deviceListForGroupDAL.returnDeviceListForGroupReturnModel();
					// 填充全部数据
					deviceListForGroupReturnModelListModelList.addAll(deviceListForGroupReturnModel.DeviceList);

					// Splits each group by Status. Example: a group whose items have Status 1, 0,
					// 4, 2 gets online items 1 and 2 and offline items 0 and 4. Each group's Items
					// is replaced by a new list at the same index i.
					try
					{
						for(int i=0;i<deviceListForGroupReturnModel.DeviceList.size();i++)
						{
							// 在线设备
							List<DeviceListForGroupListModel> online = new ArrayList<DeviceListForGroupListModel>();
							// 离线设备（状态0、3、4）
							List<DeviceListForGroupListModel> offline = new ArrayList<DeviceListForGroupListModel>();
							for(int j=0;j<deviceListForGroupReturnModel.DeviceList.get(i).Items.size();j++)
							{
								// Any Status other than 0, 3 or 4 counts as online, including
								// values not listed here.
								if(deviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status!=0&&deviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status!=3&&deviceListForGroupReturnModel.DeviceList.get(i).Items.get(j).Status!=4)
								{
									online.add(deviceListForGroupReturnModel.DeviceList.get(i).Items.get(j));
								}
								else
								{
									offline.add(deviceListForGroupReturnModel.DeviceList.get(i).Items.get(j));
								}
							}
							// 分组结果赋值给全局
							offlineDeviceListForGroupReturnModel.DeviceList.get(i).Items = offline;
							onlineDeviceListForGroupReturnModel.DeviceList.get(i).Items = online;
						}
					}
					catch(Exception ex)
					{
						// An exception stops the split at that group; earlier groups keep their
						// new lists and later ones keep what they had.
						ex.printStackTrace();
					}
					// 测试代码
					try
					{
						// Logs the number of groups and the size of the first; with no groups,
						// get(0) throws and the catch only prints it.
						Log.i("deviceListForGroupReturnModel", "DeviceList="+deviceListForGroupReturnModel.DeviceList.size()+",Items="+deviceListForGroupReturnModel.DeviceList.get(0).Items.size());
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					// 如果是在线模式
					if(stateType==2)
					{
						// 重新赋值
						deviceListForGroupReturnModelListModelList.clear();
						// 填充数据
						deviceListForGroupReturnModelListModelList.addAll(onlineDeviceListForGroupReturnModel.DeviceList);
					}
					// 如果是离线模式
					if(stateType==3)
					{
						// 重新赋值
						deviceListForGroupReturnModelListModelList.clear();
						// 填充数据
						deviceListForGroupReturnModelListModelList.addAll(offlineDeviceListForGroupReturnModel.DeviceList);
					}
					// 刷新页面
					deviceListForGroupExpandableListAdapter.notifyDataSetChanged();				
					// Expands the first group of whatever filter is showing; a failure here is
					// printed and the list stays as refilled.
					try
					{
						// 这里默认展开第一组叶子
						ExpandableListView expandableListView = deviceExpandableListView.getRefreshableView(); 
						expandableListView.expandGroup(0);	
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
					
			} else {
				// 弹出网络错误消息
				Toast.makeText(context, R.string.app_NetworkError,Toast.LENGTH_SHORT).show();
			}
			// 关闭刷新
			deviceExpandableListView.onRefreshComplete();
			// 关闭加载框
			progressDialog.dismiss();
		}
	}
}
