/*
 * Carries a user id, device id and token; language and app id fill in at construction.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class RemoveDevcieModel {
    public int UserId = -1;
    public int DeviceId = -1;
    public String Token = "";
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
