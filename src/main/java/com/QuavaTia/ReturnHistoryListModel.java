/*
 * Holds history points with a state, the last location id and last device time; Items starts null.
 */
package com.QuavaTia;

import java.util.List;

public class ReturnHistoryListModel {
    public int State;
    public int LastLocationId;
    public List<HistoryListModel> Items;
    public String LastDeviceUtcDate;
}
