package com.velletra;

import javax.microedition.lcdui.Graphics;

/**
 * Anchor based position helpers.
 *
 */
public final class Align {
	/**
	 * alignY reads the vertical anchor bits and alignX the horizontal ones. For pos 100 and size
	 * 20: BOTTOM gives 81, VCENTER gives 90, RIGHT gives 80 and HCENTER gives 90.
	 */
	public static final int alignY(int pos, int size, final int anchor) {
		return ((anchor & Graphics.BOTTOM) > 0) ? pos - size + 1 : 
												((anchor & Graphics.VCENTER) > 0) ? pos - size / 2 : pos;
	}

	public static final int alignX(int pos, int size, int anchor) {
		return ((anchor & Graphics.RIGHT) > 0) ? pos - size : 
											 	  ((anchor & Graphics.HCENTER) > 0) ? pos - size / 2 : pos;
	}
}
