/*
 * Posts a RequestListModel as JSON to the "AuthShare/Process" route and reports the outcome as a
 * state code. Process stores the reply text, and returnState parses whatever Process last stored.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.RequestListModel;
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

public class ProcessDAL {
	
	private String resultString = null;
	private Gson gson;
	
	/**
	 * Serializes the model twice, once for the log and once for the body. Both use the same Gson,
	 * so the logged text matches what is posted unless the model changes in between.
	 */
	public String Process(RequestListModel model) {
		
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
			.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "Process:Json="+gson.toJson(model));
		
HttpURLConnectionJson Connection = new HttpURLConnectionJson("AuthShare/Process",gson.toJson(model));
		
		try {
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "Process:result="+resultString);
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from doPost ends here, including unchecked ones, and resultString is
			// left untouched.
			return "NetworkError";
		}
		
	}
	
	public int returnState() {
		ResolveData resolveData=new ResolveData();
		// Before Process has received a reply, this passes null to ResolveData.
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
