/*
 * Holds sub-user entries; Items is null until assigned, so check before iterating.
 */
package com.QuavaTia;

import java.util.List;

public class ReturnSubUsersModel {
    public List<SubUsersModel> Items;
}
