/*
 * Shows a block of wrapped text with a background, drawn line by line inside the canvas clip.
 * layout splits the text at spaces, slashes and newlines into lineStarts offsets and sets height
 * to line count times line height. paint draws only lines whose bottom lies within the clip and
 * whose top is not above topLimit, centring each line when align is 1.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import platform.ItemCanvas;
import platform.LayoutItem;

public final class TextItem extends LayoutItem
{
    public String text;

    // 1 centres each line
    public byte align = 0;

    /**
     * The clip top recorded at layout; paint skips lines starting above it.
     */
    public int topLimit;
    public Vector lineStarts;

    public TextItem(ItemCanvas canvas, String textA)
    {
	super(canvas);
	// Makes the canvas restore the background under this item when it is redrawn alone.
	hasBackground = true;
	text = textA;
    }

    public final void layout()
    {
	int textIndex = 0;

	int offset = 0;

	boolean lineBreak;
	int endIndex;
	
	int textLength = text.length();
	lineStarts = new Vector();
	lineStarts.addElement(new Integer(0));

	topLimit = canvas.clipY;

	while(textIndex < textLength)
	{
	    int lineWidth = 0;
	    offset = 0;
	    lineBreak = false;
	    endIndex = 0;

	    while(true)
	    {
		// Width is checked before the next character is read, so the last measured character can
		// push a line past width.
		if(lineWidth >= width)
		    break;

		if(textIndex + offset >= textLength)
		{
		    lineStarts.addElement(new Integer(text.length()));

		    height
			= (lineStarts.size() - 1) * style.lineHeight;

		    return;
		}
		else
		{
		    char currentChar = text.charAt(textIndex + offset);

		    if(currentChar == '\n')
		    {
			lineBreak = true;

			endIndex = textIndex + offset + 1;

			if(endIndex < textLength)
			    currentChar = text.charAt(endIndex);

			if(currentChar == '\r')
			    endIndex++;

			break;
		    }

		    if(currentChar == ' ' || currentChar == '/')
		    {
			lineBreak = true;

			endIndex = textIndex + offset + 1;
		    }

		    lineWidth += style.charWidth(currentChar);

		    offset++;
		}
	    }

	    // Without a break character, the line ends two characters before the point where measuring
	    // stopped.
	    if(!lineBreak)
		endIndex = textIndex + offset - 2;

	    lineStarts.addElement(new Integer(endIndex));

	    textIndex = endIndex;
	}

	// Reached when a break lands exactly on the end of the text, such as after a trailing space.
	height = (lineStarts.size() - 1) * style.lineHeight;

    }

    public final void paint(Graphics g)
    {
	int lineY = y;
	int drawTop = canvas.clipY;
	int drawBottom = canvas.clipY + canvas.clipHeight;
	int lineCount = lineStarts.size();
	String lineText;
	int last;
	String trimmed;
	int lineX;

	for(int i = 1; i < lineCount; i++)
	{
	    lineY += style.lineHeight;

	    if(lineY >= drawTop)
	    {
		if(lineY > drawBottom)
		    break;

		int lineStart = ((Integer)lineStarts.elementAt(i - 1)).intValue();

		int lineEnd = ((Integer)lineStarts.elementAt(i)).intValue();

		lineText = text.substring(lineStart, lineEnd);
		last = lineEnd - lineStart - 1;

		for(; last > 0; last--)
		    if(lineText.charAt(last) != '\n'
		       && lineText.charAt(last) != '\r')
			break;

		trimmed = lineText.substring(0, last + 1);
		lineX = x;

		switch (align)
		{
	        default:
		    break;

		case 1:
		    trimmed = trimmed.trim();

		    // The spare width is halved: a width of 100 with a 60-pixel line gives an offset of
		    // 20.
		    lineX += (width - style.stringWidth(trimmed)) >> 1; 
		    break;	
		}

		// Lines whose top lies above topLimit are skipped even when their bottom is visible.
		if(lineY - style.lineHeight >= topLimit)
		    style.drawString(g, lineX, lineY - style.lineHeight,
			     trimmed);
	    }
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
