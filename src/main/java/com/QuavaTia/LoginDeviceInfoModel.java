/*
 * Holds a device login result: state and login type starting at -1, access token and device info.
 */
package com.QuavaTia;

/**
 * 登录设备相关信息
 *
 */
public class LoginDeviceInfoModel {
    public DeviceInfoModel Item;
    public int State = -1;
    public int LoginType = -1;
    public String AccessToken = "";
}
