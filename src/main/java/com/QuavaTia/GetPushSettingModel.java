/*
 * Carries an id, login type and token for reading push settings.
 */
package com.QuavaTia;

public class GetPushSettingModel {
    public int Id;
    public int LoginType;
    public String Token;
}
