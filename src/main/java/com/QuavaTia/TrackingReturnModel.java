/*
 * Wraps one tracking record, created empty so Item is not null at first.
 */
package com.QuavaTia;

public class TrackingReturnModel {
    public TrackingModel Item = new TrackingModel();
}
