package com.velletra;

import javax.microedition.lcdui.Graphics;

/**
 * Used to control all objects (Sprite2) which appear in the game.
 *
 */

public class SpriteManager {
	/**
	 * Sprites are sorted in layers. Each layer is a separate
	 * double linked list.
	 */
	Sprite2[] layers;

	/**
	 * The view size; the width is fixed at 240 pixels.
	 */
	protected int viewWidth, viewHeight;
	/**
	 * Milliseconds accumulated by updateAll. Sprite deadlines are compared against it.
	 */
	protected int elapsed; 
	 
	/**
	 * Allocates memory for the layers. Once allocated, adding and
	 * removing objects from a layer is easy.
	 * @param layers Number of layers in the game.
	 */
	public SpriteManager(final int layers) {
		// Each entry is a sentinel. The layer's sprites form a ring through it, and an empty layer
		// is the sentinel alone.
		this.layers = new Sprite2[layers];

		for (int i = 0; i < layers; i++) {
			this.layers[i] = new Sprite2();
		} 
		viewWidth = 240; viewHeight = GameView.getInstance().getViewHeight();
	}

	public void onExit() { }
	public void onEnter() { }

	/**
	 * Adds the Sprite2 to the given layer of this manager.
	 * @param layer The layer to insert to.
	 * @param s Sprite to insert.
	 */
	public final void addSprite(final int layer, final Sprite2 s) {		
		// insertAfter copies the sentinel's layer, which is never set, so the next line must
		// assign the manager. removed is cleared after onAdded.
		s.insertAfter(layers[layer]);
		s.layer = this;
		s.onAdded();
		s.removed = false;
	}

	public void paintAll(Graphics gr) {
		for (int i = 0; i < layers.length; i++) {
			paintLayer(gr, i);
		}
	}
	
	public final void paintLayer(Graphics gr, final int layer) {		
		GameView.statusNote = "paintLayer " + layer;
		Sprite2 s, next;
		int top, left;
		
		left = -gr.getTranslateX();
		top = -gr.getTranslateY();
		
		// Walks prev from the sentinel, newest first, so sprites added earlier are painted on top.
		// next is saved before paint in case the ring changes.
		for (s = this.layers[layer].prev; s != this.layers[layer]; s = next) {
			next = s.prev;
			// Sprites are anchored bottom-left, with y as the bottom edge. Those wholly outside
			// the translated view are skipped.
			if (s.x + s.getWidth() < left || s.x >= left + viewWidth ||
					s.y < top || s.y - s.getHeight() >= top + viewHeight) {
				continue;
			}
			s.paint(gr);
		} // for s
		
		GameView.statusNote = "/paintLayer " + layer;
	}
	/**
	 * Makes objects on all layers move.
	 * @param millis The time elapsed from the previous call.
	 */
	public void updateAll(int millis) {
		Sprite2 s, next;
		
		for (int i = 0; i < layers.length; i++) {
			// All sprites update first and are unlinked in a second pass. A sprite marked removed
			// by another's update in the same tick is therefore still unlinked this tick.
			for (s = layers[i].prev; s != layers[i]; s = next) {
				next = s.prev;
				s.update(millis);
			} // for s

			for (s = layers[i].prev; s != layers[i]; s = next) {
				next = s.prev;
				if (s.removed) {
					// The unlinked sprite keeps its own prev and next, so the walk can continue
					// from it.
					s.next.prev = s.prev;
					s.prev.next = s.next;
					s.onRemoved();
				}
			} // for s
		} // for i

		elapsed += millis;
	}
	
	/**
	 * Finds all dead objects and removes them from the layers.
	 */
	public final void removeDead() {
		Sprite2 s, next;
		
		for (int i = 0; i < layers.length; i++) {
			for (s = layers[i].prev; s != layers[i]; s = next) {
				next = s.prev;
				if (s.removed) {
					s.next.prev = s.prev;
					s.prev.next = s.next;
					s.onRemoved();
				}
			} // for s
		} // for i
	}

	/**
	 * Gets the Sprite2, located in (x, y) position.
	 * @param x X position.
	 * @param y Y position.
	 * @return The searched Sprite. 
	 */
	public final Sprite2 spriteAt(final int x, final int y) {
		// Searches the topmost layer first. The hit box is x in [x, x + width) and y in [y -
		// height, y).
		for (int i = this.layers.length - 1; i >= 0; i--) {
			for (Sprite2 s = this.layers[i].next; s != this.layers[i]; s = s.next) {
				if (x >= s.x && 
					x < s.x + s.getWidth() &&
					y >= s.y - s.getHeight() && 
					y < s.y) {
					return s;
				}
			} // for s
		} // for i
		return null;
	}
	
	public final Sprite2 spriteAtLayer(final int layer, final int x, final int y) {
		Sprite2 s = null;
		for (s = this.layers[layer].next; s != this.layers[layer]; s = s.next) {
			if (x >= s.x && 
				x < s.x + s.getWidth() &&
				y >= s.y - s.getHeight() && 
				y < s.y) {
				return s;
			}
		} // for s
		return null;
		
	}
	
	/**
	 * Input events abstractions.
	 * @param key The key code.
	 */
	public void onKeyPressed(int key) { }
	public void onKeyReleased(int key) { }
	public void onPointerPressed(int x, int y) { }
	public void onPointerDragged(int x, int y) { }
	public void onPointerReleased(int x, int y) { }

	public final int getViewWidth() { return viewWidth; }
	public final int getViewHeight() { return viewHeight; }
}
