/*
 * Draws a fixed marker in world space: two unfilled circles around a point and a set of line
 * strokes whose shape depends on fullCross. Each stroke endpoint is projected through
 * Actor.toScreenX/toScreenY.
 */
import javax.microedition.lcdui.Graphics;

final class CrossMarker extends Actor
{
	private final Circle innerBox;
	private final Circle outerBox;
	private final int size;
	/**
	 * Public copy of size, fixed at construction.
	 */
	public final int extent;
	private final boolean fullCross;

	CrossMarker(int x, int y, int size, int color, boolean fullCross)
	{
		this.outerBox = new Circle(x, y, size, color, false);
		// Has radius size + 2, one step larger than outerBox, so together they draw as a thin
		// double outline.
		this.innerBox = new Circle(x, y, size + 2, color, false);
		this.posX = x;
		this.posY = y;
		this.size = size;
		this.extent = size;
		this.fullCross = fullCross;
	}

	public void draw(Graphics graphics)
	{
		this.outerBox.draw(graphics);
		this.innerBox.draw(graphics);
		// The half-size uses integer division, so size 11 gives 5 and the strokes span 10 units.
		// Each endpoint passes both world coordinates, because each screen axis depends on both.
		// This stroke is the bar through the centre and the next one is the left upright.
		graphics.drawLine(Actor.toScreenX(this.posX - this.size / 2, this.posY), Actor.toScreenY(this.posX - this.size / 2, this.posY), Actor.toScreenX(this.posX + this.size / 2, this.posY), Actor.toScreenY(this.posX + this.size / 2, this.posY));
		graphics.drawLine(Actor.toScreenX(this.posX - this.size / 2, this.posY - this.size / 2), Actor.toScreenY(this.posX - this.size / 2, this.posY - this.size / 2), Actor.toScreenX(this.posX - this.size / 2, this.posY + this.size / 2), Actor.toScreenY(this.posX - this.size / 2, this.posY + this.size / 2));
		// fullCross adds a full right upright, giving an H. Otherwise the right upright stops at
		// the centre, and a top bar plus a leg from centre-left to the bottom-right corner give an
		// R-like figure.
		if (this.fullCross)
		{
			graphics.drawLine(Actor.toScreenX(this.posX + this.size / 2, this.posY - this.size / 2), Actor.toScreenY(this.posX + this.size / 2, this.posY - this.size / 2), Actor.toScreenX(this.posX + this.size / 2, this.posY + this.size / 2), Actor.toScreenY(this.posX + this.size / 2, this.posY + this.size / 2));
		}
		else
		{
			graphics.drawLine(Actor.toScreenX(this.posX + this.size / 2, this.posY - this.size / 2), Actor.toScreenY(this.posX + this.size / 2, this.posY - this.size / 2), Actor.toScreenX(this.posX + this.size / 2, this.posY), Actor.toScreenY(this.posX + this.size / 2, this.posY));
			graphics.drawLine(Actor.toScreenX(this.posX - this.size / 2, this.posY - this.size / 2), Actor.toScreenY(this.posX - this.size / 2, this.posY - this.size / 2), Actor.toScreenX(this.posX + this.size / 2, this.posY - this.size / 2), Actor.toScreenY(this.posX + this.size / 2, this.posY - this.size / 2));
			graphics.drawLine(Actor.toScreenX(this.posX - this.size / 2, this.posY), Actor.toScreenY(this.posX - this.size / 2, this.posY), Actor.toScreenX(this.posX + this.size / 2, this.posY + this.size / 2), Actor.toScreenY(this.posX + this.size / 2, this.posY + this.size / 2));
		}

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
		// Always false, so a position test never picks this marker.
		return false;
	}
}
