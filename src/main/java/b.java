import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Default ad fetcher: requests a banner from the ad server and loads
 * the image it references.
 */
public class b
{
	private final String aid;

	private final String portalId;

	private String clientId;
	
	private String serverUrl;

	private static final String[] TAG_NAMES = { "tns:Text", "tns:Image", "tns:URL", "tns:Client Id" };

	/**
	 * Throws IllegalArgumentException when either property is missing. A client id of "-1" means
	 * none is known yet.
	 */
	public b()
	{
		aid = AdManager.getProperty("hg-ad-property-aid");
		portalId = AdManager.getProperty("hg-ad-property-portal");
		clientId = "-1";

		if(aid == null || portalId == null) throw new IllegalArgumentException();
		
		// Record 20 holds the client id as an int length followed by that many chars, in the same
		// layout fetch writes.
		if(GameMidlet.recordExists(20))
		try
		{
			GameMidlet.openRecord(20);
			
			int clientIdLen = GameMidlet.recordInput.readInt();
			
			StringBuffer sb = new StringBuffer();
			
			while(clientIdLen-- > 0)
				sb.append(GameMidlet.recordInput.readChar());
				
			clientId = sb.toString();
			
			GameMidlet.recordOutBuffer = null;
			GameMidlet.recordOutput = null;
			GameMidlet.recordInBuffer = null;
			GameMidlet.recordInput = null;
		}
		catch(Exception e){ clientId = "-1"; }
	}

	public final Object fetch() throws IOException
	{
		// get response XML
		StringBuffer response = (StringBuffer)NetUtil.fetchText(
			// build URL for ad retrieval
			serverUrl + "clientRequestAd" + 
			"?" + 
			// application-manager data
			"v=" + "Sm2m-1.5.1" + "&" +
			// aid
			"aid=" + aid + "&" +
			// portal id
			"po=" + portalId + "&" +
			// client id
			"cid=" + clientId + "&" +
			// display width
			"w=" + GameScreen.width + "&" +
			// display height
			"h=" + GameScreen.height);

		// parse ad-information from xml
		Hashtable result = NetUtil.parseTags(TAG_NAMES, response);

		// load image referenced in adXML
		Image imageResult = null;
		try
		{ 
			// load image reference in adXML
			imageResult = (Image)NetUtil.fetchResource(unescapeAmp(
				(String)result.get(TAG_NAMES[1])), 1);
		}
		catch(Exception e)
		{ 
			// Any failure here, including a missing Image tag, becomes an IOException, which
			// AdLoadTask reports as code 49.
			throw new IOException();
		}
		
		// The id is requested once and stored only when the server sends one. A failed save is
		// ignored, and the id is still used for this session.
		if(clientId.equals("-1"))
		{
			clientId = (String)result.get(TAG_NAMES[3]);
			
			if(clientId == null) clientId = "-1";
			else
			try
			{
				GameMidlet.createRecord();
				GameMidlet.recordOutput.writeInt(clientId.length());
				for(int adIdDigit = 0; adIdDigit < clientId.length(); adIdDigit++)
				{
					GameMidlet.recordOutput.writeChar(clientId.charAt(adIdDigit));
				}
				GameMidlet.saveRecord(20);

				GameMidlet.recordOutBuffer = null;
				GameMidlet.recordOutput = null;
				GameMidlet.recordInBuffer = null;
				GameMidlet.recordInput = null;
			}
			catch(Exception e){}
		}
		
		// skip banner if the banner-URL is missing
		if(result.get(TAG_NAMES[2]) == null) throw new IOException();
		// return banner entry
		return new MenuEntry(
			// text to display
			(String)result.get(TAG_NAMES[0]), 
			// image to display
			imageResult, 
			// link to go on click
			unescapeAmp((String)result.get(TAG_NAMES[2])));
	}

	public final void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}

	/**
	 * Keeps the '&' of each "&amp;" and drops "amp;": "a&amp;b" gives "a&b". src must not be null.
	 */
	private static String unescapeAmp(String src)
	{
		final String escape = "&amp;";

		String result = "";
		int index = 0;
		int lastEnd = 0;
		
		while((index = src.indexOf(escape, index)) != -1)
		{
			result += src.substring(lastEnd, index + 1);
			lastEnd = (index += escape.length());
		}

		result += src.substring(lastEnd, src.length());
		
		return result;
	}
}
