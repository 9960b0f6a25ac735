/*
 * Turns reply text kept by the data-access classes, such as LoginDAL, into Gson models or single
 * fields. Every public method goes through parse, which swaps a null, blank or wrongly shaped
 * reply for a fixed JSON text, so callers can read a result even after a failed post. The field
 * readers then turn a missing or unreadable field into a fixed default.
 */
package com.RalveTra;

import com.QuavaTia.DeviceListForGroupReturnModel;
import com.QuavaTia.DeviceListReturnModel;
import com.QuavaTia.ExcdeptionListWhitoutCodeReturnModel;
import com.QuavaTia.GeofenceListReturnModel;
import com.QuavaTia.GetDeviceInfoReturnModel;
import com.QuavaTia.LoginDeviceInfoModel;
import com.QuavaTia.LoginUserInfoModel;
import com.QuavaTia.ObdTravelListResultModel;
import com.QuavaTia.RegisterUserModel;
import com.QuavaTia.ReturnExceptionTypeModel;
import com.QuavaTia.ReturnHistoryListModel;
import com.QuavaTia.ReturnSavePushSettingModel;
import com.QuavaTia.ReturnSimpleDeviceListModel;
import com.QuavaTia.ReturnSubUsersModel;
import com.QuavaTia.ServiceProviderModel;
import com.QuavaTia.SingleTravelModel;
import com.QuavaTia.TrackingReturnModel;
import com.QuavaTia.UserInfoReturnModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Parses a whole server reply into the named model, a new object on every call. Nothing here
 * throws: null, "", "NetworkError" or any other text that is not the expected JSON gives State -1
 * and an empty model (lists empty, not null).
 */
public class ResolveData {

	/**
	 * One Gson with default settings, shared by all calls on this instance; the callers shown make
	 * a new ResolveData for each read.
	 */
	private Gson gson = new Gson();

	/** Parses the reply, or the given empty JSON when the reply is not a JSON object of that type. */
	private <T> T parse(String json, Class<T> type, String empty) {
		// Gson throws on text that is not JSON of the expected shape, such as "NetworkError" read
		// as an object; the catch sends that case to the fallback.
		try {
			T model = gson.fromJson(json, type);
			// fromJson returns null instead of throwing for a null or empty reply, so that case
			// also needs the fallback.
			if (model != null) {
				return model;
			}
		} catch (Exception e) {
		}
		// The fallback texts are fixed, valid JSON; "{}" gives an object with every field left at
		// its default.
		return gson.fromJson(empty, type);
	}

	private <T> T parse(String json, Class<T> type) {
		return parse(json, type, "{}");
	}

	//解析返回的State值
	public int returnState(String json) {
		try {
			// A missing "State" makes get return null and the call throw, which reads as -1; for
			// example {"State":0} gives 0, while "NetworkError" falls back to {} and gives -1.
			return parse(json, JsonObject.class).get("State").getAsInt();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * A missing key or a JSON null value throws inside the try, so the caller gets the given
	 * default, not null.
	 */
	private String returnString(String json, String key, String empty) {
		try {
			return parse(json, JsonObject.class).get(key).getAsString();
		} catch (Exception e) {
			return empty;
		}
	}

	public String returnMessage(String json) {
		return returnString(json, "Message", "");
	}

	/*未读报警数量*/
	public String returnMessageCount(String json) {
		// A missing count reads as "0", not "" as the other text fields do.
		return returnString(json, "MessageCount", "0");
	}

	public String returnAccessToken(String json) {
		return returnString(json, "AccessToken", "");
	}

	public String returnAddressString(String json) {
		return returnString(json, "Address", "");
	}

	public int returnUserId(String json) {
		try {
			// Same as returnState: no UserId or a non-numeric one gives -1.
			return parse(json, JsonObject.class).get("UserId").getAsInt();
		} catch (Exception e) {
			return -1;
		}
	}

	public LoginUserInfoModel returnLoginUserInfoModel(String json) {
		return parse(json, LoginUserInfoModel.class);
	}

	public LoginDeviceInfoModel returnLoginDeviceInfoModel(String json) {
		return parse(json, LoginDeviceInfoModel.class);
	}

	public ExcdeptionListWhitoutCodeReturnModel returnExcdeptionListWhitoutCodeReturnModel(String json) {
		return parse(json, ExcdeptionListWhitoutCodeReturnModel.class);
	}

	public DeviceListReturnModel returnDeviceListReturnModel(String json) {
		// Here the fallback fills DeviceList with an empty array instead of leaving it at its
		// default.
		return parse(json, DeviceListReturnModel.class, "{\"DeviceList\":[]}");
	}

	public DeviceListForGroupReturnModel returnDeviceListForGroupReturnModel(String json) {
		return parse(json, DeviceListForGroupReturnModel.class, "{\"DeviceList\":[]}");
	}

	public ReturnExceptionTypeModel returnReturnExceptionTypeModel(String json) {
		return parse(json, ReturnExceptionTypeModel.class);
	}

	public GeofenceListReturnModel returnGeofenceListReturnModel(String json) {
		return parse(json, GeofenceListReturnModel.class);
	}

	public GetDeviceInfoReturnModel returnGetDeviceInfoReturnModel(String json) {
		return parse(json, GetDeviceInfoReturnModel.class);
	}

	public ReturnSavePushSettingModel returnSavePushSettingModel(String json) {
		return parse(json, ReturnSavePushSettingModel.class);
	}

	public ReturnHistoryListModel returnReturnHistoryListModel(String json) {
		// This fallback also sets State to -1 and Items to an empty array, so the model itself
		// reports the failure.
		return parse(json, ReturnHistoryListModel.class, "{\"State\":-1,\"Items\":[]}");
	}

	public ObdTravelListResultModel returnObdTravelListResultModel(String json) {
		return parse(json, ObdTravelListResultModel.class);
	}

	public RegisterUserModel returnRegisterUserModel(String json) {
		return parse(json, RegisterUserModel.class);
	}

	public ReturnSimpleDeviceListModel returnSimpleDeviceListModel(String json) {
		return parse(json, ReturnSimpleDeviceListModel.class);
	}

	public ServiceProviderModel returnServiceProviderModel(String json) {
		return parse(json, ServiceProviderModel.class);
	}

	public SingleTravelModel returnSingleTravelModel(String json) {
		return parse(json, SingleTravelModel.class);
	}

	public ReturnSubUsersModel returnReturnSubUsersModel(String json) {
		// The fallback fills Items with an empty array.
		return parse(json, ReturnSubUsersModel.class, "{\"Items\":[]}");
	}

	public TrackingReturnModel returnTrackingReturnModel(String json) {
		return parse(json, TrackingReturnModel.class);
	}

	public UserInfoReturnModel returnUserInfoReturnModel(String json) {
		return parse(json, UserInfoReturnModel.class);
	}
}
