/*
 * Holds one trip: start and end addresses and times, two coordinate pairs for each end, distance
 * and trip id, with every coordinate kept as a string.
 */
package com.QuavaTia;

public class ObdTravelListModel {
    public String StartAddress;
    public String EndAddress;
    public String EndOLng;
    public String EndOLat;
    public String StartOLng;
    public String StartOLat;
    public String EndLng;
    public String EndLat;
    public String StartLat;
    public String StartLng;
    public String StartTime;
    public String EndTime;
    public String Distance;
    public int TravelId;
}
