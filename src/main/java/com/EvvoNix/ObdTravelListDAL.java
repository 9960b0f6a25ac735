/*
 * Sends an ObdTravelListGetModel as JSON through HttpURLConnectionJson to the "Obd/ObdTravelList"
 * route and keeps the raw reply text in a field. ObdTravelList must run first. returnState and
 * returnObdTravelListResultModel then each hand that stored text to a new ResolveData to be
 * parsed.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.ObdTravelListGetModel;
import com.QuavaTia.ObdTravelListResultModel;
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

public class ObdTravelListDAL {
	
	/**
	 * Set only when doPost returns normally. After a thrown exception it still holds the previous
	 * reply, or null if no call has ever succeeded.
	 */
	private String resultString=null;
	
	private Gson gson;
	
	public String ObdTravelList(ObdTravelListGetModel getModel){

		// Rebuilt on every call. java.sql.Date values go through SQLDateSerializer, while the LONG
		// style covers java.util.Date fields.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "ObdTravelList:Json="+gson.toJson(getModel));
		
		HttpURLConnectionJson Connection=new HttpURLConnectionJson("Obd/ObdTravelList",gson.toJson(getModel));

		try {
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "ObdTravelList:result="+resultString);
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			// Failures come back as this marker string rather than as an exception, so callers
			// must compare the return value against it.
			return "NetworkError";
		}
		
	}
	
	public int returnState() {
		ResolveData resolveData=new ResolveData();
		return resolveData.returnState(resultString);
	}
	
	public ObdTravelListResultModel returnObdTravelListResultModel(){
		ResolveData resolveData=new ResolveData();
		return resolveData.returnObdTravelListResultModel(resultString);
	}
	
	public class SQLDateSerializer implements JsonSerializer<Date> {
		  @Override
		  public JsonElement serialize(Date src, Type typeOfSrc,
		      JsonSerializationContext context) {
		    // java.sql.Date.toString gives the zero-padded year-month-day form with no time part.
		    return new JsonPrimitive(src.toString());
		  }
	}

}
