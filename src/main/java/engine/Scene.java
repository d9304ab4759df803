/*
 * Callbacks GameView drives: per-frame update and render, show, and dispose on exit.
 */
package engine;

import javax.microedition.lcdui.Graphics;

public interface Scene {

	void update();
	
	void render(Graphics g);
	
	void show();
	
	void dispose();
	
}
