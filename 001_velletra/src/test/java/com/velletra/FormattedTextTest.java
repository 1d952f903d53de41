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
        Paintable text = element(line, 1);
        assertEquals("Score: 42 ", text.text[0]);
        assertSame(Main.fonts[1], text.font);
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
            joined += element(line, 1).text[0].trim() + " ";
        }
        assertEquals(words, joined.trim());
    }
}
