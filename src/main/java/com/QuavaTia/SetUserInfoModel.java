/*
 * Carries a user id, third-party type and id, and a token; the ints start at -1, and language and
 * app id fill in at construction.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

/**
 * 获取用户相关信息
 *
 */
public class SetUserInfoModel {
    public int UserId = -1;
    public int ThirdType = -1;
    public String ThirdID = "";
    public String Token = "";
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
