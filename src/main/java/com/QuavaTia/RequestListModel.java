/*
 * Holds one request entry: request, user, type and device ids, status, time, info, and the
 * requester's name and avatar; ints start at -1 and strings empty.
 */
package com.QuavaTia;

public class RequestListModel {
    public int RequestId = -1;
    public int UserId = -1;
    public int Status = -1;
    public int TypeId = -1;
    public int DeviceId = -1;
    public String Created = "";
    public String Info = "";
    public String Nickname = "";
    public String Token = "";
    public String Avatar = "";
    public String UserName = "";
}
