import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's MIDlet: starts the screen, the event pump, the 100 ms cycle and the ads, runs the
 * game's states on the pump thread and keeps the menus, the texts and the record stores.
 */
public final class GameMidlet extends MIDlet implements Runnable
{
	static GameMidlet instance;

	static GameMidlet adListener;

	static boolean suspended = false;

	// the menus; four ints an entry: text id, action, style, parameter
	static int[][] table = { new int[0] };

	static String[][] texts = new String[1][160];

	static MoreGamesView moreGames;

	static ByteArrayInputStream recordInBuffer;
	static DataInputStream recordInput;
	static ByteArrayOutputStream recordOutBuffer;
	static DataOutputStream recordOutput;

	private static GameScreen canvas;

	private static int nextState;

	static
	{
		texts[0][120] = "Top games";
		texts[0][121] = "News";
		texts[0][159] = "More games";
	}

	protected void startApp()
	{
		// a resume must not start anything twice
		if(instance != null) return;

		instance = adListener = this;

		canvas = new GameScreen();
		canvas.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(canvas);
		GameScreen.width = canvas.getWidth();
		GameScreen.height = canvas.getHeight();

		new EventPump().start();
		new Thread(this).start();

		AdManager.start(this, canvas);
	}

	protected void pauseApp()
	{
		suspended = true;
	}

	protected void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}

	void onAdClicked()
	{
		pauseApp();
	}

	/**
	 * The 100 ms cycle: ticks the more-games screen while it shows, keeps the banner's margin and
	 * its refresh going while the menu shows, and repaints.
	 */
	public void run()
	{
		while(true)
		{
			GameScreen.reserveBanner();
			if(GameScreen.screen == 5) moreGames.tick();
			canvas.repaint();

			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e){}
		}
	}

	static void runSuspended()
	{
		if(canvas.isShown())
		{
			suspended = false;
			canvas.repaint();
		}
	}

	static void setNextState(int state)
	{
		nextState = state;
	}

	static void proceed()
	{
		EventPump.post(nextState);
	}

	static void handleEvent(int state)
	{
		switch(state)
		{
			// ads started, or no ad fetcher: build the menu and show it
			case 45:
			case 48:
				// AdManager measures the menu on the current screen: wait until it shows
				if(!canvas.isShown())
				{
					EventPump.post(state);
					return;
				}
				moreGames = new MoreGamesView(instance);
				MenuLink.init();
				GameScreen.setScreen(4);
				break;

			// back to the menu
			case 0:
				GameScreen.setScreen(4);
				break;

			// the first ad is loaded: reserve its banner
			case 14:
				GameScreen.reserveBanner();
				break;

			// 46, 49, 51: the ad failed; the game goes on without a banner
		}
		canvas.repaint();

		System.out.println("state " + state);
	}

	static void dispatchEvent(int key)
	{
		GameScreen.key = key;

		if(GameScreen.screen == 4) canvas.menuKeys();
		else
		if(GameScreen.screen == 5) moreGames.handleKeys();

		GameScreen.key = -1;
	}

	/**
	 * Inserts an entry at line pos of the menu; later entries move down.
	 */
	static void insertMenuEntry(int menu, int pos, int text, int action, int style, int param)
	{
		int[] entries = table[menu];
		int at = Math.min(pos, entries.length / 4) * 4;
		int[] grown = new int[entries.length + 4];

		System.arraycopy(entries, 0, grown, 0, at);
		System.arraycopy(entries, at, grown, at + 4, entries.length - at);
		grown[at] = text;
		grown[at + 1] = action;
		grown[at + 2] = style;
		grown[at + 3] = param;

		table[menu] = grown;
	}

	static int findText(int menu, int text)
	{
		for(int line = 0; line < table[menu].length / 4; line++)
			if(table[menu][line * 4] == text) return line;

		return -1;
	}

	/**
	 * Runs the selected entry's action: 14 shows the more-games screen, 204 opens a menu link.
	 */
	static void onAction(int action)
	{
		int param = table[0][GameScreen.selected * 4 + 3];

		if(action == 14)
		{
			GameScreen.setScreen(5);
			moreGames.onShow();
		}

		if(action == 204) AdManager.openUrl(MenuLink.getLink(param));
	}

	static int fontHeight(int font)
	{
		return GameScreen.fonts[font].getHeight();
	}

	/**
	 * Breaks text at its spaces into lines no wider than width; a word wider than that stands on a
	 * line of its own.
	 */
	static String[] wrapText(String text, Font font, int width)
	{
		Vector lines = new Vector();
		String line = "";
		int start = 0, end;

		while(start < text.length())
		{
			if((end = text.indexOf(' ', start)) == -1) end = text.length();

			String word = text.substring(start, end);
			String longer = line.length() == 0 ? word : line + " " + word;

			if(line.length() > 0 && font.stringWidth(longer) > width)
			{
				lines.addElement(line);
				line = word;
			}
			else line = longer;

			start = end + 1;
		}
		lines.addElement(line);

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// one record store a number, its data in record 1

	static boolean recordExists(int number)
	{
		String[] names = RecordStore.listRecordStores();

		for(int i = 0; names != null && i < names.length; i++)
			if(names[i].equals("" + number)) return true;

		return false;
	}

	static void openRecord(int number) throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("" + number, false);

		recordInBuffer = new ByteArrayInputStream(store.getRecord(1));
		recordInput = new DataInputStream(recordInBuffer);
		store.closeRecordStore();
	}

	static void createRecord()
	{
		recordOutBuffer = new ByteArrayOutputStream();
		recordOutput = new DataOutputStream(recordOutBuffer);
	}

	static void saveRecord(int number) throws Exception
	{
		byte[] data = recordOutBuffer.toByteArray();
		RecordStore store = RecordStore.openRecordStore("" + number, true);

		if(store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
		else store.setRecord(1, data, 0, data.length);
		store.closeRecordStore();
	}
}
