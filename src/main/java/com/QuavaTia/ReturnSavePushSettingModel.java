/*
 * Wraps one push-setting record; Item is null until assigned.
 */
package com.QuavaTia;

public class ReturnSavePushSettingModel {
    public SavePushSettingModel Item;
}
