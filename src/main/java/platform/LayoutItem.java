/*
 * The base for items on an ItemCanvas. The canvas always sets y and may set x, width and style,
 * then calls layout to fix height, polls needsRepaint, forwards keys to handleKey and calls paint.
 */
package platform;

import engine.TextStyle;

import javax.microedition.lcdui.Graphics;

public abstract class LayoutItem
{
    public ItemCanvas canvas;
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible;
    public boolean hasBackground;
    public TextStyle style;
 
    public LayoutItem(ItemCanvas itemsCanvasA)
    {
	canvas = itemsCanvasA;

	visible = true;
    }

    public abstract void layout();

    /**
     * Compares against the canvas's focused entry, so the canvas needs at least one focusable
     * item.
     */
    public final boolean isFocused()
    {
	if (canvas.focusedItem() == this)
	    return true;
	else
	    return false;
    }

    public abstract boolean needsRepaint();

    public abstract boolean handleKey(int k);

    public abstract void paint(Graphics g);
}
