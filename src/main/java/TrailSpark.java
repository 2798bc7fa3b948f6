/*
 * Keeps up to five sparks, each flying in a straight line from a start point toward a target for a
 * number of steps set by the distance. spawn puts a new spark in slot 0 and shifts the rest along,
 * dropping the oldest. update moves the live sparks, and paint draws three dots for each.
 */
import javax.microedition.lcdui.Graphics;

final class TrailSpark
{

	private static final int COUNT = 5;
	private static final int LIFE = 30;
	private int[] xs = new int[COUNT];
	private int[] ys = new int[COUNT];
	private int[] dx = new int[COUNT];
	private int[] dy = new int[COUNT];
	private int[] life = new int[COUNT];
	private int[] age = new int[COUNT];

	void spawn(int fromX, int fromY, int toX, int toY)
	{
		for (int index = COUNT - 1; index > 0; --index)
		{
			this.xs[index] = this.xs[index - 1];
			this.ys[index] = this.ys[index - 1];
			this.dx[index] = this.dx[index - 1];
			this.dy[index] = this.dy[index - 1];
			this.life[index] = this.life[index - 1];
			this.age[index] = this.age[index - 1];
		}

		// from and to must differ, because the distance is used as a divisor below.
		int distance = GameUtils.euclideanDistance(fromX, fromY, toX, toY);
		// Gives about 30 units per step. From (0,0) to (90,0) the distance is 90, life is 4 and dx
		// is 30 plus a randomInt(6) - 3 jitter, so the spark can end past the target.
		this.life[0] = distance / LIFE + 1;
		this.age[0] = 0;
		this.xs[0] = fromX;
		this.ys[0] = fromY;
		this.dx[0] = (toX - fromX) * 1000 / distance * LIFE / 1000 + GameUtils.randomInt(6) - 3;
		this.dy[0] = (toY - fromY) * 1000 / distance * LIFE / 1000 + GameUtils.randomInt(6) - 3;
	}

	void update()
	{
		for (int i = 0; i < COUNT; ++i)
		{
			// Unused slots start with age and life both 0, so they stay idle.
			if (this.age[i] < this.life[i])
			{
				++this.age[i];
				this.xs[i] += this.dx[i];
				this.ys[i] += this.dy[i];
			}
		}

	}

	void paint(Graphics graphics)
	{
		for (int i = 0; i < COUNT; ++i)
		{
			if (this.age[i] < this.life[i])
			{
				graphics.setColor(0);
				graphics.drawRect(Actor.toScreenX(this.xs[i], this.ys[i]), Actor.toScreenY(this.xs[i], this.ys[i]), 1, 1);
				// These trailing dots sit a third and two thirds of a step ahead.
				graphics.drawRect(Actor.toScreenX(this.xs[i] + this.dx[i] / 3, this.ys[i] + this.dy[i] / 3), Actor.toScreenY(this.xs[i] + this.dx[i] / 3, this.ys[i] + this.dy[i] / 3), 1, 1);
				graphics.drawRect(Actor.toScreenX(this.xs[i] + this.dx[i] / 3 * 2, this.ys[i] + this.dy[i] / 3 * 2), Actor.toScreenY(this.xs[i] + this.dx[i] / 3 * 2, this.ys[i] + this.dy[i] / 3 * 2), 1, 1);
			}
		}
	}
}
