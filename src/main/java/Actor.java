import javax.microedition.lcdui.Graphics;

/**
 * Abstract class for the most basic type of actor
 */
abstract class Actor {

    // x,y position;
    public int posX;
    public int posY;

    // actor radius
    public int radius;

    /**
     * Draws the Actor on the screen.
     *
     * @param g The Graphics object of the game canvas.
     */
    public abstract void draw(Graphics g);

    /**
     * Projects the x-coordinate into 3D space and returns a 2D x coordinate for the
     * game canvas.
     *
     * @param x world x position
     * @param y world y position
     * @return screen x coordinate
     */
    public static int toScreenX(int x, int y) {
        // The projected point is shifted so the camera position cameraX lands at the horizontal
        // centre of the screen; a point projecting exactly to cameraX draws at screenWidth / 2.
        return (int) GameUtils.projectX(x, y, BattleCanvas.cameraX, BattleCanvas.cameraY, BattleCanvas.cameraAngle) - BattleCanvas.cameraX + (GameUtils.screenWidth / 2);
    }

    /**
     * Projects the actor's x-coordinate into 3D space and returns a 2D x coordinate for the
     * game canvas.
     * This method is used by entities to get their own screen coordinates.
     *
     * @return screen x coordinate
     */
    public int getScreenX() {
        // Same projection as toScreenX, but reads the position through getX/getY so subclasses
        // that delegate their position are drawn where they report.
        return (int) GameUtils.projectX(this.getX(), this.getY(), BattleCanvas.cameraX, BattleCanvas.cameraY, BattleCanvas.cameraAngle) - BattleCanvas.cameraX + (GameUtils.screenWidth / 2);
    }

    /**
     * See toScreenX()
     *
     * @param x world x position
     * @param y world y position
     * @return screen y coordinate
     */
    public static int toScreenY(int x, int y) {
        int ty = (int) GameUtils.projectY(x, y, BattleCanvas.cameraX, BattleCanvas.cameraY, BattleCanvas.cameraAngle);
        // When the current screen is the player sprite the view sits 50 pixels lower, so points
        // are drawn 50 pixels further down than on any other screen.
        if (BattleCanvas.controlledEntity == GameCanvas.helicopter) {
            return ty - BattleCanvas.cameraY + (GameUtils.screenHeight / 2) + 50;
        } else {
            return ty - BattleCanvas.cameraY + (GameUtils.screenHeight / 2);
        }
    }

    /**
     * See getScreenX()
     *
     * @return screen y coordinate
     */
    public int getScreenY() {
        // Must stay in step with toScreenY, including the 50 pixel shift, or an entity and the
        // effects drawn through toScreenY will separate.
        int ty = (int) GameUtils.projectY(this.getX(), this.getY(), BattleCanvas.cameraX, BattleCanvas.cameraY, BattleCanvas.cameraAngle);
        if (BattleCanvas.controlledEntity == GameCanvas.helicopter) {
            return ty - BattleCanvas.cameraY + (GameUtils.screenHeight / 2) + 50;
        } else {
            return ty - BattleCanvas.cameraY + (GameUtils.screenHeight / 2);
        }
    }

    /**
     * Provides access to the actor's x position.
     *
     * @return posX.
     */
    public abstract int getX();

    /**
     * Provides access to the actor's y position.
     *
     * @return posY.
     */
    public abstract int getY();

    /**
     * Checks whether the actor's position contains the coordinates x,y.
     *
     * @param x coordinate.
     * @param y coordinate
     * @return true if the actor's position contains x,y.
     */
    public abstract boolean contains(int x, int y);

}
