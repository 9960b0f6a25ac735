/*
 * Holds a provider's phone, first name, address and user name.
 */
package com.QuavaTia;

public class ServiceProviderModel {
    public String CellPhone;
    public String FirstName;
    public String Address;
    public String Username;
}
