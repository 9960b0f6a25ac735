/*
 * Carries login type, account id, old and new passwords and a token.
 */
package com.QuavaTia;

public class ChangePasswordRequestModel {
    public int LoginType = -1;
    public int Id = -1;
    public String OldPass = "";
    public String NewPass = "";
    public String Token = "";
}
