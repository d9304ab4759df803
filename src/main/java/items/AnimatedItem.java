/*
 * Draws one frame of a Sprite as a list item, with optional overlays and a centred label. It can
 * clip the sprite to the canvas area or draw the focused look from the next sequence. The canvas
 * calls needsRepaint on every render pass; on an animated item every fifth call advances sequence,
 * wrapping into frameNo, so the next paint shows the next image.
 */
package items;

import engine.Sprite;

import javax.microedition.lcdui.Graphics;

import platform.ItemCanvas;
import platform.LayoutItem;

public final class AnimatedItem extends LayoutItem
{
    private int tick;
    private String label;
    public Sprite animation;
    public Sprite overlay;
    public Sprite focusOverlay;
    public int frameNo;
    public int sequence;
    public boolean animated;
    public boolean clipOn;
    public boolean showFocus;

    public AnimatedItem(ItemCanvas canvas, Sprite sprite, int frameNumberA,
			int sequenceA, boolean showFocusA, String labelA)
    {
	super(canvas);
	animation = sprite;
	frameNo    = frameNumberA;
	sequence   = sequenceA;
	width      = animation.frameWidth;
	height     = animation.frameHeight;
	showFocus = showFocusA;
	label      = labelA;
	focusOverlay = null;
	overlay    = null;
    }

    public final void layout()
    {
    }

    public final void paint(Graphics g)
    {
	if ( showFocus && isFocused() )
	{
	    // The focused look is the sequence after the current one; neither overlay is drawn in this
	    // branch or the clipped one.
	    animation.draw(g, frameNo, sequence + 1, x, y);
	}
	else if (clipOn)
	{
	    int clipX = g.getClipX();
	    int clipY = g.getClipY();
	    int clipWidth = g.getClipWidth();
	    int clipHeight = g.getClipHeight();

	    // The caller's clip is saved before narrowing it to the canvas area and restored
	    // afterwards, so drawing after this item is unaffected.
	    g.setClip(canvas.clipX, canvas.clipY,
			    canvas.clipWidth, canvas.clipHeight);

	    animation.drawInClip(g, frameNo, sequence, x, y);

	    g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	else
	{
	    animation.draw(g, frameNo, sequence, x, y);

	    if (overlay != null)
	    {
		overlay.draw(g, 0, 0, x, y);
	    }
	}

	if ( focusOverlay != null && isFocused() )
	{
	    focusOverlay.draw(g, 0, 0, x, y);
	}

	if (label != null)
	{
	    // Centres the label in the frame: a width of 40 with text 20 wide puts it 10 pixels right
	    // of x.
	    style.drawString(g, x
		     + (width
			- style.stringWidth(label))
		     / 2, y
		     + (height
			- style.lineHeight)
		     / 2, label);
	}
    }

    public final boolean needsRepaint()
    	{
	if (!animated)
	{
	    return false;
	}

	// The counter cycles 0 to 4, so the item steps once per five passes; at the last sequence it
	// resets to 0 and moves to the next frame, wrapping to frame 0.
	tick = (tick + 1) % 5;

	if (tick == 0)
	{
	    sequence++;

	    if (sequence >= animation.sequenceCount)
	    	{
		sequence = 0;

		frameNo++;

		if (frameNo >= animation.frameCount)
		    frameNo = 0;
	    }

	    return true;
	}
	else
	    return false;
    }

    public final boolean handleKey(int key)
    {
	return false;
    }
}
