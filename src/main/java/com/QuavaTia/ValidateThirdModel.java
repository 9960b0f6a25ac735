/*
 * Holds fields for a third-party login. The numeric ids and the type default to -1 and the strings
 * default to empty. The app id comes from Constant.APPID and the language comes from ToolsClass
 * when each instance is created.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class ValidateThirdModel {
	public String ThirdID="";
	public int ThirdType=-1;
	public String ThirdName="";
	public String ThirdImg="";
    public int UserID=-1;
    public String  LoginName="";
    public String Password="";
    public String AppId=Constant.APPID;
	public String Language=new ToolsClass().GetLanguage();

}
