/*
 * Carries a user id, the old and new serial numbers and a token; language and app id fill in at
 * construction.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class EditDeviceModel {
    public int UserId = -1;
    public String OldSerialNumber = "";
    public String NewSerialNumber = "";
    public String Token = "";
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
