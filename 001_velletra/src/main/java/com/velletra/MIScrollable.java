/*
 * A focusable item that shows taller formatted content through a window of its own height and
 * scrolls it with the up and down keys, pointer drags and a scroll bar. The scroll position
 * yOffset is fixed point with 10 fractional bits. Key presses set flags that update turns into
 * movement over time, while pointerMoved shifts the position at once; both clamp it between zero
 * and the content overflow. paint clips the content to the window, shifts it by the whole-pixel
 * part of yOffset, and calls paintScroll when the content does not fit.
 */
package com.velletra;

import javax.microedition.lcdui.Graphics;

public class MIScrollable extends MenuItem {

    Paintable unFocused;

    Paintable focused;

    private int preferredHeight;

    private int minHeight;

    /**
     * Scroll position in pixels shifted left by 10, so 1 px is 1024; it ranges from 0 to the
     * overflow computed in update and pointerMoved.
     */
    private int yOffset;

    /* pressed keys or buttons */
    private boolean isUpPressed;
    private boolean isDownPressed;

    /**
     * 80 pixels in the same fixed point, scaled by time / 1000 in update.
     */
    private static final int SCROLL_SPEED = 80 << 10;

    /**
     * The bar caps default to invisible zero-size rectangles, so only the tiled middle and the
     * selector show unless the caps are replaced.
     */
    Paintable scrollBarTop = Paintable.createInvisibleRect(0, 0);
    Paintable scrollBarBottom = Paintable.createInvisibleRect(0, 0);
    Paintable scrollBarMid = Paintable.createFromResMan(RH.scroll_png);
    Paintable scrollSelector = Paintable.createFromResMan(RH.suwak_point_png);

    public MIScrollable(final String label) {
        super(MI_SCROLLABLE, label);
        isNavigable = true;
        isResizeable = true;
    }

