/*
 * Builds the quiz screen from blank-line-separated blocks in /quiz.txt and keeps one bit mask of
 * ticked options per question. The state byte picks what reset() lays out: a three-column grid of
 * numbered tiles (12), one question with toggleable options (2), or time and points with an SMS
 * button (4). handleKey switches state and then calls reset() to rebuild the items. Leaving a
 * question stores its mask and recounts points. A timer thread advances the clock each second
 * while a question is open.
 */
package torneza;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import engine.GameView;
import engine.Localizer;
import engine.Sprite;
import engine.TextStyle;
import items.AnimatedItem;
import items.DualLabelItem;
import items.OptionItem;
import items.TextItem;

/**
 * Экран приложения: сетка вопросов, вопрос, результаты
 */
public final class TestController extends platform.ItemCanvas {

	public static TestController instance;

	/**
	 * 12 -- сетка вопросов, 2 -- вопрос, 4 -- результаты
	 */
	public byte state;

	public TextStyle normalStyle;

	public TextStyle focusStyle;

	public TextStyle checkedStyle;

	NumberForm numberForm;

	public boolean smsSendError;

	/**
	 * Битовые маски отмеченных вариантов, по одной на вопрос
	 */
	public int[] answers;

	public int hours;

	public int minutes;

	public int seconds;

	public int points;

	/**
	 * Вопросы: строки блока, первая -- вопрос, верные варианты начинаются с '*'
	 */
	private Vector quiz = new Vector();

	/**
	 * Index into both quiz and answers, taken from the grid's focused tile.
	 */
	private int question;

	private Sprite tile;

	private Sprite mark;

	private Sprite icon;

	private Sprite plate;

	public TestController(GameView view) throws IOException {
		super(view);
		instance = this;
		normalStyle = new TextStyle(Font.getDefaultFont(), 0x000000);
		focusStyle = new TextStyle(Font.getDefaultFont(), 0x1040C0);
		checkedStyle = new TextStyle(Font.getDefaultFont(), 0x108030);
		tile = new Sprite("/tile.png", 1, 2);
		mark = new Sprite("/mark.png", 1, 1);
		icon = new Sprite("/icon.png", 1, 4);
		plate = new Sprite("/plate.png", 1, 1);
		background = Image.createImage(view.getWidth(), view.getHeight());

		Vector lines = Localizer.readLines("/quiz.txt");
		Vector block = new Vector();
		// Runs one step past the end with an empty sentinel so the last block is flushed. For
		// example, lines "Q","*A","B","","Q2","C" give two entries, and repeated blank lines add
		// nothing.
		for(int i = 0; i <= lines.size(); i++) {
			String line = i < lines.size() ? (String)lines.elementAt(i) : "";
			if(line.length() > 0) {
				block.addElement(line);
			} else if(block.size() > 0) {
				String[] entry = new String[block.size()];
				block.copyInto(entry);
				quiz.addElement(entry);
				block = new Vector();
			}
		}

		RecordStorage.loadQuest();
		// Every index of answers needs a block in quiz, since the grid and rightMask walk
		// answers.length questions.
		if(answers == null)
			answers = new int[41];
		RecordStorage.loadTimeNumPoints();
		smsSendError = RecordStorage.loadSmsSendError();

		smallStep = 20;
		bigStep = 40;
		state = 12;
		reset();

		// часы идут, пока открыт вопрос
		new Timer().schedule(new TimerTask() {
			public final void run() {
				if(state != 2 || display.suspended)
					return;
				// Carries over like a clock: the tick after 0:59:59 gives 1:00:00.
				if(++seconds == 60) {
					seconds = 0;
					if(++minutes == 60) {
						minutes = 0;
						hours++;
					}
				}
			}
		}, 1000, 1000);
	}

	public final void setState(byte s) {
		state = s;
	}

