/*
 * Holds one page of exception records with total and page number; Items starts empty, not null.
 */
package com.QuavaTia;

import java.util.ArrayList;
import java.util.List;

public class ExcdeptionListWhitoutCodeReturnModel {
    public int Total;
    public int Page;
    public List<ExcdeptionListModel> Items = new ArrayList<>();
}
