package com.QuavaTia;

import com.RalveTra.Constant;

/**
 * Field names here are lowercase, unlike the other models, and id holds the app id.
 */
public class FindPasswordRequestModel {
    public String email;
    public String id = Constant.APPID;
    public String language;
    public String token = "";
    public String userName;
}
