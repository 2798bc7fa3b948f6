import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Smoke trail of LENGTH segments; each update shifts offsets one slot down so a segment ages as it
 * moves along.
 */
final class Trail {

    // angle offset shared by all trails
    public static int paletteOffset = 0;

    // random angle offsets of the trail segments, -1 marks an empty segment
    public int[] trailOffsets;

    // current trail drawing, true of not if smoke is currently being shown
    public boolean active = false;

    // length of the smoke trail
    protected static final int LENGTH = 13;

    // trail particle
    public static Image image;

    // This will be true if this Trail is currently emitting smoke.
    public boolean emitting = false;

    Trail() {
        trailOffsets = new int[LENGTH];
        for (int i = 0; i < LENGTH; i++) {
            // -1 marks an empty slot, so real offsets must never be -1; randomInt(30) keeps them
            // non-negative.
            trailOffsets[i] = -1;
        }
    }

    /**
     * Start emitting smoke.
     */
    public void start() {
        active = true;
        emitting = true;
        trailOffsets[0] = GameUtils.randomInt(30);
    }

    /**
     * Stop emitting smoke.
     */
    public void stop() {
        emitting = false;
    }

    /**
     * Draws the smoke trail.
     *
     * @param gx      x position of the reference sprite.
     * @param gy      y position of the reference sprite.
     * @param angle   angle added to each segment's offset.
     * @param spacing vertical shift per segment.
     */
    public void draw(Graphics graphics, int gx, int gy, int angle, int spacing) {
        if (active) {
            // active clears itself once every slot is empty, so a stopped trail stays drawn until
            // its last segment scrolls out.
            active = false;
            for (int i = 0; i < LENGTH; i++) {
                if (trailOffsets[i] != -1) {
                    active = true;
                    int ang = GameUtils.normalizeAngle(paletteOffset + angle + trailOffsets[i]);
                    // Segment i sits at 1/(3i+1) of the fixed-point offset from (gx,gy); segment 0
                    // is furthest out and later ones close in, e.g. i=3 divides by 10.
                    int mag = 1000000 / (3 * i + 1);
                    int pi = (gx * 1000000 / (3 * i + 1) + GameUtils.cosFixed(ang)) / mag;
                    int pj = spacing * i + (gy * 1000000 / (3 * i + 1) + GameUtils.sinFixed(ang)) / mag;
                    // The sprite frame counts down with age: segment 0 gets frame 12, the last
                    // gets 0.
                    GameUtils.drawSprite(graphics, image, pi, pj, LENGTH - i - 1, LENGTH);
                }
            }
        }
    }

    /**
     * Animates the trail to give a sense of motion. Also generates random trail
     * values.
     */
    public void update() {
        if (active) {
            for (int i = LENGTH - 1; i > 0; i--) {
                trailOffsets[i] = trailOffsets[i - 1];
            }
            if (emitting) {
                // While emitting, a fresh random offset 0..29 enters each update; after stop,
                // empties enter and the trail drains in LENGTH updates.
                trailOffsets[0] = GameUtils.randomInt(30);
            } else {
                trailOffsets[0] = -1;
            }
        }
    }

}
