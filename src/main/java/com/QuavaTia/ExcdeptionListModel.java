/*
 * Holds one exception record: device, fence and exception ids, notification type, place, message,
 * dates and the names of user, device, fence and model.
 */
package com.QuavaTia;

public class ExcdeptionListModel {
    public int Deleted;
    public int FenceNo;
    public int GeoFenceID;
    public int DeviceID;
    public int ExceptionID;
    public int NotificationType;
    public String Address;
    public String DeviceDate;
    public String Lat;
    public String Lng;
    public String Message;
    public String CreateDate;
    public String UserName;
    public String DeviceName;
    public String GeoName;
    public String ExceptionName;
    public String SerialNumber;
    public String Avatar;
    /**
     * OLng and OLat form a second coordinate pair next to Lat and Lng, all kept as strings.
     */
    public String OLng;
    public String OLat;
    public String Nickname;
    public String ModelName;
}
