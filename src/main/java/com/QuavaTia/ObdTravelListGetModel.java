/*
 * Carries a device id, start and end, and a token for listing trips; map type, language and app id
 * fill in at construction.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class ObdTravelListGetModel {
    public int DeviceId;
    public String Start;
    public String End;
    public String Token;
    public String MapType = Constant.MapType;
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
