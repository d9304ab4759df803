/*
 * Starts a GameView showing a splash image, builds the question controller while the splash is up,
 * then makes the controller the scene. Pausing and destroying save the controller's progress to
 * record stores.
 */
package torneza;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import engine.GameView;
import platform.ItemCanvas;

/**
 * Мидлет: заставка, затем сетка вопросов
 */
public final class TorneZa extends MIDlet {

	static TorneZa instance;

	private GameView view;

	protected final void startApp() throws MIDletStateChangeException {
		// A later startApp, after a pause, only resumes the existing view.
		if(view != null) {
			view.suspended = false;
			return;
		}
		instance = this;
		view = new GameView();
		DelayedScene splash = new DelayedScene(view);
		try {
			splash.image = Image.createImage("/splash.png");
			view.scene = splash;
			ItemCanvas.display = view;
			ItemCanvas.setDisplay(this);
			view.start();
			// The controller is created during the 2000 ms splash delay and becomes the scene only
			// after proceed returns.
			splash.scheduleDelay(2000);
			TestController controller = new TestController(view);
			splash.proceed();
			view.scene = controller;
		} catch(IOException e) {
			// A missing or unreadable splash image aborts the start.
			throw new MIDletStateChangeException(e.getMessage());
		}
	}

	protected final void pauseApp() {
		view.suspended = true;
		save();
	}

	protected final void destroyApp(boolean unconditional) {
		save();
		view.finished = true;
	}

	/**
	 * Сохраняет прогресс: каждое хранилище очищается и пишется заново
	 */
	private void save() {
		TestController c = TestController.instance;
		// Each store is deleted before it is written, so it holds only the current values.
		RecordStorage.deleteStore(RecordStorage.questStoreName);
		RecordStorage.saveQuest(c.answers);
		RecordStorage.deleteStore(RecordStorage.timeStoreName);
		RecordStorage.saveTimeNumPoints(c.minutes, c.hours, c.seconds, c.points);
		RecordStorage.deleteStore(RecordStorage.smsErrorStoreName);
		RecordStorage.saveSmsSendError(c.smsSendError);
		RecordStorage.deleteStore(RecordStorage.storeName);
		RecordStorage.saveStoredInt(c.state);
	}
}
