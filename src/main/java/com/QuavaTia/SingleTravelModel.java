/*
 * Groups one trip's info, fuel data, bad-action figures and track, and all four start null.
 */
package com.QuavaTia;

public class SingleTravelModel {
    public SingleTravelTravelInfoModel TravelInfo;
    public TravelOilDataModel TravelOilData;
    public SingleTravelBadActionModel DabAction;
    public SingleTravelTrackModel TravelTrack;
}
