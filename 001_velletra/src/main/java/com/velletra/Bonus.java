package com.velletra;

import javax.microedition.lcdui.Graphics;

public class Bonus extends Sprite {
    int sy;
    int pos;
    Paintable[] shadow = { Paintable.createFromResMan(RH.shadow_1_png), Paintable.createFromResMan(RH.shadow_2_png), Paintable.createFromResMan(RH.shadow_3_png) };

    public static final int R = 10;
    public Bonus(int x, int y, int type, Paintable img, int pos) {
        super(x, y, type, img);
        this.pos = pos;
        sy = y;
    }

    @Override
    public void update(int time) {
        super.update(time);
        // Bobs up to R units either side of sy, one full sine turn (1024) per 2000 units of
        // gameTime.
        y = sy + FazziMath.mul(R, FazziMath.sin(parent.gameTime * FazziMath.ONE / 2000));

    }

    @Override
    public void onRemove() {
        super.onRemove();
        ((Game) parent).isPosOccupied[pos] = null;
    }

    @Override
    public void onAdd() {
        super.onAdd();
        ((Game) parent).isPosOccupied[pos] = this;
        x += parent.fromPx((Paintable.createFromResMan(RH.Croc_3_png).getWidth() - img.getWidth()) / 2);
    }

    public void paint(Graphics g) {
        int d = R + FazziMath.mul(R, FazziMath.sin(parent.gameTime * FazziMath.ONE / 2000));
        // d runs 0..20 in the same phase as the bob, so n is 0..3; d = 10 gives 3 * 10 / 20 = 1.
        int n = (shadow.length * d) / (2 * R);
        // at the top of the swing d reaches its maximum, which would index past the last shadow
        if (n >= shadow.length) {
            n = shadow.length - 1;
        }
        shadow[n].paint(g, parent.toPx(x + getWidth() / 2), sy + shadow[0].getHeight() + R, Graphics.HCENTER | Graphics.TOP);
        super.paint(g);
    }
}
