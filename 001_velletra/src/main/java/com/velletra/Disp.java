/*
 * Holds a screen's sprites in layers, each a circular doubly linked list threaded through a
 * sentinel Sprite, and drives them each frame. addSprite links a sprite in, sets its parent and
 * calls onAdd. update runs every sprite, then unlinks those flagged toRemove, calls their onRemove
 * and advances gameTime. paint draws layers in index order, skipping sprites outside the visible
 * area. spriteAt searches in the reverse order, so it finds the topmost sprite first.
 */
package com.velletra;

import javax.microedition.lcdui.Graphics;

public class Disp {

    public static final int PRECISION = 10;
    /**
     * One sentinel per layer; every loop walks next or prev until it returns to the sentinel.
     */
    Sprite[] spritesLayers;
    protected int width;
    protected int height;
    /** Current world game time */
    protected int gameTime;

    public Disp(int spriteLayers) {
        spritesLayers = new Sprite[spriteLayers];
        for (int i = 0; i < spriteLayers; i++) {
            spritesLayers[i] = new Sprite();
        }
        // Screen size is read once, at construction.
        width = DispManager.getManager().getScreenWidth();
        height = DispManager.getManager().getScreenHeight();
    }

    public void addSprite(int layer, Sprite s) {
        s.addAfter(spritesLayers[layer]);
        // parent is set before onAdd because subclass onAdd methods read it. Clearing toRemove
        // afterwards lets a sprite that was flagged earlier be added again.
        s.parent = this;
        s.onAdd();
        s.toRemove = false;

    }

    public void load() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void display() {
        DispManager.setDisp(this, false);
    }

    public void paint(Graphics g) {
        for (int i = 0; i < spritesLayers.length; i++) {
            paintLayer(g, i);
        }
    }

    public void paintLayer(Graphics g, int i) {
        DispManager.message ="paintLayer " + i;
        // The negated translation gives the top-left of the visible area in world units. A sprite
        // is painted only if its box overlaps the width-by-height area from that point.
        int tx = -g.getTranslateX();
        int ty = -g.getTranslateY();

        for (Sprite s = spritesLayers[i].next; s != spritesLayers[i]; s = s.next) {
            if ((toPx(s.x + s.getWidth()) >= tx) && ((toPx(s.x)) < (tx + width))
                    && (toPx(s.y) >= ty) && ((toPx(s.y - s.getHeight())) < (ty + height))) {
                s.paint(g);
            }
        }

        DispManager.message ="/paintLayer " + i;
    }

    public void update(int time) {
        for (int i = 0; i < spritesLayers.length; i++) {

            // next is saved before update, so changes to s's links during its update do not derail
            // the walk.
            Sprite s = spritesLayers[i].next;
            while (s != spritesLayers[i]) {
                Sprite n = s.next;
                s.update(time);
                s = n;
            }


            // Removal runs after all updates, so every sprite updates once per frame. onRemove is
            // called only after the sprite is unlinked.
            s = spritesLayers[i].next;
            while (s != spritesLayers[i]) {
                Sprite n = s.next;
                if (s.toRemove) {
                    s.prev.next = s.next;
                    s.next.prev = s.prev;
                    s.onRemove();
                }
                s = n;
            }

        }
        // Advanced last, so every sprite in a frame sees the same gameTime.
        gameTime += time;
    }

    /**
     * Same removal pass as in update, without updating sprites or advancing time.
     */
    public void cleanupRemovedSprites() {
        for (int i = 0; i < spritesLayers.length; i++) {

            Sprite s = spritesLayers[i].next;

            while (s != spritesLayers[i]) {
                Sprite n = s.next;
                if (s.toRemove) {
                    s.prev.next = s.next;
                    s.next.prev = s.prev;
                    s.onRemove();
                }
                s = n;
            }

        }

    }

    /**
     * Searches layers from top to bottom, and each layer from its last-painted sprite backwards,
     * so the sprite drawn on top at (x, y) wins. Bounds are half-open, and null means no sprite is
     * there.
     */
    public final Sprite spriteAt(int x, int y) {
        for (int i = spritesLayers.length - 1; i >= 0; i--) {
            for (Sprite s = spritesLayers[i].prev; s != spritesLayers[i]; s = s.prev) {
                if ((fromPx(x) >= s.x) && (fromPx(x) < (s.x + s.getWidth()))
                        && (fromPx(y) >= (s.y - s.getHeight())) && (fromPx(y) < s.y)) {
                    return s;
                }
            }
        }
        return null;
    }

    public final Sprite spriteAt(int layer, int x, int y) {
        for (Sprite s = spritesLayers[layer].prev; s != spritesLayers[layer]; s = s.prev) {
            if ((fromPx(x) >= s.x) && (fromPx(x) < (s.x + s.getWidth()))
                    && (fromPx(y) >= (s.y - s.getHeight())) && (fromPx(y) < s.y)) {
                return s;
            }
        }
        return null;
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Identity conversion: world units equal pixels, so every toPx and fromPx call leaves its
     * value unchanged.
     */
    public final int toPx(int a) {
        return a;
    }

    public final int fromPx(int a) {
        return a;
    }
}