    public void setMinHeight(final int minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * A new height restarts at the top and rescales both looks to the new size.
     */
    @Override
    public void setHeight(final int height) {
        this.height = height;
        this.yOffset = 0;
        if (focused != null) {
            rescaleLook(this.width, this.height, focused);
        }
        if (unFocused != null) {
            rescaleLook(this.width, this.height, unFocused);
        }
    }

    public void setUnFocused(final Paintable img) {
        unFocused = img;
        width = Math.max(width, img.getWidth());
        height = Math.max(height, img.getHeight());
        this.img = img;
    }

    public void setFocused(final Paintable img) {
        focused = img;
        width = Math.max(width, img.getWidth());
        height = Math.max(height, img.getHeight());
        if (preferredHeight == 0) {
            preferredHeight = img.getHeight();
        }
    }

    public void setFormated(final Paintable scrollable) {
        formated = scrollable;
        yOffset = 0;
    }

    public int getMinimumHeight() {
        return minHeight;
    }

    public int getPreferredHeight() {
        return img.getHeight() + 2 * padV;
    }

    public int getMaximumHeight() {
        return img.getHeight() + 2 * padV;
    }

    /**
     * Up is refused at the top. Down is refused when the look is shorter than the item or the
     * offset already reaches the overflow. Returning false leaves the key unconsumed, and true
     * lets update scroll while the key is held.
     */
    @Override
    public boolean keyPressed(final int keyCode) {
        super.keyPressed(keyCode);
        final int key = DispManager.translateKey(keyCode);
        if (key == DispManager.MKEY_UP) {
            if (yOffset == 0) {
                return false;
            }
            isUpPressed = true;
            return true;
        }

        if (key == DispManager.MKEY_DOWN) {
            if (this.img.getHeight() < getHeight() || yOffset >= (formated.getHeight() - this.img.getHeight() + 2 *
                padV) << 10) {
                return false;
            }
            isDownPressed = true;
            return true;
        }

        return false;
    }

    /**
     * Both arrow releases are consumed, even when the press was refused.
     */
    @Override
    public boolean keyReleased(final int keyCode) {
        super.keyReleased(keyCode);

        final int key = DispManager.translateKey(keyCode);
        if (key == DispManager.MKEY_DOWN) {
            isDownPressed = false;
            return true;
        }
        if (key == DispManager.MKEY_UP) {
            isUpPressed = false;
            return true;
        }

        return false;
    }

    /**
     * Example: time 50 moves the offset by 50 * 81920 / 1000 = 4096, which is 4 pixels, and time
     * must stay below 26215 for the product to fit an int. Content 300, look 120 and padV 5 give
     * an overflow of 190 px, so the offset stops at 194560.
     */
    @Override
    public void update(final int time) {
        if (isUpPressed) {
            yOffset = Math.max(0, yOffset - (time * SCROLL_SPEED / 1000));
        }
        if (isDownPressed) {
            yOffset = Math.min((formated.getHeight() - this.img.getHeight() + 2 * padV) << 10, yOffset + (time *
                SCROLL_SPEED / 1000));
        }
    }

    private int px, py;

    /**
     * Dragging up scrolls the content down: with py at 100 and y at 90, the offset grows by 10 px.
     * pointerPressed or pointerEntered must seed py first.
     */
    @Override
    public void pointerMoved(final int x, final int y) {
        super.pointerMoved(x, y);
        yOffset =
            Math.max(0, Math.min((formated.getHeight() - this.img.getHeight() + 2 * padV) << 10, yOffset +
                ((py - y) << 10)));
        px = x;
        py = y;
    }

    @Override
    public void pointerEntered(final int x, final int y) {
        pointerPressed(x, y);
    }

    @Override
    public void pointerPressed(final int x, final int y) {
        px = x;
        py = y;
    }

    /**
     * The look is drawn bottom-left at the item position; the content clip spans the screen width
     * and the item height minus padV at top and bottom.
     */
    @Override
    public void paint(final Graphics g) {
        if (img != null) {
            img.paint(g, parent.toPx(x), parent.toPx(y), Graphics.BOTTOM | Graphics.LEFT);
        }
        if (formated != null) {
            DispManager.saveClip(g);
            g.setClip(
                0,
                parent.toPx(y - getHeight()) + padV,
                DispManager.getManager().getScreenWidth(),
                parent.toPx(getHeight()) - 2 * padV);
            formated.paint(
                g,
                parent.toPx(x + getWidth() / 2) - padH,
                parent.toPx(y - getHeight()) - (yOffset >> 10) + padV,
                Graphics.TOP | Graphics.HCENTER);
            DispManager.loadClip(g);
            // The bar appears only when the content overflows the window, which also keeps the max
            // passed to paintScroll above zero.
            if (formated.getHeight() > parent.toPx(getHeight()) - 2 * padV) {
                paintScroll(
                    g,
                    parent.toPx(x + getWidth()) - 3 * scrollBarTop.getWidth() / 2,
                    parent.toPx(y - this.img.getHeight()) + padV,
                    parent.toPx(getHeight()) - 2 * padV,
                    yOffset >> 10,
                    formated.getHeight() - (parent.toPx(getHeight()) - 2 * padV),
                    scrollBarTop,
                    scrollBarBottom,
                    scrollBarMid,
                    scrollSelector);
            }
        }
    }

    @Override
    public void setIsSelected(final boolean isSelected) {
        if (isSelected && focused != null) {
            img = focused;
        } else {
            img = unFocused;
        }
        super.setIsSelected(isSelected);
    }

    /**
     * The scroll bar paintables are shared with the copy by reference, while the looks and the
     * content are copied.
     */
    @Override
    public MenuItem copy() {

        final MIScrollable b = new MIScrollable(getLabel());
        copySizeParams(b);
        b.minHeight = this.minHeight;
        b.isNavigable = isNavigable;
        b.isResizeable = isResizeable;
        b.scrollBarBottom = scrollBarBottom;
        b.scrollBarMid = scrollBarMid;
        b.scrollBarTop = scrollBarTop;
        b.scrollSelector = scrollSelector;
        if (focused != null) {
            b.setFocused(focused.copy());
        }
        if (unFocused != null) {
            b.setUnFocused(unFocused.copy());
        }
        if (formated != null) {
            b.setFormated(formated.copy());
        }
        return b;
    }

    /**
     * Draws the top cap, tiles the middle piece over the track between the caps, then draws the
     * bottom cap and the selector; a is the scroll amount and max is the largest value it can
     * take.
     */
    public static void paintScroll(final Graphics g, final int x, final int y, final int h, final int a, final int max,
                                   final Paintable scrollBarTop, final Paintable scrollBarBottom, final Paintable scrollBarMid, final Paintable scrollSelector) {
        final int th = h - scrollBarTop.getHeight() - scrollBarBottom.getHeight();

        scrollBarTop.paint(g, x, y, Graphics.TOP | Graphics.LEFT);
        DispManager.saveClip(g);
        g.setClip(x, y + scrollBarTop.getHeight(), scrollBarMid.getWidth(), th);
        // The tile count rounds up so the track is covered, and the clip cuts off the last tile: a
        // 50 px track with 16 px tiles gives (50 + 15) / 16 = 4.
        for (int i = 0; i < (th + scrollBarMid.getHeight() - 1) / scrollBarMid.getHeight(); i++) {
            scrollBarMid.paint(
                g,
                x,
                y + scrollBarTop.getHeight() + i * scrollBarMid.getHeight(),
                Graphics.TOP | Graphics.LEFT);
        }
        DispManager.loadClip(g);
        scrollBarBottom.paint(g, x, y + th, Graphics.TOP | Graphics.LEFT);

        // The selector centre runs from y + selector height/2 at a = 0 to y + h - selector
        // height/2 at a = max, so the selector stays inside h.
        scrollSelector
            .paint(g, x + scrollBarTop.getWidth() / 2, y +
                scrollSelector.getHeight() / 2 + Math.min(h, (h - scrollSelector.getHeight()) * a / max), Graphics.HCENTER |
                    Graphics.VCENTER);

    }

    @Override
    public void load() {
        super.load();
        if (img != null) {
            img.addToLoad();
        }
        if (formated != null) {
            formated.addToLoad();
        }
        if (scrollBarBottom != null) {
            scrollBarBottom.addToLoad();
        }
        if (scrollBarMid != null) {
            scrollBarMid.addToLoad();
        }
        if (scrollBarTop != null) {
            scrollBarTop.addToLoad();
        }
        if (scrollSelector != null) {
            scrollSelector.addToLoad();
        }
    }

}
