package platform;

/**
 * An item drawn over the list, such as the scroll bar: no layout, no focus, no keys
 */
public abstract class Widget extends LayoutItem
{
    public int offset;
    public int barHeight;
    public int total;

    /**
     * Each new widget replaces the canvas's scroll bar.
     */
    public Widget(ItemCanvas canvas)
    {
	super(canvas);
	canvas.scrollBar = this;
    }

    public final void layout()
    {
    }

    public final boolean needsRepaint()
    {
	return false;
    }

    public final boolean handleKey(int k)
    {
	return false;
    }
}
