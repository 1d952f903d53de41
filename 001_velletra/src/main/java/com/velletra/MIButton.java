/*
 * A focusable menu button that switches among three looks. Setting the unfocused look also makes
 * it the current image, selection switches between the focused and unfocused looks, and holding
 * fire shows the pressed look until release. Each setter grows width and height to the largest
 * look and never shrinks them, and the formatted label is drawn centred over the current image.
 */
package com.velletra;

import javax.microedition.lcdui.Graphics;

public class MIButton extends MenuItem {

    Paintable unFocused;

    Paintable focused;

    Paintable pressed;

    public MIButton(final String label) {
        super(MI_BUTTON, label);
        isNavigable = true;
        isResizeable = false;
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
    }

    public void setPressed(final Paintable img) {
        pressed = img;
        width = Math.max(width, img.getWidth());
        height = Math.max(height, img.getHeight());

    }

    @Override
    public void setFormated(final Paintable formated) {
        super.setFormated(formated);
        width = Math.max(width, formated.getWidth());
        height = Math.max(height, formated.getHeight());
    }

    /**
     * Always returns false, so the key is not reported as consumed; the pressed look appears only
     * if one was set.
     */
    @Override
    public boolean keyPressed(final int keyCode) {
        super.keyPressed(keyCode);
        if (DispManager.translateKey(keyCode) == DispManager.MKEY_FIRE && this.pressed != null) {
            img = this.pressed;
        }

        return false;
    }

    @Override
    public boolean keyReleased(final int keyCode) {
        super.keyReleased(keyCode);
        if (DispManager.translateKey(keyCode) == DispManager.MKEY_FIRE) {
            img = focused != null ? focused : unFocused;
        }
        return false;
    }

    /**
     * Falls back to the unfocused look whenever no focused look exists.
     */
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
     * x and y are the item's bottom-left corner in parent units, so x + width/2, y - height/2 is
     * its centre; parent.toPx converts these to pixels.
     */
    @Override
    public void paint(final Graphics g) {
        img.paint(g, parent.toPx(x + width / 2), parent.toPx(y - height / 2), Graphics.VCENTER | Graphics.HCENTER);
        if (formated != null) {
            formated.paint(
                g,
                parent.toPx(x + width / 2),
                parent.toPx(y - height / 2),
                Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Example: width 40, padH 4 and a label 50 wide give max(40, 58) = 58.
     */
    @Override
    public int getWidth() {
        return Math.max(width, 2 * padH + (formated != null ? formated.getWidth() : 0));
    }

    @Override
    public int getHeight() {
        return Math.max(height, 2 * padV + (formated != null ? formated.getHeight() : 0));
    }

    @Override
    public void update(final int time) {

    }

    /**
     * The looks are copied through the setters, which rebuild the copy's size from them before
     * copySizeParams is applied.
     */
    @Override
    public MenuItem copy() {
        final MIButton b = new MIButton(getLabel());
        if (this.unFocused != null) {
            b.setUnFocused(this.unFocused.copy());
        }
        if (this.focused != null) {
            b.setFocused(this.focused.copy());
        }
        if (this.pressed != null) {
            b.setPressed(this.pressed.copy());
        }
        copySizeParams(b);
        return b;
    }

    /**
     * Registers every look that was set with the loader, after super.load.
     */
    @Override
    public void load() {
        super.load();
        if (focused != null) {
            focused.addToLoad();
        }
        if (unFocused != null) {
            unFocused.addToLoad();
        }
        if (pressed != null) {
            pressed.addToLoad();
        }
    }
}
