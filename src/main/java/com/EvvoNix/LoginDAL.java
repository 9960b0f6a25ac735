package com.EvvoNix;

import android.util.Log;

import com.QuavaTia.LoginDeviceInfoModel;
import com.QuavaTia.LoginModel;
import com.QuavaTia.LoginUserInfoModel;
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
 * Posts a LoginModel to "User/Login"; the return methods parse the reply stored by the last
 * successful Login call (a user login or a device login, told apart by LoginType).
 */
public class LoginDAL {

	private String resultString = null;
	private Gson gson;

	public String Login(LoginModel loginModel) {

		// A new Gson on every call. The Date adapter takes precedence over setDateFormat for
		// java.sql.Date.
		gson = new GsonBuilder().registerTypeAdapter(Date.class, new SQLDateSerializer())
				.setDateFormat(DateFormat.LONG).create();

		Log.i("HttpURLConnection", "Login:Json=" + gson.toJson(loginModel));

		// The posted body is a second toJson of the same model, equal to the logged text.
		HttpURLConnectionJson Connection = new HttpURLConnectionJson("User/Login", gson.toJson(loginModel));

		try {
			// A failure keeps the previous reply (or null) in resultString.
			resultString = Connection.doPost();

			Log.i("HttpURLConnection", "Login:result=" + resultString);
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			// Callers check for this text instead of catching an exception. returnState then still
			// reads the older reply, or -1 when there is none.
			return "NetworkError";
		}

	}

	//解析返回的State值
	public int returnState() {
		ResolveData resolveData = new ResolveData();
		// -1 before any successful Login, or when the reply has no State.
		return resolveData.returnState(resultString);
	}

	/**
	 * 0 = user login, 1 = device login, -1 when the reply has none.
	 */
	public int returnloginType() {
		ResolveData resolveData = new ResolveData();
		// Parses the whole reply again just to read LoginType. Each return method reparses and
		// gives a new object.
		return resolveData.returnLoginUserInfoModel(resultString).LoginType;
	}

	public String returnAccessToken() {
		ResolveData resolveData = new ResolveData();
		// "" when the reply has no AccessToken or is not JSON.
		return resolveData.returnAccessToken(resultString);
	}

	public LoginUserInfoModel returnLoginUserInfoModel() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnLoginUserInfoModel(resultString);
	}

	public LoginDeviceInfoModel returnLoginDeviceInfoModel() {
		ResolveData resolveData = new ResolveData();
		return resolveData.returnLoginDeviceInfoModel(resultString);
	}

	/**
	 * Emits java.sql.Date as yyyy-mm-dd text, overriding setDateFormat for that type.
	 */
	public class SQLDateSerializer implements JsonSerializer<Date> {
		@Override
		public JsonElement serialize(Date src, Type typeOfSrc,
				JsonSerializationContext context) {
			return new JsonPrimitive(src.toString());
		}
	}

}
