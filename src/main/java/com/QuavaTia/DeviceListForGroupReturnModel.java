/*
 * Wraps the grouped device list; DeviceList stays null until assigned, so check before iterating.
 */
package com.QuavaTia;

import java.util.List;

public class DeviceListForGroupReturnModel {
    public List<DeviceListForGroupReturnModelListModel> DeviceList;
}
