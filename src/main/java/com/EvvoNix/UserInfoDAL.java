/*
 * Fetches user information. UserInfo posts a SetUserInfoModel as JSON to "User/UserInfo" and
 * stores the reply. returnState and returnUserInfoReturnModel then parse that stored reply through
 * ResolveData.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.SetUserInfoModel;
import com.QuavaTia.UserInfoReturnModel;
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

public class UserInfoDAL {
	
	/**
	 * Null until a UserInfo call receives a reply, then replaced by each later reply.
	 */
	private String resultString=null;
	private Gson gson;
	
	public String UserInfo(SetUserInfoModel model){
		
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "UserInfo:Json="+gson.toJson(model));
		
		HttpURLConnectionJson Connection=new HttpURLConnectionJson("User/UserInfo",gson.toJson(model));

		try {
			// If doPost throws, this assignment and the result log are skipped and control jumps
			// to the catch.
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "UserInfo:result="+resultString);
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
	
	public UserInfoReturnModel returnUserInfoReturnModel(){
		ResolveData resolveData=new ResolveData();
		// Reads the same stored text as returnState, so after a single UserInfo call both describe
		// the same reply.
		return resolveData.returnUserInfoReturnModel(resultString);
	}
	
	public class SQLDateSerializer implements JsonSerializer<Date> {
		  @Override
		  public JsonElement serialize(Date src, Type typeOfSrc,
		      JsonSerializationContext context) {
		    // The value becomes a plain JSON string, not a number or an object.
		    return new JsonPrimitive(src.toString());
		  }
	}

}
