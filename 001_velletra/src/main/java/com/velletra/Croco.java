/*
 * Models one crocodile that holds a numbered slot of a Game. It comes out of the water, bites the
 * player at intervals, can be fed a chicken to put off biting, and takes hits until it dies. Each
 * instance builds its own animations from copies of shared static templates. Timing runs on
 * parent.gameTime: onAdd claims the slot and schedules the first bite, and update starts a bite
 * once biteTime passes and hurts the player after a fixed span. eatChicken and hit cancel any
 * pending bite and push biteTime back. After construction, armor is read only from hp: the armored
 * animations are chosen while hp is above 2.
 */
package com.velletra;

import javax.microedition.lcdui.Graphics;

public class Croco extends Sprite {

    /**
     * Extra pause before the next bite after eating, in gameTime units. It is not scaled by
     * showTimeModifier and equals the 3000 span of the eat animations.
     */
    public static final int EAT_TIME = 3000;
    /**
     * Base interval between bites. Every use multiplies it by Game.showTimeModifier as a 10-bit
     * fixed-point factor, so a modifier of 512 turns it into 1000.
     */
    public static final int BITE_DELAY = 2000;
    boolean isPanzerCroco;
    /**
     * Chosen at random in the constructor and reapplied on every paint, so paintables swapped in
     * by setPaintable also get it.
     */
    boolean isMirrored;
    /**
     * Index into Game.isPosOccupied that this sprite claims in onAdd and clears in onRemove.
     */
    int pos;
    /**
     * gameTime after which the next bite starts.
     */
    int biteTime;
    /**
     * gameTime at which the current bite began, or -1 when no bite is pending. The player can only
     * be hit while this is set.
     */
    int biteStart = -1;
    /**
     * Starts at 4 for an armored croc and 2 for a normal one. Values above 2 select the armored
     * animations.
     */
    int hp;

