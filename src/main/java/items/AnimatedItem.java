package items;

import engine.Sprite;

import javax.microedition.lcdui.Graphics;

import platform.ItemCanvas;
import platform.LayoutItem;

public final class AnimatedItem extends LayoutItem
{
    private int lTimer;
    private String label;
    public Sprite animationA;
    public Sprite overlay;
    public Sprite focusOverlay;
    public int frameNo;
    public int sequence;
    public boolean animated;
    public boolean clipOn;
    public boolean showSprite;

    public AnimatedItem(ItemCanvas canvas, Sprite sprite, int frameNumberA,
			int sequenceA, boolean showSpriteA, String labelA)
    {
	super(canvas);
	animationA = sprite;
	frameNo    = frameNumberA;
	sequence   = sequenceA;
	width      = animationA.frameWidth;
	height     = animationA.frameHeight;
	showSprite = showSpriteA;
	label      = labelA;
	focusOverlay = null;
	overlay    = null;
    }

    public final void layout()
    {
    }

    public final void paint(Graphics g)
    {
	if ( showSprite && isFocused() )
	{
	    animationA.draw(g, frameNo, sequence + 1, x, y);
	}
	else if (clipOn)
	{
	    int clipX = g.getClipX();
	    int clipY = g.getClipY();
	    int clipWidth = g.getClipWidth();
	    int h = g.getClipHeight();

	    g.setClip(canvas.clipX, canvas.clipY,
			    canvas.clipWidth, canvas.clipHeight);

	    animationA.drawInClip(g, frameNo, sequence, x, y);

	    g.setClip(clipX, clipY, clipWidth, h);
	}
	else
	{
	    animationA.draw(g, frameNo, sequence, x, y);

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

	lTimer = (lTimer + 1) % 5;

	if (lTimer == 0)
	{
	    sequence++;

	    if (sequence >= animationA.sequenceCount)
	    	{
		sequence = 0;

		frameNo++;

		if (frameNo >= animationA.frameCount)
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
