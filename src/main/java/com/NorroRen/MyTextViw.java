/*
 * A TextView subclass that only forwards the XML-inflation constructor to TextView.
 */
package com.NorroRen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViw extends TextView {

	public MyTextViw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
