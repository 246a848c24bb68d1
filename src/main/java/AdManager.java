import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the loaded ads. Painting and clicks always use element 0. After a successful load the new
 * entry replaces the previous one, so the list normally holds a single ad.
 */
public final class AdManager 
{
	private static b fetcher;
	
	private static GameMidlet host;
	
	private static Vector ads;
	
	private static long nextRefreshTime = -1L;

	private static boolean adsActive = false;
	
	private static Thread loadThread;

	public static void start(GameMidlet app, GameScreen gameForm)
	{	
		host = app;
		
		ads = new Vector();
		
		NetUtil.readAppProperty("hg-ad-system", host);
		String adsServerUrl = NetUtil.readAppProperty("hg-ad-server-url", host);
		
		try
		{
			// create ad-fetcher instance
			fetcher = (b)Class.forName("b").newInstance();
			fetcher.setServerUrl(adsServerUrl);

			// State 45 is set and startup proceeds before the first ad is requested, so startup
			// never waits on the network.
			GameMidlet.setNextState(45);

			GameMidlet.proceed();

			// start ad fetching and report once the first ad is loaded
			startLoad(true);
		}
		catch(Exception e)
		{
			// Reached when class b cannot be created, e.g. when its constructor throws because the
			// aid or portal property is missing.
			GameMidlet.setNextState(48);

			GameMidlet.proceed();
		}
	}

	public static void requestRefresh()
	{
		startLoad(false);
	}
	
	private static void startLoad(boolean notify)
	{
		loadThread = new Thread(new AdLoadTask(notify));
		loadThread.start();
	}
	
	/**
	 * Only onAdLoaded clears the thread reference; the error paths leave it set.
	 */
	public static boolean isLoading()
	{
		return loadThread != null;
	}
	
	protected static String getProperty(String name)
	{
		// read application (JAD)-property and return its value
		return NetUtil.readAppProperty(name, host);
	}
	
	/**
	 * The code argument is not used; every failure reported here becomes state 46.
	 */
	public static void reportFailure(int code)
	{
		GameMidlet.setNextState(46);

		GameMidlet.proceed();
	}

	public static void paintBanner(Graphics g)
	{
		MenuEntry item;
		int h;
		if(ads == null)			return;
		
		if(ads.isEmpty())		return;

		if((item = (MenuEntry)ads.elementAt(0)) == null) return;
		
		h = item.icon.getHeight();
		
		// mark ad-space via background color
		g.setColor(0);
		// clip graphics to banner-space
		g.setClip(0, 0, GameScreen.width, GameScreen.height + h);
		// cover background with black
		g.fillRect(0, GameScreen.height, GameScreen.width, h);
		// draw ad icon
		g.drawImage(item.icon, GameScreen.width >> 1, GameScreen.height, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Returns the banner height drawn at y, or 0 when there is no ad or icon.
	 */
	public static int paintBannerAt(Graphics g, int y)
	{
		MenuEntry item;
		if(ads == null)			return 0;
		
		if(ads.isEmpty())		return 0;

		if((item = (MenuEntry)ads.elementAt(0)) == null) return 0;
		
		if(item.icon == null) return 0;
		
		int h = item.icon.getHeight();
		
		// A null Graphics only measures the banner, so callers can reserve its height before
		// drawing.
		if(g == null) return h;

		// draw ad icon
		g.drawImage(item.icon, GameScreen.width >> 1, y, Graphics.HCENTER | Graphics.TOP);

		return h;
	}

	public static void show()
	{
		update(false);
	}
	
	public static void update(boolean fullHeight)
	{
		Displayable frm;
		int h;
		MenuEntry item;

		if(host == null) return;

		frm = Display.getDisplay(host).getCurrent();
		
		// methods called prior to 'paintBanner' need to know height of ad-displaying area 
		GameScreen.height = frm.getHeight();
		// When fullHeight is true, only the full height is restored: no ad margin is subtracted and
		// no refresh is scheduled.
		if(fullHeight) return;
		if(ads == null) return;
		if(ads.isEmpty()) return;
		if((item = (MenuEntry)ads.elementAt(0)) == null) return;
		h = item.icon.getHeight();
		
		// adjust height of ad-margin
		GameScreen.height -= h;
		
		// fetch new icon
		if(nextRefreshTime < System.currentTimeMillis())
		{
			// -1 means the timer is not armed. An update at t=0 arms it for t=150000 ms (150 s);
			// the first update after that starts a reload and re-arms it.
			if(nextRefreshTime == -1)
			{
				// data already loaded ; set next refresh time and start refresh-timer
				nextRefreshTime = System.currentTimeMillis() + 150000L;
			}
			else
			{
				// start next loading round
				nextRefreshTime = System.currentTimeMillis() + 150000L;
				startLoad(false);
			}
		}
	}
	
	public static void onClick()
	{		
		MenuEntry activeAd;
		if(ads == null)			return;

		if(ads.isEmpty())		return;
		
		activeAd = (MenuEntry)ads.elementAt(0);
		
		// open ad-link
		openUrl(activeAd.link);

		// start next ad-load immediately
		startLoad(false);

		// notify listener
		GameMidlet.adListener.onAdClicked();
	}
	
	public static void openUrl(String url)
	{
		if(url == null)	return;

		try
		{
			// attempt to open ad-url
			if(host.platformRequest(url))
			{
				// In MIDP, true means the MIDlet must exit before the platform can serve the
				// request.
				host.destroyApp(false);
			}
		}
		catch(Exception e)
		{
		}
	}

	static b getFetcher()
	{
		return fetcher;
	}

	/**
	 * Runs on the loader thread. Data that is not a MenuEntry is ignored.
	 */
	static void onAdLoaded(Object data)
	{
		if(data == null) return;
		
		if(data instanceof MenuEntry)
			ads.addElement(data);

		// Only reachable when the data was not a MenuEntry and no ad had been loaded before.
		if(ads.size() < 1)
		{
			reportErrorCode(49);
			return;
		}

		if(ads.size() > 1)
		{
			ads.removeElementAt(0);
		}

		// enable next data-fill
		loadThread = null;
	}

	static void reportErrorCode(int failCode)
	{
		GameMidlet.setNextState(failCode);

		// continue with startup-procedure
		GameMidlet.proceed();
	}

}
