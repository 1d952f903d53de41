/*
 * Implements a scrollable menu screen and the static factories that build each menu, told apart by
 * menuType. Items sit in a vertical list where each item's y marks its bottom edge; addItem and
 * removeItem restack them with a 3-pixel gap, and paintAll translates and clips the canvas by a
 * content offset and an animated scroll offset before the sprite manager draws them. Key and
 * pointer handlers move focus, scroll, and pass item labels to handleMenuItem, which swaps screens
 * through GameView. Payment and SMS work runs on a separate thread through run, and TextBox input
 * returns through commandAction. Static fields drive a background animation that all instances
 * share.
 */
package com.velletra;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class MenuScreen extends SpriteManager implements Runnable, CommandListener {
	/**
	 * MenuItem entries in display order; the index into this vector is what focusIndex and
	 * selectedSlot refer to.
	 */
	private Vector items = new Vector();
	/**
	 * Index of the item drawn as selected and receiving key events; addItem moves it to the first
	 * focusable item.
	 */
	private int focusIndex;
	/**
	 * Value of elapsed when the current scroll animation began; paintAll treats the animation as
	 * finished 500 units later.
	 */
	private long lastScrollTime;
	/**
	 * Scroll position at the start of the animation; paintAll copies targetScrollOffset into it
	 * once the animation ends.
	 */
	private int scrollOffset;
	private int targetScrollOffset;
	/**
	 * Graphics.TOP, VCENTER or BOTTOM; only matters when all items fit in the visible height,
	 * where paintAll uses it to place the list vertically.
	 */
	private int layoutAlign = Graphics.TOP;
	/**
	 * Banner and softkeys are painted outside the clipped, scrolled area, and their heights shrink
	 * visibleHeight.
	 */
	private DualPanel topBanner;
	private DualPanel leftSoftkey;
	private DualPanel rightSoftkey;
	private Vector[] rowItemsLeft = new Vector[20];
	private Vector[] rowItemsRight = new Vector[20];
	/**
	 * Set by onEnter and cleared only by onKeyPressed or onPointerDragged, so a key release that
	 * arrives before any press on this screen cannot activate an item through handleMenuItem.
	 */
	private boolean inputLocked;
	/**
	 * Vertical shift applied to the item list in the last paint (alignment plus banner height);
	 * pointer handlers subtract it together with scrollOffset to get list coordinates.
	 */
	private int contentOffset = 0;
	private Widget hoveredItem;
	/**
	 * First pointer position of the current gesture; release compares against it to tell a tap
	 * from a drag.
	 */
	private Point pressPoint;
	private Point lastDragPoint;
	private Point releasePoint;
	/**
	 * True while the pointer holds the left-corner softkey area after synthetic key code 234567
	 * was sent; cleared when the pointer moves away or lifts.
	 */
	private boolean leftKeyHeld = false;
	private boolean rightKeyHeld = false;
	private boolean firstShow = true;
	/**
	 * Screen kind set by the factories: 1 title, 2 splash, 3 main, 4 skins, 5 SMS, 7 bonus, 8
	 * account credentials, 9 text, 10 settings, 11 trophies.
	 */
	private int menuType;
	/**
	 * Badge images in the same order as Bootstrap.flags and string pairs i+7 and i+15 used by the
	 * trophies screen.
	 */
	public static Drawable[] menuIcons = new Drawable[] {
		Drawable.get(4), Drawable.get(56), Drawable.get(115), Drawable.get(49), Drawable.get(59), Drawable.get(71), Drawable.get(87), Drawable.get(89)
	};
	private static Drawable[] skinIcons = new Drawable[0];
	/**
	 * Index into skinIcons and smsSuffixes chosen on the skins screen; it must stay within
	 * smsSuffixes, which has six entries.
	 */
	private int selectedSlot;
	/**
	 * Paired with radioOffIcons by index; createSettingsRow's radioIcon argument selects the pair
	 * and must be 0, 1 or 2.
	 */
	private static final Drawable[] radioOnIcons = new Drawable[] {
		Drawable.get(9), Drawable.get(11), Drawable.get(13)
	};
	private static final Drawable[] radioOffIcons = new Drawable[] {
		Drawable.get(8), Drawable.get(10), Drawable.get(12)
	};
	private static final Drawable[] bubbleIcons = new Drawable[] {
		Drawable.get(26), Drawable.get(27), Drawable.get(28)
	};
	/**
	 * Static, so the background animation keeps its timing when one MenuScreen replaces another; a
	 * zero start time means the intro has not been played yet.
	 */
	private static long chickenStartTime = 0;
	private static long chickenTapTime = 0;
	/**
	 * Starts at -1 so the first peek cycle never equals it; paintAll compares it with the new
	 * state to detect the return to the hidden state.
	 */
	private static long chickenLastState = -1;
	private static int chickenSide = 0;
	private static int chickenPos = 0;
	private static Drawable chickenIcon = new Drawable(Main.chicken1);
	private static final Drawable chickenFrames[] = new Drawable[] {
		new Drawable(Main.chicken1),
		new Drawable(Main.chicken2)
	};
	/**
	 * Each image appears twice so the 16 entries, spread over 1250 ms, show each image for about
	 * 156 ms.
	 */
	private static final Drawable chickenBlinkFrames[] = new Drawable[] {
			Drawable.get(45),Drawable.get(45),
			Drawable.get(46),Drawable.get(46),
			Drawable.get(47),Drawable.get(47),
			Drawable.get(48),Drawable.get(48),
			Drawable.get(34),Drawable.get(34),
			Drawable.get(35),Drawable.get(35),
			Drawable.get(34),Drawable.get(34),
			Drawable.get(35),Drawable.get(35)
	};
	private Image captchaImage;
	/**
	 * Selected by selectedSlot to form the last part of the SMS text built in buildSmsText.
	 */
	private static final String smsSuffixes[] = new String[] { "2", "3", "4", "5", "6", "7" };
	private static String smsNumber = "7155";
	private String userName = "";
	private String password = "";
	private String captchaText = "";

	public MenuScreen(){
		super(1);
		// Twenty vector pairs are created up front so each slot is non-null.
		for(int i=0;i<rowItemsLeft.length;i++){
			rowItemsLeft[i] = new Vector();
			rowItemsRight[i] = new Vector();
		}
	}
	/**
	 * Moves scrollOffset linearly toward the target by the fraction of 500 elapsed units already
	 * used, freezing the in-flight position before a new target is set; e.g. from 0 toward 100
	 * after 250 units gives 50.
	 */
	private void updateScrollAnimation() {
		scrollOffset += (targetScrollOffset - scrollOffset) * (elapsed-lastScrollTime) / 500;
	}
	/**
	 * Shrinks item heights until the last item's bottom fits the visible height: first every item
	 * taller than its preferred height drops to it, then scrollable items give up the remaining
	 * excess down to their minimum height. The list is then rebuilt so positions follow the new
	 * heights.
	 */
	private void fitItemHeights(boolean allowGrow) {
		if(items.size() > 0){
			// Excess is how far the content bottom runs past the visible area; zero or less means
			// everything fits and nothing changes.
			int extra = itemAt(items.size()-1).y - visibleHeight();
			if(extra>0){
				for(int i = 0; i < items.size(); i++) {
					MenuItem mi = itemAt(i);
					if(mi.getHeight() > mi.getPreferredHeight()) {
						int oldH = mi.getHeight();
						mi.layout(mi.getPreferredHeight());
						extra -= oldH-mi.getHeight();
					}
				}
				for(int i = 0; i < items.size(); i++) {
					MenuItem mi = itemAt(i);
					if(mi.scrollable) {
						int oldH = mi.getHeight();
						// A scrollable item absorbs as much excess as it can without going below
						// its minimum; e.g. height 300, excess 80, minimum 100 lays out at 220.
						mi.layout(Math.max(mi.getHeight() - extra, mi.getMinHeight()));
						extra -= oldH-mi.getHeight();
					}
				}
				// Focus is reset because removing and re-adding items leaves the old index
				// pointing at a restacked list.
				focusIndex = 0;
				// re-add every item so that the positions are recomputed with the new heights
				Vector v=new Vector();
				for(int i=0;i<items.size();i++)
					v.addElement(itemAt(i));
				for(int i=items.size()-1;i>=0;i--)
					removeItem(i);
				// Clears the sprite manager's child list too, since addItem registers each item
				// again through onAdded.
				removeAllChildren();
				for(int i=0;i<v.size();i++){
					MenuItem mi=(MenuItem)v.elementAt(i);
					// Zeroing y lets addItem restack from scratch using the new heights.
					mi.y=0;
					addItem(mi);
				}
			}
		}
	}
	public final void onEnter() {
		inputLocked = true;
	}
	/**
	 * Gives the focused item first refusal; only when it does not consume the key does this move
	 * focus (mapped 2 backward, 4 forward) or scroll, then recenters the view on the new focus.
	 */
	public final void onKeyPressed(int key) {
		int lkey = GameView.mapKey(key);
		inputLocked = false;
		if(!itemAt(focusIndex).onKeyPressed(key)) {
			int curCompNr = focusIndex;
			if(GameView.mapKey(key) == 2) {
				// Steps backward with wrap-around, skipping non-focusable items, and stops on the
				// start index if nothing else is focusable.
				do {
					focusIndex = (focusIndex+items.size()-1)%items.size();
				} while(focusIndex != curCompNr && !itemAt(focusIndex).focusable);
				// Reaching an index not below the start means the search wrapped past the top, so
				// focus stays put and the view scrolls up a quarter screen, never below 0; e.g.
				// scrollOffset 100 with viewHeight 320 targets 20.
				if(curCompNr <= focusIndex) {
					updateScrollAnimation();
					focusIndex = curCompNr;
					lastScrollTime = elapsed;
					targetScrollOffset = Math.max(0, scrollOffset - viewHeight/4);
				}
			} else if(GameView.mapKey(key) == 4) {
				do {
					focusIndex = (focusIndex+1)%items.size();
				} while(focusIndex != curCompNr && !itemAt(focusIndex).focusable);
				// A wrap past the bottom keeps focus and scrolls down a quarter screen, capped at
				// the last item's bottom minus the visible height, and only when content
				// overflows.
				if(curCompNr >= focusIndex) {
					focusIndex = curCompNr;
					if(contentHeight() > visibleHeight()) {
						updateScrollAnimation();
						lastScrollTime = elapsed;
						targetScrollOffset = Math.min(scrollOffset + viewHeight/4, itemAt(items.size()-1).y - visibleHeight());
					}
				}
			} else {
				GameView.mapKey(lkey);
				if(menuType==10)
					this.refreshSettingsLabels();
			}
			if(curCompNr != focusIndex) {
				itemAt(curCompNr).setSelected(false);
				MenuItem cur = itemAt(focusIndex);
				cur.setSelected(true);
				updateScrollAnimation();
				// Aims to center the focused item: its top is y minus its height, so y minus half
				// the height is its middle; the result is then clamped to the scroll range.
				targetScrollOffset = cur.y - cur.getHeight()/2 - visibleHeight()/2;
				if(targetScrollOffset > (itemAt(items.size()-1).y - visibleHeight())) {
					targetScrollOffset = itemAt(items.size()-1).y - visibleHeight();
				}
				if(targetScrollOffset < 0) {
					targetScrollOffset = 0;
				}
				lastScrollTime = elapsed;
			}
		}
		updateSoftkeys();
	}
	/**
	 * On release the focused item again gets first refusal; mapped key 19 activates the focused
	 * item, otherwise the first switch handles navigation per screen kind and the second handles
	 * confirm actions.
	 */
	public final void onKeyReleased(int key) {
		int lkey = GameView.mapKey(key);
		if(!itemAt(focusIndex).onKeyReleased(key)) {
			if(lkey == 19) {
				String label = itemAt(focusIndex).getLabel();
				itemAt(focusIndex);
				handleMenuItem(label);
				return;
			}
			int mappedKey = GameView.mapKey(key);
			switch(menuType) {
			case 1: {
				// On the title screen only mapped 15 and 16 act: 15 turns sound on at the saved
				// level (10 when it was 0) and starts music, 16 sets the level to 0; both then
				// show a splash screen built from images.
				if(mappedKey != 15 && mappedKey != 16)
					break;
				int lvl = Bootstrap.getLevel();
				if(lvl==0)
					lvl=10;
				GameView.currentTrack="4fiter.mid";
				if(mappedKey == 15)
					GameView.playMusic(GameView.currentTrack, false);
				Bootstrap.setLevel(mappedKey == 15 ? lvl : 0);
				MenuScreen tm = new MenuScreen();
				tm.layoutAlign = Graphics.VCENTER;
				tm.menuType = 2;
				Drawable blank = Drawable.createCanvas();
				blank.addChild(Drawable.get(68).getWidth(), 0, Drawable.get(34), Graphics.TOP | Graphics.RIGHT);
				blank.addChild(0, Drawable.get(33).getHeight()*3/5, Drawable.get(68));
				DualPanel item = new DualPanel(null);
				item.setUpFrame(blank);
				tm.addItem(item);
				GameView.setScreen(tm, false);
				break;
			}
			case 2: {
				// The splash screen leaves for the main menu on any key release that no item
				// consumed.
				GameView.setScreen(createMainMenu(), false);
				break;
			}
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11: {
				// On these sub-screens mapped key 16, the right softkey per updateSoftkeys, goes
				// back to the previous screen.
				if(mappedKey == 16) {
					GameView.goBack();
				}
				break;
			}
			default: break;
			}
			switch(menuType) {
			case 4: {
				if(mappedKey == 15) {
					String label = itemAt(focusIndex).getLabel();
					itemAt(focusIndex);
					handleMenuItem(label);
				}
				break;
			}
			case 7: {
				if(mappedKey == 15) {
					try {
						Main.getHandle().platformRequest("http://m.promo.example");
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			}
			case 8: {
				if(mappedKey == 15) {
					// The payment thread starts only when both user name and password are
					// non-empty; run then performs the request off the UI thread.
					if(userName != null && userName.length() > 0 && password != null && password.length() > 0) {
						(new Thread(this)).start();
					}
				}
				break;
			}
			default: break;
			}
			// Settings labels are redrawn after every release because focus or toggle state may
			// have changed.
			if(menuType==10)
				this.refreshSettingsLabels();
		}

		updateSoftkeys();
	}
	private void setTopBanner(DualPanel comp) {
		topBanner = comp;
		// Centers the banner horizontally; y equals its height because components here are
		// positioned by their bottom edge.
		comp.x = (viewWidth-comp.getWidth())>>1;
		comp.y = comp.getHeight();
		comp.parent = this;
	}
	private void setLeftSoftkey(DualPanel comp) {
		leftSoftkey = comp;
		comp.x = 0;
		// Softkeys are bottom-anchored at the full view height, one in each lower corner.
		comp.y = getViewHeight();
		comp.parent = this;
	}
	private void setRightSoftkey(DualPanel comp) {
		rightSoftkey = comp;
		comp.x = viewWidth-comp.getWidth();
		comp.y = getViewHeight();
		comp.parent = this;
	}
	private int visibleHeight() {
		// Height left for the scrolled list once the banner and the taller softkey are subtracted.
		return getViewHeight()-(topBanner != null ? topBanner.getHeight() : 0)-softkeyBarsHeight();
	}
	private int softkeyBarsHeight() {
		int h = 0;
		if(leftSoftkey != null)
			h = Math.max(leftSoftkey.getHeight(), 0);
		if(rightSoftkey != null)
			h = Math.max(rightSoftkey.getHeight(), h);
		return h;
	}
	private int contentHeight() {
		// The last item's y is its bottom edge, so it equals the full stacked height of the list.
		return (items.size() == 0) ? 0 : itemAt(items.size()-1).y;
	}
	public final void paintAll(Graphics g) {
		GameView.statusNote="paint a";
		GameView.statusNote="paint b";
		// The animated figure is skipped on the title and splash screens.
		boolean allowChickenForComp = (menuType != 2) && (menuType != 1);
		GameView.statusNote="paintBg a";
		final int sh = GameView.getInstance().getViewHeight();
		g.setColor(0x326757);
		g.fillRect(0, 0, 240, sh);
		int vis = sh - Drawable.get(53).getHeight()/2;
		// Draws drifting bubbles in rows spaced by a y-dependent step; each row's type comes from
		// y, and types are drawn from last to first so type 0 ends up on top.
		for(int i = bubbleIcons.length - 1; i >= 0; i--) {
			int type;
			for(int y = (bubbleIcons[0].getHeight()<<1)/3; y < vis; y += (5 + (y % 7)) * bubbleIcons[type].getHeight() / 8) {
				type = (y % 13) % bubbleIcons.length;
				if(type == i) {
					// Each row starts at a y-derived x and drifts right at 240*(5-type)/60000
					// pixels per ms, i.e. 20 px/s for type 0 and 12 px/s for type 2, wrapping over
					// 240 plus the icon width so it re-enters from behind the left edge.
					long x = ((y % 23 * 240 / 23) + (System.currentTimeMillis() * 240 * (2 + bubbleIcons.length - type) / 60000)) % (240 + bubbleIcons[type].getWidth());
					bubbleIcons[type].paint(g, (int)x - bubbleIcons[type].getWidth(), y, Graphics.BOTTOM | Graphics.LEFT);
				}
			}
		}
		GameView.statusNote="paintBg b";
		Drawable.get(53).paint(g, 0, sh, Graphics.BOTTOM | Graphics.LEFT);
		if(!Main.reduced) {
			Drawable.get(63).paint(g, 0, 0, Graphics.TOP | Graphics.LEFT);
			Drawable.get(64).paint(g, 240, 0, Graphics.TOP | Graphics.RIGHT);
		}
		if(allowChickenForComp) {
			GameView.statusNote="paintBg c";
			// The first paint that shows the figure stamps the intro start time and picks a side.
			if(chickenStartTime == 0) {
				chickenStartTime = System.currentTimeMillis();
				randomizeChickenSide();
			}
			int chickenXPos=chickenX();
			Drawable chicken=(System.currentTimeMillis() / 250) % 2 == 0 ? Drawable.get(32) : Drawable.get(33);
			GameView.statusNote="paintBg ca";
			// During the first 600 ms the intro animation frames replace the two-frame idle cycle,
			// which otherwise toggles every 250 ms.
			if(System.currentTimeMillis() - chickenStartTime < 600) {
				int frame = (int)((System.currentTimeMillis() - chickenStartTime) * Animation.intro.frames.length / 600);
				chicken = Animation.intro.frames[Math.max(0, Math.min(frame, Animation.intro.frames.length))];
			}
			GameView.statusNote="paintBg cb";
			// A tap recorded in chickenTapTime plays the blink sequence for 1250 ms, overriding
			// the idle or intro frame.
			if(System.currentTimeMillis()-chickenTapTime < 1250)
				chicken=chickenBlinkFrames[(int) ((System.currentTimeMillis() - chickenTapTime) * chickenBlinkFrames.length / 1250)];
			GameView.statusNote="paintBg cc";
			chicken.paint(g, chickenXPos+chicken.getWidth()/2, chickenY(), Graphics.BOTTOM | Graphics.HCENTER);
			if(!Main.samsung) {
				// peeking chicken cycle: hidden, coming out, waving, going back
				int time = (int)(System.currentTimeMillis()%6500);
				int lastState = 0;
				if(time > 3500) {
					lastState++;
					time -= 3500;
					if(time > 1500) {
						lastState++;
						time -= 1500;
						if(time > 1000) {
							lastState++;
							time -= 1000;
						}
					}
				}
				GameView.statusNote="paintBg d";
				// A new side is chosen each time the cycle re-enters the hidden state, so the
				// figure peeks from a different edge on the next cycle.
				if(chickenLastState != lastState) {
					if(lastState==0)
						randomizeChickenSide();
				}
				// While waving, frames alternate every 150 ms (time*2/300 mod 2).
				chicken = (lastState == 2) ? chickenFrames[(time * chickenFrames.length / 300) % chickenFrames.length] : chickenIcon;
				Sprite sp = new Sprite(chicken.image);
				// Peeks out to two thirds of its height; e.g. height 60 gives 40, and 750 ms into
				// state 1 gives 20.
				int how_far = (chicken.getHeight()<<1)/3;
				switch(lastState) {
				case 0: {
					how_far = 0; break;
				}
				case 1:
					how_far = how_far * time / 1500;
					break;
				case 3:
					how_far -= how_far * time / 500;
					break;
				default: break;
				}
				GameView.statusNote="paintBg e";
				// Each side places the sprite at the matching screen edge and rotates it so it
				// faces into the screen.
				switch(chickenSide) {
				case 0:
					sp.setPosition(240 - how_far, chickenPos);
					sp.setTransform(Sprite.TRANS_ROT270);
					break;
				case 1:
					sp.setPosition(chickenPos, sh - how_far);
					break;
				case 2:
					sp.setPosition(how_far, chickenPos);
					sp.setTransform(Sprite.TRANS_ROT90);
					break;
				case 3:
					sp.setPosition(chickenPos+chicken.getWidth(), how_far);
					sp.setTransform(Sprite.TRANS_ROT180);
					break;
				default: break;
				}
				GameView.statusNote="paintBg f";
				chickenLastState = lastState;
				sp.paint(g);
				GameView.statusNote="paintBg g";
			}
		}
		if(this.items.size()<=0)return;
		GameView.statusNote="paint c";
		contentOffset = 0;
		// Alignment offsets apply only when the whole list fits; e.g. visible 260 and content 160
		// give a VCENTER offset of 50 or a BOTTOM offset of 100.
		if(itemAt(items.size() - 1).y < visibleHeight()) {
			if(layoutAlign == Graphics.VCENTER)
				contentOffset = (visibleHeight() - itemAt(items.size() - 1).y) >> 1;
			if(layoutAlign == Graphics.BOTTOM)
				contentOffset = (visibleHeight() - itemAt(items.size() - 1).y);
		}
		GameView.statusNote="paint e";
		if(topBanner != null){
			contentOffset += topBannerHeight();
		}
		GameView.statusNote="paint f";
		g.translate(0, contentOffset);
		int scrollY;
		// Once 500 units have passed the animation is committed to scrollOffset, otherwise the
		// interpolated position is used for this frame only.
		if(elapsed - this.lastScrollTime >= 500) {
			scrollY = scrollOffset = targetScrollOffset;
		} else {
			scrollY = (int)(scrollOffset + (targetScrollOffset - scrollOffset) * (elapsed-this.lastScrollTime) / 500);
		}
		GameView.statusNote="paint g";
		GameView.pushClip(g);
		// Clips to the list area so scrolled items do not draw over the softkeys; the translations
		// are undone in reverse order so the softkeys and banner paint in screen coordinates.
		g.setClip(0, 0, viewWidth, visibleHeight());
		g.translate(0, -scrollY);
		super.paintAll(g);
		GameView.statusNote="paint h";
		g.translate(0, scrollY);
		GameView.popClip(g);
		g.translate(0, -contentOffset);
		if(leftSoftkey != null)
			leftSoftkey.paint(g);
		if(rightSoftkey != null)
			rightSoftkey.paint(g);
		if(topBanner != null)
			topBanner.paint(g);
		GameView.statusNote="paint i";
		// A scroll bar appears only when content overflows; its range is the last item's bottom
		// minus the visible height.
		if(contentHeight() > visibleHeight()) {
			ScrollItem.drawScrollBar(g, getViewWidth()-Drawable.get(110).getWidth(), topBannerHeight(), visibleHeight(), scrollOffset, itemAt(items.size()-1).y - visibleHeight(), Drawable.createBlank(0, 0), Drawable.createBlank(0, 0), Drawable.get(96), Drawable.get(110));
		}
		GameView.statusNote="paint j";
		if(menuType == 2)
			Main.fonts[0].drawString(g, "\u00a9 Acme Studio", getViewWidth()/2, getViewHeight(), Graphics.BOTTOM|Graphics.HCENTER);
		GameView.statusNote="/paint";
	}

	public final void updateAll(int delta) {
		GameView.statusNote="update";
		super.updateAll(delta);
		GameView.statusNote="/update";
	}
	/**
	 * Appends an item and sets y to its bottom edge: previous bottom plus its own height plus a
	 * 3-pixel gap, e.g. heights 40 then 30 give y values 43 and 76.
	 */
	private void addItem(MenuItem menuItem_) {
		int i = items.size();
		items.insertElementAt(menuItem_, i);
		onAdded(0, menuItem_);
		menuItem_.x = Drawable.layoutX(viewWidth, 1, menuItem_.getWidth());
		if(i > 0) {
			menuItem_.y = itemAt(i - 1).y + menuItem_.getHeight() + 3;
		} else {
			menuItem_.y = menuItem_.getHeight() + 3;
			// The first item takes focus when focusable; later focusable items take it while the
			// focused one is not.
			if(menuItem_.focusable) {
				focusIndex = i;
				menuItem_.setSelected(true);
			}
		}
		int y = menuItem_.y + 3;
		// Restacks any items after the new one; with appends at the end this loop does not run.
		for(int j = i+1; j < items.size(); j++) {
			menuItem_ = itemAt(j);
			menuItem_.y = y+menuItem_.getHeight();
			y += menuItem_.getHeight() + 3;
		}
		if(!itemAt(focusIndex).focusable && menuItem_.focusable) {
			focusIndex = i;
			itemAt(focusIndex).setSelected(true);
		}
	}
	private MenuItem itemAt(int i) {
		return (MenuItem)items.elementAt(i);
	}
	/**
	 * Marks the item removed and pulls every later item up, starting from the removed item's top
	 * edge.
	 */
	private void removeItem(int index) {
		MenuItem removedItem = itemAt(index);
		removedItem.removed = true;
		int y = removedItem.y - removedItem.getHeight();
		items.removeElementAt(index);
		for(int i = index; i < items.size(); i++) {
			removedItem = itemAt(i);
			removedItem.y = y+removedItem.getHeight();
			y += removedItem.getHeight() + 3;
		}
	}
	/**
	 * Moves selection to the item under the point when it differs from the last hovered one, and
	 * offers a tap within 2 pixels of the press point to the item as pseudo key 123456.
	 */
	private void handleHover(int x, int y) {
		Widget item = spriteAt(x, y);
		if(item != hoveredItem) {
			if(hoveredItem instanceof MenuItem)
				((MenuItem)hoveredItem).setSelected(false);
			if(item instanceof MenuItem) {
				for(int i = 0; i < items.size(); i++) {
					if(item == itemAt(i)) {
						if(itemAt(focusIndex).selected)
							itemAt(focusIndex).setSelected(false);
						focusIndex = i;
						itemAt(focusIndex).setSelected(true);
						if(itemAt(focusIndex) instanceof MenuItem && Math.abs(x-pressPoint.x) < 2 && Math.abs(y-pressPoint.y) < 2
								&& !itemAt(focusIndex).onKeyPressed(123456)) {
							itemAt(focusIndex);
						}
					}
				}
			}
			hoveredItem = item;
		}
	}
	private int topBannerHeight() {
		return topBanner != null ? topBanner.getHeight() : 0;
	}
	static int softkeyHeight() {
		return Drawable.get(14).getHeight();
	}
	static int softkeyWidth() {
		return Drawable.get(14).getWidth();
	}
	/**
	 * Starts a gesture: a touch in either bottom corner is forwarded as a synthetic key (234567
	 * left, 345678 right), the point is stored as both press and drag origin, and the item under
	 * it is hovered in list coordinates.
	 */
	public final void onPointerDragged(int x, int y) {
		inputLocked = false;
		// soft key areas in the bottom corners
		if(x <= softkeyWidth() && y >= getViewHeight()-softkeyHeight()) {
			(GameView.getInstance()).keyPressed(234567);
			leftKeyHeld = true;
		}
		if(x >= getViewWidth()-softkeyWidth() && y >= getViewHeight()-softkeyHeight()) {
			(GameView.getInstance()).keyPressed(345678);
			rightKeyHeld = true;
		}
		pressPoint = lastDragPoint = new Point(x, y);
		int localY = y-(contentOffset-scrollOffset);
		handleHover(x, localY);
		Widget hit = spriteAt(x, localY);
		if(hit instanceof MenuItem) {
			((MenuItem)hit).onPointerDragged(x, localY);
		}
		updateSoftkeys();
		// A touch that hits no item is checked against the figure's box, bottom-anchored at
		// chickenX, chickenY, to start the blink animation.
		if(hoveredItem == null) {
			int px = pressPoint.x;
			int py = pressPoint.y;
			if(px > chickenX() && px < chickenX() + Drawable.get(32).getWidth() && py <= chickenY() && py > chickenY() - Drawable.get(32).getHeight()){
				chickenTapTime=System.currentTimeMillis();
			}
		}
	}
	/**
	 * Follows pointer movement: scrolls by the vertical distance since the last point, clamped to
	 * the scroll range, and sets lastScrollTime 500 units back so paintAll uses the new position
	 * at once; e.g. last y 200, new y 180 scrolls 20 down.
	 */
	public final void onPointerPressed(int x, int y) {
		lastScrollTime = elapsed-500;
		scrollOffset = Math.max(0, Math.min(itemAt(items.size()-1).y - visibleHeight(), scrollOffset + lastDragPoint.y-y));
		targetScrollOffset = scrollOffset;
		lastDragPoint = new Point(x, y);
		int localY = y-(contentOffset-scrollOffset);
		handleHover(x, localY);
		Widget hit = spriteAt(x, localY);
		if(hit instanceof MenuItem) {
			MenuItem hoveredMenuItem = (MenuItem)hit;
			if(hit != hoveredItem) {
				hoveredMenuItem.onPointerPressed(x, localY);
			}
			hoveredMenuItem.onPointerReleased(x, localY);
		}
		// Leaving the left corner releases the held softkey by clearing GameView.lastKey when it
		// still maps to 15, so the softkey stops showing pressed.
		if((x > softkeyWidth() || y < getViewHeight()-softkeyHeight()) && leftKeyHeld) {
			if(GameView.mapKey(GameView.lastKey) == 15) {
				GameView.lastKey = 0;
			}
			leftKeyHeld = false;
		}
		if((x < getViewWidth()-softkeyWidth() || y < getViewHeight()-softkeyHeight()) && rightKeyHeld) {
			if(GameView.mapKey(GameView.lastKey) == 16) {
				GameView.lastKey = 0;
			}
			rightKeyHeld = false;
		}
		updateSoftkeys();
	}
	/**
	 * Ends a gesture: corner releases become synthetic key releases, and a release within 8 pixels
	 * of the press point counts as a tap that activates the hovered item unless it consumes pseudo
	 * key 123456.
	 */
	public final void onPointerReleased(int x, int y) {
		GameView.lastKey = 0;
		if(x <= softkeyWidth() && y >= getViewHeight()-softkeyHeight()) {
			(GameView.getInstance()).keyReleased(234567);
			leftKeyHeld = false;
		}
		if(x >= getViewWidth()-softkeyWidth() && y >= getViewHeight()-softkeyHeight()) {
			(GameView.getInstance()).keyReleased(345678);
			rightKeyHeld = false;
		}
		spriteAt(x, y);
		releasePoint = new Point(x, y);
		if(hoveredItem instanceof MenuItem) {
			MenuItem released = (MenuItem)hoveredItem;
			if(Math.abs(releasePoint.x-pressPoint.x) < 8 && Math.abs(releasePoint.y-pressPoint.y) < 8 && !released.onKeyReleased(123456)) {
				handleMenuItem(released.getLabel());
			}
			released.setSelected(false);
		}
		hoveredItem = null;
		updateSoftkeys();
		switch(menuType) {
		// The splash screen leaves for the main menu on any pointer release.
		case 2: {
				GameView.setScreen(createMainMenu(), false);
				break;
			}
		default: break;
		}
		// Clearing both points makes updateSoftkeys rely on key state alone until the next
		// gesture.
		pressPoint = null;
		lastDragPoint = null;
	}
	/**
	 * Releases this screen's item graphics and reloads or resets the shared images the menus use,
	 * loading the blink images only when GameView.pointerDown is set, then turns Drawable caching
	 * off.
	 */
	public final void onExit() {
		GameView.statusNote="onShow";
		for(int i = 0; i < items.size(); i++) {
			itemAt(i).release();
		}
		if(topBanner != null)
			topBanner.release();
		if(leftSoftkey != null)
			leftSoftkey.release();
		if(rightSoftkey != null)
			rightSoftkey.release();
		for(int i = 0; i < bubbleIcons.length; i++){
			bubbleIcons[i].reset();
		}
		Drawable.load(53);
		if(!Main.reduced) {
			Drawable.load(63);
			Drawable.load(64);
			if(GameView.pointerDown){
				Drawable.load(45);
				Drawable.load(46);
				Drawable.load(47);
				Drawable.load(48);
				Drawable.load(34);
				Drawable.load(35);
			}
			Drawable.load(30);
			Drawable.load(31);
			Drawable.load(32);
			Drawable.load(33);
		}
		Drawable.load(14);
		Drawable.load(15);
		Drawable.load(52);
		for(int i = 0; i < radioOffIcons.length; i++){
			radioOffIcons[i].reset();
			radioOnIcons[i].reset();
		}
		Drawable.load(96);
		Drawable.load(110);
		if(!Main.reduced) {
			Drawable.get(117).reset();
			Drawable.get(118).reset();
			Drawable.get(119).reset();
			Drawable.get(120).reset();
			Drawable.get(101).reset();
			Drawable.get(102).reset();
			Drawable.get(103).reset();
			Drawable.get(104).reset();
		}
		for(int i=0;i<menuIcons.length;i++){
			menuIcons[i].reset();
		}
		Drawable.setCaching(false);
		if(firstShow) {
			firstShow = false;
		}
		GameView.statusNote="/onShow";
	}
	/**
	 * Title screen: a centered text banner with two softkeys whose releases choose sound on or off
	 * in onKeyReleased.
	 */
	public static final MenuScreen createTitleMenu() {
		MenuScreen tm = new MenuScreen();
		tm.layoutAlign = Graphics.VCENTER;
		tm.menuType = 1;
		tm.addItem(createTextBanner(Strings.get(0)));
		tm.setLeftSoftkey(createSoftkey(Strings.get(49)));
		tm.setRightSoftkey(createSoftkey(Strings.get(50)));
		return tm;
	}
	/**
	 * Main menu: an image spacer then five rows whose keys are the labels handleMenuItem
	 * dispatches on; the last argument picks the radio icon pair.
	 */
	public static final MenuScreen createMainMenu() {
		GameView.statusNote="createMainMenu";
		// In reduced mode the cached drawables are cleared before building.
		if(Main.reduced){
			Drawable.clearCache();
		}
		MenuScreen menu = new MenuScreen();
		menu.layoutAlign = Graphics.TOP;
		menu.menuType = 3;
		DualPanel blankItem = new DualPanel(null);
		blankItem.setUpFrame(Drawable.get(68));
		menu.addItem(blankItem);
		menu.addItem(createSettingsRow(Strings.get(48), "graj", 0));
		menu.addItem(createSettingsRow(Strings.get(26), "trofea", 0));
		menu.addItem(createSettingsRow(Strings.get(55), "ustawienia", 2));
		menu.addItem(createSettingsRow(Strings.get(43), "o grze", 0));
		menu.addItem(createSettingsRow("#1" + Strings.get(56), "wyj\u015bcie", 1));
		GameView.statusNote="/createMainMenu";
		return menu;
	}
	/**
	 * Trophies: stacks score lines and eight badges onto one canvas, each child anchored at the
	 * canvas's current height, and shows it in a ScrollItem whose viewport is no taller than the
	 * visible area.
	 */
	private static MenuScreen createTrophiesMenu() {
		MenuScreen tm = new MenuScreen();
		tm.layoutAlign = Graphics.TOP;
		tm.menuType = 11;
		tm.setRightSoftkey(createSoftkey(Strings.get(57)));
		Drawable bm = Drawable.createCanvas();
		bm.setWidth(216);
		bm.addChild(bm.getWidth()/2, bm.getHeight(), Drawable.get(9), Graphics.TOP | Graphics.HCENTER);
		bm.addChild(bm.getWidth()/2, bm.getHeight()-(Drawable.get(9).getHeight()<<1)/3, Drawable.createText(Strings.get(23), Main.fonts, null, bm.getWidth(), 1, true), Graphics.VCENTER | Graphics.HCENTER);
		bm.addChild(bm.getWidth()/2, bm.getHeight(), Drawable.createText(Strings.get(24), Main.fonts, new String[] {
			Bootstrap.bestScore+""
		}, bm.getWidth(), 1, true), Graphics.TOP | Graphics.HCENTER);
		bm.addChild(bm.getWidth()/2, bm.getHeight(), Drawable.createText(Strings.get(25), Main.fonts, new String[] {
			Bootstrap.bestCount+""
		}, bm.getWidth(), 1, true), Graphics.TOP | Graphics.HCENTER);
		bm.addChild(bm.getWidth()/2, bm.getHeight(), Drawable.createText(Strings.get(5), Main.fonts, new String[] {
			Bootstrap.total+""
		}, bm.getWidth(), 1, true), Graphics.TOP | Graphics.HCENTER);
		bm.addChild(bm.getWidth()/2, bm.getHeight(), Drawable.get(9), Graphics.TOP | Graphics.HCENTER);
		bm.addChild(bm.getWidth()/2, bm.getHeight()-(Drawable.get(9).getHeight()<<1)/3, Drawable.createText(Strings.get(26), Main.fonts, null, bm.getWidth(), 1, true), Graphics.VCENTER | Graphics.HCENTER);
		for(int i=0;i<8;i++){
			Drawable badgeIcon=menuIcons[i];
			// Badges whose flag is false are drawn from a new Drawable built from the image
			// instead of the shared icon.
			if(!Bootstrap.flags[i])
				badgeIcon=new Drawable(Drawable.fromImage(badgeIcon.image));
			bm.addChild(0, bm.getHeight(), badgeIcon, Graphics.TOP | Graphics.LEFT);
			bm.addChild(badgeIcon.getWidth(), bm.getHeight()-badgeIcon.getHeight(), Drawable.createText(Strings.get(i+7)+'\n'+Strings.get(i+15), Main.fonts, null, bm.getWidth()-badgeIcon.getWidth(), 4, true), Graphics.TOP | Graphics.LEFT);
		}
		ScrollItem sm = new ScrollItem(null);
		sm.setUpFrame(new Drawable(bm.getWidth(), Math.min(tm.visibleHeight(), bm.getHeight())));
		sm.setFrame(bm);
		tm.addItem(sm);
		// Run after adding the item so the scroll viewport shrinks if it still overflows.
		tm.fitItemHeights(true);
		return tm;
	}
	/**
	 * Builds a text screen of menu type 9: the text sits in a ScrollItem over a tiled background
	 * whose height is the space between banner and image 53, capped at the text height.
	 */
	private static MenuScreen createMenuText(String text, SpriteManager owner, Drawable icon) {
		GameView.statusNote="createTextDisplayerMenu a";
		System.out.println("createTextDisplayerMenu a");
		MenuScreen tm = new MenuScreen();
		tm.layoutAlign = Graphics.TOP;
		tm.menuType = 9;
		GameView.statusNote="createTextDisplayerMenu b";
		System.out.println("createTextDisplayerMenu b");
		GameView.statusNote="createTextDisplayerMenu c";
		System.out.println("createTextDisplayerMenu c");
		tm.setRightSoftkey(createSoftkey(Strings.get(57)));
		ScrollItem sm = new ScrollItem(null);
		Drawable tile = Drawable.get(52);
		GameView.statusNote="createTextDisplayerMenu ca";
		System.out.println("createTextDisplayerMenu ca");
		Drawable textFrame = Drawable.createText(text, Main.fonts, null, tile.getWidth()*9/10, 4, true);
		GameView.statusNote="createTextDisplayerMenu cb";
		System.out.println("createTextDisplayerMenu cb");
		Drawable panel = new Drawable(tile.getWidth(), tm.visibleHeight() + tm.softkeyBarsHeight() - Drawable.get(53).getHeight());
		panel.setHeight(Math.min(panel.getHeight(), textFrame.getHeight()));
		GameView.statusNote="createTextDisplayerMenu d";
		System.out.println("createTextDisplayerMenu d");
		// tile the background, mirroring some tiles for variety
		for(int i = 0; i < (panel.getHeight() + tile.getHeight() - 1) / tile.getHeight(); i++) {
			Drawable part = new Drawable(tile.image);
			part.setMirrored((i * 3 + i % 4 + i % 3) % 2 == 0);
			panel.addChild(0, i * tile.getHeight(), part);
		}
		GameView.statusNote="createTextDisplayerMenu e";
		System.out.println("createTextDisplayerMenu e");
		sm.setUpFrame(panel);
		// Text shorter than the viewport is centered vertically instead of top-aligned.
		if(sm.viewFrame.getHeight() > textFrame.getHeight()) {
			tm.layoutAlign = Graphics.VCENTER;
		}
		GameView.statusNote="createTextDisplayerMenu f";
		System.out.println("createTextDisplayerMenu f");
		sm.setFrame(textFrame);
		tm.addItem(sm);
		GameView.statusNote="createTextDisplayerMenu g";
		System.out.println("createTextDisplayerMenu g");
		return tm;
	}
	/**
	 * Bonus screen: a banner, two softkeys and a scrollable canvas with an image above wrapped
	 * text; mapped key 15 opens a platform request.
	 */
	private static MenuScreen createBonusMenu() {
		MenuScreen tm = new MenuScreen();
		tm.layoutAlign = Graphics.TOP;
		tm.menuType = 7;
		tm.setTopBanner(createTextBanner(Strings.get(51)));
		tm.setRightSoftkey(createSoftkey(Strings.get(57)));
		tm.setLeftSoftkey(createSoftkey(Strings.get(62)));
		Drawable bm = Drawable.createCanvas();
		bm.setWidth(216);
		bm.addChild(bm.getWidth()/2, bm.getHeight(), Drawable.get(16), Graphics.TOP | Graphics.HCENTER);
		bm.addChild(bm.getWidth()/2, bm.getHeight(), Drawable.createText(Strings.get(63), Main.fonts, null, 216, 1, true), Graphics.TOP | Graphics.HCENTER);
		ScrollItem sm = new ScrollItem(null);
		sm.setUpFrame(Drawable.createBlank(bm.getWidth(), bm.getHeight()));
		sm.setFrame(bm);
		tm.addItem(sm);
		return tm;
	}
	/**
	 * Redraws the two toggle rows found by label; in reduced mode text with the highlight font
	 * when focused, otherwise images chosen by focus and on/off state, where level 0 means sound
	 * off.
	 */
	private void refreshSettingsLabels() {
		for(int i = 0; i < items.size(); i++) {
			if(itemAt(i).getLabel() != null && itemAt(i).getLabel().equals("d\u017awi\u0119k")) {
				ToggleItem row = (ToggleItem)itemAt(i);
				if(Main.reduced) {
					Font font = Main.fonts[i == focusIndex ? GameScreen.highlightFont : 0];
					row.setFrame(new Drawable(Strings.get(46) + " " + Strings.get(Bootstrap.getLevel() > 0 ? 3 : 4), font));
				} else if(i == focusIndex) {
					row.setFrame(Drawable.get(Bootstrap.getLevel() == 0 ? 101 : 103));
				} else {
					row.setFrame(Drawable.get(Bootstrap.getLevel() == 0 ? 102 : 104));
				}
			}
			if(itemAt(i).getLabel() != null && itemAt(i).getLabel().equals("wibracje")) {
				ToggleItem row = (ToggleItem)itemAt(i);
				if(Main.reduced) {
					Font font = Main.fonts[i == focusIndex ? GameScreen.highlightFont : 0];
					row.setFrame(new Drawable(Strings.get(47) + " " + Strings.get(Bootstrap.isEnabled() ? 3 : 4), font));
				} else if(i == focusIndex) {
					row.setFrame(Drawable.get(Bootstrap.isEnabled() ? 119 : 117));
				} else {
					row.setFrame(Drawable.get(Bootstrap.isEnabled() ? 120 : 118));
				}
			}
		}
	}
	/**
	 * One selectable entry per skin image, each framed by a 2-pixel border that is black when up
	 * and white when down.
	 */
	private static MenuScreen createWallpapersMenu() {
		MenuScreen tm = new MenuScreen();
		tm.layoutAlign = Graphics.TOP;
		tm.menuType = 4;
		tm.setTopBanner(createTextBanner(Strings.get(53)));
		tm.setRightSoftkey(createSoftkey(Strings.get(57)));
		tm.setLeftSoftkey(createSoftkey(Strings.get(29)));
		for(int i = 0; i < skinIcons.length; i++) {
			ToggleItem row = new ToggleItem(null);
			row.setFrame(skinIcons[i]);
			Drawable up = new Drawable(skinIcons[i].getWidth() + 4, skinIcons[i].getHeight() + 4);
			up.addChild(0, 0, Drawable.createRect(up.getWidth(), up.getHeight(), 0));
			up.addChild(2, 2, Drawable.createRect(up.getWidth() - 4, up.getHeight() - 4, 0x326757));
			row.setUpFrame(up);
			Drawable down = new Drawable(skinIcons[i].getWidth() + 4, skinIcons[i].getHeight() + 4);
			down.addChild(0, 0, Drawable.createRect(down.getWidth(), down.getHeight(), 0xFFFFFF));
			down.addChild(2, 2, Drawable.createRect(down.getWidth() - 4, down.getHeight() - 4, 0x326757));
			row.setDownFrame(down);
			tm.addItem(row);
		}
		return tm;
	}
	/**
	 * Credentials screen (menu type 8): image, prompt, user input, prompt and password input, so
	 * the user row is item 2, which openTextBox relies on for its length limit.
	 */
	private static MenuScreen createSkycashMenu(int selectedSlot_) {
		MenuScreen tm = new MenuScreen();
		tm.selectedSlot = selectedSlot_;
		tm.layoutAlign = Graphics.VCENTER;
		tm.menuType = 8;
		tm.setRightSoftkey(createSoftkey(Strings.get(57)));
		tm.setLeftSoftkey(createSoftkey(Strings.get(67)));
		DualPanel item = new DualPanel(null);
		item.setFrame(Drawable.get(100));
		tm.addItem(item);
		item = new DualPanel(null);
		item.setFrame(Drawable.createText(Strings.get(76), Main.fonts, null, 216, 1, true));
		tm.addItem(item);
		tm.addItem(createInputRow(Bootstrap.accountName, "input user"));
		item = new DualPanel(null);
		item.setFrame(Drawable.createText(Strings.get(75), Main.fonts, null, 216, 1, true));
		tm.addItem(item);
		// The password row shows one asterisk per saved token character, while the real token goes
		// into the password field.
		String password = "";
		for(int i=0;i<Bootstrap.accountToken.length();i++)
			password+="*";
		tm.addItem(createInputRow(password, "input passwd"));
		tm.userName = Bootstrap.accountName;
		tm.password = Bootstrap.accountToken;
		return tm;
	}
	/**
	 * Confirmation for the chosen skin: its image with a white border, a text line and an "sms"
	 * row whose activation starts run.
	 */
	private static MenuScreen createSmsMenu(int selectedSlot_) {
		MenuScreen tm = new MenuScreen();
		tm.selectedSlot = selectedSlot_;
		tm.layoutAlign = Graphics.TOP;
		tm.menuType = 5;
		tm.setTopBanner(createTextBanner(Strings.get(52)));
		tm.setRightSoftkey(createSoftkey(Strings.get(57)));
		DualPanel item = new DualPanel(null);
		item.setFrame(skinIcons[selectedSlot_]);
		Drawable background = new Drawable(skinIcons[selectedSlot_].getWidth() + 4, skinIcons[selectedSlot_].getHeight() + 4);
		background.addChild(0, 0, Drawable.createRect(background.getWidth(), background.getHeight(), 0xFFFFFF));
		background.addChild(2, 2, Drawable.createRect(background.getWidth() - 4, background.getHeight() - 4, 0x326757));
		item.setUpFrame(background);
		tm.addItem(item);
		item = new DualPanel(null);
		item.setFrame(Drawable.createText(Strings.get(58), Main.fonts, null, 216, 1, true));
		tm.addItem(item);
		tm.addItem(createSettingsRow(Strings.get(1), "sms", 2));
		return tm;
	}
	/**
	 * Dispatches on the activated item's label, then applies screen-wide rules: on the skins
	 * screen any activation opens the SMS screen for the focused index, settings relabel, and the
	 * splash goes to the main menu.
	 */
	private void handleMenuItem(String label) {
		if(inputLocked)
			return;
		if(label != null) {
			if(label.equals("graj")) {
				GameView.setScreen(new GameScreen(), true);
			}
			if(label.equals("ustawienia")) {
				MenuScreen tm = new MenuScreen();
				tm.layoutAlign = Graphics.VCENTER;
				tm.menuType = 10;
				tm.setTopBanner(createTextBanner(Strings.get(55)));
				tm.setRightSoftkey(createSoftkey(Strings.get(57)));
				ToggleItem row = new ToggleItem("d\u017awi\u0119k");
				row.setUpFrame(GameScreen.buildMenuPanel());
				row.setFrame(Drawable.get(101));
				tm.addItem(row);
				row = new ToggleItem("wibracje");
				row.setUpFrame(GameScreen.buildMenuPanel());
				row.setFrame(Drawable.get(117));
				tm.addItem(row);
				tm.refreshSettingsLabels();
				GameView.setScreen(tm, false);
			}
			// run checks menuType, so only the SMS screen (5) sends a message from this thread.
			if(label.equals("sms")) {
				(new Thread(this)).start();
			}
			if(label.equals("wyj\u015bcie")) {
				Main.getHandle().destroyApp(true);
			}
			if(label.equals("tapety")) {
				GameView.setScreen(createWallpapersMenu(), false);
			}
			if(label.equals("bonus")) {
				GameView.setScreen(createBonusMenu(), false);
			}
			if(label.equals("trofea")) {
				GameView.setScreen(createTrophiesMenu(), false);
			}
			if(label.equals("skycash")) {
				GameView.setScreen(createSkycashMenu(selectedSlot), false);
			}
			// Both input rows open a TextBox; commandAction later stores the result by the focused
			// row's label.
			if(label.equals("input user")) {
				openTextBox(TextField.NUMERIC, Bootstrap.accountName);
			}
			if(label.equals("input passwd")) {
				openTextBox(TextField.PASSWORD, Bootstrap.accountToken);
			}
			if(label.equals("input captcha")) {
				openTextBox(TextField.ANY, captchaText);
			}
			if(label.equals("wibracje")) {
				Bootstrap.setEnabled(!Bootstrap.isEnabled());
			}
			if(label.equals("d\u017awi\u0119k")) {
				// Sound toggles between off (0) and level 10.
				Bootstrap.setLevel(Bootstrap.getLevel()==0?10:0);
			}
			if(label.equals("o grze")) {
				MenuScreen m = createMenuText(Strings.get(44), this, null);
				m.setTopBanner(createTextBanner(Strings.get(43)));
				GameView.setScreen(m, false);
			}
		}
		if(menuType == 4) {
			MenuScreen tm = createSmsMenu(focusIndex);
			GameView.setScreen(tm, false);
		}
		if(menuType==10)
			this.refreshSettingsLabels();
		if(menuType == 2) {
			GameView.setScreen(createMainMenu(), false);
		}
	}
	/**
	 * Each call resets both softkeys to image 14 and swaps in image 15 when the last pointer
	 * position is in the matching corner or the last key maps to 15 (left) or 16 (right).
	 */
	private void updateSoftkeys() {
		if(leftSoftkey != null) {
			leftSoftkey.setUpFrame(Drawable.get(14));
		}
		if(rightSoftkey != null) {
			rightSoftkey.setUpFrame(Drawable.get(14));
		}
		if(leftSoftkey != null && (lastDragPoint != null &&
								   lastDragPoint.x < softkeyWidth() && lastDragPoint.y > getViewHeight()-softkeyHeight() ||
								  GameView.mapKey(GameView.lastKey) == 15)) {
			leftSoftkey.setUpFrame(Drawable.get(15));
		}
		if(rightSoftkey != null && (lastDragPoint != null &&
									lastDragPoint.x > getViewWidth()-softkeyWidth() && lastDragPoint.y > getViewHeight()-softkeyHeight() ||
								   GameView.mapKey(GameView.lastKey) == 16)) {
			rightSoftkey.setUpFrame(Drawable.get(15));
		}
	}
	/**
	 * The text frame is made 5/4 of the key image's height.
	 */
	private static DualPanel createSoftkey(String string) {
		DualPanel key = new DualPanel(null);
		key.setUpFrame(Drawable.get(14));
		key.setFrame(Drawable.createText(string, Main.fonts, null, 240, 1, true));
		key.frame2.setHeight(key.upFrame.getHeight()*5/4);
		return key;
	}
	private static DualPanel createTextBanner(String string) {
		DualPanel banner = new DualPanel(null);
		banner.setUpFrame(Drawable.get(9));
		banner.setFrame(Drawable.createText(string, Main.fonts, null, 240, 1, true));
		banner.frame2.setHeight((banner.upFrame.getHeight()<<1)/3);
		return banner;
	}
	/**
	 * radioIcon picks the matching on/off icon pair for the up and down frames.
	 */
	private static ToggleItem createSettingsRow(String string, String key, int radioIcon) {
		ToggleItem row = new ToggleItem(key);
		row.setUpFrame(radioOnIcons[radioIcon]);
		row.setDownFrame(radioOffIcons[radioIcon]);
		row.setFrame(Drawable.createText(string, Main.fonts, null, 240, 1, true));
		row.frame2.setHeight((row.upFrame.getHeight()<<1)/3);
		return row;
	}
	/**
	 * Input box 216 wide and two font lines plus 2 high; the down frame fills with yellow so the
	 * focused field stands out.
	 */
	private static ToggleItem createInputRow(String string, String key) {
		ToggleItem row = new ToggleItem(key);
		Font fnt=Main.fonts[1];
		Drawable bg = new Drawable(216, (fnt.height << 1) + 2);
		bg.addChild(0, 0, Drawable.createRect(bg.getWidth(), bg.getHeight(), 0));
		bg.addChild(2, 2, Drawable.createRect(bg.getWidth() - 4, bg.getHeight() - 4, 0x326757));
		row.setUpFrame(bg);
		bg = new Drawable(216, (fnt.height << 1) + 2);
		bg.addChild(0, 0, Drawable.createRect(bg.getWidth(), bg.getHeight(), 0));
		bg.addChild(2, 2, Drawable.createRect(bg.getWidth() - 4, bg.getHeight() - 4, 0xFFFF00));
		row.setDownFrame(bg);
		row.setFrame(Drawable.createText(string, Main.alternateFonts, null, 240, 1, true));
		return row;
	}
	/**
	 * Even sides place the figure along the screen height, odd sides along the 240-pixel width,
	 * keeping it within the edge minus the icon width.
	 */
	private static void randomizeChickenSide() {
		chickenSide=GameView.nextRandom(3);
		if(chickenSide%2==0)
			chickenPos=GameView.nextRandom(GameView.getInstance().getViewHeight()-chickenIcon.getWidth());
		else
			chickenPos=GameView.nextRandom(240-chickenIcon.getWidth());
	}
	/**
	 * Fixed tap and draw position for the figure, 10 pixels left of the image's width from the
	 * right edge.
	 */
	private static int chickenX(){
		return 230-Drawable.get(32).getWidth();
	}
	private static int chickenY(){
		return GameView.getInstance().getViewHeight()-Drawable.get(9).getHeight();
	}
	/**
	 * Worker entry point; loadingCount is raised for the whole call and lowered at the end,
	 * including after caught exceptions.
	 */
	public final void run() {
		GameView.loadingCount++;
		if(menuType == 8) {
			try {
				PaymentFlow flow = new PaymentFlow();
				String userNameEncoded = "phone:48" + userName;
				// Starts the payment flow, passing the captcha text only after a captcha image has
				// been received.
				flow.start(userNameEncoded, password,
						   "phone:320005",
						   "0",
						   GameView.getInstance(), true, Main.getHandle(),
						   Strings.get(74),
						   "",
						   buildSmsText(),
						   captchaImage == null ? null : captchaText,
						   Strings.get(64),
						   Strings.get(65), "9200");
				// Polls every 200 ms until the flow finishes, blocking only this worker thread.
				while(flow.isBusy())
					Thread.sleep(200);
				// Result 1000 shows the success text; other codes map to specific messages, and
				// unknown codes show an empty message.
				if(flow.getResultCode() == 1000) {
					GameView.setScreen(createMenuText(Strings.get(66), this, null), false);
				} else {
					String msg;
					System.out.println("error=" + flow.getErrorText());
					msg = "";
					if(flow.getResultCode() == 1002) {
						msg = Strings.get(68);
					} else if(flow.getResultCode() == 1004) {
						msg = Strings.get(69);
					} else if(flow.getResultCode() == 14) {
						msg = Strings.get(70);
					} else if(flow.getResultCode() == 1003) {
						msg = Strings.get(71);
					} else if(flow.getResultCode() == 1 ||
							  flow.getResultCode() == 10 ||
							  flow.getResultCode() == 5) {
						msg = Strings.get(72);
					} else if(flow.getResultCode() == 3 ||
							  flow.getResultCode() == 11 ||
							  flow.getResultCode() == 6) {
						msg = Strings.get(73);
					} else if(flow.getResultCode() == 1001) {
						// On code 1001 the captcha prompt, an image row and a captcha input row
						// are added only the first time, so the image row stays the second-to-last
						// item.
						if(captchaImage == null) {
							DualPanel item = new DualPanel(null);
							item.setFrame(Drawable.createText(Strings.get(77), Main.fonts, null, getViewWidth()*9/10, 1, true));
							addItem(item);
							addItem(new DualPanel(null));
							addItem(createInputRow("", "input captcha"));
						}
						itemAt(items.size()-2).setFrame(new Drawable(captchaImage));
						captchaImage = flow.getCaptchaImage();
					}
					GameView.setScreen(createMenuText(msg, this, null), false);
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		} else if(menuType == 5) {
			try {
				String smsText = buildSmsText();
				System.out.println(smsText);
				// Sends the SMS through the wireless messaging API and shows the success text, or
				// the failure text if any step throws.
				MessageConnection c = (MessageConnection)Connector.open("sms://" + smsNumber);
				TextMessage msg = (TextMessage)c.newMessage("text", "sms://" + smsNumber);
				msg.setPayloadText(smsText);
				c.send(msg);
				c.close();
				GameView.setScreen(createMenuText(Strings.get(66), this, null), false);
				System.out.println("Sms send");
			} catch(Exception ex) {
				ex.printStackTrace();
				GameView.setScreen(createMenuText(Strings.get(78), this, null), false);
			}
		}
		GameView.loadingCount--;
	}
	/**
	 * SMS text is "FZD", the channel property (default "FD"), the slot suffix and "M" plus the
	 * master property when present; e.g. slot 0 without properties gives "FZDFD2".
	 */
	private String buildSmsText() {
		String channel = Main.getHandle().getAppProperty("channel");
		if(channel == null || channel.length() == 0)
			channel = "FD";
		String masterId = Main.getHandle().getAppProperty("master");
		if(masterId == null)
			masterId = "";
		else
			masterId = "M" + masterId;
		String smsText = "FZD" + channel + smsSuffixes[selectedSlot] + masterId;
		return smsText;
	}
	/**
	 * On OK, stores the text according to the focused row's label prefix, masks passwords with one
	 * asterisk per character, saves the account and redraws the row; any command then returns the
	 * display to GameView in full-screen mode.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if(command.getCommandType() == Command.OK) {
			String str = ((TextBox)displayable).getString();
			if(itemAt(focusIndex).getLabel().startsWith("input user")) {
				userName = str;
			}
			if(itemAt(focusIndex).getLabel().startsWith("input passwd")) {
				password = str;
				str = "";
				for(int i = 0; i < password.length(); i++)
					str += '*';
			}
			Bootstrap.setAccount(userName, password);
			if(itemAt(focusIndex).getLabel().startsWith("input captcha")) {
				captchaText = str;
			}
			itemAt(focusIndex).setFrame(Drawable.createText(str, Main.alternateFonts, null, itemAt(focusIndex).getWidth(), 1, true));
		}
		Display.getDisplay(Main.getHandle()).setCurrent(GameView.getInstance());
		GameView.getInstance().setFullScreenMode(true);
	}
	private void openTextBox(int inputMode, String initialText) {
		int pi_ = 50;
		// Index 2 is the user row on the credentials screen, which gets a 9-character limit; other
		// fields allow 50.
		if(focusIndex==2)
			pi_ = 9;
		final TextBox textBox = new TextBox("", initialText, pi_, inputMode);
		final Command cmdOk = new Command(Strings.get(64), Command.OK, 1);
		final Command cmdCancel = new Command(Strings.get(65), Command.CANCEL, 1);
		textBox.addCommand(cmdOk);
		textBox.addCommand(cmdCancel);
		textBox.setCommandListener(this);
		Display.getDisplay(Main.getHandle()).setCurrent(textBox);
	}
}
