/*
 * Carries language, app id and token; the first two are filled in when constructed.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class ExceptionTypeListRequestModel {
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
    public String Token = "";
}
