/**
 * Abstract base for moving game objects built on Actor. It keeps a heading in degrees, a health
 * count that isDead treats as dead at zero or below, and a next link for chaining entities;
 * subclasses supply takeDamage and update. The turn helpers step the heading by 10 degrees. The
 * move helpers compute a new position through GameUtils.projectX and projectY and report each
 * coordinate, and with the flag the heading, to BattleCanvas, so a camera that follows the entity
 * stays in step.
 */
abstract class Entity extends Actor {
    final byte radius2 = (byte) 10;
    public int angle;
    public int health = 100;
    public Entity next = null;

    Entity() {
    }

    public int getAngle() {
        return this.angle;
    }

    public abstract void takeDamage(int i);

    public abstract void update();

    public boolean isDead() {
        return this.health <= 0;
    }

    public boolean isOnScreen() {
        int sx = getScreenX();
        int sy = getScreenY();
        // The entity counts as off screen when it lies within 10 pixels of any edge or beyond it;
        // on a 240-pixel-wide screen sx of 229 passes and 230 fails.
        if (sx <= 10 || sx >= GameUtils.screenWidth - 10 || sy <= 10 || sy >= GameUtils.screenHeight - 10) {
            return false;
        }
        return true;
    }

    public void setAngle(int newAngle) {
        this.angle = newAngle;
    }

    public void setX(int newX) {
        this.posX = newX;
    }

    public void setY(int newY) {
        this.posY = newY;
    }

    public int getX() {
        return this.posX;
    }

    public int getY() {
        return this.posY;
    }

    /**
     * Turns in 10-degree steps and keeps the angle in 0..359; the flag also pushes the new angle
     * to updateAngle.
     */
    protected void turnLeft(boolean turnCamera) {
        this.angle -= 10;
        if (this.angle < 0) {
            this.angle += 360;
        }
        if (turnCamera) {
            BattleCanvas.updateAngle(this.angle);
        }
    }

    protected void turnRight(boolean turnCamera) {
        this.angle += 10;
        if (this.angle > 359) {
            this.angle -= 360;
        }
        if (turnCamera) {
            BattleCanvas.updateAngle(this.angle);
        }
    }

    /**
     * Projects a point speed units along +y from the current position; even passes the negated
     * heading, otherwise heading plus 90.
     */
    protected void moveForward(int speed, boolean even) {
        int travelAngle = even ? -this.angle : this.angle + 90;
        this.posX = (int) GameUtils.projectX(this.posX, this.posY + speed, this.posX, this.posY, travelAngle);
        BattleCanvas.updateX(this.posX);
        // posX has already changed when this runs, so projectY gets the new X for both point and
        // centre; swapping the two steps changes the result.
        this.posY = (int) GameUtils.projectY(this.posX, this.posY + speed, this.posX, this.posY, travelAngle);
        BattleCanvas.updateY(this.posY);
    }

    /**
     * The offset is relative to the entity and is projected with the negated heading; the same
     * X-before-Y ordering applies as in moveForward.
     */
    protected void moveBy(int offsetX, int offsetY) {
        this.posX = (int) GameUtils.projectX(this.posX + offsetX, this.posY + offsetY, this.posX, this.posY, -this.angle);
        BattleCanvas.updateX(this.posX);
        this.posY = (int) GameUtils.projectY(this.posX + offsetX, this.posY + offsetY, this.posX, this.posY, -this.angle);
        BattleCanvas.updateY(this.posY);
    }
}
