/*
 * Keeps the last 13 positions pushed to it and draws the shared trailImage at each one, projected
 * to the screen through Actor. push shifts the history one slot older, so index 0 is always the
 * newest point, and render passes 12 for the newest down to 0 for the oldest as the sprite index.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ExhaustTrail {
    protected static final int HISTORY_SIZE = 13;
    private int[] xHistory;
    private int[] yHistory;
    public static Image trailImage;

    ExhaustTrail() {
        xHistory = new int[HISTORY_SIZE];
        yHistory = new int[HISTORY_SIZE];
        for (int i = 0; i < HISTORY_SIZE; i++) {
            // -1 marks an unused slot, and render skips any point with either coordinate at -1.
            xHistory[i] = -1;
            yHistory[i] = -1;
        }
    }

    void push(int x, int y) {
        // Walks from the end so each value is copied before it is overwritten, and the oldest
        // point drops off.
        for (int i = HISTORY_SIZE - 1; i > 0; i--) {
            xHistory[i] = xHistory[i - 1];
            yHistory[i] = yHistory[i - 1];
        }
        xHistory[0] = x;
        yHistory[0] = y;
    }

    void render(Graphics g) {
        for (int i = 0; i < HISTORY_SIZE; i++) {
            if ((xHistory[i] != -1) && (yHistory[i] != -1)) {
                GameUtils.drawSprite(g, trailImage, Actor.toScreenX(xHistory[i], yHistory[i]), Actor.toScreenY(xHistory[i], yHistory[i]), HISTORY_SIZE - i - 1, HISTORY_SIZE);
            }
        }
    }
}
