/*
 * Checks that bad ad answers and an unreachable server each end in state 49 while the menu stays
 * shown at full height. A local HTTP server hands out one queued XML answer per request, in order,
 * and each requestRefresh triggers the next fetch: the first answer has a link but no image, the
 * second an image but no link, the third the image in a short form, again without a link.
 */
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import org.junit.Test;

/** Ad failures leave the menu working without a banner. */
public class AdFailureTest
{
	@Test
	public void anAnswerWithoutImageOrLinkInEitherFormAndAMissingServerGiveState49() throws Exception
	{
		// The image points at a real banner server, so the second and third answers can load it;
		// two banner GETs are expected.
		String image = "http://localhost:" + AdServer.start(0).getAddress().getPort() + "/banner.png?w=176";
		Queue<String> answers = new ArrayDeque<>(Arrays.asList(
				"<tns:Text>no image</tns:Text><tns:URL>http://wap.example.com/ad</tns:URL><tns:Client Id>7</tns:Client Id>",
				"<tns:Text>no link</tns:Text><tns:Image>" + image + "</tns:Image><tns:Client Id>7</tns:Client Id>",
				"<tns:Text>no link</tns:Text><tns:Image=\"" + image + "\"/>"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] xml = answers.remove().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, xml.length);
			exchange.getResponseBody().write(xml);
			exchange.close();
		});
		server.start();
		GameScreen screen = Phone.start("hg-ad-server-url: http://localhost:" + server.getAddress().getPort() + "/",
				"hg-ad-property-aid: 4711", "hg-ad-property-portal: demo");

		Phone.await("state 49", 1);
		AdManager.requestRefresh();
		Phone.await("state 49", 2);
		// the image in the short form, and again no link
		AdManager.requestRefresh();
		Phone.await("state 49", 3);
		assertEquals(2, Phone.count("ad stand-in: GET /banner.png"));
		// With the server stopped, the fourth fetch cannot connect, and that must give state 49 as
		// well.
		server.stop(0);
		AdManager.requestRefresh();
		Phone.await("state 49", 4);

		// One 45 and no 14 means ads started but no banner was ever reserved.
		assertEquals(1, Phone.count("state 45"));
		assertEquals(0, Phone.count("state 14"));
		assertEquals(4, GameScreen.screen);
		assertEquals(screen.getHeight(), Phone.height());
	}
}
