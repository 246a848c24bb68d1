import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Menu links from the JAD. */
public class MenuLinkTest
{
	@Test
	public void theJadsItemsUpToTheFirstIncompleteOneStandInTheMenuAndOpenTheirLinks() throws Exception
	{
		GameScreen screen = Phone.start("menu-item-0-name: 121", "menu-item-0-link: http://wap.example.com/news",
				"menu-item-1-name: 120", "menu-item-1-link: http://wap.example.com/top", "menu-item-1-prio: 0",
				"menu-item-2-name: 120", "menu-item-3-name: 121", "menu-item-3-link: http://wap.example.com/more");
		Phone.await("state 48", 1);

		// item 1 at its line 0, item 0 at the end, after the more-games title; item 2 has no link
		assertArrayEquals(new int[] { 120, 204, 102, 1, 159, 14, 102, -1, 121, 204, 102, 0 }, GameMidlet.table[0]);

		// fire on item 0: keys wait for its task, then its link opens
		screen.keyPressed(-2);
		screen.keyPressed(-2);
		screen.keyPressed(-5);
		Thread.sleep(100);
		screen.keyPressed(-1);
		Phone.await(Phone.OPENED + "http://wap.example.com/news", 1);
		assertEquals(2, GameScreen.selected);
	}
}
