/*
 * Fetches the device list for a group by posting a DeviceListForGroupModel as JSON to
 * "Device/DeviceListForGroup". The reply string is stored, and returnState and
 * returnDeviceListForGroupReturnModel both decode that same stored reply through ResolveData. Both
 * must therefore be called after DeviceListForGroup.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.DeviceListForGroupModel;
import com.QuavaTia.DeviceListForGroupReturnModel;
import com.RalveTra.HttpURLConnectionJson;
import com.RalveTra.ResolveData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;

//取得车辆列表 by 小组
public class DeviceListForGroupDAL {
	
private Gson gson;
	
	/**
	 * Holds the last successful reply. It is null until the first post succeeds and is not cleared
	 * by a failed one.
	 */
	private String resultString = null; 

	/**
	 * 取得车辆列表
	 */	
	public String DeviceListForGroup(DeviceListForGroupModel deviceListForGroupModel)
	{
		
		gson = new GsonBuilder().registerTypeAdapter(java.sql.Date.class,new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "DeviceListForGroup:Json=" + gson.toJson(deviceListForGroupModel));
		
		//开始对HttpURLConnection传递数据
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(
				"Device/DeviceListForGroup", gson.toJson(deviceListForGroupModel));
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "DeviceListForGroup:result=" + resultString);
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			return "NetworkError";
		}
	}
	
	/** 返回一个状态值 **/ 
	public int returnState()
	{
		return new ResolveData().returnState(resultString);
	}
	
	/** 返回一个DeviceListForGroupReturnModel对象 **/
	public  DeviceListForGroupReturnModel returnDeviceListForGroupReturnModel(){
		// Builds a new ResolveData each time, so the reply is parsed again on every call rather
		// than cached.
		return new ResolveData().returnDeviceListForGroupReturnModel(resultString);
	}
	
	/*******************
	 * 时间格式化
	 ******************/
	public class SQLDateSerializer implements JsonSerializer<java.sql.Date> {
		public JsonElement serialize(java.sql.Date date, Type type,JsonSerializationContext context) {
			// Renders java.sql.Date as yyyy-mm-dd text.
			return new JsonPrimitive(date.toString());
		}
	}
}
