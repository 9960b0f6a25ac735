package com.QuavaTia;

import java.util.List;

/**
 * DeviceList has no default and can be null.
 */
public class DeviceListReturnModel {
    public List<DeviceListModel> DeviceList;
}
