import java.io.IOException;

final class AdLoadTask implements Runnable
{
	private final boolean notifyOnLoad;

	AdLoadTask(boolean notify)
	{
		notifyOnLoad = notify;
	}

	public final void run()
	{
		try
		{
			AdManager.onAdLoaded(AdManager.getFetcher().fetch());
			
			// Only the first load, started from AdManager.start, advances to state 14.
			if(notifyOnLoad)
			{
				GameMidlet.setNextState(14);
				GameMidlet.proceed();
			}
		}
		catch(Exception e)
		{
			// A SecurityException maps to code 51; every other failure maps to 49.
			if(e instanceof IOException)
			{
				// adNetwork is unavailable
				AdManager.reportErrorCode(49);
			}
			else
			if(e instanceof SecurityException)
			{
				// network access denied
				AdManager.reportErrorCode(51);
			}
			else
			{
				// catch-all for all other exceptions
				AdManager.reportErrorCode(49);
			}
		}
	}
}
