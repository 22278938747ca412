package com.lf.commons.ui;

import com.lf.commons.i18n.Translations;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.Beans;

/**
 * Miscellaneous imaging utilities.  
 */
public class ImageUtils
{

	/**
	 * Constructor
	 */
	@Translations(entries={})
	public ImageUtils()
	throws InstantiationException
	{
		if(!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	/**
	 * This method Rotates an image by a multiple of 
	 * 90 degrees.  Only angle==1 (90 degrees), angle==2 (180 degrees), and 
	 * angle==3 (270 degrees) are supported.  
	 * @param source - the image to rotate.  
	 * @param angle - an integer whose value specifies how many 
	 * multiples of 90 degrees to rotate the source image by.  
	 * @return BufferedImage - the rotated image.  
	 */
	public static BufferedImage rotate(BufferedImage source, int angle)
	{

		// Only quarter turns 1 to 3 are accepted; 0 and 4 are rejected rather than treated as no
		// rotation.
		if(angle < 1 || angle > 3)
			throw new IllegalArgumentException(
					"Parameter angle is invalid, must be either " + 
					"1, 2, or 3");

		// Translation coordinates (for all 4 rotation possibilities)
		int wt[] = {source.getWidth(), source.getHeight(), source.getWidth(),  0};
		// Entry [angle] is the shift that brings the rotated image back into positive coordinates;
		// for a 40x20 source at angle 1 that is (20, 0), because the rotation maps x to -y.
		int ht[] = {source.getHeight(), 0, source.getHeight(),  source.getWidth()};

		// destination image buffers
		BufferedImage destination = new BufferedImage(
				(angle == 2) ? wt[0] : ht[0], 
				(angle == 2) ? ht[0] : wt[0],
				BufferedImage.TYPE_INT_ARGB);

		// rotate the graphics
		Graphics2D graphics2D = (Graphics2D)destination.getGraphics();
		// The translation is applied after the rotation, because concatenate puts the rotation
		// first when points are mapped.
		AffineTransform transform = 
			AffineTransform.getTranslateInstance(wt[angle], ht[angle]);
		transform.concatenate(AffineTransform.getRotateInstance(
				angle * Math.PI/2, 0, 0));

		// draw the image
		graphics2D.setTransform(transform);
		graphics2D.drawImage(source, 0, 0, null);

		// return the results
		return destination;
	}  // end rotate()

	/**
	 * Tints the base color using a color built from the 
	 * packed ARGB int.  
	 * @param argbnum - an int consisting of the alpha and three color bytes.  
	 * @param base - the color to tint.
	 * @return the tinted color.  
	 */
	public static Color tintFromArgb(int argbnum, Color base)
	{
		// Unpacks 0xAARRGGBB; for example 0x80FF0000 gives red 255, green 0, blue 0, alpha 128.
		Color c = new Color( 
				(argbnum >> 16) & 0xff, 
				(argbnum >> 8) & 0xff, 
				(argbnum) & 0xff, 
				(argbnum >> 24) & 0xff);
		return tint(base, c);
	}


	/**
	 * Tints color A: its components are raised by 20 and lowered by
	 * the distance of colorB's red component from 255.
	 * The alpha value of colorB is used as well.
	 *
	 * @param colorA The base color
	 * @param colorB The differential color
	 * @return The tint of color A
	 */
	public static Color tint(Color colorA, Color colorB)
	{
		int red = colorA.getRed();
		int green = colorA.getGreen();
		int blue = colorA.getBlue();

		red += 20;
		green += 20;
		blue += 20;

		int colorBalpha = colorB.getAlpha();

		// All three channels are lowered by colorB's red distance only; colorB's green and blue
		// are never read.
		red = red - (255 - colorB.getRed());
		green = green - (255 - colorB.getRed());
		blue = blue - (255 - colorB.getRed());

		// Clamp each channel to 0..255 because the +20 and the subtraction can leave that range,
		// which Color rejects.
		if(red < 0)
			red = 0;
		if(green < 0)
			green = 0;
		if(blue < 0)
			blue = 0;
		if(red > 255)
			red = 255;
		if(green > 255)
			green = 255;
		if(blue > 255)
			blue = 255;

		return new Color(red, green, blue, colorBalpha);				
	}


} // end class ImageUtils
