/*
 * Holds one track point as two coordinate pairs, all strings.
 */
package com.QuavaTia;

public class TravelTrackModel {
    public String OLng;
    public String OLat;
    public String Lng;
    public String Lat;
}
