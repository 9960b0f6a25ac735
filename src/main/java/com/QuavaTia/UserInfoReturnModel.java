/*
 * Wraps user info, created empty so UserInfo is not null at first.
 */
package com.QuavaTia;

/**
 * 用户数据
 *
 */
public class UserInfoReturnModel {
    public UserInfoModel UserInfo = new UserInfoModel();
}
