package com.velletra;

import javax.microedition.lcdui.Graphics;

public final class Turret extends Actor {
	private int baseX;
	private int slotIndex;
	private Frame[] frames = new Frame[] { Frame.get(97), Frame.get(98),
			Frame.get(99) };

	public Turret(int x, int baseX, int id, Frame frame, int slotIndex) {
		super(x, baseX, id, frame);
		this.slotIndex = slotIndex;
		this.baseX = baseX;
	}

	public final void update(int delta) {
		super.update(delta);
		// The vertical position is baseX plus 10 times a sine of the layer's elapsed time.
		this.y = this.baseX
				+ FixedMath.multiply(10L, FixedMath
						.sin((this.layer.elapsed << 10) / 2000));
	}

	public final void onRemoved() {
		super.onRemoved();
		((GameScreen) this.layer).occupiedSlots[this.slotIndex] = null;
	}

	public final void onAdded() {
		super.onAdded();
		((GameScreen) this.layer).occupiedSlots[this.slotIndex] = this;
		// Centres the frame over frame 32. Widths 40 and 24 shift x by 8.
		this.x += (Frame.get(32).getWidth() - this.frame.getWidth()) / 2;
	}

	public final void paint(Graphics graphics) {
		int wave = FixedMath.multiply(10L, FixedMath
				.sin((this.layer.elapsed << 10) / 2000))
				+ 10;
		// At the top of the swing wave is 20, which would index past the last frame.
		int frameIndex = Math.min(this.frames.length * wave / 20, this.frames.length - 1);
		Frame current = this.frames[frameIndex];
		int drawX = this.x + this.getWidth() / 2;
		int drawY = this.baseX + this.frames[0].getHeight() + 10;
		// Anchor 17 is TOP|HCENTER.
		current.draw(graphics, drawX, drawY, 17);
		super.paint(graphics);
	}
}
