/*
 * Carries an id, login type and token for service provider data; language and app id fill in at
 * construction.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class SetServiceProviderModel {
    public int Id;
    public int LoginType;
    public String Token;
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
