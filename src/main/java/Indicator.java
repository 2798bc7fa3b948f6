/*
 * Marks a fixed world point with an image centred on its screen position, drawn only while
 * GameCanvas.flags[3] is set; it never reports containing a point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Indicator extends Actor
{
	public static Image image;
	
	Indicator(int x, int y)
	{
		posX = x;
		posY = y;
	}
	
	public int getX()
	{
		return posX;
	}
	
	public int getY()
	{
		return posY;
	}
	
	public boolean contains(int x, int y)
	{
		return false;
	}
	
	public void draw(Graphics graphics)
	{
		if (GameCanvas.flags[3])
		{
			graphics.drawImage(image, getScreenX() - image.getWidth() / 2, getScreenY() - image.getWidth() / 2, 0);
		}
	}
}
