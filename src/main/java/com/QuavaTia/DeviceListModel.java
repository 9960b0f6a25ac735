/*
 * Holds one device's state for a list: identity, group, position, speed, course, battery, ACC,
 * last contact and display flags. Nothing is defaulted, so ints start at 0, strings null and
 * IsOffSet false.
 */
package com.QuavaTia;

/**
 * 设备列表
 *
 */
public class DeviceListModel {
    public int DataType;
    public int GroupId;
    public int Id;
    public int Status;
    public String CarNo;
    public String Latitude;
    public String Longitude;
    public String Speed;
    public int IsStop;
    public int IsCarDevice;
    public String Icon;
    public String Logo;
    public String Name;
    public String Type;
    public int TypeValue;
    public String Course;
    public String SerialNumber;
    public String Sim;
    public String Battery;
    public String LastCommunication;
    public int Acc;
    /**
     * OLat and OLng form a second coordinate pair beside Latitude and Longitude, all kept as
     * strings.
     */
    public String OLat;
    public String OLng;
    public String DeviceUtcTime;
    public boolean IsOffSet;
    public int IsShowAcc;
    public int Model;
}
