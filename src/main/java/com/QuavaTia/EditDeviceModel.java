package com.QuavaTia;

import com.RalveTra.ToolsClass;

/**
 * Request body for editing a device, carrying both the old and the new serial number.
 */
public class EditDeviceModel {
    public int UserId = -1;
    public String OldSerialNumber = "";
    public String NewSerialNumber = "";
    public String Token = "";
    public String Language = new ToolsClass().GetLanguage();
    /**
     * AppId is the same fixed "73" used across the request models here.
     */
    public String AppId = "73";
}
