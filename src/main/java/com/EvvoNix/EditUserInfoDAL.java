/*
 * Sends a UserInfoModel to User/EditUserInfo as JSON, logs both directions under the
 * HttpURLConnection tag, and saves the reply for returnState to parse. The request method and
 * returnState share only resultString. As a result, returnState reports on the last reply that
 * arrived, not on a call that ended in NetworkError.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.UserInfoModel;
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

public class EditUserInfoDAL {
	//返回的字符串
	private String resultString = null;
	/**
	 * Not read outside EditUserInfo; each call replaces it with a newly built instance.
	 */
	private Gson gson;
	//获取Obj数据
	public String EditUserInfo(UserInfoModel Obj) {
		String ActionName = "User/EditUserInfo";
		// SQLDateSerializer writes java.sql.Date as yyyy-mm-dd text; DateFormat.LONG is the style
		// for other date types.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		Log.i("HttpURLConnection", "EditUserInfo:Json="+gson.toJson(Obj));	
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		// Only doPost sits in the try block; an exception from the connection constructor above is
		// not caught here.
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "EditUserInfo:result="+resultString);
		} catch (Exception e) {
			e.printStackTrace();
			return "NetworkError";
		}
		return resultString;
	}
	//解析返回的State值
	public int returnState(){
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
