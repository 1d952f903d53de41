/*
 * Abstract base for menu entries that are sprites. Each entry starts as a sprite at 0,0 with an
 * invisible 0x0 rectangle as its look, and it keeps a label. Layout settings are stored twice: as
 * the raw strings they were given and, for padding, as parsed ints. copySizeParams moves both
 * forms to another item. Key handlers forward each code to DispManager.translateKey, and the
 * pointer hooks are empty so that subclasses can override them. The static rescaleLook enlarges a
 * Paintable to fit its elements, then places or stretches those elements inside the new size.
 */
package com.velletra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class MenuItem extends Sprite
{
    private String label;
    /**
     * padV and padH are filled only by the padding setters. width and height are returned by the
     * getters but are never assigned here, so they stay 0 unless a subclass sets them.
     */
    protected int padV, padH, width, height, itemType;
    protected boolean isResizeable, isSelected, isNavigable;
    
    /**
     * Optional extra look. load() queues it only when it is non-null.
     */
    Paintable formated;
        
    public MenuItem(int type, String label)
    {
        super(0, 0, type, Paintable.createInvisibleRect(0, 0));
        this.label = label;
    }
    
    public String getLabel() { return label; }
    
    public void setFormated(Paintable formated) { this.formated = formated; }
    
    public int getWidth() { return width; }
    
    public int getHeight() { return height; }
    
    public abstract void paint(Graphics g);
    
    public abstract void update(int time);
    
    /**
     * Returns false for every key, whatever translateKey does with the code. The same holds for
     * keyReleased.
     */
    public boolean keyPressed(int keyCode) { DispManager.translateKey(keyCode); return false; }
    
    public boolean keyReleased(int keyCode) { DispManager.translateKey(keyCode); return false; }
    
    private Object[] keyPressedEvents = new Object[20], keyReleasedEvents = new Object[20], 
    keyPressedGloballyEvents = new Object[20], keyReleasedGloballyEvents = new Object[20];
    
    private Vector pointerPressedEvent, pointerReleasedEvent;
    
    public void setPointerPressedEvent(Vector pointerPressedEvent) { this.pointerPressedEvent = pointerPressedEvent; }
    public void setPointerReleasedEvent(Vector pointerReleasedEvent) { this.pointerReleasedEvent = pointerReleasedEvent; }
    
    public void makePointerPressedAction() { }
    
    public void makePointerReleasedAction() { }
    
    private boolean wasAdded = false;
    
    /**
     * The flag flips once on the first call. Later calls change nothing.
     */
    public void onAdd() 
    {
        if (!wasAdded)
        {
            wasAdded = true;
        }
    }
    
    /**
     * Minimum, preferred and maximum height are all the current height, and setHeight ignores its
     * argument here. The base item therefore has a fixed height unless a subclass overrides these
     * methods.
     */
    public int getMinimumHeight() { return getHeight(); }
    public int getPreferredHeight() { return getHeight(); }
    public int getMaximumHeight() { return getHeight(); }
    public void setHeight(int height) { }
    
    public void load()
    {
        if (formated != null) formated.addToLoad();
    }
    
    public void setIsSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }
    
    public abstract MenuItem copy();
    
    /**
     * Raw layout values kept as given, with null meaning not set. copySizeParams copies them to
     * the target.
     */
    String widthPercent = null, widthPx = null, heightPercent = null, heightPx = null, formatedS = null;
    protected String paddingVertical = null, paddingHorizontal = null;

    public void setPaddingHorizontal(String paddingHorizontal) 
    {
        // A non-null value must be a decimal integer, or parseInt throws NumberFormatException.
        // For example, "4" makes padH 4. A null value keeps the previous padH but clears the
        // stored string.
        if (paddingHorizontal != null) this.padH = Integer.parseInt(paddingHorizontal);
        this.paddingHorizontal = paddingHorizontal; 
    }
    
    public void setPaddingVertical(String paddingVertical) 
    {
        if (paddingVertical != null) this.padV = Integer.parseInt(paddingVertical);
        this.paddingVertical = paddingVertical; 
    }

    public String getPaddingHorizontal()
    {
        return paddingHorizontal;
    }

    public String getPaddingVertical()
    {
        return paddingVertical;
    }

    
    public void pointerEntered(int x, int y) { }

    public void pointerLeft(int x, int y) { }
    
    public void pointerPressed(int x, int y) { }
    
    public void pointerReleased(int x, int y) { }
    
    public void pointerMoved(int x, int y) { }
    
    /**
     * Copies the parsed padH and padV along with their strings, so the target does not parse them
     * again. The label, the formated look, the selection state, width and height are not copied.
     */
    protected void copySizeParams(MenuItem target)
    {
        target.isNavigable = isNavigable;
        target.isResizeable = isResizeable;
        target.widthPercent = widthPercent;
        target.widthPx = widthPx;
        target.heightPercent = heightPercent;
        target.heightPx = heightPx;
        target.formatedS = formatedS;
        target.paddingVertical = paddingVertical;
        target.paddingHorizontal = paddingHorizontal;
        target.padH = padH;
        target.padV = padV;
    }
    
    /**
     * Works in two passes over look.elements and returns the same object after changing it. The
     * first pass grows w and h to the largest width and height among elements of types -1, 0 and
     * 2. The second pass places elements of type 2 by alignment and resizes elements of types 8 to
     * 11 to the full w by h.
     */
    static Paintable rescaleLook(int w, int h, Paintable look)
    {
        for (int i = 0; i < look.elements.size(); i++)
        {
            Paintable element = (Paintable)look.elements.elementAt(i);
            switch (element.getType())
            {
                case -1:
                case 0:
                case 2:
                {
                   // Example: with w=10 and h=10, elements of 30x5 and 8x20 give a look of 30x20.
                   // The size only grows, and never falls below the w and h passed in.
                   w = Math.max(w, element.getWidth());
                   h = Math.max(h, element.getHeight());
                   break;
                }
            }
        }
        look.setWidth(w);
        look.setHeight(h);
        for (int i = 0; i < look.elements.size(); i++)
        {
            Paintable element = (Paintable)look.elements.elementAt(i);
            switch (element.getType())
            {
                case 2:
                {
                    Point point = (Point)look.pos.elementAt(i);
                     // The alignment comes from look.rgb, and 0 is replaced by 3.
                     int align = look.rgb;
                     if (align == 0) align = 3;
                     int valign = 1;
                    // wyrownanie pionowe przekladane na stale poziome dla halign
                    if ((align & 0x10) != 0) valign = 4;
                    if ((align & 0x20) != 0) valign = 8;
                    if ((align & 2) != 0) valign = 1;
                    // Both axes go through halign, with the look's size as the space and the
                    // element's size as the content. The results are written into the shared
                    // Point, in the pos entry whose index matches the element's.
                    point.x = Paintable.halign(w, align, element.getWidth());
                    point.y = Paintable.halign(h, valign, element.getHeight());
                    break;
                }
                case 8:
                case 9:
                case 10:
                case 11:
                {
                    element.setWidth(w);
                    element.setHeight(h);
                    break;
                }
            }
        }
        return look;
    }
}
