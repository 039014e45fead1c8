/*
 * Times the splash screen from start to the main menu: left alone it lasts at least three seconds,
 * and a key press ends it in under one second.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void theSplashLeavesForTheMainMenuAfterThreeSeconds() throws Exception
	{
		long started = System.currentTimeMillis();
		Phone.start();
		Phone.waitFor(MenuCanvas.class);
		assertTrue(System.currentTimeMillis() - started >= 3000);
	}

	@Test
	public void aKeyLeavesTheSplashAtOnce() throws Exception
	{
		Phone.start();
		long pressed = System.currentTimeMillis();
		Phone.press(Phone.SELECT);
		Phone.waitFor(MenuCanvas.class);
		assertTrue(System.currentTimeMillis() - pressed < 1000);
	}
}
