/*
 * Shows one recorded trip of a device on four swipeable pages built from MapFragment,
 * FuelConsumptionFragment, StrokeFragment and BadFragment, under a row of four tabs whose
 * highlight follows the pager. onCreate copies the device id, time range, trip id and token from
 * the "globalvariable" preferences into a request, builds the views, then loads the trip on a
 * background thread. When the load succeeds, the result is kept in singleTravelModel and the
 * registered GetHearthDateListener is told the current page. The pager adapter is then replaced,
 * so every page is created again at the same position. Tab clicks and swipes both go through
 * setTabView, and selectPosition records the page last selected.
 */
package com.SylaLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.QualeRo.BadFragment;
import com.QualeRo.FuelConsumptionFragment;
import com.QualeRo.MapFragment;
import com.QualeRo.StrokeFragment;
import com.EvvoNix.SingleTravelDAL;
import com.QuavaTia.SingleTravelGetModel;
import com.QuavaTia.SingleTravelModel;
import com.NorroRen.MyTextViw;
import com.RalveTra.Constant;
import com.thinkrace.NewAiChaChe_ZhenJiang.R;

import java.util.concurrent.Executors;

public class OBDActivity extends FragmentActivity{
	private SharedPreferences globalVariablesp;
	private Context context;
	private MyTextViw TitleText;
	private RelativeLayout Map_RelativeLayout,FuelConsumption_RelativeLayout,Stroke_RelativeLayout,Bad_RelativeLayout;
	private MyTextViw Map_TextView,FuelConsumption_TextView,Stroke_TextView,Bad_TextView; 
	private View Map_View,FuelConsumption_View,Stroke_View,Bad_View;
	/**
	 * Written by the adapter's getItem on each call and returned from it; an index outside 0 to 3
	 * returns whatever was stored last, which is null before the first page is built.
	 */
	private Fragment fragment = null;
	private ViewPager OBD_ViewPager;
	private OBDFragmentPagerAdapter oBDFragmentPagerAdapter;
	private AsyncSingleTravel asyncSingleTravel;
	private SingleTravelDAL singleTravelDAL;
	private SingleTravelGetModel singleTravelGetModel;
	private ImageView BackImageView;
	/**
	 * Public and null until a load finishes with state State_0.
	 */
	public SingleTravelModel singleTravelModel;
	/**
	 * Page to return to after a load; updated only in onPageSelected, so a tab click records it
	 * through the page change it causes, and it starts at 0, the MapFragment page.
	 */
	private int selectPosition =0;
	/**
	 * Static, so one registered listener is shared by every instance of this screen; it is cleared
	 * when the screen is destroyed.
	 */
	private static GetHearthDateListener getHearthDateListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.obd_view);
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		context = this;
		singleTravelGetModel = new SingleTravelGetModel();

		// Missing values fall back to -1 for the device id, 0 for the trip id and empty strings
		// for the times and token, and are sent as they are.
		singleTravelGetModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
		singleTravelGetModel.Start = globalVariablesp.getString("StartTime", "");
		singleTravelGetModel.End = globalVariablesp.getString("EndTime", "");
		singleTravelGetModel.TravelId = globalVariablesp.getInt("TravelId",0);
		singleTravelGetModel.Token = globalVariablesp.getString("Access_Token","");
		singleTravelDAL = new SingleTravelDAL();
		asyncSingleTravel = new AsyncSingleTravel();
		// The pager must exist before the task starts, because onPostExecute replaces its adapter.
		getView();

		asyncSingleTravel = new AsyncSingleTravel();
		// A fresh cached thread pool runs this task instead of AsyncTask's default serial
		// executor.
		asyncSingleTravel.executeOnExecutor(Executors.newCachedThreadPool());
	}
	@Override
	protected void onDestroy()
	{
		// After this, a task still running finds no listener and skips the callback in
		// onPostExecute.
		getHearthDateListener = null;
		super.onDestroy();
	}
	public void getView()
	{
		
		BackImageView = (ImageView) this.findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});
		
		TitleText = (MyTextViw) this.findViewById(R.id.main_title_textview_left);
		TitleText.setVisibility(View.VISIBLE);
		TitleText.setText(context.getResources().getString(R.string.OBD_Title));
		Map_RelativeLayout = (RelativeLayout) this.findViewById(R.id.Map_RelativeLayout);
		Map_RelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				setTabView(0);
			}
		});
		Map_TextView = (MyTextViw) this.findViewById(R.id.Map_TextView);
		Map_View = this.findViewById(R.id.Map_View);
		FuelConsumption_RelativeLayout = (RelativeLayout) this.findViewById(R.id.FuelConsumption_RelativeLayout);
		FuelConsumption_RelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				setTabView(1);
			}
		});
		FuelConsumption_TextView = (MyTextViw) this.findViewById(R.id.FuelConsumption_TextView);
		FuelConsumption_View = this.findViewById(R.id.FuelConsumption_View);
		
		Stroke_RelativeLayout =  (RelativeLayout) this.findViewById(R.id.Stroke_RelativeLayout);
		Stroke_RelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				setTabView(2);
			}
		});
		Stroke_TextView = (MyTextViw) this.findViewById(R.id.Stroke_TextView);
		Stroke_View = this.findViewById(R.id.Stroke_View);
		Bad_RelativeLayout =  (RelativeLayout) this.findViewById(R.id.Bad_RelativeLayout);
		Bad_RelativeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				setTabView(3);
			}
		});
		Bad_TextView = (MyTextViw) this.findViewById(R.id.Bad_TextView);
		Bad_View = this.findViewById(R.id.Bad_View);
		OBD_ViewPager  = (ViewPager) findViewById(R.id.OBD_ViewPager);
		// Keeps one page on each side of the current one alive; the state adapter saves and drops
		// the others.
		OBD_ViewPager.setOffscreenPageLimit(1);
		oBDFragmentPagerAdapter = new OBDFragmentPagerAdapter(getSupportFragmentManager());
		OBD_ViewPager.setAdapter(oBDFragmentPagerAdapter);
		OBD_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Swipes and setCurrentItem calls that change the page both land here, so the tab
				// highlight and selectPosition stay in step with the visible page.
				setTabView(arg0);
				selectPosition = arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	/**
	 * Moves the pager to Index, colors that tab's text Color_Blue_Shallow and shows its indicator
	 * view, and colors the other three gray with their indicators hidden; for example, Index 2
	 * highlights only the Stroke tab. Any other index still reaches setCurrentItem but leaves the
	 * tab styling as it was.
	 */
	public void setTabView(int Index)
	{
		OBD_ViewPager.setCurrentItem(Index);
		switch (Index) 
		{
		case 0:
			Map_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			Map_View.setVisibility(View.VISIBLE);
			FuelConsumption_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			FuelConsumption_View.setVisibility(View.INVISIBLE);
			Stroke_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			Stroke_View.setVisibility(View.INVISIBLE);
			Bad_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			Bad_View.setVisibility(View.INVISIBLE);
			break;
		case 1:
			Map_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			Map_View.setVisibility(View.INVISIBLE);
			FuelConsumption_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			FuelConsumption_View.setVisibility(View.VISIBLE);
			Stroke_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			Stroke_View.setVisibility(View.INVISIBLE);
			Bad_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			Bad_View.setVisibility(View.INVISIBLE);
			break;
		case 2:
			Map_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			Map_View.setVisibility(View.INVISIBLE);
			FuelConsumption_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			FuelConsumption_View.setVisibility(View.INVISIBLE);
			Stroke_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			Stroke_View.setVisibility(View.VISIBLE);
			Bad_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			Bad_View.setVisibility(View.INVISIBLE);
			break;
		case 3:
			Map_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			Map_View.setVisibility(View.INVISIBLE);
			FuelConsumption_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			FuelConsumption_View.setVisibility(View.INVISIBLE);
			Stroke_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Shallow));
			Stroke_View.setVisibility(View.INVISIBLE);
			Bad_TextView.setTextColor(context.getResources().getColor(R.color.Color_Blue_Shallow));
			Bad_View.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * doInBackground sends the request built in onCreate through SingleTravelDAL, and
	 * onPostExecute reads the state and the trip back from that same DAL instance on the UI
	 * thread.
	 */
	class AsyncSingleTravel extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
			// onPostExecute calls returnState on this object, so the field must still refer to it
			// when the task finishes.
			singleTravelDAL = new SingleTravelDAL();
			return singleTravelDAL.SingleTravel(singleTravelGetModel);
		}
		@Override
		protected void onPostExecute(String result) 
		{
			// Only the exact string "NetworkError" shows a toast; any other result whose state is
			// not State_0 leaves the pages unchanged with no message.
			if(!"NetworkError".equals(result))
			{
				if(singleTravelDAL.returnState() == Constant.State_0)
				{
					singleTravelModel = singleTravelDAL.returnSingleTravelModel();
					if(getHearthDateListener != null)
					{
						// The listener hears the page index before the adapter is replaced; a new
						// adapter starts the pager at page 0, so setCurrentItem then returns it to
						// the page that was showing.
						getHearthDateListener.onGetHearthDateListener(selectPosition);
					}
					oBDFragmentPagerAdapter = new OBDFragmentPagerAdapter(getSupportFragmentManager());
					OBD_ViewPager.setAdapter(oBDFragmentPagerAdapter);
		    		OBD_ViewPager.setCurrentItem(selectPosition);
		    		// A track without points has no first point to log.
		    		if(singleTravelModel.TravelTrack.Items.size() > 0)
		    		{
		    			Log.i("singleTravelModel", singleTravelModel.TravelTrack.Items.get(0).Lat+"");
		    		}
				}
			}
			else
			{
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * Holds one listener: a second call replaces the first, and null removes it.
	 */
	public static void setonGetHearthDateListener(GetHearthDateListener mGetHearthDateListener)
	{
		getHearthDateListener = mGetHearthDateListener;
	}
	/**
	 * Creates a new fragment for each requested index; being a state adapter, it can destroy pages
	 * that are off screen and later call getItem for them again.
	 */
	public class OBDFragmentPagerAdapter extends FragmentStatePagerAdapter 
	{
		public OBDFragmentPagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int index) 
		{
			switch (index) 
			{
			case 0:
				fragment = new MapFragment(); 
				break;
			case 1:
				fragment = new FuelConsumptionFragment(); 
				break;
			case 2:
				fragment = new StrokeFragment(); 
				break;
			case 3:
				fragment = new BadFragment(); 
				break;
			}
			return fragment;
		}
		@Override
		public int getCount() {
			// Must match the four cases in getItem and in setTabView.
			return 4;// 四个Tab
		}
	}
	/**
	 * Called when a trip finishes loading; Index is the page selected at that moment.
	 */
	public interface GetHearthDateListener
	{
		public void onGetHearthDateListener(int Index);
	}
}
