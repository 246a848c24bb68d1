/*
 * Helpers for HTTP and JAD access: parseTags pulls values out of a markup reply by plain string
 * search, fetchResource runs one GET and returns an Image or the UTF-8 body as a StringBuffer, and
 * readAppProperty reads a MIDlet property. lastStatusCode holds the latest response code, -999
 * from the start of each request until a response arrives.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class NetUtil
{
	private static int lastStatusCode = -999;

	public static Hashtable parseTags(String[] tags, StringBuffer stringBuffDocument) 
	{
		String stringDocument = stringBuffDocument.toString();
		int tagCount = tags.length; int startPos = -1; int stopPos = -1;
		Hashtable values = new Hashtable(tagCount);

		// Each tag uses its first occurrence only; a tag not found, or in element form without its
		// closing tag, gets no entry.
		while(--tagCount >= 0)
		{
			startPos = stopPos = -1;

			// element form: <tag>value</tag>
			if((startPos = stringDocument.indexOf(tags[tagCount] + ">")) != -1)
			{
				startPos += tags[tagCount].length() + ">".length();
				stopPos = stringDocument.indexOf("</" + tags[tagCount], startPos);
			}

			// short form: <tag="value"/>
			if((startPos == -1) && (stopPos == -1) && (startPos = stringDocument.indexOf("<" + tags[tagCount])) != -1)
			{
				startPos += tags[tagCount].length() + "<".length() + "=\"".length();
				// Ends one character before "/>" to drop the closing quote: <t="abc"/> yields abc.
				// Without "/>" stopPos is -2 and nothing is stored.
				stopPos = stringDocument.indexOf("/>", startPos) - "/>".length() + ">".length();
			}
			
			if(startPos != -1 && stopPos != -1 && startPos < stopPos)
				values.put(tags[tagCount], 
					stringDocument.substring(startPos, stopPos));
		}
		return values;
	}

	public static Object fetchText(String url) throws IOException
	{
		return fetchResource(url, 0);
	}

	public static Object fetchResource(String url, int type) throws IOException
	{
		HttpConnection connection = null;
		DataInputStream input = null;
		Object result = null; int i;
		
		try
		{
			// reset status code
			lastStatusCode = -999;

			// prepare connection
			connection = (HttpConnection)Connector.open(url, Connector.READ);
			connection.setRequestMethod(HttpConnection.GET);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			// get response
			if((lastStatusCode = connection.getResponseCode()) != HttpConnection.HTTP_OK)
				throw new IOException();

			// open data stream
			input = new DataInputStream(connection.openDataInputStream());

			// create info text from receive data
			switch(type)
			{
				// read image
				case 1: 
					// Type 1 decodes the body as an image; any other type reads it as text.
					result = Image.createImage(input); 
					break;

				// read text
				default :
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					while((i = input.read()) != -1) bytes.write(i);
					result = new StringBuffer(new String(bytes.toByteArray(), "UTF-8"));
					break;
			}
		}
		finally 
		{
			// close connection
			if(connection!= null) connection.close();
			// close filestreams
			if(input != null) input.close();
		}
		return result;
	}
	
	public static String readAppProperty(String key, GameMidlet host)
	{
		// check if key is null-property
		if(key == null || key.equals("") || key.equals("null")) return null;

		// get the property of requested key and return its value
		try
		{
			// Null, empty and "null" keys, and any exception, give null, as does an undefined key.
			return host.getAppProperty(key);
		}
		catch(Exception ire)
		{
			return null;
		}
	}
}
