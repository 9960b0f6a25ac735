/*
 * Holds simple device entries in a list created empty at construction.
 */
package com.QuavaTia;

import java.util.ArrayList;
import java.util.List;

public class ReturnSimpleDeviceListModel {
    public List<SimpleDeviceListModel> Items = new ArrayList<>();
}
