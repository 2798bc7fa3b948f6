import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Works in one of two modes fixed by the constructor: a plain centred image, or a rotating sprite
 * cut from the shared sheet.
 */
final class ImageActor extends Actor {

    // regular image
    private Image image;

    // rotating sprites
    public static Image sheet;
    private RotatingSprite sprite;
    private int angle;

    // drawing mode chosen by the constructor
    private int mode;
    private static final int MODE_IMAGE = 0;
    private static final int MODE_SPRITE = 1;

    /**
     * Regular ImageActor.
     */
    ImageActor(int x, int y, Image i) {
        posX = x;
        posY = y;
        image = i;
        // Radius is the half-diagonal of the image; a 20 by 10 image gives the distance from (0,0)
        // to (10,5).
        radius = GameUtils.euclideanDistance(0, 0, image.getWidth() / 2, image.getHeight() / 2);
        mode = MODE_IMAGE;
    }

    /**
     * RotatingSprite ImageActor.
     */
    public ImageActor(int x, int y, int a) {
        // The static sheet must be loaded before this constructor runs, because the sprite is
        // built from it here.
        sprite = new RotatingSprite(sheet, x, y, a, 16);
        posX = x;
        posY = y;
        angle = a;
        mode = MODE_SPRITE;
    }

    public void draw(Graphics graphics) {
        switch (mode) {
            case MODE_IMAGE:
                graphics.drawImage(image, getScreenX(), getScreenY(), Graphics.VCENTER | Graphics.HCENTER);
                break;
            case MODE_SPRITE:
                // apply the stored angle before drawing the sprite
                sprite.setAngle(angle);
                sprite.draw(graphics);
                break;
        }
    }

    /**
     * Returns the posX of this actor.
     *
     * @return posX.
     */
    public int getX() {
        return posX;
    }

    /**
     * Returns the posY of this actor.
     *
     * @return posY.
     */
    public int getY() {
        return posY;
    }

    public boolean contains(int x, int y) {
        switch (mode) {
            case MODE_IMAGE:
                // check whether the point lies in the image's bounding rectangle
                int w = image.getWidth() / 2;
                int h = image.getHeight() / 2;
                // Strict comparisons, so a point exactly on the image border is outside.
                return (x > posX - w && x < posX + w && y > posY - h && y < posY + h);
            case MODE_SPRITE:
                // Sprite-mode actors can never be hit.
                return false;
        }
        return false;
    }

}
