import javax.microedition.lcdui.Graphics;

/**
 * A stationary target with one point of health that any hit destroys.
 */
class HitTarget extends Entity {

    // used when the enemy is hit
    private Particles particles;
    private Trail trail;

    // hit range
    static final int HIT_RANGE = 5;

    /**
     * Creates a target at posX,posY
     */
    public HitTarget(int x, int y) {
        particles = new Particles();
        trail = new Trail();
        posX = x;
        posY = y;
        health = 1;
    }

    /**
     * Draws the hit target, or debris once it is destroyed, and the smoke
     */
    public void draw(Graphics graphics) {
        if (isDead()) {
            // After death, 10 pairs of debris images are scattered at random inside a 60 by 60 box
            // around the target, every frame, so the debris flickers.
            int r = 30;
            for (int i = 0; i < 10; i++) {
                graphics.drawImage(GameCanvas.panelImage, toScreenX(posX, posY) - r + GameUtils.randomInt(2 * r), toScreenY(posX, posY) - r + GameUtils.randomInt(2 * r), 0);
                graphics.drawImage(GameCanvas.iconImage, toScreenX(posX, posY) - r + GameUtils.randomInt(2 * r), toScreenY(posX, posY) - r + GameUtils.randomInt(2 * r), 0);
            }
        } else {

            graphics.setColor(0x00A99D84);
            // This fill is offset down by HIT_RANGE, so together with the next fill it draws a
            // shape taller than one circle.
            graphics.fillArc(getScreenX() - HIT_RANGE, getScreenY(), HIT_RANGE * 2, HIT_RANGE * 2, 0, 360);
            graphics.fillArc(getScreenX() - HIT_RANGE, getScreenY() - HIT_RANGE, HIT_RANGE * 2, HIT_RANGE * 2, 0, 360);
            graphics.setColor(0x00514019);
            graphics.drawArc(getScreenX() - HIT_RANGE, getScreenY() - HIT_RANGE, HIT_RANGE * 2, HIT_RANGE * 2, 0, 360);
            graphics.drawArc(getScreenX() - HIT_RANGE + 1, getScreenY() - HIT_RANGE + 1, HIT_RANGE * 2 - 2, HIT_RANGE * 2 - 2, 0, 360);
        }
        // draw the trail and particles
        trail.draw(graphics, getScreenX(), getScreenY(), BattleCanvas.cameraAngle, 0);
        particles.draw(graphics, getScreenX(), getScreenY());
    }

    /**
     * Returns true if the coordinate (x,y) is within hit range of the target
     */
    public boolean contains(int x, int y) {
        // Containment is a square of half-width HIT_RANGE, so a point 5 away on both axes still
        // counts as a hit.
        return (GameUtils.absDiff(x, posX) <= HIT_RANGE && GameUtils.absDiff(y, posY) <= HIT_RANGE);
    }

    /**
     * Any hit destroys the target and starts the explosion effects.
     */
    public void takeDamage(int damage) {
        // Damage size is ignored; any hit zeroes health.
        health = 0;
        particles.start(true);
        trail.start();
    }

    public void update() {
        particles.update();
        trail.update();
    }

}
