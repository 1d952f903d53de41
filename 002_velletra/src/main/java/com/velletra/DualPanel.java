/*
 * A menu item that can't take focus or scroll and draws one or two Drawables centred on the same
 * anchor, the second over the first, growing its width and height to the larger size of each.
 */
package com.velletra;

import javax.microedition.lcdui.Graphics;

public final class DualPanel extends MenuItem {
    public DualPanel(String text) {
        super(3, null);
        focusable = false;
        scrollable = false;
    }

    public final void setFirstItem(Drawable i) {
        frame = i;
        width = Math.max(width, frame.getWidth());
        height = Math.max(height, frame.getHeight());
    }

    public final void setFrame(Drawable i) {
        frame2 = i;
        width = Math.max(width, frame2.getWidth());
        height = Math.max(height, frame2.getHeight());
    }

    public final boolean onKeyPressed(int key) {
        super.onKeyPressed(key);
        return false;
    }

    public final boolean onKeyReleased(int key) {
        super.onKeyReleased(key);
        return false;
    }

    public final void paint(Graphics g) {
        // setFirstItem must run before paint or release, since frame is used with no null check;
        // the anchor lies half the width right of x and half the height above y.
        frame.draw(g, this.x + getWidth() / 2, this.y - getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        if (frame2 != null) {
            frame2.draw(g, this.x + getWidth() / 2, this.y - getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public final void update(int k) {
    }

    public final void release() {
        super.release();
        frame.release();
        if (frame2 != null) frame2.release();
    }
}
