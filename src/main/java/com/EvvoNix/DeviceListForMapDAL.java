/*
 * Sends a DeviceListForMapModel as JSON to the Device/DeviceListForMap action and keeps the raw
 * reply so it can be parsed afterwards. DeviceListForMap must run first. It stores the reply in
 * resultString, and returnState, returnMessageCount and returnDeviceListReturnModel each hand that
 * same stored text to a fresh ResolveData. A failed post leaves resultString as it was, so the
 * parsers then read the previous reply, or null if no post has succeeded yet.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.DeviceListForMapModel;
import com.QuavaTia.DeviceListReturnModel;
import com.RalveTra.HttpURLConnectionJson;
import com.RalveTra.ResolveData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;

public class DeviceListForMapDAL {
	//返回的字符串
	private String resultString = null;
	/**
	 * Rebuilt on each request and read only inside DeviceListForMap, so it carries no state from
	 * one call to the next.
	 */
	private Gson gson;
	//获取Obj数据
	public String DeviceListForMap(DeviceListForMapModel Obj) {
		String ActionName = "Device/DeviceListForMap";
		// java.sql.Date fields are written through SQLDateSerializer as their toString form,
		// yyyy-mm-dd, while DateFormat.LONG styles other dates.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		Log.i("HttpURLConnection", "DeviceListForMap:Json="+gson.toJson(Obj));	
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "DeviceListForMap:result="+resultString);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers compare the result against this literal text to detect a failed post;
			// resultString is not changed on this path.
			return "NetworkError";
		}
		return resultString;
	}
	//解析返回的State值
	public int returnState(){
		ResolveData ResolveData = new ResolveData ();
		int returnState = ResolveData.returnState(resultString);
		return returnState;
	}
	/*检查推送未读取数量*/
	public String returnMessageCount(){
		ResolveData ResolveData = new ResolveData ();
		String returnMessageCount= ResolveData.returnMessageCount(resultString);
		return returnMessageCount;
	}
	public DeviceListReturnModel returnDeviceListReturnModel(){
		ResolveData ResolveData = new ResolveData();
		DeviceListReturnModel returnDeviceListModel = ResolveData.returnDeviceListReturnModel(resultString);
		return returnDeviceListModel;
	}
	public class SQLDateSerializer implements JsonSerializer<Date> {
	    @Override 
	    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
	        return new JsonPrimitive(date.toString());
	    }
	}
}
