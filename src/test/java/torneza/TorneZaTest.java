/*
 * Runs the MIDlet once in a headless MicroEmulator inside this JVM, drives it by key presses and
 * checks the shared TestController fields afterwards. Before each test the controller goes back to
 * the empty grid, state 12, with no answers or points. waitFor polls for screen changes that
 * happen later, and sent collects the SMS lines printed on standard output.
 */
package torneza;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import engine.Sprite;
import items.AnimatedItem;
import items.OptionItem;
import items.TextItem;
import platform.ItemCanvas;
import platform.LayoutItem;
import platform.Widget;

/**
 * The MIDlet started in MicroEmulator, headless, in this JVM; keys go through the emulator's display.
 */
public class TorneZaTest {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_5 = 53;

	static long startMillis;

	@BeforeClass
	public static void start() {
		long begin = System.currentTimeMillis();
		// Record stores are kept in memory; the time this call takes is checked against the 2000
		// ms splash delay.
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "torneza.TorneZa"});
		startMillis = System.currentTimeMillis() - begin;
	}

	TestController c;

	@Before
	public void toGrid() {
		c = TestController.instance;
		c.answers = new int[41];
		c.points = 0;
		c.setState((byte) 12);
		c.reset();
		// Makes the game canvas current again in case a previous test left a form or list showing.
		ItemCanvas.setDisplay(TorneZa.instance);
	}

	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess(TorneZa.instance).getDisplayAccess().keyPressed(key);
			// The pause lets each key be handled before the next key or assertion.
			Thread.sleep(150);
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 100 polls of 50 ms, about five seconds, then one final check so that a timeout
		// fails the assertion.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	static Object field(Class<?> type, Object owner, String name) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static Object current() {
		return Display.getDisplay(TorneZa.instance).getCurrent();
	}

	@Test
	public void startShowsSplashThenGrid() {
		assertTrue("splash delay", startMillis >= 2000);
		assertSame(c, ItemCanvas.display.scene);
		assertSame(ItemCanvas.display, current());
		assertEquals(12, c.state);
		// Exactly 41 grid slots, indexes 0 to 40, one per question.
		for (int i = 0; i < 41; i++)
			assertTrue(c.getSlot(i) instanceof AnimatedItem);
		assertNull(c.getSlot(41));
	}

	@Test
	public void answerQuestion() throws InterruptedException {
		// question 2: "2" and "8" of 2, 3, 8, 11 are right
		press(RIGHT, FIRE);
		assertEquals(2, c.state);
		// Answer 5 is bits 1 and 4, the first and third options, which the comment above names as
		// right, so it earns one point.
		press(FIRE, DOWN, LEFT_SOFT, LEFT_SOFT, DOWN, KEY_5, RIGHT_SOFT);
		assertEquals(12, c.state);
		assertEquals(5, c.answers[1]);
		assertEquals(1, c.points);
		assertEquals(1, c.focusIndex);
		assertNotNull(((AnimatedItem) c.getSlot(1)).overlay);
		assertNull(((AnimatedItem) c.getSlot(0)).overlay);

		// Reopening the question restores the saved choices: the first option is on and the second
		// is off.
		press(FIRE);
		assertTrue(((OptionItem) c.getSlot(0)).toggled);
		assertFalse(((OptionItem) c.getSlot(1)).toggled);
		press(DOWN, FIRE, RIGHT_SOFT);
		// Adding the second option makes 1|2|4 = 7, a wrong answer, so the point is taken back.
		assertEquals(1 | 2 | 4, c.answers[1]);
		assertEquals(0, c.points);
	}

	@Test
	public void moveAndScroll() throws Exception {
		press(RIGHT, DOWN);
		// From slot 0, RIGHT gives 1 and DOWN adds 3, so the grid is three columns wide; the
		// second UP, at the top row, keeps focus on 1.
		assertEquals(4, c.focusIndex);
		press(UP, UP);
		assertEquals(1, c.focusIndex);
		assertEquals(c.clipY + c.padTop, c.getSlot(0).y);

		Widget bar = (Widget) field(ItemCanvas.class, c, "scrollBar");
		assertTrue(bar.visible);
		// The bar offset equals barHeight at the top and grows by how far the list has scrolled,
		// as checked below.
		assertEquals(bar.barHeight, bar.offset);
		// Thirteen steps of 3 from slot 1 reach slot 40, the last one, whose bottom must sit on
		// the bottom padding.
		for (int i = 0; i < 13; i++)
			press(DOWN);
		LayoutItem last = c.getSlot(40);
		assertEquals(c.clipY + c.clipHeight - c.padBottom, last.y + last.height);
		assertEquals(bar.barHeight + c.clipY + c.padTop - c.getSlot(0).y, bar.offset);
		// From 40, LEFT gives 39 and DOWN would pass the last slot, so focus stays; RIGHT returns
		// to 40.
		press(LEFT, DOWN);
		assertEquals(39, c.focusIndex);
		press(RIGHT);

		// Thirteen UPs lead back to slot 1 and one more stays on the top row, with the list
		// scrolled back to its start.
		for (int i = 0; i < 14; i++)
			press(UP);
		assertEquals(1, c.focusIndex);
		assertEquals(c.clipY + c.padTop, c.getSlot(0).y);
		assertEquals(bar.barHeight, bar.offset);
	}

	@Test
	public void progressSurvivesRestart() throws Exception {
		// These values must come back after destroyApp saves them and initMIDlet starts a fresh
		// MIDlet with a new controller.
		c.answers[3] = 6;
		c.hours = 1;
		c.minutes = 2;
		c.seconds = 3;
		c.points = 4;
		c.smsSendError = true;
		MIDletBridge.getMIDletAccess(TorneZa.instance).destroyApp(true);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor(() -> TestController.instance != c && ItemCanvas.display.scene == TestController.instance);

		TestController after = TestController.instance;
		assertEquals(6, after.answers[3]);
		assertEquals(0, after.answers[2]);
		assertEquals(1, after.hours);
		assertEquals(2, after.minutes);
		assertEquals(3, after.seconds);
		assertEquals(4, after.points);
		assertTrue(after.smsSendError);
		assertNotNull(((AnimatedItem) after.getSlot(3)).overlay);
		after.smsSendError = false;
	}

	@Test
	public void clockRunsOnQuestionScreens() throws InterruptedException {
		c.hours = 0;
		c.minutes = 59;
		c.seconds = 59;
		// On the grid the clock stands still. Opening a question with FIRE starts it, and 0:59:59
		// rolls over to 1:00:00.
		Thread.sleep(1200);
		assertEquals(59, c.seconds);
		press(FIRE);
		waitFor(() -> c.hours == 1);
		assertEquals(0, c.minutes);
		assertTrue(c.seconds <= 1);
	}

	static Vector sent(ByteArrayOutputStream out) {
		Vector lines = new Vector();
		for (String line : new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8).split("\n"))
			if (line.startsWith("sms to "))
				lines.addElement(line.trim());
		return lines;
	}

	static void run(NumberForm form, String command) throws Exception {
		// Calls commandAction with one of the form's private Commands, as if the user chose it.
		form.commandAction((Command) field(NumberForm.class, form, command), form);
	}

	@Test
	public void resultsAndSms() throws Exception {
		c.smsSendError = true;
		press(RIGHT_SOFT);
		assertEquals(4, c.state);
		// Position of the focused item while the send-error flag is set, compared after a
		// successful send.
		int smsWithError = c.focusedItem().y;
		press(FIRE);
		NumberForm form = c.numberForm;
		waitFor(() -> current() == c.numberForm);
		assertTrue(form.textField.getString().startsWith("TorneZa: "));

		StringBuffer text = new StringBuffer();
		// 990 letters and 10 digits make 1000 characters. With a 4-character prefix such as
		// "1/6>", a part of at most 198 characters holds 194 of them; five parts hold only 970, so
		// six are needed.
		for (int i = 0; i < 990; i++)
			text.append((char) ('a' + i % 26));
		text.append("0123456789");
		form.toField.setString("5551234");
		form.textField.setString(text.toString());
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Sends print to standard output, so it is captured in UTF-8 and restored in finally even
		// if waiting fails.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			run(form, "sendCommand");
			waitFor(() -> current() == ItemCanvas.display);
		} finally {
			System.setOut(stdout);
		}
		Vector parts = sent(out);
		assertEquals(6, parts.size());
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < 6; i++) {
			String part = ((String) parts.elementAt(i)).substring("sms to 5551234: ".length());
			String prefix = (i + 1) + "/6>";
			assertTrue(part, part.startsWith(prefix));
			assertTrue(part.length() <= 198);
			joined.append(part.substring(prefix.length()));
		}
		assertEquals(text.toString(), joined.toString());
		assertFalse(c.smsSendError);
		assertEquals(4, c.state);
		// A successful send clears the error flag, and the focused item then sits higher than
		// before.
		assertTrue(c.focusedItem().y < smsWithError);

		press(FIRE);
		run(c.numberForm, "backCommand");
		assertEquals(4, c.state);
		waitFor(() -> current() == ItemCanvas.display);
		press(RIGHT_SOFT);
		assertEquals(12, c.state);
	}

	@Test
	public void smsFormRules() throws Exception {
		press(RIGHT_SOFT, FIRE);
		NumberForm form = c.numberForm;
		waitFor(() -> current() == c.numberForm);
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			// an empty "To:" sends nothing
			form.toField.setString("");
			run(form, "sendCommand");
			Thread.sleep(500);
			assertEquals(0, sent(out).size());
			assertSame(form, current());

			form.toField.setString("222");
			run(form, "sendCommand");
			waitFor(() -> sent(out).size() == 1 && current() == ItemCanvas.display);

			// translit; "To:" keeps the last number, the recent list puts a chosen one back
			press(FIRE);
			form = c.numberForm;
			assertEquals("222", form.toField.getString());
			form.toField.setString("333");
			form.textField.setString("Ёжик в тумане, Щука!");
			// Selecting index 0 of the translit group makes the form send Latin letters, as the
			// expected line shows.
			form.translitGroup.setSelectedIndex(0, true);
			run(form, "sendCommand");
			waitFor(() -> sent(out).size() == 2 && current() == ItemCanvas.display);
		} finally {
			System.setOut(stdout);
		}
		assertEquals("sms to 333: Yozhik v tumane, Schuka!", sent(out).lastElement());

		press(FIRE);
		form = c.numberForm;
		assertEquals("333", form.toField.getString());
		run(form, "recentCommand");
		waitFor(() -> current() instanceof List);
		List list = (List) current();
		assertEquals("333", list.getString(0));
		assertEquals("222", list.getString(1));
		list.setSelectedIndex(1, true);
		// Fires the list's SELECT_COMMAND through the emulator display, as a press on the chosen
		// entry would.
		MIDletBridge.getMIDletAccess(TorneZa.instance).getDisplayAccess().commandAction(List.SELECT_COMMAND, list);
		waitFor(() -> current() == c.numberForm);
		assertEquals("222", form.toField.getString());
	}

	@Test
	public void linesWrapAtSpacesWithinTheWidth() throws Exception {
		String s = "один два три четыре пять шесть\nсемь";
		// A plain text item and an option item wrap the same string, which has a forced break
		// before "семь"; the option uses a one-column, four-row icon sprite.
		TextItem text = new TextItem(c, s);
		OptionItem option = new OptionItem(c, 0, s, new Sprite("/icon.png", 1, 4));
		option.iconSpacing = 4;
		LayoutItem[] items = {text, option};
		for (int k = 0; k < 2; k++) {
			items[k].style = c.normalStyle;
			items[k].width = 90;
			items[k].layout();
			Vector starts = k == 0 ? text.lineStarts : option.lineStarts;
			// The option's lines get 12 less plus its 4-pixel icon spacing, so 74 of the 90.
			int room = k == 0 ? 90 : 90 - 12 - 4;
			// lineStarts holds each line's start index and ends with the string length, so n
			// entries mean n-1 lines.
			assertEquals(s.length(), ((Integer) starts.lastElement()).intValue());
			assertTrue(starts.contains(new Integer(s.indexOf("семь"))));
			for (int i = 1; i < starts.size(); i++) {
				String line = s.substring(((Integer) starts.elementAt(i - 1)).intValue(), ((Integer) starts.elementAt(i)).intValue());
				// Each line's trimmed width must fit the room, and every line but the last must
				// end at a space or at the newline.
				assertTrue(line, c.normalStyle.stringWidth(line.trim()) <= room);
				assertTrue(line, i == starts.size() - 1 || line.endsWith(" ") || line.endsWith("\n"));
			}
			assertTrue(starts.size() > 3);
			// Height is the line count times lineHeight, plus 2 for the option item.
			assertEquals((starts.size() - 1) * c.normalStyle.lineHeight + k * 2, items[k].height);
		}
	}
}
