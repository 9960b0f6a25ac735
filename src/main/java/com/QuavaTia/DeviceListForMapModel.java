/*
 * Carries user id, login type, keyword, map type, token and language, none defaulted, so ints
 * start at 0 and strings null.
 */
package com.QuavaTia;

/**
 * 获取对应的设备信息
 *
 */

public class DeviceListForMapModel {
    public int UserId;
    public int LoginType;
    public String Keyword;
    public String MapType;
    public String Token;
    public String Language;
}
