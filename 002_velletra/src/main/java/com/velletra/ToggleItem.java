/*
 * Menu item that draws one of two graphics, centred in its box: upFrame when deselected and
 * downFrame, if set, when selected, with an optional frame2 drawn over it. Every setter can only
 * grow the stored width and height, and getWidth and getHeight also take frame2 into account, so
 * the box fits the largest graphic given. setUpFrame must be called before paint, because it is
 * the only place the initial frame is set.
 */
package com.velletra;

import javax.microedition.lcdui.Graphics;

/**
 * A menu item which can be toggled on and off (checkbox, radio button)
 *
 */
public final class ToggleItem extends MenuItem {
	/**
	 * Used to paint the toggle item when deselected
	 */
	private Drawable upFrame;
	
	/**
	 * Used to paint the toggle item when selected
	 */
	private Drawable downFrame;
	
	public ToggleItem(String label) {
		super(2, label);
		
		this.focusable = true;
		this.scrollable = false;
	}
	
	public final void setUpFrame(Drawable up) {
		upFrame = up;
		
		width = Math.max(width, up.getWidth());
		height = Math.max(height, up.getHeight());
		
		// The up graphic becomes the current frame, which paint() requires to be non-null.
		frame = up;
	}
	
	public final void setDownFrame(Drawable dwn) {
		downFrame = dwn;
		
		width = Math.max(width, dwn.getWidth());
		height = Math.max(height, dwn.getHeight());
	}
	
	public final void setFrame(Drawable fr) {
		super.setFrame(fr);
		
		width = Math.max(width, fr.getWidth());
		height = Math.max(height, fr.getHeight());
	}
	
	public final boolean onKeyPressed(int key) {
		super.onKeyPressed(key);
		
		GameView.mapKey(key);
		
		return false;
	}
	
	public final boolean onKeyReleased(int key) {
		super.onKeyReleased(key);
		
		if (GameView.mapKey(key) == 19) {
			// Releasing key code 19 shows the down graphic, falling back to upFrame when none is
			// set, without changing the selected flag.
			frame = (downFrame != null) ? downFrame : upFrame;
		}
		
		return false;
	}
	
	public final void setSelected(boolean yes) {
		if (yes && downFrame != null) {
			frame = downFrame;
		} else {
			frame = upFrame;
		}
		super.setSelected(yes);
	}
	
	public final void update(int millis) {
		
	}
	
	public final void paint(Graphics gr) {
		// y is the item's bottom edge, so y - height / 2 is its vertical middle.
		frame.draw(gr, x + width / 2, y - height / 2, Graphics.HCENTER | Graphics.VCENTER);
		
		if (frame2 != null) {
			frame2.draw(gr, x + width / 2, y - height / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	public final int getWidth() {
		// The reported width covers frame2 even when frame2 is wider than the stored width.
		return Math.max(width, 0 + (frame2 != null ? frame2.getWidth() : 0));
		
	}
	
	public final int getHeight() {
		return Math.max(height, 0 + (frame2 != null ? frame2.getHeight() : 0));
	}
	
	public final void release() {
		super.release();
		
		if (downFrame != null) {
			downFrame.release();
		}
		
		if (upFrame != null) {
			upFrame.release();
		}
	}
}
