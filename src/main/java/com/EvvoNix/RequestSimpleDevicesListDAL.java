/*
 * Fetches a simple device list. getSimpleDevicesList posts a RequestSimpleDevicesListModel as JSON
 * to "Device/SimpleListDevice" and stores the reply text. returnState and
 * returnSimpleDeviceListModel both read that stored text, each through a new ResolveData, so they
 * describe the same reply as long as no other request runs between them.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.RequestSimpleDevicesListModel;
import com.QuavaTia.ReturnSimpleDeviceListModel;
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

public class RequestSimpleDevicesListDAL {
	
	private String resultString =null;
	private Gson gson;
	
	/**
	 * Each call replaces the gson field, so it always holds the instance from the most recent
	 * call.
	 */
	public String getSimpleDevicesList(RequestSimpleDevicesListModel model) {

		
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "RequstSimpleDevicesList:Json="+gson.toJson(model));
		
		HttpURLConnectionJson Connection=new HttpURLConnectionJson("Device/SimpleListDevice",gson.toJson(model));

		try {
			// resultString is assigned only after doPost returns. A thrown exception skips both
			// this assignment and the result log.
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "RequstSimpleDevicesList:result="+resultString);
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			return "NetworkError";
		}
		
	}
	
	public int returnState() {
		ResolveData resolveData=new ResolveData();
		return resolveData.returnState(resultString);
	}
	
	public ReturnSimpleDeviceListModel returnSimpleDeviceListModel() {
		ResolveData resolveData=new ResolveData();
		// Parses the whole stored reply text again on every call.
		return resolveData.returnSimpleDeviceListModel(resultString);
	}
	
	
	public class SQLDateSerializer implements JsonSerializer<Date> {
		  @Override
		  public JsonElement serialize(Date src, Type typeOfSrc,
		      JsonSerializationContext context) {
		    return new JsonPrimitive(src.toString());
		  }
	}

}
