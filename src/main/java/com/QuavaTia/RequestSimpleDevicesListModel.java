/*
 * Carries a user id and token for the simple device list; language and app id fill in at
 * construction.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class RequestSimpleDevicesListModel {
    public int UserId = -1;
    public String Token = "";
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
