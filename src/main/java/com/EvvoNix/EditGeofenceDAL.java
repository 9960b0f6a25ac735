/*
 * Posts a GeofenceRequestModel as JSON to Geofence/EditGeofence and holds the reply text so
 * returnState can read the result code from it afterwards. EditGeofence must be called before
 * returnState. When doPost throws, the method returns NetworkError, and returnState still sees
 * whatever reply was stored before, or null.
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
import java.sql.Date;
import java.text.DateFormat;

public class EditGeofenceDAL {
	//返回的字符串
	private String resultString = null;
	private Gson gson;
	//编辑围栏操作
	public String EditGeofence(GeofenceRequestModel Obj) {
		String ActionName = "Geofence/EditGeofence";
		// java.sql.Date values become yyyy-mm-dd strings through SQLDateSerializer;
		// DateFormat.LONG only styles other dates.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		Log.i("HttpURLConnection", "EditGeofence:Json=" + gson.toJson(Obj));	
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		try {
			// resultString is assigned only when doPost returns normally, and that assignment is
			// what lets a later returnState see the outcome of this call.
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "EditGeofence:result=" + resultString);
		} catch (Exception e) {
			e.printStackTrace();
			return "NetworkError";
		}
		return resultString;
	}
	//解析返回的State值
	public int returnState(){
		// A new ResolveData is created for each call; nothing is cached between parses.
		ResolveData ResolveData = new ResolveData ();
		int returnState = ResolveData.returnState(resultString);
		return returnState;
	}
	public class SQLDateSerializer implements JsonSerializer<Date> {
	    @Override 
	    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
	        return new JsonPrimitive(date.toString());
	    }
	}
}
