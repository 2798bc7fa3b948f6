/*
 * Keeps the last 10 trail points in a shift register, each with an age. addPoint pushes the newest
 * point at index 0 and drops the oldest, and ageAll increments every age up to 20. draw shows only
 * points whose age is between 5 and 19 as jittered ring and glow images. An age of 20 marks a slot
 * as empty or expired, which is how the constructor fills every slot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TrailEffect {
    private static final int TRAIL_LENGTH = 10;
    private static final int MIN_AGE = 4;
    private static final int MAX_AGE = 20;
    public static Image ringImage;
    public static Image glowImage;
    private int[] trailX = new int[TRAIL_LENGTH];
    private int[] trailY = new int[TRAIL_LENGTH];
    private int[] trailAge = new int[TRAIL_LENGTH];

    TrailEffect() {
        for (int i = 0; i < TRAIL_LENGTH; i++) {
            this.trailX[i] = -1;
            this.trailY[i] = -1;
            this.trailAge[i] = MAX_AGE;
        }
    }

    void ageAll() {
        for (int i = 0; i < TRAIL_LENGTH; i++) {
            if (this.trailAge[i] < MAX_AGE) {
                this.trailAge[i] = this.trailAge[i] + 1;
            }
        }
    }

    void addPoint(int x, int y) {
        // A point is skipped when it repeats the newest one unless that one has expired. It is
        // also skipped when GameCanvas.goal is null or the point lies inside the goal.
        if ((x != this.trailX[0] || y != this.trailY[0] || this.trailAge[0] == MAX_AGE) && GameCanvas.goal != null && !GameCanvas.goal.contains(x, y)) {
            for (int i = TRAIL_LENGTH - 1; i > 0; i--) {
                this.trailX[i] = this.trailX[i - 1];
                this.trailY[i] = this.trailY[i - 1];
                this.trailAge[i] = this.trailAge[i - 1];
            }
            this.trailX[0] = x;
            this.trailY[0] = y;
            this.trailAge[0] = 0;
        }
    }

    void draw(Graphics g) {
        for (int i = 0; i < TRAIL_LENGTH; i++) {
            // With one ageAll per frame, a point appears five calls after it is added and stays
            // for 15 frames, until its age reaches 20.
            if (this.trailAge[i] > MIN_AGE && this.trailAge[i] < MAX_AGE) {
                int sx = Actor.toScreenX(this.trailX[i], this.trailY[i]);
                int sy = Actor.toScreenY(this.trailX[i], this.trailY[i]);
                g.drawImage(ringImage, ((sx + GameUtils.randomInt(10)) - 5), ((sy + GameUtils.randomInt(10)) - 5), Graphics.TOP|Graphics.LEFT);
                g.drawImage(ringImage, ((sx + GameUtils.randomInt(10)) - 5), ((sy + GameUtils.randomInt(10)) - 5), Graphics.TOP|Graphics.LEFT);
                g.drawImage(glowImage, ((sx + GameUtils.randomInt(10)) - 5), ((sy + GameUtils.randomInt(10)) - 5), Graphics.TOP|Graphics.LEFT);
            }
        }
    }
}
