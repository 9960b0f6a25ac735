/*
 * Carries a user id and token for sub-users; language and app id fill in at construction.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class SetSubUsersModel {
    public int UserId;
    public String Token;
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
