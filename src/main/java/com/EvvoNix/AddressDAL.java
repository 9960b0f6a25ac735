/*
 * Looks up an address for a latitude/longitude request in the background. Each getAddress call
 * cancels the previous AsyncAddress, then starts a new one that posts the model as JSON to
 * "Location/Address". The reply string goes to the stored GetAddressListener on the UI thread. The
 * listener is a shared field that is read only when a task finishes, so setting it later redirects
 * the results of tasks already running.
 */
package com.EvvoNix;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.QuavaTia.GetAddressByLatLngRequestModel;
import com.RalveTra.HttpUtils;
import com.google.gson.Gson;

import java.util.concurrent.Executors;

public class AddressDAL {

	private GetAddressListener mGetAddressListener;
	private AsyncAddress asyncAddress;
	private Context context;
	public AddressDAL(Context context) {
		this.context=context;
	}
	
	/** 获取地址方法（不转GPS偏移量），先取消上一次请求 **/
	public void getAddress(GetAddressByLatLngRequestModel getAddressByLatLngRequestModel){
		// On the first call asyncAddress is still null, and the NullPointerException from cancel
		// is swallowed here.
		try {
			asyncAddress.cancel(true);
		} catch (Exception e) {
		}
		
		asyncAddress=new AsyncAddress();
        asyncAddress.executeOnExecutor(Executors.newCachedThreadPool(),getAddressByLatLngRequestModel);
	}
	
	/** 获取地址方法 **/
	public void getAddress(GetAddressByLatLngRequestModel getAddressByLatLngRequestModel,GetAddressListener getAddressListener){
		this.mGetAddressListener=getAddressListener;
		// Like the one-argument overload, this cancels the earlier request first.
		try {
			asyncAddress.cancel(true);
		} catch (Exception e) {
		}
		asyncAddress=new AsyncAddress();
        asyncAddress.executeOnExecutor(Executors.newCachedThreadPool(),getAddressByLatLngRequestModel);
	}
	
	/** 注册GetAddressListener接口 **/ 
	public void setOnGetAddressListener(GetAddressListener getAddressListener) {
		this.mGetAddressListener=getAddressListener;
	}
	
	private class AsyncAddress extends AsyncTask<GetAddressByLatLngRequestModel,Integer,String> {
		
		@Override
		protected String doInBackground(GetAddressByLatLngRequestModel... params) {
			Gson gson = new Gson();
			Log.i("WebServiceObject", gson.toJson(params[0]));
			String AddressString=HttpUtils.queryStringForPost1("Location/Address", gson.toJson(params[0]));
			Log.i("WebServiceObject", AddressString);
			return AddressString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A task cancelled by a newer getAddress does not reach onPostExecute, so normally
			// only the latest request reports back. With no listener set, the result is dropped.
			if(mGetAddressListener !=null){
				mGetAddressListener.onGetAddressListener(result);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 接口回调   
	 * 
	 */
	public interface GetAddressListener{
		public void onGetAddressListener(String result);
	}

}
