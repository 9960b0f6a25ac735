/*
 * Carries a device's time range, map type and token for history; SelectCount starts at -1.
 */
package com.QuavaTia;

public class HistoryModel {
    public int DeviceId;
    public String StartTime;
    public String EndTime;
    public String Token;
    public String MapType;
    public int SelectCount = -1;
    public int ShowLbs;
}
