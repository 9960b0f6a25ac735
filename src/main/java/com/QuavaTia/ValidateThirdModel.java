package com.QuavaTia;

import com.RalveTra.ToolsClass;

/**
 * Holds the fields for a third-party account check; -1 and empty strings mean "not set".
 */
public class ValidateThirdModel {
	public String ThirdID="";
	public int ThirdType=-1;
	public String ThirdName="";
	public String ThirdImg="";
    public int UserID=-1;
    public String  LoginName="";
    public String Password="";
    /**
     * A separate copy of the value in Constant.APPID, so change both together.
     */
    public String AppId="73";
	/**
	 * Read once per instance at construction, so a later language change is not picked up by an
	 * existing object.
	 */
	public String Language=new ToolsClass().GetLanguage();

}
