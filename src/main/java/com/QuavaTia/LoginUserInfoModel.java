/*
 * Holds a user login result: state and login type starting at -1, access token and user info.
 */
package com.QuavaTia;

/**
 * 登录用户相关信息
 *
 */
public class LoginUserInfoModel {
    public int State = -1;
    public int LoginType = -1;
    public String AccessToken = "";
    public UserInfoModel Item;
}
