/*
 * Homing missile that turns toward a target entity each tick, moves about 15 units along its
 * heading and hits the target once it is within 15 units on both axes. launch resets all state and
 * must come before advance, which the caller repeats until it returns false. After the hit, draw
 * shows an icon instead of the sprite, and the next unpaused advance ends the missile.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Missile extends Entity
{
	private final byte maxTurn = 15;
	private final byte turnStep = 3;
	private boolean alive;
	private boolean exploded;
	short age;
	private int maxAge;
	private Entity target;
	private RotatingSprite sprite;
	public static Image missileImage;
	
	Missile()
	{
		this.radius = 15;
		sprite = new RotatingSprite(missileImage, 0, 0, 0, 16);
	}

	public void launch(int x, int y, Entity target)
	{
		maxAge = 1000;
		posX = x;
		posY = y;
		this.target = target;
		age = 0;
		alive = true;
		exploded = false;
		health = 0;
		angle = GameUtils.pickTangentAngle(posX, posY, target.getX(), target.getY(), angle);
		sprite.setX(posX - 3);
		sprite.setY(posY - 3);
		// The sprite receives the heading mirrored as 360 - angle.
		sprite.setAngle(360 - angle);
	}
	
	public void update()
	{
	}
	
	public void takeDamage(int damage)
	{
	}
	
	public void stop()
	{
		alive = false;
	}
	
	public void draw(Graphics graphics)
	{
		int i = getScreenX();
		int j = getScreenY();
		
		if (!exploded)
		{
			sprite.draw(graphics);
		}
		else
		{
			graphics.drawImage(GameCanvas.iconImage, i, j, 0);
		}
	}

	public boolean advance()
	{	
		// Nothing moves while the game is paused; the missile stays alive.
		if (!BattleCanvas.paused)
		{
			if (exploded)
			{
				alive = false;
				return false;
			}
			else
			{
				// A square box check: a hit needs a gap of at most 14 units on each axis. The
				// missile still moves during the tick it explodes.
				if (GameUtils.absDiff(posX, target.getX()) < 15 && GameUtils.absDiff(posY, target.getY()) < 15)
				{
					explode();
				}
			}
					
			// With maxAge 1000, a missile that never reaches its target dies after 1000 unpaused
			// ticks.
			if (age >= maxAge)
			{
				alive = false;
				return false;
			}
			else
			{
				age++;
				angle = GameUtils.pickTangentAngle(posX, posY, target.getX(), target.getY(), angle);
				// The 15-unit speed times the fixed-point cosine and sine, shifted right 20 bits,
				// gives the whole-unit step on each axis.
				int i = 15 * GameUtils.cosFixed(angle) >> 20;
				int j = 15 * GameUtils.sinFixed(angle) >> 20;
				posX += i;
				posY += j;
				sprite.setX(posX);
				sprite.setY(posY);
				sprite.setAngle(360 - angle);
			}
		}
		
		return true;
	}

	public boolean isAlive()
	{
		return alive;
	}
	
	public boolean contains(int x, int y)
	{
		return false;
	}
	
	public void explode()
	{
		// Tower.takeDamage ignores the amount and always removes 25 health.
		target.takeDamage(200);
		exploded = true;
	}
}
