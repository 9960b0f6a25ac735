/*
 * Carries a device's new name, phone, avatar, speed limit and contact details with a token; only
 * Language is set at construction.
 */
package com.QuavaTia;

import com.RalveTra.ToolsClass;

public class SetEditDeviceModel {
    public int DeviceId;
    public String DeviceName;
    public String PhoneNum;
    public String Avatar;
    public String Token;
    public String Language = new ToolsClass().GetLanguage();
    public String SpeedLimit;
    public String Contact;
    public String ContactPhone;
}
