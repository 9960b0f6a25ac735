/*
 * Sends a SetTrackingModel as JSON to the "Location/Tracking" route and keeps the reply. The reply
 * can be read back as a state code or as a TrackingReturnModel through ResolveData. Tracking must
 * return before either accessor reflects this request.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.SetTrackingModel;
import com.QuavaTia.TrackingReturnModel;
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

public class TrackingDAL {
	
	private String resultString =null;
	private Gson gson;
	
	/**
	 * The model is turned into JSON twice, once for the log and once for the body. A model that
	 * changes between the two calls would log text that differs from what is sent.
	 */
	public String Tracking(SetTrackingModel setTrackingModel) {

		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "SetTrackingModel:Json="+gson.toJson(setTrackingModel));
		
		HttpURLConnectionJson Connection=new HttpURLConnectionJson("Location/Tracking",gson.toJson(setTrackingModel));

		try {
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "SetTrackingModel:result="+resultString);
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			return "NetworkError";
		}
		
	}
	
	/**
	 * With no prior Tracking reply, this hands null to ResolveData.
	 */
	public int returnState() {
		ResolveData resolveData=new ResolveData();
		return resolveData.returnState(resultString);
	}
	
	public TrackingReturnModel returnTrackingReturnModel(){
		ResolveData resolveData=new ResolveData();
		// Parses the full stored reply each time it is called.
		return resolveData.returnTrackingReturnModel(resultString);
	}
	
	/**
	 * Only java.sql.Date is matched here. A java.util.Date field falls under the LONG style set on
	 * the builder.
	 */
	public class SQLDateSerializer implements JsonSerializer<Date> {
		  @Override
		  public JsonElement serialize(Date src, Type typeOfSrc,
		      JsonSerializationContext context) {
		    return new JsonPrimitive(src.toString());
		  }
	}

}
