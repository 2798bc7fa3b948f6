import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tank made of a hull sprite and a gun sprite; the hull supplies its position, radius and hit
 * area.
 */
final class Tank extends Entity {

    // tank components
    public RotatingSprite hull;
    public RotatingSprite gun;

    // images used to draw the tank
    public static Image gunImage;
    public static Image hullImage;
    public static Image wreckImage;

    // value read from RotatingSprite when the tank is created
    private int spawnDelay;

    // number of ticks between shots
    private int fireInterval = 10;
    private byte fireTimer;

    // draws a muzzle flash when true
    private boolean muzzleFlash;

    // tank health value
    public int health = 100;

    // used to see if the hull has taken damage
    public boolean damaged;

    // ticks after death at which the gun trail stops
    private static final int DESTROY_TICKS = 80;

    // used when the tank is hit
    private Particles hullParticles;
    private Trail gunTrail;

    // ticks since the tank was destroyed
    private int deathTimer;

    /**
     * @param x   posX of the tank, or its hull actually.
     * @param y   posY
     * @param ang facing direction
     */
    public Tank(int x, int y, int ang) {
        hullParticles = new Particles();
        gunTrail = new Trail();
        hull = new RotatingSprite(hullImage, x, y, ang, 8);
        // posX and posY are copied once from the hull here; setX and setY move only the sprites,
        // so these fields keep the spawn position, which drawHull uses for debris.
        posX = hull.posX;
        posY = hull.posY;
        gun = new RotatingSprite(gunImage, x, y, ang, 16);
        radius = hull.radius;
        // Read once at construction; nothing else in this class reads it.
        spawnDelay = RotatingSprite.getFrameCount();
        deathTimer = 0;
    }

    /**
     * Set the position of the sub-sprites to x.
     *
     * @param x, position to set.
     */
    public void setX(int x) {
        hull.setX(x);
        gun.setX(x);
    }

    /**
     * Set the position of the sub-sprites to y.
     *
     * @param y, position to set.
     */
    public void setY(int y) {
        hull.setY(y);
        gun.setY(y);
    }

    /**
     * Returns the posX of the tank.
     */
    public int getX() {
        return hull.getX();
    }

    /**
     * Returns the posY of the tank.
     */
    public int getY() {
        return hull.getY();
    }

    public boolean contains(int x, int y) {
        return hull.contains(x, y);
    }

    /**
     * Fires a bullet from the tank in the direction it is pointing.
     */
    public void fire() {
        // the current screen is either the helicopter or the turret
        if (BattleCanvas.controlledEntity == GameCanvas.helicopter) {
            ((Helicopter) BattleCanvas.getControlledEntity()).onCollide(10, this);
        } else {
            ((Turret) BattleCanvas.getControlledEntity()).takeDamageFrom(10, this);
        }

        // Every shot raises the track priority to 5, whichever screen took the hit.
        GameUtils.setTrackPriority(5);
    }

    /**
     * Reduces health and starts the hit particles; when the tank dies the
     * smoke trail starts as well.
     */
    public void takeDamage(int damage) {
        health -= damage;
        damaged = true;
        // A surviving tank shows the dark particle sprite; the killing hit switches to the bright
        // burst and starts the smoke trail.
        if (health > 0) {
            hullParticles.start(false);
        } else {
            hullParticles.start(true);
            gunTrail.start();
        }
    }

    public boolean isDead() {
        return health <= 0;
    }

    /**
     * Rotate the gun on the tank to point to a given point in absolute terms.
     */
    private void aimGunAt(int x, final int y) {
        // save the current gun position
        int x1 = gun.getX();
        int y1 = gun.getY();

        // compute the new gun angle towards x,y
        int t = GameUtils.pickTangentAngle(x1, y1, x, y, -gun.getAngle());
        gun.setAngle(-t);
    }

