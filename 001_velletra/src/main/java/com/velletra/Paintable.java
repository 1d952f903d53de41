/*
 * Represents every drawable element as one class whose type field picks its kind: image, outlined
 * or filled rectangle, text, tile, frame animation, start-then-loop sequence, clipped view, or a
 * composition of placed children. Painting, updating, sizing and copying switch on that type and
 * recurse into child paintables. Resource-backed images begin as shared UNLOADED placeholders kept
 * in a static table by id. addToLoad marks them, loadResources reads the marked ones from the
 * packed stream in ascending id order, and the release methods return image data to UNLOADED.
 * createFormatedPaintable lays out marked-up text as a stack of line compositions.
 */
package com.velletra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that loadSizes can run the size pre-read in run() on a background thread.
 */
public class Paintable implements Runnable {

	/**
	 * Maps an image name to the first Paintable created for it, so later createImage calls reuse
	 * its decoded Image instead of loading the file again.
	 */
	private static Hashtable images = new Hashtable(30);

    public static final int CLIP_LEFT = 0;

 	public static final int CLIP_UP = 1;

 	public static final int CLIP_RIGHT = 2;

 	public static final int CLIP_DOWN = 3;

	/**
	 * Also serves as the resourceId value meaning "not backed by a resource", which copy and
	 * addToLoad test for.
	 */
	static final int UNLOADED = -1;

	static final int IMAGE = 0;

	static final int ANIMATION = 1;

	static final int COMPOSITION = 2;

	static final int TEXT = 3;

	static final int TILE_SET_IMAGE = 4;

	static final int WITH_START_ANIM = 5;

	static final int INVISIBLE_RECT = 6;
	
	static final int CLIPPED = 7;
	
	static final int RECT = 8;
	
	static final int FILL_RECT = 9;
	
	static final int ROUND_RECT = 10;
	
	static final int FILL_ROUND_RECT = 11;

	String imgName;

	Image img;

    private javax.microedition.lcdui.game.Sprite mirrorImage;

	Paintable[] frames;

	Vector elements;

	Vector pos;

	TileSet tileset;

	ImageFont font;

	String[] text;

	/**
	 * Holds the first part of a WITH_START_ANIM, or the source paintable of a CLIPPED one.
	 */
	Paintable start;

	/**
	 * Holds the part that a WITH_START_ANIM shows once start has finished its first cycle.
	 */
	Paintable cont;

	// also holds the animation time and the tile id
	int width;

	// also holds the animation duration
	int height;

	// also holds the horizontal alignment of text
	int rgb;

	/**
	 * Arc width and height passed to drawRoundRect and fillRoundRect.
	 */
	int round;
	
	/**
	 * Indexed by the CLIP_ constants; allocated only by createClippedPaintable.
	 */
	private int[] clipInsets;

	int type;

	/**
	 * Index into the resources and toLoad arrays, so any id passed to addToLoad must be below
	 * RES_NUM.
	 */
	private int resourceId = UNLOADED;

	/**
	 * When set, addElement grows width and height to cover each new child; it never shrinks them.
	 */
	private boolean autoResize;
	
	/**
	 * Read when painting IMAGE and TILE_SET_IMAGE kinds; setMirror also passes it down to
	 * children.
	 */
	private boolean mirror;

	public static final int RES_NUM = 115;

	public final int getType() {
		return type;
	}
	
	public final boolean getMirror() {
		return mirror;
	}
	
	/**
	 * Animations pass the flag to every frame, and start/cont sequences pass it to both parts, so
	 * a mirrored container draws all of its contents mirrored.
	 */
	public final void setMirror(boolean mirror) {
		this.mirror = mirror;
		switch (type) {
			case ANIMATION:
				for (int i=0;i<frames.length;i++)
					frames[i].setMirror(mirror);
				break;
			case WITH_START_ANIM:
				start.setMirror(mirror);
				cont.setMirror(mirror);
				break;
		}
	}

	private Paintable() {
	}

	/**
	 * Returns the single shared placeholder for a resource id, so every user of the same id holds
	 * the same object and one later load fills all of them. A new placeholder reports a 2x2 size
	 * until run() or loadResources sets the real one. If the table holds something that is not a
	 * Paintable under that id, null is returned.
	 */
	public static Paintable createFromResMan(int resourceId) {
		Object p = res.get(new Integer(resourceId));
		if (p != null) {
			if (p instanceof Paintable)
				return (Paintable) p;
			return null;
		}
		Paintable pa = new Paintable();
		pa.type = UNLOADED;
		pa.resourceId = resourceId;
		pa.width = 2;
		pa.height = 2;
		res.put(new Integer(resourceId), pa);
		return pa;
	}

	/**
	 * The first call for a name decodes "/name.png" through getImage and caches that Paintable.
	 * Later calls build a fresh Paintable that shares the cached Image, so each caller still has
	 * its own mirror flag and sprite.
	 */
	public static Paintable createImage(String name) {
		if (images.get(name)==null) {
			Paintable p = new Paintable();
			p.type = IMAGE;
			p.imgName = name;
			p.width = p.getImage().getWidth();
			p.height = p.getImage().getHeight();
			images.put(name,p);
			return p;
		}
		else {
			Paintable p = new Paintable();
			p.type = IMAGE;
			p.img = ((Paintable) images.get(name)).getImage();
			p.imgName = name;
			p.width = p.getImage().getWidth();
			p.height = p.getImage().getHeight();
			return p;
		}
	}

	/**
	 * The visible size is the source size minus the insets. For example, a 40x30 source with
	 * insets 5, 2, 5, 2 reports 30x26.
	 */
	static Paintable createClippedPaintable(Paintable source, int left, int up, int right, int down) {
		Paintable p = new Paintable();
		p.clipInsets = new int[4];
		p.clipInsets[CLIP_LEFT] = left;
		p.clipInsets[CLIP_UP] = up;
		p.clipInsets[CLIP_RIGHT] = right;
		p.clipInsets[CLIP_DOWN] = down;
		p.type = CLIPPED;
		p.start = source;
		return p;
	}
	
