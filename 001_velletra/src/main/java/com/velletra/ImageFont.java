/*
 * Renders text with a bitmap font. The constructor parses a binary .fnt metrics resource into one
 * ten-int record per glyph and a table from character code to record. It draws each glyph by
 * clipping to the glyph's rectangle and drawing the shared glyph sheet image. getCharWidth and
 * getStringWidth measure with the same advances that write uses to step the pen, so measured and
 * drawn widths agree. wrap splits text into lines that fit a pixel width, and the array overloads
 * of write stack such lines one font height apart. Measuring and drawing read the glyph table, so
 * they depend on the constructor having parsed it.
 */
package com.velletra;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** class for bitmap font rendering */
public class ImageFont {

    // bitmapfont stuff
    private static final int	BMF_CHAR_ID		= 0;
    /**
     * Column indexes into each bmfChars row: glyph id, rectangle on the sheet, draw offsets, pen
     * advance, page and channel.
     */
    private static final int	BMF_CHAR_X		= 1;
    private static final int	BMF_CHAR_Y		= 2;
    private static final int	BMF_CHAR_WIDTH	= 3;
    private static final int	BMF_CHAR_HEIGHT	= 4;
    private static final int	BMF_CHAR_XOFFSET	= 5;
    private static final int	BMF_CHAR_YOFFSET	= 6;
    private static final int	BMF_CHAR_XADVANCE	= 7;
    private static final int	BMF_CHAR_PAGE	= 8;
    private static final int	BMF_CHAR_CHNL	= 9;

    private int					bmfFontSize;
    private int					bmfBitField;
    private int					bmfCharSet;
    private int					bmfStretchH;
    private int					bmfaa;
    private int					bmfPaddingUp;
    private int					bmfPaddingRight;
    private int					bmfPaddingDown;
    private int					bmfPaddingLeft;
    private int					bmfSpacingHoriz;
    private int					bmfSpacingVert;
    private int					bmfOutline;
    private int					bmfLineHeight;
    private int					bmfBase;
    private int					bmfScaleW;
    private int					bmfScaleH;
    private int					bmfPages;
    private int					bmfCommonBitField;
    private int					bmfAlphaChannel;
    private int					bmfRedChannel;
    private int					bmfGreenChannel;
    private int					bmfBlueChannel;

    /**
     * One row of ten ints per glyph, in file order, addressed by the BMF_CHAR_* constants.
     */
    private int[][]				bmfChars;
    /**
     * Maps a character code to its row in bmfChars, or -1 when the font has no glyph for it; its
     * length is the largest glyph id plus one.
     */
    private int[]				charMapping;
    private String				bmfFontName;
    private Image				bmfBitmap;

    /** outline width, added to each char's advance */
    private int					outlineWidth;

