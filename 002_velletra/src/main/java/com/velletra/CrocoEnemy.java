/*
 * Runs one crocodile enemy on a GameScreen. While on the layer it fills a slot of occupiedSlots.
 * Every 2000 ms, scaled by speedFactor, it starts an attack that calls hitPlayer after fastWalk's
 * duration unless takeDamage or startRecover cancels it first. Health above 2 picks the flying
 * animations and anything lower the walking ones. Death plays hurt then dying frames and sets
 * dynamic, which ends attacks.
 */
package com.velletra;

import javax.microedition.lcdui.Graphics;

public final class CrocoEnemy extends Sprite2
{
	private boolean						facingRight;
	private int							index;
	private int							nextTime;
	/**
	 * Layer time at which the running attack began; -1 means no hit is pending.
	 */
	private int							savedTime	= -1;
													
	/**
	 * Starts at 4 for flyers and 2 for walkers, so a flyer brought down to 2 switches to the
	 * walking animations.
	 */
	int									health;
													
	/**
	 * Shared templates: the sprite plays only copies of them, and reads some directly just for
	 * their durations.
	 */
	static Drawable						walkFrames	= Drawable.sequence(new Drawable[] { Drawable.frame(124), Drawable.frame(125),
			Drawable.frame(30), Drawable.frame(31) },													750),
			dyingFrames;
	private static Drawable				slowWalk	= Drawable.sequence(new Drawable[] { Drawable.frame(32), Drawable.frame(33) }, 450),
			fastWalk = Drawable.sequence(new Drawable[] { Drawable.frame(34), Drawable.frame(35) }, 400), idleFrames = Drawable.sequence(
					new Drawable[] { Drawable.frame(112), Drawable.frame(114), Drawable.frame(112), Drawable.frame(114),
							Drawable.frame(112), Drawable.frame(114), Drawable.frame(112), Drawable.frame(114) },	3000),
			hurtFrames = Drawable.sequence(new Drawable[] { Drawable.frame(45), Drawable.frame(46), Drawable.frame(47),
					Drawable.frame(47), Drawable.frame(48), Drawable.frame(48), Drawable.frame(47), Drawable.frame(47), Drawable.frame(48),
					Drawable.frame(48), Drawable.frame(46), Drawable.frame(46), Drawable.frame(45), Drawable.frame(45) }, 1000);
	static Drawable						turnFrames;
	static {
		dyingFrames = Drawable.sequence(new Drawable[] { Drawable.frame(31), Drawable.frame(30), Drawable.frame(125), Drawable.frame(124) },
				1000);
	}
	private static Drawable				flyFrames	= Drawable.sequence(new Drawable[] { Drawable.frame(124), Drawable.frame(125),
			Drawable.frame(36), Drawable.frame(37) },													750),
			flyLoop = Drawable.sequence(new Drawable[] { Drawable.frame(38), Drawable.frame(39) }, 750), flyFast = Drawable
					.sequence(new Drawable[] { Drawable.frame(40), Drawable.frame(41) }, 400), flyIdle = Drawable.sequence(
					new Drawable[] { Drawable.frame(111), Drawable.frame(113), Drawable.frame(111), Drawable.frame(113),
							Drawable.frame(111), Drawable.frame(113), Drawable.frame(111), Drawable.frame(113) },	3000),
			attackFrames;
	
	boolean								dying		= false;
	private int							size;
													
	static {
		attackFrames = Drawable.sequence(new Drawable[] { Drawable.frame(42), Drawable.frame(43), Drawable.frame(42) }, 500);
		attackFrames = Drawable.sequence(new Drawable[] { Drawable.frame(42), Drawable.frame(43), Drawable.frame(47), Drawable.frame(47),
				Drawable.frame(48), Drawable.frame(48), Drawable.frame(47), Drawable.frame(47), Drawable.frame(48), Drawable.frame(48), },
				1000);
		turnFrames = Drawable.sequence(new Drawable[] { Drawable.frame(37), Drawable.frame(36), Drawable.frame(125), Drawable.frame(124) },
				1000);
	}
	
	public CrocoEnemy(int x, int y, boolean flying, int index)
	{
		super(x, y, 5, flying ? Drawable.chain(flyFrames.copy(), flyLoop.copy()) : (Drawable.chain(walkFrames.copy(), slowWalk.copy())));
		this.index = index;
		size = Drawable.frame(32).getSize();
		health = (flying ? 4 : 2);
		facingRight = GameView.nextRandom(2) == 0;
	}
	
	public final void onRemoved()
	{
		super.onRemoved();
		((GameScreen) layer).occupiedSlots[index] = null;
	}
	
