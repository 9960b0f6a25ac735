/*
 * Holds a device's details: id, phones, avatar, name, model, car user and number, serial, expiry,
 * speed limit, creation time, address and context data. Nothing is defaulted, so DeviceId starts
 * at 0 and every string at null.
 */
package com.QuavaTia;

public class GetDeviceInfoModel {
    public int DeviceId;
    public String CellPhone;
    public String PhoneNum;
    public String Avatar;
    public String Name;
    public String Model;
    public String CarUsername;
    public String ModelName;
    public String CarNum;
    public String Sn;
    public String ExpireTime;
    public String SpeedLimit;
    public String CreateTime;
    public String Address;
    public String DataContext;
}
