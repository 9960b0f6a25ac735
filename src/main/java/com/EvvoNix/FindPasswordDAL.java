/*
 * Posts a FindPasswordRequestModel as JSON to User/FindPassword and keeps the reply so returnState
 * can extract its result code. The request must come first, because returnState only parses the
 * stored resultString. A failed post returns NetworkError and leaves that stored value untouched.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.FindPasswordRequestModel;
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

public class FindPasswordDAL {
	//返回的字符串
	private String resultString = null;
	private Gson gson;
	//获取Obj数据
	public String FindPassword(FindPasswordRequestModel Obj) {
		String ActionName = "User/FindPassword";
		// java.sql.Date values go out as yyyy-mm-dd text through SQLDateSerializer;
		// DateFormat.LONG only styles other dates.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		// The full request JSON is written to the log here, including every field Gson serializes
		// from the model.
		Log.i("HttpURLConnection", "FindPassword:Json="+gson.toJson(Obj));	
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "FindPassword:result="+resultString);
		} catch (Exception e) {
			e.printStackTrace();
			// NetworkError is a plain string, so callers tell a failure from a reply by comparing
			// text.
			return "NetworkError";
		}
		return resultString;
	}
	//解析返回的State值
	public int returnState(){
		// Each call parses resultString again from scratch with a new ResolveData.
		ResolveData ResolveData = new ResolveData ();
		int returnState = ResolveData.returnState(resultString);
		return returnState;
	}
	public class SQLDateSerializer implements JsonSerializer<Date> {
	    @Override 
	    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
	        return new JsonPrimitive(date.toString());
	    }
	}
}
