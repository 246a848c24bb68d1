/*
 * Presents a paged 'more games' screen configured by the bundled resource "mi", a list of
 * key=value lines. The constructor decodes and parses that resource, then applyProperties adds a
 * menu entry, counts pages and reads colors; a failed load leaves the view uninitialized, so
 * onShow does nothing. onShow either prepares the selected page or, with no pages, opens the
 * configured link and returns to screen 4. prepareGame sets the layout, icon, link and wrapped
 * text that paint, tick and handleKeys use, and paint relies on it having run, since
 * paintDescription reads wrappedLines.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoreGamesView
{
	private boolean initialized = false;
	
	private GameMidlet host = null;
	
	private boolean forceQuit = false;
	
	private Hashtable properties = null;
	
	private int colors[] = null;
	
	private int gameCount = 0;
	
	private int selectedIndex = 0;
	
	private String currentLink = null;

	private Image softkeyIcons = null;
	private Image gameIcon = null;
	private int iconWidth = 0, iconHeight = 0;
	private int textX = 0, textY = 0, textWidth = 0, textHeight = 0;
	
	private int scrollPos = 0;
	private int scrollDelay = 0;
	private String[] wrappedLines = null;
	
	public MoreGamesView(GameMidlet host)
	{
		this.host = host;
		
		properties = new Hashtable();
		
		initialized = loadConfig();
		
		if(initialized)
		{
			applyProperties();
		}
	}
	
	private void applyProperties() 
	{
		if (properties.containsKey("moregames.name")) 
		{
			try 
			{ 
				// use retrieved application title
				GameMidlet.texts[0][159] = (String)properties.get("moregames.name");
			} 
			catch (Exception e) 
			{ 
			}
		}
		
		int lastLine = GameMidlet.findText(0, 116);
		// When text 116 isn't found, (table[0].length / 4) - 1 is used as the position to insert
		// after.
		if(lastLine == -1) lastLine = (GameMidlet.table[0].length / 4) -1;
		
		// append the title entry after the last line
		GameMidlet.insertMenuEntry(0, lastLine + 1, 159, 14, 102, -1);
		
		// A moregames.url key leaves gameCount at 0, so onShow opens that URL directly. Otherwise
		// games count from moregames.game.1.name up to the first missing number, plus one operator
		// page: game 1, game 2 and an operator name give 3.
		if(!properties.containsKey("moregames.url"))
		{
			for(int game = 1; properties.containsKey("moregames.game."+game+".name"); game++)
				gameCount++;
			if(properties.containsKey("moregames.operator.name")) gameCount++;
		}

		// Colors are hex digits without prefix, e.g. "FF8800" gives 0xFF8800; a malformed value
		// throws NumberFormatException out of the constructor.
		colors = new int[6];
		if (properties.containsKey("moregames.color.game.bg")) 
		{
			colors[0] = Integer.parseInt((String)properties.get("moregames.color.game.bg"), 16);
		}
		else
		{
			colors[0] = 0;
		}
		if (properties.containsKey("moregames.color.game.desc")) 
		{
			colors[1] = Integer.parseInt((String)properties.get("moregames.color.game.desc"), 16);
		}
		else
		{
			colors[1] = 0xFFFFFF;
		}
		
		if (properties.containsKey("moregames.color.operator.bg")) 
		{
			colors[2] = Integer.parseInt((String)properties.get("moregames.color.operator.bg"), 16);
		}
		else
		{
			colors[2] = 0;
		}
		if (properties.containsKey("moregames.color.operator.desc")) 
		{
			colors[3] = Integer.parseInt((String)properties.get("moregames.color.operator.desc"), 16);
		}
		else
		{
			colors[3] = 0xFFFFFF;
		}
		
		if (properties.containsKey("moregames.color.na.bg")) 
		{
			colors[4] = Integer.parseInt((String)properties.get("moregames.color.na.bg"), 16);
		}
		else
		{
			colors[4] = 0xFF0000;
		}
		if (properties.containsKey("moregames.color.na.desc")) 
		{
			colors[5] = Integer.parseInt((String)properties.get("moregames.color.na.desc"), 16);
		}
		else
		{
			colors[5] = 0xFFFFFF;
		}
		
		if (properties.containsKey("moregames.force.quit")) 
		{
			String force = (String)properties.get("moregames.force.quit");
			
			forceQuit = force.equals("true");
		}
	}

	private boolean loadConfig()
	{
		try
		{
			StringBuffer buffer = new StringBuffer();
			
			// readUtf8Char turns a read error into -1, which just ends the text; failures outside
			// it, such as a line without '=', make loadConfig return false.
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("mi"));
			int c;
			while((c = readUtf8Char(dis)) != -1) {buffer.append((char)c);}
			dis.close();
			
			parseProperties(buffer.toString());
			
			return true;
		}
		catch(Exception e)
		{
		}
		
		return false;
	}
	
	/**
	 * Returns one decoded code point, or -1 at end of stream or on a read error. A lead byte sets
	 * how many continuation bytes follow and gives the top bits; each continuation adds six bits,
	 * e.g. 0xC3 then 0xA9 gives (3 << 6) | 0x29 = 233. Stray continuation or invalid bytes are
	 * skipped, and a lead byte arriving mid-sequence restarts decoding with it.
	 */
	private static int readUtf8Char(InputStream is)
	{
		int readChar = -1;
		boolean handling = false;
		int bytesLeft = 0;
		int unicodeChar = 0;
		int byteRead = 0;
		
		try
		{
			while(!handling && (byteRead = is.read()) != -1)
			{
				if(bytesLeft > 0 && ((byteRead & 0xC0) == 0x80))
				{
					// we're in parsing process - go on collecting bits
					
					unicodeChar |= ((byteRead & 0x3F) << (6 * (--bytesLeft)));
					
					if(bytesLeft == 0)
					{						
						readChar = unicodeChar;
						handling = true;
					}
				}
				else
				{
					unicodeChar = 0;
					bytesLeft = 0;
					
					if((byteRead & 0x80) == 0)
					{
						// simple ANSI char
					
						readChar = byteRead;
						handling = true;
					}
					else
					if((byteRead & 0xE0) == 0xC0)
					{
						// UTF-8, two chars
						bytesLeft = 1;
						unicodeChar = ((byteRead & 0x1F) << 6);
					}
					else
					if((byteRead & 0xF0) == 0xE0)
					{
						// UTF-8, three chars
						bytesLeft = 2;
						unicodeChar = ((byteRead & 0x0F) << 12);
					}
					else
					if((byteRead & 0xF8) == 0xF0)
					{
						// UTF-8, four chars
						bytesLeft = 3;
						unicodeChar = ((byteRead & 0x07) << 18);
					}
				}
			}
		}
		catch(Exception e){};
		
		return readChar;
	}

	/**
	 * Each line ends at "\r" and the next starts two characters later, assuming "\r\n"; the key
	 * runs to the first '='. For "a=1\r\nb=x=y\r\n" this stores a as "1" and b as "x=y". Text
	 * after the last "\r" is ignored, and a repeated key keeps its last value.
	 */
	private void parseProperties(String data)
	{
		int pos1 = 0;
		int pos2 = 0;
		int sep = 0;
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();

		// retrieve all data-fields from content data
		while((pos2 = data.indexOf('\r', pos1)) != -1)
		{
			sep = data.indexOf('=', pos1);
			
			key.append(data.substring(pos1, sep++));
			value.append(data.substring(sep, pos2));
			
			properties.put(key.toString(), value.toString());
			
			key = new StringBuffer();
			value = new StringBuffer();
			
			pos1 = pos2 + 2;
		}
	}
	
	public boolean paint(Graphics g)
	{
		g.setClip(0, 0, GameScreen.width, GameScreen.height);
		
		if(properties.containsKey("moregames.game."+(selectedIndex+1)+".name"))
		{
			g.setColor(colors[0]);
			g.fillRect(0, 0, GameScreen.width, GameScreen.height);
			g.setColor(colors[1]);
			
			if(gameIcon != null)
				g.drawImage(gameIcon, (GameScreen.width >> 1) - (gameIcon.getWidth() >> 1), 4, Graphics.LEFT|Graphics.TOP);
		}
		else
		if(properties.containsKey("moregames.operator.name"))
		{
			g.setColor(colors[2]);
			g.fillRect(0, 0, GameScreen.width, GameScreen.height);
			g.setColor(colors[3]);
			
			// The operator icon sits at the bottom right, above the softkey row; prepareGame
			// shrinks the text box by its height.
			if(gameIcon != null)
				g.drawImage(gameIcon, GameScreen.width - iconWidth, GameScreen.height - iconHeight - gameIcon.getHeight(), Graphics.RIGHT|Graphics.TOP);
		}
		
		paintDescription(g);
		
		boolean hasLink = false;
		if(properties.containsKey("moregames.game."+(selectedIndex+1)+".link"))
			hasLink = true;
		if(!properties.containsKey("moregames.game."+(selectedIndex+1)+".link") && properties.containsKey("moregames.operator.link"))
			hasLink = true;
		
		g.setColor(colors[1]);

		// softkeyIcons is a strip of six frames, each iconWidth wide; each draw clips to one
		// frame-sized box and shifts the strip so frame k lands there, here frames 5 and 4 as left
		// and right page arrows.
		if(softkeyIcons != null && gameCount > 1) 
		{
			g.setClip(0, 0, iconWidth, GameScreen.height);
			g.drawImage(softkeyIcons, -(5 * iconWidth), (GameScreen.height >> 1) - (iconHeight >> 1), Graphics.LEFT|Graphics.TOP);
			
			g.setClip(GameScreen.width - iconWidth, 0, iconWidth, GameScreen.height);
			g.drawImage(softkeyIcons, (GameScreen.width - iconWidth) - (4 * iconWidth), (GameScreen.height >> 1) - (iconHeight >> 1), Graphics.LEFT|Graphics.TOP);
		}

		// left softkey
		if(hasLink)
		{
			if(softkeyIcons != null && currentLink != null)
			{
				g.setClip(0, GameScreen.height - iconHeight, iconWidth, iconHeight);
				g.drawImage(softkeyIcons, (0 * iconWidth), GameScreen.height -iconHeight, Graphics.LEFT|Graphics.TOP);
			}
			else
			{
				g.setClip(0, GameScreen.height - iconHeight, GameScreen.width, iconHeight);
				if(properties.containsKey("moregames.text.visit"))
					g.drawString((String)properties.get("moregames.text.visit"), 0, GameScreen.height - iconHeight, Graphics.LEFT|Graphics.TOP);
			}
		}
		
		// right softkey
		if(softkeyIcons != null)
		{
			g.setClip(GameScreen.width - iconWidth, GameScreen.height - iconHeight, iconWidth, iconHeight);
			g.drawImage(softkeyIcons, (GameScreen.width - iconWidth) - (1 * iconWidth), GameScreen.height -iconHeight, Graphics.LEFT|Graphics.TOP);
		}
		else
		{
			g.setClip(0, GameScreen.height - iconHeight, GameScreen.width, iconHeight);
			if(properties.containsKey("moregames.text.back"))
				g.drawString((String)properties.get("moregames.text.back"), GameScreen.width, GameScreen.height - iconHeight, Graphics.RIGHT|Graphics.TOP);
		}
		
		return false;
	}
	
	/**
	 * Draws the description inside the text box, centred on the screen width and moved up by
	 * scrollPos pixels; the clip cuts rows outside the box.
	 */
	private void paintDescription(Graphics g)
	{
		int x = textX;
		int y = textY;
		final int lineHeight = GameMidlet.fontHeight(2);
		final int linesHeight = (wrappedLines.length * lineHeight);
		// Text taller than the box loops with two blank rows before it repeats; for shorter text
		// tick never advances scrollPos.
		final int cycleLines = linesHeight > textHeight ? (wrappedLines.length + 2) : wrappedLines.length;
		y -= scrollPos % lineHeight;
		int firstLine = (scrollPos / lineHeight) % cycleLines;

		g.setClip(x, textY, textWidth, textHeight);
		for(int line = 0; line < cycleLines; line++)
		{
			if(firstLine < wrappedLines.length)
				g.drawString(wrappedLines[firstLine], GameScreen.width/2, y, Graphics.HCENTER | Graphics.TOP);
			
			y += lineHeight;
			if((firstLine + 1) >= cycleLines)
				firstLine = 0;
			else
				firstLine++;
		}
	}
	
	/**
	 * Lays out the page for index game and restarts its scroll. The softkey strip loads once;
	 * without it both icon sizes fall back to font 2's height, keeping the same margins.
	 */
	private boolean prepareGame(int game)
	{	
		// load softkey-tabs (if they haven't been fetched yet)
		if(softkeyIcons == null)
		{
			try
			{
				softkeyIcons = Image.createImage("/mg/softkeyicons.png");
				iconWidth = softkeyIcons.getWidth() / 6;
				iconHeight = softkeyIcons.getHeight();
			}
			catch(Exception e){ softkeyIcons = null; }
		}

		if(softkeyIcons == null)
			iconHeight = iconWidth = GameMidlet.fontHeight(2);
		
		textX = iconWidth;
		textWidth = GameScreen.width - (2 * textX);
		textY = 4;
		textHeight = GameScreen.height - (textY + iconHeight);
		
		String desc = "";
		
		// load game-icon
		if(properties.containsKey("moregames.game."+(game+1)+".name"))
		{
			desc = (String)properties.get("moregames.game."+(game+1)+".desc");
			
			try 
			{ 
				gameIcon = Image.createImage("/mg/game"+(game+1)+".png"); 
				// The game icon is drawn at y = 4, so the text starts 4 px below it; a missing
				// image leaves gameIcon null and the default box.
				textY = gameIcon.getHeight() + 8;
				textHeight = GameScreen.height - (textY + iconHeight);
			}
			catch(Exception e){ gameIcon = null; }
			
			currentLink = (String)properties.get("moregames.game."+(game+1)+".link");
		}
		else
		if(properties.containsKey("moregames.operator.name"))
		{
			desc = (String)properties.get("moregames.operator.desc");
			
			try 
			{ 
				gameIcon = Image.createImage("/mg/operator.png"); 
				textHeight = GameScreen.height - (textY + iconHeight + gameIcon.getHeight());
			}
			catch(Exception e){ gameIcon = null; }
			
			currentLink = (String)properties.get("moregames.operator.link");
		}
		
		wrappedLines = GameMidlet.wrapText(desc, GameScreen.fonts[2], textWidth - 20);
		
		scrollPos = 0;
		// tick subtracts 100 per call, so scrolling starts on the ninth call after a page change.
		scrollDelay = 800;
		
		return false;
	}
	
	public final void tick()
	{
		if(wrappedLines == null || scrollDelay > 0)
		{
			scrollDelay -= 100;
			return;
		}
		
		if((wrappedLines.length * GameMidlet.fontHeight(2)) > textHeight)
			scrollPos++;
	}
	
	public final boolean handleKeys()
	{
		// Key 57 steps back and 58 forward through the gameCount pages, wrapping at either end.
		if(GameScreen.isKeyPressed(57))
		{
			if(selectedIndex > 0)
				selectedIndex--;
			else
				selectedIndex = gameCount - 1;
			prepareGame(selectedIndex);
		}

		if(GameScreen.isKeyPressed(58))
		{
			if(selectedIndex < (gameCount - 1))
				selectedIndex++;
			else
				selectedIndex = 0;
			prepareGame(selectedIndex);
		}

		// Key 85 drops both images, which prepareGame reloads on the next visit, then goes to
		// screen 4 and state 0.
		if(GameScreen.isKeyPressed(85))
		{
			gameIcon = null;
			softkeyIcons = null;
			
			GameScreen.setScreen(4);
			GameMidlet.setNextState(0);
			GameMidlet.proceed();
		}

		if((GameScreen.isKeyPressed(80) || GameScreen.isKeyPressed(65)) && currentLink != null)
		{
			openLink();
		}
		return false;
	}

	private void openLink()
	{
		if(properties.containsKey("moregames.url"))
		{
			currentLink = (String)properties.get("moregames.url");
		}
		try
		{
			// platformRequest returns true when the MIDlet must exit before the request is served;
			// forceQuit exits whenever the call returns, and exceptions are ignored.
			if(host.platformRequest(currentLink) || forceQuit)
			{
				GameMidlet.instance.destroyApp(false);
			}
		}catch(Exception e){}
	}

	public final void onShow()
	{
		if(!initialized) return;

		// we have games to display
		if(gameCount > 0)
		{
			prepareGame(selectedIndex);
			return;
		}
		
		// no game list: open the configured link directly
		openLink();
		GameScreen.setScreen(4);
		GameMidlet.setNextState(0);
		GameMidlet.proceed();
	}
}