	/**
	 * Собирает экран текущего состояния
	 */
	public final synchronized void reset() {
		setBounds(0, 0, display.getWidth(), display.getHeight(), 0, 4, 4, 4);
		init();
		padLeft = 4;
		itemWidth = clipWidth - padLeft - 8;
		itemStyle = normalStyle;
		switch(state) {
		case 12:
			for(int i = 0; i < answers.length; i++) {
				AnimatedItem item = new AnimatedItem(this, tile, 0, 0, true, String.valueOf(i + 1));
				item.style = normalStyle;
				// Tiles fall into three columns by i % 3, so tile index 4 sits one tile width plus
				// 4 pixels right of the left pad.
				item.x = clipX + padLeft + i % 3 * (item.width + 4);
				if(answers[i] != 0)
					item.overlay = mark;
				// Passes 4 after every third tile and after the last, and -1 otherwise. With 41
				// tiles the final row holds only two.
				addItem(item, true, i % 3 == 2 || i == answers.length - 1 ? 4 : -1, false, i);
			}
			break;
		case 2:
			String[] lines = (String[])quiz.elementAt(question);
			addItem(new TextItem(this, lines[0]), false, 6, true, -1);
			for(int i = 1; i < lines.length; i++) {
				OptionItem option = new OptionItem(this, i - 1,
						lines[i].startsWith("*") ? lines[i].substring(1) : lines[i], icon);
				option.active = true;
				option.iconSpacing = 4;
				// Option i-1 maps to bit i-1, so the third option reads bit value 4. The leading
				// '*' is stripped so the text hides which options are right.
				option.toggled = (answers[question] & (1 << (i - 1))) != 0;
				addItem(option, true, 4, true, i - 1);
			}
			break;
		case 4:
			addItem(new DualLabelItem(this, plate, 0, 0, Localizer.get("Time:") + " " + time(),
					Localizer.get("Points:") + " " + points), false, 6, true, -1);
			if(smsSendError)
				addItem(new TextItem(this, Localizer.get("The last SMS was not sent")), false, 6, true, -1);
			AnimatedItem sms = new AnimatedItem(this, tile, 0, 0, true, Localizer.get("SMS"));
			sms.style = normalStyle;
			sms.x = clipX + padLeft;
			addItem(sms, true, 4, false, -1);
			break;
		}
		ProgressBar bar = new ProgressBar(this);
		bar.x = clipX + clipWidth - 4;
		bar.y = clipY;
		bar.height = clipHeight;
		bar.total = cursorY - clipY;
		// Thumb size is visible height squared over content height: a 300-pixel view over 600
		// pixels of content gives 150.
		bar.barHeight = bar.height * bar.height / bar.total;
		bar.offset = bar.barHeight;
		bar.visible = overflow;
		addFixedItem(bar, -1);
	}

	public final boolean handleKey(int key) {
		switch(state) {
		case 12:
			if((key & 1) != 0) {
				question = focusIndex;
				state = 2;
			} else if((key & 4) != 0) {
				state = 4;
			} else {
				return false;
			}
			reset();
			return true;
		case 2:
			if((key & 4) == 0)
				return false;
			int mask = 0;
			// Slot i holds option i as added in reset(), and the loop stops at the first empty
			// slot.
			for(int i = 0; getSlot(i) != null; i++)
				if(((OptionItem)getSlot(i)).toggled)
					mask |= 1 << i;
			answers[question] = mask;
			points = 0;
			// A question scores only when its mask equals the right mask exactly. With right mask
			// 5 (options 0 and 2), ticking only option 0 gives 1 and no point.
			for(int i = 0; i < answers.length; i++)
				if(answers[i] == rightMask(i))
					points++;
			state = 12;
			reset();
			// Focus is set after reset() so the grid returns to the tile just answered.
			setFocus(question);
			return true;
		case 4:
			if((key & 4) != 0) {
				state = 12;
				reset();
				return true;
			}
			if((key & 1) != 0) {
				numberForm = new NumberForm(Localizer.get("Sending"), (byte) 3);
				numberForm.setText("TorneZa: " + Localizer.get("Points:") + " " + points + ", "
						+ Localizer.get("Time:") + " " + time());
				numberForm.show(TorneZa.instance);
				return true;
			}
		}
		return false;
	}

	/**
	 * Маска верных вариантов вопроса
	 */
	private int rightMask(int q) {
		String[] lines = (String[])quiz.elementAt(q);
		int mask = 0;
		for(int i = 1; i < lines.length; i++)
			if(lines[i].startsWith("*"))
				mask |= 1 << (i - 1);
		return mask;
	}

	/**
	 * Время в виде ч:мм:сс
	 */
	private String time() {
		// Hours are not padded: 1 h 5 min 9 s gives "1:05:09".
		return hours + (minutes < 10 ? ":0" : ":") + minutes + (seconds < 10 ? ":0" : ":") + seconds;
	}
}