	/**
	 * Claims the slot, schedules the first attack one scaled period from now, and rescales the
	 * running intro animation by the same speedFactor.
	 */
	public final void onAdded()
	{
		super.onAdded();
		((GameScreen) layer).occupiedSlots[index] = this;
		nextTime = layer.elapsed + FixedMath.multiply(2000, ((GameScreen) layer).speedFactor);
		frame.timer.setTime(FixedMath.multiply(frame.timer.getTime(), ((GameScreen) layer).speedFactor));
	}
	
	public final void update(int msDelta)
	{
		super.update(msDelta);
		
		GameView.statusNote = "Croco update a " + layer + " " + flyFast + " " + fastWalk + " " + flyLoop + " " + slowWalk;
		
		if (dynamic)
			return;
			
		if (layer.elapsed > nextTime && !dying)
		{
			GameView.statusNote = "Croco update aa";
			
			// The attack counts from its scheduled time, not the current one, and the next attack
			// is scheduled from nextTime so the cadence does not drift with late updates.
			savedTime = nextTime;
			nextTime += FixedMath.multiply(2000, ((GameScreen) layer).speedFactor);
			GameView.statusNote = "Croco update ab";
			
			Drawable element = (health > 2 ? flyFast.copy() : fastWalk.copy());
			GameView.statusNote = "Croco update ac";
			
			element.setTime(FixedMath.multiply(element.getTime(), ((GameScreen) layer).speedFactor));
			GameView.statusNote = "Croco update ad";
			
			frame = (Drawable.chain(element, health > 2 ? flyLoop.copy() : slowWalk.copy()));
		}
		
		GameView.statusNote = "Croco update b";
		if (!dying)
			if (savedTime != -1)
				if (layer.elapsed - savedTime > fastWalk.getTime())
				{
					GameView.statusNote = "Croco update ba";
					((GameScreen) layer).hitPlayer();
					GameView.statusNote = "Croco update bb";
					savedTime = -1;
				}
		GameView.statusNote = "/Croco update";
	}
	
	/**
	 * Plays the idle animation, cancels any pending hit, records hitTime for takeDamage's eat-kill
	 * check, and delays the next attack by an extra 3000 ms.
	 */
	public final void startRecover()
	{
		frame = (health > 2) ? Drawable.chain(flyIdle.copy(), flyLoop.copy()) : Drawable.chain(idleFrames.copy(), slowWalk.copy());
		savedTime = -1;
		hitTime = layer.elapsed;
		nextTime = layer.elapsed + 3000 + FixedMath.multiply(2000, ((GameScreen) layer).speedFactor);
	}
	
	/**
	 * -2^30, so elapsed - hitTime stays large before any recovery and no kill counts as an eat
	 * kill by accident.
	 */
	private int	hitTime	= -1073741824;
						
	/**
	 * Health falls even while dying, but nothing else happens then. Example: a flyer at 4 hit for
	 * 1 drops to 3 and plays attackFrames then flyLoop; hit again, it drops to 2 and plays
	 * hurtFrames then slowWalk.
	 */
	public final void takeDamage(int amount)
	{
		health -= amount;
		if (dying)
			return;
			
		nextTime = layer.elapsed + FixedMath.multiply(2000, ((GameScreen) layer).speedFactor);
		savedTime = -1;
		
		if (health <= 0)
		{
			if (((GameScreen) layer).getHitStrength() == 1)
				((GameScreen) layer).lapkaKills++;
			// Counts as an eat kill when death comes within idleFrames' duration after the last
			// startRecover.
			if (layer.elapsed - hitTime < idleFrames.getTime())
				((GameScreen) layer).eatKills++;
				
			frame = Drawable.chain(hurtFrames.copy(),
			
			dyingFrames.copy());
			dynamic = true;
			dying = true;
			((GameScreen) layer).crocoKilled++;
		}
		else
			if (health <= 2)
				frame = Drawable.chain(hurtFrames.copy(), slowWalk.copy());
			else
				frame = Drawable.chain(attackFrames.copy(), flyLoop.copy());
	}
	
	public final int getWidth()
	{
		return size;
	}
	
	public final void paint(Graphics g)
	{
		GameView.statusNote = "Croco paint " + frame;
		frame.setFlipped(facingRight);
		GameView.statusNote = "Croco paint b";
		// Anchored bottom-centre at x + size / 2, so x is the sprite's left edge and y its bottom.
		frame.draw(g, x + size / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
		
		GameView.statusNote = "/Croco paint";
	}
}
