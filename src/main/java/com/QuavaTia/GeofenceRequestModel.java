/*
 * Wraps one freshly built geofence with the map type from Constant and a token.
 */
package com.QuavaTia;

import com.RalveTra.Constant;

public class GeofenceRequestModel {
    public GeoFenceModel Item = new GeoFenceModel();
    public String MapType = Constant.MapType;
    public String Token = "";
}