    /**
	 * reads the font metrics from /fontFileName.fnt, the glyphs are taken from image
	 *
	 * @param image
	 * @param fontFileName
	 */
    public ImageFont(final Image image, final String fontFileName) {
        try {
            final InputStream is = getClass().getResourceAsStream("/" + fontFileName + ".fnt");
            this.bmfBitmap = image;
            int chars;
            this.bmfFontName = "";
            final DataInputStream dis = new DataInputStream(is);
            dis.readInt();
            dis.read();
            dis.readInt();
            this.bmfFontSize = dis.readShort();
            this.bmfBitField = dis.read();
            this.bmfCharSet = dis.read();
            this.bmfStretchH = dis.read() | (dis.read() << 16);
            this.bmfaa = dis.read();
            this.bmfPaddingUp = dis.read();
            this.bmfPaddingRight = dis.read();
            this.bmfPaddingDown = dis.read();
            this.bmfPaddingLeft = dis.read();
            this.bmfSpacingHoriz = dis.read();
            this.bmfSpacingVert = dis.read();
            // The outline width is kept twice; outlineWidth later widens every advance and the
            // three taller glyphs.
            this.bmfOutline = this.outlineWidth = dis.read();

            char c;
            // The font name is a zero-terminated byte string, and each byte is appended as one
            // char.
            while ((c = (char) dis.read()) != 0) {
                this.bmfFontName += c;
            }
            dis.read();
            dis.readInt();
            // From here on, two-byte values are read low byte first, so the bytes 0x10, 0x00 give
            // 16.
            this.bmfLineHeight = dis.read() | (dis.read() << 8);
            this.bmfBase = dis.read() | (dis.read() << 8);
            this.bmfScaleW = dis.read() | (dis.read() << 8);
            this.bmfScaleH = dis.read() | (dis.read() << 8);
            this.bmfPages = dis.read() | (dis.read() << 8);
            this.bmfCommonBitField = dis.read();
            this.bmfAlphaChannel = dis.read();
            this.bmfRedChannel = dis.read();
            this.bmfGreenChannel = dis.read();
            this.bmfBlueChannel = dis.read();
            // Next block: its type byte, then a four-byte length, then that many bytes are skipped
            // unread.
            dis.read();
            chars = dis.read() | (dis.read() << 8) | (dis.read() << 16) | (dis.read() << 24);
            for (int i = 0; i < chars; i++) {
                dis.read();
            }// skip
            // The chars block has a type byte and a byte length, and each glyph record takes 20
            // bytes, so a length of 2000 gives 100 glyphs.
            dis.read();
            chars = dis.read() | (dis.read() << 8) | (dis.read() << 16) | (dis.read() << 24);
            chars = chars / 20;
            int maxCharId = 0;
            this.bmfChars = new int[chars][10];
            for (int i = 0; i < chars; i++) {
                this.bmfChars[i][BMF_CHAR_ID] =
                    dis.read() | (dis.read() << 8) | (dis.read() << 16) | (dis.read() << 24);
                maxCharId = Math.max(maxCharId, this.bmfChars[i][BMF_CHAR_ID]);
                this.bmfChars[i][BMF_CHAR_X] = dis.read() | (dis.read() << 8);
                this.bmfChars[i][BMF_CHAR_Y] = dis.read() | (dis.read() << 8);
                this.bmfChars[i][BMF_CHAR_WIDTH] = dis.read() | (dis.read() << 8);
                this.bmfChars[i][BMF_CHAR_HEIGHT] = dis.read() | (dis.read() << 8);
                // Offsets are signed 16-bit values in the file, so they pass through
                // convertFrom16Bit.
                this.bmfChars[i][BMF_CHAR_XOFFSET] = convertFrom16Bit(dis.read() | (dis.read() << 8));
                this.bmfChars[i][BMF_CHAR_YOFFSET] = convertFrom16Bit(dis.read() | (dis.read() << 8));

                // chars 346, 377 and 379 are extended upwards by the outline width
                if (this.bmfChars[i][BMF_CHAR_ID] == 346 || this.bmfChars[i][BMF_CHAR_ID] == 377
                    || this.bmfChars[i][BMF_CHAR_ID] == 379) {
                    // Growing the height by the outline and moving both the sheet y and the draw y
                    // up by the same amount keeps the glyph's bottom in place and uncovers the
                    // outline above it.
                    this.bmfChars[i][BMF_CHAR_HEIGHT] += this.outlineWidth;
                    this.bmfChars[i][BMF_CHAR_Y] -= this.outlineWidth;
                    this.bmfChars[i][BMF_CHAR_YOFFSET] -= this.outlineWidth;
                }
                // The stored advance includes the outline and one extra pixel: a raw advance of 10
                // with outline 2 becomes 13.
                this.bmfChars[i][BMF_CHAR_XADVANCE] =
                    (dis.read() | (dis.read() << 8)) + this.outlineWidth + 1;
                this.bmfChars[i][BMF_CHAR_PAGE] = dis.read();
                this.bmfChars[i][BMF_CHAR_CHNL] = dis.read();
            }
            // Every code up to the largest id starts as -1 so that codes without a glyph can be
            // recognised; if two records share an id, the later one wins.
            this.charMapping = new int[maxCharId + 1];
            for (int i = 0; i < maxCharId + 1; i++) {
                this.charMapping[i] = -1;
            }
            for (int i = 0; i < chars; i++) {
                this.charMapping[this.bmfChars[i][BMF_CHAR_ID]] = i;
            }
            // These run only after charMapping is built, because getCharWidth reads it.
            this.height = this.bmfLineHeight;
            this.width_ = getCharWidth('W');
            this.hSpacing_ = this.bmfSpacingHoriz;
            this.vSpacing_ = this.bmfSpacingVert;
            dis.close();
        } catch (Throwable e) {
            e.printStackTrace();
            DispManager.reportError(new Exception(
                e.toString() + "\nImageFont create " + image + " " + getClass().getResourceAsStream("/" + fontFileName + ".fnt")));
        }
    }

