/*
 * Menu item that shows a tall graphic (frame2) through a window the height of the item, with an
 * optional scrollbar. The offset is kept in fixed point with 10 fractional bits: up and down keys
 * set flags that update() turns into movement at 80 pixels per second, and pointer movement moves
 * it by the pointer distance. Every change is clamped between 0 and the amount by which frame2 is
 * taller than frame. paint() draws frame with its bottom edge at the item's y, draws frame2
 * clipped to the window above that edge, and adds the bar only when frame2 is taller than the
 * item.
 */
package com.velletra;

import javax.microedition.lcdui.Graphics;

public final class ScrollItem extends MenuItem {
	/**
	 * The content to draw scrolling
	 */
	Drawable content;
	
	/**
	 * Used to paint the optional scrollbar
	 */
	private Drawable barTop;
	
	/**
	 * Used to paint the optional scrollbar
	 */
	private Drawable barBottom;
	
	/**
	 * Used to paint the optional scrollbar
	 */
	private Drawable barBody;
	
	/**
	 * The optional scroll thumb
	 */
	private Drawable knob;
	
	/**
	 * The scroll offset
	 */
	private int scrollOffset;
	
	/**
	 * If up pressed, set true
	 */
	private boolean scrollingUp;
	
	/**
	 * If down pressed, set true
	 */
	private boolean scrollingDown;
	
	/**
	 * The y position of the last pointer hit
	 */
	private int lastPointerY;
	
	public ScrollItem(String label) {
		// Tag 4 with no label; the two bar end caps are empty drawables, so the bar is drawn from
		// the body tiles and the knob.
		super(4, null);
		
		barTop = Drawable.create(0, 0);
		barBottom = Drawable.create(0, 0);
		barBody = Drawable.get(96);
		knob = Drawable.get(110);
		
		this.focusable = true;
		this.scrollable = true;
	}
	
	/**
	 * Resets the scroll position, widens the content box to its largest child of types -1, 0 or 2,
	 * positions type 2 children inside that box and stretches types 8 to 11 to fill it.
	 */
	public final void layout(int newHeight) {
		height = newHeight;
		scrollOffset = 0;
		
		if (content != null) {
			int width = this.width;
			int height = newHeight;
			
			Drawable r = content;
			{
				for (int i = 0; i < r.children.size(); i++) {
					Drawable rr = (Drawable) r.children.elementAt(i);
					switch (rr.getType()) {
						case -1:
						case 0:
						case 2:
							width = Math.max(width, rr.getWidth());
							height = Math.max(height, rr.getHeight());
							break;
					}
				} // for
				r.setWidth(width);
				r.setHeight(height);
				
				for (int i = 0; i < r.children.size(); i++) {
					Drawable rr = (Drawable) r.children.elementAt(i);
					switch (rr.getType()) {
						case 2:
							Point pt = (Point) r.offsets.elementAt(i);
							int anchor = r.anchor;
							// An anchor of 0 centres the child on both axes.
							if (anchor == 0) { anchor = Graphics.HCENTER | Graphics.VCENTER; }
							
							// the vertical anchor is expressed with the horizontal flags used by alignX
							int valign = Graphics.HCENTER;
							
							if ((anchor & Graphics.TOP) != 0) {
								valign = Graphics.LEFT;
							}
							if ((anchor & Graphics.BOTTOM) != 0) {
								valign = Graphics.RIGHT;
							}
							// VCENTER is checked last, so it overrides TOP or BOTTOM when several
							// vertical bits are set.
							if ((anchor & Graphics.VCENTER) != 0) {
								valign = Graphics.HCENTER;
							}
							
							pt.x = Drawable.alignX(width, anchor, rr.getWidth());
							// Both axes go through alignX, so the vertical position uses the
							// remapped flags.
							pt.y = Drawable.alignX(height, valign, rr.getHeight());
							break;
						case 8:
						case 9:
						case 10:
						case 11:
							rr.setWidth(width);
							rr.setHeight(height);
							break;
					} // switch
				} // for
			} // block
		} // if
	}
	
	public final void setContent(Drawable c) {
		content = c;
		
		width = Math.max(width, c.getWidth());
		height = Math.max(height, c.getHeight());	
		
		// The content also becomes the painted frame, and its size can only enlarge the item.
		frame = c;
	}
	
	public final void setFrame(Drawable dfrm) {
		frame2 = dfrm;
		
		// Changing the scrolled graphic starts it again from the top.
		scrollOffset = 0;
	}
	
	public final int getMinHeight() {
		return 0;
	}
	
	public final int getPreferredHeight() {
		return frame.getHeight();
	}
	
	public final void setSelected(boolean flag) {
		// Selection always restores the content as the frame, whatever the flag.
		frame = content;
		
		super.setSelected(flag);
	}
	
