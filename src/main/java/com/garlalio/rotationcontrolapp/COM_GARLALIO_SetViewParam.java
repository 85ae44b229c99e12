/*
 * Builds layout params for a zero-sized, non-focusable, translucent overlay at the top of the
 * screen that requests the given ActivityInfo orientation.
 */
package com.garlalio.rotationcontrolapp;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

public class COM_GARLALIO_SetViewParam extends WindowManager.LayoutParams {

	public COM_GARLALIO_SetViewParam(int type,int screenOrientation) {
		super(0,0,type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  ,
				PixelFormat.TRANSLUCENT  );

			this.gravity = Gravity.TOP;
			this.screenOrientation = screenOrientation;

	}
}
