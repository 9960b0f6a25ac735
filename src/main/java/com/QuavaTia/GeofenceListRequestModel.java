/*
 * Carries a device id, map type and token for listing geofences.
 */
package com.QuavaTia;

public class GeofenceListRequestModel {
    public int DeviceId = -1;
    public String MapType = "";
    public String Token = "";
}
