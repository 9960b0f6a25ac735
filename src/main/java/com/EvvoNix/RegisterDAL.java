/*
 * Registers a user by posting a RegisterModel as JSON to "User/Register", then offers several
 * views of the same stored reply. Register must run first. Each accessor builds its own
 * ResolveData and parses resultString again, so reading the state, user id, token, model and
 * message parses the text once per accessor call.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.RegisterModel;
import com.QuavaTia.RegisterUserModel;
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

public class RegisterDAL {
	
	private String resultString=null;
	private Gson gson;
	
	/**
	 * Returns the raw reply, or "NetworkError" when posting throws. Only a raw reply is ever kept
	 * for the accessors.
	 */
	public String Register(RegisterModel model) {
		
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();
		
		Log.i("HttpURLConnection", "Register:Json="+gson.toJson(model));
		
		HttpURLConnectionJson Connection=new HttpURLConnectionJson("User/Register",gson.toJson(model));

		try {
			resultString=Connection.doPost();
			
			Log.i("HttpURLConnection", "Register:result="+resultString);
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
	
	/**
	 * Like the other accessors, it reflects the last Register call that got a reply, not a later
	 * failed one.
	 */
	public int returnUserId(){
		ResolveData resolveData=new ResolveData();
		return resolveData.returnUserId(resultString);
	}
	
	public String returnAccessToken(){
		ResolveData resolveData=new ResolveData();
		return resolveData.returnAccessToken(resultString);
	}

	public RegisterUserModel returnRegisterUserModel() {
		ResolveData resolveData=new ResolveData();
		return resolveData.returnRegisterUserModel(resultString);
	}
	
	public String returnMessage() {
		ResolveData resolveData=new ResolveData();
		return resolveData.returnMessage(resultString);
	}
	
	/**
	 * This is an inner, non-static class, so each instance needs an enclosing RegisterDAL.
	 * Register supplies one by creating the serializer from inside an instance method.
	 */
	public class SQLDateSerializer implements JsonSerializer<Date> {
		  @Override
		  public JsonElement serialize(Date src, Type typeOfSrc,
		      JsonSerializationContext context) {
		    return new JsonPrimitive(src.toString());
		  }
	}

}
