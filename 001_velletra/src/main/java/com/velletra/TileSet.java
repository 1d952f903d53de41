package com.velletra;

import javax.microedition.lcdui.Graphics;

/**
 * A TileSet cuts one Paintable into rectangles, where pos[id] is {x, y, width, height} in image
 * pixels.
 */
public class TileSet {

    int[][] pos;

    Paintable img;

    /**
     * Creates new tile set. Picture is divided according to given array. Number of elements in array correspond to number of tiles. Each element is array of 4 values:
     * { left, top, right, bottom } when processWH is true (converted in place to { x, y, width, height }),
     * otherwise { x, y, width, height } - note that x and y value correspond to top left point of tile on image
     * <p>
     * Note: this method will not check if given params are correct.
     * @param img
     * @param pos borders of tiles
     */
    public TileSet(Paintable img, int[][] pos, boolean processWH) {
        this.img = img;
        this.pos = pos;
        // The caller's array is kept and rewritten in place, so passing the same array twice with
        // processWH true subtracts again. For example, {10,20,42,52} becomes {10,20,32,32}.
        if (processWH) {
            for (int i = 0; i < pos.length; i++) {
                pos[i][2] = pos[i][2]-pos[i][0];
                pos[i][3] = pos[i][3]-pos[i][1];
            }
        }
    }

    /**
     * Works like TileSet(img, pos, true)
     * @param img
     * @param pos
     */
    public TileSet(Paintable img, int[][] pos) {
        this(img, pos, true);
    }

    /**
     * Creates new TileSet. Image is divided into equal boxes and each coordinate set as such
     * @param img
     * @param width
     * @param height
     */
    public TileSet(Paintable img, int width, int height) {
        this.img = img;
        // Integer division drops leftover pixels; for example, 100 px split into 3 columns gives
        // 33 px tiles. Tiles are numbered row by row, at x + y * width.
        int tileWidth = img.getWidth() / width, tileHeight = img.getHeight() / height;
        pos = new int[width * height][];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pos[x + y * width] = new int[]{x * tileWidth, y * tileHeight, tileWidth, tileHeight};
            }
        }
    }

    /**
     * Gets the borders of tiles
     * @return tile borders
     */
    public int[][] getPoses() {
        return pos;
    }

    /**
     * Gets width of given tile
     * @param id id of tile
     * @return width
     */
    public int getWidth(int id) {
        return pos[id][2];
    }

    /**
     * Gets height of given tile
     * @param id id of tile
     * @return height
     */
    public int getHeight(int id) {
        return pos[id][3];
    }

    public void paint(Graphics g, int x, int y, int id, int anchor, boolean mirrorX) {
        DispManager.saveClip(g);
        y = transformY(y, getHeight(id), anchor);
        x = transformX(x, getWidth(id), anchor);
        // The clip limits drawing to one tile, and the save/load pair restores the caller's clip.
        g.clipRect(x, y, pos[id][2], pos[id][3]);
        if (!mirrorX) {
            img.paint(g, x - pos[id][0], y - pos[id][1], Graphics.TOP | Graphics.LEFT);
        } else {
            img.setMirror(true);
            // When the image is mirrored, the tile starts imgW - x - w from the left; for example,
            // imgW 100, x 10 and w 20 give 70.
            img.paint(g, x - (img.getWidth() - pos[id][0] - getWidth(id)), y - pos[id][1], Graphics.TOP | Graphics.LEFT);
            img.setMirror(false);
        }
        DispManager.loadClip(g);
    }

    /**
     * Moves the Y coordinate in function of given anchor
     */
    public static final int transformY(int y, int height, int anchor) {
        if ((Graphics.BOTTOM & anchor) > 0) {
            // BOTTOM subtracts height - 1, so y is the tile's last row, while RIGHT subtracts the
            // full width.
            return y - height + 1;
        } else if ((Graphics.VCENTER & anchor) > 0) {
            return y - height / 2;
        } else {
            return y;
        }
    }

    /**
     * Moves the X coordinate in function of given anchor
     */
    public static final int transformX(int x, int width, int anchor) {
        if ((Graphics.RIGHT & anchor) > 0) {
            return x - width;
        } else if ((Graphics.HCENTER & anchor) > 0) {
            return x - width / 2;
        } else {
            return x;
        }
    }
}
