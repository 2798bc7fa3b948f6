import javax.microedition.lcdui.Graphics;

/**
 * Wraps another entity and moves it at random inside a rectangle; damage, death, updates and hit
 * tests go to the wrapped entity.
 */
final class Seeker extends Entity {

    // entity speed
    byte speed = 2;

    boolean active = true;
    int retargetTimer = 0;

    // the entity moved around by this seeker
    final Entity target;

    // posX,y of entity origin
    int originX;
    int originY;

    // positive random distance offset for origin in both dimensions
    int rangeX;
    int rangeY;

    // target angle
    int targetAngle;

    /**
     * Wraps an entity and moves it around inside a rectangular area.
     *
     * @param x      origin posX of the area
     * @param y      origin posY of the area
     * @param a      far x of the area
     * @param b      far y of the area
     * @param target the entity to move
     */
    public Seeker(int x, int y, int a, int b, Entity target) {
        originX = x;
        originY = y;
        // a and b must be at least x and y, since the range is passed to randomInt as the spread
        // of possible points.
        rangeX = a - x;
        rangeY = b - y;
        posX = pickX();
        posY = pickY();
        this.target = target;
        radius = target.radius;
        target.setAngle(aimAngle());
        target.setX(posX);
        target.setY(posY);
    }

    /**
     * Forwards damage to the wrapped entity.
     */
    public void takeDamage(int damage) {
        target.takeDamage(damage);
    }

    public boolean isDead() {
        return target.isDead();
    }

    public void update() {
        // forward the update event to the wrapped entity
        target.update();
    }

    /**
     * Movement handler for the seeker.
     */
    public void move() {

        if (!BattleCanvas.paused) {

            if (!active) {
                return;
            }

            // update the entity and track their new angle.
            if (retargetTimer == 20) {
                angle = aimAngle();
                retargetTimer = 0;
            } else {
                retargetTimer++;
            }

            // update target sprite to new angle and position
            posX = (int) GameUtils.projectX(posX, posY + speed, posX, posY, angle);
            posY = (int) GameUtils.projectY(posX, posY + speed, posX, posY, angle);
            // The wrapped entity faces 90 degrees off the seeker's heading; aimAngle adds the 90
            // back before asking for a new angle.
            target.setAngle(angle - 90);

            // update the target position
            target.setX(posX);
            target.setY(posY);
        }
    }

    /**
     * Moves the wrapped entity while it is alive and draws it.
     */
    public void draw(Graphics graphics) {
        // move the enemy if it isn't dead
        if (!target.isDead()) {
            // Movement happens inside draw, so a seeker only moves on frames where it is drawn,
            // and stops once the target dies.
            move();
        }
        target.draw(graphics);
    }

    /**
     * Pass the contains method to the wrapped entity.
     */
    public boolean contains(int x, int y) {
        return target.contains(x, y);
    }

    /**
     * Turns towards a random point inside the area.
     *
     * @return the direction to point at.
     */
    private int aimAngle() {
        // Turns at most toward one fresh random point per call, with 4 passed as the step to
        // findTangentAngle.
        return GameUtils.findTangentAngle(posX, posY, pickX(), pickY(), angle + 90, 4) - 90;
    }

    /**
     * Picks a random x inside the area.
     */
    private int pickX() {
        return originX + GameUtils.randomInt(rangeX);
    }

    /**
     * Picks a random y inside the area.
     */
    private int pickY() {
        return originY + GameUtils.randomInt(rangeY);
    }

}
