/*
 * Carries a device id, trip id, time range and token for one trip; MaxCount defaults to 50, and
 * map type, language and app id fill in at construction.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class SingleTravelGetModel {
    public int DeviceId;
    public String Start;
    public String End;
    public String Token;
    public int MaxCount = 50;
    public String MapType = Constant.MapType;
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
    public int TravelId;
}
