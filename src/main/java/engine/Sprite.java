package engine;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal cells: frames across, sequences down
 */
public final class Sprite {

	private Image image;

	public int frameCount;
	public int sequenceCount;
	public int frameWidth;
	public int frameHeight;

	public Sprite(String resource, int frames, int sequences) throws IOException {
		image = Image.createImage(resource);
		frameCount = frames;
		sequenceCount = sequences;
		frameWidth = image.getWidth() / frames;
		frameHeight = image.getHeight() / sequences;
	}

	/**
	 * Рисует одну ячейку в x, y, не глядя на область отсечения
	 */
	public final void draw(Graphics g, int frame, int sequence, int x, int y) {
		drawCell(g, frame, sequence, x, y, false);
	}

	/**
	 * Рисует одну ячейку в x, y внутри области отсечения, заданной вызывающим
	 */
	public final void drawInClip(Graphics g, int frame, int sequence, int x, int y) {
		drawCell(g, frame, sequence, x, y, true);
	}

	private void drawCell(Graphics g, int frame, int sequence, int x, int y, boolean inClip) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if(inClip)
			g.clipRect(x, y, frameWidth, frameHeight);
		else
			g.setClip(x, y, frameWidth, frameHeight);
		g.drawImage(image, x - frame * frameWidth, y - sequence * frameHeight, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