    /** converts values interpretet as signed 16Bit to int */
    int convertFrom16Bit(final int value) {
        // Example: 65535 becomes -1 and 32768 becomes -32768, while values below 32768 are
        // returned unchanged.
        if (value >= 32768) {
            return value - 65536;
        }
        return value;
    }

    /** returns height of font */
    public int getHeight() {
        return this.height;
    }

    /** height of font */
    int					height;
    int					charsWidth[];
    int					pxPos[][];
    int					charPos[];
    /** width of 'W' */
    protected int		width_;
    /** horizontal char spacing */
    protected int		hSpacing_;
    /** vertical char spacing */
    protected int		vSpacing_;

    public int getCharWidth(final char c) {
        int index = -1;
        if (c < this.charMapping.length) {
            index = this.charMapping[c];
        }
        if (index == -1) {
            // unknown chars take the width of a space
            index = this.charMapping[' '];
            // With no space glyph either, -1 is returned, and callers add it to their running
            // width as is.
            if (index == -1) {
                return -1;
            }
        }
        return this.bmfChars[index][BMF_CHAR_XADVANCE];
    }

    /**
     * Shifts the start point by the anchor before drawing left to right: RIGHT subtracts the full
     * string width, HCENTER half of it (a width of 60 gives x - 30), BOTTOM the height minus one,
     * and VCENTER half the height.
     */
    public void write(final Graphics g, final String s, int x, int y, final int anchor) {

        DispManager.saveClip(g);

        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= getStringWidth(s);
        }
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= getStringWidth(s) / 2;
        }
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            y -= getHeight() - 1;
        }
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            y -= getHeight() / 2;
        }

        for (int i = 0; i < s.length(); i++) {
            int index = -1;
            if (s.charAt(i) < this.charMapping.length) {
                index = this.charMapping[s.charAt(i)];
            }
            if (index != -1) {
                // clipRect only narrows the current clip, so the whole-sheet drawImage below shows
                // just this glyph; the sheet is placed so the glyph's sheet position lands at x +
                // XOFFSET, y + YOFFSET.
                g.clipRect(
                    x + this.bmfChars[index][BMF_CHAR_XOFFSET],
                    y + this.bmfChars[index][BMF_CHAR_YOFFSET],
                    this.bmfChars[index][BMF_CHAR_WIDTH],
                    this.bmfChars[index][BMF_CHAR_HEIGHT]);
                g.drawImage(
                    this.bmfBitmap,
                    x - this.bmfChars[index][BMF_CHAR_X] + this.bmfChars[index][BMF_CHAR_XOFFSET],
                    y - this.bmfChars[index][BMF_CHAR_Y] + this.bmfChars[index][BMF_CHAR_YOFFSET],
                    Graphics.TOP | Graphics.LEFT);
                DispManager.peekClip(g);
            }
            // A character without a glyph draws nothing but still moves the pen by the space width
            // that getCharWidth falls back to.
            x += getCharWidth(s.charAt(i));
        }
        DispManager.loadClip(g);

    }

    public int getStringWidth(final String s) {
        int x = 0;
        for (int i = 0; i < s.length(); i++) {
            x += getCharWidth(s.charAt(i));
        }
        return x;
    }

    ImageFont() {

    }

    /**
     * Draws num lines of s starting at index offset, one font height apart; num 0 means every line
     * from offset to the end, so offset 2 of 5 lines draws indices 2 to 4.
     */
    public void write(final Graphics g, final String[] s, final int x, int y, final int anchor, final int offset,
        int num) {
        // Vertical anchoring counts all of s, even when only num lines are drawn. Each line is
        // then written from its top with the same horizontal anchor.
        if ((anchor & Graphics.BOTTOM) > 0) {
            y -= this.height * s.length;
        }
        if ((anchor & Graphics.VCENTER) > 0) {
            y -= (this.height * s.length) / 2;
        }
        if (num == 0) {
            num = s.length - offset;
        }
        for (int i = offset; i < offset + num; i++) {
            write(g, s[i], x, y + (i - offset) * getHeight(),
                (anchor & (Graphics.RIGHT | Graphics.LEFT | Graphics.HCENTER)) | Graphics.TOP);
        }
    }

    /**
	 * @return special String array
	 * @param s
	 *            String to be wrapped
	 * @param width
	 *            maximum line with
	 */
    public String[] wrap(final String s, final int width) {
        // A null string gives an empty array, and so does an empty string when width is not
        // negative, because the loops below add no line.
        if (s == null) {
            return new String[0];
        }
        final Vector v = new Vector();
        char c;
        String line = "";
        int pos = 0;
        // Keeps looping while input remains or the carried line is still too wide, so a remainder
        // that still overflows is split again.
        while (pos < s.length() || this.getStringWidth(line) > width) {
            // Appends characters until the line reaches or passes width; a newline closes the line
            // where it stands, so explicit breaks survive.
            while (this.getStringWidth(line) < width && pos < s.length()) {
                c = s.charAt(pos);
                pos++;
                if (c == '\n') {
                    v.addElement(line);
                    line = "";
                } else {
                    line += c;
                }
            }
            if (pos == s.length() && this.getStringWidth(line) <= width) {
                break;
            }
            // Searches back for the last space, tab, CR or newline; index 0 is not used as a break
            // point.
            int wordStart = line.length() - 1;
            while (wordStart >= 0 && line.charAt(wordStart) != ' ' && line.charAt(wordStart) != '\n' &&
                line.charAt(wordStart) != '\r' && line.charAt(wordStart) != '\t') {
                wordStart--;
            }
            // Example: if the line "hello wo" overflows, wordStart is 5, so "hello" is emitted and
            // trim() leaves "wo" as the new line.
            if (wordStart > 0) {
                v.addElement(line.substring(0, wordStart));
                line = line.substring(wordStart).trim();
            } else {
                // no break point: hyphenate and carry the last two chars over
                v.addElement(line.substring(0, line.length() - 2) + '-');
                line = line.substring(line.length() - 2, line.length());
            }
        }
        if (line.length() > 0) {
            v.addElement(line);
        }

        final String[] w = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            w[i] = (String) v.elementAt(i);
        }
        return w;
    }

    /**
     * Lays num lines into a box of width w. The anchor positions the box, and vertical anchoring
     * counts only the num drawn lines. Each line's x inside the box comes from Paintable.halign
     * with halign and that line's width.
     */
    public void write(final Graphics g, final String[] s, int x, int y, final int anchor, final int offset,
        int num, final int halign, final int w) {
        if (num == 0) {
            num = s.length - offset;
        }
        if ((anchor & Graphics.BOTTOM) > 0) {
            y -= this.height * num;
        }
        if ((anchor & Graphics.VCENTER) > 0) {
            y -= (this.height * num) / 2;
        }
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            x -= w;
        }
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            x -= w / 2;
        }
        int tx;
        final int aa = (anchor & (Graphics.RIGHT | Graphics.LEFT | Graphics.HCENTER)) | Graphics.TOP;
        for (int i = offset; i < offset + num; i++) {
            // Lines go top down, so once y passes the clip bottom no later line can show and the
            // method returns; lines wholly above the clip top are skipped but still advance y.
            if (y > g.getClipY() + g.getClipHeight()) {
                return;
            }
            if (y + this.getHeight() > g.getClipY()) {
                tx = Paintable.halign(w, halign, getStringWidth(s[i]));
                write(g, s[i], x + tx, y, Graphics.TOP | Graphics.LEFT);
            }
            y += this.getHeight();
        }

    }

}
