import javax.microedition.lcdui.Graphics;

/**
 * The player's turret; its sprite, ammo and target are static, so only one turret is meant to
 * exist at a time.
 */
final class Turret extends Entity {

    // movement steps for the turret
    static final byte STEP_SMALL = 6;
    static final byte STEP_MEDIUM = 6;
    static final byte STEP_LARGE = 10;
    static final int GAP = 10;

    // battle sway movement
    private static int swayOffset = 15;
    public static boolean swaying = false;

    // screen center x,y for battle scene
    final int centerX;
    final int centerY;

    private int idleTicks = 0;

    // turret sprite
    public static RotatingSprite turret;

    // bullets available
    public static int ammo;

    // current target
    public static Entity target;

    // direction used to place the aiming dot
    private int aimDirection;

    public static short hitEdge = 0;

    /**
     * Create a new turret object with default properties.
     *
     */
    Turret(int x, int y, int a) {
        posX = x;
        posY = y;
        angle = a;
        // The static turret sprite must be created before this constructor runs, or reading its
        // radius fails.
        centerX = (GameUtils.screenWidth - turret.radius) / 2;
        centerY = (GameUtils.screenHeight - turret.radius) / 2;
        // Every new turret resets the shared ammo to 3.
        ammo = 3;
    }

    public void findTarget() {
        // The search angle is the turret angle mirrored, 360 - angle, matching the negated angle
        // used for drawing.
        target = GameCanvas.findNearest(this, GameUtils.normalizeAngle(360 - angle));
    }

    /**
     * Moves the turret forward and starts the sway.
     *
     */
    public void stepForward() {
        moveForward(-STEP_MEDIUM, false);
        swaying = true;
    }

    /**
     * Reduces the health of the turret by twice the damage.
     */
    public void takeDamage(int damage) {
        // Turret damage counts double, as in takeDamageFrom.
        health -= damage * 2;
    }

    /**
     * Moves the turret back and starts the sway.
     *
     */
    public void stepBack() {
        moveForward(STEP_MEDIUM, false);
        swaying = true;
    }

    /**
     * Rotates the turret right; the turret uses the base class's turnLeft.
     */
    public void turnRight(boolean turnCamera) {
        // Left and right are swapped because the sprite is drawn with a negated angle; swapping
        // keeps the on-screen turn in the direction of the method name.
        super.turnLeft(turnCamera);
    }

    /**
     * Rotates the turret left; the turret uses the base class's turnRight.
     */
    public void turnLeft(boolean turnCamera) {
        super.turnRight(turnCamera);
    }

    /**
     * Returns if the point (x,y) is inside the turret sprite.
     *
     */
    public boolean contains(int x, int y) {
        return turret.contains(x, y);
    }

    /**
     * Updates all turret components.
     *
     */
    public void update() {

    }

