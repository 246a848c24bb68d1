import javax.microedition.lcdui.Image;

/**
 * One ad: the banner icon and the link a click opens.
 */
public final class MenuEntry {

    Image icon;
    String link;

    public MenuEntry(String text, Image icon, String link) {
        this.icon = icon;
        this.link = link;
    }

}
