/*
 * Starts the game once for all tests, with an ad server URL but no aid or portal in the JAD, so
 * startup reaches state 48 without ads; the tests then probe the event pump on that one running
 * game. Each handled event prints "state N" from handleEvent on the pump thread, which
 * Phone.onLine and the counters observe.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start, and the event queue that the game's states run on. */
public class GameMidletTest
{
	static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception
	{
		// an ad server is there, but the JAD names no aid or portal
		int port = AdServer.start(0).getAddress().getPort();
		screen = Phone.start("hg-ad-server-url: http://localhost:" + port + "/",
				"menu-item-0-name: 120", "menu-item-0-link: http://wap.example.com/top");
		Phone.await("state 48", 1);
	}

	@Test
	public void startBuildsAndShowsTheMenuWithoutAdsWhenTheJadLacksTheirSettings()
	{
		// the more-games title from mi, then the JAD's item at the end
		assertArrayEquals(new int[] { 159, 14, 102, -1, 120, 204, 102, 0 }, GameMidlet.table[0]);
		assertEquals(4, GameScreen.screen);
		assertTrue(screen.isShown());
		assertEquals(screen.getHeight(), Phone.height());
		assertEquals(0, Phone.count("ad stand-in: GET"));
	}

	@Test
	public void eventsWaitWhileSuspendedAndRunFirstInFirstOutOnceTheScreenShowsAgain() throws Exception
	{
		Display display = Display.getDisplay(GameMidlet.instance);
		display.setCurrent(new Form("elsewhere"));
		// The screen must be hidden before pausing, because runSuspended only clears the flag
		// while the canvas is shown.
		Phone.await(() -> !screen.isShown(), "another screen");
		GameMidlet.instance.pauseApp();
		int handled = Phone.count("state ");

		EventPump.post(46);
		EventPump.post(49);
		EventPump.post(51);
		Thread.sleep(500);
		assertEquals(handled, Phone.count("state "));
		assertTrue(GameMidlet.suspended);

		// Showing the screen again lets the pump resume and run the three held events in the order
		// they were posted.
		display.setCurrent(screen);
		Phone.await("state ", handled + 3);
		List<String> states = Phone.printed.subList(Phone.printed.indexOf("state 46"), Phone.printed.indexOf("state 46") + 3);
		assertEquals(Arrays.asList("state 46", "state 49", "state 51"), states);
	}

	@Test
	public void anEventPostedWhileHandlingWaitsForTheNextCycle() throws Exception
	{
		boolean[] nextCycle = new boolean[1];
		int handled = Phone.count("state 42");
		// runs on the pump, inside handleEvent
		Phone.onLine = line -> {
			if(line.equals("state 41"))
			{
				// Clearing idle inside the handler shows whether the pump marks itself idle again
				// before it runs 42.
				EventPump.idle = false;
				EventPump.post(42);
			}
			if(line.equals("state 42")) nextCycle[0] = EventPump.idle;
		};
		EventPump.post(41);
		Phone.await("state 42", handled + 1);
		assertTrue(nextCycle[0]);
	}

	@Test
	public void anEventWhoseHandlerThrowsLeavesTheQueueAndTheNextOneRuns() throws Exception
	{
		// Counts are taken before posting, because earlier tests in this class may already have
		// printed these states.
		int handled = Phone.count("state 43"), next = Phone.count("state 44");
		// throws on the pump, inside handleEvent
		Phone.onLine = line -> {
			if(line.equals("state 43")) throw new IllegalStateException();
		};
		EventPump.post(43);
		EventPump.post(44);
		Phone.await("state 44", next + 1);
		assertEquals(handled + 1, Phone.count("state 43"));
	}
}
