/*
 * Draws an actor from a strip of rotation frames, choosing the frame from its own angle combined
 * with the camera angle. Frame spacing is static and shared by every sprite, so setFrameRate must
 * run before any sprite is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class RotatingSprite extends Actor
{
	private static int frameCount;
	private static int frameSize;
	private int framesPerRow;
	public int angle;
	private final Image image;

	public static void setFrameRate(int size)
	{
		frameSize = size;
		// Size 16 gives 360 / 16 + 1 = 23.
		frameCount = 360 / size + 1;
	}

	public static int getFrameCount()
	{
		return frameCount;
	}

	public RotatingSprite(Image image, int x, int y, int angle, int framesPerRow)
	{
		this.image = image;
		this.framesPerRow = framesPerRow;
		// The distance from the centre to a corner of a square as wide as the image is tall.
		this.radius = GameUtils.euclideanDistance(0, 0, this.image.getHeight() / 2, this.image.getHeight() / 2);
		this.posX = x;
		this.posY = y;
		this.angle = angle;
	}

	public int frameIndex(int offset)
	{
		// Adding half of frameCount rounds to the nearest frame. Angle 90, offset 0 and frameCount
		// 23 give (90 + 11) / 23 = 4, which is then taken modulo framesPerRow.
		return GameUtils.normalizeAngle(this.angle + offset + frameCount / 2) / frameCount % this.framesPerRow;
	}

	public int getAngle()
	{
		return this.angle;
	}

	public void setAngle(int angle)
	{
		this.angle = GameUtils.normalizeAngle(angle);
	}

	public void setX(int x)
	{
		this.posX = x;
	}

	public void setY(int y)
	{
		this.posY = y;
	}

	public int getX()
	{
		return this.posX;
	}

	public int getY()
	{
		return this.posY;
	}

	public boolean contains(int x, int y)
	{
		int frame = this.angle / frameCount;
		int halfWidth = this.image.getHeight() / 2;
		int halfHeight = this.image.getHeight() / 2;
		// The hit box is a square the height of the image, with its edges excluded.
		return x > this.posX - halfWidth && x < this.posX + halfWidth && y > this.posY - halfHeight && y < this.posY + halfHeight;
	}

	public void draw(Graphics graphics)
	{
		// Subtracting the view angle cameraAngle keeps sprites aligned as the view rotates.
		GameUtils.drawSpriteFrame(graphics, this.image, this.getScreenX(), this.getScreenY(), this.frameIndex(360 - BattleCanvas.cameraAngle), frameSize, this.framesPerRow);
	}

	public void paintAt(Graphics graphics, int x, int y)
	{
		// Picks the same frame as draw, but x and y are screen coordinates used as given.
		GameUtils.drawSpriteFrame(graphics, this.image, x, y, this.frameIndex(360 - BattleCanvas.cameraAngle), frameSize, this.framesPerRow);
	}
}
