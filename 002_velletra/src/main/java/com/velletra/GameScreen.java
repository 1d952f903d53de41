package com.velletra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Uses nine layers, 0 through 8. Layer 0 holds shock effects. Layers 1 to 6 hold one spawn slot
 * each, with slot i on layer i + 1. Layer 7 holds hit, miss and bonus popups, and layer 8 the
 * pause menu.
 */
public final class GameScreen extends SpriteManager implements Runnable {

    public GameScreen() {
        super(9);
    }

    /**
     * lastShockTick starts at -2000, so this is false at elapsed 0.
     */
    private boolean isRecentlyHit() {
        return elapsed - lastShockTick < 2000;
    }

    public final void paintAll(Graphics graphics2) {
        if (loading) {
            return;
        }
        GameView.statusNote = "Game::paint() a";
        Graphics w1 = graphics2;
        GameScreen gaze = this;
        w1.setColor(3303255);
        w1.fillRect(0, 0, gaze.getViewWidth(), gaze.getViewHeight());
        gaze.leftCounter.paint(w1, 0, 0, 20);
        gaze.topRightHud.paint(w1, gaze.getViewWidth(), 0, 24);
        gaze.bottomLeftHud.paint(w1, 0, gaze.getViewHeight(), 36);
        gaze.bottomRightHud.paint(w1, gaze.getViewWidth(), gaze.getViewHeight(), 40);
        gaze.leftHud.paint(w1, 0, 15, 20);
        gaze.topRightBanner.paint(w1, gaze.getViewWidth(), 15, 24);
        gaze.topBanner.paint(w1, 0, 0, 20);
        // The widget's offset is drawn once and kept, so the side widget does not jump between
        // frames; -1 marks it as not yet chosen.
        if (gaze.menuY == -1) {
            gaze.menuY = GameView.nextRandom(
                    gaze.getViewHeight()
                            - gaze.leftHud.getHeight()
                            - gaze.bottomRightHud.getHeight()
                            - gaze.sideWidget.getHeight()
            );
        }
        int eptr = gaze.leftHud.getHeight() + gaze.menuY;
        gaze.sideWidget.paint(w1, gaze.getViewWidth(), eptr, 24);
        gaze.bottomCenter.paint(w1, gaze.getViewWidth() / 2, gaze.getViewHeight(), 33);
        int ibuf = gaze.topRightBanner.getHeight() + 15;
        int ibuf2 = gaze.getViewHeight() - gaze.bottomCenter.getHeight();
        // Columns are inset by two thirds of the side widget's width. Example: a 30 px widget
        // gives i8 = 20 and i10 = viewWidth - 20.
        int i8 = (gaze.sideWidget.getWidth() << 1) / 3;
        int i10 = gaze.getViewWidth() - (gaze.sideWidget.getWidth() << 1) / 3;
        int i11 = Drawable.load(32).getWidth();
        int i12 = Drawable.load(32).getHeight() / 4;
        // Rebuilt on every paint. Update and input code read spawnPoints, so its six entries must
        // line up with occupiedSlots, slotsA and slotsB.
        gaze.spawnPoints = new Point[6];
        // i13 is the top row's y; v is half the height left between the top row and the bottom
        // center piece. Example: ibuf2 = 300, i13 = 80 and i12 = 10 give v = 105.
        int i13 = Drawable.load(32).getHeight() + gaze.topRightBanner.getHeight() + 15 + 10;
        int v = (ibuf2 - i13 - i12) / 2;
        // The wide layout is three columns by two rows at i13 and i13 + 2v. The narrow layout is
        // two columns by three rows at i13, i13 + v and i13 + 2v. Slot order runs left to right,
        // then top to bottom.
        if (GameView.getInstance().isWideLayout()) {
            // Moves the right column in by the image width so its whole image stays left of i10.
            i10 -= i11;
            gaze.spawnPoints[0] = new Point(i8, i13);
            gaze.spawnPoints[1] = new Point((i8 + i10) / 2, i13);
            gaze.spawnPoints[2] = new Point(i10, i13);
            gaze.spawnPoints[3] = new Point(i8, i13 + (v << 1));
            gaze.spawnPoints[4] = new Point((i8 + i10) / 2, i13 + (v << 1));
            gaze.spawnPoints[5] = new Point(i10, i13 + (v << 1));
        } else {
            gaze.spawnPoints[0] = new Point(i8, i13);
            gaze.spawnPoints[1] = new Point(i10 - i11, i13);
            gaze.spawnPoints[2] = new Point(i8, i13 + v);
            gaze.spawnPoints[3] = new Point(i10 - i11, i13 + v);
            gaze.spawnPoints[4] = new Point(i8, i13 + (v << 1));
            gaze.spawnPoints[5] = new Point(i10 - i11, i13 + (v << 1));
        }
        if (!Main.reduced) {
            // Decorations are placed once and cached in panelImage. Later paints reuse that layout
            // even though spawnPoints is rebuilt every frame. Reduced mode skips them entirely.
            if (gaze.panelImage == null) {
                gaze.panelImage = new Drawable(gaze.viewWidth, gaze.viewHeight);

                // scatter decorations at random places that do not cover a spawn point
                Drawable quick;
                Drawable[] drawableArray3;
                int n5 = 0;
                // Retries with fresh random positions until one misses every spawn box. There is
                // no retry limit, so the area between the columns must leave room for each tile.
                while (n5 < 6) {
                    drawableArray3 = gaze.sideTiles;
                    boolean flag;
                    do {
                        flag = true;
                        // The range uses the last tile's size, while the tile drawn is picked at
                        // random on the next line. The y passed to addPart is the bottom edge,
                        // matching how rectsOverlap reads both rectangles.
                        int i7 = i8 + GameView.nextRandom(i10 - i8 - drawableArray3[drawableArray3.length - 1].getWidth());
                        int i9 = ibuf + GameView.nextRandom(ibuf2 - ibuf - drawableArray3[drawableArray3.length - 1].getHeight());
                        quick = drawableArray3[GameView.nextRandom(drawableArray3.length)];
                        for (int i6 = 0; i6 < gaze.spawnPoints.length; ++i6) {
                            if (rectsOverlap(i7, i9 + drawableArray3[drawableArray3.length - 1].getHeight(), quick.getWidth(), quick.getHeight(), gaze.spawnPoints[i6].x, gaze.spawnPoints[i6].y, i11, i12)) {
                                flag = false;
                                break;
                            }
                        }
                        if (!flag) continue;
                        gaze.panelImage.addPart(i7, i9 + drawableArray3[drawableArray3.length - 1].getHeight(), quick, 36);
                        ++n5;
                        break;
                    } while (true);
                }
                n5 = 0;
                while (n5 < 6) {
                    drawableArray3 = gaze.stoneTiles;
                    boolean flag;
                    do {
                        flag = true;
                        int i7 = i8 + GameView.nextRandom(i10 - i8 - drawableArray3[drawableArray3.length - 1].getWidth());
                        int i9 = ibuf + GameView.nextRandom(ibuf2 - ibuf - drawableArray3[drawableArray3.length - 1].getHeight());
                        quick = drawableArray3[GameView.nextRandom(drawableArray3.length)];
                        for (int i6 = 0; i6 < gaze.spawnPoints.length; ++i6) {
                            if (rectsOverlap(i7, i9 + drawableArray3[drawableArray3.length - 1].getHeight(), quick.getWidth(), quick.getHeight(), gaze.spawnPoints[i6].x, gaze.spawnPoints[i6].y, i11, i12)) {
                                flag = false;
                                break;
                            }
                        }
                        if (!flag) continue;
                        gaze.panelImage.addPart(i7, i9 + drawableArray3[drawableArray3.length - 1].getHeight(), quick, 36);
                        ++n5;
                        break;
                    } while (true);
                }
                n5 = 0;
                while (n5 < 6) {
                    drawableArray3 = gaze.topTiles;
                    boolean flag;
                    do {
                        flag = true;
                        int i7 = i8 + GameView.nextRandom(i10 - i8 - drawableArray3[drawableArray3.length - 1].getWidth());
                        int i9 = ibuf + GameView.nextRandom(ibuf2 - ibuf - drawableArray3[drawableArray3.length - 1].getHeight());
                        quick = drawableArray3[GameView.nextRandom(drawableArray3.length)];
                        for (int i6 = 0; i6 < gaze.spawnPoints.length; ++i6) {
                            if (rectsOverlap(i7, i9 + drawableArray3[drawableArray3.length - 1].getHeight(), quick.getWidth(), quick.getHeight(), gaze.spawnPoints[i6].x, gaze.spawnPoints[i6].y, i11, i12)) {
                                flag = false;
                                break;
                            }
                        }
                        if (!flag) continue;
                        gaze.panelImage.addPart(i7, i9 + drawableArray3[drawableArray3.length - 1].getHeight(), quick, 36);
                        ++n5;
                        break;
                    } while (true);
                }
            }
            gaze.panelImage.paint(w1, 0, 0, 20);
        }
        GameView.pushClip(graphics2);
        // Clips the bar to lives tenths of its width. Example: 7 lives on a 100 px bar shows 70
        // px.
        graphics2.setClip(10, 8, gaze.healthBar.getWidth() * gaze.lives / 10, gaze.healthBar.getHeight());
        GameView.statusNote = "Game::paint() b";
        gaze.healthBar.paint(graphics2, 10, 8, 20);
        GameView.popClip(graphics2);
        GameView.statusNote = "Game::paint() c";
        int i14 = gaze.topBanner.getHeight();
        GameView.statusNote = "Game::paint() ca";
        (gaze.getFacingState() == 1 ? gaze.modeSpriteA : gaze.stateLabelA).paint(graphics2, (gaze.getViewWidth() - gaze.stateLabelA.getWidth()) / 2, i14, 24);
        GameView.statusNote = "Game::paint() cb";
        (gaze.getFacingState() == 4 ? gaze.modeSpriteC : gaze.modeSpriteB).paint(graphics2, (gaze.getViewWidth() + gaze.stateLabelA.getWidth()) / 2, i14, 20);
        GameView.statusNote = "Game::paint() d";
        if (!gaze.menuOpen) {
            GameView.statusNote = "Game::paint() e";
            if (gaze.lives > 0 && !gaze.isIntroActive()) {
                (!gaze.pauseOpen ? gaze.menuButton : gaze.muteButton).paint(graphics2, gaze.getViewWidth(), gaze.getViewHeight(), 40);
                GameView.statusNote = "Game::paint() f";
                // Blinks 250 ticks on and 250 off, and stays on while the pause menu is open.
                if (gaze.elapsed / 250 % 2 == 0 || gaze.pauseOpen) {
                    (!gaze.pauseOpen ? gaze.menuButtonHover : gaze.muteButtonHover).paint(graphics2, gaze.getViewWidth() - gaze.menuButton.getWidth() * 3 / 20, gaze.getViewHeight() - gaze.menuButton.getHeight() / 2, 10);
                }
            }
            GameView.statusNote = "Game::paint() g";
        }
        GameView.statusNote = "Game::paint() d";
        Main.fonts[1].drawString(graphics2, gaze.score + "", gaze.getViewWidth(), i14, 24);
        Main.fonts[1].drawString(graphics2, gaze.comboCount + "", 0, i14, 20);
        // Slot layers paint under the shock frames below; layer 7 paints over them, and layer 8
        // only while menuOpen is false.
        for (int i18 = 0; i18 < 7; i18++) {
            gaze.paintLayer(graphics2, i18);
        }
        GameView.statusNote = "Game::paint() e";
        if (gaze.isRecentlyHit()) {
            int i18 = Drawable.load(32).getWidth() / 2;
            int i19 = Drawable.load(32).getHeight() / 4;
            for (int i20 = 0; i20 < gaze.spawnPoints.length; i20++) {
                if (!Main.samsung) {
                    // Each slot is offset by 130 ticks, and each frame lasts 150. Example: elapsed
                    // 1000 at slot 2 gives 1260 / 150 = 8, and 8 % 3 = frame 2.
                    int i21 = gaze.elapsed + i20 * 130;
                    int i22 = i21 / 150 % gaze.animFrames.length;
                    // Frames on the right half are mirrored and anchored on their right edge.
                    gaze.animFrames[i22].setMirrored(gaze.spawnPoints[i20].x > gaze.getViewWidth() / 2);
                    gaze.animFrames[i22].paint(graphics2, gaze.spawnPoints[i20].x + i18, gaze.spawnPoints[i20].y - i19, 16 | (gaze.spawnPoints[i20].x > gaze.getViewWidth() / 2 ? 4 : 8));
                } else {
                    try {
                        int i21 = gaze.elapsed + i20 * 130;
                        int i22 = i21 / 150 % gaze.animFrames.length;
                        gaze.animFrames[i22].setMirrored(gaze.spawnPoints[i20].x > gaze.getViewWidth() / 2);
                        gaze.animFrames[i22].paint(graphics2, gaze.spawnPoints[i20].x + i18, gaze.spawnPoints[i20].y - i19, 16 | (gaze.spawnPoints[i20].x > gaze.getViewWidth() / 2 ? 4 : 8));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                }
            }
        }
        GameView.statusNote = "Game::paint() f";
        gaze.paintLayer(graphics2, 7);
        GameView.statusNote = "Game::paint() g";
        if (!gaze.menuOpen) {
            if (gaze.elapsed - gaze.lastFreezeTick < 500) {
                gaze.wideButtonAlt.paint(graphics2, 0, gaze.getViewHeight(), 36);
            } else {
                gaze.wideButton.paint(graphics2, 0, gaze.getViewHeight(), 36);
            }
            Main.fonts[1].drawString(graphics2, gaze.shieldCount + "", gaze.wideButton.getWidth() - Main.fonts[1].charWidth(' '), gaze.getViewHeight() - gaze.wideButton.getHeight() / 5, 40);
            gaze.paintLayer(graphics2, 8);
        }
        if (gaze.elapsed - gaze.lastHitTick < 750) {
            int i18 = gaze.elapsed - gaze.lastHitTick;

            // Maps 0..749 ticks since the hit onto the effect frames. Example: 400 * 3 / 750 =
            // frame 1.
            gaze.hitEffects[i18 * gaze.hitEffects.length / 750].paint(graphics2, gaze.getViewWidth() >> 1, gaze.getViewHeight() >> 1, 3);
        }
        GameView.statusNote = "Game::paint() h";
        if (gaze.menuOpen) {
            Drawable.text(GameStrings.getString(42), Main.fonts, null, gaze.getViewWidth() * 9 / 10, 1, false).paint(graphics2, gaze.getViewWidth() >> 1, gaze.getViewHeight() >> 1, 3);
            Drawable.load(14).paint(graphics2, 0, gaze.getViewHeight(), 36);
            Drawable.load(14).paint(graphics2, gaze.getViewWidth(), gaze.getViewHeight(), 40);
            Drawable.text(GameStrings.getString(49), Main.fonts, null, gaze.getViewWidth() * 9 / 10, 1, true).paint(graphics2, Drawable.load(14).getWidth() / 2, gaze.getViewHeight() - (Drawable.load(14).getHeight() << 1) / 3, 3);
            Drawable.text(GameStrings.getString(50), Main.fonts, null, gaze.getViewWidth() * 9 / 10, 1, true).paint(graphics2, gaze.getViewWidth() - Drawable.load(14).getWidth() / 2, gaze.getViewHeight() - (Drawable.load(14).getHeight() << 1) / 3, 3);

        }
        GameView.statusNote = "Game::paint() i";
        if (gaze.lives <= 0) {
            Drawable i18 = Drawable.load(14);
            i18.paint(graphics2, gaze.getViewWidth(), gaze.getViewHeight(), 40);
            Main.fonts[1].drawString(graphics2, GameStrings.getString(28), gaze.getViewWidth() - i18.getWidth() / 2, gaze.getViewHeight() - (i18.getHeight() << 1) / 3, 3);

            // Alternates on wall-clock time, not elapsed; reduced mode always shows pulseSprite.
            Drawable i19 = Main.reduced ? gaze.pulseSprite : System.currentTimeMillis() / 250L % 2L == 0L ? gaze.pulseSprite : this.pulseAltSprite;
            i19.paint(graphics2, gaze.viewWidth >> 1, gaze.viewHeight >> 1, 3);
            Main.fonts[1].drawString(graphics2, GameStrings.getString(45), gaze.getViewWidth() >> 1, gaze.getViewHeight() >> 2, 3);
        }
        GameView.statusNote = "Game::paint() ia";
        if (gaze.lives <= 5) {
            gaze.flashIcon.setMirrored(false);
            gaze.flashIcon.paint(graphics2, 0, (gaze.getViewHeight() << 1) / 5, 6);
        }
        GameView.statusNote = "Game::paint() ib";
        if (gaze.lives <= 8 && !Main.reduced) {
            // A new Sprite each frame, turned with Sprite.TRANS_ROT270; skipped in reduced mode.
            Sprite inv = new Sprite(gaze.flashIcon.image);
            inv.setTransform(6);
            inv.setPosition((gaze.getViewWidth() << 1) / 5, gaze.getViewHeight() - inv.getHeight());
            inv.paint(graphics2);
        }
        GameView.statusNote = "Game::paint() ic";
        if (gaze.lives <= 6) {
            gaze.flashIcon.setMirrored(true);
            gaze.flashIcon.paint(graphics2, gaze.getViewWidth(), gaze.getViewHeight() / 5, 10);
        }
        GameView.statusNote = "Game::paint() id";
        if (gaze.lives <= 3) {
            gaze.flashIcon.setMirrored(false);
            gaze.flashIcon.paint(graphics2, 0, (gaze.getViewHeight() << 2) / 5, 6);
        }
        GameView.statusNote = "Game::paint() ie";
        if (gaze.lives <= 1) {
            gaze.flashIcon.setMirrored(true);
            gaze.flashIcon.paint(graphics2, gaze.getViewWidth(), gaze.getViewHeight() * 3 / 5, 10);
        }
        GameView.statusNote = "Game::paint() j";
        if (gaze.isIntroActive()) {
            drawShopItem(graphics2, gaze.menuIndex);
        }
        if (gaze.selectedMenuButton != -1) {
            MenuScreen.menuIcons[gaze.selectedMenuButton].paint(graphics2, gaze.getViewWidth() >> 1, gaze.getViewHeight() >> 1, 3);
            // Shift binds looser than minus, so y = (viewHeight - iconHeight) / 2. The same
            // applies in the next line and wherever "a - b >> 1" appears.
            Main.fonts[1].drawString(graphics2, GameStrings.getString(6), gaze.getViewWidth() >> 1, gaze.getViewHeight() - MenuScreen.menuIcons[gaze.selectedMenuButton].getHeight() >> 1, 33);
            Drawable.text(GameStrings.getString(7 + gaze.selectedMenuButton), Main.fonts, null, gaze.viewWidth * 9 / 10, 1, true).paint(graphics2, gaze.getViewWidth() >> 1, gaze.getViewHeight() + MenuScreen.menuIcons[gaze.selectedMenuButton].getHeight() >> 1, 1 | 16);
        }
        GameView.statusNote = "/Game::paint()";
    }

    private void drawShopItem(Graphics graphics2, int nn) {
        int n4;
        // n4 is 90% of the view width, n5 the width between the two borders, and n7 the left
        // margin. Example: width 240 gives n4 = 216 and n7 = 12.
        int n5 = (n4 = this.getViewWidth() * 9 / 10) - leftBorder.getWidth() - rightBorder.getWidth();
        int n7 = this.getViewWidth() - n4 >> 1;
        int i3 = 4;
        Drawable pwup = menuIcons[nn];
        if (Main.reduced || this.getViewWidth() == 128) {
            i3 = 2;
            n5 = this.getViewWidth() * 9 / 10 - 4;
        }
        Drawable desc = Drawable.text(GameStrings.getString(GameView.touchScreen ? menuTextIdsC[nn] : GameView.getInstance().isWideLayout() ? menuTextIdsB[nn] : menuTextIdsA[nn]), Main.fonts, null, n5 + i3 * 2, 4, false);

        int n13 = (this.getViewHeight() - barFill.getHeight()) / 2;
        if (Main.reduced || this.getViewWidth() == 128) {
            graphics2.setColor(0);
            graphics2.fillRect((this.getViewWidth() - n5) / 2 - i3 * 2, n13, n5 + i3 * 4, desc.getHeight() + i3 * 4 + i3 * 2 + pwup.getHeight());
            graphics2.setColor(12632256);
            graphics2.fillRect((this.getViewWidth() - n5) / 2 - i3, n13 + i3, n5 + i3 * 2, desc.getHeight() + i3 * 2 + i3 * 2 + pwup.getHeight());
            desc.paint(graphics2, this.getViewWidth() / 2, n13 + i3, 1 | 16);
            int n14 = n13 + (i3 * 2 + desc.getHeight());
            pwup.paint(graphics2, this.getViewWidth() / 2, n14, 1 | 16);
        } else {
            leftBorder.paint(graphics2, n7, n13, 20);
            GameView.pushClip(graphics2);
            graphics2.setClip(n7 + leftBorder.getWidth(), n13, n5, barFill.getHeight());
            // tile the fill between the two borders
            for (int i4 = 0; i4 < (n5 + barFill.getWidth() - 1) / barFill.getWidth(); ++i4) {
                barFill.paint(graphics2, n7 + leftBorder.getWidth() + i4 * barFill.getWidth(), n13, 20);
            }
            GameView.popClip(graphics2);
            rightBorder.paint(graphics2, n7 + n4 - 1, n13, 24);
            int n14 = n13 += barFill.getHeight() / 15;
            desc.paint(graphics2, n7 + leftBorder.getWidth() - i3, n14 + i3, 20);
            pwup.paint(graphics2, this.getViewWidth() / 2, n14 += i3 * 2 + desc.getHeight(), 1 | 16);
            String s1 = GameStrings.getString(nn == menuIcons.length - 1 ? 32 : 31);
            new StringBuffer().append(s1).append(" $51").toString();
        }

        Drawable badge = Drawable.text((new StringBuffer(String.valueOf(GameStrings.getString(nn == menuIcons.length - 1 ? 32 : 31)))).append(" $").append(51).toString(), Main.fonts, null, n4 - i3 * 2, 4, true);

        Drawable softkey = Drawable.load(14);
        softkey.paint(graphics2, this.getViewWidth(), this.getViewHeight(), 40);
        Main.fonts[1].drawString(graphics2, GameStrings.getString(27), this.getViewWidth() - softkey.getWidth() / 2, this.getViewHeight() - (softkey.getHeight() << 1) / 3, 3);
    }

    /**
     * Every hit resets the combo. The first time lives reach 0, totals and best score are saved
     * once, and endTick marks game over. After that, spawning stops and input leads back to the
     * main menu.
     */
    public final void loseLife() {
        tookDamage = true;
        lastHitTick = elapsed;
        lives--;
        comboCount = 0;
        if (lives <= 0) {
            if (endTick == 0) {
                SaveData.addTotal(coinsCollected);
                SaveData.setBestScore(score);
                for (int i5 = 1; i5 < 1 + spawnPoints.length; i5++) {
                    // Each layer is a ring with layers[i] as its head, so walking prev until the
                    // head returns visits every sprite once. Tag 5 marks a CrocoEnemy, which the
                    // cast relies on.
                    for (Sprite2 iter2 = layers[i5].prev; iter2 != layers[i5]; iter2 = iter2.prev) {
                        if (iter2.tag == 5) {
                            ((CrocoEnemy) iter2).frame = ((CrocoEnemy) iter2).hp > 2 ? CrocoEnemy.bigHitFrame.copy() : CrocoEnemy.smallHitFrame.copy();
                            ((CrocoEnemy) iter2).dynamic = true;

                        }
                    }
                }
                endTick = elapsed;
            }
        } else {
            GameView.vibrate2();
        }
    }

    private boolean isIntroActive() {
        return this.menuIndex < menuIcons.length;
    }

    /**
     * Game time does not advance while the pause menu, intro pages, an achievement popup or
     * loading is active.
     */
    public final void updateAll(int nn) {
        if (pauseOpen || isIntroActive() || selectedMenuButton != -1 || loading) {
            return;
        }
        GameScreen gaze = this;
        GameView.statusNote = "Game::update() a";
        super.updateAll(nn);
        GameView.statusNote = "Game::update() b";
        // Catch-up loop: if a frame was long, several waves spawn in one update. nextSpawnTime
        // starts at 0, so the first wave comes once elapsed passes spawnInterval. The loop stops
        // for good once endTick is set.
        while (gaze.elapsed - gaze.nextSpawnTime > gaze.spawnInterval && endTick == 0) {
            int i4;
            GameView.statusNote = "Game::update() c";
            int n12 = 1;
            // bonusChance is out of 10000. A draw above it adds a second spawn to this wave.
            if (GameView.nextRandom(10000) > gaze.bonusChance) {
                ++n12;
            }
            GameView.statusNote = "Game::update() d";
            for (int i5 = 0; i5 < n12; ++i5) {
                i4 = 0;
                for (int i7 = 0; i7 < gaze.occupiedSlots.length; ++i7) {
                    if (gaze.occupiedSlots[i7] == null) {
                        ++i4;
                    }
                }
                // Stops filling once all six slots are taken; the rest of the wave is dropped.
                if (i4 == 0) {
                    break;
                }
                // pick a random free slot
                int n3 = GameView.nextRandom(gaze.spawnPoints.length);
                int i7 = 0;
                while (n3 > 0 || gaze.occupiedSlots[i7] != null) {
                    if (gaze.occupiedSlots[i7] == null) {
                        --n3;
                    }
                    i7 = (i7 + 1) % gaze.occupiedSlots.length;
                }
                GameView.statusNote = "Game::update() e";
                // The roll picks what spawns: 0-9 gives tag 6, then 10, 11, 12, 13 and 14 give
                // tags 7, 8, 10, 9 and 11. Anything higher gives a croc. These tags must match the
                // branches in handleHit.
                n3 = GameView.nextRandom(100);
                // Only the first spawn of a wave can be a pickup; a second spawn in the same wave
                // is always a croc.
                if (i5 > 0) {
                    n3 = 100;
                }
                if (n3 < 10) {
                    GameView.statusNote = "Game::update() f";
                    Sprite2 scared;
                    // Centers the icon on a canvas 1.5 times its size. Example: 20x20 gives 30x30.
                    Drawable canny = new Drawable(gaze.chickenIcon.getWidth() * 3 / 2, gaze.chickenIcon.getHeight() * 3 / 2);

                    canny.addPart(canny.getWidth() >> 1, canny.getHeight() >> 1, gaze.chickenIcon, 3);
                    gaze.addSprite(i7 + 1, scared = new Turret(gaze.spawnPoints[i7].x, gaze.spawnPoints[i7].y, 6, canny, i7));
                    // Pickups expire after 3000 ticks if not hit.
                    scared.setDeadline(3000);
                } else if (n3 < 11) {
                    GameView.statusNote = "Game::update() g";
                    Sprite2 food;
                    gaze.addSprite(i7 + 1, food = new Turret(gaze.spawnPoints[i7].x, gaze.spawnPoints[i7].y, 7, gaze.bombIcon, i7));
                    food.setDeadline(3000);
                } else if (n3 < 12) {
                    GameView.statusNote = "Game::update() h";
                    Sprite2 food;
                    gaze.addSprite(i7 + 1, food = new Turret(gaze.spawnPoints[i7].x, gaze.spawnPoints[i7].y, 8, gaze.spikeIcon, i7));
                    food.setDeadline(3000);
                } else if (n3 < 13) {
                    GameView.statusNote = "Game::update() i";
                    Sprite2 food;
                    gaze.addSprite(i7 + 1, food = new Turret(gaze.spawnPoints[i7].x, gaze.spawnPoints[i7].y, 10, gaze.rocketIcon, i7));
                    food.setDeadline(3000);
                } else if (n3 < 14) {
                    GameView.statusNote = "Game::update() j";
                    Sprite2 food;
                    gaze.addSprite(i7 + 1, food = new Turret(gaze.spawnPoints[i7].x, gaze.spawnPoints[i7].y, 9, gaze.starIcon, i7));
                    food.setDeadline(3000);
                } else if (n3 < 15) {
                    GameView.statusNote = "Game::update() k";
                    Sprite2 food;
                    gaze.addSprite(i7 + 1, food = new Turret(gaze.spawnPoints[i7].x, gaze.spawnPoints[i7].y, 11, gaze.iceIcon, i7));
                    food.setDeadline(3000);
                } else {
                    GameView.statusNote = "Game::update() l";
                    // bigBadChance is out of 10000. A draw at or above it makes a big croc, so as
                    // it falls, big crocs become more common.
                    CrocoEnemy en = new CrocoEnemy(gaze.spawnPoints[i7].x, gaze.spawnPoints[i7].y, GameView.nextRandom(10000) >= gaze.bigBadChance, i7);
                    gaze.addSprite(i7 + 1, en);
                    // Crocs that spawn within 2000 ticks of a shock (restoreLife) are hit for 100
                    // at once.
                    if (gaze.isRecentlyHit()) {
                        en.takeDamage(100);
                    }
                }
            }
            GameView.statusNote = "Game::update() m";
            gaze.nextSpawnTime = gaze.nextSpawnTime + gaze.spawnInterval;
            ++gaze.waveCount;
            // Each wave tightens one parameter in turn, so each one changes only every fourth
            // wave. Example: spawnInterval goes 2200 -> 2178. speedFactor has a floor of 341 and
            // spawnInterval a floor of 733.
            switch (gaze.waveCount % 4) {
                case 0: {
                    gaze.spawnInterval = Math.max(733, gaze.spawnInterval * 99 / 100);
                    break;
                }
                case 1: {
                    gaze.speedFactor = Math.max(341, gaze.speedFactor * 995 / 1000);
                    break;
                }
                case 2: {
                    gaze.bigBadChance = gaze.bigBadChance * 995 / 1000;
                    break;
                }
                case 3: {
                    gaze.bonusChance = gaze.bigBadChance * 997 / 1000;
                    break;
                }
            }
        }
        GameView.statusNote = "Game::update() n";
        // The outer || stops at the first clause whose trySpendPower call returns true. Each
        // clause calls it only once its threshold is met. So at most one new achievement is
        // granted per update, checked in the order 2, 0, 1, 3, 4, 5, 6, 7. An already set flag
        // returns false and lets the next clause run.
        GameScreen g1 = this;
        // unlock the first achievement whose goal has been reached
        if (!(g1.coinsCollected + SaveData.total <= 10000 || !g1.trySpendPower(2))
                || !(g1.score < 20000 || !g1.trySpendPower(0))
                || !(g1.comboCount < 200 || !g1.trySpendPower(1))
                || !(g1.shieldCount < 20 || !g1.trySpendPower(3))
                || !(g1.hitsA < 20 || !g1.trySpendPower(4))
                || !(g1.hitsB < 20 || !g1.trySpendPower(5))
                || !(g1.coinsCollected < 100 || g1.tookDamage || !g1.trySpendPower(6))
                || !(g1.missCount < 100 || !g1.trySpendPower(7))) {
            // empty if block
        }
        GameView.statusNote = "/Game::update()";
    }

    /**
     * Gives state 1 for the next 8000 ticks and cancels state 4 by pushing lastLeftTick back.
     */
    private void startSlideLeft() {
        this.lastLeftTick = -8000;
        this.lastRightTick = this.elapsed;
    }

    /**
     * Gives state 4 for the next 8000 ticks and cancels state 1.
     */
    private void startSlideRight() {
        this.lastRightTick = -8000;
        this.lastLeftTick = this.elapsed;
    }

    /**
     * Checks the left tick first, so state 4 wins if both ticks are recent. The result is also
     * passed as damage to takeDamage in handleHit: 2 normally, 1 or 4 while a slide is active.
     */
    public final int getFacingState() {
        if (this.elapsed - this.lastLeftTick < 8000) {
            return 4;
        }
        if (this.elapsed - this.lastRightTick < 8000) {
            return 1;
        }
        return 2;
    }

    /**
     * Every croc starts recovering, and one shield is spent. Callers check shieldCount > 0 first.
     */
    private void freezeAll() {
        for (int i3 = 1; i3 < 1 + spawnPoints.length; i3++) {
            for (Sprite2 iter = layers[i3].prev; iter != layers[i3]; iter = iter.prev) {
                if (iter.tag == 5) {
                    ((CrocoEnemy) iter).startRecover();
                }
            }
        }
        lastFreezeTick = elapsed;
        shieldCount--;
    }

    /**
     * Adds 2 lives, capped at 10. Example: 9 becomes 10.
     */
    private void consumeCharge() {
        lives = Math.min(10, lives + 2);
    }

    /**
     * Hits every croc for 4, shows a shock over each slot for 2000 ticks, and opens the 2000 tick
     * window that isRecentlyHit reports.
     */
    private void restoreLife() {
        for (int i3 = 1; i3 < 1 + spawnPoints.length; i3++) {
            for (Sprite2 iter = layers[i3].prev; iter != layers[i3]; iter = iter.prev) {
                if (iter.tag == 5) {
                    ((CrocoEnemy) iter).takeDamage(4);
                }
            }
        }
        for (int i3 = 0; i3 < spawnPoints.length; i3++) {
            int i16 = Drawable.load(32).getWidth() / 2;
            int i17 = Drawable.load(32).getHeight() / 4;

            // The sequence length of 130 per frame keeps it in step with the per-slot stagger in
            // paintAll.
            Sprite2 iter2 = new Sprite2(spawnPoints[i3].x + i16, spawnPoints[i3].y - i17, -1, Drawable.sequence(new Drawable[]{Drawable.load(105), Drawable.load(106), Drawable.load(107)}, 130 * animFrames.length));

            iter2.x += GameView.nextRandom(16) - 8;
            iter2.y += GameView.nextRandom(16) - 8;
            addSprite(0, iter2);
            iter2.setDeadline(2000);
            iter2.x -= iter2.getWidth() / 2;
            iter2.y += iter2.getHeight() / 2;
        }
        lastShockTick = elapsed;
    }

    /**
     * Both rectangles are given by left x and bottom y, plus width and height. Inequalities are
     * strict, so rectangles that only touch do not overlap. Example: (0,10,5,5) against (5,10,5,5)
     * gives 5 < 5 false, so no overlap.
     */
    private static boolean rectsOverlap(int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10) {
        return i3 < i7 + i9 && i7 < i3 + i5 && i4 > i8 - i10 && i8 > i4 - i6;
    }

    /**
     * All tap handling happens here. Order matters: the popup is dismissed first, then game over
     * is handled, then the intro, quit dialog, pause menu or pause button, then slot hits, the
     * freeze button and finally a miss.
     */
    public final void onPointerDragged(int i3, int i4) {
        super.onPointerDragged(i3, i4);
        // A popup can only be dismissed 750 ms of wall-clock time after it appeared.
        if (this.selectedMenuButton != -1 && System.currentTimeMillis() - this.pressTime > 750L) {
            this.selectedMenuButton = -1;
            return;
        }

        Sprite2 sprite = spriteAtLayer(0, i3, i4);
        if (this.endTick != 0 && this.elapsed - this.endTick > 1000) {
            GameView.setScreen(MenuScreen.createMainMenu(), true);
        }
        if (this.endTick != 0) {
            return;
        }
        boolean bl = false;
        if (this.isIntroActive()) {
            bl = true;
        }
        // Every tap advances menuIndex. Only values below menuIcons.length count as intro pages,
        // so later increments have no effect.
        ++this.menuIndex;
        // A tap on the lower right softkey during the intro jumps past the last page.
        if (this.isIntroActive() && i3 > this.getViewWidth() - MenuScreen.softkeyWidth() && i4 > this.getViewHeight() - MenuScreen.softkeyHeight()) {
            this.menuIndex = menuIcons.length + 1;
        } else if (this.menuOpen) {
            if (i3 < MenuScreen.softkeyWidth() && i4 > this.getViewHeight() - MenuScreen.softkeyHeight()) {
                GameView.setScreen(MenuScreen.createMainMenu(), true);
            }
            if (i3 > this.getViewWidth() - MenuScreen.softkeyWidth() && i4 > this.getViewHeight() - MenuScreen.softkeyHeight()) {
                this.menuOpen = false;
            }
            bl = true;
        } else if (this.pauseOpen) {
            bl = true;
            // A tap outside every pause-menu sprite closes the menu. Tags 15, 14 and 13 are the
            // three buttons built in openPauseMenu.
            sprite = spriteAtLayer(8, i3, i4);
            if (sprite == null) {
                this.closeMenu();
            } else {
                if (sprite.tag == 15) {
                    this.menuOpen = true;
                    return;
                } else if (sprite.tag == 14) {
                    SaveData.setEnabled(!SaveData.isEnabled());
                    this.refreshMenuLabelsC();
                    return;
                } else if (sprite.tag == 13) {
                    SaveData.setLevel(SaveData.getLevel() == 0 ? 10 : 0);
                    this.refreshMenuLabelsB();
                    return;
                }
            }
        } else if (i3 > this.getViewWidth() - this.menuButton.getWidth() && i4 > this.getViewHeight() - (this.menuButton.getHeight() << 1)) {
            if (!this.pauseOpen && !this.isIntroActive()) {
                bl = true;
                this.openPauseMenu();
            }
        }
        // Finds the first slot layer with a sprite under the point, overwriting any sprite found
        // earlier. The loop body is empty on purpose.
        for (int i14 = 1; i14 < 1 + this.spawnPoints.length && (sprite = spriteAtLayer(i14, i3, i4)) == null; i14++) {
        }
        if (sprite != null && !bl) {
            bl = this.handleHit(sprite, i3, i4);
        }
        if (!this.menuOpen && i3 < this.wideButton.getWidth() && i4 > this.getViewHeight() - this.wideButton.getHeight()) {
            bl = true;
            if (this.shieldCount > 0) {
                freezeAll();
            }
        }

        // A tap that nothing consumed counts as a miss.
        if (!bl) {
            spawnBullet(i3, i4);
        }
    }

    /**
     * Grants achievement i3 only once: it shows its popup and starts the 750 ms dismiss guard. It
     * returns true only on that first grant.
     */
    private boolean trySpendPower(int i3) {
        if (!SaveData.flags[i3]) {
            this.selectedMenuButton = i3;
            this.pressTime = System.currentTimeMillis();
            SaveData.setFlag(i3);
            return true;
        }
        return false;
    }

    public final void onKeyPressed(int i3) {
        super.onKeyPressed(i3);
        int n4 = GameView.mapKey(i3);
        if (this.endTick != 0 && this.elapsed - this.endTick > 1000) {
            GameView.setScreen(MenuScreen.createMainMenu(), true);
            return;
        }
        if (this.endTick != 0) {
            return;
        }
        // Unlike taps, the game over check comes before popup dismissal here.
        if (this.selectedMenuButton != -1 && System.currentTimeMillis() - this.pressTime > 750L) {
            this.selectedMenuButton = -1;
            return;
        }
        if (this.isIntroActive()) {
            ++this.menuIndex;
            if (this.isIntroActive() && n4 == 16) {
                this.menuIndex = menuIcons.length + 1;
            }
            return;
        }
        if (this.menuOpen) {
            if (n4 == 15) {
                GameView.setScreen(MenuScreen.createMainMenu(), true);
            }
            if (n4 == 16) {
                this.menuOpen = false;
            }
        } else if (this.pauseOpen) {
            if (n4 == 4) {
                // Keeps menuSelection within 0..2; touch screens start at -1 so no button is
                // highlighted.
                this.menuSelection = Math.min(this.menuSelection + 1, this.menuButtons.length - 1);
            }
            if (n4 == 2) {
                this.menuSelection = Math.max(this.menuSelection - 1, 0);
            }
            if (n4 == 19) {
                if (this.menuSelection == this.resumeIndex) {
                    this.menuOpen = true;
                }
                if (this.menuSelection == 0) {
                    SaveData.setEnabled(!SaveData.isEnabled());
                    this.refreshMenuLabelsC();
                }
                if (this.menuSelection == this.soundIndex) {
                    SaveData.setLevel(SaveData.getLevel() == 0 ? 10 : 0);
                    this.refreshMenuLabelsB();
                }
            }
            // Relabels all three buttons so the highlight follows menuSelection.
            this.refreshMenuLabelsA();
            this.refreshMenuLabelsB();
            this.refreshMenuLabelsC();
            if (n4 == 16) {
                this.closeMenu();
            }
        } else {
            if (n4 == 16) {
                this.openPauseMenu();
            }
            if (n4 == 15 && this.shieldCount > 0) {
                freezeAll();
            }
        }
        // Index i of the chosen key table is spawn slot i. A key on an occupied slot hits its
        // occupant at the image center; on an empty slot it counts as a miss.
        int[] nArray = GameView.getInstance().isWideLayout() ? slotsB : slotsA;
        for (int i5 = 0; i5 < nArray.length; i5++) {
            if (n4 != nArray[i5]) continue;
            if (this.occupiedSlots[i5] != null) {
                handleHit(this.occupiedSlots[i5], this.spawnPoints[i5].x + Drawable.load(32).getWidth() / 2, this.spawnPoints[i5].y - Drawable.load(32).getHeight() / 2);
                continue;
            }
            spawnBullet(this.spawnPoints[i5].x + Drawable.load(32).getWidth() / 2, this.spawnPoints[i5].y - Drawable.load(32).getHeight() / 2);
        }
    }

    private void spawnBullet(int i3, int i4) {

        Sprite2 iter2;
        // The combo is recorded as a best before being reset.
        SaveData.setBestCount(comboCount);
        ++this.missCount;
        iter2 = new Sprite2(i3 - this.bulletSprite.getWidth() / 2, i4 + this.bulletSprite.getHeight() / 2, -1, bonusIcon);
        iter2.x += GameView.nextRandom(16) - 8;
        iter2.y += GameView.nextRandom(16) - 8;
        this.addSprite(7, iter2);
        iter2.setDeadline(500);
        comboCount = 0;
    }

    /**
     * Returns whether the sprite was a known kind. A dying croc still takes damage and shows a
     * hit, but adds no combo or score.
     */
    private boolean handleHit(Sprite2 iterator, int i3, int i4) {
        boolean bl = true;
        if (iterator.tag == 5) {
            int i6;
            Sprite2 iter2;
            if (!((CrocoEnemy) iterator).dying) {
                ++this.comboCount;
                ++this.score;
                // Milestones 1..5 pay once when the combo equals them exactly. Index 0 pays on
                // every multiple of 1000. Example: combo 50 adds 1 point plus 50.
                for (i6 = 1; i6 < scoreMilestones.length; i6++) {
                    if (scoreMilestones[i6] != this.comboCount) {
                        continue;
                    }
                    this.score += scoreBonuses[i6];
                    iter2 = new Sprite2(this.getViewWidth() - startTiles[i6].getWidth() >> 1, this.getViewHeight() + startTiles[i6].getHeight() >> 1, -1, startTiles[i6]);
                    iter2.x += GameView.nextRandom(16) - 8;
                    iter2.y += GameView.nextRandom(16) - 8;
                    this.addSprite(7, iter2);
                    iter2.setDeadline(1000);
                }
            }
            if (this.comboCount % scoreMilestones[0] == 0 && this.comboCount > 0 && !((CrocoEnemy) iterator).dying) {
                this.score += scoreBonuses[0];
                iter2 = new Sprite2(this.getViewWidth() - startTiles[0].getWidth() >> 1, this.getViewHeight() + startTiles[0].getHeight() >> 1, -1, startTiles[0]);
                iter2.x += GameView.nextRandom(16) - 8;
                iter2.y += GameView.nextRandom(16) - 8;
                this.addSprite(7, iter2);
                iter2.setDeadline(1000);
            }
            ((CrocoEnemy) iterator).takeDamage(getFacingState());
            iter2 = new Sprite2(i3 - this.bulletSprite.getWidth() / 2, i4 + this.bulletSprite.getHeight() / 2, -1, bulletSprite);
            iter2.x += GameView.nextRandom(16) - 8;
            iter2.y += GameView.nextRandom(16) - 8;
            this.addSprite(7, iter2);
            iter2.setDeadline(500);
        } else if (iterator.tag == 6) {
            iterator.removed = true;
            ++this.shieldCount;

        } else if (iterator.tag == 8) {
            iterator.removed = true;
            this.restoreLife();

        } else if (iterator.tag == 7) {
            iterator.removed = true;
            this.consumeCharge();

        } else if (iterator.tag == 10) {
            iterator.removed = true;
            this.startSlideLeft();
        } else if (iterator.tag == 9) {
            iterator.removed = true;
            this.startSlideRight();

        } else if (iterator.tag == 11) {
            iterator.removed = true;
            // The five outcomes match the effects of tags 6, 7, 8, 9 and 10.
            GameScreen g1 = this;

            // random bonus
            switch (GameView.nextRandom(5)) {
                case 0: {
                    ++g1.shieldCount;

                    break;
                }
                case 1: {
                    g1.consumeCharge();

                    break;
                }
                case 2: {
                    g1.restoreLife();
                    break;
                }
                case 3: {
                    g1.startSlideRight();
                    break;
                }
                case 4: {
                    g1.startSlideLeft();
                    break;
                }
            }

        } else {
            bl = false;
        }
        return bl;
    }

    /**
     * Buttons stack upward from the background's y with 10 px gaps. menuButtons[2] (tag 15) is
     * lowest, [1] (tag 13) above it and [0] (tag 14) on top, matching resumeIndex, soundIndex and
     * 0.
     */
    public final void openPauseMenu() {

        this.pauseOpen = true;
        this.menuSelection = GameView.touchScreen ? -1 : 0;
        Font font = Main.fonts[1];
        Sprite2 iter2;
        // The background is tall enough for three icon heights, 20 px and three text lines.
        int i3 = Drawable.load(74).getHeight() + Drawable.load(120).getHeight() + Drawable.load(104).getHeight() + 20 + 3 * font.lineHeight;
        int i4 = Math.max((this.getViewWidth() << 2) / 5, Drawable.load(74).getWidth());
        Drawable quick = new Drawable(i4, i3);
        iter2 = new Sprite2(0, 0, 12, quick);
        this.addSprite(8, iter2);
        iter2.x = this.getViewWidth() - quick.getWidth() >> 1;
        iter2.y = this.getViewHeight() + quick.getHeight() >> 1;
        int i7 = iter2.y;
        this.menuButtons[2] = iter2 = new Sprite2(0, 0, 15, GameScreen.buildMenuPanel());
        iter2.addAfter(this.layers[8].next);
        iter2.x = this.getViewWidth() - iter2.getWidth() >> 1;
        iter2.y = i7 -= 10;
        this.menuButtons[1] = iter2 = new Sprite2(0, 0, 13, GameScreen.buildMenuPanel());
        iter2.addAfter(this.layers[8].next);
        iter2.x = this.getViewWidth() - iter2.getWidth() >> 1;
        iter2.y = i7 -= iter2.getHeight() + 10;
        this.menuButtons[0] = iter2 = new Sprite2(0, 0, 14, GameScreen.buildMenuPanel());
        iter2.addAfter(this.layers[8].next);
        iter2.x = this.getViewWidth() - iter2.getWidth() >> 1;
        iter2.y = i7 - (iter2.getHeight() + 10);
        this.refreshMenuLabelsA();
        this.refreshMenuLabelsB();
        this.refreshMenuLabelsC();
    }

    /**
     * Parts order matters: a fill and five outlines offset by 1 px, then two placeholders. The
     * last two parts are replaced with the icon (size - 2) and label (size - 1) by the refresh
     * methods.
     */
    static Drawable buildMenuPanel() {

        Font font = Main.fonts[1];
        int i16 = Drawable.load(74).getHeight() + 4 + font.lineHeight;
        // At least 192 px wide, or the icon's width if wider.
        int i17 = Math.max(192, Drawable.load(74).getWidth());
        Drawable quick = new Drawable(i17, i16);
        quick.drawInto(0, 0, Drawable.solidRect(i17, i16, 4822399, 20));
        quick.drawInto(0, 0, Drawable.rect(i17, i16, 0, 20));
        quick.drawInto(0, 0, Drawable.rect(i17 - 1, i16 - 1, 0, 20));
        quick.drawInto(1, 0, Drawable.rect(i17 - 1, i16 - 1, 0, 20));
        quick.drawInto(1, 1, Drawable.rect(i17 - 1, i16 - 1, 0, 20));
        quick.drawInto(0, 1, Drawable.rect(i17 - 1, i16 - 1, 0, 20));
        // placeholders for the icon and the label, replaced later
        quick.drawInto(2, 2, Drawable.empty(0, 0));
        quick.drawInto(2, 2, Drawable.empty(0, 0));
        return quick;
    }

    private void refreshMenuLabelsA() {
        if (this.menuSelection == this.resumeIndex) {
            // Uses menuButtons[0]'s part count for every button. This holds only because all three
            // come from buildMenuPanel with the same parts.
            this.menuButtons[this.resumeIndex].frame.parts.setElementAt(Drawable.load(73), this.menuButtons[0].frame.parts.size() - 2);
        } else {
            this.menuButtons[this.resumeIndex].frame.parts.setElementAt(Drawable.load(74), this.menuButtons[0].frame.parts.size() - 2);
        }
        this.menuButtons[this.resumeIndex].frame.parts.setElementAt(Drawable.text(GameStrings.getString(56), Main.fonts, null, this.viewWidth, 1, true), this.menuButtons[0].frame.parts.size() - 1);
        GameScreen.layoutPanel(this.menuButtons[this.resumeIndex].frame);
    }

    private void refreshMenuLabelsB() {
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

    private void refreshMenuLabelsC() {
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
     * Relies on offsets and parts being parallel lists: the label is centered at the bottom, the
     * icon centered at the top.
     */
    private static void layoutPanel(Drawable quick) {
        Point v;
        Drawable depart;
        v = (Point) quick.offsets.elementAt(quick.offsets.size() - 1);
        depart = (Drawable) quick.parts.elementAt(quick.parts.size() - 1);
        v.x = quick.getWidth() - depart.getWidth() >> 1;
        v.y = quick.getHeight() - depart.getHeight();
        v = (Point) quick.offsets.elementAt(quick.offsets.size() - 2);
        depart = (Drawable) quick.parts.elementAt(quick.parts.size() - 2);
        v.x = quick.getWidth() - depart.getWidth() >> 1;
        v.y = 0;
    }

    /**
     * Removes every layer 8 sprite, background included; menuButtons keeps its references until
     * the menu is rebuilt.
     */
    private void closeMenu() {
        this.pauseOpen = false;
        for (Sprite2 iter = this.layers[8].prev; iter != this.layers[8]; iter = iter.prev) {
            iter.removed = true;
        }
    }

    /**
     * Runs on the thread started by onExit. occupiedSlots and the images are set up before loading
     * is cleared, so paint and update only see a finished state.
     */
    public final void run() {
        GameScreen gab = this;
        ++loadingCount;
        gab.occupiedSlots = new Sprite2[6];
        for (int i6 = 0; i6 < gab.startTiles.length; ++i6) {
            gab.startTiles[i6].loadImage();
        }
        if (!Main.reduced) {
            for (int i6 = 0; i6 < gab.stoneTiles.length; ++i6) {
                gab.stoneTiles[i6].loadImage();
            }
            for (int i6 = 0; i6 < gab.topTiles.length; ++i6) {
                gab.topTiles[i6].loadImage();
            }
            for (int i6 = 0; i6 < gab.sideTiles.length; ++i6) {
                gab.sideTiles[i6].loadImage();
            }
            Drawable.unload(23);
            Drawable.unload(24);
            Drawable.unload(25);
            gab.flashIcon.loadImage();
            gab.pulseAltSprite.loadImage();
            Drawable.load(97).loadImage();
            Drawable.load(98).loadImage();
            Drawable.load(99).loadImage();
            gab.bottomCenter.loadImage();
            Drawable.load(93).loadImage();
            Drawable.load(94).loadImage();
            {
                Drawable.load(7).loadImage();
            }

            gab.leftCounter.loadImage();
            gab.bottomLeftHud.loadImage();
            gab.topRightHud.loadImage();
            gab.bottomRightHud.loadImage();
            gab.sideWidget.loadImage();
        }
        gab.topRightBanner.loadImage();
        gab.leftHud.loadImage();
        gab.topBanner.loadImage();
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
        gab.bonusIcon.loadImage();
        gab.bulletSprite.loadImage();
        gab.healthBar.loadImage();
        gab.wideButton.loadImage();
        gab.wideButtonAlt.loadImage();
        gab.chickenIcon.loadImage();
        gab.spikeIcon.loadImage();
        gab.bombIcon.loadImage();
        gab.rocketIcon.loadImage();
        gab.starIcon.loadImage();

        gab.iceIcon.loadImage();
        gab.stateLabelA.loadImage();
        gab.modeSpriteA.loadImage();
        gab.modeSpriteB.loadImage();
        gab.modeSpriteC.loadImage();

        gab.menuButton.loadImage();
        gab.menuButtonHover.loadImage();
        gab.muteButtonHover.loadImage();
        gab.muteButton.loadImage();
        gab.pulseSprite.loadImage();
        for (int i3 = 0; i3 < MenuScreen.menuIcons.length; i3++) {
            MenuScreen.menuIcons[i3].loadImage();
        }
        GameView.statusNote = "Game::loadImages gfx loading";
        Drawable.setPreloaded(true);

        GameView.statusNote = "/Game::loadImages";
        // Balances the increments made here and in onExit.
        --loadingCount;
        --GameView.loadingCount;
        this.loading = false;
    }

    public final void onExit() {
        // Set before the thread starts so paint and update skip every frame until run finishes.
        loading = true;
        ++GameView.loadingCount;

        new Thread(this).start();
    }
    private Drawable leftBorder = Drawable.load(23);
    private Drawable rightBorder = Drawable.load(24);
    private Drawable barFill = Drawable.load(25);
    private Drawable pulseSprite = Drawable.load(69);
    private Drawable pulseAltSprite = Drawable.load(70);
    private Drawable menuButton = Drawable.load(80);
    private Drawable menuButtonHover = Drawable.load(81);
    private Drawable muteButton = Drawable.load(85);
    private Drawable muteButtonHover = Drawable.load(86);
    private Drawable healthBar = Drawable.load(79);
    private Drawable bonusIcon = Drawable.load(88);
    private Drawable topBanner = Drawable.load(116);
    private Drawable topRightBanner = Drawable.load(92);
    private Drawable leftHud = Drawable.load(62);
    private Drawable leftCounter = Drawable.load(20);
    private Drawable bottomLeftHud = Drawable.load(18);
    private Drawable topRightHud = Drawable.load(21);
    private Drawable bottomRightHud = Drawable.load(19);
    private Drawable sideWidget = Drawable.load(22);
    private Drawable bottomCenter = Drawable.load(57);
    private Drawable bulletSprite = Drawable.load(84);
    private Drawable wideButton = Drawable.load(78);
    private Drawable wideButtonAlt = Drawable.load(77);
    private Drawable chickenIcon = new Drawable(Main.chicken1);
    private Drawable bombIcon = Drawable.load(90);
    private Drawable spikeIcon = Drawable.load(50);
    private Drawable starIcon = Drawable.load(72);
    private Drawable rocketIcon = Drawable.load(60);
    private Drawable iceIcon = Drawable.load(91);
    private Drawable stateLabelA = Drawable.load(61);
    private Drawable modeSpriteA = Drawable.load(58);
    private Drawable modeSpriteB = Drawable.load(109);
    private Drawable modeSpriteC = Drawable.load(108);
    private Drawable flashIcon = Drawable.load(17);
    private Drawable startTiles[] = new Drawable[]{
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
    private Point spawnPoints[];
    /**
     * Key codes from GameView.mapKey; position i selects spawn slot i.
     */
    private int slotsA[] = new int[]{6, 8, 9, 11, 12, 14};
    private int slotsB[] = new int[]{6, 7, 8, 9, 10, 11};
    Sprite2 occupiedSlots[];
    /**
     * Parallel with scoreBonuses and startTiles. Entry 0 repeats every 1000 combo; the others
     * match once.
     */
    private static int scoreMilestones[] = new int[]{1000, 500, 100, 50, 20, 10};
    private static int scoreBonuses[] = new int[]{1000, 500, 100, 50, 20, 5};
    /**
     * The eight intro pages; the text id tables below are indexed in parallel.
     */
    private Drawable menuIcons[] = new Drawable[]{
        Drawable.load(32),
        bombIcon,
        rocketIcon,
        starIcon,
        spikeIcon,
        chickenIcon,
        iceIcon,
        Drawable.load(7)
    };
    private int menuTextIdsA[] = new int[]{33, 36, 37, 38, 39, 40, 41, 2};
    private int menuTextIdsB[] = new int[]{34, 36, 37, 38, 39, 40, 41, 2};
    private int menuTextIdsC[] = new int[]{35, 36, 37, 38, 39, 40, 41, 2};
    /**
     * Starting at 0 shows the intro pages before play.
     */
    private int menuIndex = 0;
    private int endTick;
    private boolean tookDamage = false;
    private int missCount = 0;
    /**
     * In elapsed ticks.
     */
    private int spawnInterval = 2200;
    int hitsA = 0;
    int hitsB = 0;
    private int nextSpawnTime = 0;
    private int score = 0;
    private int comboCount = 0;
    /**
     * These start values keep each timed effect off at elapsed 0.
     */
    private int lastHitTick = -750;
    private int lives = 10;
    int speedFactor = 1024;
    private int waveCount = 0;
    /**
     * Both chances are out of 10000.
     */
    private int bigBadChance = 9000;
    private int bonusChance = 9000;
    private int shieldCount = 0;
    private int lastRightTick = -8000;
    private int lastLeftTick = -8000;
    private int lastFreezeTick = -500;
    private int lastShockTick = -2000;
    int coinsCollected;
    private boolean menuOpen = false;
    private int selectedMenuButton = -1;
    private long pressTime = 0L;
    private static int loadingCount = 0;
    private Drawable panelImage;
    /**
     * -1 means not yet chosen.
     */
    private int menuY = -1;
    private boolean pauseOpen = false;
    private Sprite2 menuButtons[] = new Sprite2[3];
    private int menuSelection;
    private int resumeIndex = 2;
    private int soundIndex = 1;
    private int wrapWidth = 0;
    static int STATE_A = 0;
    static int STATE_B = 1;
    private boolean loading = false;
}
