package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics: draws an image flipped or turned through
 * MIDP 2.0's Graphics.drawRegion. Nokia's rotations turn counter-clockwise, Sprite's clockwise.
 */
public final class DirectGraphics
{
	private final Graphics graphics;

	DirectGraphics(Graphics graphics)
	{
		this.graphics = graphics;
	}

	/**
	 * @param manipulation 0, 0x2000 (flip horizontal), 0x4000 (flip vertical), 90, 180 or 270.
	 */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		int transform;
		switch (manipulation)
		{
			case 0x2000: transform = Sprite.TRANS_MIRROR; break;
			case 0x4000: transform = Sprite.TRANS_MIRROR_ROT180; break;
			case 90: transform = Sprite.TRANS_ROT270; break;
			case 180: transform = Sprite.TRANS_ROT180; break;
			case 270: transform = Sprite.TRANS_ROT90; break;
			// A flip combined with a rotation draws unturned here; Nokia's DirectGraphics applies
			// both.
			default: transform = Sprite.TRANS_NONE; break;
		}
		graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
