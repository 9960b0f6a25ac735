/*
 * Holds push settings with push, sound, shock and all-day switched on, and a window from 08:00 to
 * 22:00 by default.
 */
package com.QuavaTia;

public class SavePushSettingModel {
    public int Client;
    public int Id;
    public int LoginType;
    public String Token;
    public boolean IsPush = true;
    public boolean Sound = true;
    public boolean Shock = true;
    public boolean AllDayPush = true;
    public String EndTime = "22:00";
    public String StartTime = "08:00";
}
