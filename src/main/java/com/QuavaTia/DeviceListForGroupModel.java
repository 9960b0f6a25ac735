/*
 * Carries a user id, search keyword and token; Language is taken from ToolsClass at construction.
 */
package com.QuavaTia;

import com.RalveTra.ToolsClass;

public class DeviceListForGroupModel {
    public int UserId = -1;
    public String Keyword = "";
    public String Token = "";
    public String Language = new ToolsClass().GetLanguage();
}
