/*
 * Text item source for a wheel: indexed strings, their count, and maximum length.
 */
package com.SolriVel;

public interface WheelAdapter {

	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
