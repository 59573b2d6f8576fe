/*
 * An ImageView subtype with no added behaviour; its three constructors pass straight to the
 * superclass so layouts can inflate it.
 */
package net.meldelio.library.gui.all;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The banner image above the store's content.
 */
public class Banner extends ImageView {

	public Banner(Context context) {
		super(context);
	}

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Banner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
