package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's FullCanvas (no registry serves that API): a Canvas shown full
 * screen. The soft keys reach keyPressed as key codes -6 (left) and -7 (right).
 */
public abstract class FullCanvas extends Canvas
{
	/**
	 * addCommand works here; Nokia's FullCanvas throws IllegalStateException from it.
	 */
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
