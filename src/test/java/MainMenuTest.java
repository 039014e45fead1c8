/*
 * Drives the main menu of a freshly started MIDlet: the selection wrapping over its five items,
 * the sound item that flips, stores and plays or stops the theme, paging through help, and the
 * exit item. Sound state is read from SoundPlayer's static Sound object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

public class MainMenuTest
{
	private static int soundState() throws Exception
	{
		return ((Sound) Phone.get(SoundPlayer.class, "sound")).getState();
	}

	@Test
	public void theSelectionMovesAndWrapsAtBothEnds() throws Exception
	{
		MenuCanvas menu = Phone.menu();
		assertEquals(Integer.valueOf(0), Phone.get(menu, "selected"));
		// From item 0, Up wraps round to the last item, 4; Left moves up like Up, and Right moves
		// down like Down, wrapping from 4 to 0.
		Phone.press(Phone.UP);
		Phone.awaitValue(menu, "selected", Integer.valueOf(4));
		Phone.press(Phone.LEFT);
		Phone.awaitValue(menu, "selected", Integer.valueOf(3));
		Phone.press(Phone.DOWN);
		Phone.awaitValue(menu, "selected", Integer.valueOf(4));
		Phone.press(Phone.RIGHT);
		Phone.awaitValue(menu, "selected", Integer.valueOf(0));
	}

	@Test
	public void theSoundButtonFlipsStoresAndPlaysTheTheme() throws Exception
	{
		Phone.menu();
		// A fresh start reads a stored sound value of 1 before the toggle is used.
		assertEquals(1, TankMIDlet.instance.loadSound());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		// Turning sound on stores 34 and plays the theme with a loop count of 0; turning it off
		// stores 0 and stops it.
		Phone.awaitStoredSound(34);
		assertEquals(Sound.SOUND_PLAYING, soundState());
		assertEquals(Integer.valueOf(0), Phone.get(TankMIDlet.soundPlayer, "loopCount"));

		Phone.press(Phone.SELECT);
		Phone.awaitStoredSound(0);
		assertNotEquals(Sound.SOUND_PLAYING, soundState());

		TankMIDlet.instance.saveSound((byte) 34);
		// A new MenuCanvas reads the stored value into its static soundOn and starts or stops the
		// theme to match.
		new MenuCanvas();
		assertEquals(Boolean.TRUE, Phone.get(MenuCanvas.class, "soundOn"));
		assertEquals(Sound.SOUND_PLAYING, soundState());
		TankMIDlet.instance.saveSound((byte) 0);
		new MenuCanvas();
		assertEquals(Boolean.FALSE, Phone.get(MenuCanvas.class, "soundOn"));
		assertNotEquals(Sound.SOUND_PLAYING, soundState());
	}

	@Test
	public void helpPagesForwardAndBackWithinItsSixPages() throws Exception
	{
		MenuCanvas menu = Phone.menu();
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.SELECT);
		Phone.waitFor(HelpScreen.class);
		HelpScreen help = (HelpScreen) Phone.current();
		// Down, 8 and the left soft key each turn one page forward, taking help from page 0 to
		// page 5.
		int[] forward = {Phone.DOWN, '8', Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN};
		for (int i = 0; i < forward.length; i++) {
			Phone.press(forward[i]);
			Phone.awaitValue(help, "page", Integer.valueOf(i + 1));
		}
		// Past the last page nothing moves, so the next step back lands on page 4.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.UP);
		Phone.awaitValue(help, "page", Integer.valueOf(4));
		int[] back = {'2', Phone.UP, Phone.UP, Phone.UP};
		for (int i = 0; i < back.length; i++) {
			Phone.press(back[i]);
			Phone.awaitValue(help, "page", Integer.valueOf(3 - i));
		}
		// Up on page 0 moves nothing, so the Down after it lands on page 1.
		Phone.press(Phone.UP);
		Phone.press(Phone.DOWN);
		Phone.awaitValue(help, "page", Integer.valueOf(1));

		// The right soft key returns to the same MenuCanvas instance, not a new one.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(MenuCanvas.class);
		assertSame(menu, Phone.current());
	}

	@Test
	public void exitDestroysTheMIDletAndStopsItsSound() throws Exception
	{
		Phone.menu();
		// Sound is switched on first, so the final check shows that exiting stopped it.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.awaitStoredSound(34);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.awaitDestroyed();
		assertNotEquals(Sound.SOUND_PLAYING, soundState());
	}
}
