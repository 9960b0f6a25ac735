package com.QuavaTia;

import com.RalveTra.ToolsClass;

/**
 * Request with only language, app id and token.
 */
public class ExceptionTypeListRequestModel {
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = "73";
    public String Token = "";
}