	public final boolean onKeyPressed(int key) {
		super.onKeyPressed(key);
		
		if (GameView.mapKey(key) == 2) {
			// At the top, key code 2 is reported as not handled; otherwise it starts upward
			// scrolling in update().
			if (scrollOffset == 0) {
				return false;
			}
			scrollingUp = true;
			
			return true;
		} else if (GameView.mapKey(key) == 4) {
			// Down scrolling starts only when the frame is at least as tall as the item and the
			// offset is below its maximum, (frame2 height - frame height) << 10.
			if (frame.getHeight() >= getHeight() && scrollOffset < (frame2.getHeight() - frame.getHeight()) << 10) {
				scrollingDown = true;
				
				return true;
			}
			
			return false;
		}
		
		return false;
	}
	
	public final boolean onKeyReleased(int key) {
		super.onKeyReleased(key);
		
		if (GameView.mapKey(key) == 4) {
			scrollingDown = false;
			
			return true;
		} else if (GameView.mapKey(key) == 2) {
			scrollingUp = false;
			
			return true;
		}
		
		return false;
	}
	
	public final void update(int deltaTime) {
		if (scrollingUp) {
			// With deltaTime 50, 50 * 81920 / 1000 = 4096, so the content moves 4 pixels per
			// update at 80 pixels per second.
			scrollOffset = Math.max(0, scrollOffset - deltaTime * (80 << 10) / 1000);
		}
		if (scrollingDown) {
			scrollOffset = Math.min((frame2.getHeight() - frame.getHeight()) << 10, scrollOffset + deltaTime * ((80 << 10)) / 1000);
		}
	}
	
	public final void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
		
		// Only the movement since the last press or drag counts, since dragging updates
		// lastPointerY without scrolling; pressed at 200 and released at 150 with no drags scrolls
		// down by 50 pixels.
		scrollOffset = Math.max(0, Math.min((frame2.getHeight() - frame.getHeight()) << 10, scrollOffset + ((lastPointerY - y) << 10)));
		
		lastPointerY = y;
	}
	
	public final void onPointerDragged(int x, int y) {
		
		lastPointerY = y;
	}
	
	public final void onPointerPressed(int x, int y) {
		lastPointerY = y;
	}
	
	public final void paint(Graphics gr) {
		if (frame != null) {
			frame.draw(gr, x, y, Graphics.BOTTOM | Graphics.LEFT);
		}
	
		if (frame2 != null) {
			GameView.saveClip(gr);
			// The clip is a 240-pixel-wide band of the item's height that ends at y, so only the
			// window shows frame2.
			gr.setClip(0, y - getHeight(), 240, getHeight());
				// Shifting frame2 up by the integer part of the offset (scrollOffset >> 10) makes
				// the content scroll.
				frame2.draw(gr, x + getWidth() / 2, y - getHeight() - (scrollOffset >> 10), Graphics.HCENTER | Graphics.TOP);
			GameView.restoreClip(gr);
				 
			if (frame2.getHeight() > getHeight()) {
				// The condition guarantees a positive scrollMax, so drawScrollBar never divides by
				// zero from here.
				drawScrollBar(gr, x + getWidth() - barTop.getWidth() * 3 / 2, y - frame.getHeight(), getHeight(), (scrollOffset >> 10), frame2.getHeight() - getHeight(), barTop, barBottom, barBody, knob);	
			}
		}
	}
	
	public static void drawScrollBar(Graphics gr, int x, int y, int height, int scrollPos, int scrollMax, Drawable barTop, Drawable barBottom, Drawable barBody, Drawable knob) {
		int bodyHeight = height - barTop.getHeight() - barBottom.getHeight();
		
		barTop.draw(gr, x, y, Graphics.TOP | Graphics.LEFT);
		
		GameView.saveClip(gr);
		gr.setClip(x, y + barTop.getHeight(), barBody.getWidth(), bodyHeight);
			// Rounds the tile count up and relies on the clip to cut the last tile: a body of 50
			// with 16-pixel tiles draws 4 tiles.
			for(int i = 0; i < (bodyHeight + barBody.getHeight() - 1) / barBody.getHeight(); i++) {
				barBody.draw(gr, x, y + barTop.getHeight() + i * barBody.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		GameView.restoreClip(gr);
	
		barBottom.draw(gr, x, y + barTop.getHeight() + bodyHeight, Graphics.TOP | Graphics.LEFT);
		
		// With height 100, a 10-pixel knob, scrollPos 45 and scrollMax 90, the knob centre sits at
		// y + 5 + 45 = y + 50.
		knob.draw(gr, x + barTop.getWidth() / 2, y + knob.getHeight() / 2 + Math.min(height, (height - knob.getHeight()) * scrollPos / scrollMax), Graphics.HCENTER | Graphics.VCENTER);
	}
	
	public final void release() {
		super.release();
		
		if (frame != null) { frame.release(); }
		if (frame2 != null) { frame2.release(); }
		
		if (barBottom != null) { barBottom.release(); }
		if (barBody != null) { barBody.release(); }
		if (barTop != null) { barTop.release(); }
		if (knob != null) { knob.release(); }			
	}
}
