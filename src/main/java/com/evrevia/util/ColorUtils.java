package com.evrevia.util;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * Darken a color by the given amount, keeping its alpha.
	 * 
	 * @param amount Amount in range [0-1]
	 */
	public static int darken(int color, double amount) {
		int R = Color.red(color);
		int G = Color.green(color);
		int B = Color.blue(color);
		R = darkenChannel(R, amount);
		G = darkenChannel(G, amount);
		B = darkenChannel(B, amount);
		return Color.argb(Color.alpha(color), R, G, B);
	}

	/**
	 * amount 0.25 turns channel 200 into 150. The result truncates toward zero and never goes
	 * below 0.
	 */
	private static int darkenChannel(int channel, double amount) {
		return (int) Math.max(channel - (channel * amount), 0);
	}
}
