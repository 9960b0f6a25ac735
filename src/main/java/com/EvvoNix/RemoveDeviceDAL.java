/*
 * Posts a RemoveDevcieModel as JSON to "Device/RemoveSelfDevice" and keeps the reply. returnState
 * turns that reply into a state code through ResolveData, so call Remove before returnState.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.RemoveDevcieModel;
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

public class RemoveDeviceDAL {
	
	private String resultString =null;
	private Gson gson;
	
	/**
	 * Log lines use the tag "HttpURLConnection" and the prefix "RemoveDevcieModel", which follows
	 * the model's class name rather than the method name.
	 */
	public String Remove(RemoveDevcieModel model) {
		
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "RemoveDevcieModel:Json="+gson.toJson(model));
		
		HttpURLConnectionJson Connection = new HttpURLConnectionJson("Device/RemoveSelfDevice",gson.toJson(model));
		
		try {
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "RemoveDevcieModel:result="+resultString);
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			// The marker is returned but never stored. After a failure, returnState still parses
			// the earlier reply, or null.
			return "NetworkError";
		}
		
	}
	
	public int returnState() {
		ResolveData resolveData=new ResolveData();
		return resolveData.returnState(resultString);
	}
	
	public class SQLDateSerializer implements JsonSerializer<Date> {
		  @Override
		  public JsonElement serialize(Date src, Type typeOfSrc,
		      JsonSerializationContext context) {
		    return new JsonPrimitive(src.toString());
		  }
	}

}
