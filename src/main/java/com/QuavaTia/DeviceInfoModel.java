/*
 * Holds one device's id, name, login name and time zone, all unset until assigned.
 */
package com.QuavaTia;

/**
 * 登录设备信息
 *
 */
public class DeviceInfoModel {
    public int DeviceId;
    public String DeviceName;
    public String LoginName;
    public String Timezone;
}
