/*
 * A checkable option: an icon followed by word-wrapped text, which select keys toggle while the
 * option is active. layout breaks the text into line start offsets and sets height from the icon
 * or the text, whichever is taller. paint picks the icon sequence and a shared TestController
 * style from the active, focused and toggled flags, then draws the lines that fall within the
 * canvas clip. handleKey sets toggled and changed, needsRepaint reports changed, and a paint while
 * focused clears it.
 */
package items;

import engine.Sprite;

import torneza.TestController;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import platform.ItemCanvas;
import platform.LayoutItem;

public final class OptionItem extends LayoutItem
{
	/**
	 * When false, the option ignores keys, never asks for a repaint and draws all its lines
	 * without clip tests.
	 */
	public boolean active;

	// set on toggle, cleared once painted while focused
	public boolean changed;
	public boolean toggled;

	/**
	 * Character offsets where lines begin, starting at 0; line i spans from entry i-1 to entry i.
	 */
	public Vector lineStarts;

	/**
	 * Not set by the constructor; both reduce the width available to text.
	 */
	public int leftMargin;
	public int iconSpacing;

	private String text = null;

	private Sprite icon;

	public OptionItem(ItemCanvas itemsCanvasA, int index,
			   String textA, Sprite iconA)
	{
		super(itemsCanvasA);
		text         = textA;
		icon      = iconA;
	}

	/**
	 * Needs width and style set first; addItem sets both when useDefaults is on, then calls this.
	 */
	public final void layout()
	{
		int start = 0;

		int endIndex = 0;
		int lineWidth;
		boolean lineBreak;
		int offset;
		char currentChar;
		int length = text.length();
		lineStarts = new Vector();
		lineStarts.addElement(new Integer(0));

		while(start < length)
		{
			lineWidth = 0;

			lineBreak = false;

			offset = 0;

			// Character widths are summed until the text area is full; the last space or slash
			// seen becomes the break, and that character stays at the end of its line.
			while(lineWidth < width - icon.frameWidth - iconSpacing - leftMargin)
			{
				if(start + offset >= length)
				{
					lineStarts.addElement(new Integer(text.length()));

					// Reaching the end of the text ends layout early. For example, three 12-pixel
					// lines beside a 20-pixel icon give a height of 36 + 2 = 38.
					height
							= icon.frameHeight > (lineStarts.size() - 1) * style.lineHeight ?
							icon.frameHeight : (lineStarts.size() - 1) * style.lineHeight + 2;

					return;
				}

				currentChar = text.charAt(start + offset);

				// A newline forces a break; a carriage return right after it is kept in this line
				// so the next line does not start with it.
				if(currentChar == '\n')
				{
					lineBreak = true;

					endIndex = start + offset + 1;

					if(endIndex < length)
						currentChar = text.charAt(endIndex);

					if(currentChar == '\r')
						endIndex++;

					break;
				}

				if(currentChar == ' ' || currentChar == '/')
				{
					lineBreak = true;

					endIndex = start + offset + 1;
				}

				lineWidth += style.charWidth(currentChar);

				offset++;
			}

			// With no space, slash or newline in range, the line is cut two characters before the
			// point where measuring stopped.
			if(!lineBreak)
				endIndex = start + offset - 2;

			lineStarts.addElement(new Integer(endIndex));

			start = endIndex;
		}

		height = icon.frameHeight > (lineStarts.size() - 1) * style.lineHeight
				? icon.frameHeight : (lineStarts.size() - 1) * style.lineHeight + 2;
	}

	public final boolean handleKey(int key)
	{
		// Any of key bits 1, 2 or 0x8000 flips the option; returning true tells the canvas the key
		// is consumed, so no navigation follows.
		if (active &&
				((key & 1) != 0
						|| (key & 2) != 0
						|| (key & 0x8000) != 0))
		{

			toggled  = !toggled;
			changed = true;

			return true;
		}

		return false;
	}

	public final boolean needsRepaint()
	{
		if (active && changed)
			return true;
		else
			return false;
	}

	public final void paint(Graphics g)
	{
		int lineCount = lineStarts.size();
		int textX = x + leftMargin + iconSpacing
				+ icon.frameWidth;
		int lineStart;
		int lineEnd;
		String lineText;
		String trimmed;

		int last;
		int drawTop = canvas.clipY;
		int drawBottom = canvas.clipY + canvas.clipHeight;
		int textY;
		int iconY;

		// A tall icon sits at y with the text centred against it; otherwise the text starts at y
		// and the icon moves down 2 pixels.
		if (icon.frameHeight > style.lineHeight)
		{
			textY = y + (icon.frameHeight
					- style.lineHeight) / 2;

			iconY   = y;
		}
		else
		{
			textY = y;

			iconY   = y + 2;
		}

		// Active icon sequences are 1 for focused and toggled, 2 for focused, 3 for toggled and 0
		// otherwise, each drawn only if its bottom edge lies in the clip. Inactive options use 1
		// or 0 without that test.
		if (active)
			if (isFocused())
			{
				if (toggled)
				{
					if (iconY + icon.frameHeight >= drawTop
							&& iconY + icon.frameHeight <= drawBottom)
						icon.draw(g, 0, 1, x
								+ leftMargin, iconY);

					style              = TestController.instance.focusStyle;

					changed = false;
				}
				else
				{
					if (iconY + icon.frameHeight >= drawTop
							&& iconY + icon.frameHeight <= drawBottom)
						icon.draw(g, 0, 2, x
								+ leftMargin, iconY);

					style              = TestController.instance.focusStyle;

					changed = false;
				}
			}
			else
			if (toggled)
			{
				if (iconY + icon.frameHeight >= drawTop
						&& iconY + icon.frameHeight <= drawBottom)
					icon.draw(g, 0, 3, x
							+ leftMargin, iconY);

				style              = TestController.instance.checkedStyle;
			}
			else
			{
				if (iconY + icon.frameHeight >= drawTop
						&& iconY + icon.frameHeight <= drawBottom)
					icon.draw(g, 0, 0, x
							+ leftMargin, iconY);

				style              = TestController.instance.normalStyle;
			}
		else
		if (isFocused())
		{
			style              = TestController.instance.focusStyle;

			icon.draw(g, 0, 1, x + leftMargin, iconY);
		}
		else
		{
			style              = TestController.instance.normalStyle;

			icon.draw(g, 0, 0, x + leftMargin, iconY);
		}

		// textY is advanced before each line and text is drawn one line height above it, so the
		// clip tests use each line's bottom edge.
		for (int i = 1; i < lineCount; i++)
		{
			textY += style.lineHeight;

			if (active && textY < drawTop)

				continue;

			if (active && textY > drawBottom)

				break;

			lineStart = ((Integer)lineStarts.elementAt(i - 1)).intValue();

			lineEnd = ((Integer)lineStarts.elementAt(i)).intValue();

			lineText          = text.substring(lineStart, lineEnd);

			// Trailing newlines and carriage returns are dropped, but index 0 is never removed, so
			// a line holding only a newline keeps it.
			last        = lineEnd - lineStart - 1;

			for (; last > 0; last--)
			{
				if (lineText.charAt(last) == '\n' || lineText.charAt(last) == '\r')

					continue;
				else
					break;
			}

			trimmed         = lineText.substring(0, last + 1);

			style.drawString(g, textX,
					textY - style.lineHeight, trimmed);
		}
	}
}
