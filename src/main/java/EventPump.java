/*
 * Queues integer events through post and drains them on the pump's own thread, handing each to
 * GameMidlet.handleEvent in posting order and then sleeping 100 ms. While GameMidlet.suspended is
 * set, events wait and runSuspended runs instead; dispatch bypasses the queue.
 */
import java.util.Vector;

public final class EventPump extends Thread
{
	private static Vector pending = null;

	static boolean idle = false;

	private static boolean paused = false;

	private static boolean ready = false;

	private static int cycles = 0;

	public static void post(int evt)
	{
		if (pending == null) pending = new Vector(1, 1);
		if (ready)           paused = false;

		pending.addElement(new Integer(evt));
	}

	public static void dispatch(int evt)
	{
		if (evt >= 0)
		{
			GameMidlet.dispatchEvent(evt);
		}
	}

	public final void run()
	{
		int size; Integer evt;

		while (true)
		{
			// After an exception the loop restarts. An event whose handler threw has left the queue
			// already, so it is not handled again.
			try
			{
				do
				{
					cycles++;

					ready       = false;
					idle        = true;
					size        = (pending == null) ? 0 : pending.size();

					if (size > 0 && !GameMidlet.suspended)
					{
						// Only the count taken before the loop is handled, so events posted by a
						// handler wait for the next cycle.
						for(int i=0;i<size;i++)
						{
							evt = (Integer)pending.elementAt(0);

							pending.removeElementAt(0);

							GameMidlet.handleEvent(evt.intValue());
						}
					}

					if (GameMidlet.suspended)
					{
						GameMidlet.runSuspended();
					}
					
					ready = true;

					sleep(100);
				} while (true);
			} catch(Exception e){}
		}
	}
}
