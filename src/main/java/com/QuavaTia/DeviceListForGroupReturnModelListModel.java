/*
 * Holds one group's id and name with its device entries, whose list starts null.
 */
package com.QuavaTia;

import java.util.List;

public class DeviceListForGroupReturnModelListModel {
    public int GroupId;
    public String GroupName;
    public List<DeviceListForGroupListModel> Items;
}
