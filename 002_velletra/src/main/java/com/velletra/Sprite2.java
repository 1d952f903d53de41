package com.velletra;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite2 is an object in the game represented by sprite(s).
 * Sprites are linked together in double linked list using
 * next, prev pointers.
 */

public class Sprite2 {
	/**
	 * Neighbours of this Sprite2 in a double linked list.
	 */
	Sprite2 prev, next;

	/**
	 * Indicates the SpriteManager which controls this Sprite2.
	 */
	SpriteManager layer;

	/**
	 *  If true, the Sprite2 has been removed from the game and should
	 *  be freed by GC. 
	 */
	boolean removed;

	/**
	 * The manager time after which the sprite is removed (0 for none).
	 */
	private int deadline;

	/**
	 * Sprite2 position
	 */
	int x, y;

	/**
	 * Indicates the Sprite2 type
	 */
	int tag;

	/**
	 * The sprite's graphic.
	 */
	Drawable frame; 

	/**
	 * If true, the sprite is removed once its frame reports
	 * a frame count above zero.
	 */
	protected boolean dynamic;
	
	/**
	 * A new sprite links to itself, forming a one-element ring. The same shape serves as a layer's
	 * sentinel.
	 */
	public Sprite2(int x, int y, int tag, Drawable frm) {
		this.x = x;
		this.y = y;
		this.tag = tag;
		this.frame = frm;

		this.prev = this;
		this.next = this;
	}

	public Sprite2() {
		// Integer.MIN_VALUE marks the sentinel constructor.
		tag = Integer.MIN_VALUE;
		this.prev = this;
		this.next = this;
	}

	/**
	 * @return Sprite2's width in pixels.
	 */
	public int getWidth() {
		return frame.getWidth();
		
	}

	/**
	 * @return Sprite2's height in pixels.
	 */
	public int getHeight() {
		return frame.getHeight();
	}

	public void paint(Graphics gr) {
		GameView.statusNote = "Sprite paint " + tag;
		
		frame.draw(gr, x, y, Graphics.LEFT | Graphics.BOTTOM);
		
		GameView.statusNote = "/Sprite paint " + tag;
	}

	/**
	 * Splices this sprite between other.prev and other; with a sentinel, that is the tail. It does
	 * not unlink the sprite from any ring it is already in.
	 */
	public final void insertAfter(Sprite2 other) {
		prev = other.prev;
		next = other;
		next.prev = this;
		prev.next = this;
		layer = other.layer;
	}

	public void update(int deltaTime) {
		GameView.statusNote = "Sprite update " + tag;

		frame.advance(deltaTime);

		// A deadline of 0 means none. layer must be set, so only update sprites that have been
		// added to a manager.
		if ((deadline < layer.elapsed && deadline != 0) || 
				(dynamic && frame.getFrameCount() > 0)) {
			removed = true;
		}
		GameView.statusNote = "/Sprite update " + tag;
	}

	/**
	 * Sets the Sprite2's deadline. 
	 * @param delta Delta time in milliseconds.
	 */
	public final void setDeadline(int delta) {
		// The deadline is relative to the manager's current elapsed time. This needs layer set, so
		// call it only after addSprite.
		deadline = delta + layer.elapsed;
	}

	public void onAdded() {}
	public void onRemoved() {}

}
