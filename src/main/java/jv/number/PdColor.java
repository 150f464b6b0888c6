/*
 * Static colour helpers that work on the channels of java.awt.Color, each result clamped to 0..255
 * by channel.
 */
package jv.number;

import java.awt.Color;

/**
 * Colour utilities.
 */
public class PdColor {
	/** Colour s*a + t*b, per RGB channel, clamped to 0..255. */
	public static Color blend(double s, Color a, double t, Color b) {
		// With s = t = 0.5, red (255,0,0) and blue (0,0,255) give (128,0,128), because 127.5
		// rounds up; s = 2 on red clamps 510 to 255.
		return new Color(channel(s*a.getRed()+t*b.getRed()),
							  channel(s*a.getGreen()+t*b.getGreen()),
							  channel(s*a.getBlue()+t*b.getBlue()));
	}
	/**
	 * RGB colour of hue h in degrees (0 red, 120 green, 240 blue, taken modulo 360),
	 * saturation s and value v in 0..255.
	 */
	public static Color hsv2rgb(int h, int s, int v) {
		// The double modulo maps negative hues into range: -120 gives (-120 + 360) % 360 = 240,
		// which is blue.
		float hue = (((h%360)+360)%360)/360.f;
		return new Color(Color.HSBtoRGB(hue, channel(s)/255.f, channel(v)/255.f));
	}
	/** Array of n non-null colours; the colours of old are kept, missing ones are black. */
	public static Color[] realloc(Color[] old, int n) {
		Color[] res = new Color[n];
		for (int i=0; i<n; i++)
			res[i] = (old != null && i < old.length && old[i] != null) ? old[i] : Color.black;
		return res;
	}
	/** Round to an integer in 0..255. */
	private static int channel(double c) {
		return (int)Math.max(0, Math.min(255, Math.round(c)));
	}
}
