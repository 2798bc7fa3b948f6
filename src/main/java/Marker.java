/*
 * Draws one of two map markers: a ring made of two filled concentric circles, or an arc of dots
 * around a centre that turns to follow the helicopter's bearing. The ring constructors choose ring
 * mode. The three-argument constructor precomputes 360 circle points and chooses dot mode.
 * contains tests the band between the outer and inner circles in both modes; in dot mode those
 * circles are radius + 82 and radius + 27.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Marker extends Actor
{
	private Circle outerCircle;
	private Circle innerCircle;
	private final int mode;
	private static final int MODE_DOTS = 0;
	private static final int MODE_RINGS = 1;
	private int[] xs;
	private int[] ys;
	public static Image dotImage;
	private static final int RANGE = 55;

	Marker(int x, int y, int radius, int ringWidth, int color)
	{
		// The inner circle is drawn over the outer one, leaving a visible band ringWidth wide.
		// This constructor fixes the inner colour.
		this.outerCircle = new Circle(x, y, radius, color, true);
		this.innerCircle = new Circle(x, y, radius - ringWidth, 11572558, true);
		this.posX = x;
		this.posY = y;
		this.radius = radius;
		this.mode = 1;
	}

	Marker(int x, int y, int radius, int ringWidth, int color, int innerColor)
	{
		this.outerCircle = new Circle(x, y, radius, color, true);
		this.innerCircle = new Circle(x, y, radius - ringWidth, innerColor, true);
		this.posX = x;
		this.posY = y;
		this.radius = radius;
		this.mode = 1;
	}

	Marker(int x, int y, int radius)
	{
		this.outerCircle = new Circle(x, y, radius + 82, 0, true);
		this.innerCircle = new Circle(x, y, radius + 27, 0, true);
		this.posX = x;
		this.posY = y;
		this.radius = radius;
		this.mode = 0;
		this.xs = new int[360];
		this.ys = new int[360];

		for (int angle = 0; angle < 360; ++angle)
		{
			// Algebraically this is posX plus cosFixed(angle) * radius / 1000000, truncated. With
			// radius 100 the divisor is 10000, so posX 50 gives 50 + cosFixed(angle) / 10000.
			this.xs[angle] = (this.posX * 1000000 / this.radius + GameUtils.cosFixed(angle)) / (1000000 / this.radius);
			this.ys[angle] = (this.posY * 1000000 / this.radius + GameUtils.sinFixed(angle)) / (1000000 / this.radius);
		}

	}

	public void draw(Graphics graphics)
	{
		switch (this.mode)
		{
			case MODE_DOTS:
			{
				int heading = GameUtils.normalizeAngle(GameUtils.findTangentAngle(this.posX, this.posY, GameCanvas.helicopter.posX, GameCanvas.helicopter.posY, 0, 10));
				// Draws 35 dots, from 30 below the heading to 4 above it. Each angle goes through
				// normalizeAngle before it indexes the 360-entry tables.
				for (int angle = heading - 30; angle < heading + 5; ++angle)
				{
					int index = GameUtils.normalizeAngle(angle);
					graphics.drawImage(dotImage, Actor.toScreenX(this.xs[index], this.ys[index]), Actor.toScreenY(this.xs[index], this.ys[index]), 3);
				}

				break;
			}
			case MODE_RINGS:
			{
				this.outerCircle.draw(graphics);
				this.innerCircle.draw(graphics);
			}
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
		// True only between the two circles, so a point in the filled centre does not count.
		return this.outerCircle.contains(x, y) && !this.innerCircle.contains(x, y) ? true : false;
	}
}
