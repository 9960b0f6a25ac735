/*
 * Holds one fuel sample: oil and speed as floats, with its time.
 */
package com.QuavaTia;

public class SingleTravelFuelConsumptionModel {
    public float Oil;
    public float Speed;
    public String Time;
}
