/*
 * Checks game rules directly on GameCanvas, GameUtils, Helicopter and Turret, mostly after
 * Phone.toMenu has waited for the battle loop to stop, so no frame changes the statics while a
 * test sets them up.
 */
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
        // The level is reloaded and the helicopter placed at 0, 100 facing angle 0 before the test
        // targets are added.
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

        // From 0, 200 the distances are 100 to the helicopter, 80 to the dead target, 60 to the
        // one aside, 140 to the expected one and 160 to the farther one; the expected one must win
        // over all of them.
        assertSame(nearest, GameCanvas.findNearest(from, -1));
    }

    @Test
    public void wrapTextBreaksOnCaretAndAtTheScreenWidth() {
        Phone.midlet();
        // '^' breaks a line, so two carets in a row leave an empty line between.
        assertArrayEquals(new String[] {"ab", "", "cd"}, GameUtils.wrapText("ab^^cd"));
        // Cells are 6 wide and a line holds 160 pixels: 26 characters.
        assertArrayEquals(new String[] {"aaaaaaaaa bbbbbbbbb", "ccccccccc"},
                GameUtils.wrapText("aaaaaaaaa bbbbbbbbb ccccccccc"));
        // These 25 characters fit on one line, under the 26 a line holds, while the 29 above break
        // at the last space that fits.
        assertArrayEquals(new String[] {"aaaaaaaaa bbbbbbbbb ccccc"},
                GameUtils.wrapText("aaaaaaaaa bbbbbbbbb ccccc"));
    }

    @Test
    public void integerSqrtRoundsToTheNearestRoot() {
        // Roots round to the nearest whole number: 2 gives 1, 3 gives 2 (1.73), 8 gives 3 (2.83),
        // 32 gives 6 (5.66), 32761 is 181 squared, and -4 gives 0.
        int[] values = {0, 1, 2, 3, 8, 9, 10, 24, 25, 32, 32400, 32761, -4};
        int[] roots = {0, 1, 1, 2, 3, 3, 3, 5, 5, 6, 180, 181, 0};
        for (int i = 0; i < values.length; i++) {
            assertEquals("sqrt " + values[i], roots[i], GameUtils.integerSqrt(values[i]));
        }
        // A 3 by 4 offset gives a distance of 5.
        assertEquals(5, GameUtils.euclideanDistance(0, 0, 3, 4));
    }

    /**
     * Each try clears both strafe flags, asks for both directions and counts those granted, at
     * most 2 per try, so 200 tries give at most 400; the flags are cleared afterwards so nothing
     * moves.
     */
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
        Helicopter heli = GameCanvas.helicopter;
        // Health 10 and one update put the helicopter in its damaged state before the strafes are
        // sampled.
        heli.health = 10;
        heli.update();
        int taken = strafesTaken(200);
        assertTrue("some strafes are dropped: " + taken, taken < 400);
        assertTrue("some strafes are taken: " + taken, taken > 0);

        heli.health = 100;
        heli.update();
        // At full health every one of the 400 strafe requests is granted.
        assertEquals(400, strafesTaken(200));
    }

    /** The screen edge that faces the attacker along the larger offset: 1 bottom, 2 left, 3 top, 4 right. */
    private static int edgeFacing(Entity hit, Entity from) {
        // The larger offset decides the edge; on a tie the vertical offset wins.
        int dx = from.getScreenX() - hit.getScreenX();
        int dy = from.getScreenY() - hit.getScreenY();
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? 4 : 2;
        }
        return dy > 0 ? 1 : 3;
    }

    @Test
    public void aHitMarksTheScreenEdgeFacingTheAttacker() {
        Phone.fly();
        Phone.toMenu();
        Helicopter heli = GameCanvas.helicopter;
        Turret gun = new Turret(heli.posX, heli.posY, 0);
        // Eight attacker offsets, each 40 along one axis and 10 along the other, so no ties,
        // covering all four edges with both signs of the smaller offset.
        int[] offsets = {40, 10, 40, -10, -40, 10, -40, -10, 10, 40, 10, -40, -10, 40, -10, -40};
        for (int i = 0; i < offsets.length; i += 2) {
            HitTarget from = new HitTarget(heli.posX + offsets[i], heli.posY + offsets[i + 1]);
            String where = "attacker at " + offsets[i] + ", " + offsets[i + 1];
            // The same attacker hits the helicopter and a turret at the helicopter's position, and
            // each must mark the edge edgeFacing expects in its hitEdge static.
            heli.onCollide(0, from);
            assertEquals("helicopter, " + where, edgeFacing(heli, from), Helicopter.hitEdge);
            gun.takeDamageFrom(0, from);
            assertEquals("gun, " + where, edgeFacing(gun, from), Turret.hitEdge);
        }
        // Both edge markers are reset so they do not carry over into other tests.
        Helicopter.hitEdge = 0;
        Turret.hitEdge = 0;
    }
}
