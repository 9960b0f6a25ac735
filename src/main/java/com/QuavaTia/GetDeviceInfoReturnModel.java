/*
 * Wraps one device detail record, created empty so Item is not null at first.
 */
package com.QuavaTia;

public class GetDeviceInfoReturnModel {
    public GetDeviceInfoModel Item = new GetDeviceInfoModel();
}
