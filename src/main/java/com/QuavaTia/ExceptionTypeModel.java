/*
 * Holds one exception type's name and numeric code, plus a selection flag that starts unchecked.
 */
package com.QuavaTia;

public class ExceptionTypeModel {
    public boolean IsCheck = false;
    public String Name;
    public int Type;
}