	static Paintable createInvisibleRect(int width, int height) {
		Paintable p = new Paintable();
		p.width = width;
		p.height = height;
		p.type = INVISIBLE_RECT;

		return p;
	}

	static Paintable createRect(int width, int height, int rgb) {
		Paintable p = new Paintable();
		p.width = width;
		p.height = height;
		p.rgb = rgb;
		p.type = RECT;

		return p;
	}

	static Paintable createRoundRect(int width, int height, int rgb, int round) {
		Paintable p = new Paintable();
		p.width = width;
		p.height = height;
		p.rgb = rgb;
		p.round = round;
		p.type = ROUND_RECT;

		return p;
	}

	static Paintable createFilledRoundRect(int width, int height, int rgb, int round) {
		Paintable p = new Paintable();
		p.width = width;
		p.height = height;
		p.rgb = rgb;
		p.round = round;
		p.type = FILL_ROUND_RECT;

		return p;
	}

	static Paintable createFilledRect(int width, int height, int rgb) {
		Paintable p = new Paintable();
		p.width = width;
		p.height = height;
		p.rgb = rgb;
		p.type = FILL_RECT;

		return p;
	}

	public int getRgb() {
		return rgb;
	}
	
	public void setRgb(int rgb){
		this.rgb = rgb;
	}
	
	public int getRound(){
		return round;
	}

	
	static final Paintable createPaintableWithStartAnim(Paintable start, Paintable cont) {
		Paintable p = new Paintable();
		p.type = WITH_START_ANIM;
		p.start = start;
		p.cont = cont;
		return p;
	}

	/**
	 * width starts at 0 because it holds the elapsed animation time, and height holds the cycle
	 * duration.
	 */
	static final Paintable createAnim(Paintable[] frames, int animDuration) {
		Paintable p = new Paintable();
		p.frames = frames;
		p.width = 0;
		p.height = animDuration;
		p.type = ANIMATION;
		return p;
	}

	/**
	 * Each frame becomes a TILE_SET_IMAGE of the given tile id, so frames are drawn from the
	 * tileset rather than from separate images.
	 */
	static final Paintable createAnimWithTileSet(TileSet frameSet, int[] frames, int animDuration) {
		Paintable p = new Paintable();
		p.frames = new Paintable[frames.length];
		for (int i = 0; i < frames.length; i++)
			p.frames[i] = new Paintable(frameSet, frames[i]);
		p.width = 0;
		p.height = animDuration;
		p.type = ANIMATION;
		return p;
	}

	public Paintable(Image img) {
		this.type = IMAGE;
		this.img = img;
		this.width = img.getWidth();
		this.height = img.getHeight();
	}

	public Paintable(int width, int height) {
		elements = new Vector();
		pos = new Vector();
		this.width = width;
		this.height = height;
		type = COMPOSITION;
		setAutoResize(false);
	}
	/**
	 * The size starts at 0x0 from the field defaults and grows as elements are added.
	 */
	public static final Paintable createCompositionWithAutoResize() {
		Paintable p = new Paintable();
		p.elements = new Vector();
		p.pos = new Vector();
		p.type = COMPOSITION;
		p.setAutoResize(true);
		return p;
	}


	/**
	 * rgb holds the horizontal alignment here. The stored height is not used by getHeight for
	 * TEXT, which returns the line count times the font height instead.
	 */
	Paintable(String text, ImageFont font){
		this.text = new String[1];
		this.text[0] = text;
		this.font = font;
		rgb = Graphics.LEFT;
		width = font.getStringWidth(text);
		height = width;
		type = TEXT;
	}

	/**
	 * Wraps the text to the given width. An empty wrap result is replaced by one empty line, so
	 * getHeight still reports one font height.
	 */
	Paintable(String text, ImageFont font, int halign, int width){

		this.text = font.wrap(text, width);
		this.font = font;
		rgb = halign;
		this.width = width;
		if (this.text.length>0) {
			height = font.getStringWidth(this.text[0]);
			for (int i=1;i<this.text.length;i++)
				height=Math.max(height,font.getStringWidth(this.text[0]));
		} else {
			this.text = new String[1];
			this.text[0] = "";
			height=0;
		}

		type = TEXT;
	}


	/**
	 * The tile id is stored in width, and getTileId reads it back from there.
	 */
	Paintable(TileSet tileSet, int id){

		tileset = tileSet;
		width = id;
		type = TILE_SET_IMAGE;
	}

	public int getTileId(){

		return width;
	}

	/**
	 * Size-only kinds return the stored field. CLIPPED subtracts its insets, ANIMATION asks its
	 * current frame, and TILE_SET_IMAGE reads column 2 of the tile's row in tileset.pos.
	 * WITH_START_ANIM follows start until start completes one cycle, then follows cont.
	 */
	public int getWidth(){

		switch (type){
			case UNLOADED:
				return width;
			case IMAGE:
				return width;
			case COMPOSITION:
			case RECT: 
			case FILL_RECT:
			case ROUND_RECT:
			case FILL_ROUND_RECT:
			case INVISIBLE_RECT:
				return width;
			case CLIPPED:
				return start.getWidth() - clipInsets[CLIP_LEFT] - clipInsets[CLIP_RIGHT];
			case ANIMATION:
				return getActualFrame().getWidth();
			case TEXT:
				return width;
			case TILE_SET_IMAGE:
				return tileset.pos[width][2];
			case WITH_START_ANIM:
				if (start.getAnimationCycles()==0)
					return start.getWidth();
				else
					return cont.getWidth();
			default: return 0;
		}
	}

