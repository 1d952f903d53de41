/*
 * A non-navigable menu item that shows an image with an optional formatted overlay centred on it;
 * setImg and setFormated grow the stored size to the largest of the two.
 */
package com.velletra;

import javax.microedition.lcdui.Graphics;

public class MILabel extends MenuItem {

    public MILabel(final String label) {
        super(MI_LABEL, label);
        isNavigable = false;
        isResizeable = false;
    }

    public void setImg(final Paintable img) {
        this.img = img;
        width = Math.max(width, img.getWidth());
        height = Math.max(height, img.getHeight());
    }

    @Override
    public void setFormated(final Paintable img) {
        // Sets the field directly instead of going through super.setFormated.
        formated = img;
        width = Math.max(width, img.getWidth());
        height = Math.max(height, img.getHeight());
    }

    @Override
    public boolean keyPressed(final int keyCode) {
        super.keyPressed(keyCode);

        return false;
    }

    @Override
    public boolean keyReleased(final int keyCode) {
        super.keyReleased(keyCode);

        return false;
    }

    /**
     * Centres both paintables on the item, using getWidth and getHeight with y as the bottom edge.
     */
    @Override
    public void paint(final Graphics g) {
        img.paint(
            g,
            parent.toPx(x + getWidth() / 2),
            parent.toPx(y - getHeight() / 2),
            Graphics.VCENTER | Graphics.HCENTER);
        if (formated != null) {
            formated.paint(
                g,
                parent.toPx(x + getWidth() / 2),
                parent.toPx(y - getHeight() / 2),
                Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    @Override
    public void update(final int time) {

    }

    @Override
    public MenuItem copy() {
        final MILabel b = new MILabel(getLabel());
        // copySizeParams runs before the paintables are set, so the copy's size can still grow if
        // they are larger.
        copySizeParams(b);
        if (img != null) {
            b.setImg(img.copy());
        }
        if (formated != null) {
            b.setFormated(formated.copy());
        }
        b.isNavigable = isNavigable;
        b.isResizeable = isResizeable;
        return b;
    }

    @Override
    public void load() {
        super.load();
        img.addToLoad();
        if (formated != null) {
            formated.addToLoad();
        }
    }
}
