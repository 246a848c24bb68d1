import javax.microedition.lcdui.Image;

/**
 * Holds the icon and label shown for one menu entry.
 */
public final class MenuEntry {

    Image icon;
    String label;

    public MenuEntry(String name, Image icon, String label) {
        this.icon = icon;
        this.label = label;
    }

}
