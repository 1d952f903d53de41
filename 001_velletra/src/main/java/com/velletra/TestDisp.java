/*
 * Fills the display with ten random gray rectangles, then turns the sprite under the pointer red
 * when pressed and green when released.
 */
package com.velletra;

public class TestDisp extends Disp {

    public TestDisp() {
        super(1);
        int n = 10;
        for (int i = 0; i < n; i++) {
            int w = DispManager.nextRandInt(getWidth() / 2) + 10;
            int h = DispManager.nextRandInt(getHeight() / 2) + 10;
            // Sprite paints anchored at BOTTOM, so y is the bottom edge; adding h keeps each
            // rectangle's top edge on screen.
            int x = DispManager.nextRandInt(getWidth() - w), y = DispManager.nextRandInt(getHeight() - h) + h;
            addSprite(0, new Sprite(x, y, 0, Paintable.createFilledRect(w, h, i * 255 / n << 16 | i * 255 / n << 8 | i * 255 / n)));
        }
    }

    public void pointerPressed(int x, int y) {
        Sprite s = spriteAt(x, y);
        if (s != null) {
            s.img.setRgb(0xFFFF0000);
        }

    }

    public void pointerReleased(int x, int y) {
        Sprite s = spriteAt(x, y);
        if (s != null) {
            s.img.setRgb(0xFF00FF00);
        }
    }
}