    /**
     * Update the position of the sub-sprites and draw them.
     */
    public void draw(Graphics graphics) {
        // Sprites are drawn for the first 50 ticks after death, matching the debris phase in
        // drawHull; afterwards only the wreck image shows.
        if (deathTimer < 50) {
            hull.draw(graphics);
            gun.draw(graphics);
        }
        if (health > 0) {
            // Aiming and firing happen inside draw, so the tank only acts on frames where it is
            // drawn.
            aimGunAt(BattleCanvas.getControlledEntity().getX(), BattleCanvas.getControlledEntity().getY());

            // The timer advances only while the game is not paused and the tank is on screen; a
            // shot needs more than fireInterval ticks, then the next interval is set to 5 to 14.
            if (!BattleCanvas.paused && isOnScreen()) {
                // advance the fire timer and fire once it passes the interval
                if (fireTimer > fireInterval) {
                    // no shot while animating
                    if (!BattleCanvas.animating) {
                        fire();
                    }
                    // The timer resets and the flash shows even when the shot is skipped during
                    // animation.
                    fireTimer = 0;
                    fireInterval = 5 + GameUtils.randomInt(10);
                    muzzleFlash = true;
                } else {
                    fireTimer++;
                }
            }
        } else {
            drawHull(graphics);
        }
        if (muzzleFlash) {
            drawMuzzleFlash(graphics);
        }
        // draw the gun trail and hull particles
        gunTrail.draw(graphics, getScreenX(), getScreenY(), BattleCanvas.cameraAngle, 0);
        hullParticles.draw(graphics, getScreenX(), getScreenY());
    }

    public void update() {
        hullParticles.update();
        gunTrail.update();
        // deathTimer climbs to DESTROY_TICKS and stays there; at 50 a second smoke burst starts
        // and the extra increment moves past 50 so the burst fires only once.
        if (isDead() && deathTimer < DESTROY_TICKS) {
            deathTimer++;
        }
        if (deathTimer == 50) {
            hullParticles.start(true);
            deathTimer++;
        }
        // Stays true once reached, so stop is called every later update; stopping is idempotent.
        if (deathTimer == DESTROY_TICKS) {
            gunTrail.stop();
        }
    }

    /**
     * Draws a muzzle flash at the end of the gun.
     */
    private void drawMuzzleFlash(Graphics graphics) {
        graphics.setColor(0x00ff0000);
        graphics.fillArc(gun.getScreenX() - 5, gun.getScreenY() - 5, 10, 10, 0, 360);
        graphics.drawImage(GameCanvas.buttonImage, gun.getScreenX() - 5, gun.getScreenY() - 5, 0);
        // The flash lasts one drawn frame.
        muzzleFlash = false;
    }

    /**
     * Draws the destroyed tank: debris for the first ticks after death, then the
     * wreck image.
     */
    private void drawHull(Graphics graphics) {
        if (deathTimer < 50) {
            graphics.drawImage(GameCanvas.panelImage, toScreenX(posX, posY) - 10 + GameUtils.randomInt(10), toScreenY(posX, posY) - 10 + GameUtils.randomInt(10), 0);
            graphics.drawImage(GameCanvas.iconImage, toScreenX(posX, posY) - 10 + GameUtils.randomInt(10), toScreenY(posX, posY) - 10 + GameUtils.randomInt(10), 0);
            graphics.drawImage(GameCanvas.panelImage, toScreenX(posX, posY) - 10 + GameUtils.randomInt(10), toScreenY(posX, posY) - 10 + GameUtils.randomInt(10), 0);
            graphics.drawImage(GameCanvas.iconImage, toScreenX(posX, posY) - 10 + GameUtils.randomInt(10), toScreenY(posX, posY) - 10 + GameUtils.randomInt(10), 0);
        } else {
            // draw the wreck image
            graphics.drawImage(wreckImage, getScreenX(), getScreenY(), Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Draws a hit flash at a random spot around the hull.
     */
    private void drawDamage(Graphics graphics) {
        int d = 6;
        graphics.fillArc(hull.getScreenX() - d / 2 + GameUtils.randomInt(d), hull.getScreenY() - d / 2 + GameUtils.randomInt(d), 5, 5, 0, 360);
        graphics.drawImage(GameCanvas.buttonImage, hull.getScreenX() - d / 2 + GameUtils.randomInt(d), hull.getScreenY() - d / 2 + GameUtils.randomInt(d), 0);
        // Clears the flag set by takeDamage, so each hit shows at most one flash.
        damaged = false;
    }

    /**
     * Set the direction that the tank is facing.
     */
    public void setAngle(int ang) {
        hull.setAngle(ang);
    }

}
