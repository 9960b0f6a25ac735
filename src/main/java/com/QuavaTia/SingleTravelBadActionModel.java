/*
 * Holds float values for fast acceleration, fast lane changing, urgent refueling and their total.
 */
package com.QuavaTia;

public class SingleTravelBadActionModel {
    public float FastAccelerate;
    public float FastLaneChanging;
    public float UrgentRefueling;
    public float TotalBadAction;
}