	/**
	 * Mirrors getWidth, using the vertical insets, column 3 of the tile row, and for TEXT the
	 * number of lines times the font height.
	 */
	public int getHeight(){

		switch (type){
			case UNLOADED:
				return height;
			case IMAGE:
				return height;
			case COMPOSITION:
			case RECT: 
			case FILL_RECT:
			case ROUND_RECT:
			case FILL_ROUND_RECT:
			case INVISIBLE_RECT:
				return height;
			case CLIPPED:
				return start.getHeight() - clipInsets[CLIP_UP] - clipInsets[CLIP_DOWN];
			case ANIMATION:
				return getActualFrame().getHeight();
			case TEXT:
				return text.length*font.getHeight();
			case TILE_SET_IMAGE:
				return tileset.pos[width][3];
			case WITH_START_ANIM:
				if (start.getAnimationCycles()==0)
					return start.getHeight();
				else
					return cont.getHeight();
			default: return 0;
		}
	}

	public void setWidth(int w){

		width = w;
	}

	public void setHeight(int h){

		height = h;
	}

	/**
	 * Children and their top-left offsets are kept in two parallel Vectors, and paint and copy
	 * depend on matching indices. With auto-resize, a 20-wide child added at x=50 to a 60-wide
	 * composition makes it 70 wide.
	 */
	public void addElement(int x, int y, Paintable el){

		elements.addElement(el);
		pos.addElement(new Point(x,y));
		if (getAutoResize()) {
			if (x+el.getWidth()>getWidth())
				width=x+el.getWidth();
			if (y+el.getHeight()>getHeight())
				height=y+el.getHeight();
		}
	}


	/**
	 * Converts the anchored point to a top-left offset before storing it, so paint can later draw
	 * every child with TOP|LEFT.
	 */
	public void addElement(int x, int y, Paintable el, int anchor){

		x = TileSet.transformX(x, el.getWidth(), anchor);
		y = TileSet.transformY(y, el.getHeight(), anchor);
		addElement(x, y, el);
	}


	/**
	 * For ANIMATION this is the number of completed cycles: time 2500 with duration 1000 gives 2.
	 * Kinds that do not animate report Integer.MAX_VALUE, so a static start part counts as already
	 * finished and a WITH_START_ANIM shows cont immediately.
	 */
	public int getAnimationCycles()
	{
		switch (type) {
			case WITH_START_ANIM:
				if (start.getAnimationCycles()==0)
					return 0;
				else
					return cont.getAnimationCycles();
			case ANIMATION:
				return getAnimationTime()/getAnimationDuration();
			default:
				return Integer.MAX_VALUE;
		}
	}

	/**
	 * Animation time only grows; getActualFrameNum wraps it with a modulo. Compositions and
	 * clipped views forward the update, and a sequence updates only the part currently shown.
	 */
	public void update(int elapsedTime){

		switch (type){
			case ANIMATION:
				setAnimationTime(getAnimationTime()+elapsedTime);
				break;
			case COMPOSITION:
				for (int i = 0; i < elements.size(); i++) {
					((Paintable) elements.elementAt(i)).update(elapsedTime);
				}
				break;
			case CLIPPED:
				start.update(elapsedTime);
				break;
			case WITH_START_ANIM:
				if (start.getAnimationCycles()==0)
					start.update(elapsedTime);
				else
					cont.update(elapsedTime);
				break;
		}
	}

	/**
	 * Resource and named-image copies go back through the factories, so a resource-backed copy is
	 * the same shared placeholder object. ANIMATION copies share the frames array but keep their
	 * own time. CLIPPED and WITH_START_ANIM copies reference the same children, and TEXT shares
	 * its line array. COMPOSITION copies each child recursively.
	 */
	public Paintable copy(){

		switch (type) {
			case UNLOADED:
			case IMAGE:
				if (resourceId!=UNLOADED)
					return createFromResMan(resourceId);
				else
					return createImage(imgName);

			case INVISIBLE_RECT:
				return createInvisibleRect(getWidth(), getHeight());

			case RECT: 
				return createRect(getWidth(), getHeight(), getRgb());

			case FILL_RECT:
				return createFilledRect(getWidth(), getHeight(), getRgb());

			case ROUND_RECT:
				return createRoundRect(getWidth(), getHeight(), getRgb(), getRound());

			case FILL_ROUND_RECT:
				return createFilledRoundRect(getWidth(), getHeight(), getRgb(), getRound());
				
			case CLIPPED:
				return createClippedPaintable(start, clipInsets[CLIP_LEFT], clipInsets[CLIP_UP], 
											  clipInsets[CLIP_RIGHT], clipInsets[CLIP_DOWN]);
				
			case TILE_SET_IMAGE:
				return new Paintable(tileset, width);

			case WITH_START_ANIM:
				return createPaintableWithStartAnim(start, cont);

			case ANIMATION:
				{
					Paintable p = new Paintable();
					p.type = type;
					p.frames = frames;
					p.width = width;
					p.height = height;
					return p;
				}
			case TEXT:
				{
					Paintable p = new Paintable();
					p.type = type;
					p.text = text;
					p.font = font;
					p.width = width;
					p.height = height;
					p.rgb = rgb;
					return p;
				}
			case COMPOSITION:
				{
					// Starts from the original's size and then restores the auto-resize flag.
					// Re-adding the copied children therefore cannot shrink it and does not grow
					// it past the original.
					Paintable p = new Paintable(width, height);
					p.setAutoResize(getAutoResize());
					for (int i = 0; i < elements.size(); i++) {
						Point po = (Point) pos.elementAt(i);
						Paintable pa = (Paintable) (elements.elementAt(i));
						p.addElement(po.x, po.y, pa.copy());
					}
					return p;
				}

		}
		return null;
	}


