/*
 * Requests one travel record. SingleTravel posts a SingleTravelGetModel as JSON to
 * "Obd/SingleTravel" and stores the reply text. returnState and returnSingleTravelModel later
 * parse that text through ResolveData.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.SingleTravelGetModel;
import com.QuavaTia.SingleTravelModel;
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

public class SingleTravelDAL {
	
	private String resultString=null;
	
	private Gson gson;
	
	public String SingleTravel(SingleTravelGetModel getModel){
		
		// A new Gson is built for each call. Its adapter is the inner SQLDateSerializer, created
		// with this SingleTravelDAL as its enclosing instance.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "SingleTravel:Json="+gson.toJson(getModel));
		
		HttpURLConnectionJson Connection=new HttpURLConnectionJson("Obd/SingleTravel",gson.toJson(getModel));

		try {
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "SingleTravel:result="+resultString);
			// The raw reply is returned as well as stored, so a caller can inspect it directly or
			// use the accessors.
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
	
	public SingleTravelModel returnSingleTravelModel(){
		ResolveData resolveData=new ResolveData();
		return resolveData.returnSingleTravelModel(resultString);
	}
	
	public class SQLDateSerializer implements JsonSerializer<Date> {
		  @Override
		  public JsonElement serialize(Date src, Type typeOfSrc,
		      JsonSerializationContext context) {
		    // For a java.sql.Date, toString gives year-month-day with no time or zone part.
		    return new JsonPrimitive(src.toString());
		  }
	}

}
