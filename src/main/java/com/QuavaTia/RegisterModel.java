/*
 * Carries user name, login name, email, password and serial number, each empty by default.
 */
package com.QuavaTia;

/**
 * 用户注册实体
 *
 */
public class RegisterModel {
    public String Username = "";
    public String LoginName = "";
    public String Email = "";
    public String Password = "";
    public String Serialnumber = "";
}
