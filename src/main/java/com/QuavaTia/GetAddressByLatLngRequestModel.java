/*
 * Carries latitude, longitude, token and language as strings, all empty; Language is not filled in
 * automatically here.
 */
package com.QuavaTia;

public class GetAddressByLatLngRequestModel {
    public String Lat = "";
    public String Lng = "";
    public String Token = "";
    public String Language = "";
}
