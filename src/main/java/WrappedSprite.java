/*
 * Draws one background image that scrolls against camera motion and wraps around a square of
 * half-side wrapLimit, which gives an endless repeating backdrop. Positions are kept at twice the
 * given coordinates and projected around a point 50 pixels below the screen centre using the
 * camera angle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class WrappedSprite {

  private int worldX, worldY; // world pos
  private Image image;

  /**
   * Shared by every instance, so changing it resizes the wrap square for all of them.
   */
  public static int wrapLimit = 350;

  WrappedSprite(Image image, int worldX, int worldY) {
    this.worldX = worldX * 2;
    this.worldY = worldY * 2;
    this.image = image;
  }

  public int screenX() {
    return (int)GameUtils.projectX(worldX, worldY,
      GameUtils.screenWidth / 2, GameUtils.screenHeight / 2 + 50, BattleCanvas.cameraAngle);
  }

  public int screenY() {
    return (int)GameUtils.projectY(worldX, worldY,
      GameUtils.screenWidth / 2, GameUtils.screenHeight / 2 + 50, BattleCanvas.cameraAngle);
  }

  public void draw(Graphics g) {
    worldX -= BattleCanvas.deltaX;
    worldY -= BattleCanvas.deltaY;

    // The screen position is taken before wrapping, so on the frame a sprite crosses the limit it
    // is drawn at its unwrapped place.
    int screenXCoord = screenX();
    int screenYCoord = screenY();

    // wrap the position around the square of side 2 * wrapLimit
    if (worldX < -wrapLimit)
      worldX += 2 * wrapLimit;
    else if (worldX > wrapLimit)
      worldX -= 2 * wrapLimit;

    if (worldY < -wrapLimit)
      worldY += 2 * wrapLimit;
    else if (worldY > wrapLimit)
      worldY -= 2 * wrapLimit;

    // When a non-helicopter entity is controlled, the image is drawn 50 pixels higher.
    if (BattleCanvas.controlledEntity == GameCanvas.helicopter)
      g.drawImage(image, screenXCoord, screenYCoord, Graphics.HCENTER | Graphics.VCENTER);
    else
      g.drawImage(image, screenXCoord, screenYCoord - 50, Graphics.HCENTER | Graphics.VCENTER);
  }
}
