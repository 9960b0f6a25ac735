/*
 * Holds a user id, serial number, SIM and token for adding a device; language and app id fill in
 * at construction.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class AddDeviceRequestModel {
    public int UserId = -1;
    public String SerialNumber = "";
    public String DeviceSim = "";
    public String Token = "";
    /**
     * Read once when the object is built, so a later language change does not reach an existing
     * instance.
     */
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
