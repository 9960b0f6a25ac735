/*
 * Posts a SetSubUsersModel as JSON to "User/SubUsers" and keeps the reply so that returnState and
 * returnReturnSubUsersModel can parse it afterwards. Both accessors read only the text stored by
 * the last SubUsers call that got a reply.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.ReturnSubUsersModel;
import com.QuavaTia.SetSubUsersModel;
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

public class SubUsersDAL {
	
	private String resultString=null;
	
	private Gson gson;

	public String SubUsers(SetSubUsersModel setSubUsersModel) {
		
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "SubUsers:Json="+gson.toJson(setSubUsersModel));
		
		// doPost is the only call inside the try. Exceptions from building the JSON or the
		// connection object therefore reach the caller instead of becoming "NetworkError".
		HttpURLConnectionJson Connection=new HttpURLConnectionJson("User/SubUsers",gson.toJson(setSubUsersModel));

		try {
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "SubUsers:result="+resultString);
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			// Because resultString is not reset here, a failed call leaves the accessors
			// describing the previous reply.
			return "NetworkError";
		}

	}
	
	public int returnState() {
		ResolveData resolveData=new ResolveData();
		return resolveData.returnState(resultString);
	}
	
	public ReturnSubUsersModel returnReturnSubUsersModel(){
		ResolveData resolveData=new ResolveData();
		// Uses a new ResolveData on each call, and no parsed result is cached in this class.
		return resolveData.returnReturnSubUsersModel(resultString);
	}
	
	public class SQLDateSerializer implements JsonSerializer<Date> {
		  @Override
		  public JsonElement serialize(Date src, Type typeOfSrc,
		      JsonSerializationContext context) {
		    return new JsonPrimitive(src.toString());
		  }
	}

}
