/*
 * Holds a trip's track points in a list created empty.
 */
package com.QuavaTia;

import java.util.ArrayList;
import java.util.List;

public class SingleTravelTrackModel {
    public List<TravelTrackModel> Items = new ArrayList<>();
}
