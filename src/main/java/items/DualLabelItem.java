/*
 * Paints one sprite frame twice, the second copy one frame height below the first, so the item is
 * twice as tall as the frame. The item never animates or consumes keys, so it is redrawn only when
 * the canvas repaints everything or marks it dirty.
 */
package items;

import engine.Sprite;

import javax.microedition.lcdui.Graphics;

import platform.ItemCanvas;
import platform.LayoutItem;

/**
 * A sprite drawn twice, one copy above the other, each with a centred label.
 */
 
public final class DualLabelItem extends LayoutItem
{
    public Sprite topSprite;
    public Sprite bottomSprite;
    
    public Sprite focusOverlay;
    public int frameNo;
    public int sequence;

    private String topLabel;
    private String bottomLabel;

    public DualLabelItem(ItemCanvas canvas, Sprite sprite, int frameNumberA, int sequenceA,
			  String topLabelA, String bottomLabelA)
    	{
	super(canvas);

	// Both halves start as the same sprite; the public fields let either be replaced after
	// construction.
	bottomSprite = sprite;
	topSprite    = sprite;

	frameNo  = frameNumberA;
	sequence = sequenceA;
	width    = sprite.frameWidth;
	// Height covers both copies, but paint offsets the lower copy by topSprite.frameHeight, so the
	// two match only while both sprites share a frame height.
	height   = sprite.frameHeight * 2;
	topLabel      = topLabelA;
	bottomLabel      = bottomLabelA;
	focusOverlay        = null;
    }

    public final void layout()
    {
    }

    /*
	paint()

	First line of text is at y + (height / 2 - style.lineHeight) / 2
	Second line of text is at that, plus topSprite.frameHeight
    */
    
    public final void paint(Graphics g)
    {
	topSprite.draw(g, frameNo, sequence, x, y);
	bottomSprite.draw(g, frameNo, sequence, x, y + topSprite.frameHeight);

	// The focus overlay is drawn over each copy.
	if (focusOverlay != null && isFocused())
	{
	    focusOverlay.draw(g, 0, 0, x, y);
	    focusOverlay.draw(g, 0, 0, x, y + topSprite.frameHeight);
	}

	// Labels appear only when both are non-null; a null label suppresses the other as well.
	if (topLabel != null && bottomLabel != null)
	{
	    // With a 30-pixel frame and a 10-pixel line height, the top label sits 10 pixels below y
	    // and the bottom label sits 40 pixels below y.
	    style.drawString(g, x + (width - style.stringWidth(topLabel)) / 2, y + (height / 2 - style.lineHeight) / 2, topLabel);

	    style.drawString(g, x + (width - style.stringWidth(bottomLabel)) / 2, y + (height / 2 - style.lineHeight) / 2 + topSprite.frameHeight, bottomLabel);
	}
    }

    public final boolean needsRepaint()
    {
	return false;
    }

    public final boolean handleKey(int key)
    {
	return false;
    }
}
