/*
 * Posts an ExceptionTypeListRequestModel as JSON to ExceptionMessage/ExceptionType and keeps the
 * reply in resultString. returnState and returnReturnExceptionTypeModel both parse that stored
 * text with their own ResolveData. They can be called in either order, but only after
 * ExceptionType has produced a reply. If doPost throws, the method returns NetworkError and the
 * parsers keep seeing the previous reply, or null.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.ExceptionTypeListRequestModel;
import com.QuavaTia.ReturnExceptionTypeModel;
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

public class ExceptionTypeDAL {
	//返回的字符串
	private String resultString = null;
	private Gson gson;
	//获取Obj数据
	public String ExceptionType(ExceptionTypeListRequestModel Obj) {
		String ActionName = "ExceptionMessage/ExceptionType";
		// java.sql.Date fields are sent as yyyy-mm-dd text through SQLDateSerializer, not in the
		// DateFormat.LONG style.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		// Logs the outgoing JSON under a request label; the body actually posted comes from a
		// second toJson call on the next line.
		Log.i("HttpURLConnection", "ExceptionTypeDAL:request="+gson.toJson(Obj));		
		HttpURLConnectionJson Connection = new HttpURLConnectionJson(ActionName,gson.toJson(Obj));
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "ExceptionType:result="+resultString);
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
	/**
	 * Returns whatever ResolveData builds from the stored reply text; this class adds no checks of
	 * its own.
	 */
	public ReturnExceptionTypeModel returnReturnExceptionTypeModel(){
		ResolveData ResolveData = new ResolveData();
		ReturnExceptionTypeModel returnReturnExceptionTypeModel = ResolveData.returnReturnExceptionTypeModel(resultString);
		return returnReturnExceptionTypeModel;
	}
	 public class SQLDateSerializer implements JsonSerializer<Date> {
	    @Override 
	    public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
	        return new JsonPrimitive(date.toString());
	    }
	}
}
