import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The more-games screen from the resource mi. */
public class MoreGamesTest
{
	static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception
	{
		int port = AdServer.start(0).getAddress().getPort();
		screen = Phone.start("hg-ad-server-url: http://localhost:" + port + "/", "hg-ad-property-aid: 4711",
				"hg-ad-property-portal: demo");
		Phone.await("state 14", 1);
	}

	static void pressAndAwait(int keyCode, String link, int times) throws InterruptedException
	{
		screen.keyPressed(keyCode);
		Phone.await(Phone.OPENED + "http://wap.example.com/" + link, times);
	}

	@Test
	public void theMenuEntryShowsThePagesOnTheFullScreenOpensTheirLinksAndGoesBack() throws Exception
	{
		// the title, read as UTF-8
		assertEquals("Games à la carte – new", GameMidlet.texts[0][159]);

		for(int line = 0; line < GameMidlet.findText(0, 159); line++) screen.keyPressed(-2);
		screen.keyPressed(-5);
		GameScreen.activeTask.join();
		assertEquals(5, GameScreen.screen);
		assertEquals(screen.getHeight(), Phone.height());

		// fire or the left softkey opens the page's link; left and right wrap, the operator last
		pressAndAwait(-5, "games/space-race", 1);
		screen.keyPressed(-3);
		pressAndAwait(-5, "portal", 1);
		screen.keyPressed(-4);
		pressAndAwait(-6, "games/space-race", 2);
		screen.keyPressed(-4);
		pressAndAwait(-5, "games/jungle-quest", 1);

		// the right softkey goes back to the menu, with the banner's margin
		screen.keyPressed(-7);
		Phone.await("state 0", 1);
		assertEquals(4, GameScreen.screen);
		assertEquals(screen.getHeight() - screen.getWidth() / AdServer.RATIO, Phone.height());
	}

	@Test
	public void theTitleEntryGoesAtTheEndOrAfterTheEntryWithText116()
	{
		assertEquals(GameMidlet.table[0].length / 4 - 1, GameMidlet.findText(0, 159));

		GameMidlet.texts[0][116] = "Options";
		GameMidlet.insertMenuEntry(0, 0, 116, -1, 102, -1);
		new MoreGamesView(GameMidlet.instance);
		assertEquals(1, GameMidlet.findText(0, 159));
	}
}
