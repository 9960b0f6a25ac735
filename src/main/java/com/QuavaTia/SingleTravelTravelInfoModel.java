/*
 * Holds a trip's total time and distance, split into idling, speeding, low, middle and high bands;
 * every value is an undefaulted string.
 */
package com.QuavaTia;

public class SingleTravelTravelInfoModel {
    public String TotalTime;
    public String TotalDistance;
    public String IdlingTime;
    public String IdlingDistance;
    public String SpeedingTime;
    public String SpeedingDistance;
    public String LowTime;
    public String LowDistance;
    public String MiddleTime;
    public String MiddleDistance;
    public String HighTime;
    public String HighDistance;
}
