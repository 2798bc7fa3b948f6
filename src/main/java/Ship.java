/*
 * A ship actor drawn as a RotatingSprite holding the player or enemy image, with position calls
 * delegated to that sprite. draw carries the per-frame behaviour as well as the rendering. For
 * TYPE_PLAYER ships it turns toward the controlled entity, and it counts a shot timer that fires
 * at that entity and marks the ship with a target flash. takeDamage starts the hit and explosion
 * effects. update then advances them and a death timer: the body is hidden at 50 ticks, a second
 * hit burst starts there, and the explosion stops at 80.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Ship extends Entity {
    public static final int TYPE_ENEMY = 2;
    public static final int TYPE_PLAYER = 1;
    public static Image enemyImage;
    public static Image shipImage;
    public static Image wreckImage;
    public RotatingSprite body;
    public boolean damaged;
    public int health = 100;
    private Trail explosion = new Trail();
    private boolean flashing;
    private Particles hitEffect = new Particles();
    private int shipType;
    private byte shotTimer;
    private int nextShotDelay = 10;
    private int deathTimer;

    /**
     * Any type other than 1 or 2 leaves body null, so the next line throws NullPointerException.
     */
    public Ship(int type, int startX, int startY, int initialAngle) {
        switch (type) {
            case TYPE_PLAYER:
                this.body = new RotatingSprite(shipImage, startX, startY, initialAngle, 16);
                break;
            case TYPE_ENEMY:
                this.body = new RotatingSprite(enemyImage, startX, startY, initialAngle, 16);
                break;
            default:
        }
        // setX and setY here go to body, so posX/posY keep these starting values unless written
        // directly. drawWreck places its debris from them.
        this.posX = this.body.posX;
        this.posY = this.body.posY;
        this.radius = this.body.radius;
        this.deathTimer = 0;
        this.shipType = type;
    }

    public void setX(int x) {
        this.body.setX(x);
    }

    public void setY(int y) {
        this.body.setY(y);
    }

    public int getX() {
        return this.body.getX();
    }

    public int getY() {
        return this.body.getY();
    }

    public boolean contains(int x, int y) {
        return this.body.contains(x, y);
    }

    /**
     * Only non-enemy ships hurt anything: 10 damage goes to the controlled entity, through
     * onCollide for the helicopter and takeDamageFrom otherwise.
     */
    public void fire() {
        if (this.shipType != TYPE_ENEMY) {
            if (BattleCanvas.controlledEntity == GameCanvas.helicopter) {
                ((Helicopter) BattleCanvas.getControlledEntity()).onCollide(10, this);
            } else {
                ((Turret) BattleCanvas.getControlledEntity()).takeDamageFrom(10, this);
            }
            GameUtils.setTrackPriority(5);
        }
    }

    /**
     * Every hit marks the ship damaged. The hit effect gets true only on the killing hit, which
     * also starts the explosion; from 100 health, two hits of 50 kill.
     */
    public void takeDamage(int amount) {
        this.health -= amount;
        this.damaged = true;
        if (this.health > 0) {
            this.hitEffect.start(false);
        } else {
            this.hitEffect.start(true);
            this.explosion.start();
        }
    }

    public boolean isDead() {
        return this.health <= 0;
    }

    /**
     * Angles go to and come back from GameUtils negated, matching the sign convention used in the
     * sprite calls here.
     */
    private void steerToward(int targetX, int targetY) {
        int angle = GameUtils.pickTangentAngle(this.body.getX(), this.body.getY(), targetX, targetY, -this.body.getAngle());
        this.body.setAngle(-angle);
    }

    public void draw(Graphics g) {
        if (this.deathTimer < 50) {
            this.body.draw(g);
        }
        if (this.health > 0) {
            if (this.shipType == TYPE_PLAYER) {
                steerToward(BattleCanvas.getControlledEntity().getX(), BattleCanvas.getControlledEntity().getY());
            }
            // The shot counter runs only while the game is not paused and the ship is inside the
            // on-screen margin; with animating set, the shot is skipped but the reset still
            // happens.
            if (!BattleCanvas.paused && isOnScreen()) {
                // The timer fires once it exceeds the delay: with the first delay of 10, eligible
                // frames 1 to 11 count up and frame 12 fires. Later delays are 5 plus
                // GameUtils.randomInt(10).
                if (this.shotTimer > this.nextShotDelay) {
                    if (!BattleCanvas.animating) {
                        fire();
                    }
                    this.shotTimer = (byte) 0;
                    this.nextShotDelay = 5 + GameUtils.randomInt(10);
                    // The flash is set even when animating skipped the shot; drawTarget clears it
                    // after one frame.
                    this.flashing = true;
                } else {
                    this.shotTimer = (byte) (this.shotTimer + 1);
                }
            }
        } else {
            drawWreck(g);
        }
        if (this.flashing) {
            drawTarget(g);
        }
        // Explosion and hit effects are drawn every frame whatever the health, so they finish
        // after death.
        this.explosion.draw(g, getScreenX(), getScreenY(), BattleCanvas.cameraAngle, 0);
        this.hitEffect.draw(g, getScreenX(), getScreenY());
    }

    public void update() {
        this.hitEffect.update();
        this.explosion.update();
        // The timer runs only after death and stops at 80.
        if (isDead() && this.deathTimer < 80) {
            this.deathTimer++;
        }
        // At 50 the extra increment moves the timer to 51 at once, so the second burst starts only
        // once.
        if (this.deathTimer == 50) {
            this.hitEffect.start(true);
            this.deathTimer++;
        }
        // The timer stays at 80, so stop is called on every later update.
        if (this.deathTimer == 80) {
            this.explosion.stop();
        }
    }

    private void drawTarget(Graphics g) {
        // 0xFF0000 in the RGB value setColor takes, giving a red disc 10 pixels wide centred on
        // the sprite.
        g.setColor(16711680);
        g.fillArc(this.body.getScreenX() - 5, this.body.getScreenY() - 5, 10, 10, 0, 360);
        g.drawImage(GameCanvas.buttonImage, this.body.getScreenX() - 5, this.body.getScreenY() - 5, Graphics.TOP|Graphics.LEFT);
        this.flashing = false;
    }

    private void drawWreck(Graphics g) {
        // For the first 50 death ticks, four debris images are redrawn each frame at random
        // offsets from -10 to -10 plus randomInt(10) around the start position. After that a
        // single wreck image is centred there.
        if (this.deathTimer < 50) {
            g.drawImage(GameCanvas.panelImage, (Actor.toScreenX(this.posX, this.posY) - 10) + GameUtils.randomInt(10), (Actor.toScreenY(this.posX, this.posY) - 10) + GameUtils.randomInt(10), Graphics.TOP|Graphics.LEFT);
            g.drawImage(GameCanvas.iconImage, (Actor.toScreenX(this.posX, this.posY) - 10) + GameUtils.randomInt(10), (Actor.toScreenY(this.posX, this.posY) - 10) + GameUtils.randomInt(10), Graphics.TOP|Graphics.LEFT);
            g.drawImage(GameCanvas.panelImage, (Actor.toScreenX(this.posX, this.posY) - 10) + GameUtils.randomInt(10), (Actor.toScreenY(this.posX, this.posY) - 10) + GameUtils.randomInt(10), Graphics.TOP|Graphics.LEFT);
            g.drawImage(GameCanvas.iconImage, (Actor.toScreenX(this.posX, this.posY) - 10) + GameUtils.randomInt(10), (Actor.toScreenY(this.posX, this.posY) - 10) + GameUtils.randomInt(10), Graphics.TOP|Graphics.LEFT);
            return;
        }
        g.drawImage(wreckImage, getScreenX(), getScreenY(), Graphics.HCENTER | Graphics.VCENTER);
    }

    public void setAngle(int angle) {
        this.body.setAngle(angle);
    }
}
