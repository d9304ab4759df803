package engine;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font and a colour
 */
public final class TextStyle {

	private Font font;

	private int color;

	public int lineHeight;

	public TextStyle(Font font, int color) {
		this.font = font;
		this.color = color;
		lineHeight = font.getHeight();
	}

	public final int charWidth(char c) {
		return font.charWidth(c);
	}

	public final int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/**
	 * Выводит строку, x и y -- левый верхний угол
	 */
	public final void drawString(Graphics g, int x, int y, String s) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
