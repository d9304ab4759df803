/*
 * Runs a game loop on its own thread that updates and draws a Scene on a full-screen canvas, and
 * collects key presses into a bit mask. start launches run, which locks the scene for each update
 * and render, flushes the frame and then sleeps 20 ms; key callbacks OR bits into pressedKeys,
 * which getKeyStates returns and clears. scene must be set before start or showNotify runs, as
 * both use it directly.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {

	/**
	 * Reports a fixed 208 whatever the real screen size, and getHeight does the same, so
	 * DelayedScene centres its image at (104, 104).
	 */
	public final int getWidth() {
		return 208;
	}

	public final int getHeight() {
		return 208;
	}

	public boolean finished;
	public boolean suspended;
	public boolean paused;

	private Graphics graphics;

	public Scene scene;

	public GameView() {
		// false keeps keyPressed and keyRepeated callbacks delivered, which the mask tracking
		// depends on.
		super(false);
		setFullScreenMode(true);
		graphics = getGraphics();
	}

	public final void start() {
		finished = false;
		new Thread(this).start();
	}

	public final void run() {
		while(true) {
			// While hidden or suspended the loop only yields, skipping update, render and the
			// sleep.
			if(!isShown() || suspended) {
				Thread.yield();
			} else {
			synchronized(scene) {
				scene.update();
				// When paused the scene still updates but the screen is not redrawn.
				if(!paused) {
					scene.render(graphics);
					flushGraphics();
				}
			}

			try {
				Thread.sleep(20);
			}
			catch(Exception e) {
			}
			if(finished) {
				scene.dispose();
				return;
			}
			}
		}
	}

	protected final void showNotify() {
		scene.show();
	}

	protected final void hideNotify() {
	}

	//##########################################################################
	//######################## Начало группы методов для работы с ключами ##########
	//##########################################################################

	/**
	 * Переводит код клавиши в битовую маску
	 */
	private static int keyToMask(int keyCode) {
		int mask = 0;
		// Each listed code gets its own bit, except -1000 and -7, which share 4; for example
		// KEY_NUM9 gives bit 19 (524288), and unlisted codes give 0, so they add nothing.
		switch(keyCode) {
		case -1000:
		case -7:
			mask = 4;
			break;
		case -8:
			mask = 8;
			break;
		case -6:
			mask = 2;
			break;
		case -5:
			mask = 1;
			break;
		case -4:
			mask = 128;
			break;
		case -3:
			mask = 64;
			break;
		case -2:
			mask = 32;
			break;
		case -1:
			mask = 16;
			break;
		case KEY_POUND:
			mask = 512;
			break;
		case KEY_STAR:
			mask = 256;
			break;
		case KEY_NUM0:
			mask = 1024;
			break;
		case KEY_NUM1:
			mask = 2048;
			break;
		case KEY_NUM2:
			mask = 4096;
			break;
		case KEY_NUM3:
			mask = 8192;
			break;
		case KEY_NUM4:
			mask = 16384;
			break;
		case KEY_NUM5:
			mask = 32768;
			break;
		case KEY_NUM6:
			mask = 65536;
			break;
		case KEY_NUM7:
			mask = 131072;
			break;
		case KEY_NUM8:
			mask = 262144;
			break;
		case KEY_NUM9:
			mask = 524288;
			break;
		default:
			mask = 0;
		}
		return mask;
	}

	private int pressedKeys;

	/**
	 * Returns every bit gathered since the previous call and clears them, so a press is reported
	 * once; keyReleased never clears bits.
	 */
	public final int getKeyStates() {
		int keys = pressedKeys;
		pressedKeys = 0;
		return keys;
	}

	private void addKey(int mask) {
		pressedKeys |= mask;
	}

	protected final void keyPressed(int keyCode) {
		addKey(keyToMask(keyCode));
	}

	protected final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected final void keyReleased(int keyCode) {
	}

	//##########################################################################
	//###################### Конец группы методов для работы с ключами ################
	//##########################################################################

}
