package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.ExcdeptionListWhitoutCodeModel;
import com.QuavaTia.ExcdeptionListWhitoutCodeReturnModel;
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

/**
 * Fetches one page of alarms and keeps the reply so returnState and
 * returnExcdeptionListWhitoutCodeReturnModel can parse the same response.
 */
public class ExcdeptionListWhitoutCodeDAL {
	//返回的字符串
	private String resultString = null;
	private Gson gson;
	//获取Obj数据
	public String ExcdeptionListWhitoutCode(ExcdeptionListWhitoutCodeModel Obj) {
		String ActionName = "ExceptionMessage/ExcdeptionListWhitoutCode";
		// Built again on every call. The adapter writes java.sql.Date through SQLDateSerializer,
		// so setDateFormat does not affect that type.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		Log.i("HttpURLConnection", "ExcdeptionListWhitoutCode:request="+gson.toJson(Obj));
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		try {
			// resultString changes only when a reply arrives, so returnState and the parse method
			// always read the latest successful reply.
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "ExcdeptionListWhitoutCode:result="+resultString);
		} catch (Exception e) {
			e.printStackTrace();
			// The parse methods then still read the previous reply, or null before any success.
			return "NetworkError";
		}
		// The raw reply goes to the caller, who then reads it through returnState or the parse
		// method.
		return resultString;
	}
	//解析返回的State值
	public int returnState(){
		ResolveData ResolveData = new ResolveData();
		// -1 when nothing has been received yet or the reply has no State.
		int returnState = ResolveData.returnState(resultString);
		return returnState;
	}
	/**
	 * Parses the stored reply into a new model whose Items is never null on a bad reply.
	 */
	public ExcdeptionListWhitoutCodeReturnModel returnExcdeptionListWhitoutCodeReturnModel(){
		ResolveData ResolveData = new ResolveData();
		ExcdeptionListWhitoutCodeReturnModel returnModel = ResolveData.returnExcdeptionListWhitoutCodeReturnModel(resultString);
		return returnModel;
	}
	 /**
	  * Serializes a java.sql.Date as its toString text.
	  */
	 public class SQLDateSerializer implements JsonSerializer<Date> {
	    @Override 
	    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
	        // java.sql.Date.toString gives "yyyy-mm-dd" with no time part.
	        return new JsonPrimitive(date.toString());
	    }
	}
}
