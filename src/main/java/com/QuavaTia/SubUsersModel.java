/*
 * Holds one sub-user's id, type, count of its own sub-users, access token and name.
 */
package com.QuavaTia;

public class SubUsersModel {
    public int UserId;
    public int UserType;
    public int SubUsersCount;
    public String AccessToken;
    public String Name;
}
