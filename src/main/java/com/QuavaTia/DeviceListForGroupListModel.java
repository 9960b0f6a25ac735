/*
 * Holds one device entry inside a group: id, name, plate, serial number and status.
 */
package com.QuavaTia;

public class DeviceListForGroupListModel {
    public int Id;
    public String DeviceName;
    public String LicensePlateNo;
    public String Serialnumber;
    public int Status;
}
