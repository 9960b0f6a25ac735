/*
 * Holds geofences in a list created empty, so it can be iterated before filling.
 */
package com.QuavaTia;

import java.util.ArrayList;
import java.util.List;

public class GeofenceListReturnModel {
    public List<GeoFenceModel> Items = new ArrayList<>();

}
