package com.QuavaTia;

/**
 * Field names here are lowercase, unlike the other models, and id holds "73".
 */
public class FindPasswordRequestModel {
    public String email;
    public String id = "73";
    public String language;
    public String token = "";
    public String userName;
}
