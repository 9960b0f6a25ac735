/*
 * Holds one history point: time, position, speed, course, icon, data type, location id and stop
 * details.
 */
package com.QuavaTia;

public class HistoryListModel {
    public String Time;
    public String Lat;
    public String Lng;
    public String Speed;
    public double Course;
    public String Icon;
    public String DataType;
    public int LocationId;
    public int IsStop;
    public String StopTime;
}