	/**
	 * Rectangles, clipped views and compositions turn the anchored point into a top-left corner
	 * themselves. Unmirrored images hand the anchor to drawImage, and animations, text, tiles and
	 * sequences pass it on to the part they draw. UNLOADED and INVISIBLE_RECT match no case and
	 * draw nothing.
	 */
	public void paint(Graphics g, int x, int y, int anchor){

		switch (type){
			case IMAGE:
				// Sprite has no anchor parameter, so the top-left position is computed first, and
				// the cached mirrored Sprite is drawn there.
				if (mirror){
					x = TileSet.transformX(x, width, anchor);
					y = TileSet.transformY(y, height, anchor);
					getMirrorImage().setPosition(x, y);
				    getMirrorImage().paint(g);
				}
				else
					g.drawImage(getImage(), x, y, anchor);
				break;
			case RECT: 
				x=TileSet.transformX(x,getWidth(),anchor);
				y=TileSet.transformY(y,getHeight(),anchor);
				g.setColor(getRgb());
				g.drawRect(x, y, getWidth(), getHeight());
				break;
			case FILL_RECT:
				x=TileSet.transformX(x,getWidth(),anchor);
				y=TileSet.transformY(y,getHeight(),anchor);
				g.setColor(getRgb());
				g.fillRect(x, y, getWidth(), getHeight());
				break;
			case ROUND_RECT:
				x=TileSet.transformX(x,getWidth(),anchor);
				y=TileSet.transformY(y,getHeight(),anchor);
				g.setColor(getRgb());						
				g.drawRoundRect(x, y, getWidth(), getHeight(), getRound(), getRound());
				break;
			case FILL_ROUND_RECT:
				x=TileSet.transformX(x,getWidth(),anchor);
				y=TileSet.transformY(y,getHeight(),anchor);
				g.setColor(getRgb());						
				g.fillRoundRect(x, y, getWidth(), getHeight(), getRound(), getRound());
				break;
			case CLIPPED:
				x=TileSet.transformX(x,getWidth(),anchor);
				y=TileSet.transformY(y,getHeight(),anchor);
				// Saves the caller's clip, narrows it to the visible window, and shifts the source
				// up and left by its insets so the window shows the source starting at those
				// insets. The clip is restored afterwards.
				DispManager.saveClip(g);
				g.clipRect(x, y, getWidth(), getHeight());
				start.paint(g, x-clipInsets[CLIP_LEFT], y-clipInsets[CLIP_UP], Graphics.TOP | Graphics.LEFT);
				DispManager.loadClip(g);
				break;
			case ANIMATION:
				getActualFrame().paint(g, x, y, anchor);
				break;
			case TEXT:
				font.write(g, text, x, y, anchor, 0, text.length, rgb, width);
				break;
			case TILE_SET_IMAGE:
				tileset.paint(g, x, y, width, anchor, mirror);
				break;
			case COMPOSITION:
				// The composition's own box is anchored, then each child is drawn at its stored
				// offset from that box's top-left corner.
				x = TileSet.transformX(x, width, anchor);
				y = TileSet.transformY(y, height, anchor);
				for (int i = 0; i < elements.size(); i++){
					((Paintable) elements.elementAt(i)).paint(g,x+((Point)pos.elementAt(i)).x,
							y+((Point)pos.elementAt(i)).y, Graphics.TOP | Graphics.LEFT);
				}
				break;
			case WITH_START_ANIM:
				if (start.getAnimationCycles()==0)
					start.paint(g,x,y,anchor);
				else
					cont.paint(g,x,y,anchor);
				break;
		}
	}

	/**
	 * Loads "/name.png" the first time it is needed. If the load throws IOException, the name is
	 * printed and null is returned.
	 */
	private Image getImage(){
		if (img == null) {
			try{
				img = Image.createImage("/"+imgName+".png");
			} catch (IOException ex) {
				System.out.println("blad w czasie wczytywania obrazka: "+imgName);
			}
		}
		return img;
	}

