/*
 * Holds a user's id, type, device count, third-party link, avatar, names, email, time zone, phone,
 * token and code URL; ints start at -1 and strings empty.
 */
package com.QuavaTia;

public class UserInfoModel {
    public int UserId = -1;
    public int UserType = -1;
    public int DeviceCount = -1;
    public int ThirdType = -1;
    public String Avatar = "";
    public String Username = "";
    public String LoginName = "";
    public String Email = "";
    public String Timezone = "";
    public String CellPhone = "";
    public String Token = "";
    public String CodeUrl = "";
    public String ThirdID = "";
}
