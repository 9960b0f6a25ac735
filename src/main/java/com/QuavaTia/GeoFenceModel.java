/*
 * Holds one geofence: name, address, centre, radius, time window, alarm type and flags, with
 * defaults for a new fence.
 */
package com.QuavaTia;

import java.io.Serializable;

public class GeoFenceModel implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 500025804280633190L;
    public String Address = "";
    public String EndTime = "";
    public String FenceName = "";
    public String Latitude = "0.0";
    public String Longitude = "0.0";
    public String StartTime = "";
    public double Radius = 10.0;
    public int AlarmType = 3;
    public int DeviceId = -1;
    public int FenceId = 0;
    public int FenceType = 1;
    /**
     * InUse and IsDeviceFence are boxed Booleans, so they can also hold null.
     */
    public Boolean InUse = false;
    public Boolean IsDeviceFence = false;
    public String Token = "";
}
