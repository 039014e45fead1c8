import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs TankMIDlet in MicroEmulator headless, in this JVM, presses keys the way the
 * host delivers them, and waits on the game's state with a bounded poll.
 */
abstract class Phone
{
	/**
	 * Arrow, select and soft keys use these host codes; digit keys are sent as their characters.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** The condition that await polls for. */
	abstract boolean done() throws Exception;

	final void await(String what) throws Exception
	{
		// Gives up after 15 s, polling every 5 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!done()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(5);
		}
	}

	/** Starts the MIDlet in a new headless emulator, record stores in memory, and waits for its splash. */
	static void start() throws Exception
	{
		// The system class loader lets the tests share the MIDlet's classes and read its statics;
		// the device is 128 by 128.
		Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "128", "128", "TankMIDlet"});
		waitFor(SplashCanvas.class);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return display().getCurrent();
	}

	static void press(int key)
	{
		// Press and release come back to back; held-key flags stay set until the game loop handles
		// the release.
		display().keyPressed(key);
		display().keyReleased(key);
	}

	static void waitFor(final Class screen) throws Exception
	{
		new Phone() {
			boolean done()
			{
				// No MIDlet access exists before the MIDlet has started.
				return MIDletBridge.getMIDletAccess() != null && screen.isInstance(current());
			}
		}.await(screen.getName());
	}

	/** Waits until a field of the game, read as by get, equals value. */
	static void awaitValue(final Object target, final String name, final Object value) throws Exception
	{
		new Phone() {
			boolean done() throws Exception
			{
				// value must not be null; a null field simply never matches.
				return value.equals(get(target, name));
			}
		}.await(name + " to be " + value);
	}

	/** Waits until the host has destroyed the MIDlet. */
	static void awaitDestroyed() throws Exception
	{
		new Phone() {
			boolean done()
			{
				// The host drops the MIDlet's context once it is destroyed.
				return MIDletBridge.getMIDletContext(TankMIDlet.instance) == null;
			}
		}.await("the MIDlet to be destroyed");
	}

	/** Waits until the sound store holds the given setting. */
	static void awaitStoredSound(final int value) throws Exception
	{
		new Phone() {
			boolean done()
			{
				return TankMIDlet.instance.loadSound() == value;
			}
		}.await("the stored sound setting " + value);
	}

	/** Waits until the main menu has painted, from which on it takes keys. */
	static MenuCanvas menuReady() throws Exception
	{
		waitFor(MenuCanvas.class);
		MenuCanvas menu = (MenuCanvas) current();
		awaitValue(menu, "firstPaint", Boolean.FALSE);
		return menu;
	}

	/** Starts the MIDlet and skips the splash with a key. */
	static MenuCanvas menu() throws Exception
	{
		start();
		press(SELECT);
		return menuReady();
	}

	/** Waits until the game canvas runs its stage loop. */
	static TankCanvas gameReady() throws Exception
	{
		waitFor(TankCanvas.class);
		TankCanvas game = (TankCanvas) current();
		// The loop clears loading once its first stage has started running.
		awaitValue(game, "loading", Boolean.FALSE);
		awaitValue(game, "running", Boolean.TRUE);
		return game;
	}

	/** Starts the MIDlet and a new game from the main menu's first item. */
	static TankCanvas game() throws Exception
	{
		menu();
		press(SELECT);
		return gameReady();
	}

	/**
	 * Starts a new game and holds it still as the host does when the canvas goes to the
	 * background, so a test can drive its parts one step at a time.
	 */
	static TankCanvas heldGame() throws Exception
	{
		TankCanvas game = game();
		// Stops the stage loop; the sleep lets a frame under way finish before tests touch the
		// game.
		game.hideNotify();
		Thread.sleep(250);
		return game;
	}

	/** Opens the game's pause (left soft key) or exit (right soft key) menu, ready for keys. */
	static MenuPanel openGameMenu(final TankCanvas game, int softKey) throws Exception
	{
		press(softKey);
		new Phone() {
			boolean done() throws Exception
			{
				return get(game, "menu") != null;
			}
		}.await("the menu to open");
		MenuPanel menu = (MenuPanel) get(game, "menu");
		panelReady(menu);
		return menu;
	}

	/** The panel that takes keys: an open submenu, else the menu itself. */
	static MenuPanel activePanel(MenuPanel menu) throws Exception
	{
		MenuPanel sub = (MenuPanel) get(menu, "subMenu");
		// A closed submenu stays in subMenu, so isDone decides whether it still takes keys.
		return sub != null && !sub.isDone() ? sub : menu;
	}

	/** Waits until a menu and the panel that takes keys have opened and been drawn since their last key. */
	static void panelReady(final MenuPanel menu) throws Exception
	{
		new Phone() {
			boolean done() throws Exception
			{
				MenuPanel panel = activePanel(menu);
				// built is true while a change is waiting to be drawn; opening is true while the
				// panel animates open.
				return get(menu, "built").equals(Boolean.FALSE) && get(panel, "opening").equals(Boolean.FALSE)
						&& get(panel, "built").equals(Boolean.FALSE);
			}
		}.await("the menu to take keys");
	}

	/** Presses a key that moves, opens or closes in a menu, then waits until it is drawn again. */
	static void panelKey(MenuPanel menu, int key) throws Exception
	{
		panelReady(menu);
		final MenuPanel panel = activePanel(menu);
		// The key is known to be handled once the panel draws a new image; a key that changes
		// nothing would time out here.
		final Object image = get(panel, "panelImage");
		press(key);
		new Phone() {
			boolean done() throws Exception
			{
				return get(panel, "panelImage") != image;
			}
		}.await("the menu to take the key");
		panelReady(menu);
	}

	/** Counts the game's live shots of one preset (0 is the player's). */
	static int shots(TankCanvas game, int preset) throws Exception
	{
		int count = 0;
		for (int i = 0; i < game.bullets.length; i++) {
			if (game.bullets[i].isActive() && get(game.bullets[i], "mode").equals(Short.valueOf((short) preset))) {
				count++;
			}
		}
		return count;
	}

	/** Reads a field the game keeps private; target is the object, or the class for a static field. */
	static Object get(Object target, String name) throws Exception
	{
		// A Class target reads a static field; getDeclaredField sees only fields declared on that
		// exact class, not inherited ones.
		Class type = target instanceof Class ? (Class) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target instanceof Class ? null : target);
	}
}
