/*
 * Carries a name and password; app id and language are set as each instance is built.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

/**
 * 用户登陆
 *
 */
public class LoginModel {
    public String Name = "";
    public String Pass = "";
    public String AppId = Constant.APPID;
    public String Language = new ToolsClass().GetLanguage();
}
