/*
 * Configures a surface view that draws above the window, takes focus, and has a transparent
 * background.
 */
package com.pribevan.mars.view.surface;

import android.graphics.Color;

import com.pribevan.mars.core.view.SurfaceViewBase;

public class TopSurfaceView extends SurfaceViewBase
{
	public TopSurfaceView() 
	{
		this.setZOrderOnTop(true);
		this.setFocusable(true);
		this.setBackgroundColor(Color.TRANSPARENT);
	}
}
