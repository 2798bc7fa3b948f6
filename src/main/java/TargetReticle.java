/*
 * Draws a square targeting reticle of half-width 40 around a world point. It has four ring markers
 * on the edge midpoints, a filled square, a centre ring, dashes along the edges, dots at the
 * corners and centre, diamonds on the axes, and an outer square of lines twice as far out. The
 * markers and image actors are static, so each new reticle replaces them, and every instance draws
 * with the ones built last, at the positions they were built for. draw reuses each ImageActor as a
 * stamp, moving it and drawing it again for every copy.
 */
import javax.microedition.lcdui.Graphics;

final class TargetReticle extends Actor
{
	/**
	 * Twice the radius of 40 set in the constructor.
	 */
	public static final int SIZE = 80;
	public static Marker centerMarker;
	public static Marker topMarker, bottomMarker, leftMarker, rightMarker;
	public static ImageActor cornerDot, diamond, dashH, dashV;
	private PolygonFiller frame;

	TargetReticle(int x, int y)
	{
		this.radius = 40;
		this.posX = x;
		this.posY = y;
		// The corners go around the square starting at (x - 40, y - 40). They are cast to short
		// for PolygonFiller, so positions must fit in a short.
		short[] corners =
		{
			(short) (this.posX - this.radius), (short) (this.posY - this.radius), (short) (this.posX + this.radius), (short) (this.posY - this.radius), (short) (this.posX + this.radius), (short) (this.posY + this.radius), (short) (this.posX - this.radius), (short) (this.posY + this.radius)
		};
		this.frame = new PolygonFiller(corners, 16773827);
		cornerDot = new ImageActor(0, 0, GameCanvas.bgImage);
		diamond = new ImageActor(0, 0, GameCanvas.overlayImage);
		dashH = new ImageActor(0, 0, GameCanvas.effectImage);
		dashV = new ImageActor(0, 0, GameCanvas.effectImageAlt);
		// The centre ring has radius 30 and is 10 wide. Each side ring has radius 20, is 5 wide,
		// and is centred on an edge midpoint.
		centerMarker = new Marker(this.posX, this.posY, this.radius - 10, 10, 16703360, 16773827);
		topMarker = new Marker(this.posX, this.posY - this.radius, this.radius / 2, this.radius / 2 - 15, 16703360, 8421504);
		bottomMarker = new Marker(this.posX, this.posY + this.radius, this.radius / 2, this.radius / 2 - 15, 16703360, 8421504);
		leftMarker = new Marker(this.posX - this.radius, this.posY, this.radius / 2, this.radius / 2 - 15, 16703360, 8421504);
		rightMarker = new Marker(this.posX + this.radius, this.posY, this.radius / 2, this.radius / 2 - 15, 16703360, 8421504);
	}

