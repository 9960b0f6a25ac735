/*
 * Carries a device id and token for device details; language and app id fill in at construction.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

/**
 * 获取设备信息
 *
 */
public class SetDeviceInfoModel {
    public int DeviceId;
    public String Token;
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
