/*
 * Saves push settings by posting a SavePushSettingModel as JSON to "Push/SavePushSetting".
 * returnState then reads the state code from the reply that call stored.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.SavePushSettingModel;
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

public class SavePushSettingDAL {
	
	private String resultString =null;
	private Gson gson;
	
	public String SavePushSetting(SavePushSettingModel model) {

		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
			.setDateFormat(DateFormat.LONG).create();
		
		// Logged at info level under the shared "HttpURLConnection" tag, so request and reply
		// lines can be filtered together.
		Log.i("HttpURLConnection", "SavePushSettingModel="+gson.toJson(model));
		
HttpURLConnectionJson Connection = new HttpURLConnectionJson("Push/SavePushSetting",gson.toJson(model));
		
		try {
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "SavePushSettingModel:result="+resultString);
			// On success the same string is both stored for returnState and returned to the
			// caller.
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			// The caller sees this marker, while returnState still parses the last reply that did
			// arrive, or null.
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