	public void draw(Graphics graphics)
	{
		topMarker.draw(graphics);
		bottomMarker.draw(graphics);
		leftMarker.draw(graphics);
		rightMarker.draw(graphics);
		// The square is drawn after the side rings, covering their inner halves, and before the
		// centre ring, so that ring stays on top.
		this.frame.draw(graphics);
		graphics.setColor(0);
		centerMarker.draw(graphics);

		int pos;
		// pos runs from 37 before the centre to 33 after it in eight steps of 10. Each step places
		// a pair of dashes 5 apart on both sides.
		for (pos = this.posY - this.radius + 3; pos < this.posY + this.radius - 3; pos += 10)
		{
			dashH.posX = this.posX - this.radius;
			dashH.posY = pos;
			dashH.draw(graphics);
			dashV.posX = this.posX - this.radius;
			dashV.posY = pos + 5;
			dashV.draw(graphics);
			dashH.posX = this.posX + this.radius;
			dashH.posY = pos;
			dashH.draw(graphics);
			dashV.posX = this.posX + this.radius;
			dashV.posY = pos + 5;
			dashV.draw(graphics);
		}

		for (pos = this.posX - this.radius + 3; pos < this.posX + this.radius - 3; pos += 10)
		{
			dashH.posX = pos;
			dashH.posY = this.posY - this.radius;
			dashH.draw(graphics);
			dashV.posX = pos + 5;
			dashV.posY = this.posY - this.radius;
			dashV.draw(graphics);
			dashH.posX = pos;
			dashH.posY = this.posY + this.radius;
			dashH.draw(graphics);
			dashV.posX = pos + 5;
			dashV.posY = this.posY + this.radius;
			dashV.draw(graphics);
		}

		cornerDot.posX = this.posX - this.radius;
		cornerDot.posY = this.posY - this.radius;
		cornerDot.draw(graphics);
		cornerDot.posX = this.posX - this.radius;
		cornerDot.posY = this.posY + this.radius;
		cornerDot.draw(graphics);
		cornerDot.posX = this.posX + this.radius;
		cornerDot.posY = this.posY + this.radius;
		cornerDot.draw(graphics);
		cornerDot.posX = this.posX + this.radius;
		cornerDot.posY = this.posY - this.radius;
		cornerDot.draw(graphics);
		cornerDot.posX = this.posX;
		cornerDot.posY = this.posY;
		cornerDot.draw(graphics);
		// Diamonds sit 60 out on each axis, 1.5 times the radius.
		diamond.posX = this.posX - this.radius * 3 / 2;
		diamond.posY = this.posY;
		diamond.draw(graphics);
		diamond.posX = this.posX + this.radius * 3 / 2;
		diamond.posY = this.posY;
		diamond.draw(graphics);
		diamond.posX = this.posX;
		diamond.posY = this.posY - this.radius * 3 / 2;
		diamond.draw(graphics);
		diamond.posX = this.posX;
		diamond.posY = this.posY + this.radius * 3 / 2;
		diamond.draw(graphics);
		graphics.setColor(0);
		// The outer square is 80 out. Its top edge is two segments running from 20 either side of
		// centre to the corners, leaving a gap over the centre; the other three edges are whole.
		graphics.drawLine(Actor.toScreenX(this.posX + this.radius / 2, this.posY - this.radius * 2), Actor.toScreenY(this.posX + this.radius / 2, this.posY - this.radius * 2), Actor.toScreenX(this.posX + this.radius * 2, this.posY - this.radius * 2), Actor.toScreenY(this.posX + this.radius * 2, this.posY - this.radius * 2));
		graphics.drawLine(Actor.toScreenX(this.posX - this.radius / 2, this.posY - this.radius * 2), Actor.toScreenY(this.posX - this.radius / 2, this.posY - this.radius * 2), Actor.toScreenX(this.posX - this.radius * 2, this.posY - this.radius * 2), Actor.toScreenY(this.posX - this.radius * 2, this.posY - this.radius * 2));
		graphics.drawLine(Actor.toScreenX(this.posX + this.radius * 2, this.posY - this.radius * 2), Actor.toScreenY(this.posX + this.radius * 2, this.posY - this.radius * 2), Actor.toScreenX(this.posX + this.radius * 2, this.posY + this.radius * 2), Actor.toScreenY(this.posX + this.radius * 2, this.posY + this.radius * 2));
		graphics.drawLine(Actor.toScreenX(this.posX + this.radius * 2, this.posY + this.radius * 2), Actor.toScreenY(this.posX + this.radius * 2, this.posY + this.radius * 2), Actor.toScreenX(this.posX - this.radius * 2, this.posY + this.radius * 2), Actor.toScreenY(this.posX - this.radius * 2, this.posY + this.radius * 2));
		graphics.drawLine(Actor.toScreenX(this.posX - this.radius * 2, this.posY + this.radius * 2), Actor.toScreenY(this.posX - this.radius * 2, this.posY + this.radius * 2), Actor.toScreenX(this.posX - this.radius * 2, this.posY - this.radius * 2), Actor.toScreenY(this.posX - this.radius * 2, this.posY - this.radius * 2));
		diamond.posX = this.posX - this.radius * 2;
		diamond.posY = this.posY - this.radius * 2;
		diamond.draw(graphics);
		diamond.posX = this.posX + this.radius * 2;
		diamond.posY = this.posY + this.radius * 2;
		diamond.draw(graphics);
		diamond.posX = this.posX + this.radius * 2;
		diamond.posY = this.posY - this.radius * 2;
		diamond.draw(graphics);
		diamond.posX = this.posX - this.radius * 2;
		diamond.posY = this.posY + this.radius * 2;
		diamond.draw(graphics);
		// The last two diamonds cap the ends of that top gap.
		diamond.posX = this.posX + this.radius / 2;
		diamond.posY = this.posY - this.radius * 2;
		diamond.draw(graphics);
		diamond.posX = this.posX - this.radius / 2;
		diamond.posY = this.posY - this.radius * 2;
		diamond.draw(graphics);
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
		// Accepts points less than 50 away on both axes, which reaches 10 beyond the reticle edge.
		return GameUtils.absDiff(x, this.posX) < 50 && GameUtils.absDiff(y, this.posY) < 50 ? true : false;
	}
}
