import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's full-screen canvas: the main menu (screen 4) with the ad banner under it, or the
 * more-games screen (5).
 */
public final class GameScreen extends Canvas
{
	public static int width, height;

	public static Font[] fonts = {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM) };

	static MenuTask activeTask;

	static int screen;

	// the code of the key being handled: 55 up, 56 down, 57 left, 58 right, 80 fire, 65 left and
	// 85 right softkey; -1 for none
	static int key = -1;

	static int selected;

	private static int mode;

	/**
	 * Synchronized on GameScreen.class, as are the other calls that measure the banner's margin,
	 * and paint: AdManager.update first sets the full height, then takes the banner's off it.
	 */
	public static synchronized void setScreen(int id)
	{
		screen = id;

		// the menu keeps clear of the banner; the more-games screen uses the full height
		if(id == 4) AdManager.show();
		else AdManager.update(true);
	}

	/**
	 * While the menu shows, keeps its banner's margin (and the ad's refresh) going.
	 */
	static synchronized void reserveBanner()
	{
		if(screen == 4) AdManager.show();
	}

	public static void setMode(int newMode)
	{
		mode = newMode;
	}

	public void setSelected(int line)
	{
		selected = line;
		repaint();
	}

	public void refresh()
	{
		mode = 0;
		repaint();
	}

	public static boolean isKeyPressed(int code)
	{
		return key == code;
	}

	protected void keyPressed(int keyCode)
	{
		// keys wait while a menu entry's task runs
		if(activeTask != null) return;

		int code = -1;

		if(keyCode == -6) code = 65;
		else
		if(keyCode == -7) code = 85;
		else
		switch(getGameAction(keyCode))
		{
			case UP:	code = 55; break;
			case DOWN:	code = 56; break;
			case LEFT:	code = 57; break;
			case RIGHT:	code = 58; break;
			case FIRE:	code = 80; break;
		}

		EventPump.dispatch(code);
	}

	void menuKeys()
	{
		int count = GameMidlet.table[0].length / 4;

		if(isKeyPressed(55) && selected > 0) setSelected(selected - 1);
		if(isKeyPressed(56) && selected < count - 1) setSelected(selected + 1);
		if(isKeyPressed(80) && count > 0) new MenuTask(this, selected, GameMidlet.table[0][selected * 4 + 1]);
	}

	protected void pointerPressed(int x, int y)
	{
		synchronized(GameScreen.class)
		{
			if(screen == 4 && y >= height) AdManager.onClick();
		}
	}

	protected void paint(Graphics g)
	{
		// the banner's margin is not measured while the screen is drawn
		synchronized(GameScreen.class)
		{
			g.setFont(fonts[2]);

			if(screen == 5)
			{
				GameMidlet.moreGames.paint(g);
				return;
			}

			g.setClip(0, 0, width, getHeight());
			g.setColor(0);
			g.fillRect(0, 0, width, getHeight());

			if(screen != 4) return;

			int[] menu = GameMidlet.table[0];
			int lineHeight = fonts[1].getHeight() + 4;
			int y = (height - (menu.length / 4) * lineHeight) / 2;

			g.setFont(fonts[1]);
			for(int line = 0; line < menu.length / 4; line++, y += lineHeight)
			{
				// the selected entry on a bar; pressed (mode 9) it turns white
				boolean pressed = line == selected && mode == 9;

				if(line == selected)
				{
					g.setColor(pressed ? 0xFFFFFF : 0x3060C0);
					g.fillRect(8, y, width - 16, lineHeight);
				}
				g.setColor(pressed ? 0 : 0xFFFFFF);
				g.drawString(GameMidlet.texts[0][menu[line * 4]], width >> 1, y + 2, Graphics.HCENTER | Graphics.TOP);
			}

			AdManager.paintBanner(g);
		}
	}
}
