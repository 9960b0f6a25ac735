/*
 * Posts a ChangePasswordRequestModel as JSON to "User/ChangePassword" and keeps the raw reply for
 * returnState, which decodes it through ResolveData. Call ChangePassword first.
 */
package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.ChangePasswordRequestModel;
import com.RalveTra.HttpURLConnectionJson;
import com.RalveTra.ResolveData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;

//修改密码
public class ChangePasswordDAL {
	
	private Gson gson;
	private String resultString = null;

	/** 修改密码 */
	public String ChangePassword(ChangePasswordRequestModel changePasswordRequestModel) {
		
		// Gson is built per call, with SQLDateSerializer for java.sql.Date fields. Unlike the log
		// line, the request body below is this Gson's full serialization of the model.
		gson = new GsonBuilder().registerTypeAdapter(java.sql.Date.class, new SQLDateSerializer()).setDateFormat(DateFormat.LONG).create();
		// Only the account is logged; the old and new passwords stay out of the log.
		Log.i("HttpURLConnection", "ChangePassword:LoginType=" + changePasswordRequestModel.LoginType + ",Id=" + changePasswordRequestModel.Id);
		//开始对HttpURLConnection传递数据
		HttpURLConnectionJson Connection = new HttpURLConnectionJson("User/ChangePassword",gson.toJson(changePasswordRequestModel));
		try {
			resultString = Connection.doPost();
			Log.i("HttpURLConnection", "ChangePassword:result=" + resultString);
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			// The reply field stays as it was when doPost throws, so returnState afterwards sees
			// the earlier reply or null.
			return "NetworkError";
		}
	}
	
	/** 返回一个状态值 */
	public int returnState() {
		return new ResolveData().returnState(resultString);
	}
	
	/*******************
	 * 时间格式化
	 ******************/
	public class SQLDateSerializer implements JsonSerializer<java.sql.Date> {
		public JsonElement serialize(java.sql.Date date, Type type,JsonSerializationContext context) {
			// Writes the date in java.sql.Date's yyyy-mm-dd form instead of the LONG style set on
			// the builder.
			return new JsonPrimitive(date.toString());
		}
	}


}
