/*
 * Creates a geofence by posting a GeofenceRequestModel as JSON to "Geofence/CreateGeofence". The
 * reply is kept in resultString for returnState to decode through ResolveData after the call.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.GeofenceRequestModel;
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

//创建围栏
public class CreateGeofenceDAL {
	
	private Gson gson;
	private String resultString = null;

	/** 创建围栏 */
	public String CreateGeofence(GeofenceRequestModel geofenceRequestModel) {
		
		// Each call builds its own Gson. For java.sql.Date fields, the SQLDateSerializer adapter
		// takes precedence over the LONG date style.
		gson = new GsonBuilder().registerTypeAdapter(java.sql.Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		Log.i("HttpURLConnection", "CreateGeofence:Json=" + gson.toJson(geofenceRequestModel));
		//开始对HttpURLConnection传递数据
		HttpURLConnectionJson Connection = new HttpURLConnectionJson("Geofence/CreateGeofence",gson.toJson(geofenceRequestModel));
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "CreateGeofence:result=" + resultString);
			// The same string is both returned and stored, so the caller can read it directly or
			// through returnState.
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure only the marker string comes back, and resultString keeps its earlier
			// value.
			return "NetworkError";
		}
	}
	
	/** 返回一个状态值 */
	public int returnState() {
		return new ResolveData().returnState(resultString);
	}
	
	/*******************
	 * 时间格式化
	 ******************/
	public class SQLDateSerializer implements JsonSerializer<java.sql.Date> {
		public JsonElement serialize(java.sql.Date date, Type type,JsonSerializationContext context) {
			return new JsonPrimitive(date.toString());
		}
	}


}