    /**
     * Draws the turret and supporting animations onto the screen.
     *
     * @param graphics the Graphics object of the display.
     */
    public void draw(Graphics graphics) {

        // update the turret sprite to the correct position.
        turret.setX(posX);
        turret.setY(posY);
        // Angle is negated for the sprite and the sway offset added, so each flip alternates the
        // tilt between +15 and -15.
        turret.setAngle(-angle + swayOffset);
        turret.draw(graphics);

        // flip the sway offset when we start swaying.
        if (swaying) {
            // The flip takes effect on the next drawn frame, and only once per move.
            swayOffset = -swayOffset;
            swaying = false;
        }

        // while this screen is active and the game is not paused, handle the
        // player's target and draw the aiming dot
        if (BattleCanvas.controlledEntity == GameCanvas.commando && !BattleCanvas.paused) {

            // Close-range collisions are checked here, in draw: within 100 units a live next
            // target hits the player for 20 about once in 12 frames.
            if (GameCanvas.helicopter.attacker != null && !GameCanvas.helicopter.attacker.isDead()) {
                if (GameUtils.euclideanDistance(GameCanvas.helicopter.posX, GameCanvas.helicopter.posY, GameCanvas.helicopter.attacker.posX, GameCanvas.helicopter.attacker.posY) < 100) {
                    // random chance of a collision with the close target
                    if (GameUtils.randomInt(12) == 1) {
                        GameCanvas.helicopter.onCollide(20, GameCanvas.helicopter.attacker);
                    }
                }

            }

            // position, size and color of the aiming dot
            int dotX = 0;
            int dotY = 0;
            int dotWidth = 3;
            int dotHeight = 3;

            int dotColor = 0x00ff0000;

            // Only exact multiples of 10 have a case; any other direction keeps dotX and dotY at
            // 0, drawing the dot in the top-left corner.
            aimDirection = GameCanvas.helicopter.angle + angle + 90;
            aimDirection = GameUtils.normalizeAngle(aimDirection);
            int startX = getScreenX() - 2;
            // Offsets below trace a ring around the turret, starting above it at direction 0 and
            // turning clockwise on screen.
            int startY = getScreenY() - 15;
            switch (aimDirection) {

                case 0:
                    dotX = startX;
                    dotY = startY;
                    break;
                case 10:
                    dotX = startX + 2;
                    dotY = startY;
                    break;
                case 20:
                    dotX = startX + 4;
                    dotY = startY;
                    break;
                case 30:
                    dotX = startX + 8;
                    dotY = startY + 2;
                    break;
                case 40:
                    dotX = startX + 8;
                    dotY = startY + 4;
                    break;

                case 50:
                    dotX = startX + 10;
                    dotY = startY + 6;
                    break;
                case 60:
                    dotX = startX + 12;
                    dotY = startY + 6;
                    break;
                case 70:
                    dotX = startX + 14;
                    dotY = startY + 10;
                    break;
                case 80:
                    dotX = startX + 14;
                    dotY = startY + 12;
                    break;
                case 90:
                    dotX = startX + 14;
                    dotY = startY + 14;
                    break;
                case 100:
                    dotX = startX + 12;
                    dotY = startY + 18;
                    break;
                case 110:
                    dotX = startX + 10;
                    dotY = startY + 20;
                    break;
                case 120:
                    dotX = startX + 10;
                    dotY = startY + 20;
                    break;

                case 130:
                    dotX = startX + 8;
                    dotY = startY + 22;
                    break;
                case 140:
                    dotX = startX + 8;
                    dotY = startY + 22;
                    break;

                case 150:
                    dotX = startX + 6;
                    dotY = startY + 24;
                    break;
                case 160:
                    dotX = startX + 4;
                    dotY = startY + 26;
                    break;
                case 170:
                    dotX = startX + 2;
                    dotY = startY + 26;
                    break;
                case 180:
                    dotX = startX;
                    dotY = startY + 28;
                    break;
                case 190:
                    dotX = startX;
                    dotY = startY + 28;
                    break;
                case 200:
                    dotX = startX - 2;
                    dotY = startY + 26;
                    break;
                case 210:
                    dotX = startX - 4;
                    dotY = startY + 26;
                    break;
                case 220:
                    dotX = startX - 8;
                    dotY = startY + 24;
                    break;
                case 230:
                    dotX = startX - 8;
                    dotY = startY + 22;
                    break;
                case 240:
                    dotX = startX - 10;
                    dotY = startY + 22;
                    break;
                case 250:
                    dotX = startX - 12;
                    dotY = startY + 20;
                    break;

                case 260:
                    dotX = startX - 14;
                    dotY = startY + 18;
                    break;
                case 270:
                    dotX = startX - 14;
                    dotY = startY + 14;
                    break;
                case 280:
                    dotX = startX - 14;
                    dotY = startY + 12;
                    break;
                case 290:
                    dotX = startX - 12;
                    dotY = startY + 10;
                    break;
                case 300:
                    dotX = startX - 10;
                    dotY = startY + 6;
                    break;

                case 310:
                    dotX = startX - 10;
                    dotY = startY + 6;
                    break;

                case 320:
                    dotX = startX - 8;
                    dotY = startY + 4;
                    break;

                case 330:
                    dotX = startX - 8;
                    dotY = startY + 4;
                    break;
                case 340:
                    dotX = startX - 6;
                    dotY = startY + 2;
                    break;

                case 350:
                    dotX = startX - 4;
                    dotY = startY + 2;
                    break;

            }

            // draw the targeting dot
            graphics.setColor(dotColor);
            graphics.fillRect(dotX, dotY, dotWidth, dotHeight);
        }

    }

    /**
     * Sets the positon of the turret.
     */
    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Takes double damage from an attacker and sets the rocking direction from
     * the attacker's position relative to the turret.
     */
    public void takeDamageFrom(int damage, Entity from) {
        hitEdge = 1;
        health -= damage * 2;
        // The hit first marks hitEdge 1, then the branches below replace it from the
        // attacker's screen offset.
        GameUtils.vibrate(50, 100L);
        // get the relative positions of the enemy and player sprite
        int xoff = getScreenX() - from.getScreenX();
        int yoff = getScreenY() - from.getScreenY();

        // pick the rocking direction from the larger offset
        if (xoff < 0) {
            if (yoff < 0) {
                if (xoff < yoff) {
                    hitEdge = 4;
                } else {
                    hitEdge = 1;
                }
            } else {
                if (-xoff > yoff) {
                    hitEdge = 4;
                } else {
                    hitEdge = 3;
                }
            }
        } else {
            if (yoff < 0) {
                if (-xoff < yoff) {
                    hitEdge = 2;
                } else {
                    hitEdge = 1;
                }
            } else {
                if (xoff > yoff) {
                    hitEdge = 2;
                } else {
                    hitEdge = 3;
                }
            }
        }
    }

    /**
     * Fires at the current target.
     */
    public void fire() {
        // fire only if we have a target, ammo, and the player's missile is not in flight
        if (target != null && ammo > 0 && !GameCanvas.playerMissile.isAlive()) {
            GameUtils.setTrackPriority(3);
            GameCanvas.launchMissile(getX(), getY(), target);
            ammo--;
        }
    }

}
