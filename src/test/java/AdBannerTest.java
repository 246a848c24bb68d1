import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The banner from the ad stand-in in stubs/, end to end. */
public class AdBannerTest
{
	@Test
	public void theBannerIsDrawnUnderTheMenuAndOpensItsLinkAndTheClientIdIsKept() throws Exception
	{
		int port = AdServer.start(0).getAddress().getPort();
		String server = "http://localhost:" + port + "/";
		GameScreen screen = Phone.start("hg-ad-server-url: " + server, "hg-ad-property-aid: 4711",
				"hg-ad-property-portal: demo");
		String request = "ad stand-in: GET /clientRequestAd?v=Sm2m-1.5.1&aid=4711&po=demo&cid=";

		Phone.await("state 14", 1);
		assertTrue(Phone.printed.indexOf("state 45") < Phone.printed.indexOf("state 14"));
		assertEquals(1, Phone.count(request + "-1&w=" + screen.getWidth() + "&h=" + screen.getHeight()));

		// the banner under the menu, centred, and the menu's height less the banner's
		int bannerHeight = screen.getWidth() / AdServer.RATIO;
		int menuHeight = Phone.height();
		assertEquals(screen.getHeight() - bannerHeight, menuHeight);
		Image shot = Image.createImage(screen.getWidth(), screen.getHeight());
		screen.paint(shot.getGraphics());
		int[] pixels = new int[2];
		shot.getRGB(pixels, 0, 1, 0, menuHeight - 1, 1, 2);
		assertEquals(0, pixels[0] & 0xFFFFFF);
		assertEquals(AdServer.BACKGROUND, pixels[1] & 0xFFFFFF);

		// a press on the banner opens its link, pauses the game while it is hidden, and loads the
		// next ad for the client id of the first answer
		Display display = Display.getDisplay(GameMidlet.instance);
		display.setCurrent(new Form("browser"));
		Phone.await(() -> !screen.isShown(), "another screen");
		screen.pointerPressed(1, menuHeight);
		Phone.await(Phone.OPENED + server + "click?aid=4711&po=demo", 1);
		Phone.await(request + "1&", 1);
		Thread.sleep(300);
		assertTrue(GameMidlet.suspended);
		display.setCurrent(screen);
		Phone.await(() -> !GameMidlet.suspended, "the game going on");

		// the id stays in record 20 for the next start
		b restarted = new b();
		restarted.setServerUrl(server);
		restarted.fetch();
		assertEquals(2, Phone.count(request + "1&"));
	}
}
