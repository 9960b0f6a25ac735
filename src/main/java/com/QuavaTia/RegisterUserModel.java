/*
 * Wraps the user info of a registration; User is null until assigned.
 */
package com.QuavaTia;

/**
 * 用户注册成功信息
 *
 */
public class RegisterUserModel {
    public UserInfoModel User;
}
