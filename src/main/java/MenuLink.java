/*
 * Reads up to five menu items from the application properties into a static table keyed by
 * property name, then inserts each one into menu table 0 through GameMidlet. init must run before
 * getLink, since the table is created there. Items load only on the first init, but insertion
 * repeats on every call.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MenuLink {

	private static Hashtable cache;

	private static int count = 0;


	public static void init() {
		if (cache == null) {
			cache = new Hashtable();
			count = loadItems();
		}
		System.out.println("MenuLink.init");
		insertItems();

	}

	// Reads up to five menu items (name, link, optional priority and icon) from the properties.
	private static int loadItems() {
		int i = 0;
		// Stops at the first index lacking a name or link, so only consecutive items count: with
		// items 0 and 1 complete and item 2 missing its link, 2 is returned.
		for (i = 0; i < 5; i++) {
			String name = AdManager.getProperty("menu-item-" + i + "-name");
			String link = AdManager.getProperty("menu-item-" + i + "-link");
			if (name == null || link == null) {
				break;
			}
			cache.put("menu-item-" + i + "-name", name);
			cache.put("menu-item-" + i + "-link", link);
			String prio = AdManager.getProperty("menu-item-" + i + "-prio");
			if (prio != null) {
				cache.put("menu-item-" + i + "-prio", prio);
			}
			String icon = AdManager.getProperty("menu-item-" + i + "-icon");
			if (icon != null) {
				// An icon that fails to load is skipped without error, and the item still counts.
				try {
					Image img = Image.createImage("/" + icon);
					cache.put("menu-item-" + i + "-icon", img);
				} catch (Exception e) {
				}
			}
		}
		return i;
	}

	private static void insertItems() {
		// Walks indices from count-1 down to 0; with count 0 the first decrement gives -1 and
		// nothing is inserted.
		for (int i = count; --i != -1; ) {
			if (getPriority(i) != -1) {
				GameMidlet.insertMenuEntry(0, getPriority(i), getNameValue(i), 204, 102, i);
			} else {
				// Without a priority the entry goes at the end of the menu.
				GameMidlet.insertMenuEntry(0, GameMidlet.table[0].length / 4, getNameValue(i), 204, 102, i);
			}
		}

	}


	public static String getLink(int i) {
		return (String) cache.get("menu-item-" + i + "-link");
	}


	private static int getNameValue(int i) {
		String name = (String) cache.get("menu-item-" + i + "-name");
		// The stored name must be numeric text, or parseInt throws.
		return Integer.parseInt(name);
	}

	private static int getPriority(int i) {
		if (cache.containsKey("menu-item-" + i + "-prio")) {
			return Integer.parseInt((String) cache.get("menu-item-" + i + "-prio"));
		} else {
			// -1 marks an item with no priority, which insertItems treats as append.
			return -1;
		}
	}


}
