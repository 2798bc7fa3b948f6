import javax.microedition.lcdui.Graphics;

/**
 * A circle is hit-tested against world coordinates but drawn at its projected screen position.
 */
final class Circle extends Actor {

    // RGB color
    private final int color;

    // filled color status
    private final boolean filled;

    /**
     * Creates a new circle with the passed parameters.
     *
     * @param x      posX.
     * @param y      posY.
     * @param radius radius in pixels.
     * @param color  RGB color of the inside and edge of the circle
     * @param filled if true the circle will be drawn filled
     */
    Circle(int x, int y, int radius, int color, boolean filled) {
        posX = x;
        posY = y;
        this.radius = radius;
        this.color = color;
        this.filled = filled;
    }

    /**
     * Draws the circle to the canvas.
     *
     * @param g The Graphics object of the game canvas.
     */
    public void draw(Graphics g) {
        g.setColor(color);
        // fillArc and drawArc take the top-left corner of the bounding box, so the centre is moved
        // back by one radius on each axis.
        int cx = getScreenX() - radius;
        int cy = getScreenY() - radius;

        if (filled) {
            g.fillArc(cx, cy, 2 * radius, 2 * radius, 0, 360);
        } else {
            g.drawArc(cx, cy, 2 * radius, 2 * radius, 0, 360);
        }
    }

    /**
     * Returns the posX of the circle.
     *
     * @return posX.
     */
    public int getX() {
        return posX;
    }

    /**
     * Returns the posY of the circle.
     *
     * @return posY.
     */
    public int getY() {
        return posY;
    }

    /**
     * Checks whether the position x,y lies in the circle.
     *
     * @param x world x position to test.
     * @param y world y position to test.
     * @return True if the position lies in the circle, false otherwise.
     */
    public boolean contains(int x, int y) {
        // Strictly less than the radius, so a point exactly on the edge is outside; with radius 0
        // nothing is ever contained.
        return GameUtils.euclideanDistance(x, y, posX, posY) < radius;
    }

    /**
     * Returns the radius of this circle.
     *
     * @return radius of this circle.
     */
    public int getRadius() {
        return radius;
    }

}
