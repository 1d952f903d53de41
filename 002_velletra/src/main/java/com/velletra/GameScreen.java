/*
 * Runs one round of a slot game: crocs and pickups appear in six slots, and the player hits them
 * by tap or key while the screen tracks lives, score, combos and achievements. onExit sets loading
 * and starts run() on a new thread to preload images, and paintAll and updateAll do nothing until
 * run() clears loading. Each paint rebuilds spawnPoints and draws the scene. Each update spawns
 * waves into free slots on a shrinking interval and checks achievement goals. onPointerDragged and
 * onKeyPressed route input through the intro pages, pause menu and quit dialog, then pass slot
 * hits to hitSprite or miss. Timed effects compare start fields against elapsed, while the
 * achievement popup uses wall-clock milliseconds.
 */
package com.velletra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends SpriteManager implements Runnable {

    public GameScreen() {
        // The code below uses layers 0 to 8: 0 for shock sprites, 1 to 6 for the six slots (slot i
        // on layer i + 1), 7 for splashes and bonus popups, and 8 for the pause menu.
        super(9);
    }

    /**
     * multiHitStart starts at -2000, so this is false at elapsed 0.
     */
    private boolean isMultiHitActive() {
        // Example: a shock at elapsed 5000 keeps this true from 5000 through 6999. That is how
        // long paintAll draws the shock frames and how long updateAll hits new crocs for 100.
        return elapsed - multiHitStart < 2000;
    }

    /**
     * Draws one frame back to front: background and HUD art, random decor, health bar,
     * hit-strength icons, score and combo, slot layers, shock frames, overlay layers, damage
     * flash, quit dialog, game-over screen, cracks that grow as lives fall, the intro page and the
     * achievement popup. It also rebuilds spawnPoints, so the slot layout follows the current view
     * size and orientation.
     */
    public final void paintAll(Graphics g) {
        // loading is set by onExit and cleared at the end of run(), so no frame is drawn while
        // images are still being loaded.
        if (loading) {
            return;
        }
        // statusNote is overwritten at each stage of painting and updating. Its value then names
        // the last stage that was reached.
        GameView.statusNote = "Game::paint() a";
        g.setColor(0x326757);
        g.fillRect(0, 0, getViewWidth(), getViewHeight());
        // The last argument is an anchor built from Graphics bits: 20 is TOP|LEFT, 24 TOP|RIGHT,
        // 36 BOTTOM|LEFT, 40 BOTTOM|RIGHT and 33 BOTTOM|HCENTER, so each HUD piece sits against
        // its corner or edge.
        leftCounter.paint(g, 0, 0, 20);
        topRightHud.paint(g, getViewWidth(), 0, 24);
        bottomLeftHud.paint(g, 0, getViewHeight(), 36);
        bottomRightHud.paint(g, getViewWidth(), getViewHeight(), 40);
        leftHud.paint(g, 0, 15, 20);
        topRightBanner.paint(g, getViewWidth(), 15, 24);
        topBanner.paint(g, 0, 0, 20);
        // bgRand is drawn once (-1 means not yet drawn) and then fixes the side widget's height
        // for the rest of the screen's life. nextRandom is passed the height left after leftHud,
        // bottomRightHud and sideWidget. Example: a height of 320 with pieces 40, 50 and 60 passes
        // 170, and a result of 100 puts the widget at y 140.
        if (bgRand == -1) {
            bgRand = GameView.nextRandom(
                    getViewHeight()
                            - leftHud.getHeight()
                            - bottomRightHud.getHeight()
                            - sideWidget.getHeight()
            );
        }
        int sideWidgetY = leftHud.getHeight() + bgRand;
        sideWidget.paint(g, getViewWidth(), sideWidgetY, 24);
        bottomCenter.paint(g, getViewWidth() / 2, getViewHeight(), 33);
        // decorTop and decorBottom bound the band the random decor tiles may use: it runs from
        // below the top-right banner down to the top of the bottom center piece.
        int decorTop = topRightBanner.getHeight() + 15;
        int decorBottom = getViewHeight() - bottomCenter.getHeight();
        // Columns are inset by two thirds of the side widget's width. Example: a 30 px widget
        // gives leftX = 20 and rightX = viewWidth - 20.
        int leftX = (sideWidget.getWidth() << 1) / 3;
        int rightX = getViewWidth() - (sideWidget.getWidth() << 1) / 3;
        // crocoW and crocoH give the slot size used in the layout and in the decor overlap tests.
        // crocoH is a quarter of that image's height, the same quarter that paintAll and
        // activateMultiHit use as the vertical offset for shock frames.
        int crocoW = Drawable.load(32).getWidth();
        int crocoH = Drawable.load(32).getHeight() / 4;
        // Rebuilt on every paint. Update and input code read spawnPoints, so its six entries must
        // line up with occupiedSlots, crocoKeys and crocoKeysRotated.
        spawnPoints = new Point[6];
        // topRowY is the top row's y; rowGap is half the height left between the top row and the
        // bottom center piece. Example: decorBottom = 300, topRowY = 80 and crocoH = 10 give
        // rowGap = 105.
        int topRowY = Drawable.load(32).getHeight() + topRightBanner.getHeight() + 15 + 10;
        int rowGap = (decorBottom - topRowY - crocoH) / 2;
        // The wide layout is three columns by two rows at topRowY and topRowY + 2 rowGap. The
        // narrow layout is two columns by three rows at topRowY, topRowY + rowGap and topRowY +
        // 2 rowGap. Slot order runs left to right, then top to bottom.
        if (GameView.getInstance().isWideLayout()) {
            // Moves the right column in by the image width so its whole image stays left of rightX.
            rightX -= crocoW;
            spawnPoints[0] = new Point(leftX, topRowY);
            spawnPoints[1] = new Point((leftX + rightX) / 2, topRowY);
            spawnPoints[2] = new Point(rightX, topRowY);
            spawnPoints[3] = new Point(leftX, topRowY + (rowGap << 1));
            spawnPoints[4] = new Point((leftX + rightX) / 2, topRowY + (rowGap << 1));
            spawnPoints[5] = new Point(rightX, topRowY + (rowGap << 1));
        } else {
            spawnPoints[0] = new Point(leftX, topRowY);
            spawnPoints[1] = new Point(rightX - crocoW, topRowY);
            spawnPoints[2] = new Point(leftX, topRowY + rowGap);
            spawnPoints[3] = new Point(rightX - crocoW, topRowY + rowGap);
            spawnPoints[4] = new Point(leftX, topRowY + (rowGap << 1));
            spawnPoints[5] = new Point(rightX - crocoW, topRowY + (rowGap << 1));
        }
        // Decor is skipped in reduced mode. panelImage is built once, on the first full paint, at
        // the view size of that moment. Every later frame reuses it, so the tiles stay put even
        // though spawnPoints is rebuilt.
        if (!Main.reduced) {
            if (panelImage == null) {
                panelImage = new Drawable(viewWidth, viewHeight);

                // scatter decorations at random places that do not cover a spawn point
                Drawable tile;
                Drawable[] tiles;
                int placed = 0;
                // Three passes each place six tiles: side tiles, then stone tiles, then top tiles.
                // A spot is drawn so that the set's last tile fits between leftX and rightX and
                // between decorTop and decorBottom. A random tile from the set is then tested
                // against all six slots, and the spot is redrawn until no slot overlaps it.
                while (placed < 6) {
                    tiles = sideTiles;
                    boolean fits;
                    do {
                        fits = true;
                        int tileX = leftX + GameView.nextRandom(rightX - leftX - tiles[tiles.length - 1].getWidth());
                        int tileY = decorTop + GameView.nextRandom(decorBottom - decorTop - tiles[tiles.length - 1].getHeight());
                        tile = tiles[GameView.nextRandom(tiles.length)];
                        for (int slot = 0; slot < spawnPoints.length; ++slot) {
                            // The tile rectangle is given by its bottom edge, tileY plus the last
                            // tile's height. This matches the BOTTOM|LEFT anchor 36 used by
                            // addPart below, because rectsOverlap reads y as a bottom edge for
                            // both rectangles.
                            if (rectsOverlap(tileX, tileY + tiles[tiles.length - 1].getHeight(), tile.getWidth(), tile.getHeight(), spawnPoints[slot].x, spawnPoints[slot].y, crocoW, crocoH)) {
                                fits = false;
                                break;
                            }
                        }
                        // In a do-while, continue jumps to the condition, which is always true, so
                        // a rejected spot simply draws a new one.
                        if (!fits) continue;
                        panelImage.addPart(tileX, tileY + tiles[tiles.length - 1].getHeight(), tile, 36);
                        ++placed;
                        break;
                    } while (true);
                }
                placed = 0;
                while (placed < 6) {
                    tiles = stoneTiles;
                    boolean fits;
                    do {
                        fits = true;
                        int tileX = leftX + GameView.nextRandom(rightX - leftX - tiles[tiles.length - 1].getWidth());
                        int tileY = decorTop + GameView.nextRandom(decorBottom - decorTop - tiles[tiles.length - 1].getHeight());
                        tile = tiles[GameView.nextRandom(tiles.length)];
                        for (int slot = 0; slot < spawnPoints.length; ++slot) {
                            if (rectsOverlap(tileX, tileY + tiles[tiles.length - 1].getHeight(), tile.getWidth(), tile.getHeight(), spawnPoints[slot].x, spawnPoints[slot].y, crocoW, crocoH)) {
                                fits = false;
                                break;
                            }
                        }
                        if (!fits) continue;
                        panelImage.addPart(tileX, tileY + tiles[tiles.length - 1].getHeight(), tile, 36);
                        ++placed;
                        break;
                    } while (true);
                }
                placed = 0;
                while (placed < 6) {
                    tiles = topTiles;
                    boolean fits;
                    do {
                        fits = true;
                        int tileX = leftX + GameView.nextRandom(rightX - leftX - tiles[tiles.length - 1].getWidth());
                        int tileY = decorTop + GameView.nextRandom(decorBottom - decorTop - tiles[tiles.length - 1].getHeight());
                        tile = tiles[GameView.nextRandom(tiles.length)];
                        for (int slot = 0; slot < spawnPoints.length; ++slot) {
                            if (rectsOverlap(tileX, tileY + tiles[tiles.length - 1].getHeight(), tile.getWidth(), tile.getHeight(), spawnPoints[slot].x, spawnPoints[slot].y, crocoW, crocoH)) {
                                fits = false;
                                break;
                            }
                        }
                        if (!fits) continue;
                        panelImage.addPart(tileX, tileY + tiles[tiles.length - 1].getHeight(), tile, 36);
                        ++placed;
                        break;
                    } while (true);
                }
            }
            panelImage.paint(g, 0, 0, 20);
        }
        GameView.pushClip(g);
        // The clip shows lives tenths of the bar, starting at x 10. Example: a 100 px bar with 7
        // lives shows 70 px. pushClip and popClip put the previous clip back for the drawing that
        // follows.
        g.setClip(10, 8, healthBar.getWidth() * lives / 10, healthBar.getHeight());
        GameView.statusNote = "Game::paint() b";
        healthBar.paint(g, 10, 8, 20);
        GameView.popClip(g);
        GameView.statusNote = "Game::paint() c";
        // The two strength icons meet at the horizontal center below the top banner: the weak icon
        // is anchored top-right at center minus half its width, and the strong icon top-left at
        // center plus half the weak icon's width. The active image is shown while getHitStrength
        // returns 1 or 4.
        int hudY = topBanner.getHeight();
        GameView.statusNote = "Game::paint() ca";
        (getHitStrength() == 1 ? weakIconActive : weakIcon).paint(g, (getViewWidth() - weakIcon.getWidth()) / 2, hudY, 24);
        GameView.statusNote = "Game::paint() cb";
        (getHitStrength() == 4 ? strongIconActive : strongIcon).paint(g, (getViewWidth() + weakIcon.getWidth()) / 2, hudY, 20);
        GameView.statusNote = "Game::paint() d";
        // The rec indicator is drawn only while no quit dialog is open, at least one life remains
        // and the intro is over. Its image switches to recPause while the pause menu is open.
        if (!doYouWantToQuit) {
            GameView.statusNote = "Game::paint() e";
            if (lives > 0 && !isIntroActive()) {
                (!pauseOpen ? rec : recPause).paint(g, getViewWidth(), getViewHeight(), 40);
                GameView.statusNote = "Game::paint() f";
                // The dot blinks every 250 ticks and stays on while paused. Example: elapsed 600
                // gives 2, which is even, so the dot is shown; elapsed 800 gives 3, so it is
                // hidden. It is anchored VCENTER|RIGHT at 3/20 of rec's width in from the right
                // edge.
                if (elapsed / 250 % 2 == 0 || pauseOpen) {
                    (!pauseOpen ? recDot : recPauseDot).paint(g, getViewWidth() - rec.getWidth() * 3 / 20, getViewHeight() - rec.getHeight() / 2, 10);
                }
            }
            GameView.statusNote = "Game::paint() g";
        }
        GameView.statusNote = "Game::paint() d";
        // Score is right-aligned and the combo count left-aligned, both on the hudY line under the
        // top banner.
        Main.fonts[1].drawString(g, score + "", getViewWidth(), hudY, 24);
        Main.fonts[1].drawString(g, comboCount + "", 0, hudY, 20);
        // Slot layers paint under the shock frames below; layer 7 paints over them, and layer 8
        // only while doYouWantToQuit is false.
        for (int layer = 0; layer < 7; layer++) {
            paintLayer(g, layer);
        }
        GameView.statusNote = "Game::paint() e";
        // Shock frames are drawn over each slot during the multi-hit window. Each slot is offset
        // by 130 ticks and frames change every 150 ticks. Example: slot 2 at elapsed 1000 gives t
        // 1260, and 1260 / 150 = 8, 8 % 3 = 2. Slots right of center are mirrored and anchored
        // TOP|RIGHT instead of TOP|LEFT.
        if (isMultiHitActive()) {
            int dx = Drawable.load(32).getWidth() / 2;
            int dy = Drawable.load(32).getHeight() / 4;
            for (int slot = 0; slot < spawnPoints.length; slot++) {
                // With Main.samsung the same drawing is wrapped per slot. An exception prints its
                // stack trace, and the loop goes on with the next slot.
                if (!Main.samsung) {
                    int t = elapsed + slot * 130;
                    int frame = t / 150 % animFrames.length;
                    animFrames[frame].setMirrored(spawnPoints[slot].x > getViewWidth() / 2);
                    animFrames[frame].paint(g, spawnPoints[slot].x + dx, spawnPoints[slot].y - dy, 16 | (spawnPoints[slot].x > getViewWidth() / 2 ? 4 : 8));
                } else {
                    try {
                        int t = elapsed + slot * 130;
                        int frame = t / 150 % animFrames.length;
                        animFrames[frame].setMirrored(spawnPoints[slot].x > getViewWidth() / 2);
                        animFrames[frame].paint(g, spawnPoints[slot].x + dx, spawnPoints[slot].y - dy, 16 | (spawnPoints[slot].x > getViewWidth() / 2 ? 4 : 8));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                }
            }
        }
        GameView.statusNote = "Game::paint() f";
        paintLayer(g, 7);
        GameView.statusNote = "Game::paint() g";
        if (!doYouWantToQuit) {
            // The pressed image shows for 500 ticks after activatePanicChicken. panicChickenStart
            // starts at -500, so the button is unpressed at elapsed 0. The chicken count is drawn
            // near the button's right edge, one space-width in.
            if (elapsed - panicChickenStart < 500) {
                panicChickenButtonPressed.paint(g, 0, getViewHeight(), 36);
            } else {
                panicChickenButton.paint(g, 0, getViewHeight(), 36);
            }
            Main.fonts[1].drawString(g, panicChickens + "", panicChickenButton.getWidth() - Main.fonts[1].charWidth(' '), getViewHeight() - panicChickenButton.getHeight() / 5, 40);
            // Layer 8 holds the pause menu, so it is hidden while the quit dialog is shown.
            paintLayer(g, 8);
        }
        // The damage flash runs for 750 ticks after lastHitTick and steps through hitEffects. t *
        // 3 / 750 gives frame 0 for t 0 to 249, frame 1 for 250 to 499 and frame 2 for 500 to 749.
        // lastHitTick starts at -750, so no flash shows at the start.
        if (elapsed - lastHitTick < 750) {
            int t = elapsed - lastHitTick;

            hitEffects[t * hitEffects.length / 750].paint(g, getViewWidth() >> 1, getViewHeight() >> 1, 3);
        }
        GameView.statusNote = "Game::paint() h";
        // The quit dialog shows a centered prompt and the same softkey image in both bottom
        // corners. Each corner carries its own label, centered on the image at two thirds of its
        // height up from the bottom.
        if (doYouWantToQuit) {
            Drawable.text(GameStrings.getString(42), Main.fonts, null, getViewWidth() * 9 / 10, 1, false).paint(g, getViewWidth() >> 1, getViewHeight() >> 1, 3);
            Drawable.load(14).paint(g, 0, getViewHeight(), 36);
            Drawable.load(14).paint(g, getViewWidth(), getViewHeight(), 40);
            Drawable.text(GameStrings.getString(49), Main.fonts, null, getViewWidth() * 9 / 10, 1, true).paint(g, Drawable.load(14).getWidth() / 2, getViewHeight() - (Drawable.load(14).getHeight() << 1) / 3, 3);
            Drawable.text(GameStrings.getString(50), Main.fonts, null, getViewWidth() * 9 / 10, 1, true).paint(g, getViewWidth() - Drawable.load(14).getWidth() / 2, getViewHeight() - (Drawable.load(14).getHeight() << 1) / 3, 3);

        }
        GameView.statusNote = "Game::paint() i";
        // After death, the bottom-right softkey carries a label and a message is centered at a
        // quarter of the height. Taps or keys more than 1000 ticks after endTick return to the
        // main menu.
        if (lives <= 0) {
            Drawable softkey = Drawable.load(14);
            softkey.paint(g, getViewWidth(), getViewHeight(), 40);
            Main.fonts[1].drawString(g, GameStrings.getString(28), getViewWidth() - softkey.getWidth() / 2, getViewHeight() - (softkey.getHeight() << 1) / 3, 3);

            // Alternates on wall-clock time, not elapsed; reduced mode always shows lose.
            Drawable loseImage = Main.reduced ? lose : System.currentTimeMillis() / 250L % 2L == 0L ? lose : this.lose2;
            loseImage.paint(g, viewWidth >> 1, viewHeight >> 1, 3);
            Main.fonts[1].drawString(g, GameStrings.getString(45), getViewWidth() >> 1, getViewHeight() >> 2, 3);
        }
        GameView.statusNote = "Game::paint() ia";
        // Cracks build up as lives fall, and each stays drawn below its threshold: 8 (rotated,
        // along the bottom, not in reduced mode), 6, 5, 3 and 1. Example: 4 lives draws the 8, 6
        // and 5 cracks. setMirrored is set before every paint because pekniecie is one shared
        // drawable whose state carries over.
        if (lives <= 5) {
            pekniecie.setMirrored(false);
            pekniecie.paint(g, 0, (getViewHeight() << 1) / 5, 6);
        }
        GameView.statusNote = "Game::paint() ib";
        if (lives <= 8 && !Main.reduced) {
            // A new Sprite is made from pekniecie's image on every frame. It is rotated by
            // TRANS_ROT270 and placed at two fifths of the width, with its height taken off the
            // view bottom.
            Sprite crack = new Sprite(pekniecie.image);
            crack.setTransform(Sprite.TRANS_ROT270);
            crack.setPosition((getViewWidth() << 1) / 5, getViewHeight() - crack.getHeight());
            crack.paint(g);
        }
        GameView.statusNote = "Game::paint() ic";
        if (lives <= 6) {
            pekniecie.setMirrored(true);
            pekniecie.paint(g, getViewWidth(), getViewHeight() / 5, 10);
        }
        GameView.statusNote = "Game::paint() id";
        if (lives <= 3) {
            pekniecie.setMirrored(false);
            pekniecie.paint(g, 0, (getViewHeight() << 2) / 5, 6);
        }
        GameView.statusNote = "Game::paint() ie";
        if (lives <= 1) {
            pekniecie.setMirrored(true);
            pekniecie.paint(g, getViewWidth(), getViewHeight() * 3 / 5, 10);
        }
        GameView.statusNote = "Game::paint() j";
        // menuIndex picks the intro page. paintTutorial draws it above the rest of the scene.
        if (isIntroActive()) {
            paintTutorial(g, menuIndex);
        }
        // The icon is centered. The heading sits with its bottom at (height - iconHeight) >> 1 and
        // the description sits with its top at (height + iconHeight) >> 1, so they frame the icon.
        // Example: height 320 and a 60 px icon give 130 and 190. The description string id is 7
        // plus the achievement index.
        if (achievementUnlocked != -1) {
            MenuScreen.menuIcons[achievementUnlocked].paint(g, getViewWidth() >> 1, getViewHeight() >> 1, 3);
            Main.fonts[1].drawString(g, GameStrings.getString(6), getViewWidth() >> 1, getViewHeight() - MenuScreen.menuIcons[achievementUnlocked].getHeight() >> 1, 33);
            Drawable.text(GameStrings.getString(7 + achievementUnlocked), Main.fonts, null, viewWidth * 9 / 10, 1, true).paint(g, getViewWidth() >> 1, getViewHeight() + MenuScreen.menuIcons[achievementUnlocked].getHeight() >> 1, 1 | 16);
        }
        GameView.statusNote = "/Game::paint()";
    }

    /**
     * Draws one intro page in a centered box: its text, its image below the text, and a softkey
     * label in the bottom-right corner. Reduced mode, or a view 128 wide, uses two filled
     * rectangles in place of the border images.
     */
    private void paintTutorial(Graphics g, int screen) {
        int w;
        // w is 90% of the view width, w2 the width between the two borders, and x the left
        // margin. Example: width 240 gives w = 216 and x = 12.
        int w2 = (w = this.getViewWidth() * 9 / 10) - leftBorder.getWidth() - rightBorder.getWidth();
        int x = this.getViewWidth() - w >> 1;
        // m is the margin around the text and image: 4 normally, 2 in the small box. In the small
        // box w2 is 90% of the width minus 4.
        int m = 4;
        Drawable item = tutorialImgs[screen];
        if (Main.reduced || this.getViewWidth() == 128) {
            m = 2;
            w2 = this.getViewWidth() * 9 / 10 - 4;
        }
        // The text id comes from tutorialTextsTouch on touch screens, otherwise from
        // tutorialTextsRotated in wide layout, otherwise from tutorialTexts. All three differ only
        // on page 0. Text wraps at w2 + 2m.
        Drawable desc = Drawable.text(GameStrings.getString(GameView.touchScreen ? tutorialTextsTouch[screen] : GameView.getInstance().isWideLayout() ? tutorialTextsRotated[screen] : tutorialTexts[screen]), Main.fonts, null, w2 + m * 2, 4, false);

        // y centers barFill vertically. The small box also starts there, though it is sized by its
        // own content.
        int y = (this.getViewHeight() - barFill.getHeight()) / 2;
        if (Main.reduced || this.getViewWidth() == 128) {
            // A black box is drawn with a grey box inset by m inside it; both fit the text, the
            // image and the margins. Example: width 128 and m 2 give w2 111, a black box at x 4
            // that is 119 wide, and a grey box at x 6 that is 115 wide.
            g.setColor(0);
            g.fillRect((this.getViewWidth() - w2) / 2 - m * 2, y, w2 + m * 4, desc.getHeight() + m * 4 + m * 2 + item.getHeight());
            g.setColor(0xc0c0c0);
            g.fillRect((this.getViewWidth() - w2) / 2 - m, y + m, w2 + m * 2, desc.getHeight() + m * 2 + m * 2 + item.getHeight());
            desc.paint(g, this.getViewWidth() / 2, y + m, 1 | 16);
            int itemY = y + (m * 2 + desc.getHeight());
            item.paint(g, this.getViewWidth() / 2, itemY, 1 | 16);
        } else {
            leftBorder.paint(g, x, y, 20);
            GameView.pushClip(g);
            g.setClip(x + leftBorder.getWidth(), y, w2, barFill.getHeight());
            // tile the fill between the two borders
            for (int j = 0; j < (w2 + barFill.getWidth() - 1) / barFill.getWidth(); ++j) {
                barFill.paint(g, x + leftBorder.getWidth() + j * barFill.getWidth(), y, 20);
            }
            GameView.popClip(g);
            // The right border is anchored TOP|RIGHT at x + w - 1, so its right edge ends at the
            // box's right edge.
            rightBorder.paint(g, x + w - 1, y, 24);
            // Text starts one fifteenth of the bar's height below its top. The assignment also
            // moves y, and the image goes under the text plus 2m.
            int itemY = y += barFill.getHeight() / 15;
            desc.paint(g, x + leftBorder.getWidth() - m, itemY + m, 20);
            item.paint(g, this.getViewWidth() / 2, itemY += m * 2 + desc.getHeight(), 1 | 16);
        }

        Drawable badge = Drawable.text(GameStrings.getString(screen == tutorialImgs.length - 1 ? 32 : 31) + " $51", Main.fonts, null, w - m * 2, 4, true);

        // The continue softkey sits in the bottom-right corner. Its label is centered on it, two
        // thirds of its height up from the view bottom.
        Drawable softkey = Drawable.load(14);
        softkey.paint(g, this.getViewWidth(), this.getViewHeight(), 40);
        Main.fonts[1].drawString(g, GameStrings.getString(27), this.getViewWidth() - softkey.getWidth() / 2, this.getViewHeight() - (softkey.getHeight() << 1) / 3, 3);
    }

    /**
     * Takes one life, stamps lastHitTick for the flash, breaks the combo and sets tookDamage,
     * which stops achievement 6 for this round. The first time lives reach zero, it saves totals
     * and the best score, switches every croc to a hit frame and sets endTick. Otherwise it
     * vibrates.
     */
    public final void hitPlayer() {
        tookDamage = true;
        lastHitTick = elapsed;
        lives--;
        comboCount = 0;
        if (lives <= 0) {
            // endTick is 0 until death, so the saving and frame switch run once even if more hits
            // land afterwards.
            if (endTick == 0) {
                SaveData.addTotal(crocoKilled);
                SaveData.setBestScore(score);
                // Each slot layer is a ring with layers[i] as its head, walked backwards through
                // prev until it returns to the head. Tag 5 marks a CrocoEnemy. A croc with hp
                // above 2 gets its own copy of the big hit frame, and any other gets the small
                // one.
                for (int i = 1; i < 1 + spawnPoints.length; i++) {
                    for (Sprite2 s = layers[i].prev; s != layers[i]; s = s.prev) {
                        if (s.tag == 5) {
                            ((CrocoEnemy) s).frame = ((CrocoEnemy) s).hp > 2 ? CrocoEnemy.bigHitFrame.copy() : CrocoEnemy.smallHitFrame.copy();
                            ((CrocoEnemy) s).dynamic = true;

                        }
                    }
                }
                endTick = elapsed;
            }
        } else {
            GameView.vibrate2();
        }
    }

    /**
     * The intro lasts while menuIndex is below the page count, which is 8 here. Skipping sets
     * menuIndex past the end.
     */
    private boolean isIntroActive() {
        return this.menuIndex < tutorialImgs.length;
    }

    /**
     * Nothing advances while the pause menu, the intro, the achievement popup or loading is
     * active. The base class's update runs first, then spawning and the achievement checks.
     */
    public final void updateAll(int time) {
        if (pauseOpen || isIntroActive() || achievementUnlocked != -1 || loading) {
            return;
        }
        GameView.statusNote = "Game::update() a";
        super.updateAll(time);
        GameView.statusNote = "Game::update() b";
        // This catches up one wave for each spawnInterval that elapsed is past nextSpawnTime, and
        // stops after death. Example: nextSpawnTime 0, interval 2200 and elapsed 5000 run a wave
        // (next 2200), then another (next 4400, since 2800 > 2200), then stop because 600 is not >
        // 2200.
        while (elapsed - nextSpawnTime > spawnInterval && endTick == 0) {
            int free;
            GameView.statusNote = "Game::update() c";
            int num = 1;
            // doubleProbability is out of 10000. A draw above it adds a second spawn to this wave.
            if (GameView.nextRandom(10000) > doubleProbability) {
                ++num;
            }
            GameView.statusNote = "Game::update() d";
            for (int k = 0; k < num; ++k) {
                free = 0;
                // Free slots are counted again for each spawn in the wave, so a full board ends
                // the wave early.
                for (int i = 0; i < occupiedSlots.length; ++i) {
                    if (occupiedSlots[i] == null) {
                        ++free;
                    }
                }
                if (free == 0) {
                    break;
                }
                // pick a random free slot
                int n = GameView.nextRandom(spawnPoints.length);
                int i = 0;
                while (n > 0 || occupiedSlots[i] != null) {
                    if (occupiedSlots[i] == null) {
                        --n;
                    }
                    i = (i + 1) % occupiedSlots.length;
                }
                GameView.statusNote = "Game::update() e";
                // The roll picks what spawns: 0-9 gives tag 6, then 10, 11, 12, 13 and 14 give
                // tags 7, 8, 10, 9 and 11. Anything higher gives a croc. These tags must match the
                // branches in hitSprite.
                n = GameView.nextRandom(100);
                // The wave's second spawn is forced to 100, so it is always a croc.
                if (k > 0) {
                    n = 100;
                }
                if (n < 10) {
                    GameView.statusNote = "Game::update() f";
                    Sprite2 s;
                    // The chicken image is centered on a canvas 1.5 times its size.
                    Drawable p = new Drawable(panicChicken.getWidth() * 3 / 2, panicChicken.getHeight() * 3 / 2);

                    p.addPart(p.getWidth() >> 1, p.getHeight() >> 1, panicChicken, 3);
                    addSprite(i + 1, s = new Turret(spawnPoints[i].x, spawnPoints[i].y, 6, p, i));
                    // Pickups of every tag get the same 3000 tick deadline.
                    s.setDeadline(3000);
                } else if (n < 11) {
                    GameView.statusNote = "Game::update() g";
                    Sprite2 s;
                    addSprite(i + 1, s = new Turret(spawnPoints[i].x, spawnPoints[i].y, 7, rocketFuel, i));
                    s.setDeadline(3000);
                } else if (n < 12) {
                    GameView.statusNote = "Game::update() h";
                    Sprite2 s;
                    addSprite(i + 1, s = new Turret(spawnPoints[i].x, spawnPoints[i].y, 8, multiHit, i));
                    s.setDeadline(3000);
                } else if (n < 13) {
                    GameView.statusNote = "Game::update() i";
                    Sprite2 s;
                    addSprite(i + 1, s = new Turret(spawnPoints[i].x, spawnPoints[i].y, 10, weak, i));
                    s.setDeadline(3000);
                } else if (n < 14) {
                    GameView.statusNote = "Game::update() j";
                    Sprite2 s;
                    addSprite(i + 1, s = new Turret(spawnPoints[i].x, spawnPoints[i].y, 9, strong, i));
                    s.setDeadline(3000);
                } else if (n < 15) {
                    GameView.statusNote = "Game::update() k";
                    Sprite2 s;
                    addSprite(i + 1, s = new Turret(spawnPoints[i].x, spawnPoints[i].y, 11, random, i));
                    s.setDeadline(3000);
                } else {
                    GameView.statusNote = "Game::update() l";
                    // normalProbability is out of 10000. A draw at or above it makes a big croc, so as
                    // it falls, big crocs become more common.
                    CrocoEnemy c = new CrocoEnemy(spawnPoints[i].x, spawnPoints[i].y, GameView.nextRandom(10000) >= normalProbability, i);
                    addSprite(i + 1, c);
                    // Crocs that spawn within 2000 ticks of a shock (activateMultiHit) are hit for 100
                    // at once.
                    if (isMultiHitActive()) {
                        c.takeDamage(100);
                    }
                }
            }
            GameView.statusNote = "Game::update() m";
            // The next wave time advances by the current interval, before the difficulty step
            // below may shorten it.
            nextSpawnTime = nextSpawnTime + spawnInterval;
            ++waveCount;
            // One difficulty value changes per wave, in rotation. Case 0 cuts spawnInterval by 1%
            // down to 733 (2200 gives 2178). Case 1 cuts speedFactor by 0.5% down to 341 (1024
            // gives 1018). Case 2 cuts normalProbability by 0.5% with no floor (9000 gives 8955).
            // Case 3 sets doubleProbability to 99.7% of normalProbability (8955 gives 8928).
            switch (waveCount % 4) {
                case 0: {
                    spawnInterval = Math.max(733, spawnInterval * 99 / 100);
                    break;
                }
                case 1: {
                    speedFactor = Math.max(341, speedFactor * 995 / 1000);
                    break;
                }
                case 2: {
                    normalProbability = normalProbability * 995 / 1000;
                    break;
                }
                case 3: {
                    doubleProbability = normalProbability * 997 / 1000;
                    break;
                }
            }
        }
        GameView.statusNote = "Game::update() n";
        // The outer || stops at the first clause whose checkAch call returns true. Each
        // clause calls it only once its threshold is met. So at most one new achievement is
        // granted per update, checked in the order 2, 0, 1, 3, 4, 5, 6, 7. An already set flag
        // returns false and lets the next clause run.
        // unlock the first achievement whose goal has been reached
        if (!(crocoKilled + SaveData.total <= 10000 || !checkAch(2))
                || !(score < 20000 || !checkAch(0))
                || !(comboCount < 200 || !checkAch(1))
                || !(panicChickens < 20 || !checkAch(3))
                || !(lapkaKills < 20 || !checkAch(4))
                || !(eatKills < 20 || !checkAch(5))
                || !(crocoKilled < 100 || tookDamage || !checkAch(6))
                || !(missCount < 100 || !checkAch(7))) {
            // empty if block
        }
        GameView.statusNote = "/Game::update()";
    }

    /**
     * Gives state 1 for the next 8000 ticks and cancels state 4 by pushing strongStart back.
     */
    private void activateWeak() {
        this.strongStart = -8000;
        this.weakStart = this.elapsed;
    }

    /**
     * Mirror of activateWeak: opens an 8000 tick strong window and ends any weak one.
     */
    private void activateStrong() {
        this.weakStart = -8000;
        this.strongStart = this.elapsed;
    }

    /**
     * Checks strongStart first, so state 4 wins if both are recent. The result is also passed as
     * damage to takeDamage in hitSprite: 2 normally, 1 or 4 while weak or strong is active.
     */
    public final int getHitStrength() {
        if (this.elapsed - this.strongStart < 8000) {
            return 4;
        }
        if (this.elapsed - this.weakStart < 8000) {
            return 1;
        }
        return 2;
    }

    /**
     * Every croc starts recovering, and one chicken is spent. Callers check panicChickens > 0 first.
     */
    private void activatePanicChicken() {
        for (int i = 1; i < 1 + spawnPoints.length; i++) {
            for (Sprite2 s = layers[i].prev; s != layers[i]; s = s.prev) {
                if (s.tag == 5) {
                    ((CrocoEnemy) s).startRecover();
                }
            }
        }
        // panicChickenStart drives the 500 tick pressed image in paintAll.
        panicChickenStart = elapsed;
        panicChickens--;
    }

    private void activateRocketFuel() {
        // Adds two lives, capped at 10. Example: 9 lives become 10.
        lives = Math.min(10, lives + 2);
    }

    /**
     * Hits every croc for 4, shows a shock over each slot for 2000 ticks, and opens the 2000 tick
     * window that isMultiHitActive reports.
     */
    private void activateMultiHit() {
        for (int i = 1; i < 1 + spawnPoints.length; i++) {
            for (Sprite2 s = layers[i].prev; s != layers[i]; s = s.prev) {
                if (s.tag == 5) {
                    ((CrocoEnemy) s).takeDamage(4);
                }
            }
        }
        // One shock sprite goes on layer 0 for each slot, at the same offset paintAll uses for its
        // shock frames, with a random shift of nextRandom(16) - 8 on each axis. It animates
        // through three frames and is removed after 2000 ticks.
        for (int i = 0; i < spawnPoints.length; i++) {
            int tx = Drawable.load(32).getWidth() / 2;
            int ty = Drawable.load(32).getHeight() / 4;

            Sprite2 sp = new Sprite2(spawnPoints[i].x + tx, spawnPoints[i].y - ty, -1, Drawable.sequence(new Drawable[]{Drawable.load(105), Drawable.load(106), Drawable.load(107)}, 130 * animFrames.length));

            sp.x += GameView.nextRandom(16) - 8;
            sp.y += GameView.nextRandom(16) - 8;
            addSprite(0, sp);
            sp.setDeadline(2000);
            // The position is adjusted after addSprite, by half of the sprite's own width and
            // height.
            sp.x -= sp.getWidth() / 2;
            sp.y += sp.getHeight() / 2;
        }
        multiHitStart = elapsed;
    }

    /**
     * Tests two rectangles given as left x, bottom y, width and height. The comparisons are
     * strict, so rectangles that only share an edge do not overlap. Example: x1 0, w1 10 and x2 10
     * fail because 10 < 0 + 10 is false.
     */
    private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 > y2 - h2 && y2 > y1 - h1;
    }

    /**
     * All tap handling happens here. Order matters: the popup is dismissed first, then game over
     * is handled, then the intro, quit dialog, pause menu or pause button, then slot hits, the
     * panic chicken button and finally a miss.
     */
    public final void onPointerDragged(int x, int y) {
        super.onPointerDragged(x, y);
        // The popup closes only on a tap more than 750 ms of wall-clock time after its grant. An
        // earlier tap is not consumed here and goes on to the checks below.
        if (this.achievementUnlocked != -1 && System.currentTimeMillis() - this.achievementTime > 750L) {
            this.achievementUnlocked = -1;
            return;
        }

        Sprite2 sprite = spriteAtLayer(0, x, y);
        // After death, only taps more than 1000 ticks after endTick leave for the main menu. Every
        // tap after death stops at the next check.
        if (this.endTick != 0 && this.elapsed - this.endTick > 1000) {
            GameView.setScreen(MenuScreen.createMainMenu(), true);
        }
        if (this.endTick != 0) {
            return;
        }
        boolean hit = false;
        // During the intro, hit is set so that the tap turns the page but cannot hit a slot or
        // count as a miss.
        if (this.isIntroActive()) {
            hit = true;
        }
        // Every tap advances menuIndex. Only values below tutorialImgs.length count as intro pages,
        // so later increments have no effect.
        ++this.menuIndex;
        // A tap in the bottom-right softkey corner during the intro skips the remaining pages.
        if (this.isIntroActive() && x > this.getViewWidth() - MenuScreen.softkeyWidth() && y > this.getViewHeight() - MenuScreen.softkeyHeight()) {
            this.menuIndex = tutorialImgs.length + 1;
        } else if (this.doYouWantToQuit) {
            // In the quit dialog, the bottom-left softkey leaves for the main menu and the
            // bottom-right one closes the dialog.
            if (x < MenuScreen.softkeyWidth() && y > this.getViewHeight() - MenuScreen.softkeyHeight()) {
                GameView.setScreen(MenuScreen.createMainMenu(), true);
            }
            if (x > this.getViewWidth() - MenuScreen.softkeyWidth() && y > this.getViewHeight() - MenuScreen.softkeyHeight()) {
                this.doYouWantToQuit = false;
            }
            hit = true;
        } else if (this.pauseOpen) {
            // In the pause menu, a tap on empty space closes the menu. Tag 15 (exit) opens the
            // quit dialog. Tag 14 toggles the setting that createVibraButton shows. Tag 13
            // switches the level between 0 and 10 for createSoundButton. A tap on the background
            // panel does nothing else, but it still counts as handled.
            hit = true;
            sprite = spriteAtLayer(8, x, y);
            if (sprite == null) {
                this.closeMenu();
            } else {
                if (sprite.tag == 15) {
                    this.doYouWantToQuit = true;
                    return;
                } else if (sprite.tag == 14) {
                    SaveData.setEnabled(!SaveData.isEnabled());
                    this.createVibraButton();
                    return;
                } else if (sprite.tag == 13) {
                    SaveData.setLevel(SaveData.getLevel() == 0 ? 10 : 0);
                    this.createSoundButton();
                    return;
                }
            }
        } else if (x > this.getViewWidth() - this.rec.getWidth() && y > this.getViewHeight() - (this.rec.getHeight() << 1)) {
            if (!this.pauseOpen && !this.isIntroActive()) {
                hit = true;
                this.openPauseMenu();
            }
        }
        // The loop has an empty body. It stops at the first slot layer, 1 to 6, with a sprite
        // under the point, and sprite stays null if none has one.
        for (int i = 1; i < 1 + this.spawnPoints.length && (sprite = spriteAtLayer(i, x, y)) == null; i++) {
        }
        // A slot is hit only if nothing above consumed the tap. hitSprite returns false for tags
        // it does not handle, and that tap becomes a miss.
        if (sprite != null && !hit) {
            hit = this.hitSprite(sprite, x, y);
        }
        // A tap on the panic chicken button counts as handled even with no chickens left, so it
        // never becomes a miss.
        if (!this.doYouWantToQuit && x < this.panicChickenButton.getWidth() && y > this.getViewHeight() - this.panicChickenButton.getHeight()) {
            hit = true;
            if (this.panicChickens > 0) {
                activatePanicChicken();
            }
        }

        if (!hit) {
            miss(x, y);
        }
    }

    /**
     * Grants achievement i only once: it shows its popup and starts the 750 ms dismiss guard. It
     * returns true only on that first grant.
     */
    private boolean checkAch(int i) {
        if (!SaveData.flags[i]) {
            this.achievementUnlocked = i;
            this.achievementTime = System.currentTimeMillis();
            SaveData.setFlag(i);
            return true;
        }
        return false;
    }

    /**
     * Key input follows the same order as taps, on codes from GameView.mapKey. Game over is
     * handled first, then the popup, the intro, the quit dialog, the pause menu or play, and
     * finally the slot keys. The intro returns early, so no slot key is read during it.
     */
    public final void onKeyPressed(int keyCode) {
        super.onKeyPressed(keyCode);
        int key = GameView.mapKey(keyCode);
        if (this.endTick != 0 && this.elapsed - this.endTick > 1000) {
            GameView.setScreen(MenuScreen.createMainMenu(), true);
            return;
        }
        if (this.endTick != 0) {
            return;
        }
        if (this.achievementUnlocked != -1 && System.currentTimeMillis() - this.achievementTime > 750L) {
            this.achievementUnlocked = -1;
            return;
        }
        // Any key turns the intro page. Key 16 on a page that is not the last skips the rest.
        if (this.isIntroActive()) {
            ++this.menuIndex;
            if (this.isIntroActive() && key == 16) {
                this.menuIndex = tutorialImgs.length + 1;
            }
            return;
        }
        if (this.doYouWantToQuit) {
            if (key == 15) {
                GameView.setScreen(MenuScreen.createMainMenu(), true);
            }
            if (key == 16) {
                this.doYouWantToQuit = false;
            }
        } else if (this.pauseOpen) {
            // Key 4 moves the selection toward index 2 and key 2 toward 0, clamped at both ends.
            // Key 19 acts on the selected button. From the touch start value of -1, either key
            // lands on 0.
            if (key == 4) {
                this.menuSelection = Math.min(this.menuSelection + 1, this.menuButtons.length - 1);
            }
            if (key == 2) {
                this.menuSelection = Math.max(this.menuSelection - 1, 0);
            }
            if (key == 19) {
                if (this.menuSelection == this.resumeIndex) {
                    this.doYouWantToQuit = true;
                }
                if (this.menuSelection == 0) {
                    SaveData.setEnabled(!SaveData.isEnabled());
                    this.createVibraButton();
                }
                if (this.menuSelection == this.soundIndex) {
                    SaveData.setLevel(SaveData.getLevel() == 0 ? 10 : 0);
                    this.createSoundButton();
                }
            }
            // All three buttons are rebuilt on every key in the pause menu, so the highlighted
            // icon follows menuSelection.
            this.createExitButton();
            this.createSoundButton();
            this.createVibraButton();
            if (key == 16) {
                this.closeMenu();
            }
        } else {
            if (key == 16) {
                this.openPauseMenu();
            }
            if (key == 15 && this.panicChickens > 0) {
                activatePanicChicken();
            }
        }
        // Entry i of the key table maps to slot i. The narrow layout uses 6, 8, 9, 11, 12 and 14,
        // and the wide layout uses 6 to 11 in order. A match hits that slot's occupant at the
        // slot's center, or counts as a miss at that point if the slot is empty.
        int[] keys = GameView.getInstance().isWideLayout() ? crocoKeysRotated : crocoKeys;
        for (int i = 0; i < keys.length; i++) {
            if (key != keys[i]) continue;
            if (this.occupiedSlots[i] != null) {
                hitSprite(this.occupiedSlots[i], this.spawnPoints[i].x + Drawable.load(32).getWidth() / 2, this.spawnPoints[i].y - Drawable.load(32).getHeight() / 2);
                continue;
            }
            miss(this.spawnPoints[i].x + Drawable.load(32).getWidth() / 2, this.spawnPoints[i].y - Drawable.load(32).getHeight() / 2);
        }
    }

    /**
     * Saves comboCount with SaveData.setBestCount before zeroing it, so the saved best includes
     * the streak that just ended. The miss image is placed using plask's size, jittered, and shown
     * on layer 7 for 500 ticks. Each miss counts toward achievement 7, which needs 100.
     */
    private void miss(int x, int y) {

        Sprite2 pl;
        SaveData.setBestCount(comboCount);
        ++this.missCount;
        pl = new Sprite2(x - this.plask.getWidth() / 2, y + this.plask.getHeight() / 2, -1, miss);
        pl.x += GameView.nextRandom(16) - 8;
        pl.y += GameView.nextRandom(16) - 8;
        this.addSprite(7, pl);
        pl.setDeadline(500);
        comboCount = 0;
    }

    /**
     * Dispatches on the sprite's tag, matching the spawn tags in updateAll. A croc (tag 5) scores,
     * may pay combo bonuses, takes damage and gets a splash. A pickup (tags 6 to 11) is removed
     * and its effect applied. Any other tag returns false.
     */
    private boolean hitSprite(Sprite2 s, int x, int y) {
        boolean hit = true;
        if (s.tag == 5) {
            int i;
            Sprite2 pl;
            if (!((CrocoEnemy) s).dying) {
                ++this.comboCount;
                ++this.score;
                // Entries 1 to 5 pay once, when comboCount equals their milestone, and pop up the
                // matching pointsImg on layer 7 for 1000 ticks. Example: the hit that makes the
                // combo 100 adds 1 plus 100. The combo of 10 pays only 5.
                for (i = 1; i < scoreMilestones.length; i++) {
                    if (scoreMilestones[i] != this.comboCount) {
                        continue;
                    }
                    this.score += scoreBonuses[i];
                    pl = new Sprite2(this.getViewWidth() - pointsImg[i].getWidth() >> 1, this.getViewHeight() + pointsImg[i].getHeight() >> 1, -1, pointsImg[i]);
                    pl.x += GameView.nextRandom(16) - 8;
                    pl.y += GameView.nextRandom(16) - 8;
                    this.addSprite(7, pl);
                    pl.setDeadline(1000);
                }
            }
            // Entry 0 pays again at every multiple of 1000. A dying croc leaves comboCount
            // unchanged, so the !dying test stops a second hit on it from paying the same bonus
            // again.
            if (this.comboCount % scoreMilestones[0] == 0 && this.comboCount > 0 && !((CrocoEnemy) s).dying) {
                this.score += scoreBonuses[0];
                pl = new Sprite2(this.getViewWidth() - pointsImg[0].getWidth() >> 1, this.getViewHeight() + pointsImg[0].getHeight() >> 1, -1, pointsImg[0]);
                pl.x += GameView.nextRandom(16) - 8;
                pl.y += GameView.nextRandom(16) - 8;
                this.addSprite(7, pl);
                pl.setDeadline(1000);
            }
            ((CrocoEnemy) s).takeDamage(getHitStrength());
            // The splash goes on layer 7 for 500 ticks at the hit point, offset by half of plask's
            // size with the same random shift as the other popups.
            pl = new Sprite2(x - this.plask.getWidth() / 2, y + this.plask.getHeight() / 2, -1, plask);
            pl.x += GameView.nextRandom(16) - 8;
            pl.y += GameView.nextRandom(16) - 8;
            this.addSprite(7, pl);
            pl.setDeadline(500);
        } else if (s.tag == 6) {
            // Pickups are marked removed on the first hit, so each one grants its effect once.
            s.removed = true;
            ++this.panicChickens;

        } else if (s.tag == 8) {
            s.removed = true;
            this.activateMultiHit();

        } else if (s.tag == 7) {
            s.removed = true;
            this.activateRocketFuel();

        } else if (s.tag == 10) {
            s.removed = true;
            this.activateWeak();
        } else if (s.tag == 9) {
            s.removed = true;
            this.activateStrong();

        } else if (s.tag == 11) {
            s.removed = true;

            // random bonus
            switch (GameView.nextRandom(5)) {
                case 0: {
                    ++panicChickens;

                    break;
                }
                case 1: {
                    activateRocketFuel();

                    break;
                }
                case 2: {
                    activateMultiHit();
                    break;
                }
                case 3: {
                    activateStrong();
                    break;
                }
                case 4: {
                    activateWeak();
                    break;
                }
            }

        } else {
            hit = false;
        }
        return hit;
    }

    /**
     * Builds the pause menu on layer 8: a background panel tall enough for three rows, then three
     * buttons. The selection starts at -1 on touch screens, so nothing is highlighted, and at 0
     * otherwise.
     */
    public final void openPauseMenu() {

        this.pauseOpen = true;
        this.menuSelection = GameView.touchScreen ? -1 : 0;
        Font font = Main.fonts[1];
        Sprite2 s;
        int h = Drawable.load(74).getHeight() + Drawable.load(120).getHeight() + Drawable.load(104).getHeight() + 20 + 3 * font.lineHeight;
        int w = Math.max((this.getViewWidth() << 2) / 5, Drawable.load(74).getWidth());
        Drawable p = new Drawable(w, h);
        s = new Sprite2(0, 0, 12, p);
        this.addSprite(8, s);
        s.x = this.getViewWidth() - p.getWidth() >> 1;
        s.y = this.getViewHeight() + p.getHeight() >> 1;
        int y = s.y;
        // The buttons stack upward from the background's y. The exit button (index 2, tag 15) is
        // 10 px above it, then sound (1, tag 13) and vibra (0, tag 14), each a button's height
        // plus 10 higher. Each is inserted right after layers[8].next.
        this.menuButtons[2] = s = new Sprite2(0, 0, 15, GameScreen.buildMenuPanel());
        s.addAfter(this.layers[8].next);
        s.x = this.getViewWidth() - s.getWidth() >> 1;
        s.y = y -= 10;
        this.menuButtons[1] = s = new Sprite2(0, 0, 13, GameScreen.buildMenuPanel());
        s.addAfter(this.layers[8].next);
        s.x = this.getViewWidth() - s.getWidth() >> 1;
        s.y = y -= s.getHeight() + 10;
        this.menuButtons[0] = s = new Sprite2(0, 0, 14, GameScreen.buildMenuPanel());
        s.addAfter(this.layers[8].next);
        s.x = this.getViewWidth() - s.getWidth() >> 1;
        s.y = y - (s.getHeight() + 10);
        this.createExitButton();
        this.createSoundButton();
        this.createVibraButton();
    }

    /**
     * Builds an empty button panel at least 192 px wide. It has room for the icon plus one text
     * line, a solid fill and a thick outline. Its last two parts are the icon and label slots that
     * the create methods replace and layoutPanel positions, so no part may be added after them.
     */
    static Drawable buildMenuPanel() {

        Font font = Main.fonts[1];
        int h = Drawable.load(74).getHeight() + 4 + font.lineHeight;
        int w = Math.max(192, Drawable.load(74).getWidth());
        Drawable p = new Drawable(w, h);
        p.drawInto(0, 0, Drawable.solidRect(w, h, 4822399, 20));
        // Rectangles one pixel smaller, drawn at the four offsets (0,0), (1,0), (1,1) and (0,1),
        // thicken the outline.
        p.drawInto(0, 0, Drawable.rect(w, h, 0, 20));
        p.drawInto(0, 0, Drawable.rect(w - 1, h - 1, 0, 20));
        p.drawInto(1, 0, Drawable.rect(w - 1, h - 1, 0, 20));
        p.drawInto(1, 1, Drawable.rect(w - 1, h - 1, 0, 20));
        p.drawInto(0, 1, Drawable.rect(w - 1, h - 1, 0, 20));
        // placeholders for the icon and the label, replaced later
        p.drawInto(2, 2, Drawable.empty(0, 0));
        p.drawInto(2, 2, Drawable.empty(0, 0));
        return p;
    }

    /**
     * Part indexes come from menuButtons[0]'s part count. This holds only because every panel is
     * built by buildMenuPanel with the same parts. Selected and unselected states use different
     * icons, then layoutPanel recenters both parts.
     */
    private void createExitButton() {
        if (this.menuSelection == this.resumeIndex) {
            this.menuButtons[this.resumeIndex].frame.parts.setElementAt(Drawable.load(73), this.menuButtons[0].frame.parts.size() - 2);
        } else {
            this.menuButtons[this.resumeIndex].frame.parts.setElementAt(Drawable.load(74), this.menuButtons[0].frame.parts.size() - 2);
        }
        this.menuButtons[this.resumeIndex].frame.parts.setElementAt(Drawable.text(GameStrings.getString(56), Main.fonts, null, this.viewWidth, 1, true), this.menuButtons[0].frame.parts.size() - 1);
        GameScreen.layoutPanel(this.menuButtons[this.resumeIndex].frame);
    }

    /**
     * The icon depends on both selection and level: any level above 0 counts as on.
     */
    private void createSoundButton() {
        if (this.menuSelection == this.soundIndex) {
            if (SaveData.getLevel() > 0) {
                this.menuButtons[this.soundIndex].frame.parts.setElementAt(Drawable.load(103), this.menuButtons[0].frame.parts.size() - 2);
            } else {
                this.menuButtons[this.soundIndex].frame.parts.setElementAt(Drawable.load(101), this.menuButtons[0].frame.parts.size() - 2);

            }
        } else if (SaveData.getLevel() > 0) {
            this.menuButtons[this.soundIndex].frame.parts.setElementAt(Drawable.load(104), this.menuButtons[0].frame.parts.size() - 2);
        } else {
            this.menuButtons[this.soundIndex].frame.parts.setElementAt(Drawable.load(102), this.menuButtons[0].frame.parts.size() - 2);

        }
        this.menuButtons[this.soundIndex].frame.parts.setElementAt(Drawable.text(GameStrings.getString(46), Main.fonts, null, this.viewWidth, 1, true), this.menuButtons[0].frame.parts.size() - 1);

        GameScreen.layoutPanel(this.menuButtons[this.soundIndex].frame);
    }

    /**
     * The icon depends on both selection and SaveData.isEnabled, as the sound button does with the
     * level.
     */
    private void createVibraButton() {
        if (this.menuSelection == 0) {
            if (SaveData.isEnabled()) {
                this.menuButtons[0].frame.parts.setElementAt(Drawable.load(119), this.menuButtons[0].frame.parts.size() - 2);
            } else {
                this.menuButtons[0].frame.parts.setElementAt(Drawable.load(117), this.menuButtons[0].frame.parts.size() - 2);
            }
        } else if (SaveData.isEnabled()) {
            this.menuButtons[0].frame.parts.setElementAt(Drawable.load(120), this.menuButtons[0].frame.parts.size() - 2);
        } else {
            this.menuButtons[0].frame.parts.setElementAt(Drawable.load(118), this.menuButtons[0].frame.parts.size() - 2);
        }
        this.menuButtons[0].frame.parts.setElementAt(Drawable.text(GameStrings.getString(47), Main.fonts, null, this.viewWidth, 1, true), this.menuButtons[0].frame.parts.size() - 1);

        GameScreen.layoutPanel(this.menuButtons[0].frame);
    }

    /**
     * Moves the last part, the label, to the horizontal center of the panel's bottom, and the part
     * before it, the icon, to the center of its top. It edits the Point objects in offsets in
     * place. Example: a 192 px panel with a 100 px label puts the label at x 46.
     */
    private static void layoutPanel(Drawable p) {
        Point po;
        Drawable pa;
        po = (Point) p.offsets.elementAt(p.offsets.size() - 1);
        pa = (Drawable) p.parts.elementAt(p.parts.size() - 1);
        po.x = p.getWidth() - pa.getWidth() >> 1;
        po.y = p.getHeight() - pa.getHeight();
        po = (Point) p.offsets.elementAt(p.offsets.size() - 2);
        pa = (Drawable) p.parts.elementAt(p.parts.size() - 2);
        po.x = p.getWidth() - pa.getWidth() >> 1;
        po.y = 0;
    }

    /**
     * Marks every sprite on layer 8 as removed. menuButtons keeps the old sprites until
     * openPauseMenu builds new ones.
     */
    private void closeMenu() {
        this.pauseOpen = false;
        for (Sprite2 s = this.layers[8].prev; s != this.layers[8]; s = s.prev) {
            s.removed = true;
        }
    }

    /**
     * Runs on the thread that onExit starts. It resets the slots, loads every image the round
     * uses, skipping decor and corner HUD art in reduced mode, and then undoes the counters and
     * flag that onExit set.
     */
    public final void run() {
        ++loadingCount;
        // Six empty slots, one for each spawnPoints entry; updateAll treats a null entry as free.
        occupiedSlots = new Sprite2[6];
        for (int i = 0; i < pointsImg.length; ++i) {
            pointsImg[i].loadImage();
        }
        if (!Main.reduced) {
            for (int i = 0; i < stoneTiles.length; ++i) {
                stoneTiles[i].loadImage();
            }
            for (int i = 0; i < topTiles.length; ++i) {
                topTiles[i].loadImage();
            }
            for (int i = 0; i < sideTiles.length; ++i) {
                sideTiles[i].loadImage();
            }
            Drawable.unload(23);
            Drawable.unload(24);
            Drawable.unload(25);
            pekniecie.loadImage();
            lose2.loadImage();
            Drawable.load(97).loadImage();
            Drawable.load(98).loadImage();
            Drawable.load(99).loadImage();
            bottomCenter.loadImage();
            Drawable.load(93).loadImage();
            Drawable.load(94).loadImage();
            {
                Drawable.load(7).loadImage();
            }

            leftCounter.loadImage();
            bottomLeftHud.loadImage();
            topRightHud.loadImage();
            bottomRightHud.loadImage();
            sideWidget.loadImage();
        }
        topRightBanner.loadImage();
        leftHud.loadImage();
        topBanner.loadImage();
        Drawable.load(30).loadImage();
        Drawable.load(31).loadImage();

        Drawable.load(32).loadImage();
        Drawable.load(33).loadImage();
        Drawable.load(34).loadImage();
        Drawable.load(35).loadImage();

        Drawable.load(124).loadImage();
        Drawable.load(125).loadImage();

        Drawable.load(36).loadImage();
        Drawable.load(37).loadImage();
        Drawable.load(38).loadImage();
        Drawable.load(39).loadImage();
        Drawable.load(40).loadImage();
        Drawable.load(41).loadImage();

        Drawable.load(42).loadImage();
        Drawable.load(43).loadImage();
        Drawable.load(44).loadImage();
        Drawable.load(45).loadImage();
        Drawable.load(46).loadImage();
        Drawable.load(47).loadImage();
        Drawable.load(48).loadImage();

        Drawable.load(95).loadImage();
        Drawable.load(112).loadImage();
        Drawable.load(114).loadImage();
        Drawable.load(111).loadImage();
        Drawable.load(113).loadImage();
        Drawable.load(121).loadImage();
        Drawable.load(122).loadImage();
        Drawable.load(123).loadImage();
        Drawable.load(105).loadImage();
        Drawable.load(106).loadImage();
        Drawable.load(107).loadImage();

        Drawable.load(117).loadImage();
        Drawable.load(118).loadImage();
        Drawable.load(119).loadImage();
        Drawable.load(120).loadImage();

        Drawable.load(101).loadImage();
        Drawable.load(102).loadImage();
        Drawable.load(103).loadImage();
        Drawable.load(104).loadImage();

        Drawable.load(73).loadImage();
        Drawable.load(74).loadImage();
        Drawable.unload(51);
        Drawable.unload(14);
        miss.loadImage();
        plask.loadImage();
        healthBar.loadImage();
        panicChickenButton.loadImage();
        panicChickenButtonPressed.loadImage();
        panicChicken.loadImage();
        multiHit.loadImage();
        rocketFuel.loadImage();
        weak.loadImage();
        strong.loadImage();

        random.loadImage();
        weakIcon.loadImage();
        weakIconActive.loadImage();
        strongIcon.loadImage();
        strongIconActive.loadImage();

        rec.loadImage();
        recDot.loadImage();
        recPauseDot.loadImage();
        recPause.loadImage();
        lose.loadImage();
        for (int i = 0; i < MenuScreen.menuIcons.length; i++) {
            MenuScreen.menuIcons[i].loadImage();
        }
        GameView.statusNote = "Game::loadImages gfx loading";
        Drawable.setPreloaded(true);

        GameView.statusNote = "/Game::loadImages";
        --loadingCount;
        --GameView.loadingCount;
        // loading is cleared last, after every image has loaded and both counters have dropped, so
        // paintAll and updateAll resume only once everything is ready.
        this.loading = false;
    }

    /**
     * Sets loading and bumps GameView.loadingCount before the thread starts, so drawing and
     * updates stop before loading begins.
     */
    public final void onExit() {
        loading = true;
        ++GameView.loadingCount;

        new Thread(this).start();
    }
    private Drawable leftBorder = Drawable.load(23);
    private Drawable rightBorder = Drawable.load(24);
    private Drawable barFill = Drawable.load(25);
    private Drawable lose = Drawable.load(69);
    private Drawable lose2 = Drawable.load(70);
    private Drawable rec = Drawable.load(80);
    private Drawable recDot = Drawable.load(81);
    private Drawable recPause = Drawable.load(85);
    private Drawable recPauseDot = Drawable.load(86);
    private Drawable healthBar = Drawable.load(79);
    private Drawable miss = Drawable.load(88);
    private Drawable topBanner = Drawable.load(116);
    private Drawable topRightBanner = Drawable.load(92);
    private Drawable leftHud = Drawable.load(62);
    private Drawable leftCounter = Drawable.load(20);
    private Drawable bottomLeftHud = Drawable.load(18);
    private Drawable topRightHud = Drawable.load(21);
    private Drawable bottomRightHud = Drawable.load(19);
    private Drawable sideWidget = Drawable.load(22);
    private Drawable bottomCenter = Drawable.load(57);
    private Drawable plask = Drawable.load(84);
    private Drawable panicChickenButton = Drawable.load(78);
    private Drawable panicChickenButtonPressed = Drawable.load(77);
    private Drawable panicChicken = new Drawable(Main.chicken1);
    private Drawable rocketFuel = Drawable.load(90);
    private Drawable multiHit = Drawable.load(50);
    private Drawable strong = Drawable.load(72);
    private Drawable weak = Drawable.load(60);
    private Drawable random = Drawable.load(91);
    private Drawable weakIcon = Drawable.load(61);
    private Drawable weakIconActive = Drawable.load(58);
    private Drawable strongIcon = Drawable.load(109);
    private Drawable strongIconActive = Drawable.load(108);
    private Drawable pekniecie = Drawable.load(17);
    /**
     * Parallel with scoreMilestones and scoreBonuses: entry i is the popup for milestone i.
     */
    private Drawable pointsImg[] = new Drawable[]{
        Drawable.load(0), Drawable.load(3),
        Drawable.load(1), Drawable.load(5),
        Drawable.load(2), Drawable.load(6)
    };
    private Drawable animFrames[] = new Drawable[]{
        Drawable.load(121), Drawable.load(122), Drawable.load(123)
    };
    private Drawable stoneTiles[] = new Drawable[]{
        Drawable.load(54), Drawable.load(55)
    };
    private Drawable sideTiles[] = new Drawable[]{
        Drawable.load(82), Drawable.load(83)
    };
    private Drawable topTiles[] = new Drawable[]{
        Drawable.load(65), Drawable.load(66), Drawable.load(67)
    };
    private Drawable hitEffects[] = new Drawable[]{
        Drawable.load(93), Drawable.load(94), Drawable.load(95)
    };
    /**
     * Six slot positions, rebuilt by paintAll. Index i matches occupiedSlots[i], layer i + 1 and
     * key table entry i.
     */
    private Point spawnPoints[];
    /**
     * Game key codes for slots 0 to 5 in the narrow layout. crocoKeysRotated is used in the wide
     * layout.
     */
    private int crocoKeys[] = new int[]{6, 8, 9, 11, 12, 14};
    private int crocoKeysRotated[] = new int[]{6, 7, 8, 9, 10, 11};
    /**
     * Null entries are free slots. updateAll spawns only into them.
     */
    Sprite2 occupiedSlots[];
    /**
     * Parallel with scoreBonuses and pointsImg. Entry 0 repeats every 1000 combo; the others
     * match once.
     */
    private static int scoreMilestones[] = new int[]{1000, 500, 100, 50, 20, 10};
    /**
     * Bonus score for each milestone. Entry 5 pays 5 at a combo of 10.
     */
    private static int scoreBonuses[] = new int[]{1000, 500, 100, 50, 20, 5};
    /**
     * Page images for the intro. Their count sets how many pages there are, and the three text
     * tables below must match it in length.
     */
    private Drawable tutorialImgs[] = new Drawable[]{
        Drawable.load(32),
        rocketFuel,
        weak,
        strong,
        multiHit,
        panicChicken,
        random,
        Drawable.load(7)
    };
    private int tutorialTexts[] = new int[]{33, 36, 37, 38, 39, 40, 41, 2};
    private int tutorialTextsRotated[] = new int[]{34, 36, 37, 38, 39, 40, 41, 2};
    private int tutorialTextsTouch[] = new int[]{35, 36, 37, 38, 39, 40, 41, 2};
    /**
     * Intro page index. Later taps keep raising it, which has no effect past the last page.
     */
    private int menuIndex = 0;
    /**
     * 0 while playing; set to elapsed on the first death.
     */
    private int endTick;
    private boolean tookDamage = false;
    private int missCount = 0;
    /**
     * Ticks between waves, cut by 1% every fourth wave down to 733.
     */
    private int spawnInterval = 2200;
    /**
     * Goals for achievements 4 and 5, at 20 each.
     */
    int lapkaKills = 0;
    int eatKills = 0;
    private int nextSpawnTime = 0;
    private int score = 0;
    private int comboCount = 0;
    /**
     * Set to -750 so the damage flash is off at elapsed 0.
     */
    private int lastHitTick = -750;
    private int lives = 10;
    int speedFactor = 1024;
    private int waveCount = 0;
    /**
     * Out of 10000: a draw at or above it makes a big croc.
     */
    private int normalProbability = 9000;
    private int doubleProbability = 9000;
    private int panicChickens = 0;
    /**
     * Both start 8000 ticks back, so getHitStrength returns 2 at elapsed 0.
     */
    private int weakStart = -8000;
    private int strongStart = -8000;
    private int panicChickenStart = -500;
    private int multiHitStart = -2000;
    /**
     * Added to SaveData.total at game over. Achievement 6 needs 100 without damage.
     */
    int crocoKilled;
    private boolean doYouWantToQuit = false;
    /**
     * Index of the achievement whose popup is showing, or -1 for none. While it is set, updateAll
     * does nothing.
     */
    private int achievementUnlocked = -1;
    /**
     * Wall-clock milliseconds of the last grant, unlike the tick-based start fields.
     */
    private long achievementTime = 0L;
    private static int loadingCount = 0;
    private Drawable panelImage;
    private int bgRand = -1;
    private boolean pauseOpen = false;
    /**
     * Index 0 is vibra (tag 14), 1 is sound (tag 13) and 2 is exit (tag 15).
     */
    private Sprite2 menuButtons[] = new Sprite2[3];
    private int menuSelection;
    /**
     * Index of the tag 15 button, which opens the quit dialog. soundIndex is the tag 13 button.
     */
    private int resumeIndex = 2;
    private int soundIndex = 1;
    private int wrapWidth = 0;
    static int STATE_A = 0;
    static int STATE_B = 1;
    private boolean loading = false;
}
