/*
 * Holds a date with its trip entries; the list starts null.
 */
package com.QuavaTia;

import java.util.List;

public class StrokeListModel {
    public String date;
    public List<StrokeModel> list;
}
