/*
 * Holds one trip's total distance, start and end times, and start and end addresses, all as
 * strings.
 */
package com.QuavaTia;

public class StrokeModel {
    public String totalKm;
    public String strTime;
    public String endTime;
    public String strAddress;
    public String endAddress;

}