    /**
     * Created on first use from getImage() with TRANS_MIRROR and then reused, so each Paintable
     * keeps one mirrored sprite.
     */
    public javax.microedition.lcdui.game.Sprite getMirrorImage() {
		if (mirrorImage == null){
	    	mirrorImage = new javax.microedition.lcdui.game.Sprite(getImage());
	    	mirrorImage.setTransform(javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
		}

    	return mirrorImage;
    }


	/**
	 * Maps time to a frame as time*frames/duration modulo frames. With 4 frames, duration 1000 and
	 * time 1300, this gives 5200/1000 = 5, and 5 % 4 = 1. A zero duration selects frame 0.
	 */
	public final int getActualFrameNum()
	{
		return getAnimationDuration() == 0 ? 0 : getAnimationTime()*frames.length/getAnimationDuration()%frames.length;
	}
	public Paintable getActualFrame(){

		return frames[getActualFrameNum()];
	}

/**
 * Animation time and duration reuse the width and height fields, as the field comments say.
 */
public final void setAnimationTime(int time){
width = time;
}
public final int getAnimationTime(){
return width;
}

public final void setAnimationDuration(int duration){
height = duration;
}
public final int getAnimationDuration(){

	return height;
}

public final void setAutoResize(boolean resize) {
autoResize = resize;
}

public final boolean getAutoResize() {
return autoResize;
}



	/**
	 * Returns the x offset that aligns an element inside a width, testing HCENTER first. With
	 * width 100 and element 40, HCENTER gives 30, RIGHT gives 60, and anything else gives 0.
	 */
	public static final int halign(int width, int halign, int elementWidth)
{
if ((halign & Graphics.HCENTER)!=0) return (width-elementWidth)>>1;
if ((halign & Graphics.RIGHT)!=0) return (width-elementWidth);
return 0;
}

	/**
	 * Indexed by resource id, resources and toLoad list the placeholders the next loadResources
	 * should fill; both are reset once that load ends.
	 */
	private static Object[] resources = new Object[RES_NUM];
  
	private static boolean[] toLoad = new boolean[RES_NUM];

	/**
	 * Maps an Integer resource id to its shared placeholder; createFromResMan creates the entries
	 * and the release methods scan them.
	 */
	private static Hashtable res = new Hashtable(30);

	public int getResourceId(){
		return resourceId;
	}
	
	/**
	 * A resource-backed paintable only marks itself. Otherwise the method walks down to children,
	 * frames, the tileset image, or the start and cont parts to reach resources. Other kinds, and
	 * null, need nothing.
	 */
	public static final void addToLoad(Paintable p) {
      if (p == null) return;
		if (p.resourceId!=UNLOADED) {
			resources[p.resourceId] = p;
			toLoad[p.resourceId] = true;
		} else
			switch (p.type) {
				case ANIMATION:
					for (int i = 0;i<p.frames.length;i++)
						addToLoad(p.frames[i]);
					break;
				case COMPOSITION:
					for (int i = 0; i<p.elements.size(); i++)
						addToLoad((Paintable) p.elements.elementAt(i));
					break;
				case TILE_SET_IMAGE:
					addToLoad(p.tileset.img);
					break;
				case WITH_START_ANIM:
					addToLoad(p.start);
					addToLoad(p.cont);
					break;
				case CLIPPED:
					addToLoad(p.start);
					break;
			}
	}

	public static final Paintable addToLoad(int resourceId) {
		Paintable r=createFromResMan(resourceId);
		addToLoad(r);
		return r;
	}

	/**
	 * Drops decoded images of registered resources that are not marked for the next load and sets
	 * them back to UNLOADED, keeping their sizes so layouts stay valid. It must run before toLoad
	 * is cleared, which is why loadResources calls it before its loops.
	 */
	public static void releaseResourceMemory() {
		Enumeration en = res.elements();
		Object obj; Paintable p;
		while (en.hasMoreElements()) {
			obj = en.nextElement();
			if (obj instanceof Paintable) {
				p = (Paintable)obj;
				if (toLoad[p.resourceId] == false && p.getType() == IMAGE) {
					p.img = null;
					p.type = UNLOADED;
				}
			}
		}
	}

	/**
	 * Same as releaseResourceMemory but ignores the marks, unloading every registered image.
	 */
	public static void releaseAllResourceMemory() {
		Enumeration en = res.elements();
		Object obj; Paintable p;
		while (en.hasMoreElements()) {
			obj = en.nextElement();
			if (obj instanceof Paintable) {
				p = (Paintable)obj;
				if (p.getType() == IMAGE) {
					p.img = null;
					p.type = UNLOADED;
				}
			}
		}
	}


   public static boolean isLoading = false;
  
   public static boolean isPreloading = false;

	/**
	 * toLoadNum counts marked placeholders still UNLOADED, loaded counts those decoded so far, and
	 * loading counts loadResources calls in progress.
	 */
	public static int toLoadNum, loaded, loading;

	public static final String PACK_PRE = "/pack", PACK_POST = ".res";


    
	/**
	 * Waits in 30 ms steps while another load runs, optionally releases unmarked images, then
	 * opens the pack stream. It reads the marked resources in ascending id order, because the
	 * parser skips forward by relative counts. Status text is written to DispManager.message
	 * throughout.
	 */
	public static void loadResources(boolean releasePrevious) {
		try {
			while (loading>0) {
				DispManager.message = "loadResources waiting";
				Thread.sleep(30);
			}
		} catch (Exception e) {e.printStackTrace();}
		loading++;	
      if (releasePrevious) {
      	DispManager.message = "loadResources release resources";
     	releaseResourceMemory();
			DispManager.message = "/loadResources release resources";
      }
		int maxIndex = 0;
	  ResManParser rmp = null;
		loaded = 0;
		toLoadNum = 0;
		// maxIndex records the highest id still UNLOADED, so the read loop can stop there instead
		// of walking all RES_NUM entries.
		for (int i = 0; i<RES_NUM; i++) {
			if (toLoad[i]) {
				Paintable p = (Paintable)resources[i];
				if (p.type == UNLOADED) {
					toLoadNum++;
					maxIndex = i;
				}
			}
		}
		isLoading = true;

		// With nothing to load, the marks are discarded by replacing both arrays, and the counter
		// and flag are reset before returning.
		if (toLoadNum == 0) {
			resources = new Object[RES_NUM];
			toLoad = new boolean[RES_NUM];
			isLoading = false;
			loading--;
			return;
		}
		try {

			DispManager.message = "loadResources init a";
			PartialInputStream pis = new PartialInputStream(PACK_PRE, PACK_POST, 200000);
			DispManager.message = "loadResources init b";
			rmp = new ResManParser(pis);
			DispManager.message = "/loadResources init";
			int lastLoaded = 0;
		
			// Marked entries that are already loaded are still passed over with skip, keeping
			// lastLoaded in step with the stream. Marks at ids 3 and 7 give skip(3) and then
			// skip(4).
			for (int i = 0; i<=maxIndex; i++) {
				if (toLoad[i]==false) {
					continue;
				}
				Paintable p = (Paintable)resources[i];
				DispManager.message = "skip "+i;
				rmp.skip(i-lastLoaded);
				DispManager.message = "/skip "+i;
				lastLoaded = i;

				switch (rmp.getActualType()) {
					case ResManParser.TYPE_IMAGE:
						// Only UNLOADED placeholders are filled. The decoded size overwrites the
						// 2x2 or pre-read size, and because the object is shared, every user of
						// the id sees the image.
						if (p.type == UNLOADED) {
							DispManager.message = "getImage "+i;
							Image img = rmp.getImage();
							DispManager.message = "/getImage "+i;
							p.type = IMAGE;
							p.img = img;
							p.width = p.getImage().getWidth();
							p.height = p.getImage().getHeight();
							loaded++;
						}
						break;


					// Types other than images are only logged and are left unloaded.
					default:
						System.err.println("Zażądano wczytania zasobu nieznanego typu.");
				}
			}
			rmp.close();
			rmp = null;
			System.gc();
		} catch (Throwable e) {
			e.printStackTrace();
			DispManager.reportError(new Exception(e+"\nloadResources"));
			try {
				if (rmp != null) rmp.close();
			} catch (IOException ignored) {
			}
		}
		for (int i = 0; i<resources.length; i++) {
			resources[i] = null;
			toLoad[i] = false;
		}
		isLoading = false;
		DispManager.message = "loadResources ended";
		loading--;
	}


	private static boolean wasPreloaded = false;
	/**
	 * Reads every entry header in sequence and stores image sizes into placeholders without
	 * decoding pixels, creating a placeholder for each image id. The body is skipped, and the
	 * parser flags are set before next() moves to the following entry. Whether it succeeds or
	 * fails, wasPreloaded ends true, so loadSizes will not start it again.
	 */
	public void run() {
		loaded = 0;
		ResManParser rmp = null;
      try {
			rmp = new ResManParser(new PartialInputStream(PACK_PRE, PACK_POST, 200000));
			for (int i = 0; i<Paintable.RES_NUM; i++)
				if (rmp.getActualType() == ResManParser.TYPE_IMAGE) {
					rmp.parseImageHeader();
					Paintable p = Paintable.createFromResMan(i);
					p.width = rmp.width;
					p.height = rmp.height;
					rmp.dis.skip(rmp.getResSize(i)-6);
					rmp.hasBeenLoaded = true;
					rmp.parsed = true;
					rmp.next();
				} else
					rmp.next();
			rmp.close();
			rmp = null;
		} catch (Exception e) {
			DispManager.reportError(new Exception(e.toString()+"\nloadSizes"));
			try {
				if (rmp != null) rmp.close();
			} catch (IOException ignored) {
			}
		}
		isPreloading = false;
		wasPreloaded = true;
	}

	/**
	 * Full scale for imageToOneColor's fixed-point blend; its >>10 divides by this value.
	 */
	public static final int MAX_SCALE = 1024;
	/**
	 * Starts run() on a new thread at most once and returns at once, so sizes may read as 2x2
	 * until that thread finishes.
	 */
	public static void loadSizes() {
		if (wasPreloaded || isPreloading) return;
		isPreloading = true;
		new Thread(new Paintable()).start();
	}

	public Paintable addToLoad() {
		addToLoad(this);
		return this;
	}


	/**
	 * Reads the region's pixels and draws each row's runs of pixels with nonzero alpha as
	 * 1-pixel-high fillRects in one colour, offset by iX and iY. A row with alpha 0,1,1,0,1 draws
	 * a run at x=1 of width 2, then x=4 of width 1; the final run is closed after the row loop.
	 */
	public static void paintInOneColor(Graphics g, Image img, int gx, int gy, int gw, int gh, int iX, int iY, int color) {
    int[] data = new int[gw*gh];
    img.getRGB(data, 0, gw, gx, gy, gw, gh);
    g.setColor(color);
    for (int sy = 0, offset, ax; sy<gh; sy++ ) {
      offset = gw*sy;
      ax = -1;
      for (int x = 0; x<gw; x++)
        if ((data[offset+x]&0xFF000000)!=0) {
          if (ax==-1) ax = x;
        } else {
          if (ax!=-1) {
            g.fillRect(ax+iX, iY+sy, x-ax, 1);
            ax = -1;
          }
        }
      if (ax!=-1) g.fillRect(ax+iX, iY+sy, gw-ax, 1);
    }
  }

  /**
   * Blends each pixel toward (tr, tg, tb) by scale/1024 and keeps alpha: scale 512 with red 200
   * and target 0 gives (200*512)>>10 = 100. Sign extension from >>24 does no harm, because ca<<24
   * drops the extra bits. A supplied px must hold at least w*h ints.
   */
  public static Image imageToOneColor(Graphics g, Image img, int scale, int tr, int tg, int tb, int[] px, int x, int y, int w, int h) {
    int[] data = (px == null ? new int[w*h] : px);
    img.getRGB(data, 0, w, x, y, w, h);
    int ca, cr, cg, cb;
    for (int i = 0; i<data.length; i++) {
      ca = (data[i]>>24);
      cr = (data[i]>>16)&0xFF;
      cg = (data[i]>>8)&0xFF;
      cb = data[i]&0xFF;
      data[i] =  ca<<24 | (((cr*(MAX_SCALE-scale) + tr*(scale))>>10)<<16) | (((cg*(MAX_SCALE-scale) + tg*(scale))>>10)<<8)
        | ((cb*(MAX_SCALE-scale) + tb*(scale))>>10);
    }
    return Image.createRGBImage(data, w, h, true);
  }

  /**
   * Sets each channel to the integer mean of r, g and b, keeping alpha; (90, 120, 150) becomes
   * 120.
   */
  public static Image imageToGrayScale(Image img) {
    int[] data = new int[img.getWidth()*img.getHeight()];
    img.getRGB(data, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    int ca, cr, cg, cb, g;
    for (int i = 0; i<data.length; i++) {
      ca = (data[i]>>24);
      cr = (data[i]>>16)&0xFF;
      cg = (data[i]>>8)&0xFF;
      cb = data[i]&0xFF;
      g = (cr + cg + cb)/3;
      data[i] = ca<<24 | (g<<16) | (g<<8) | g;
    }
    return Image.createRGBImage(data, img.getWidth(), img.getHeight(), true);
  }


	public static Paintable createFormatedPaintable(String s, ImageFont[] fonts, String[] inputs, int width, int halign, boolean fitSmallContent) {
		DispManager.message = "createFormatedPaintable";
		
		Paintable p = Paintable.createCompositionWithAutoResize();
		// A temporary invisible rect keeps the composition at least width wide, so HCENTER and
		// RIGHT lines are placed inside the full width. It is removed after layout.
		p.addElement(0,0,Paintable.createInvisibleRect(width,0));

		// Substitution runs before layout. "Hi %1!" with inputs[1]="Bob" becomes "Hi Bob!", and i
		// moves past the inserted text so the input is not scanned for markup.
		for (int i = 0; i<s.length()-1; i++)
			if (s.charAt(i)=='%')
				if (s.charAt(i+1)=='%')
					s = s.substring(0,i) + s.substring(i+1,s.length());
				else {
					int[] t = loadInt(s,i+1);
					s = s.substring(0,i) + inputs[t[1]] + s.substring(t[0],s.length());
					i += inputs[t[1]].length()-1;
				} 
			else if (s.charAt(i)=='\\') {
               	     if (s.charAt(i+1)=='\\')
				s = s.substring(0,i) + s.substring(i+1,s.length());
			else if (s.charAt(i+1)=='n')
				s = s.substring(0,i)+'\n'+s.substring(i+2,s.length());
			}
			
		// startFont is the font in effect where the current line begins; createLine replays the #
		// switches from there.
		ImageFont font = fonts[0], startFont = fonts[0];
		// chars is the length of the word being scanned, used to move a wrapped word to the next
		// line as a whole.
		int lineWidth = 0, lineHeight = 0, lineStart = 0, chars = 0, valign = Graphics.VCENTER;
		boolean addLine = false;
		
		for (int i = 0; i< s.length(); i++) {
			if (s.charAt(i)=='#' && i!=s.length()-1 && s.charAt(i+1)!='#') {
				chars = 0;
				int[] t = loadInt(s, i+1);
				font = fonts[t[1]];
				i = t[0]-1;
			} else
				if (s.charAt(i)=='$' && i!=s.length()-1 && s.charAt(i+1)!='$' && i<s.length()-1 && s.charAt(i+1)>='0' && s.charAt(i+1)<='9') {
					chars = 0;
					int[] t = loadInt(s,i+1);
					Paintable paintable = Paintable.createFromResMan(t[1]);
					if (lineWidth + paintable.getWidth()>=width) {
						if (Graphics.LEFT==halign)
							p.addElement(0, p.getHeight(), Paintable.createLine(lineHeight, s, lineStart, i, startFont, fonts, valign, false, addLine));
						else if (Graphics.HCENTER==halign)
							p.addElement(width>>1, p.getHeight(), Paintable.createLine(lineHeight, s, lineStart, i, startFont, fonts, valign, false, addLine), Graphics.HCENTER | Graphics.TOP);
						else
							p.addElement(width, p.getHeight(), Paintable.createLine(lineHeight, s, lineStart, i, startFont, fonts, valign, false, addLine), Graphics.RIGHT | Graphics.TOP);

						lineWidth = paintable.getWidth();
						startFont = font;
						lineStart = i;
						lineHeight = 0;
						i--;
					} else
						lineWidth+= paintable.getWidth();
					lineHeight = Math.max(paintable.getHeight(), lineHeight);
					i = t[0]-1;
				} else
					if (s.charAt(i)=='@' && i!=s.length()-1 && s.charAt(i+1)!='@') {
						i++;
						chars = 0;
						switch (s.charAt(i)) {
						case 'C':valign = Graphics.VCENTER;
							break;
						case 'T':valign = Graphics.TOP;
							break;
						case 'B':valign = Graphics.BOTTOM;
							break;
						}
					} else {
						lineHeight = Math.max(font.getHeight(), lineHeight);
						if ((s.charAt(i)=='$' || s.charAt(i)=='#' || s.charAt(i)=='@') && i<s.length()-1 && s.charAt(i)==s.charAt(i+1))
							i++;
						char c = s.charAt(i);
						// The character fits unless adding its width would reach the limit, or it
						// is a newline, which always ends the line.
						if (lineWidth + font.getCharWidth(c) <width && c!='\n') {
							if (!isWhiteChar(s.charAt(i)))
								chars++;
							else
								chars = 0;
							lineWidth+= font.getCharWidth(s.charAt(i));
						} else {
							if (c=='\n') addLine = true;
							// startChars is where the current word began. If that is not the line
							// start, i backs up to it so the whole word moves down. If the word
							// fills the line, it is broken and add is set; i backs off until a '-'
							// width would fit.
							int startChars = i-chars;
							startChars = Math.max(0,startChars);
							boolean add = false;
							if (c!='\n')
								if (startChars!=lineStart) {
									for (; i > startChars && i>0 && i>lineStart; i--)
										lineWidth-= font.getCharWidth(s.charAt(i));
								} else {
									add = true;
									for (; i > startChars && lineWidth+font.getCharWidth('-')>width; i--)
										lineWidth-= font.getCharWidth(s.charAt(i));
								}
							if (Graphics.LEFT==halign)
								p.addElement(0, p.getHeight(), Paintable.createLine(lineHeight, s, lineStart, i, startFont, fonts, valign, add, addLine));
							else if (Graphics.HCENTER==halign)
								p.addElement(width>>1, p.getHeight(), Paintable.createLine(lineHeight, s, lineStart, i, startFont, fonts, valign, add, addLine), Graphics.HCENTER | Graphics.TOP);
							else
								p.addElement(width, p.getHeight(), Paintable.createLine(lineHeight, s, lineStart, i, startFont, fonts, valign, add, addLine), Graphics.RIGHT | Graphics.TOP);
							
							lineWidth = 0;
							startFont = font;						
							// After a newline the next line starts past it. After a wrap it starts
							// at i, with leading whitespace skipped for lineStart and the width of
							// the character at i already counted.
							if (c=='\n') lineStart = i+1;
							else {
								lineStart = i;
								while (lineStart<s.length() && isWhiteChar(s.charAt(lineStart))) lineStart++;
								lineWidth+= font.getCharWidth(s.charAt(i));
							}
							lineHeight = 0;
							chars = 1;
							addLine = false;
						}
					}
		}
		// Emits the remaining text as the last line.
		if (Graphics.LEFT==halign)
			p.addElement(0, p.getHeight(), Paintable.createLine(lineHeight, s, lineStart, s.length(), startFont, fonts, valign, false, addLine));
		else if (Graphics.HCENTER==halign)
			p.addElement(width>>1, p.getHeight(), Paintable.createLine(lineHeight, s, lineStart, s.length(), startFont, fonts, valign, false, addLine), Graphics.HCENTER | Graphics.TOP);
		else
			p.addElement(width, p.getHeight(), Paintable.createLine(lineHeight, s, lineStart, s.length(), startFont, fonts, valign, false, addLine), Graphics.RIGHT | Graphics.TOP);
		// Removes the width placeholder from both parallel Vectors; the composition keeps the
		// width it gave.
		p.elements.removeElementAt(0);
		p.pos.removeElementAt(0);
		// When the text fits on one line, the composition shrinks to that line and the line moves
		// to the origin.
		if (fitSmallContent && p.elements.size()==1) {
			Paintable pa = (Paintable)p.elements.elementAt(0);
			p.setWidth(pa.getWidth());
			p.setHeight(pa.getHeight());
			Point po = (Point)p.pos.elementAt(0);
			po.x=0; po.y=0;
		}
		DispManager.message = "/createFormatedPaintable";
		return p;
	}

  private static final boolean isWhiteChar(char c) {
    return (c==' ' || c=='\n' || c=='\r' || c=='\t');
  }

	/**
	 * Builds one line as an auto-resizing composition, appending each text run and image at the
	 * current right edge. The first child is an invisible rect of the line height, so VCENTER
	 * items centre on half of it. If no text run was added and addLine is false, a 0x0 invisible
	 * rect is returned instead.
	 */
	private static Paintable createLine(int height, String s, int spos, int epos, ImageFont font, ImageFont[] fonts, int valign, boolean add, boolean addLine) {
		Paintable p = Paintable.createCompositionWithAutoResize();
		p.addElement(0,0,Paintable.createInvisibleRect(0,height));
		// With add set, epos is moved past its given value so the range ends one character later;
		// at the string end it is moved further.
		if (add){
			if (epos==s.length()) epos=s.length()+45;
			epos++;
		}

		for (int i = spos; i<epos; i++)
			if (s.charAt(i)=='#' && i<s.length()-1 && s.charAt(i+1)!='#') {
				int[] t = loadInt(s,i+1);
				font = fonts[t[1]];
				i = t[0]-1;
			} else if (s.charAt(i)=='@' && i<s.length()-1 && s.charAt(i+1)!='@') {
				i++;
			} else if (s.charAt(i)=='$' && i<s.length()-1 && s.charAt(i+1)!='$') {
				int[] t = loadInt(s,i+1);
				// Images placed in a line are also marked for the next loadResources.
				Paintable paintable = Paintable.createFromResMan(t[1]).addToLoad();
				switch (valign) {
				case Graphics.VCENTER:p.addElement(p.getWidth(), p.getHeight()/2, paintable, Graphics.LEFT | Graphics.VCENTER);
					break;
				case Graphics.TOP:p.addElement(p.getWidth(), 0, paintable, Graphics.LEFT | Graphics.TOP);
					break;
				case Graphics.BOTTOM:p.addElement(p.getWidth(), p.getHeight(), paintable, Graphics.LEFT | Graphics.BOTTOM);
					break;
				}
				i = t[0]-1;
			} else {
				// Collects characters up to the next single $ or # marker, collapsing a doubled $$
				// or ## into one literal character.
				String str = "";
				for (; i<epos && !(s.charAt(i)=='$' && i<s.length()-1 && s.charAt(i+1)!='$') && !(s.charAt(i)=='#' && i<s.length()-1 && s.charAt(i+1)!='#'); i++) {
					if ((s.charAt(i)=='$' || s.charAt(i)=='#') && i<s.length()-1 && s.charAt(i)==s.charAt(i+1)) i++;
					str+=s.charAt(i);
				}
				// Steps back one so that the for loop's i++ lands on the marker that ended the
				// run.
				if (i+1<epos && (s.charAt(i)=='$' && s.charAt(i+1)!='$' || s.charAt(i)=='#' && s.charAt(i+1)!='#')) i--;
				switch (valign) {
				case Graphics.VCENTER:p.addElement(p.getWidth(), p.getHeight()/2, new Paintable(str, font), Graphics.LEFT | Graphics.VCENTER);
					break;
				case Graphics.TOP:p.addElement(p.getWidth(), 0, new Paintable(str, font), Graphics.LEFT | Graphics.TOP);
					break;
				case Graphics.BOTTOM:p.addElement(p.getWidth(), p.getHeight(), new Paintable(str, font), Graphics.LEFT | Graphics.BOTTOM);
					break;
				}
				addLine = true;
			}
		if (addLine)
			return p;
		else
			return Paintable.createInvisibleRect(0,0);
	}

	/**
	 * Parses decimal digits starting at pos and returns {index after the digits, value}. For
	 * "#12x" read from position 1 this is {3, 12}; with no digits it returns {pos, 0}.
	 */
	private static int[] loadInt(String s, int pos) {
		char c='0';
		int n=0;
		while (pos<s.length() && (c = s.charAt(pos))>='0' && (c = s.charAt(pos))<='9') {
			n = n*10+c-'0';
			pos++;
		}
		return new int[] {pos,n};
	}

}