    /**
     * Shared templates built from a frame list and a total duration. Every use below takes copy()
     * before the result is scaled or shown.
     */
    static Paintable showAnimNormal = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Woda_1_png), Paintable.createFromResMan(RH.woda_2_png), Paintable.createFromResMan(RH.Croc_1_png), Paintable.createFromResMan(RH.Croc_2_png), }, 750);
    static Paintable lookAnimNormal = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Croc_3_png), Paintable.createFromResMan(RH.Croc_4_png), }, 450);
    static Paintable biteAnimNormal = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Croc_5_png), Paintable.createFromResMan(RH.Croc_6_png), }, 400);
    /**
     * Eight alternating frames over 3000. hit() also uses this duration as the window for counting
     * a kill made while eating.
     */
    static Paintable eatAnimNormal = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Szamie_1_png), Paintable.createFromResMan(RH.Szamie_2_png), Paintable.createFromResMan(RH.Szamie_1_png), Paintable.createFromResMan(RH.Szamie_2_png), Paintable.createFromResMan(RH.Szamie_1_png), Paintable.createFromResMan(RH.Szamie_2_png), Paintable.createFromResMan(RH.Szamie_1_png), Paintable.createFromResMan(RH.Szamie_2_png), }, 3000);
    /**
     * Death animation for both kinds of croc. It ends on the water frames and has no look
     * animation after it.
     */
    static Paintable hitAnimNormal = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Croc_HIT_1_png), Paintable.createFromResMan(RH.Croc_HIT_2_png), Paintable.createFromResMan(RH.Croc_HIT_3_png),
                                                                            Paintable.createFromResMan(RH.Croc_HIT_3_png), Paintable.createFromResMan(RH.Croc_HIT_4_png), Paintable.createFromResMan(RH.Croc_HIT_4_png),
                                                                            Paintable.createFromResMan(RH.Croc_HIT_3_png), Paintable.createFromResMan(RH.Croc_HIT_3_png), Paintable.createFromResMan(RH.Croc_HIT_4_png),
                                                                            Paintable.createFromResMan(RH.Croc_HIT_4_png), Paintable.createFromResMan(RH.Croc_HIT_2_png), Paintable.createFromResMan(RH.Croc_HIT_2_png), Paintable.createFromResMan(RH.Croc_HIT_1_png),
                                                                            Paintable.createFromResMan(RH.Croc_HIT_1_png), Paintable.createFromResMan(RH.woda_2_png), Paintable.createFromResMan(RH.woda_2_png),
                                                                            Paintable.createFromResMan(RH.Woda_1_png), Paintable.createFromResMan(RH.Woda_1_png) }, 1000);
    static Paintable hideAnimNormal = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Croc_2_png), Paintable.createFromResMan(RH.Croc_1_png), Paintable.createFromResMan(RH.woda_2_png), Paintable.createFromResMan(RH.Woda_1_png) }, 1000);
    static Paintable showAnimArmor = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Woda_1_png), Paintable.createFromResMan(RH.woda_2_png), Paintable.createFromResMan(RH.Croc_Armored_1_png), Paintable.createFromResMan(RH.Croc_Armored_2_png), }, 750);
    static Paintable lookAnimArmor = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Croc_Armored_3_png), Paintable.createFromResMan(RH.Croc_Armored_4_png), }, 750);
    static Paintable biteAnimArmor = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Croc_Armored_5_png), Paintable.createFromResMan(RH.Croc_Armored_6_png), }, 400);
    static Paintable eatAnimArmor = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Szamie_1___Armored_png), Paintable.createFromResMan(RH.Szamie_2___Armored_png), Paintable.createFromResMan(RH.Szamie_1___Armored_png), Paintable.createFromResMan(RH.Szamie_2___Armored_png), Paintable.createFromResMan(RH.Szamie_1___Armored_png), Paintable.createFromResMan(RH.Szamie_2___Armored_png), Paintable.createFromResMan(RH.Szamie_1___Armored_png), Paintable.createFromResMan(RH.Szamie_2___Armored_png), }, 3000);
    /**
     * Short flinch for a hit that leaves the croc above 2 hp.
     */
    static Paintable hitLightAnimArmor = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Croc_Armored_HIT_1_png), Paintable.createFromResMan(RH.Croc_Armored_HIT_2_png), Paintable.createFromResMan(RH.Croc_Armored_HIT_1_png), }, 500);
    static Paintable hitAnimArmor = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Croc_Armored_HIT_1_png), Paintable.createFromResMan(RH.Croc_Armored_HIT_2_png), Paintable.createFromResMan(RH.Croc_HIT_3_png),
                                                                           Paintable.createFromResMan(RH.Croc_HIT_3_png), Paintable.createFromResMan(RH.Croc_HIT_4_png), Paintable.createFromResMan(RH.Croc_HIT_4_png),
                                                                           Paintable.createFromResMan(RH.Croc_HIT_3_png), Paintable.createFromResMan(RH.Croc_HIT_3_png), Paintable.createFromResMan(RH.Croc_HIT_4_png),
                                                                           Paintable.createFromResMan(RH.Croc_HIT_4_png)
                                                                       }, 1000);
    static Paintable hideAnimArmor = Paintable.createAnim(new Paintable[] { Paintable.createFromResMan(RH.Croc_Armored_2_png), Paintable.createFromResMan(RH.Croc_Armored_1_png), Paintable.createFromResMan(RH.woda_2_png), Paintable.createFromResMan(RH.Woda_1_png) }, 1000);
    boolean isDead = false;
    int width;
    /**
     * Set far in the past so a croc that was never fed is not counted as killed while eating:
     * gameTime - eatStart is about 2^30 above gameTime, far beyond 3000.
     */
    int eatStart = -(1 << 30);
    
    public Croco(int x, int y, boolean isPanzerCroco, int pos) {
        // Starts with the show animation as the start part and the look animation after it. onAdd
        // later rescales only the start part.
        super(x, y, CROCO, isPanzerCroco
                       ? Paintable.createPaintableWithStartAnim(showAnimArmor.copy(), lookAnimArmor.copy())
                       : Paintable.createPaintableWithStartAnim(showAnimNormal.copy(), lookAnimNormal.copy()));
        this.pos = pos;
        // Width is fixed to one croc frame, so culling, hit testing and centring do not shift
        // while frames of other sizes play.
        width = Paintable.createFromResMan(RH.Croc_3_png).getWidth();
        hp = isPanzerCroco ? 4 : 2;
        isMirrored = DispManager.nextRandInt(2) == 0;

    }

    @Override
    public void onRemove() {
        super.onRemove();
        ((Game)parent).isPosOccupied[pos] = null;
    }

    @Override
    public void onAdd() {
        // Needs parent, which Disp.addSprite sets before calling this.
        super.onAdd();
        ((Game)parent).isPosOccupied[pos] = this;
        // The first bite is scheduled from the moment of adding. For example, gameTime 5000 with
        // showTimeModifier 512 gives mul(2000, 512) = 1000, so biteTime is 6000, and the show
        // animation shrinks the same way, from 750 to 375.
        biteTime = parent.gameTime + FazziMath.mul(BITE_DELAY, ((Game)parent).showTimeModifier);
        img.start.setAnimationDuration(FazziMath.mul(img.start.getAnimationDuration(), ((Game)parent).showTimeModifier));
    }
    
    @Override
    public void update(int elapsedTime) {
        super.update(elapsedTime);
        // Debug breadcrumbs: the DispManager.message assignments throughout record how far update
        // and paint got.
        DispManager.message ="Croco update a " + parent + " " + biteAnimArmor + " " + biteAnimNormal + " " + lookAnimArmor + " " + lookAnimNormal;
        // single is set when the croc dies, so a dead croc stops scheduling bites and never hurts
        // the player while its death animation plays.
        if (single) return;
        if ((parent.gameTime > biteTime) && !isDead) {
            DispManager.message ="Croco update aa";
            // biteStart takes the scheduled time, not the current one, so the damage lands a fixed
            // span after biteTime even when a frame overshoots it.
            biteStart = biteTime;
            // The next bite is counted from the previous schedule, not from now, which keeps the
            // rhythm steady.
            biteTime += FazziMath.mul(BITE_DELAY, ((Game)parent).showTimeModifier);
            DispManager.message ="Croco update ab";
            Paintable p = hp > 2 ? biteAnimArmor.copy() : biteAnimNormal.copy();
            DispManager.message ="Croco update ac";
            // The bite plays faster or slower with showTimeModifier, just as the delay does.
            p.setAnimationDuration(FazziMath.mul(p.getAnimationDuration(), ((Game)parent).showTimeModifier));
            DispManager.message ="Croco update ad";
            setPaintable(Paintable.createPaintableWithStartAnim(p, hp > 2 ? lookAnimArmor.copy() : lookAnimNormal.copy()));
        }
        DispManager.message ="Croco update b";
        // The damage check uses the unscaled 400 of biteAnimNormal for both kinds of croc. With
        // biteStart at 6000, the player is hit on the first update where gameTime passes 6400.
        // biteStart is then reset, so each bite hits only once.
        if (!isDead && ((biteStart != -1) && (parent.gameTime - biteStart > biteAnimNormal.getAnimationDuration()))) {
            DispManager.message ="Croco update ba";
            ((Game)parent).hitPlayer();
            DispManager.message ="Croco update bb";
            biteStart = -1;
        }
        DispManager.message ="/Croco update";
    }

    /**
     * Feeding swaps in the eat animation and cancels a bite in progress so the player is spared.
     * It also delays the next bite by EAT_TIME on top of the scaled delay, for example 3000 + 1000
     * = 4000 at modifier 512.
     */
    public void eatChicken() {
        if (hp > 2) {
            setPaintable(Paintable.createPaintableWithStartAnim(eatAnimArmor.copy(), lookAnimArmor.copy()));
        } else {
            setPaintable(Paintable.createPaintableWithStartAnim(eatAnimNormal.copy(), lookAnimNormal.copy()));
        }
        biteStart = -1;
        eatStart = parent.gameTime;
        biteTime = parent.gameTime + EAT_TIME + FazziMath.mul(BITE_DELAY, ((Game)parent).showTimeModifier);
    }

    /**
     * hp drops even for a dead croc, but only a living one reacts, and any hit cancels a pending
     * bite and restarts the delay. Example: an armored croc at hp 4 hit for 1 goes to 3 (light
     * flinch, armor kept), then to 2 (armor breaks, normal look follows); a later hit of 2 or more
     * kills it. A normal croc at 2 hit for 1 drops to 1 and takes the same armor-break branch.
     */
    public void hit(int damage) {
        hp -= damage;
        if (!isDead) {
            biteTime = parent.gameTime + FazziMath.mul(BITE_DELAY, ((Game)parent).showTimeModifier);
            biteStart = -1;
            if (hp <= 0) {
                // Counts kills made while Game.getHitStrength() is 1.
                if (((Game)parent).getHitStrength() == 1) {
                    ((Game)parent).lapkaKills += 1; 
                }
                // Counts a kill that lands within 3000 of the last eatChicken.
                if ((parent.gameTime - eatStart) < eatAnimNormal.getAnimationDuration()) {
                    ((Game)parent).eatKills += 1; 
                }
                // The death animation has no follow-up. Setting single stops update from running
                // the bite logic.
                setPaintable(hitAnimNormal.copy());
                single = true;
                isDead = true;
                ((Game)parent).crocoKilled += 1;
            } else if (hp <= 2) {
                setPaintable(Paintable.createPaintableWithStartAnim(hitAnimArmor.copy(), lookAnimNormal.copy()));
            } else {
                setPaintable(Paintable.createPaintableWithStartAnim(hitLightAnimArmor.copy(), lookAnimArmor.copy()));
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public void paint(Graphics g) {
        DispManager.message ="Croco paint " + img;
        // Reapplied on every paint because the paintable may have been replaced since the last
        // frame.
        img.setMirror(isMirrored);
        
        DispManager.message ="Croco paint b";
        // Anchored at its horizontal centre and bottom: x is the left edge and y the bottom,
        // matching Disp's box of x..x+width by y-height..y.
        img.paint(g, parent.toPx(x + getWidth() / 2), parent.toPx(y), Graphics.HCENTER | Graphics.BOTTOM);
        DispManager.message ="/Croco paint";
    }
}
