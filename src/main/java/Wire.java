/*
 * Wire drawn as two parallel polylines, points and altPoints, each a flat array of x,y pairs, with
 * a dotted line midway between them. draw walks the segments between consecutive points and draws
 * one only when it is near the camera on both axes: either an endpoint lies within viewRange of
 * the camera, or a view edge falls inside the segment's span. Screen coordinates come from
 * toScreenX and toScreenY, and the wire's own position stays at 0,0.
 */
import javax.microedition.lcdui.Graphics;

final class Wire extends Actor
{
	public final short[] points;
	public final short[] altPoints;
	
	/**
	 * Overwritten for each segment in draw, so outside draw they hold the start of the last
	 * segment checked.
	 */
	private int pointX;
	private int pointY;
	
	/**
	 * points needs at least one x,y pair or the constructor fails on points[1]. altPoints is read
	 * with the same indexes, so it needs at least as many entries as points.
	 */
	Wire(short[] points, short[] altPoints)
	{
		this.points = points;
		this.altPoints = altPoints;
		radius = 5000;
		pointX = points[0];
		pointY = points[1];
		posY = 0;
		posX = 0;
	}
	
	public void draw(Graphics graphics)
	{
		// Segment i runs from (points[i], points[i+1]) to (points[i+2], points[i+3]). Six shorts
		// give three points and two segments, i = 0 and i = 2.
		for (int i = 0; i < points.length - 2; i += 2)
		{
			// The dotted style set for the previous segment's midline would otherwise carry into
			// this segment's solid lines.
			graphics.setStrokeStyle(0);
			pointX = points[i];
			pointY = points[i + 1];
			boolean visibleY = false;
			boolean visibleX = false;
			
			// First the start point, then the end point, is tested for lying within viewRange of
			// the camera horizontally.
			int j = BattleCanvas.cameraX - pointX;
			
			if (j < 0)
			{
				j = -j;
			}
			
			if (j < GameCanvas.viewRange)
			{
				visibleX = true;
			}
			else
			{
				j = BattleCanvas.cameraX - points[i + 2];
				
				if (j < 0)
				{
					j = -j;
				}
			
				if (j < GameCanvas.viewRange)
				{
					visibleX = true;
				}
			}
			
			int min;
			int max;
			
			// Orders the segment's x range so the edge test below works for segments drawn in
			// either direction.
			if (pointX > points[i + 2])
			{
				min = points[i + 2];
				max = pointX;
			}
			else
			{
				max = points[i + 2];
				min = pointX;
			}
			
			// the view edge lies inside the segment's horizontal span
			if ((BattleCanvas.cameraX - GameCanvas.viewRange > min && BattleCanvas.cameraX - GameCanvas.viewRange < max) || 
				(BattleCanvas.cameraX + GameCanvas.viewRange > min && BattleCanvas.cameraX + GameCanvas.viewRange < max))
			{
				visibleX = true;
			}
			
			j = BattleCanvas.cameraY - pointY;
			
			if (j < 0)
			{
				j = -j;
			}
		
			if (j < GameCanvas.viewRange)
			{
				visibleY = true;
			}
			else
			{
				j = BattleCanvas.cameraY - points[i + 3];
				
				if (j < 0)
				{
					j = -j;
				}
			
				if (j < GameCanvas.viewRange || j > -GameCanvas.viewRange)
				{
					visibleY = true;
				}
			}
						
			if (pointY > points[i + 3])
			{
				min = points[i + 3];
				max = pointY;
			}
			else
			{
				max = points[i + 3];
				min = pointY;
			}
			
			// the view edge lies inside the segment's vertical span
			if ((BattleCanvas.cameraY - GameCanvas.viewRange > min && BattleCanvas.cameraY - GameCanvas.viewRange < max) || 
				(BattleCanvas.cameraY + GameCanvas.viewRange > min && BattleCanvas.cameraY + GameCanvas.viewRange < max))
			{
				visibleY = true;
			}
			
			if (visibleX && visibleY) 
			{
				// Both tracks are drawn in white (0xFFFFFF).
				graphics.setColor(16777215);
					
				graphics.drawLine(toScreenX(pointX, pointY), toScreenY(pointX, pointY), toScreenX(points[i + 2], points[i + 3]), toScreenY(points[i + 2], points[i + 3]));
				int x = toScreenX(altPoints[i], altPoints[i + 1]);
				int y = toScreenY(altPoints[i], altPoints[i + 1]);
				int x2 = toScreenX(altPoints[i + 2], altPoints[i + 3]);
				int y2 = toScreenY(altPoints[i + 2], altPoints[i + 3]);
				graphics.drawLine(x,y,x2,y2);
				// dotted line halfway between both wires
				graphics.setStrokeStyle(1);
				// Each endpoint of the midline averages the matching screen points of the two
				// tracks.
				graphics.drawLine((x + toScreenX(points[i], points[i + 1])) / 2, (y + toScreenY(points[i], points[i + 1])) / 2, (x2 + toScreenX(points[i + 2], points[i + 3])) / 2, (y2 + toScreenY(points[i + 2], points[i + 3])) / 2);
			}
		}

		// Restores the solid stroke so drawing after the wire is not dotted.
		graphics.setStrokeStyle(0);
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
	
	public short[] getPoints()
	{
		return points;
	}
}
