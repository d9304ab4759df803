/*
 * A Scene that shows a screen of LayoutItems. Items added by addItem are stacked downward from
 * cursorY in a scrolling list, while addFixedItem items go to a second list that scrollBy does not
 * move. Each frame, update reads the key state: the focused item handles it first, then the
 * subclass's handleKey, and otherwise the canvas moves focus or scrolls. render redraws the
 * background and repaints only items that are dirty or report needsRepaint, unless repaintAll is
 * set. The constructor runs setBounds and init, so items are added afterwards.
 */
package platform;

import engine.TextStyle;

import engine.GameView;
import engine.Scene;

import torneza.TestController;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class ItemCanvas implements Scene
{
    /**
     * Static, so each new canvas replaces it; update and render read keys and screen size from it.
     */
    public static GameView display;

    /**
     * The canvas on screen
     */
    public static ItemCanvas current;

    public Image background;
    public int backX;
    public int backY;

    /**
     * scrollMargin widens the bottom limit for moving focus downward; scrollSlack is the gap
     * setFocus leaves below a newly focused item.
     */
    public int scrollMargin;
    public int scrollSlack;

    public int padTop;
    public int padBottom;
    public int padLeft;
    public int itemWidth;
    public TextStyle itemStyle;

    /**
     * Scroll distances in pixels; bigStep is also the search distance passed to moveFocus.
     */
    public int smallStep;
    
    public int bigStep;

    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;

    /**
     * Index 0 holds scrolling items and index 1 fixed ones.
     */
    private Vector[] itemLists = new Vector[2];

    /**
     * Static and shared by every canvas; show, scrollBy and init set it, and render clears it
     * after each pass.
     */
    public static boolean repaintAll;
    public Vector dirtyItems;

    public int cursorY;
    private Vector focusables;
    public int focusIndex;
    /**
     * Are there focusables in the list or just labels?
     */
    public boolean hasFocusables;
    /**
     * Has the content run past the bottom of the clip area?
     */
    public boolean overflow;
    public boolean keysEnabled;
    public int scrollTotal;
    /**
     * Filled by the slot numbers given to addItem and addFixedItem; init sizes it at 1000 entries.
     */
    public LayoutItem[] slots;
    Widget scrollBar;
    /**
     * When set, out-of-range focus wraps to the opposite end, and scrollBy clamps to the opposite
     * limit.
     */
    public boolean reversed;

    public boolean suspended;

    public boolean scrolled;

    /**
     * While suspended, mode 0 keeps repainting the whole screen.
     */
    public int mode;

    public ItemCanvas(GameView displayA)
    {
	display = displayA;
	current = this;
	// The default bounds cover the whole screen with no margins or padding.
	setBounds(0,0,displayA.getWidth(),
		      displayA.getHeight(),0,0,0,0);
	
	/**
	 * Fill a few variables up with defaults
	 */
	init();
    }

    public static void setDisplay(MIDlet midlet)
    {	
	Display.getDisplay(midlet)
		   .setCurrent(display);
    }

    public final void setBounds(int xA, int yA, int w, int h,
				 int scrollDeadzone, int slack, int padTopA, int padBottomA)
    {
	clipX     = xA;
	clipY     = yA;

	clipWidth  = w;
	clipHeight = h;

	scrollMargin      = scrollDeadzone;
	scrollSlack   = slack;
	padTop     = padTopA;
	padBottom     = padBottomA;
	cursorY     = clipY + padTop;

	reversed   = false;
    }

    public final void init()
    {
	for (int i = 1; i >= 0; i--)
	    itemLists[i]                  = new Vector();

	dirtyItems       = new Vector();
	focusables      = new Vector();
	focusIndex     = 0;
	hasFocusables   = false;
	overflow       = false;
	slots           = new LayoutItem[1000];
	repaintAll     = true;
	keysEnabled = true;
    }

    public final void addItem(LayoutItem item, 
			       boolean focusable, int lineSpacing,
			       boolean useDefaults, int slot)
    {
	// A negative lineSpacing moves cursorY down by its size minus one and ignores the item's
	// height: -5 moves it 4 pixels.
	itemLists[0].addElement(item);

	// Defaults are applied before layout because layout wraps against width and measures with
	// style.
	if (useDefaults)
	{
	    item.x        = clipX + padLeft;
	    item.width      = itemWidth;
	    item.style = itemStyle;
	}

	item.y = cursorY;

	item.layout();

	if (lineSpacing >= 0)
	    cursorY += item.height + lineSpacing;
	else
	    cursorY -= lineSpacing + 1;

	// Once the cursor passes the padded bottom, overflow is set; scrollBy does nothing until then.
	if (!overflow && cursorY >
		   clipY + clipHeight
		   - padBottom)
	    overflow = true;

	if (focusable)
	{
	    focusables.addElement(item);

	    hasFocusables = true;
	}

	if (slot >= 0)
	    slots[slot] = item;
    }

    public final void addFixedItem(LayoutItem item,int slot)
    {
	itemLists[1].addElement(item);

	item.layout();

	if (slot >= 0)
	    slots[slot] = item;
    }

    public final LayoutItem getSlot(int i)
    {
	return slots[i];
    }

    public final LayoutItem focusedItem()
    {
	return (LayoutItem)focusables.elementAt(focusIndex);
    }

    private void drawBackground(Graphics g)
    {
	g.drawImage(background, backX, backY, 0);
    }

    public final void scrollBy(int delta)
    {
	if (!overflow)
	    return;

	int count = itemLists[0].size();

	if (count > 0)
	{
	    // top is how far the first item lies above the padded top edge, and bottom is how far the
	    // last item extends below the padded bottom edge, as a negative number. With 50 pixels
	    // hidden below and none above, top is 0 and bottom is -50, so a delta of -80 becomes -50
	    // and +10 becomes 0.
	    int top = clipY + padTop - 
			((LayoutItem)itemLists[0].elementAt(0)).y;

	    LayoutItem last = (LayoutItem)itemLists[0].elementAt(count - 1);

	    int bottom = clipY + clipHeight - padBottom
			    - last.y - last.height;

	    if (delta > top)
		delta = !reversed ? top : 
		bottom;
	    else
	    if (delta < bottom)
		delta = !reversed 
			    ? bottom : top;

	    if (delta != 0)
	    {
		scrollTotal += delta;

		for (int i = count - 1; i >= 0; i--)
		    ((LayoutItem)itemLists[0].elementAt(i)).y += delta;

		// The scroll bar offset moves opposite to the items.
		if (scrollBar != null)
		    scrollBar.offset -= delta;

		repaintAll = true;

		scrolled   = true;
	    }
	}
    }

    public final void setFocus(int num)
    {
	// The target is clamped to the valid range. A change of focus then scrolls the new item into
	// view, either down to the padded top or up until its bottom sits scrollSlack above the clip
	// bottom. Both the old and new items are queued as dirty so their focus looks are redrawn.
	if (num < 0)
	    num = !reversed ? 0 : focusables.size() - 1;
	else
	if (num > focusables.size() - 1)
	    num = reversed ? 0 : focusables.size() - 1;

	if (num != focusIndex)
	{
	    int i;

	    LayoutItem oldItem = focusedItem();

	    focusIndex = num;

	    LayoutItem newItem = focusedItem();

	    if ((i = clipY + padTop - newItem.y) > 0)
	    {
		scrollBy(i);
	    }
	    else
	    if	( (i = newItem.y + newItem.height
				- clipY
				- clipHeight
		 + scrollSlack) > 0)
	    {
		    scrollBy(-i);
	    }

	    dirtyItems.addElement(oldItem);
	    dirtyItems.addElement(newItem);
	}
    }

    public final void moveFocus(int delta)
    {
	if (hasFocusables)
	{
	    // The search runs from the focused entry: downward it finds the first item whose bottom
	    // reaches the current top plus delta, upward the first whose top is at or above the
	    // current bottom plus delta. At either end it jumps to the opposite end, and if the search
	    // stays put the list scrolls instead.
	    int start = focusIndex;

	    int end  = focusables.size() - 1;

	    LayoutItem item;
	    int firstY;

	    if (delta > 0)
	    {
		firstY = focusedItem().y + delta;

		if (start == end)
		    start = 0;
		else
		    for (; start < end; start++)
		    {
			item = (LayoutItem)focusables.elementAt(start);

			if (item.y + item.height < firstY)

			    continue;
			else
			    break;
		    }
	    }
	    else
	    {
		firstY = focusedItem().y + focusedItem().height + delta;

		if (start == 0)
		    start = end;
		else
		    for (; start > 0; start--)
		    {
			item = (LayoutItem)focusables.elementAt(start);

			if (item.y > firstY)

			    continue;
			else
			    break;
		    }
	    }

	    if (start != focusIndex)
		   setFocus(start);
	    else
		scrollBy(-delta);
	}
    }

    public final void show()
    {
	// In controller state 1 the canvas is suspended: update ignores keys, and render uses mode to
	// decide whether to repaint everything.
	repaintAll = true;

	if (TestController.instance.state == 1)
	    suspended = true;
    }

    public final void update()
    {
	if(suspended)
	{
	    return;
	}

	int key = display.getKeyStates();

	// The focused item sees the key first and the subclass second; the canvas navigates only if
	// both decline and a key is down.
	if (keysEnabled && (!hasFocusables 
				     || !focusedItem().handleKey(key)) && key > 0)
	{
	    if (handleKey(key))

		return;
	    else
	    if (TestController.instance.state  == 12
		    || TestController.instance.state  == 13)
	    {
		if ((key & 0x10) != 0
			|| (key & 0x1000) != 0)
		{
		    if (hasFocusables
			    && (reversed || focusIndex > 0))
		    {
			if (focusables.size() > 5)
			{
			    if (focusIndex == 0
				    || focusIndex == 1
				    || focusIndex == 2)
			    {
				scrollBy(smallStep);
			    }
			    else
			    if (focusIndex
					    - 3 >= 0)
				setFocus(focusIndex
						 - 3);
			}
			else
			    scrollBy(smallStep);
		    }
		    else
			scrollBy(smallStep);
		}
		else
		if ((key & 0x20) != 0
			|| (key & 0x40000) != 0)
		{
		    if (hasFocusables
			    && (reversed || focusIndex
				    < focusables.size()
				    - 1))
		    {
			if (focusables.size() > 5)
			{
			    if (focusIndex
				     + 3 < focusables.size())
				setFocus(focusIndex
						 + 3);
			    else
				scrollBy(-smallStep);
			}
			else
			    scrollBy(-smallStep);
		    }
		    else
			scrollBy(-smallStep);
		}
		else
		if ((key & 0x40) != 0
			|| (key & 0x4000) != 0)
		{
		    if (hasFocusables
			    && (reversed || focusIndex > 0))

			setFocus(focusIndex - 1);
		    else
			scrollBy(smallStep);
		}
		else
		if ((key & 0x80) != 0
			|| (key & 0x10000) != 0)
		{
		    if (hasFocusables
			    && (reversed || focusIndex
				    < focusables.size() - 1))
			setFocus(focusIndex + 1);
		    else
			scrollBy(-smallStep);
		}
	    }
	    else
	    if ((key & 0x10) != 0
		    || (key & 0x1000) != 0)
	    {
		if (hasFocusables
			&& (reversed || focusIndex > 0))
		    setFocus(focusIndex - 1);
		else
		    scrollBy(smallStep);
	    }
	    else
	    if ((key & 0x20) != 0
		    || (key & 0x40000) != 0)
	    {
		if (hasFocusables
			&& (reversed
			|| focusIndex
				< focusables.size()
				- 1))
		{
		    if (focusedItem().y
			     < clipY + clipHeight
			     + scrollMargin)
			setFocus(focusIndex + 1);
		    else

			scrollBy(-smallStep);
		}
		else
		    scrollBy(-smallStep);
	    }
	    else
	    if ((key & 0x40) != 0
		    || (key & 0x4000) != 0)
	    {
		if (hasFocusables
			&& (reversed || focusIndex > 0))
		    moveFocus(-bigStep);
		else
		    scrollBy(bigStep);
	    }
	    else
	    if ((key & 0x80) != 0
		    || (key & 0x10000) != 0)
	    {
		if (hasFocusables
			&& (reversed
			|| focusIndex
				< focusables.size()
				- 1))
		{
		    if (focusedItem().y
			     < clipY + clipHeight
			     + scrollMargin)
			moveFocus(bigStep);
		    else

			scrollBy(-bigStep);
		}
		else
		    scrollBy(-bigStep);
	    }
	}
    }

    public final void render(Graphics g)
    {
	int screenWidth = display.getWidth();
	int screenHeight = display.getHeight();

	if (suspended)

	    repaintAll = mode == 0;

	if (repaintAll)
	{
	    g.setClip(0, 0, screenWidth, screenHeight);

	    drawBackground(g);
	}

	g.setClip(clipX, clipY, 
		   clipWidth, clipHeight);

	/**
	 * Backwards!
	 */
	int index = itemLists[0].size() - 1;

	/**
	 * Skip items below the clip area; stop at the first one above it.
	 */

	for (; index >= 0; index--)
	{
	    LayoutItem item;

	    if ((item = 
		    (LayoutItem)itemLists[0]
			    .elementAt(index)).y < clipY
			    + clipHeight)
	    {
		if (item.y + item.height <= clipY)

		    break;

		// needsRepaint runs for every item in view, even during a full repaint, so animation
		// counters keep advancing.
		boolean dirty = item.needsRepaint()
				 || dirtyItems.contains(item);

		if (scrolled)
		    scrolled = false;

		if (item.visible)
		{
		    if (repaintAll || dirty)
		    {
			// Each item is clipped to its own bounds; when redrawn alone, the background under it
			// is restored first if hasBackground is set.
			g.setClip(item.x, item.y,
				   item.width, item.height);

			if (!repaintAll && item.hasBackground)

			    drawBackground(g);

			item.paint(g);
		    }
		}
	    }
	}

	g.setClip(0, 0, screenWidth, screenHeight);

	/**
	 * Backwards!
	 */
	for (index = itemLists[1].size() - 1; index >= 0; index--)
	{
	    LayoutItem item;
	    boolean dirty;

	    // Fixed items paint under the full-screen clip, with no background restored beneath them.
	    dirty = (item = (LayoutItem)itemLists[1]
		       .elementAt(index)).needsRepaint()
		    || dirtyItems.contains(item);

	    if (item.visible
		    && (repaintAll || dirty))
		item.paint(g);
	}

	/**
	 * Make a new dirty items vector
	 */
	dirtyItems = new Vector();

	repaintAll = false;
    }

    public abstract boolean handleKey(int key);

    /**
     * Rebuilds the screen of the controller's state
     */
    public abstract void reset();

    public void dispose()
    {
    }
}
