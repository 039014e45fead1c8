package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Stand-in for the Nokia UI API's DirectUtils, on MicroEmulator: mutable images that keep their
 * alpha, and DirectGraphics over a Graphics.
 */
public final class DirectUtils
{
	/** A mutable image of the given size filled with argb, transparent where its alpha is 0. */
	public static Image createImage(int width, int height, int argb)
	{
		return new ArgbImage(width, height, argb);
	}

	public static DirectGraphics getDirectGraphics(Graphics g)
	{
		return new DirectGraphics(g);
	}

	/** MicroEmulator's own mutable images are opaque RGB; this one draws over TYPE_INT_ARGB. */
	private static final class ArgbImage extends J2SEMutableImage
	{
		private final BufferedImage argbImage;

		ArgbImage(int width, int height, int argb)
		{
			super(width, height);
			argbImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = argbImage.createGraphics();
			g.setColor(new Color(argb, true));
			g.fillRect(0, 0, width, height);
			g.dispose();
		}

		public java.awt.Image getImage()
		{
			return argbImage;
		}

		public Graphics getGraphics()
		{
			Graphics2D g = argbImage.createGraphics();
			g.setClip(0, 0, getWidth(), getHeight());
			return new J2SEDisplayGraphics(g, this);
		}
	}
}
