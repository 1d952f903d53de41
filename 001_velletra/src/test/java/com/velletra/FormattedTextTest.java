/*
 * Builds formatted paintables from markup strings and checks the resulting tree. '#n' picks font
 * n, '%n' inserts input n and '$n' inserts resource image n. Each top-level element is a line, and
 * a line's children hold its text pieces and images. Wrapping must break only between words and
 * keep every line within the width. Escapes, empty inputs and a '$' with no number must leave
 * their text intact.
 */
package com.velletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class FormattedTextTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    private static Paintable element(Paintable p, int i) {
        return (Paintable) p.elements.elementAt(i);
    }

    @Test
    public void markupPicksTheFontInsertsInputsAndImages() {
        Paintable p = Paintable.createFormatedPaintable("#1Score: %0 $50", Main.fonts, new String[] {"42"}, 176,
            Graphics.LEFT, false);
        assertEquals(1, p.elements.size());
        Paintable line = element(p, 0);
        // Here child 1 of the line is the text run and child 2 the image that follows it.
        Paintable text = element(line, 1);
        // The space before "$50" stays on the text, and "%0" has become "42".
        assertEquals("Score: 42 ", text.text[0]);
        assertSame(Main.fonts[1], text.font);
        // Image 50 must be the same instance the resource manager hands out.
        assertSame(Paintable.createFromResMan(50), element(line, 2));
    }

    @Test
    public void longTextWrapsBetweenWordsWithinTheWidth() {
        String words = "one two three four five six seven eight nine ten";
        Paintable p = Paintable.createFormatedPaintable("#0" + words, Main.fonts, null, 60, Graphics.LEFT, false);
        assertTrue(p.elements.size() > 2);
        String joined = "";
        for (int i = 0; i < p.elements.size(); i++) {
            Paintable line = element(p, i);
            assertTrue(line.getWidth() <= 60);
            // Trimming each line and joining with single spaces must rebuild the original words,
            // so no word is dropped, split or repeated.
            joined += element(line, 1).text[0].trim() + " ";
        }
        assertEquals(words, joined.trim());

        ImageFont font = Main.fonts[0];
        String six = "one two three four five six";
        // At one pixel less than the whole string, exactly one word no longer fits, so "six" moves
        // alone to a second line.
        String[] lines = font.wrap(six, font.getStringWidth(six) - 1);
        assertEquals(2, lines.length);
        assertEquals("six", lines[1]);
    }

    @Test
    public void inputsEscapesImagesAndTrailingMarkersKeepTheirText() {
        // The empty input 0 adds nothing, and input 1 goes in directly before the '!'.
        Paintable p = Paintable.createFormatedPaintable("#0Hi %0%1!", Main.fonts, new String[] {"", "Bo"}, 176,
            Graphics.LEFT, false);
        assertEquals("Hi Bo!", element(element(p, 0), 1).text[0]);

        // The Java literal is #0a\\nb. The escaped backslash yields one literal backslash followed
        // by "nb", so there is no line break and only one line.
        p = Paintable.createFormatedPaintable("#0a\\\\nb", Main.fonts, null, 176, Graphics.LEFT, false);
        assertEquals(1, p.elements.size());
        assertEquals("a\\nb", element(element(p, 0), 1).text[0]);

        // Text after an image starts a new run that keeps its leading space.
        p = Paintable.createFormatedPaintable("#0$50 pts", Main.fonts, null, 176, Graphics.LEFT, false);
        assertEquals(" pts", element(element(p, 0), 2).text[0]);

        // A trailing '$' with no number stays as plain text.
        p = Paintable.createFormatedPaintable("#0Pay 5$", Main.fonts, null, 176, Graphics.LEFT, false);
        assertEquals("Pay 5$", element(element(p, 0), 1).text[0]);
    }
}
