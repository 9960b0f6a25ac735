/*
 * Holds one device's id, phone, name and serial number.
 */
package com.QuavaTia;

public class SimpleDeviceListModel {
    public int DeviceId;
    public String Phone;
    public String DeviceName;
    public String SerialNumber;
}
