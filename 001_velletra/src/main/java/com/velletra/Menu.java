/*
 * Builds and runs the game's menu screens: each Menu is a Disp that stacks MenuItems vertically,
 * moves a selection with keys or the pointer, scrolls its content, and draws a header, a footer,
 * two soft labels and an animated background. Static factory methods build each screen and set its
 * id. proceedKeyReleased, proceedPointerReleased and onChoose then act on that id and on the
 * chosen item's label string. Each item's y holds its bottom edge in internal units (fromPx/toPx
 * convert), and addItem/removeItem keep those edges chained. Payment and SMS work runs in run() on
 * a separate thread. TextBox input comes back through commandAction into in1, in2 and in3.
 */
package com.velletra;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class Menu extends Disp implements CommandListener, Runnable {

	/**
	 * Length of one scroll animation, in the same time units as gameTime and changeTime.
	 */
	private static final int SCROLL_TIME=500;
	/**
	 * Vertical gap in pixels between stacked items.
	 */
	private static final int VMARGIN=3;
	/**
	 * Items in display order. selectedPos and the index arguments of addItem/removeItem refer to
	 * positions in this list, and each item is also added to sprite layer 0.
	 */
	private Vector elements=new Vector();
	/**
	 * Index in elements of the item that has keyboard focus. keyPressed and keyReleased read
	 * getItem(selectedPos), so the menu needs at least one item before keys arrive.
	 */
	protected int selectedPos;
	/**
	 * A scroll animates from offsetY to newOffsetY, starting at gameTime == changeTime. setOffset
	 * and paint commit the position, and code that starts a new scroll resets changeTime.
	 */
	protected long changeTime;
	protected int offsetY; // offset of the actual position
	protected int newOffsetY; // offset after change
	/**
	 * Used only by paint, when all items together are shorter than the content area.
	 */
	protected int valign = Graphics.TOP;
	protected boolean fixedSize=false;
	
	/**
	 * When null, paint draws the shared animated background from paintBg instead.
	 */
	protected Paintable bg;
	
	/**
	 * The setters below position each label and set its parent to this menu. The labels are drawn
	 * outside the scrolled, clipped area.
	 */
	protected MILabel header;
	protected MILabel footer;
	protected MILabel leftNavi;
	protected MILabel rightNavi;
	
	/**
	 * One list per translated key code, created in the constructor, so addKeyPressedListener and
	 * addKeyReleasedListener need a key in 0..MKEYS_NUM-1.
	 */
	private Vector[] keyPressedListeners=new Vector[DispManager.MKEYS_NUM];
	private Vector[] keyReleasedListeners=new Vector[DispManager.MKEYS_NUM];
	private Vector keyAnyPressedListeners;
	private Vector keyAnyReleasedListeners;
	
	public Menu(){
		super(1);
		for (int i=0; i<DispManager.MKEYS_NUM; i++){
			keyPressedListeners[i]=new Vector();
			keyReleasedListeners[i]=new Vector();
		}
	}

	public void setKeyAnyPressedListeners(Vector keyAnyPressedListeners){
		this.keyAnyPressedListeners=keyAnyPressedListeners;
	}
	public void setKeyAnyReleasedListeners(Vector keyAnyReleasedListeners){
		this.keyAnyReleasedListeners=keyAnyReleasedListeners;
	}
	
	/** @param key - a translated key, DispManager.MKEY_LEFT or so on */
	public void addKeyPressedListener(MenuItem mi, int key){
		keyPressedListeners[key].addElement(mi);
	}

	/** @param key - a translated key, DispManager.MKEY_LEFT or so on */
	public void addKeyReleasedListener(MenuItem mi, int key){
		keyReleasedListeners[key].addElement(mi);
	}
	/**
	 * Freezes a running scroll at its current point so a new target can be set without a jump.
	 * Example: offsetY 0, newOffsetY 100, 250 of 500 units elapsed gives offsetY = 0 + 100*250/500
	 * = 50. The multiply runs before the divide, so integer division does not lose the fraction
	 * first.
	 */
	private void setOffset(){
		offsetY+=(newOffsetY-offsetY)*(gameTime-changeTime)/SCROLL_TIME;
	}
	/**
	 * Sets a scroll target that puts the middle of mi (y minus half its height) at the middle of
	 * the content area. The target is clamped to the range from 0 to the last bottom minus the
	 * area height. When the content is shorter than the area, that upper bound is negative and the
	 * second check lifts it to 0. Example in pixels: item centre 180 and area 100 give 130, which
	 * stays below a bound of 250-100 = 150.
	 */
	public void centerOn(MenuItem mi, int s){
		setOffset();

		newOffsetY=toPx(mi.y-mi.getHeight()/2)-getHeightForContent()/2;
		int h=toPx(getItem(getItemsNum()-1).y)-getHeightForContent(); 
		
		if (newOffsetY>h ) newOffsetY=h;
		if (newOffsetY<0) newOffsetY=0; 
		changeTime=gameTime;
		
	}

	/**
	 * Turning this on fits the items at once. Turning it off leaves current heights alone.
	 */
	public void setFixedSize(boolean fixed){
		this.fixedSize=fixed;
		if (fixed) fitSize();
	}
	public boolean isFixedSize(){
		return fixedSize;
	}
	
	/**
	 * Runs only when the last item's bottom goes past the content area. First it shrinks each item
	 * taller than its preferred height. Then it takes the rest from resizeable items, down to
	 * their minimum. Last it removes and re-adds every item so all y values are stacked again.
	 */
	public void fitSize(){
		if (getItemsNum()<=0) return;
		
		int toCut = getItem(getItemsNum()-1).y-getHeightForContent();
		if (toCut > 0){
			/* first, adjust all heights into preffered for resizeble items**/
			for (int i=0; i<getItemsNum(); i++){
				MenuItem mi = getItem(i);
				if (mi.getHeight()>mi.getPreferredHeight()){ // shrink to pref height
					int s=mi.getHeight();
					mi.setHeight(mi.getPreferredHeight());
					// toCut drops by what was actually removed: a 60 high item with preferred
					// height 40 takes 20 off it.
					toCut-=s-mi.getHeight();
				}
			}
			
			/* second, shrink to fit items that can be shrunk*/
			for (int i=0; i<getItemsNum(); i++){
				MenuItem mi = getItem(i);
				if (mi.isResizeable){ // shrink to minimum or preferred height
					int s=mi.getHeight();
					// Math.max keeps the minimum, so toCut can stay positive. Example: height 50,
					// toCut 30, minimum 30 gives height 30 and toCut 10, which the next resizeable
					// item then absorbs.
					mi.setHeight(Math.max(mi.getHeight()-toCut, mi.getMinimumHeight()));
					toCut-=s-mi.getHeight();
				}
			}
			
			

			
			// Reset first because addItem reads getItem(selectedPos) after each insert. Index 0 is
			// valid as soon as the first item is back.
			selectedPos=0;
			Vector v=new Vector();
			for (int i=0; i<getItemsNum(); i++) v.addElement(getItem(i)); 
			
			// Removing from the end keeps the indices of the items still to be removed unchanged
			// during the loop.
			for (int i=getItemsNum()-1;i>=0; i--){
				removeItem(i);
			}
			cleanupRemovedSprites();
			
			for (int i=0; i<v.size(); i++){
				MenuItem mi=(MenuItem) v.elementAt(i);
				mi.y=0;
				addItem(mi);
			}
		}
	}
	
	public void setBg(Paintable bg){
		this.bg=bg;
	}
	
	/**
	 * The selected item sees the raw key code first. Only when it does not consume the key do Up
	 * and Down move the selection, and other keys go to proceedKeyPressed.
	 */
	public void keyPressed (int keyCode){
		int key=DispManager.translateKey(keyCode);
		if (!getItem(selectedPos).keyPressed(keyCode)){
			int s=selectedPos;
			if (key == DispManager.MKEY_UP) {
				// Up walks backwards with wrap-around to the previous navigable
				// item. It stops back at the start if no other item is navigable.
				do {
					selectedPos=(selectedPos+getItemsNum()-1)%getItemsNum();
				} while (selectedPos != s && !getItem(selectedPos).isNavigable);
				// s <= selectedPos means the walk wrapped past the top, or found no other
				// navigable item. The selection then stays put and the view scrolls up by a
				// quarter of the screen height, not below 0. Example: items 0..4 and s = 0 give
				// selectedPos 4, so it returns to 0 and scrolls.
				if (s<= selectedPos) {
					setOffset();
					selectedPos=s;
					changeTime=gameTime;
					
					newOffsetY= Math.max(0, offsetY - height/4);
				}
			}
			else if (key == DispManager.MKEY_DOWN) {
				// Down walks forwards with wrap-around, with the same stop-at-start
				// rule as moving up.
				do {
					selectedPos=++selectedPos%getItemsNum();
				} while (selectedPos != s && !getItem(selectedPos).isNavigable);
				// The mirror case for Down. After a wrap the view scrolls down by height/4 (80 on
				// a 320 high screen), but only if the content overflows, and never past the last
				// bottom minus the content area height.
				if (s>= selectedPos) {
					selectedPos=s;
					if (getContentHeight() > getHeightForContent()){
						setOffset();
						changeTime=gameTime;
						newOffsetY= Math.min(offsetY + height/4, toPx(getItem(getItemsNum()-1).y)-getHeightForContent());
					}
				}
			}else{
				proceedKeyPressed(key);
			}
			// Only a real change moves the highlight and starts a centring scroll toward the new
			// item.
			if (s!=selectedPos) {
				
				getItem(s).setIsSelected(false);
				MenuItem sel=getItem(selectedPos);
				sel.setIsSelected(true);
				centerOn(sel, selectedPos);
			}
		}
		// Refreshed on every key, so a soft label shows as pressed while its key is held.
		setNaviLabelsBg();
	}
	public void keyReleased(int keyCode){
		int key=DispManager.translateKey(keyCode);
		// As with presses, the selected item handles the raw code first, and only unconsumed
		// releases reach Fire or proceedKeyReleased.
		if (!getItem(selectedPos).keyReleased(keyCode)){ // selected item hasn't handled leasing
			// Fire chooses the selected item. The early return skips the soft-label
			// refresh at the end.
			if (key==DispManager.MKEY_FIRE) {
				onChoose(getItem(selectedPos).getLabel(), getItem(selectedPos));

				return;
			}
			proceedKeyReleased(key);
		}
		setNaviLabelsBg();
	}
	
	public void setValign (int valign){
		this.valign=valign;
	}
	public void setHeader(MILabel header){
		this.header=header;
		// Centred horizontally. Since y is the bottom edge, a y equal to its own height puts the
		// header's top at 0.
		header.x=fromPx((width-header.getWidth()) >>1);
		header.y=fromPx(header.getHeight());
		header.parent=this;
	}
	public void setFooter(MILabel footer){
		this.footer=footer;
		footer.x=fromPx((width-footer.getWidth()) >>1);
		// Bottom edge on the menu's bottom edge, centred.
		footer.y=fromPx(getHeight());
		footer.parent=this;
	}
	
	public void setLeftNavi(MILabel leftNavi){
		this.leftNavi = leftNavi;
		// Left soft label sits in the bottom-left corner, bottom on the menu's bottom edge.
		leftNavi.x = 0;
		leftNavi.y= fromPx(getHeight());
		leftNavi.parent=this;
	}
	
	public void setRightNavi(MILabel rightNavi){ 
		this.rightNavi = rightNavi;
		// Right-aligned so its right edge meets the screen edge, bottom on the menu's bottom edge.
		rightNavi.x=fromPx(width-rightNavi.getWidth());
		rightNavi.y= fromPx(getHeight());
		rightNavi.parent=this;
	}	
	/**
	 * Space for the scrolled items: menu height minus the header minus the bottom row. Example:
	 * 320 - 30 - max(20, 25) = 265.
	 */
	public int getHeightForContent(){
		return getHeight()-(header!=null ? header.getHeight() : 0) - getFooterHeight();
	}
	/**
	 * The footer and the soft labels share one bottom row, so the tallest of them counts, not
	 * their sum. Missing labels count as 0.
	 */
	public int getFooterHeight(){
		int foot = 0;
		if (footer!=null) foot=Math.max(footer.getHeight(), foot);
		if (leftNavi!=null) foot=Math.max(leftNavi.getHeight(), foot);
		if (rightNavi!=null) foot=Math.max(rightNavi.getHeight(), foot);
		return foot;
	}
	
	/**
	 * Items are stacked with chained bottoms, so the last item's y is the total content height. It
	 * is 0 for an empty menu.
	 */
	public int getContentHeight(){
		return getItemsNum()!=0 ? getItem(getItemsNum()-1).y : 0;
	}
	
	/**
	 * Vertical shift applied by the last paint (alignment plus header). The pointer handlers
	 * compute y - ty + offsetY to turn screen y into content y.
	 */
	private int ty = 0;
	
	/**
	 * Sprite under the pointer since the last press or drag. pointerReleased clears it.
	 */
	private Sprite selectedByPointer;
	/**
	 * Screen coordinates of the current gesture. pointerReleased sets pressPoint and actualPoint
	 * back to null, and pointerDragged reads actualPoint, so a drag needs a press before it.
	 */
	Point pressPoint;
	Point actualPoint;
	Point releasePoint;
	
	/**
	 * Draws in a fixed order: background, then the scrolled items inside a clip, then the fixed
	 * labels, the scrollbar and splash text on top. Each step writes DispManager.message first, so
	 * that field names the stage in progress.
	 */
	public void paint(Graphics g){
		DispManager.message="paint a";
		
		if (bg!=null) bg.paint(g, width>>1, height>>1, Graphics.HCENTER | Graphics.VCENTER);
		else {
			DispManager.message="paint b";
			paintBg(g, this.id != SPLASH && this.id != DO_YOU_WANT_SOUND); 
		}
		// An empty menu shows only the background, with no header or soft labels.
		if (getItemsNum()<=0) return;
		
		DispManager.message="paint c";
		
		ty=0;
		// Example: content area 265 and last bottom 165 give ty = 50 for VCENTER and 100 for
		// BOTTOM. TOP keeps 0.
		if (getItem(getItemsNum()-1).y < getHeightForContent()){ // sum of all items is less then avaliable height so align center or bottom 
			if (valign==Graphics.VCENTER){
				ty=(getHeightForContent()-getItem(getItemsNum()-1).y)>>1;
			}
			if (valign==Graphics.BOTTOM){
				ty=(getHeightForContent()-getItem(getItemsNum()-1).y);
			}
		}
		DispManager.message="paint e";
		if (header!=null) ty+=getHeaderHeight();
		DispManager.message="paint f";
		g.translate(0, ty);
		/* try to use world scrolling if should */
		int t;
		// Once the animation time has passed, the target is committed to offsetY so later
		// setOffset calls start from it. Otherwise the frame uses an interpolated t and leaves
		// offsetY alone. Example: offsetY 0, target 120, 250 of 500 elapsed gives t = 60.
		if (gameTime-changeTime >= SCROLL_TIME) {
			offsetY=newOffsetY;
			t=offsetY;
		}
		else t=offsetY+(int)((newOffsetY-offsetY)*(gameTime-changeTime)/SCROLL_TIME);
		DispManager.message="paint g";
		// The clip keeps scrolled items from drawing over the header and bottom row. The saved
		// clip is restored once the items are drawn.
		DispManager.saveClip(g);
		g.setClip(0, 0, width, getHeightForContent());
		// The translations are undone in reverse order, which leaves the labels below in plain
		// screen coordinates.
		g.translate(0, -t);
		super.paint(g);
		DispManager.message="paint h";
		g.translate(0, t);
		DispManager.loadClip(g);
		g.translate(0, -ty);
		if (footer!=null) footer.paint(g);
		if (leftNavi!=null) leftNavi.paint(g);
		if (rightNavi!=null) rightNavi.paint(g);
		if (header!=null) header.paint(g);
		// paint scroll
		DispManager.message="paint i";
		// Shown only when content overflows. It sits at the right edge, one slider image width in,
		// starting below the header, and uses the committed offsetY against a range of last bottom
		// minus content area.
		if (getContentHeight()>getHeightForContent()){ // long content, draw scrollbar
			MIScrollable.paintScroll(g, getWidth()-Paintable.createFromResMan(RH.suwak_point_png).getWidth(), getHeaderHeight(), getHeightForContent(), offsetY, getItem(getItemsNum()-1).y-getHeightForContent(), Paintable.createInvisibleRect(0, 0), Paintable.createInvisibleRect(0, 0),
					Paintable.createFromResMan(RH.scroll_png), Paintable.createFromResMan(RH.suwak_point_png));
		}
		DispManager.message="paint j";
		// Only the splash screen writes this text, centred on the bottom edge.
		if (id==SPLASH) Main.fonts[0].write(g, "© Fazzi Dice", getWidth()/2, getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
		DispManager.message="/paint";
	}
	
	
	public void update(int time){
		DispManager.message="update";
		super.update(time);
		DispManager.message="/update";
	}
	/**
	 * Inserts mi into the list and sprite layer 0 and centres it horizontally. It places mi's
	 * bottom below the previous item's bottom, plus its own height and the gap, then re-stacks
	 * every later item. The first item takes the selection if it is navigable.
	 */
	public void addItem(MenuItem mi, int index){
		elements.insertElementAt(mi, index);
		addSprite(0, mi);
		
		mi.x=Paintable.halign(width, Graphics.HCENTER, toPx(mi.getWidth())); // auto align get width
		
		if (index > 0){
			MenuItem im2 = getItem(index-1);
			mi.y=im2.y+mi.getHeight()+fromPx(VMARGIN);
			
		}else{
			mi.y= mi.getHeight()+VMARGIN; // first item
			if (mi.isNavigable){
				selectedPos=index;
				mi.setIsSelected(true);
			}
		}

		// Re-stacking: each later item's bottom is the running top plus its height, and the
		// running top then moves by that height plus the gap. Example: an inserted bottom of 100
		// puts a following item of height 40 at 100 + gap + 40.
		int y = mi.y+fromPx(VMARGIN); 
		for (int j=index+1; j<elements.size(); j++){
			mi=getItem(j);
			mi.y=y+mi.getHeight();
			y+=mi.getHeight()+ fromPx(VMARGIN);
		}
		// Here mi is the last item in the list, or the inserted item when it was appended. If the
		// current selection is not navigable and that item is, the selection moves to index.
		if (!getItem(selectedPos).isNavigable && mi.isNavigable){
			selectedPos=index;
			getItem(selectedPos).setIsSelected(true); // little tweak - show selection also if adding elements
		}
	}
	/**
	 * Appends at the end, the usual way screens are built.
	 */
	public void addItem(MenuItem mi){
		addItem(mi, elements.size());
	}

	public void addItemWithCoordinate(MenuItem mi, int x){
		mi.x=x;
		addItem(mi, elements.size());
	}

	public MenuItem getItem(int i){
		return (MenuItem) elements.elementAt(i);
	}
	public int getItemsNum(){
		return elements.size();
	}
	
	/**
	 * Matches by identity, not equals.
	 */
	public void removeItem(MenuItem mi){
		for (int j=0; j<elements.size(); j++){
			if (mi == getItem(j)){
				removeItem(j);
			}
		}
	}
	/**
	 * Takes the removed item's top (bottom minus height) as the start for re-stacking the items
	 * after it, so they close the gap. Example: removing an item with bottom 200 and height 50
	 * gives a top of 150, so a following item of height 30 gets bottom 180.
	 */
	public void removeItem(int i){
		MenuItem mi=getItem(i);
		mi.remove();
		int y=mi.y-mi.getHeight();
		elements.removeElementAt(i);
		for (int j=i; j<elements.size(); j++){
			mi=getItem(j);
			mi.y=y+mi.getHeight();
			y+=mi.getHeight()+fromPx(VMARGIN);
		}
	}
	/**
	 * Takes x and y in content coordinates. When the sprite under the pointer changes, the old
	 * pointer selection is cleared. A MenuItem under the pointer then becomes selectedPos, found
	 * by identity in the list.
	 */
	private void proceedWithPointerPosition(int x, int y){
		Sprite s=spriteAt(x, y);
		if (s!=selectedByPointer) {
			if (selectedByPointer instanceof MenuItem) ((MenuItem) selectedByPointer).setIsSelected(false); 
			if (s instanceof MenuItem){
				for (int i=0; i<elements.size(); i++){
					if (s==getItem(i)) {
						if (getItem(selectedPos).isSelected) getItem(selectedPos).setIsSelected(false);
						selectedPos=i; getItem(selectedPos).setIsSelected(true);
						
						// Sprite change and a position within 2 px of the press point counts as a
						// tap. The item first gets PSEUDO_FIRE and runs its pointer-pressed action
						// only if it does not consume that code.
						if (getItem(selectedPos) instanceof MenuItem && Math.abs(x-pressPoint.x)<2 && Math.abs(actualPoint.y-pressPoint.y)<2 && !getItem(selectedPos).keyPressed(DispManager.PSEUDO_FIRE)){
							getItem(selectedPos).makePointerPressedAction();
						}
					}
				}
			}
			// Updated even when the new sprite is null or not an item, so release and drag
			// handling compare against the latest target.
			selectedByPointer = s;
		
		}
	}
	public int getHeaderHeight(){
		return header!=null ? header.getHeight() : 0;
	}
	
	/**
	 * The soft key hot spots in the bottom corners are sized from this bar image.
	 */
	static int getSoftHeight(){
		return Paintable.createFromResMan(RH.Belka_down_png).getHeight();
	}
	static int getSoftWidth(){
		return Paintable.createFromResMan(RH.Belka_down_png).getWidth();
	}


	
	/**
	 * Record that a soft key press came from the pointer, so that dragging out of the corner can
	 * cancel it.
	 */
	private boolean leftSoftKeyPressedByPointer=false;
	private boolean rightSoftKeyPressedByPointer=false;
	
	int lastY;
	/**
	 * A press in a bottom corner is sent to DispManager as the matching pseudo soft key. The press
	 * point is then turned into content coordinates for hit tests. Example: screen y 100, ty 30,
	 * offsetY 50 gives content y 120.
	 */
	public void pointerPressed(int x, int y) {
		if (x<=getSoftWidth() && y>=getHeight()-getSoftHeight()){
			DispManager.getManager().keyPressed(DispManager.PSEUDO_LEFT_SOFTKEY);
			leftSoftKeyPressedByPointer=true;
		}
		if (x>=getWidth()-getSoftWidth() && y>=getHeight()-getSoftHeight()) {
			DispManager.getManager().keyPressed(DispManager.PSEUDO_RIGHT_SOFTKEY);
			rightSoftKeyPressedByPointer=true;
		}
		
		// pointerDragged later gives actualPoint a new object, so pressPoint keeps the original
		// press.
		pressPoint=actualPoint=new Point(x, y);
		y-=ty-offsetY;
		proceedWithPointerPosition(x, y);
		
		Sprite s=spriteAt(x, y);
		if (s instanceof MenuItem){
			MenuItem mi=(MenuItem) s;
			mi.pointerPressed(x, y);
		}
		proceedPointerPressed(x,y);
		setNaviLabelsBg();
		
		// The background croc is not scrolled, so the hit test uses the untranslated screen press
		// point.
		if (selectedByPointer==null) checkCrocoHit(pressPoint.x, pressPoint.y);
	}
	
	/**
	 * Dragging scrolls directly. The offset grows by the last y minus the new y, and setting
	 * newOffsetY to the same value with changeTime pushed back makes paint treat any animation as
	 * finished. Example: moving from y 200 to 180 scrolls the content 20 further down.
	 */
	public void pointerDragged(int x, int y) {
		changeTime=gameTime-SCROLL_TIME; // delete delayed scrolling
		
		
		lastY=actualPoint.y;
		
		// If the content is shorter than the area, the inner min is negative and the outer max
		// pins the offset at 0.
		offsetY = Math.max(0, Math.min(getItem(getItemsNum()-1).y-getHeightForContent(), offsetY+actualPoint.y-y));
		newOffsetY=offsetY;
		
		actualPoint=new Point(x, y);
		y-=ty-offsetY;
		
		// The earlier target is kept because proceedWithPointerPosition overwrites
		// selectedByPointer. Enter and leave events are sent to items by comparing against it.
		Sprite last=selectedByPointer;
		proceedWithPointerPosition(x, y);
		
		Sprite s=spriteAt(x,y);
		if (s instanceof MenuItem){
			MenuItem mi=(MenuItem) s;
			if (s!=last){
				mi.pointerEntered(x,y);
				if (last instanceof MenuItem){
					MenuItem mi2=(MenuItem) last;
					mi2.pointerLeft(x,y);
				}
			}
			mi.pointerMoved(x,y);
		}
		if (last instanceof MenuItem && s!=last){
			MenuItem mi2=(MenuItem) last;
			mi2.pointerLeft(x,y);
		}
			
		// Dragging out of the left soft-label area clears the held key code if it is the left soft
		// key (MKEY_LEFT_SOFT). The label then stops showing as pressed and no release is sent for
		// it.
		if ((x>getSoftWidth() || actualPoint.y<getHeight()-getSoftHeight()) && leftSoftKeyPressedByPointer){
			if (DispManager.translateKey(DispManager.keyCode)==DispManager.MKEY_LEFT_SOFT) DispManager.keyCode=0;
			leftSoftKeyPressedByPointer=false;
		}
		// The same for the right soft-label area and MKEY_RIGHT_SOFT.
		if ((x<getWidth()-getSoftWidth() || actualPoint.y<getHeight()-getSoftHeight()) && rightSoftKeyPressedByPointer){
			if (DispManager.translateKey(DispManager.keyCode)==DispManager.MKEY_RIGHT_SOFT) DispManager.keyCode=0;
			rightSoftKeyPressedByPointer=false;
		}
		setNaviLabelsBg(); // moved out of soft keys listeners, so dragging out of rect repaints
		
	}
	
	/**
	 * Clears the held key code first, releases any soft key whose corner holds the release point,
	 * and hands the release to the item under it. It then checks for a click, runs the screen
	 * hook, and ends the gesture state.
	 */
	public void pointerReleased(int x, int y) {
		DispManager.keyCode=0;
		if (x<=getSoftWidth() && y>=getHeight()-getSoftHeight()){
			DispManager.getManager().keyReleased(DispManager.PSEUDO_LEFT_SOFTKEY);
			leftSoftKeyPressedByPointer=false;
		}
		if (x>=getWidth()-getSoftWidth() && y>=getHeight()-getSoftHeight()){
			DispManager.getManager().keyReleased(DispManager.PSEUDO_RIGHT_SOFTKEY);
			rightSoftKeyPressedByPointer=false;
		}

		releasePoint=new Point(x, y);
		y-=ty-offsetY;
		Sprite s=spriteAt(x,y);
		
		if (s instanceof MenuItem){
			MenuItem mi=(MenuItem) s;
			mi.pointerReleased(x,y);
		}
		if (selectedByPointer instanceof MenuItem){
			MenuItem mi=(MenuItem) selectedByPointer;
			// A release within 8 px of the press counts as a click. This tolerance is wider than
			// the 2 px used for the press action. The item can veto it by consuming PSEUDO_FIRE.
			if (Math.abs(releasePoint.x-pressPoint.x)<8 && Math.abs(releasePoint.y-pressPoint.y)<8 && !mi.keyReleased(DispManager.PSEUDO_FIRE) ) {
				
				onChoose(mi.getLabel(), mi);
				((MenuItem) selectedByPointer).makePointerReleasedAction();
			}
			mi.setIsSelected(false);
		}
		

		// Cleared so the next gesture starts with no pointer target.
		selectedByPointer=null;
		
		setNaviLabelsBg();
		
		proceedPointerReleased(x, y);
		
		pressPoint=null; // protection from stupidity ie. time elapsed between click
		actualPoint = null;
	}


	private boolean firstRun = true; // for one-time loading
	/**
	 * Screen identifiers kept in id. paint, proceedKeyReleased, proceedPointerReleased and
	 * onChoose branch on them.
	 */
	public final static int TROPHIES = 11;
	public final static int SETTINGS = 10;
	public final static int TEXT_DISP = 9;
	public final static int SKY_CASH = 8;
	public final static int BONUS = 7;
	public final static int HELP = 6;
	public final static int WALLPAPER_BUY = 5;
	public final static int WALLPAPERS = 4;
	public final static int MAIN_MENU = 3;
	public final static int SPLASH = 2;
	public final static int DO_YOU_WANT_SOUND = 1;
	int id;
	
	/**
	 * Queues the images of every item, label and background, using this menu's bg if set or else
	 * the shared set from loadBgImages, then loads the queue with Paintable.loadResources.
	 */
	public void load(){
		DispManager.message="onShow";
		for (int i=0; i<getItemsNum(); i++) getItem(i).load();
		if (header!=null) header.load();
		if (footer!=null) footer.load();
		if (leftNavi!=null) leftNavi.load();
		if (rightNavi!=null) rightNavi.load();
		
		if (bg!=null) bg.addToLoad();
		else {
			loadBgImages();
		}
		Paintable.loadResources(false);
		
		if (firstRun){
	        firstRun=false;
		}
		DispManager.message="/onShow";
	}
	
	/**
	 * Centred prompt with yes and no soft labels. The answer is handled in proceedKeyReleased,
	 * which stores the sound level and moves on to the splash.
	 */
	public final static Menu createDoYouWantSound(){

        Menu m = new Menu();
        m.setValign(Graphics.VCENTER);
        m.id = DO_YOU_WANT_SOUND;
        m.addItem(createLabel(Text.getText(Text.DO_YOU_WANT_SOUND)));
        m.setLeftNavi(createNaviLabel(Text.getText(Text.YES)));
        m.setRightNavi(createNaviLabel(Text.getText(Text.NO)));
        return m;
	}

	/**
	 * The splash moves on to the main menu after any key release, pointer release or choose.
	 */
	public final static Menu createSplash(){

        Menu m = new Menu();
        m.setValign(Graphics.VCENTER);
        m.id = SPLASH;
        Paintable p = Paintable.createCompositionWithAutoResize();
        // The image composition auto-resizes. A croc image is anchored top-right at the logo's
        // width, and the logo is placed below it, offset by 3/5 of a croc image height.
        p.addElement(Paintable.createFromResMan(RH.LOGO_ENG_png).getWidth(), 0, Paintable.createFromResMan(RH.Croc_5_png), Graphics.TOP|Graphics.RIGHT);
        p.addElement(0, Paintable.createFromResMan(RH.Croc_4_png).getHeight()*3/5, Paintable.createFromResMan(RH.LOGO_ENG_png));
        MILabel l=new MILabel(null);
        l.setImg(p);
        m.addItem(l);
        return m;
	}

	/**
	 * Logo label plus five buttons whose label strings drive onChoose. The last argument picks one
	 * of three bar image variants. On reduced devices all resource memory is released first.
	 */
	public final static Menu createMainMenu(){
		DispManager.message="createMainMenu";
		if (Main.reduced) Paintable.releaseAllResourceMemory();
		
        Menu m = new Menu();
        m.setValign(Graphics.TOP);
        m.id = MAIN_MENU;

        MILabel l=new MILabel(null);
        l.setImg(Paintable.createFromResMan(RH.LOGO_ENG_png));
        m.addItem(l);

        m.addItem(createButton(Text.getText(Text.PLAY), "graj", 0));
        m.addItem(createButton(Text.getText(Text.TROPHY), "trofea", 0));
        m.addItem(createButton(Text.getText(Text.SETTINGS), "ustawienia", 2));
        m.addItem(createButton(Text.getText(Text.ABOUT), "o grze", 0));
        m.addItem(createButton("#1"+Text.getText(Text.EXIT), "wyjście", 1));
    	DispManager.message="/createMainMenu";
        return m;
	}
	/**
	 * Eight trophy images in the same order as Saver.achivments and the text entries
	 * Text.ACH_POINTS+i.
	 */
	public  static Paintable[] trophyImgs={
		Paintable.createFromResMan(RH._50k_png), 
		Paintable.createFromResMan(RH.HitsInRow_png), 
		Paintable.createFromResMan(RH.ubite_france_png), 
		Paintable.createFromResMan(RH.cziken_farmer_png), 
		Paintable.createFromResMan(RH.lapka_killer_png), 
		Paintable.createFromResMan(RH.lunch_killer_png), 
		Paintable.createFromResMan(RH.power_saver_png), 
		Paintable.createFromResMan(RH.pudlo_master_png)};
	
	/**
	 * Builds one tall composition at 90% of screen width, with headed sections for three saved
	 * stats and the eight trophies. It is wrapped in one scrollable item, and setFixedSize(true)
	 * then fits it to the content area.
	 */
	public final static Menu createTrophies(){
		int w = DispManager.getManager().getScreenWidth();
		
        Menu m = new Menu();
        m.setValign(Graphics.TOP);
        m.id = TROPHIES;
        m.setRightNavi(createNaviLabel(Text.getText(Text.BACK)));
            
        Paintable p=Paintable.createCompositionWithAutoResize(); // cause sprite's can't contain another sprites as an image
        p.setWidth(w*9/10);
        // You have receive
        p.addElement(p.getWidth()/2, p.getHeight(), Paintable.createFromResMan(RH.Belka_1_png), Graphics.TOP|Graphics.HCENTER);
        // Places the title over the bar added just before it: the composition height minus 2/3 of
        // a bar height puts the text's centre on the bar.
        p.addElement(p.getWidth()/2, p.getHeight()-Paintable.createFromResMan(RH.Belka_1_png).getHeight()*2/3,  Paintable.createFormatedPaintable(Text.getText(Text.YOUR_SCORE),Main.fonts, null, p.getWidth(),  Graphics.HCENTER, true), Graphics.HCENTER|Graphics.VCENTER);
        // max res
        p.addElement(p.getWidth()/2, p.getHeight(), Paintable.createFormatedPaintable(Text.getText(Text.BEST_RESULT),Main.fonts, new String[]{Saver.bestResult+""}, p.getWidth(),  Graphics.HCENTER, true), Graphics.TOP|Graphics.HCENTER);
        // croco in row
        p.addElement(p.getWidth()/2, p.getHeight(), Paintable.createFormatedPaintable(Text.getText(Text.HITS_IN_ROW),Main.fonts, new String[]{Saver.hitsInRow+""}, p.getWidth(),  Graphics.HCENTER, true), Graphics.TOP|Graphics.HCENTER);
        // croco
        p.addElement(p.getWidth()/2, p.getHeight(), Paintable.createFormatedPaintable(Text.getText(Text.CROCO_KILLED),Main.fonts, new String[]{Saver.crocoKilled+""}, p.getWidth(),  Graphics.HCENTER, true), Graphics.TOP|Graphics.HCENTER);
        
        // trophies
        p.addElement(p.getWidth()/2, p.getHeight(), Paintable.createFromResMan(RH.Belka_1_png), Graphics.TOP|Graphics.HCENTER);
        p.addElement(p.getWidth()/2, p.getHeight()-Paintable.createFromResMan(RH.Belka_1_png).getHeight()*2/3,  Paintable.createFormatedPaintable(Text.getText(Text.TROPHY),Main.fonts, null, p.getWidth(),  Graphics.HCENTER, true), Graphics.HCENTER|Graphics.VCENTER);

        for (int i=0; i<8; i++){
        	Paintable t=trophyImgs[i];
        	// Unearned trophies get a new grayscale Paintable, so the shared static image stays in
        	// colour for other uses.
        	if (!Saver.achivments[i]) t=new Paintable(Paintable.imageToGrayScale(t.img));
        	p.addElement(0, p.getHeight(), t, Graphics.TOP|Graphics.LEFT);
        	// Text starts at the image's right edge and its top matches the image's top, which is
        	// the new height minus the image height.
        	p.addElement(t.getWidth(), p.getHeight()-t.getHeight(),  
        			Paintable.createFormatedPaintable(
        						Text.getText(Text.ACH_POINTS+i)+'\n'+
        						Text.getText(Text.ACH_POINTS_TEXT+i),
        			Main.fonts, null, p.getWidth()-t.getWidth(),  Graphics.LEFT, true), Graphics.TOP|Graphics.LEFT);
        
        }
        
        MIScrollable s=new  MIScrollable(null);
        // The visible window is the smaller of the content area and the composition height. Short
        // pages leave no empty space, and long ones scroll inside the item.
        s.setUnFocused(new Paintable(p.getWidth(), Math.min(m.getHeightForContent(),p.getHeight())));
        s.setFormated(p);
        m.addItem(s);
        m.setFixedSize(true);
        return m;
	}
	
	
	private static Paintable[] wallpapers=new Paintable[0];

	/**
	 * next is set by the text screen's factory, and wallpaperId by the buy and payment factories.
	 * run and getSMSMessage read these values.
	 */
	Disp next;
	int wallpaperId;
	/**
	 * Shows text on a background of tiled board images. The background is as tall as the space
	 * above the bottom image, but no taller than the text. If the text is shorter than that space,
	 * the screen switches to VCENTER.
	 */
	public final static Menu createTextDisplayerMenu(String text, Disp next, Paintable header){
		DispManager.message="createTextDisplayerMenu a";
		System.out.println("createTextDisplayerMenu a");
		
        Menu m = new Menu();
        m.setValign(Graphics.TOP);
        m.next=next;
        m.id = TEXT_DISP;
        
        DispManager.message="createTextDisplayerMenu b";
		System.out.println("createTextDisplayerMenu b");
        if (header!=null){
        	MILabel l=new MILabel(null);
        	l.setFormated(header);
    		m.setHeader(l);
        }
        DispManager.message="createTextDisplayerMenu c";
		System.out.println("createTextDisplayerMenu c");
        m.setRightNavi(createNaviLabel(Text.getText(Text.BACK)));
        
        MIScrollable l=new  MIScrollable(null);
        
        Paintable deska = Paintable.createFromResMan(RH.deska_png); 
        DispManager.message="createTextDisplayerMenu ca";
		System.out.println("createTextDisplayerMenu ca");
        Paintable pText =Paintable.createFormatedPaintable(text, Main.fonts, null, deska.getWidth()*9/10, Graphics.LEFT, true);
        
        DispManager.message="createTextDisplayerMenu cb";
		System.out.println("createTextDisplayerMenu cb");
        Paintable tdBg = new Paintable(deska.getWidth(), m.getHeightForContent() + m.getFooterHeight()-Paintable.createFromResMan(RH.down_png).getHeight());
        // Compared before setHeight, which would otherwise overwrite the height being tested.
        if (tdBg.getHeight()>pText.getHeight()) m.setValign(Graphics.VCENTER);
        tdBg.setHeight(Math.min(tdBg.getHeight(), pText.getHeight()));
        DispManager.message="createTextDisplayerMenu d";
		System.out.println("createTextDisplayerMenu d");
        // Tile count rounds up: a height of 250 with tiles 60 high gives (250+59)/60 = 5 tiles.
        for (int i=0; i<(tdBg.getHeight()+deska.getHeight()-1)/deska.getHeight(); i++){
        	Paintable t = new Paintable(deska.img);
        	// Mirroring varies from tile to tile: i = 0, 2 and 3 give even sums (0, 10, 12) and
        	// are mirrored, and i = 1 gives 5 and is not.
        	t.setMirror((i*3+i%4+i%3)%2 == 0);
        	tdBg.addElement(0, i*deska.getHeight(), t);
        }
        DispManager.message="createTextDisplayerMenu e";
		System.out.println("createTextDisplayerMenu e");
        l.setUnFocused(tdBg);
        DispManager.message="createTextDisplayerMenu f";
		System.out.println("createTextDisplayerMenu f");
        l.setFormated(pText);
        
        m.addItem(l);
        DispManager.message="createTextDisplayerMenu g";
		System.out.println("createTextDisplayerMenu g");
        return m;
	}
	

	/**
	 * Image over text in one scrollable item, with an invisible backdrop of the same size. The
	 * left soft key opens a page through platformRequest in proceedKeyReleased.
	 */
	public final static Menu createBonusMenu(){
		int w = DispManager.getManager().getScreenWidth();
		
        Menu m = new Menu();
        m.setValign(Graphics.TOP);
        m.id = BONUS;
        m.setHeader(createLabel(Text.getText(Text.BONUS)));
        m.setRightNavi(createNaviLabel(Text.getText(Text.BACK)));
        m.setLeftNavi(createNaviLabel(Text.getText(Text.DOWNLOAD)));

        Paintable p=Paintable.createCompositionWithAutoResize(); // cause sprite's can't contain another sprites as an image
        p.setWidth(w*9/10);
        p.addElement(p.getWidth()/2, p.getHeight(), Paintable.createFromResMan(RH.Bombergeddon_png), Graphics.TOP|Graphics.HCENTER);
        p.addElement(p.getWidth()/2, p.getHeight(),  Paintable.createFormatedPaintable(Text.getText(Text.BONUS_TEXT),Main.fonts, null, w*9/10,  Graphics.HCENTER, true), Graphics.TOP|Graphics.HCENTER);
        
        MIScrollable s=new  MIScrollable(null);
        s.setUnFocused(Paintable.createInvisibleRect(p.getWidth(), p.getHeight()));
        s.setFormated(p);
        m.addItem(s);
        return m;
	}

	/**
	 * Two toggle buttons with empty text placeholders. setSettingsButtonImg fills them from the
	 * current saved values.
	 */
	public final static Menu createSettingsMenu(){
		
        Menu m = new Menu();
        m.setValign(Graphics.VCENTER);
        m.id = SETTINGS;
        m.setHeader(createLabel(Text.getText(Text.SETTINGS)));
        m.setRightNavi(createNaviLabel(Text.getText(Text.BACK)));
        
        MIButton b = new MIButton("dźwięk");
        b.setUnFocused(Game.createButtonBg());
        b.setFormated(Paintable.createInvisibleRect(0, 0));
        m.addItem(b);
        
        b =new MIButton("wibracje");
        b.setUnFocused(Game.createButtonBg());
        b.setFormated(Paintable.createInvisibleRect(0, 0));
        m.addItem(b);

        m.setSettingsButtonImg();
        return m;
	}
	
	/**
	 * Rebuilds each toggle caption, finding buttons by label and using the bold font for the one
	 * at selectedPos. Each caption shows one of two text entries: for sound, whether the level is
	 * above 0, and for vibration, the saved flag. It runs after each key event and each choose on
	 * this screen.
	 */
	private void setSettingsButtonImg(){
		for (int i=0; i<getItemsNum(); i++){
			if (getItem(i).getLabel()!=null && getItem(i).getLabel().equals("dźwięk")) {
				MIButton b=(MIButton) getItem(i);
				ImageFont font=Main.fonts[i == selectedPos ? Game.bolded : Game.notbolded];
		        b.setFormated(new Paintable(Text.getText(Text.SOUND)+" "+Text.getText(Saver.getSound() > 0 ? 1 : 2), font));
			}
			if (getItem(i).getLabel()!=null && getItem(i).getLabel().equals("wibracje")) {
				MIButton b=(MIButton) getItem(i);
				ImageFont font=Main.fonts[i == selectedPos ? Game.bolded : Game.notbolded];
		        b.setFormated(new Paintable(Text.getText(Text.VIBRA)+" "+Text.getText(Saver.getVibra() ? 1 : 2), font));
			}
		}
	}

	/**
	 * Each wallpaper becomes a button framed 2 px wide, with a black border unfocused and a white
	 * one focused, filled with the same colour paintBg uses.
	 */
	public final static Menu createWallpapersMenu(){
		int w = DispManager.getManager().getScreenWidth();
        Menu m = new Menu();
        m.setValign(Graphics.TOP);
        m.id = WALLPAPERS;
        m.setHeader(createLabel(Text.getText(51)));
        m.setRightNavi(createNaviLabel(Text.getText(55)));
        m.setLeftNavi(createNaviLabel(Text.getText(27)));
        for (int i=0; i<wallpapers.length; i++){
        	MIButton b=new MIButton(null);
        	b.setFormated(wallpapers[i]);
        	int r=2;
        	// The frame is the wallpaper plus r on each side: 60x80 becomes 64x84.
        	Paintable bg=new Paintable(wallpapers[i].getWidth()+r*2, wallpapers[i].getHeight()+r*2);
        	bg.addElement(0,0, Paintable.createFilledRect(bg.getWidth(),bg.getHeight(),0x000000));
        	bg.addElement(r,r, Paintable.createFilledRect(bg.getWidth()-2*r,bg.getHeight()-2*r,0x326757));
        	b.setUnFocused(bg);
        	
        	bg=new Paintable(wallpapers[i].getWidth()+r*2, wallpapers[i].getHeight()+r*2);
        	bg.addElement(0,0, Paintable.createFilledRect(bg.getWidth(),bg.getHeight(),0xffffff));
        	bg.addElement(r,r, Paintable.createFilledRect(bg.getWidth()-2*r,bg.getHeight()-2*r,0x326757));
        	b.setFocused(bg);
        	m.addItem(b);
        }
        return m;
	}

	/**
	 * Items get indices 0..4 in order, with the user input at 2 and the password input at 4.
	 * displayTextBox picks initial text by these positions, and run appends captcha items at 5, 6
	 * and 7.
	 */
	public final static Menu createSkyCashMenu(int wallpaperId){
		int w = DispManager.getManager().getScreenWidth();

		Menu m = new Menu();
		m.wallpaperId = wallpaperId;
		m.setValign(Graphics.VCENTER);
		m.id = SKY_CASH;
		m.setRightNavi(createNaviLabel(Text.getText(55)));
		m.setLeftNavi(createNaviLabel(Text.getText(65)));

		MILabel label=new MILabel(null);
		label.setFormated(Paintable.createFromResMan(97));
		m.addItem(label);


		label=new MILabel(null);
		label.setFormated(Paintable.createFormatedPaintable(Text.getText(74), Main.fonts, null, w*9/10, Graphics.HCENTER, true));
		m.addItem(label);

		m.addItem(createInputButton(Saver.skyCashUser, "input user"));

		label=new MILabel(null);
		label.setFormated(Paintable.createFormatedPaintable(Text.getText(73), Main.fonts, null, w*9/10, Graphics.HCENTER, true));
		m.addItem(label);

		m.addItem(createInputButton(Saver.skyCashUser, "input passwd"));

		return m;
	}

	/**
	 * Framed preview, a text label and an "sms" button. Choosing the button starts run, which
	 * sends the SMS for this wallpaperId.
	 */
	public final static Menu createWallpapersBuyMenu(int wallpaperId){
		int w = DispManager.getManager().getScreenWidth();
        Menu m = new Menu();
        m.wallpaperId = wallpaperId;
        m.setValign(Graphics.TOP);
        m.id = WALLPAPER_BUY;
        m.setHeader(createLabel(Text.getText(50)));
        m.setRightNavi(createNaviLabel(Text.getText(55)));
        
        MILabel l=new MILabel(null);
        l.setFormated(wallpapers[wallpaperId]);
        
    	int r=2;
    	Paintable bg=new Paintable(wallpapers[wallpaperId].getWidth()+r*2, wallpapers[wallpaperId].getHeight()+r*2);
    	bg.addElement(0,0, Paintable.createFilledRect(bg.getWidth(),bg.getHeight(),0xffffff));
    	bg.addElement(r,r, Paintable.createFilledRect(bg.getWidth()-2*r,bg.getHeight()-2*r,0x326757));
        
        l.setImg(bg);
        m.addItem(l);

        l=new MILabel(null);
        l.setFormated(Paintable.createFormatedPaintable(Text.getText(56), Main.fonts, null, w*9/10, Graphics.HCENTER, true));
        m.addItem(l);

        m.addItem(createButton(Text.getText(57), "sms", 2));
        return m;
	}

	
	public void proceedPointerPressed(int x, int y){
	}
	
	/**
	 * Any pointer release on the splash opens the main menu.
	 */
	public void proceedPointerReleased(int x, int y){
		switch (id){
			case DO_YOU_WANT_SOUND: break;
			case SPLASH:
                createMainMenu().display();
				break;
			case MAIN_MENU: break;
		}
	}
	
	/**
	 * Up and Down never get here (keyPressed handles them), so on the settings screen their bold
	 * caption change happens on release, through proceedKeyReleased.
	 */
	public void proceedKeyPressed(int key){
		switch (id){
		case SETTINGS :
			setSettingsButtonImg();
			break;
		}
	}
	/** solves menu actions */
	public void proceedKeyReleased(int key){
		switch (id){
		case DO_YOU_WANT_SOUND :
			// The left soft key turns sound on, at the saved volume or 10 if it was 0, and starts the
			// music. The right soft key stores 0. Either way the splash follows.
			if (key == DispManager.MKEY_LEFT_SOFT || key == DispManager.MKEY_RIGHT_SOFT){
				int sound=Saver.getSound();
				if (sound==0) sound=10;
				DispManager.musicFileName="4fiter.mid";
				if (key == DispManager.MKEY_LEFT_SOFT) DispManager.play("4fiter.mid", false);
				Saver.setSound(key == DispManager.MKEY_LEFT_SOFT ? sound : 0);
				
				createSplash().display();
			}
			break;
		case SPLASH:
			createMainMenu().display();
			break;
		}
		
		
		// Every screen listed goes back to the previous display on the right soft key.
		switch (id){
		case WALLPAPERS : case WALLPAPER_BUY : case HELP : case BONUS : case SKY_CASH : case TEXT_DISP : case SETTINGS : case TROPHIES: 
			if (key == DispManager.MKEY_RIGHT_SOFT){
				DispManager.setPreviousDisp();
			}
		}
		
		switch (id){
		case BONUS :
			if (key==DispManager.MKEY_LEFT_SOFT) {
				try{
					Main.getHandle().platformRequest("http://m.bonus-site.example");
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			break;
		case SKY_CASH : 
			// Starts run on a new thread only when both the user and the password strings are
			// non-empty.
			if (key==15) {
				if (in1!=null && in1.length()>0 && in2 != null && in2.length()>0)
				new Thread(this).start();
			}
			break;
		case WALLPAPERS : if (key==15) {
			onChoose(getItem(selectedPos).getLabel(), getItem(selectedPos));
		}break;
		}
		
		switch (id){
		case SETTINGS :
			setSettingsButtonImg();
			break;
		}
	}
	/**
	 * Acts on the chosen item's label string. Each label is tested on its own. After that, the id
	 * checks run whatever the label was, including null. For example, on WALLPAPERS the buy screen
	 * opens with selectedPos as its wallpaperId.
	 */
	public void onChoose(String label, MenuItem im){
		if (label!=null){
			if (label.equals("graj")){
				DispManager.setDisp(new Game(), true);
			}
			if (label.equals("ustawienia")){
				createSettingsMenu().display();
			}
			// run branches on id, so this sends an SMS only from the wallpaper buy screen.
			if (label.equals("sms")){
				new Thread(this).start();
			}
			if (label.equals("wyjście")){
				Main.getHandle().destroyApp(true);
			}
			if (label.equals("tapety")){
				createWallpapersMenu().display();
			}
			if (label.equals("bonus")){
				createBonusMenu().display();
			}
			if (label.equals("trofea")){
				createTrophies().display();
			}
			if (label.equals("skycash")){
				createSkyCashMenu(wallpaperId).display();
			}
			if (label.equals("input user")){
				displayTextBox(TextField.NUMERIC);
			}
			if (label.equals("input passwd")){
				displayTextBox(TextField.PASSWORD);
			}
			if (label.equals("input captcha")){
				displayTextBox(TextField.ANY);
			}
			if (label.equals("wibracje")){
				Saver.setVibra(!Saver.getVibra());
			}
			if (label.equals("dźwięk")){
				// Toggles between 0 and 10, so a level such as 4 becomes 0.
				Saver.setSound(Saver.getSound() == 0 ? 10 : 0);
			}
			if (label.equals("o grze")){
				// Passes this menu as next for the about text screen.
				Menu m = Menu.createTextDisplayerMenu(Text.getText(Text.ABOUT_TEXT), this, null);
				m.setHeader(createLabel(Text.getText(Text.ABOUT)));
	        	m.display();
			}
		}
		if (id==WALLPAPERS){
			createWallpapersBuyMenu(selectedPos).display();
		}
		if (id == SETTINGS){
			this.setSettingsButtonImg();
		}
		if (id == SPLASH){
			createMainMenu().display();
		}
	}
	/**
	 * Both labels first get the normal image. The pressed image then goes back on any label whose
	 * corner the pointer holds or whose soft key is held, so a label never stays stuck as pressed.
	 */
	public void setNaviLabelsBg(){
		if (leftNavi!=null) leftNavi.setImg(Paintable.createFromResMan(RH.Belka_down_png));
		if (rightNavi!=null) rightNavi.setImg(Paintable.createFromResMan(RH.Belka_down_png));

		// A soft label shows the pressed image when the pointer is over its corner or when its key
		// (MKEY_LEFT_SOFT or MKEY_RIGHT_SOFT) is held.
		if (leftNavi!=null && ( (actualPoint!=null && actualPoint.x<getSoftWidth() && actualPoint.y>getHeight()-getSoftHeight()) || DispManager.translateKey(DispManager.keyCode)==DispManager.MKEY_LEFT_SOFT ) )
				leftNavi.setImg(Paintable.createFromResMan(RH.Belka_down_select_png));
		if (rightNavi!=null && ((actualPoint!=null && actualPoint.x>getWidth()-getSoftWidth() && actualPoint.y>getHeight()-getSoftHeight()) || DispManager.translateKey(DispManager.keyCode)==DispManager.MKEY_RIGHT_SOFT ) )
			rightNavi.setImg(Paintable.createFromResMan(RH.Belka_down_select_png));
	}

	/**
	 * The text area is 5/4 of the bar height here, but 2/3 in createLabel and createButton, which
	 * places the text differently against the bar.
	 */
	public static MILabel createNaviLabel(String text){
        MILabel label=new MILabel(null);
        label.setImg(Paintable.createFromResMan(RH.Belka_down_png));
        label.setFormated(Paintable.createFormatedPaintable(text, Main.fonts, null, DispManager.getManager().getScreenWidth(), Graphics.HCENTER, true));
        label.formated.setHeight(label.img.getHeight()*5/4);
		return label;
	}
	
	public static MILabel createLabel(String text){
        MILabel label=new MILabel(null);
        label.setImg(Paintable.createFromResMan(RH.Belka_1_png));
        label.setFormated(Paintable.createFormatedPaintable(text, Main.fonts, null, DispManager.getManager().getScreenWidth(), Graphics.HCENTER, true));
        label.formated.setHeight(label.img.getHeight()*2/3);
		return label;
	}
	
	/**
	 * Three bar variants. createButton takes the same index from both arrays, so its num must be
	 * 0, 1 or 2.
	 */
	private static Paintable[] buttonUnfocused ={ Paintable.createFromResMan(RH.Belka_1_png), Paintable.createFromResMan(RH.Belka_2_png), Paintable.createFromResMan(RH.Belka_3_png) };
	private static Paintable[] buttonFocused = {Paintable.createFromResMan(RH.Belka_1___SELECT_png), Paintable.createFromResMan(RH.Belka_2___SELECT_png), Paintable.createFromResMan(RH.Belka_3___SELECT_png)};
	
	
	public static MIButton createButton(String text, String label, int num){
		MIButton b = new MIButton(label);

		b.setUnFocused(buttonUnfocused[num]);
        b.setFocused(buttonFocused[num]);
        
        b.setFormated(Paintable.createFormatedPaintable(text, Main.fonts, null, DispManager.getManager().getScreenWidth(), Graphics.HCENTER, true));
        // The text area is 2/3 of the button image height, which centres the text within the upper
        // part of the bar.
        b.formated.setHeight(b.img.getHeight()*2/3);
        
		return b;
	}

	/**
	 * Frame 90% of screen width and twice the font height plus 2, with a 2 px black border. It is
	 * filled with the background colour when unfocused and 0xffff00 when focused, and the caption
	 * uses the swapped fonts.
	 */
	public static MIButton createInputButton(String text, String label){
		MIButton b = new MIButton(label);

		int r=2;
    	Paintable bg=new Paintable(DispManager.getManager().getScreenWidth()*9/10, Main.fonts[1].getHeight()*2+2); // make it doubled height
    	bg.addElement(0,0, Paintable.createFilledRect(bg.getWidth(),bg.getHeight(),0x000000));
    	bg.addElement(r,r, Paintable.createFilledRect(bg.getWidth()-2*r,bg.getHeight()-2*r,0x326757));
    	b.setUnFocused(bg);
    	
    	bg=new Paintable(DispManager.getManager().getScreenWidth()*9/10, Main.fonts[1].getHeight()*2+2);
    	bg.addElement(0,0, Paintable.createFilledRect(bg.getWidth(),bg.getHeight(),0x000000));
    	bg.addElement(r,r, Paintable.createFilledRect(bg.getWidth()-2*r,bg.getHeight()-2*r,0xffff00));
    	b.setFocused(bg);

		b.setFormated(Paintable.createFormatedPaintable(text, Main.fontsSwapped,null, DispManager.getManager().getScreenWidth(), Graphics.HCENTER, true));
        
		return b;
	}

	
	/**
	 * Three cloud layers. In paintBg a higher index is drawn first and moves more slowly.
	 */
	static Paintable[] clouds = {
		Paintable.createFromResMan(RH.chmurka_1_png),
		Paintable.createFromResMan(RH.chmurka_2_png),
		Paintable.createFromResMan(RH.chmurka_3_png),
	};
	
	/**
	 * Queues the images paintBg, the buttons, the scrollbar and the trophy screen use. The lianas
	 * and croc frames are queued only when Main.reduced is false.
	 */
	public static void loadBgImages(){
		for (int i=0; i<clouds.length; i++) clouds[i].addToLoad();
		Paintable.addToLoad(RH.down_png);
		
		if (!Main.reduced){
			Paintable.addToLoad(RH.liany_left_png);
			Paintable.addToLoad(RH.liany_right_png);
			Paintable.addToLoad(RH.Croc_HIT_1_png); 
			Paintable.addToLoad(RH.Croc_HIT_2_png); 
			Paintable.addToLoad(RH.Croc_HIT_3_png); 
			Paintable.addToLoad(RH.Croc_HIT_4_png); 
			Paintable.addToLoad(RH.Croc_1_png);
			Paintable.addToLoad(RH.Croc_2_png);
			Paintable.addToLoad(RH.Croc_3_png);
			Paintable.addToLoad(RH.Croc_4_png);
			Paintable.addToLoad(RH.Croc_5_png);
			Paintable.addToLoad(RH.Croc_6_png);
		}
		
		Paintable.addToLoad(RH.Belka_down_png);
		Paintable.addToLoad(RH.Belka_down_select_png);


		Paintable.addToLoad(RH.deska_png);

		/* some button images */
		for (int i=0; i<buttonFocused.length; i++){
			buttonFocused[i].addToLoad();
			buttonUnfocused[i].addToLoad();
		}
		/* levels scroll */
		Paintable.addToLoad(RH.scroll_png);
		Paintable.addToLoad(RH.suwak_point_png);

		for (int i=0; i<trophyImgs.length; i++) trophyImgs[i].addToLoad();
		
	}
	
	/**
	 * Animation state shared by every Menu. firstBgShow (0 until the first croc drawing) and hitBg
	 * hold wall-clock times, and lastPhase lets paintBg see a new chicken cycle begin.
	 */
	private static long firstBgShow = 0;
	private static long hitBg = 0;
	private static long lastPhase = -1;
	private static int chickenSide = 0, chickenCoord = 0;
	
	/**
	 * Milliseconds of System.currentTimeMillis. A full chicken cycle is 1500+1000+500+3500 = 6500.
	 */
	private final static int BLINK_ANIM=300;

	private final static int NO_CHICKEN_TIME=3500;
	private final static int CHICKEN_SHOW=1500;
	private final static int CHICKEN_BLINK=1000;
	private final static int CHICKEN_HIDE=500;
	private final static int CHICKEN_CYCLE=CHICKEN_SHOW+CHICKEN_BLINK+CHICKEN_HIDE+NO_CHICKEN_TIME;

	private final static int HIT_TIME = 1250;
	private final static int SHOW_TIME = 600;

	private static Paintable chickenNormal = new Paintable(Main.chicken1);
	private static Paintable[] chickenBlink = {new Paintable(Main.chicken1), new Paintable(Main.chicken2)}; 

	
	/**
	 * Each frame appears twice, so the 16 entries over HIT_TIME give each image about 1250/16 ≈ 78
	 * ms.
	 */
	private static Paintable[] hitAnim = {
		Paintable.createFromResMan(RH.Croc_HIT_1_png),
		Paintable.createFromResMan(RH.Croc_HIT_1_png),
		Paintable.createFromResMan(RH.Croc_HIT_2_png),
		Paintable.createFromResMan(RH.Croc_HIT_2_png),
		Paintable.createFromResMan(RH.Croc_HIT_3_png),
		Paintable.createFromResMan(RH.Croc_HIT_3_png),
		Paintable.createFromResMan(RH.Croc_HIT_4_png),
		Paintable.createFromResMan(RH.Croc_HIT_4_png),
		Paintable.createFromResMan(RH.Croc_5_png),
		Paintable.createFromResMan(RH.Croc_5_png),
		Paintable.createFromResMan(RH.Croc_6_png),
		Paintable.createFromResMan(RH.Croc_6_png),
		Paintable.createFromResMan(RH.Croc_5_png),
		Paintable.createFromResMan(RH.Croc_5_png),
		Paintable.createFromResMan(RH.Croc_6_png),
		Paintable.createFromResMan(RH.Croc_6_png)
	};
	Image captcha;
	/**
	 * Static and timed by the wall clock rather than gameTime. It fills the screen, draws the
	 * cloud layers, the bottom image and, if not reduced, the lianas. When drawCroco is set it
	 * adds the croc and the peeking chicken.
	 */
	public static void paintBg(Graphics g, boolean drawCroco){
		DispManager.message="paintBg a";
		int w = DispManager.getManager().getScreenWidth();
		int h = DispManager.getManager().getScreenHeight();
		g.setColor(0x326757);
		g.fillRect(0, 0, w, h);
		int dy = h-Paintable.createFromResMan(RH.down_png).getHeight()/2;
		for (int i=clouds.length-1; i>=0; i--){ // down oop up
			int n;
			// y advances by (5 + y%7)/8 of a cloud height, and y%13 picks which cloud each row
			// gets. Each pass of the outer loop draws only its own layer's rows.
			for (int y=clouds[0].getHeight()*2/3; y<dy; y+=(5+y%7)*clouds[n].getHeight()/8){
				n= y%13 % clouds.length; // choose one of clouds
				if (n==i){ // if it's proper level cloud
					// Start position y%23 * w/23 plus drift of (2 + 3 - n) screen widths per
					// minute, so layer 0 moves 5 widths and layer 2 moves 3. Wrapping by w + cloud
					// width and drawing one width to the left lets a cloud enter from the left
					// edge.
					long x= y%23 * w / 23 + (System.currentTimeMillis() *w* (2+ clouds.length - n) /60000);
					x%=w+clouds[n].getWidth();
					clouds[n].paint(g, (int)x-clouds[n].getWidth(), y, Graphics.LEFT|Graphics.BOTTOM);
				}
			}
		}
		DispManager.message="paintBg b";
		Paintable.createFromResMan(RH.down_png).paint(g, 0, h, Graphics.LEFT|Graphics.BOTTOM);
		
		if (!Main.reduced){
			Paintable.createFromResMan(RH.liany_left_png).paint(g, 0, 0, Graphics.TOP|Graphics.LEFT);
			Paintable.createFromResMan(RH.liany_right_png).paint(g, w, 0, Graphics.TOP|Graphics.RIGHT);
		}

		if (drawCroco){
		
			DispManager.message="paintBg c";
			// init first display
			if (firstBgShow == 0){
				firstBgShow = System.currentTimeMillis();
				randChicken();
			}
			int x = getBgCrocoX();
	
			// Idle frames alternate every 250 ms.
			Paintable frame = System.currentTimeMillis() / 250 %2 == 0 ? Paintable.createFromResMan(RH.Croc_3_png) : Paintable.createFromResMan(RH.Croc_4_png);
			
			DispManager.message="paintBg ca";
			// For SHOW_TIME after the first drawing, the show animation runs in proportion to
			// elapsed time: halfway through it is at frame length/2.
			if (System.currentTimeMillis()-firstBgShow < SHOW_TIME){
				int tt = (int)  ( (System.currentTimeMillis()-firstBgShow)*Croco.showAnimNormal.frames.length /SHOW_TIME);
				
				frame = Croco.showAnimNormal.frames[Math.max(0, Math.min(tt, Croco.showAnimNormal.frames.length))];
			}
			
			DispManager.message="paintBg cb";
			// A tap on the croc overrides the other frames for HIT_TIME. Example: 625 ms after the
			// hit gives index 625*16/1250 = 8.
			if (System.currentTimeMillis()-hitBg < HIT_TIME){
				frame = hitAnim[(int)((System.currentTimeMillis()-hitBg)*hitAnim.length/HIT_TIME)];
			}
			
			DispManager.message="paintBg cc";
			frame.paint(g, x+frame.getWidth()/2, getBgCrocoY(), Graphics.BOTTOM|Graphics.HCENTER);
			// No chicken is drawn when Main.samsung is set.
			if (Main.samsung) return;
			// Phase 0 (no chicken) lasts 3500 ms, then 1 (rising, 1500), 2 (blinking, 1000) and 3
			// (hiding, 500), with t left relative to the phase start. Example: 5200 goes past 3500
			// and 1500, giving phase 2 at t = 200.
			int t =(int) (System.currentTimeMillis() %CHICKEN_CYCLE);
			int phase=0;
			if (t>NO_CHICKEN_TIME){ // skip this not-chicken phase
				phase++;
				t-=NO_CHICKEN_TIME;
				if (t>CHICKEN_SHOW) {
					phase++;
					t-=CHICKEN_SHOW;
					if (t>CHICKEN_BLINK){
						phase++;
						t-=CHICKEN_BLINK;
					}
				}
			}
			
			DispManager.message="paintBg d";
			// A new side and position are picked each time the cycle comes back to phase 0.
			if (lastPhase != phase && phase == 0) randChicken();

			if (phase == 2){ // blinking
				// t*2/300 alternates the two frames every 150 ms.
				frame = chickenBlink[ (t * chickenBlink.length/ BLINK_ANIM) % chickenBlink.length];
			}else frame = chickenNormal;
			
			javax.microedition.lcdui.game.Sprite s = new javax.microedition.lcdui.game.Sprite(frame.img);
			// How far the chicken shows: 2/3 of the frame height, growing linearly in phase 1,
			// full in phase 2 and shrinking in phase 3. Example: height 30 gives 20, and t = 750
			// in phase 1 gives 10.
			int tt = frame.getHeight()*2/3;
			switch (phase){
			case 0 : tt=0; break; // no chicken
			case 1 : tt=(tt * t / (CHICKEN_SHOW)); break; // interpolate linearly
			case 3 :tt-= tt* t / (CHICKEN_HIDE); break; 
			}
			
			DispManager.message="paintBg e";
			switch (chickenSide){
			case 0: s.setPosition(w-tt, chickenCoord); s.setTransform(javax.microedition.lcdui.game.Sprite.TRANS_ROT270); break;
			case 1: s.setPosition(chickenCoord, h-tt); break;
			case 2: s.setPosition(tt, chickenCoord); s.setTransform(javax.microedition.lcdui.game.Sprite.TRANS_ROT90); break;
			case 3: s.setPosition(chickenCoord+frame.getWidth(), tt); s.setTransform(javax.microedition.lcdui.game.Sprite.TRANS_ROT180); break;
			}
			
			DispManager.message="paintBg f";
			lastPhase = phase;
			s.paint(g);
		
			DispManager.message="paintBg g";
		} // draw croco
	} 
	/**
	 * Even sides run along the screen height and odd sides along the width. The chicken width is
	 * taken off so the random coordinate keeps it on screen.
	 */
	private static void randChicken(){
		chickenSide = DispManager.nextRandInt(3);
		if (chickenSide%2==0){
			chickenCoord = DispManager.nextRandInt(DispManager.getManager().getScreenHeight()-chickenNormal.getWidth());
		}else chickenCoord = DispManager.nextRandInt(DispManager.getManager().getScreenWidth()-chickenNormal.getWidth());
	}
	
	private static int getBgCrocoX(){
		// 10 px in from the right edge, measured from the croc image's left side.
		return DispManager.getManager().getScreenWidth()-10-Paintable.createFromResMan(RH.Croc_3_png).getWidth();
	}

	private static int getBgCrocoY(){
		return DispManager.getManager().getScreenHeight()-Paintable.createFromResMan(RH.Belka_1_png).getHeight();
	}
	
	/**
	 * The hit box is the Croc_3 image rectangle standing on the bottom bar. A hit restarts the hit
	 * animation through hitBg.
	 */
	private static void checkCrocoHit(int x, int y){
		if (x>getBgCrocoX() && x<getBgCrocoX()+Paintable.createFromResMan(RH.Croc_3_png).getWidth() &&
				y<=getBgCrocoY() && y > getBgCrocoY() - Paintable.createFromResMan(RH.Croc_3_png).getHeight())
			hitBg=System.currentTimeMillis();
	}

	/**
	 * Runs on its own thread, started from onChoose or proceedKeyReleased, and raises
	 * DispManager.pleaseWait for the whole call. The SKY_CASH screen sends the entered user and
	 * password, plus in3 only once a captcha exists, and then polls every 200 ms until sending
	 * ends. The WALLPAPER_BUY screen sends the text from getSMSMessage as an SMS. Each outcome
	 * opens a text screen whose next is this menu.
	 */
	public void run(){
		DispManager.pleaseWait++;
		System.out.println(id+" "+(id==WALLPAPER_BUY));
		if (id == SKY_CASH) {
			try{
		        SkyCashClient ssc = new SkyCashClient();
		        ssc.pay("phone:48"+in1, in2, "", "0", DispManager.getManager(), true, Main.getHandle(), Text.getText(72), "", "", captcha==null ? null : in3, Text.getText(62), Text.getText(63));
		        while (ssc.isSending()){
		        	Thread.sleep(200);
		        }
		        if (ssc.getResult()==1000){
		        	createTextDisplayerMenu(Text.getText(64), this, null).display();
		        }else{
		        	System.out.println("error="+ssc.getServerErrorMessage());
		        	String errorMessage="";
		        	if (ssc.getResult() == 1002) errorMessage=Text.getText(66);
		        	else if (ssc.getResult() == 1004) errorMessage=Text.getText(67);
		        	else if (ssc.getResult() == 14) errorMessage=Text.getText(68);
		        	else if (ssc.getResult() == 1003) errorMessage=Text.getText(69);
		        	else if (ssc.getResult() == 1 || ssc.getResult() == 10 || ssc.getResult() == 5){
		        		errorMessage=Text.getText(70);
		        	}else if (ssc.getResult() == 3 || ssc.getResult() == 11 || ssc.getResult() == 6){
		        		errorMessage=Text.getText(71);
		        	}else if (ssc.getResult() == 1001){ 
		        		// The first time this result comes back, the screen gains a text label, an
		        		// empty label for the image and a captcha input. Later results reuse them.
		        		if (captcha == null){
		        			MILabel label=new MILabel(null);
		        			label.setFormated(Paintable.createFormatedPaintable(Text.getText(75), Main.fonts, null, this.getWidth()*9/10, Graphics.HCENTER, true));
		        			this.addItem(label);

		        			label=new MILabel(null);
		        			this.addItem(label);
		        			this.addItem(createInputButton("", "input captcha"));
		        		}
		        		captcha = ssc.getCaptcha();
		        		// Second to last is the empty image label, because the captcha input is
		        		// always added last.
		        		this.getItem(this.getItemsNum()-2).setFormated(new Paintable(captcha));
		        	} 
		        	createTextDisplayerMenu(errorMessage, this, null).display();
		        }
	        }catch (Exception e){
	        	e.printStackTrace();
	        }
		}else if (id == WALLPAPER_BUY){
			try{
		        String address = "7155";
		        String message = getSMSMessage();
		    System.out.println(message);
			    javax.wireless.messaging.MessageConnection connection 
			      = (javax.wireless.messaging.MessageConnection)
			        Connector.open("sms://"+address);
			    javax.wireless.messaging.TextMessage textMessage 
			      = (javax.wireless.messaging.TextMessage)
			     connection.newMessage(
				javax.wireless.messaging.MessageConnection.TEXT_MESSAGE,"sms://"+address
			     );
			
			    textMessage.setPayloadText(message);
			    connection.send(textMessage);
			    connection.close();
				createTextDisplayerMenu(Text.getText(64), this, null).display();
				System.out.println("Sms send");
			}catch (Exception e){
				e.printStackTrace();
				createTextDisplayerMenu(Text.getText(76), this, null).display();
			}
		}
		DispManager.pleaseWait--;
	}
		
	/**
	 * Builds the SMS text from the "channel" app property ("FD" when absent or empty), 2 +
	 * wallpaperId, and "M" plus the "master" property if that exists. Example: neither property
	 * set and wallpaperId 0 give "FZDFD2".
	 */
	private String getSMSMessage(){
		String channel = Main.getHandle().getAppProperty("channel");
		if (channel == null || channel.length() == 0) channel="FD";
		String master = Main.getHandle().getAppProperty("master");
		if (master == null) master="";
		else master="M"+master;
		return "FZD"+channel+(2+wallpaperId)+master;
	}

	/**
	 * Entered user, password and captcha strings. They start empty, so the payment check in
	 * proceedKeyReleased fails until both of the first two are typed.
	 */
	String in1 = "";
	String in2 = "";
	String in3 = "";
	/**
	 * On OK, the TextBox text goes into the field chosen by the selected item's label. A password
	 * caption becomes asterisks of the same length, and in1 is saved. OK and cancel both return to
	 * the game canvas in full-screen mode.
	 */
	public void commandAction(Command c, javax.microedition.lcdui.Displayable d){
		if (c.getCommandType() == Command.OK){
			String s = ((TextBox)d).getString();
			if (getItem(selectedPos).getLabel().startsWith("input user")){
	           in1=s;
			}
			if (getItem(selectedPos).getLabel().startsWith("input passwd")){
				   in2=s;
				   s="";
				   for (int i=0; i<in2.length(); i++) s+='*';
			}
			Saver.setSkyCash(in1, "");
			if (getItem(selectedPos).getLabel().startsWith("input captcha")){
				   in3=s;
			}
		    getItem(selectedPos).setFormated(Paintable.createFormatedPaintable(s, Main.fontsSwapped, null, toPx(getItem(selectedPos).getWidth()), Graphics.HCENTER, true));
		}
		javax.microedition.lcdui.Display.getDisplay(Main.getHandle()).setCurrent(DispManager.getManager()); 
		DispManager.getManager().setFullScreenMode(true);
		
	}
	/**
	 * Chooses the initial text and length limit by position, matching the SKY_CASH layout: 2 is
	 * the user (9 characters), 4 the password and 7 the captcha. Any other position starts empty
	 * with a limit of 50. commandAction handles the TextBox's two commands.
	 */
	private void displayTextBox(int type){
		String s ="";
		int maxChars=50;
		if (selectedPos==2){
			s = in1;
			maxChars=9;
		}
		else
		if (selectedPos==4){
			s = in2;
		}
		else
		if (selectedPos==7){
			s = in3;
		}
		
	    TextBox tb = new TextBox("", s, maxChars,type);
	    Command com1 = new Command(Text.getText(62), Command.OK,1);
	    Command com2 = new Command(Text.getText(63), Command.CANCEL,1);
	    tb.addCommand(com1);
	    tb.addCommand(com2);
	    tb.setCommandListener(this);
	    javax.microedition.lcdui.Display.getDisplay(Main.getHandle()).setCurrent(tb);
	}
}
