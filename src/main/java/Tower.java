/*
 * Ground tower on a map split into a 4x4 grid of 800-unit cells spanning -1600 to 1600 on each
 * axis. The camera's cell decides visibility: in cells marked in blocked every tower is drawn,
 * elsewhere only the tower whose row and col match that cell. Screen positions fold both tower and
 * camera into a single 800-unit cell before projecting. Once health reaches zero, update starts
 * smoke and a flash, stops the flash after 20 ticks, and draw switches to the wreck image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Tower extends Entity
{
	public static Image smallImage;
	public static Image bigImage;
	public static Image wreckImage;
	public RotatingSprite sprite;
	private int row;
	private int col;
	// map cells (4x4 grid) in which every tower is drawn
	public static boolean[] blocked = {false, false, true, false, false, false, false, false, true, false, true, false, false, false, false, true};
    /**
     * Ticks since destruction: 0 means not yet started, and it stops at 21 once the flash has been
     * stopped.
     */
    private int timer = 0;
    private Particles smoke = new Particles();
    private Trail flash = new Trail();
	
	Tower(int x, int y, int row, int col, boolean small)
	{
		posX = x;
		posY = y;
		this.col = col;
		this.row = row;
		
		if (small)
		{
			sprite = new RotatingSprite(smallImage, x, y, GameUtils.randomInt(360), 4);
		}
		else
		{
			sprite = new RotatingSprite(bigImage, x, y, GameUtils.randomInt(360), 4);
		}
	}
	
	public void update()
    {
        smoke.update();
        flash.update();
       
        // Starts the effects only on the first update with no health left, because timer leaves 0
        // right after.
        if (health <= 0 && timer == 0)
        {
            smoke.start(true);
            flash.start();
        }
       
        if (health <= 0 && timer < 20)
        {
            timer++;
        }
       
        // Reached in the same call that raises timer from 19 to 20, so the flash runs for 20
        // updates.
        if (timer == 20)
        {
            flash.stop();
            timer++;
        }
    }
	
	public void takeDamage(int damage)
	{
		// Each hit removes 25 health, whatever damage is passed.
		health -= 25;
	}
	
	public boolean contains(int x, int y)
	{
		return false;
	}
	
	public void draw(Graphics graphics)
	{
		// Outside the ±1600 square nothing is drawn, not even smoke or flash.
		if (BattleCanvas.cameraX > -1600 && BattleCanvas.cameraX < 1600 && BattleCanvas.cameraY > -1600 && BattleCanvas.cameraY < 1600)
		{
			// Example: cameraX = -100, cameraY = 900 gives 1 + 3*4 = 13.
			int i = ((BattleCanvas.cameraX + 1600) / 800 + ((BattleCanvas.cameraY + 1600) / 800) * 4);
			
			if (blocked[i])
			{
				if (health > 0)
				{
					sprite.paintAt(graphics, getScreenX(), getScreenY());
				}
				else
				{
					graphics.drawImage(wreckImage, getScreenX(), getScreenY(), 3);
				}
			}
			else
			{
				// A tower at row 3, col 1 shows only when the camera's cell index is 13.
				if (i == row * 4 + col)
				{
					if (health > 0)
					{
						sprite.paintAt(graphics, getScreenX(), getScreenY());
					}
					else
					{
						graphics.drawImage(wreckImage, getScreenX(), getScreenY(), 3);
					}
				}
			}
			
			flash.draw(graphics, getScreenX(), getScreenY(), BattleCanvas.cameraAngle, 0);
			smoke.draw(graphics, getScreenX(), getScreenY());
        }
	}
	
	public int getScreenX()
	{
		// Adding 1600 and taking % 800 gives a 0..799 offset inside the cell for coordinates from
		// -1600 up. Subtracting the camera's own offset and adding half the screen width puts the
		// camera at the screen centre.
		return (int)GameUtils.projectX((this.getX() + 1600) % 800, (this.getY() + 1600) % 800, (BattleCanvas.cameraX + 1600) % 800, (BattleCanvas.cameraY + 1600) % 800, BattleCanvas.cameraAngle) - (BattleCanvas.cameraX + 1600) % 800 + GameUtils.screenWidth / 2;
	}
	
	public int getScreenY()
	{
		int i = (int)GameUtils.projectY((this.getX() + 1600) % 800, (this.getY() + 1600) % 800, (BattleCanvas.cameraX + 1600) % 800, (BattleCanvas.cameraY + 1600) % 800, BattleCanvas.cameraAngle);
			
		// With the helicopter under control, towers are drawn 50 pixels lower.
		if (BattleCanvas.controlledEntity == GameCanvas.helicopter)
		{
			return i - (BattleCanvas.cameraY + 1600) % 800 + GameUtils.screenHeight / 2 + 50;
		}
		else
		{
			return i - (BattleCanvas.cameraY + 1600) % 800 + GameUtils.screenHeight / 2;
		}
	}
	
    public void setAngle(int angle) 
    {
        sprite.setAngle(angle);
    }
}
