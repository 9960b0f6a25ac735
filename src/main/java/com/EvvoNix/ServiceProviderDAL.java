/*
 * Posts a SetServiceProviderModel as JSON to "CarInfo/ServiceProvider" and keeps the reply.
 * returnState gives the state code and returnServiceProviderModel gives the parsed
 * ServiceProviderModel, both from that stored reply, so both must follow a ServiceProvider call.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.ServiceProviderModel;
import com.QuavaTia.SetServiceProviderModel;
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

public class ServiceProviderDAL {
	
	/**
	 * Shared by the request method and both accessors. It is the only state carried from one call
	 * to the next, apart from the gson field.
	 */
	private String resultString=null;
	
	private Gson gson;
	
	public String ServiceProvider(SetServiceProviderModel getModel){
		
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "ServiceProvider:Json="+gson.toJson(getModel));
		
		// The route and the JSON body are fixed when the connection object is built, and the
		// request is only sent by doPost below.
		HttpURLConnectionJson Connection=new HttpURLConnectionJson("CarInfo/ServiceProvider",gson.toJson(getModel));
		
		try {
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "ServiceProvider:result="+resultString);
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
	
	public ServiceProviderModel returnServiceProviderModel(){
		ResolveData resolveData=new ResolveData();
		// Receives null if ServiceProvider has not yet had a reply.
		return resolveData.returnServiceProviderModel(resultString);
	}
	
	public class SQLDateSerializer implements JsonSerializer<Date> {
		  @Override
		  public JsonElement serialize(Date src, Type typeOfSrc,
		      JsonSerializationContext context) {
		    return new JsonPrimitive(src.toString());
		  }
	}

}
