/*
 * A Button subclass that only forwards the XML-inflation constructor to Button.
 */
package com.NorroRen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button {

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
