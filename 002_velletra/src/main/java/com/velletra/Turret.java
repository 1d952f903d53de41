package com.velletra;

import javax.microedition.lcdui.Graphics;

public final class Turret extends Actor {
	private int baseY;
	private int slotIndex;
	private Frame[] frames = new Frame[] { Frame.get(97), Frame.get(98),
			Frame.get(99) };

	public Turret(int x, int baseY, int id, Frame frame, int slotIndex) {
		super(x, baseY, id, frame);
		this.slotIndex = slotIndex;
		this.baseY = baseY;
	}

	public final void update(int delta) {
		super.update(delta);
		// The vertical position is baseY plus 10 times a sine of the layer's elapsed time.
		this.y = this.baseY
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
		int drawY = this.baseY + this.frames[0].getHeight() + 10;
		current.draw(graphics, drawX, drawY, Graphics.TOP | Graphics.HCENTER);
		super.paint(graphics);
	}
}
