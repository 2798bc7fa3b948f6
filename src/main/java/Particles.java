import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Smoke and hit effect: a short sprite animation plus, for bright starts, a burst of 25 drifting
 * dots that darken through COLORS.
 */
final class Particles {

    // images used to draw the particles
    public static Image brightImage;
    public static Image darkImage;

    // used for the sprite particles indicates which image to load
    private boolean bright;

    // current sprite particle frame
    private int age = 0;

    // current color index
    private int step = 0;

    // sets this false once the last frame of the sprite is drawn
    public boolean active = false;

    // number of frames to animate the sprites for
    private static final int FADE_FRAMES = 6;

    // number of particles
    private static final int PARTICLE_COUNT = 25;

    // colors to use for the particles
    private static int[] COLORS = {0x00000000, 0x00101010, 0x00202020, 0x00303020, 0x00404030, 0x00504030, 0x00605030, 0x00705030, 0x00806030, 0x00806040, 0x00907040, 0x00907040, 0x00A08040, 0x00A08040, 0x00B09040, 0x00B09040};

    // values of moving particle
    private int[] offsetX = new int[PARTICLE_COUNT];
    private int[] offsetY = new int[PARTICLE_COUNT];
    private int[] velocityX = new int[PARTICLE_COUNT];
    private int[] velocityY = new int[PARTICLE_COUNT];

    /**
     * Start a new particle effect.
     *
     * @param smoke if true uses the bright sprite and emits a burst of moving
     *              particles, otherwise only the dark sprite is shown.
     */
    public void start(boolean smoke) {
        // A dark start leaves step and the dot offsets untouched, so dots from an earlier bright
        // start are not restarted.
        bright = smoke;
        age = 0;
        active = true;
        if (smoke) {
            GameUtils.setTrackPriority(1);
            step = 0;
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                // Dots begin within -10..9 pixels of the centre and move -3..2 pixels per update
                // on each axis.
                offsetX[i] = GameUtils.randomInt(20) - 10;
                offsetY[i] = GameUtils.randomInt(20) - 10;
                velocityX[i] = GameUtils.randomInt(6) - 3;
                velocityY[i] = GameUtils.randomInt(6) - 3;

            }
        }
    }

    /**
     * Draws the particle effect at posX,posY.
     *
     * @param g    Graphics object.
     * @param posX screen x position of the effect.
     * @param posY screen y position of the effect.
     */
    public void draw(Graphics g, int posX, int posY) {

        // if we have an active sprite drawing, draw it
        if (active) {
            if (bright) {
                GameUtils.drawSprite(g, brightImage, posX, posY, age, FADE_FRAMES);
            } else {
                GameUtils.drawSprite(g, darkImage, posX, posY, age, FADE_FRAMES);
            }
        }

        // start drawing the moving particles
        if (bright & step < COLORS.length) {
            g.setColor(COLORS[step]);

            for (int i = 0; i < PARTICLE_COUNT; i++) {
                g.drawRect(posX + offsetX[i], posY + offsetY[i], 1, 1);
            }
        }

    }

    /**
     * Update particle positions.
     */
    public void update() {
        // if the sprite is currently active, advance it
        if (active) {
            // The sprite plays FADE_FRAMES updates, frames 0 to 5, then stops drawing.
            age++;
            // check if it's reached the limit
            if (age >= FADE_FRAMES) {
                active = false;
            }
        }

        // move the particles away from their start positions
        if (bright && step < COLORS.length) {

            for (int i = 0; i < PARTICLE_COUNT; i++) {
                offsetX[i] += velocityX[i];
                offsetY[i] += velocityY[i];
            }

        }

        // advance the color index
        if (step < COLORS.length) {
            step++;
        }
    }

}
