/*
 * Holds a trip's fuel samples in a list created empty, plus total fuel, average fuel and average
 * speed as strings.
 */
package com.QuavaTia;

import java.util.ArrayList;
import java.util.List;

public class TravelOilDataModel {
    public List<SingleTravelFuelConsumptionModel> DetailItems = new ArrayList<>();
    public String TotalOil;
    public String AvgOil;
    public String AvgSpeed;
}
