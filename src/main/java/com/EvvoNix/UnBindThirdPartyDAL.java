/*
 * Unbinds a third-party link by posting a ValidateThirdModel as JSON to
 * "ThirdParty/UnBindThirdParty". returnState then reads the state code from the reply that call
 * stored.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.ValidateThirdModel;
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

public class UnBindThirdPartyDAL {
	
	private String resultString=null;
	private Gson gson;
	
/**
 * Returns the raw reply or "NetworkError". Only a raw reply, never the marker, is written to
 * resultString.
 */
public String UnBindThirdParty(ValidateThirdModel validateThirdModel){
		
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "UnBindThirdParty:Json="+gson.toJson(validateThirdModel));
		
		// Builds the JSON again for the body instead of reusing the logged string, so each
		// reflects the model as it is at that moment.
		HttpURLConnectionJson Connection=new HttpURLConnectionJson("ThirdParty/UnBindThirdParty",gson.toJson(validateThirdModel));

		try {
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "UnBindThirdParty:result="+resultString);
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			return "NetworkError";
		}
		
	}
	
	public int returnState() {
		ResolveData resolveData=new ResolveData();
		// Must follow UnBindThirdParty, or it parses null or an older reply.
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
