/*
 * Player helicopter: input methods set static flags and counters, updateMovement turns strafe and
 * tilt into movement, update ages the effects and eases tilt, and draw renders the sprite while
 * advancing the landing and take-off sequence. Almost all flight state is static, so other classes
 * read and write it directly, and a new Helicopter does not reset tilt, fuel, ammo or docking
 * state. fireWeapon, onCollide and takeDamage start the shared effect objects that update ages and
 * draw paints. draw paints nothing but impacts until loadImages has filled frames, and contains
 * needs frames too.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Helicopter extends Entity {
    public static Image[] frames;

    public boolean active;
    public static boolean docking;
    public static Particles hitEffect = new Particles();
    public static Particles smokeFx = new Particles();
    public static Trail smokeTrail = new Trail();
    private static boolean damaged;
    public static Trail explosionFx = new Trail();
    private int offsetX;
    private int offsetY;
    public static TrailSpark tracers = new TrailSpark();
    /**
     * Selected weapon: 0 gun, 1 missile, 2 bomb, as dispatched in fireWeapon.
     */
    public static int weaponIndex;
    public static int fuel;
    public static Entity target;
    public static Actor lockedTarget;
    private int bombX;
    private int bombY;
    static int frameCount;
    /**
     * Thrust from -10 to 10; updateMovement moves by its negation, and update eases it toward 0
     * or, on autopilot, raises it to 10.
     */
    public static int tilt;
    public static boolean moveLeft;
    public static boolean moveRight;
    /**
     * Rounds left per weapon, indexed by weaponIndex.
     */
    public static int[] ammo;
    public static TrailEffect impacts = new TrailEffect();
    public static Entity attacker;
    public static boolean autoPilot;
    static final int SPRITE_W;
    static final int SPRITE_H;
    static final int CENTER_X;
    static final int CENTER_Y;
    /**
     * Distance from the position to a corner of the box that contains tests; it stays 0 until
     * loadImages succeeds.
     */
    private static int hitBox;
    private static int actionTimer;
    /**
     * Last input kind, kept with a 3-tick actionTimer: 1 turn right, 2 tilt forward, 3 turn left,
     * 4 tilt back.
     */
    private static int lastAction;
    private static boolean bombing;
    static final int STEP_X = 1;
    static final int STEP_Y = 1;
    static final int MAX_TILT = 10;
    private static boolean dockingUp;
    private static int shakeY;
    private static int shakeX;
    private static int moveTick;
    private static final int MOVE_DELAY = 25;
    /**
     * Sprite frame for the docking sequence: 0 in the air, 1 midway, 2 landed; draw also derives
     * the offset of the frames[3] sprite from it.
     */
    public static int dockState;
    public static int dockTimer;
    public static int bombTimer;
    private static boolean flashSide;
    private static boolean flashPhase;
    private static boolean fireFlash;
    /**
     * Source of the last hit: 1 to 4 come from onCollide, 5 from takeDamage, which has no
     * direction.
     */
    public static short hitEdge;
    public static boolean flying;
    public static boolean strafing;
    private static int rotorFrame;
    /**
     * Ticks during which update holds tilt instead of easing it back; input methods set it to 3.
     */
    private static int cooldown;

    static {
        frameCount = 0;
        tilt = 0;
        moveLeft = false;
        moveRight = false;
        ammo = new int[3];
        attacker = null;
        autoPilot = false;
        SPRITE_W = 15;
        SPRITE_H = 35;
        // Integer centring: on a screen 176 pixels wide, (176 - 15) / 2 gives 80.
        CENTER_X = (GameUtils.screenWidth - SPRITE_W) / 2;
        CENTER_Y = (GameUtils.screenHeight - SPRITE_H) / 2;
        hitEdge = 0;
        cooldown = 0;
        lastAction = 0;
        actionTimer = 0;
        shakeX = 0;
        shakeY = 0;
        moveTick = 0;
        fuel = 0;
        hitEdge = 0;
        damaged = false;
        weaponIndex = 0;
        fireFlash = false;
        flashPhase = false;
        flashSide = false;
        flying = true;
        strafing = false;
        bombing = false;
        dockState = 0;
        dockTimer = 0;
        bombTimer = 0;
        docking = false;
        dockingUp = false;
    }

    Helicopter(int x, int y, int angle) {
        posX = x;
        posY = y;
        this.angle = angle;
        // attacker is static, so constructing a helicopter clears the attacker left by any earlier
        // one.
        attacker = null;
    }

    public static void startMoveLeft() {
        if (autoPilot) {
            cooldown = 3;
        }
        // While damaged, about half the strafe requests are ignored, as with turning and tilting.
        if (damaged && GameUtils.randomInt(10) > 4) {
            return;
        }
        // The flag holds until the next updateMovement, which clears both strafe flags after a
        // move.
        moveLeft = true;
    }

    public static void startMoveRight() {
        if (autoPilot) {
            cooldown = 3;
        }
        if (damaged && GameUtils.randomInt(10) > 4) {
            return;
        }
        moveRight = true;
    }

    /**
     * Strafe takes priority over plain thrust: a strafe passes ±5 sideways and -tilt forward to
     * moveBy in one step, otherwise a non-zero tilt moves straight ahead. With no input and tilt 0
     * it returns before the fuel counter is touched.
     */
    public void updateMovement() {
        if (moveLeft) {
            moveBy(-5, -tilt);
        } else if (moveRight) {
            moveBy(5, -tilt);
        } else if (tilt != 0) {
            moveForward(-tilt, true);
        } else {
            return;
        }
        moveRight = false;
        moveLeft = false;
        // One fuel point is used up every 25 moves
        if (moveTick >= MOVE_DELAY && fuel > 0) {
            --fuel;
            moveTick = 0;
        } else {
            ++moveTick;
        }
    }

    protected void turnLeft(boolean turnCamera) {
        if (autoPilot) {
            cooldown = 3;
        }
        // Of the ignored requests, some turn the other way instead; that call can land in this
        // branch again and swap back, so a chain of swaps ends only at random.
        if (damaged && GameUtils.randomInt(10) > 4) {
            if (GameUtils.randomInt(10) > 5) {
                turnRight(turnCamera);
            }
            return;
        }
        super.turnLeft(turnCamera);
        lastAction = 3;
        actionTimer = 3;
    }

    protected void turnRight(boolean turnCamera) {
        if (autoPilot) {
            cooldown = 3;
        }
        if (damaged && GameUtils.randomInt(10) > 4) {
            if (GameUtils.randomInt(10) > 5) {
                turnLeft(turnCamera);
            }
            return;
        }
        super.turnRight(turnCamera);
        lastAction = 1;
        actionTimer = 3;
    }

    /**
     * Sets the cooldown even without autopilot and never ends it; of the input methods only
     * tiltBack clears autoPilot.
     */
    public static void tiltForward() {
        if (docking) {
            return;
        }
        cooldown = 3;
        if (damaged && GameUtils.randomInt(10) > 4) {
            return;
        }
        lastAction = 2;
        actionTimer = 3;
        if (tilt < MAX_TILT) {
            ++tilt;
        }
    }

    public static void tiltBack() {
        if (docking) {
            return;
        }
        if (autoPilot) {
            autoPilot = false;
        }
        cooldown = 3;
        if (damaged && GameUtils.randomInt(10) > 4) {
            return;
        }
        lastAction = 4;
        actionTimer = 3;
        if (tilt > -MAX_TILT) {
            --tilt;
        }
    }

    /**
     * dockingUp copies flying, so a call in the air starts landing and one on the ground starts
     * take-off; calls during a running sequence are ignored.
     */
    public static void beginDock() {
        if (docking) {
            return;
        }
        dockingUp = flying;
        docking = true;
        dockTimer = 0;
    }

    public static boolean isFlying() {
        return flying;
    }

    public void draw(Graphics g) {
        impacts.draw(g);
        ++frameCount;
        if (frames == null) {
            return;
        }
        if (!flying) {
            autoPilot = false;
        }
        if (docking) {
            autoPilot = false;
            // Step through the landing or take-off sequence
            if (dockingUp) {
                // Landing sets dockState 1 at tick 0 and 2 at tick 3, then lands at tick 9 with
                // tilt cleared; take-off sets flying at tick 0, dockState 1 at tick 3 and 0 at
                // tick 6. dockTimer advances once per draw call, so these durations are counted in
                // frames.
                if (dockTimer == 0) {
                    dockState = 1;
                } else if (dockTimer == 3) {
                    dockState = 2;
                } else if (dockTimer == 9) {
                    docking = false;
                    tilt = 0;
                    flying = false;
                    dockingUp = false;
                }
            } else if (dockTimer == 0) {
                flying = true;
            } else if (dockTimer == 3) {
                dockState = 1;
            } else if (dockTimer == 6) {
                dockState = 0;
                docking = false;
                dockingUp = false;
            }
            ++dockTimer;
        }
        if (flying) {
            // The rotor cycles 0, 1, 2 only while flying, so after landing it stays on its last
            // frame.
            rotorFrame = (rotorFrame + 1) % 3;
        }
        // The frames[3] sprite is shifted (3 - dockState) * 4 on both world axes before
        // projection: 12 in the air, 8 midway, 4 landed, so it closes in on the helicopter as it
        // lands.
        GameUtils.drawSprite(g, frames[3], Actor.toScreenX(posX + (3 - dockState) * 4, posY + (3 - dockState) * 4), Actor.toScreenY(posX + (3 - dockState) * 4, posY + (3 - dockState) * 4), dockState, 3);
        // Flash and bomb effects are painted before the body, so the body covers them where they
        // overlap.
        if (fireFlash) {
            drawFlash(g);
        }
        if (bombing) {
            drawBombEffect(g);
        }
        GameUtils.drawSprite(g, frames[dockState], Actor.toScreenX(posX, posY) + shakeX, Actor.toScreenY(posX, posY) + shakeY, rotorFrame, 3);
        // A kill in the air starts the landing sequence; clearing flying right after stops the
        // rotor and targeting at once, and the wreck is drawn only once the sequence has ended.
        if (health <= 0) {
            if (flying) {
                beginDock();
                flying = false;
            }
            if (!docking) {
                tilt = 0;
                drawWreck(g);
            }
        }
        hitEffect.draw(g, Actor.toScreenX(posX, posY) + offsetX, Actor.toScreenY(posX, posY) + offsetY);
        smokeTrail.draw(g, getScreenX(), getScreenY(), BattleCanvas.cameraAngle, tilt);
        tracers.paint(g);
        // Smoke stops once health is back to 25 or more; update and takeDamage start it below 25.
        if (health >= 25 && smokeTrail.emitting) {
            smokeTrail.stop();
        }
    }

    public void update() {
        if (!isFlying()) {
            GameUtils.clearState();
        }
        hitEffect.update();
        smokeFx.update();
        smokeTrail.update();
        explosionFx.update();
        tracers.update();
        impacts.ageAll();
        // Autopilot keeps pushing tilt up to 10. Without input, tilt eases back to 0 once the
        // 3-tick cooldown has expired and the game is not paused.
        if (autoPilot) {
            if (tilt < MAX_TILT) {
                ++tilt;
            }
        } else if (cooldown == 0 && !BattleCanvas.paused) {
            if (tilt > 0) {
                --tilt;
            } else if (tilt < 0) {
                ++tilt;
            }
        } else if (cooldown > 0) {
            --cooldown;
        }
        if (health < 25) {
            if (isFlying()) {
                // Shake applies only in the air, but damaged is set on the ground too, so inputs
                // stay unreliable there.
                shakeX = GameUtils.randomInt(4) - 2;
                shakeY = GameUtils.randomInt(4) - 2;
            } else {
                shakeX = 0;
                shakeY = 0;
            }
            damaged = true;
            if (!smokeTrail.emitting) {
                smokeTrail.start();
            }
        } else {
            shakeX = 0;
            shakeY = 0;
            damaged = false;
        }
    }

    /**
     * Runs once per draw while bombing: tick 0 starts the effects and fixes the blast point so it
     * stays put as the helicopter moves on, tick 20 stops the explosion trail and tick 30 ends the
     * effect. Smoke is drawn at four corners 8 pixels from the blast point.
     */
    private void drawBombEffect(Graphics g) {
        if (bombTimer == 0) {
            smokeFx.start(true);
            explosionFx.start();
            bombX = posX;
            bombY = posY;
        }
        if (bombTimer == 20) {
            explosionFx.stop();
        }
        int tmpX = Actor.toScreenX(bombX, bombY);
        int tmpY = Actor.toScreenY(bombX, bombY);
        smokeFx.draw(g, tmpX + 8, tmpY + 8);
        smokeFx.draw(g, tmpX - 8, tmpY + 8);
        smokeFx.draw(g, tmpX + 8, tmpY - 8);
        smokeFx.draw(g, tmpX - 8, tmpY - 8);
        explosionFx.draw(g, tmpX, tmpY, BattleCanvas.cameraAngle, 0);
        ++bombTimer;
        if (bombTimer == 30) {
            bombing = false;
        }
    }

    /**
     * Drawn once per shot because it clears fireFlash; successive shots alternate between 12
     * pixels left of and 6 pixels right of screen centre.
     */
    private void drawFlash(Graphics g) {
        g.setColor(16728112);
        if (flashSide) {
            g.drawImage(GameCanvas.buttonImage, GameUtils.screenWidth / 2 - 12, Actor.toScreenY(posX, posY) - 6, 0);
        } else {
            g.drawImage(GameCanvas.buttonImage, GameUtils.screenWidth / 2 + 6, Actor.toScreenY(posX, posY) - 6, 0);
        }
        flashSide = !flashSide;
        flashPhase = !flashPhase;
        fireFlash = false;
    }

    /**
     * Both images get new random offsets around the helicopter on every call, so they jitter from
     * frame to frame.
     */
    private void drawWreck(Graphics g) {
        g.drawImage(GameCanvas.panelImage, Actor.toScreenX(posX, posY) - 8 + GameUtils.randomInt(8), Actor.toScreenY(posX, posY) - 8 + GameUtils.randomInt(8), 0);
        g.drawImage(GameCanvas.iconImage, Actor.toScreenX(posX, posY) - 8 + GameUtils.randomInt(8), Actor.toScreenY(posX, posY) - 8 + GameUtils.randomInt(8), 0);
    }

    /**
     * Returns the rounds left for the selected weapon, not its index.
     */
    public static int getWeapon() {
        return ammo[weaponIndex];
    }

    public static void nextWeapon() {
        // Cycles 0, 1, 2, 0.
        weaponIndex = (weaponIndex + 1) % 3;
    }

    public static void setAmmo(int gun, int missile, int bomb) {
        ammo[0] = gun;
        ammo[1] = missile;
        ammo[2] = bomb;
    }

    /**
     * Each branch spends a round only when it actually fires; an empty slot or missing target
     * leaves ammo untouched.
     */
    public void fireWeapon() {
        switch (weaponIndex) {
            case 0:
                if (ammo[0] > 0) {
                    if (target != null) {
                        target.takeDamage(20);
                        if (GameCanvas.targetIsTower) {
                            // Adding 1600 keeps the remainder non-negative for positions down to
                            // -1600, and the tracer ends at the start of the helicopter's 800-unit
                            // cell plus the target's coordinates: posX 1850 gives diffX 250, so
                            // the end x is 1600 + target x.
                            int diffX = (posX + 1600) % 800;
                            int diffY = (posY + 1600) % 800;
                            int tmpX = target.getX();
                            int tmpY = target.getY();
                            tracers.spawn(posX, posY, posX + tmpX - diffX, posY + tmpY - diffY);
                        } else {
                            tracers.spawn(posX, posY, target.getX(), target.getY());
                        }
                    } else {
                        // Without a target the tracer runs from the helicopter along the direction
                        // -cameraAngle - 90 and leaves an impact mark at its end.
                        tracers.spawn(posX, posY, posX + (GameUtils.cosFixed(GameUtils.normalizeAngle(-BattleCanvas.cameraAngle - 90)) >> 13), posY + (GameUtils.sinFixed(GameUtils.normalizeAngle(-BattleCanvas.cameraAngle - 90)) >> 13));
                        impacts.addPoint(posX + (GameUtils.cosFixed(GameUtils.normalizeAngle(-BattleCanvas.cameraAngle - 90)) >> 13), posY + (GameUtils.sinFixed(GameUtils.normalizeAngle(-BattleCanvas.cameraAngle - 90)) >> 13));
                    }
                    GameUtils.requestTrack4();
                    GameUtils.vibrate(1, 50);
                    fireFlash = true;
                    --ammo[0];
                }
                break;
            case 1:
                // A missile needs a target and no player missile already alive; tower targets are
                // refused before any ammo is spent.
                if (ammo[1] > 0 && target != null && !GameCanvas.playerMissile.isAlive()) {
                    if (GameCanvas.targetIsTower) {
                        break;
                    }
                    GameCanvas.launchMissile(getX(), getY(), target);
                    --ammo[1];
                    GameUtils.requestTrack3();
                    GameUtils.vibrate(50, 200);
                }
                break;
            case 2:
                // A bomb needs lockedTarget rather than target, and each drop also lowers
                // GameCanvas.bombsNeeded.
                if (ammo[2] > 0 && lockedTarget != null) {
                    bombing = true;
                    bombTimer = 0;
                    --ammo[2];
                    GameCanvas.bombsNeeded--;
                }
        }
    }

    /**
     * On the ground target is always null, which blocks the aimed gun shot and the missile.
     */
    public void findTarget() {
        if (flying) {
            target = GameCanvas.findNearest(this, -1);
        } else {
            target = null;
        }
    }

    public void onCollide(int damage, Entity other) {
        attacker = other;
        hitEdge = 1;
        // Damage is scaled by 3/2 with integer division, so 5 becomes 7.
        health -= 3 * damage / 2;
        GameUtils.vibrate(50, 100);
        if (health > 0) {
            hitEffect.start(false);
        } else {
            hitEffect.start(true);
        }
        // Random offset for where draw paints hitEffect around the helicopter.
        offsetX = GameUtils.randomInt(20) - 10;
        offsetY = GameUtils.randomInt(20) - 10;
        // Pick the hit direction from the relative screen position of the other entity
        int dx = getScreenX() - other.getScreenX();
        int dy = getScreenY() - other.getScreenY();
        // hitEdge is chosen from the dominant axis of the screen offset: 1 is up, 2 is
        // right, 3 is down, 4 is left, as seen from the other entity.
        if (dx < 0) {
            if (dy < 0) {
                if (dx < dy) {
                    hitEdge = 4;
                } else {
                    hitEdge = 1;
                }
            } else if (-dx > dy) {
                hitEdge = 4;
            } else {
                hitEdge = 3;
            }
        } else if (dy < 0) {
            if (-dx < dy) {
                hitEdge = 2;
            } else {
                hitEdge = 1;
            }
        } else if (dx > dy) {
            hitEdge = 2;
        } else {
            hitEdge = 3;
        }
    }

    public void takeDamage(int damage) {
        // Damage without a source entity; unlike update, this starts the smoke the moment health
        // drops below 25.
        hitEdge = 5;
        health -= 3 * damage / 2;
        if (health > 0) {
            hitEffect.start(false);
        } else {
            hitEffect.start(true);
        }
        GameUtils.vibrate(50, 100);
        if (health < 25) {
            if (!smokeTrail.emitting) {
                smokeTrail.start();
            }
        }
    }

    public boolean isDead() {
        return health <= 0;
    }

    public boolean contains(int x, int y) {
        // The box is a third of the width of frames[2] and its full height, centred on the
        // position; points on its edge are outside.
        int w = frames[2].getWidth() / 6;
        int h = frames[2].getHeight() / 2;
        return (x > posX - w && x < posX + w && y > posY - h && y < posY + h);
    }

    public static int getHitBox() {
        return hitBox;
    }

    public void setX(int x) {
        posX = x;
    }

    public void setY(int y) {
        posY = y;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    static void loadImages() {
        try {
            frames = new Image[4];
            frames[0] = GameCanvas.images[46];
            frames[1] = GameCanvas.images[31];
            frames[2] = GameCanvas.images[32];
            frames[3] = GameCanvas.images[10];
            // hitBox is the half-diagonal of the contains box; an exception leaves frames partly
            // filled and hitBox unchanged.
            hitBox = GameUtils.euclideanDistance(0, 0, frames[2].getWidth() / 6, frames[2].getHeight() / 2);
        } catch (Exception e) {
        }
    }
}
