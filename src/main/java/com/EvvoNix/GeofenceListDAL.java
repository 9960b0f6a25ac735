/*
 * A GeofenceListRequestModel is turned into JSON and posted, and the reply text is kept in
 * resultString. returnState and returnGeofenceListReturnModel then read the result code and the
 * list model from that same text, each through a new ResolveData. When doPost throws, GeofenceList
 * returns NetworkError and any earlier stored reply stays in place, so the parsers would describe
 * that earlier call.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.GeofenceListRequestModel;
import com.QuavaTia.GeofenceListReturnModel;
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

/**
 * Fetches the geofence list from Geofence/GeofenceList.
 */
public class GeofenceListDAL {
	//返回的字符串
	private String resultString = null;
	/**
	 * Assigned and used only within GeofenceList.
	 */
	private Gson gson;
	//获取Obj数据
	public String GeofenceList(GeofenceListRequestModel Obj) {
		String ActionName = "Geofence/GeofenceList";
		// SQLDateSerializer sends java.sql.Date as yyyy-mm-dd text; DateFormat.LONG styles other
		// date types.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		Log.i("HttpURLConnection", "GeofenceList:Json=" + gson.toJson(Obj));
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		try {
			// The two parsing methods depend on this assignment; the same text is also returned to
			// the caller.
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "GeofenceList:result=" + resultString);
		} catch (Exception e) {
			e.printStackTrace();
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
	/**
	 * Parses the last stored reply, so GeofenceList must run first or null is parsed.
	 */
	public GeofenceListReturnModel returnGeofenceListReturnModel(){
		ResolveData ResolveData = new ResolveData();
		GeofenceListReturnModel returnGeofenceListModel = ResolveData.returnGeofenceListReturnModel(resultString);
		return returnGeofenceListModel;
	}
	/**
	 * Non-static inner class, created once per GeofenceList call when the Gson builder is
	 * configured.
	 */
	public class SQLDateSerializer implements JsonSerializer<Date> {
	    @Override 
	    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
	        return new JsonPrimitive(date.toString());
	    }
	}
}
