/*
 * Runs one enemy gunship: a body sprite, a shadow sprite kept 8 units down and right of it, hit
 * sparks and an explosion trail. draw does more than paint: while the enemy lives it turns toward
 * the entity BattleCanvas reports as controlled, and it counts frames toward the next shot. The
 * first shot sets firing, which switches on the chase in update. update also advances the effects
 * and the death timer, so the death sequence plays out only when both draw and update run each
 * frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class EnemyCraft extends Entity
{
	public RotatingSprite body;
	public RotatingSprite shadow;
	public static Image bodyImage;
	public static Image explosionImage;
	public static Image flashImage;
	public static Image shadowImage;
	private int frame = 0;
	private int nextFireTime = 10;
	private byte fireCounter;
	private boolean hitFlag;
	/**
	 * Starts at 200. takeDamage can push it below zero, and isDead treats anything at or under 0
	 * as dead.
	 */
	public int health = 200;
	public boolean damaged;
	private boolean firing = false;
	private Particles hitEffect = new Particles();
	private Trail explosion = new Trail();
	private int deathTimer;

	public EnemyCraft(int x, int y, int angle)
	{
		this.body = new RotatingSprite(bodyImage, x, y, angle, 16);
		this.shadow = new RotatingSprite(shadowImage, x + 8, y + 8, angle, 16);
		this.posX = this.body.posX;
		this.posY = this.body.posY;
		this.radius = this.body.radius;
		this.deathTimer = 0;
	}

	public void setX(int x)
	{
		this.body.setX(x);
		this.shadow.setX(x + 8);
	}

	public void setY(int y)
	{
		this.body.setY(y);
		this.shadow.setY(y + 8);
	}

	public int getX()
	{
		return this.body.getX();
	}

	public int getY()
	{
		return this.body.getY();
	}

	public boolean contains(int x, int y)
	{
		return this.body.contains(x, y);
	}

	public void fireShot()
	{
		// Any controlled entity other than the helicopter is cast to Turret, so only those two
		// types may be controlled here. Each shot deals a fixed 10.
		if (BattleCanvas.controlledEntity == GameCanvas.helicopter)
		{
			((Helicopter) BattleCanvas.getControlledEntity()).onCollide(10, this);
		}
		else
		{
			((Turret) BattleCanvas.getControlledEntity()).takeDamageFrom(10, this);
		}
		GameUtils.setTrackPriority(5);
	}

	public void takeDamage(int amount)
	{
		this.health -= amount;
		this.damaged = true;
		// A surviving hit starts the small effect. The killing hit starts the large effect and the
		// explosion trail, and the death timer in update takes over from there.
		if (this.health > 0)
		{
			this.hitEffect.start(false);
		}
		else
		{
			this.hitEffect.start(true);
			this.explosion.start();
		}

	}

	public boolean isDead()
	{
		return this.health <= 0;
	}

	private void steerToward(int targetX, int targetY)
	{
		// The body angle is negated going in and the result negated coming out, so
		// pickTangentAngle works in the opposite turning sense from the sprites. The shadow gets
		// the same angle so it stays aligned.
		int angle = GameUtils.pickTangentAngle(this.body.getX(), this.body.getY(), targetX, targetY, -this.body.getAngle());
		this.body.setAngle(-angle);
		this.shadow.setAngle(-angle);
	}

	public void draw(Graphics graphics)
	{
		if (this.deathTimer < 50)
		{
			this.body.draw(graphics);
		}

		if (this.health > 0)
		{
			GameUtils.drawSprite(graphics, flashImage, Actor.toScreenX(this.posX, this.posY), Actor.toScreenY(this.posX, this.posY), this.frame, 3);
			this.shadow.draw(graphics);
			this.steerToward(BattleCanvas.getControlledEntity().getX(), BattleCanvas.getControlledEntity().getY());
			if (!BattleCanvas.paused && this.isOnScreen())
			{
				// With the initial threshold of 10 the counter climbs from 0 to 11 over 11 frames
				// and the shot comes on the 12th, so shots are nextFireTime + 2 counted frames
				// apart. Counting stops while paused or off screen.
				if (this.fireCounter > this.nextFireTime)
				{
					// During an animation the shot is skipped, but the counter still resets and
					// firing still starts, so the cadence is kept.
					if (!BattleCanvas.animating)
					{
						this.fireShot();
					}

					this.fireCounter = 0;
					this.firing = true;
					this.nextFireTime = 5 + GameUtils.randomInt(10);
					// Makes this same draw call paint the hit flash, which clears the flag.
					this.hitFlag = true;
				}
				else
				{
					++this.fireCounter;
				}
			}
		}
		else
		{
			this.drawDeath(graphics);
		}

		if (this.hitFlag)
		{
			this.drawHitFlash(graphics);
		}

		this.explosion.draw(graphics, this.getScreenX(), this.getScreenY(), BattleCanvas.cameraAngle, 0);
		this.hitEffect.draw(graphics, this.getScreenX(), this.getScreenY());
	}

	public void update()
	{
		if (this.firing && this.health > 0)
		{
			int targetX = BattleCanvas.getControlledEntity().getX();
			int targetY = BattleCanvas.getControlledEntity().getY();
			// Closes in 5 units per axis per call until within 60 of the target on that axis. For
			// example, posX 200 against target 100 goes to 195. Both axes can move in one call,
			// giving a diagonal step.
			if (this.posX > targetX + 60)
			{
				this.posX -= 5;
			}

			if (this.posX < targetX - 60)
			{
				this.posX += 5;
			}

			if (this.posY > targetY + 60)
			{
				this.posY -= 5;
			}

			if (this.posY < targetY - 60)
			{
				this.posY += 5;
			}

			// The sprites are written directly, with the shadow keeping its +8 offset, because
			// drawing and contains read the sprites rather than posX/posY.
			this.body.posX = this.posX;
			this.body.posY = this.posY;
			this.shadow.posX = this.posX + 8;
			this.shadow.posY = this.posY + 8;
		}

		// Cycles frame through 0, 1, 2 for the flash sprite strip.
		this.frame = this.frame + 1;
		if (this.frame > 2)
		{
			this.frame = 0;
		}

		this.hitEffect.update();
		this.explosion.update();
		// deathTimer runs 0 to 80; at 50 the body is hidden and the second hit-effect burst
		// starts, skipping 50 so it fires once; at 80 the explosion stops.
		if (this.isDead() && this.deathTimer < 80)
		{
			++this.deathTimer;
		}

		if (this.deathTimer == 50)
		{
			this.hitEffect.start(true);
			++this.deathTimer;
		}

		if (this.deathTimer == 80)
		{
			this.explosion.stop();
		}

	}

	private void drawHitFlash(Graphics graphics)
	{
		graphics.setColor(16711680);
		// A 10-pixel disc whose box starts 5 left and 5 up of the body's screen centre.
		graphics.fillArc(this.body.getScreenX() - 5, this.body.getScreenY() - 5, 10, 10, 0, 360);
		graphics.drawImage(GameCanvas.buttonImage, this.body.getScreenX() - 5, this.body.getScreenY() - 5, 0);
		this.hitFlag = false;
	}

	private void drawDeath(Graphics graphics)
	{
		// For the first 50 death ticks, four debris images jitter each frame within 10 units
		// up-left of the centre. After that the explosion image is drawn with anchor 3, centred
		// both ways.
		if (this.deathTimer < 50)
		{
			graphics.drawImage(GameCanvas.panelImage, Actor.toScreenX(this.posX, this.posY) - 10 + GameUtils.randomInt(10), Actor.toScreenY(this.posX, this.posY) - 10 + GameUtils.randomInt(10), 0);
			graphics.drawImage(GameCanvas.iconImage, Actor.toScreenX(this.posX, this.posY) - 10 + GameUtils.randomInt(10), Actor.toScreenY(this.posX, this.posY) - 10 + GameUtils.randomInt(10), 0);
			graphics.drawImage(GameCanvas.panelImage, Actor.toScreenX(this.posX, this.posY) - 10 + GameUtils.randomInt(10), Actor.toScreenY(this.posX, this.posY) - 10 + GameUtils.randomInt(10), 0);
			graphics.drawImage(GameCanvas.iconImage, Actor.toScreenX(this.posX, this.posY) - 10 + GameUtils.randomInt(10), Actor.toScreenY(this.posX, this.posY) - 10 + GameUtils.randomInt(10), 0);
		}
		else
		{
			graphics.drawImage(explosionImage, this.getScreenX(), this.getScreenY(), 3);
		}

	}

	public void setAngle(int angle)
	{
		this.body.setAngle(angle);
	}
}
