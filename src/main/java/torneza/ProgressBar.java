/*
 * Draws a 3-pixel grey bar, barHeight tall, with its top at y + height*(offset-barHeight)/total,
 * only when visible.
 */
package torneza;

import javax.microedition.lcdui.Graphics;

final class ProgressBar extends platform.Widget {
	public ProgressBar(platform.ItemCanvas canvas)
	{
		super(canvas);
	}

	public final void paint(Graphics graphics)
	{
		if(visible)
		{
			graphics.setColor(0x616161);
			graphics.fillRect(x, y + height * (offset - barHeight) / total, 3, barHeight);
		}
	}
}
