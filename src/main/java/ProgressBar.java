/*
 * Paints a loading bar: an optional image centred above it, a border rectangle, a track, and a
 * fill whose width follows a progress value clamped to 0..100. Colours are held in static RGB
 * arrays that the setters overwrite. A shared Random and a bounded randomInt helper are kept here
 * as well.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar
{
	private static int originX = 11;
	private static int originY = 140;
	private static int borderWidth = 1;
	private static int barWidth = 106;
	private static int barHeight = 4;
	/**
	 * RGB components passed to Graphics.setColor at paint time.
	 */
	private static int[] borderColor = new int[] {249, 213, 106};
	private static int[] trackColor = new int[] {187, 54, 36};
	private static int[] fillColor = new int[] {228, 154, 31};

	private static int progress = 0;
	private static Image image;
	
	public static Random random = new Random();

	public static final void setImage (Image image)
	{
		ProgressBar.image = image;
	}
	
	public static final void setBorderColor (int red, int green, int blue)
	{
		borderColor[0] = red;
		borderColor[1] = green;
		borderColor[2] = blue;
	}

	public static final void setTrackColor (int red, int green, int blue)
	{
		trackColor[0] = red;
		trackColor[1] = green;
		trackColor[2] = blue;
	}

	public static final void setFillColor (int red, int green, int blue)
	{
		fillColor[0] = red;
		fillColor[1] = green;
		fillColor[2] = blue;
	}

	public static final void setProgress (int progress)
	{
		// Values outside 0 to 100 are clamped, so -5 stores 0 and 150 stores 100.
		if (progress < 0)
			ProgressBar.progress = 0;
		else if (progress > 100)
			ProgressBar.progress = 100;
		else
			ProgressBar.progress = progress;
	}

	public static final void paint (Graphics g)
	{
		if (image != null)
			g.drawImage(image, 0+(128-image.getWidth())/2, 0+originY-image.getHeight()-borderWidth-1, 0);

		g.setColor(borderColor[0], borderColor[1], borderColor[2]);
		// The border is filled first at 108 by 6 pixels, and the track and fill are painted over
		// it, leaving a one-pixel frame.
		g.fillRect (0+originX-borderWidth, 0+originY-borderWidth, barWidth+borderWidth*2, barHeight+borderWidth*2);

		g.setColor(trackColor[0], trackColor[1], trackColor[2]);
		g.fillRect (0+originX, 0+originY, barWidth, barHeight);

		g.setColor(fillColor[0], fillColor[1], fillColor[2]);
		// Integer division sets the fill width: at 33 percent, 106*33/100 = 34 pixels.
		g.fillRect (0+originX, 0+originY, ((barWidth)*progress)/100, barHeight);
	}

	public static final int randomInt(int limit)
	{
		// nextInt modulo limit+1 lies between -limit and limit, and abs folds it into 0 to limit
		// inclusive. limit must not be -1, which would divide by zero.
		return Math.abs(random.nextInt()%(limit+1));
	}
 }
