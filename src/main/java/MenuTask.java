/**
 * Runs a short menu-selection step on its own thread, then performs the chosen action. The
 * constructor switches the screen to mode 9 and publishes itself as GameScreen.activeTask before
 * starting, and run clears that field after a 500 ms pause.
 */
public final class MenuTask extends Thread {

    private GameScreen screen = null;

     int index = -1;
     int action = -1;

     int progress = 0;

    public MenuTask(GameScreen screen, int index, int action) {
        GameScreen.setMode(9);
        GameScreen.activeTask = this;
        this.screen = screen;
        this.index = index;
        this.action = action;
        start();
    }

    public final void run() {
        synchronized (this) {
            screen.setSelected(index);
            progress = 100;
            try {
                Thread.sleep(500L);
            } catch (Exception exception) {
            }

            GameScreen.activeTask = null;
            // An action of -1 means selection only, with no action or refresh.
            if (action != -1) {
                GameMidlet.onAction(action);
                screen.refresh();
            }
        }
    }


}
