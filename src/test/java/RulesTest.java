import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RulesTest {

    @Test
    public void findNearestKeepsTheNearestLiveTargetInsideTheWindow() {
        Phone.fly();
        Phone.toMenu();
        GameCanvas.loadLevel();
        // The helicopter and a dead target are nearer than the expected one, straight ahead of
        // the looking entity; another nearer one is off to its side.
        GameCanvas.startLevel(0, 100, 0, true);
        HitTarget from = new HitTarget(0, 200);
        HitTarget dead = new HitTarget(0, 120);
        dead.takeDamage(1);
        HitTarget aside = new HitTarget(60, 200);
        HitTarget nearest = new HitTarget(0, 60);
        HitTarget farther = new HitTarget(0, 40);
        GameCanvas.addObject(farther);
        GameCanvas.addObject(nearest);
        GameCanvas.addObject(aside);
        GameCanvas.addObject(dead);

        assertSame(nearest, GameCanvas.findNearest(from, -1));
    }

    @Test
    public void wrapTextBreaksOnCaretAndAtTheScreenWidth() {
        Phone.midlet();
        assertArrayEquals(new String[] {"ab", "", "cd"}, GameUtils.wrapText("ab^^cd"));
        // Cells are 6 wide and a line holds 160 pixels: 26 characters.
        assertArrayEquals(new String[] {"aaaaaaaaa bbbbbbbbb", "ccccccccc"},
                GameUtils.wrapText("aaaaaaaaa bbbbbbbbb ccccccccc"));
        assertArrayEquals(new String[] {"aaaaaaaaa bbbbbbbbb ccccc"},
                GameUtils.wrapText("aaaaaaaaa bbbbbbbbb ccccc"));
    }

    @Test
    public void integerSqrtRoundsToTheNearestRoot() {
        int[] values = {0, 1, 2, 3, 8, 9, 10, 24, 25, 32, 32400, 32761, -4};
        int[] roots = {0, 1, 1, 2, 3, 3, 3, 5, 5, 6, 180, 181, 0};
        for (int i = 0; i < values.length; i++) {
            assertEquals("sqrt " + values[i], roots[i], GameUtils.integerSqrt(values[i]));
        }
        assertEquals(5, GameUtils.euclideanDistance(0, 0, 3, 4));
    }

    private static int strafesTaken(int tries) {
        int taken = 0;
        for (int i = 0; i < tries; i++) {
            Helicopter.moveLeft = false;
            Helicopter.moveRight = false;
            Helicopter.startMoveLeft();
            Helicopter.startMoveRight();
            taken += (Helicopter.moveLeft ? 1 : 0) + (Helicopter.moveRight ? 1 : 0);
        }
        Helicopter.moveLeft = false;
        Helicopter.moveRight = false;
        return taken;
    }

    @Test
    public void strafingIsUnreliableOnlyWhileDamaged() {
        Phone.fly();
        Phone.toMenu();
        Helicopter heli = GameCanvas.playerSprite;
        heli.health = 10;
        heli.update();
        int taken = strafesTaken(200);
        assertTrue("some strafes are dropped: " + taken, taken < 400);
        assertTrue("some strafes are taken: " + taken, taken > 0);

        heli.health = 100;
        heli.update();
        assertEquals(400, strafesTaken(200));
    }
}
