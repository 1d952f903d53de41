package com.velletra;

/**
 * The base class for (visual) menu items
 *
 */

public abstract class MenuItem extends Sprite2 {
	/**
	 * The item's label
	 */
	private String label;
	
	/**
	 * The item's width (pixels)
	 */
	protected int width;
	
	/**
	 * The item's height (pixels)
	 */
	protected int height;
	
	/**
	 * Is the item scrollable?
	 */
	protected boolean scrollable;
	
	/**
	 * Is the item currently selected?
	 */
	protected boolean selected;
	
	/**
	 * Can the item be focused (no matter what the state)?
	 */
	protected boolean focusable;
	
	/**
	 * Another graphic for the item
	 */
	Drawable frame2;
	
	/**
	 * Has the item already been activated?
	 */
	private boolean activated = false;
	
	/**
	 * Every item starts at (0, 0) with an empty 0x0 frame. Width and height stay 0 until a
	 * subclass sets a graphic.
	 */
	public MenuItem(int tag, String label) {
		super(0, 0, tag, Drawable.create(0, 0));
		
		this.label = label;
	}
	
	/**
	 * Fetch the item's label
	 */
	public final String getLabel() {
		return label;
	}
	
	/**
	 * Set the frame graphic
	 */
	public void setFrame(Drawable dfrm) {
		this.frame2 = dfrm;
	}
	
	/**
	 * Fetch the item's width
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Fetch the item's height
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * When we get a key pressed event...
	 */
	public boolean onKeyPressed(int key) {
		// Keys are only mapped here. Returning false tells the caller the key was not consumed.
		GameView.mapKey(key);
		
		return false;
	}
	
	/**
	 * When we get a key released event...
	 */
	public boolean onKeyReleased(int key) {
		GameView.mapKey(key);
	
		return false;
	}
	
	/**
	 * Called when the menu item is added to a sprite manager
	 */
	public final void onAdded() {
		// Only the first add sets the flag; re-adding has no further effect.
		if (!activated) {
			activated = true;
		}	
	}
	
	public int getMinHeight() {
		return getHeight();
	}
	
	public int getPreferredHeight() {
		return getHeight();
	}
	
	public void layout(int height) {
		
	}
	
	/**
	 * Only frame2 is released here. Subclasses release the graphics they own.
	 */
	public void release() {
		if (frame2 != null) { frame2.release(); }
	}
	
	public void setSelected(boolean flag) {
		selected = flag;
	}
	
	public void onPointerPressed(int x, int y) {
		
	}
	
	public void onPointerDragged(int x, int y) {
		
	}
	
	public void onPointerReleased(int x, int y) {
		
	}
}
