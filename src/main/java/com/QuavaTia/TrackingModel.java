/*
 * Holds a tracked device's live state: name, icon, status, battery, position, speed, course,
 * distance, ACC, stop flag and device time, plus Show flags for speed, battery and data type.
 */
package com.QuavaTia;

public class TrackingModel {
    public int DeviceId;
    public int DataType;
    public int Status;
    public String DeviceName;
    public String Icon;
    public String LastCommunication;
    /**
     * Battery is an int here, while DeviceListModel keeps it as a string.
     */
    public int Battery;
    public String Latitude;
    public String Longitude;
    public String Speed;
    public String Course;
    public String Distance;
    public int Acc;
    public int IsStop;
    public String OLat;
    public String OLng;
    public String DeviceUtcDate;
    public int ShowSpeed;
    public int ShowBattery;
    public int ShowDataType;
}
