/*
 * Makes a VrBasePreference row whose next flag is hidden from construction onward, keeping the
 * base class's empty click handling.
 */
package com.ralmevex.common.preference;

import android.content.Context;
import android.util.AttributeSet;

public class TextPreference extends VrBasePreference {

	public TextPreference(Context context) {
		super(context);
		init();
	}

	public TextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextPreference(Context context, AttributeSet attrs,
                          int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public TextPreference(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		// Runs before any view exists, so only the flag state is stored; onBindView applies it
		// later.
		hideNextFlag(true);
	}

}
