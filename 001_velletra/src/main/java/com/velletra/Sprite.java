package com.velletra;

import javax.microedition.lcdui.Graphics;

/**
 * A Sprite is a node in a circular doubly linked list. A new sprite links to itself until addAfter
 * places it after another node.
 */
public class Sprite {

    Sprite next, prev;

    Disp parent;

    boolean physical;

    boolean toRemove;

    int liveTime;
    int moveStart, moveTime, startX, startY, endX, endY;
    //position
    int x, y;

    public static final int FX = -1;

    public static final int EXIT = 15;

    public static final int VIBRA = 14;

    public static final int SOUND = 13;

    public static final int PAUSE_BG = 12;

    public static final int RANDOM = 11;

    public static final int WEAK = 10;

    public static final int STRONG = 9;

    public static final int MULTI_HIT = 8;

    public static final int ROCKET_FUEL = 7;

    public static final int PANIC_CHICKEN = 6;

    public static final int CROCO = 5;

    public static final int MI_SCROLLABLE = 4;

    public static final int MI_LABEL = 3;

    public static final int MI_BUTTON = 2;

    public static final int MENU_TIME = 1;

    /**
     * This is the sign bit, Integer.MIN_VALUE, which never clashes with the small type ids above.
     * Only the no-argument constructor uses it, to mark a list head.
     */
    public static final int LIST_GUARD = 1 << 31;

    int typeId;

    int oldX, oldY;

    int vx, vy;

    Paintable img;

    /**
     * If true then appears animation will be processed only once and after it it will be deleted
     */
    protected boolean single;

    public Sprite(int x, int y, int typeId, Paintable img) {
        this.x = x;
        this.y = y;
        this.typeId = typeId;
        this.img = img;
        next = this;
        prev = this;
    }

    public void setPaintable(Paintable p) {
        img = p;
    }

    /**
     * This reads parent.gameTime, so the sprite must already have a parent. A time of 0 leaves
     * moveTime at 0, and update then never applies the move.
     */
    public void moveTo(int destX, int destY, int time) {
        moveTime = time;
        startX = x;
        startY = y;
        endX = destX;
        endY = destY;
        moveStart = parent.gameTime;
    }

    /**
     * Creates new Sprite object; if single is true it is removed once its animation has played through
     * @param x
     * @param y
     * @param typeId
     * @param img
     * @param single
     */
    public Sprite(int x, int y, int typeId, Paintable img, boolean single) {
        this.x = x;
        this.y = y;
        this.typeId = typeId;
        this.img = img;
        this.single = single;
        next = this;
        prev = this;
    }

    public Sprite() {
        typeId = LIST_GUARD;
        next = this;
        prev = this;
    }

    /**
     * Gets width of this sprite.
     * @return width in mG-units
     */
    public int getWidth() {
        return parent.fromPx(img.getWidth());
    }

    /**
     * Gets height of this sprite.
     * @return height in mG-units
     */
    public int getHeight() {
        return parent.fromPx(img.getHeight());
    }

    public void paint(Graphics g) {
        DispManager.message = ("Sprite paint " + typeId);
        // The anchor is bottom-left, so y is the sprite's bottom edge.
        img.paint(g, parent.toPx(x), parent.toPx(y), Graphics.BOTTOM | Graphics.LEFT);
        DispManager.message = ("/Sprite paint " + typeId);
    }

    /**
     * This only marks the sprite and does not unlink it.
     */
    public final void remove() {
        toRemove = true;
    }

    /**
     * This does not unlink this sprite from any list it is already in, so call it only while its
     * links still point to itself. The sprite takes its parent from s.
     */
    public final void addAfter(Sprite s) {
        //update pointers
        next = s.next;
        prev = s;
        prev.next = this;
        next.prev = this;
        parent = s.parent;
    }

    public void update(int elapsedTime) {
        DispManager.message = ("Sprite update " + typeId);
        oldX = x;
        oldY = y;
        // Velocity is in units per second, and elapsedTime is in milliseconds. For example, vx 200
        // over 50 ms moves 10 units, while vx 10 over 50 ms truncates to 0.
        x += vx * elapsedTime / 1000;
        y += vy * elapsedTime / 1000;
        img.update(elapsedTime);
        // While a timed move runs, its interpolated position replaces the velocity step for this
        // frame.
        if (moveTime != 0) {
            int t = parent.gameTime - moveStart;
            if (t >= moveTime) {
                moveTime = 0;
                x = endX;
                y = endY;
            } else {
                // Multiplying before dividing keeps the fraction. For example, start 0, end 100,
                // time 500 and t 250 give x = 50.
                x = startX + (endX - startX) * t / moveTime;
                y = startY + (endY - startY) * t / moveTime;
            }
        }
        // A liveTime of 0 means no time limit. A single sprite goes once its animation has
        // completed a cycle.
        if ((liveTime < parent.gameTime && liveTime != 0)
                || (single && img.getAnimationCycles() > 0)
                ) {
            remove();
        }
        DispManager.message = ("/Sprite update " + typeId);
    }

    /**
     * Set life time of particle to time in mSec+current game time
     * @param liveTime
     */
    public void setLiveTime(int liveTime) {
        // This stores an absolute deadline, so a parent is required.
        this.liveTime = liveTime + parent.gameTime;
    }

    public void onAdd() {
    }

    public void onRemove() {
    }

    /**
     * Called automatically on collisions
     * @param s
     */
    public void onCollision(Sprite s) {
    }
}
