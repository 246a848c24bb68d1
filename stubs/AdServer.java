// A plain stand-in for the ad network that the game calls (an ad service is not rebuilt): a small
// HTTP server on this machine. GET /clientRequestAd answers the XML that b.fetch reads, computed
// from the request; GET /banner.png draws that ad's banner; GET /click is where a banner leads.
// It prints each request it gets. Start: java stubs/AdServer.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServer
{
	// banners are as wide as the request's w, with this ratio of width to height
	static final int RATIO = 6;

	static final int BACKGROUND = 0x2050A0;

	private static int ads = 0;

	private static int clients = 0;

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
	}

	static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", AdServer::handle);
		server.start();
		System.out.println("ad stand-in listening on http://localhost:" + server.getAddress().getPort() + "/");
		return server;
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException
	{
		System.out.println("ad stand-in: GET " + exchange.getRequestURI());

		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getQuery();
		for(String pair : raw == null ? new String[0] : raw.split("&"))
		{
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
		}

		String here = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		byte[] body;
		String type = "text/plain";

		if(path.equals("/clientRequestAd"))
		{
			int ad = ++ads;
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<tns:Ad>\n");
			xml.append("<tns:Text>Ad ").append(ad).append(" for ").append(query.get("po")).append("</tns:Text>\n");
			xml.append("<tns:Image>").append(here).append("banner.png?w=").append(query.get("w"))
				.append("&amp;ad=").append(ad).append("</tns:Image>\n");
			xml.append("<tns:URL>").append(here).append("click?aid=").append(query.get("aid"))
				.append("&amp;po=").append(query.get("po")).append("</tns:URL>\n");
			// a new client gets its id
			if("-1".equals(query.get("cid")))
				xml.append("<tns:Client Id>").append(++clients).append("</tns:Client Id>\n");
			body = xml.append("</tns:Ad>\n").toString().getBytes("UTF-8");
			type = "text/xml";
		}
		else
		if(path.equals("/banner.png"))
		{
			int width = Integer.parseInt(query.get("w"));
			int height = width / RATIO;
			BufferedImage banner = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = banner.createGraphics();
			g.setColor(new Color(BACKGROUND));
			g.fillRect(0, 0, width, height);
			g.setColor(Color.WHITE);
			g.drawString("Ad " + query.get("ad") + ": play now!", 4, height - 8);
			g.dispose();

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(banner, "png", png);
			body = png.toByteArray();
			type = "image/png";
		}
		else
		if(path.equals("/click"))
		{
			body = ("The advertiser's page for aid " + query.get("aid") + " on " + query.get("po") + "\n").getBytes("UTF-8");
		}
		else
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}

		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
