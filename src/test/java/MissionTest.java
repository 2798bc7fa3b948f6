/*
 * Plays out mission endings: success at mission 1's drop zone leading to level 2, failure from no
 * fuel, no health or a missile after leaving the map, a time-out that moves on, a tank's hit, and
 * level 3's base falling. Each test places the helicopter with GameCanvas.startLevel or edits the
 * statics directly, then waits for the dialog that the mission logic opens. A failure is told
 * apart from other dialogs by BattleCanvas.transitionActive.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MissionTest {

    /**
     * Walks the singly linked object list from GameCanvas.objectList through next, returning true
     * on the first match and false at the end.
     */
    private static boolean listed(Entity entity) {
        for (Entity e = GameCanvas.objectList; e != null; e = e.next) {
            if (e == entity) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void landingInMissionOnesDropZonePlacesTheCommandosAndLeadsToLevelTwo() {
        Phone.newGame();
        // From -620, 150 the briefing closes first and then the approach warning appears, which
        // also has to be closed before landing.
        GameCanvas.startLevel(-620, 150, 270, true);
        Phone.closeDialog();
        Phone.await("the approach warning", () -> BattleCanvas.activeDialog != null);
        Phone.closeDialog();
        assertFalse(GameCanvas.flags[0]);

        // Landing here sets flag 0 and puts all six squad members in the object list, the first
        // one 12 to the right of the helicopter: -620 + 12 = -608.
        Phone.tap('7');
        Phone.await("the drop", () -> GameCanvas.flags[0]);
        for (int i = 0; i < 6; i++) {
            assertTrue("commando " + i, listed(GameCanvas.squad[i]));
        }
        assertEquals(-620 + 12, GameCanvas.squad[0].posX);
        Phone.await("the success dialog", () -> BattleCanvas.activeDialog != null);
        // The level stays 1 while the success dialog shows, and only after it is closed does level
        // 2 open with its briefing.
        assertEquals(1, MissionController.level);
        Phone.closeDialog();
        Phone.await("level 2's briefing", () -> MissionController.level == 2 && BattleCanvas.activeDialog != null);
    }

    @Test
    public void runningOutOfFuelFailsAndANewGameRunsItsScriptAgain() {
        Phone.fly();
        // With fuel at 0 the failure dialog opens; closing it returns to the menu with nothing to
        // continue and item 1 selected.
        Helicopter.fuel = 0;
        Phone.await("the failure", () -> BattleCanvas.activeDialog != null && BattleCanvas.transitionActive);
        Phone.closeDialog();
        Phone.await("the menu", () -> Phone.menu().isShown());
        assertFalse("nothing to continue", MainCanvas.continueAvailable);
        assertEquals(1, MainCanvas.menuIndex);

        // A new game after the failure must clear transitionActive and run mission 1's script
        // again, so the same approach warning appears at the same spot.
        Phone.newGame();
        assertFalse(BattleCanvas.transitionActive);
        GameCanvas.startLevel(-620, 150, 270, true);
        Phone.closeDialog();
        Phone.await("the mission script's approach warning", () -> BattleCanvas.activeDialog != null);
        Phone.closeDialog();
        assertTrue("the game goes on", Phone.battle().isShown());
    }

    @Test
    public void noHealthLeftIsAFailure() {
        Phone.fly();
        GameCanvas.helicopter.health = 0;
        Phone.await("the failure", () -> BattleCanvas.activeDialog != null && BattleCanvas.transitionActive);
        Phone.closeDialog();
        Phone.await("the menu", () -> Phone.menu().isShown());
    }

    @Test
    public void runningOutOfTimeShowsTheTimeOutAndMovesOn() {
        Phone.fly();
        // Shifting startTime back by 100000 makes the mission run out of time; a time-out is not a
        // failure, so transitionActive stays false and the game moves on to level 2.
        MissionController.startTime -= 100000;
        Phone.await("the time-out", () -> BattleCanvas.activeDialog != null);
        assertTrue(MissionController.timedOut);
        assertFalse(BattleCanvas.transitionActive);
        Phone.closeDialog();
        Phone.await("level 2", () -> MissionController.level == 2);
    }

    @Test
    public void leavingTheMapLaunchesAMissileAtThePlayer() {
        Phone.newGame();
        // Starting at -1850 counts as having left the map here, which sets the enemy missile off;
        // its hit takes health to zero and ends in a failure.
        GameCanvas.startLevel(-1850, 0, 270, true);
        Phone.closeDialog();
        Phone.await("the missile", () -> GameCanvas.enemyMissile.isAlive());
        Phone.await("the hit", () -> GameCanvas.helicopter.health <= 0);
        Phone.await("the failure", () -> BattleCanvas.activeDialog != null && BattleCanvas.transitionActive);
    }

    @Test
    public void anEnemyOnScreenHitsTheHelicopter() {
        Phone.newGame();
        // At -800, 20 a tank on screen hits the helicopter, and Helicopter.attacker records it
        // with X -800.
        GameCanvas.startLevel(-800, 20, 270, true);
        Phone.closeDialog();
        Phone.await("a hit", () -> GameCanvas.helicopter.health < 100);
        assertTrue(Helicopter.attacker instanceof Tank);
        assertEquals(-800, Helicopter.attacker.getX());
    }

    @Test
    public void levelThreeFailsWhenTheFourthVehicleReachesTheBase() {
        Phone.fly();
        Phone.toMenu();
        // Level 3 is loaded from the menu; objects 2 to 4 are destroyed with 1000 damage, and
        // object 5, the fourth vehicle, is moved along its route.
        MissionController.level = 3;
        MissionController.loadLevel();
        for (int i = 2; i < 5; i++) {
            GameCanvas.objects[i].takeDamage(1000);
        }
        RouteFollower fourth = (RouteFollower) GameCanvas.objects[5];
        // index becomes route.points.length / 2 - 1, for example 4 when points holds 10 values,
        // and posX and posY are set from midX and midY of that index.
        fourth.index = fourth.route.points.length / 2 - 1;
        fourth.posX = fourth.midX(fourth.index);
        fourth.posY = fourth.midY(fourth.index);
        // Flag 2 is set true so that it being cleared afterwards shows the base was lost.
        GameCanvas.flags[2] = true;

        // The menu is on CONTINUE after fly and toMenu, so FIRE enters the loaded level 3; any
        // dialog it opens is closed first.
        Phone.menuKey(Phone.key(javax.microedition.lcdui.Canvas.FIRE));
        Phone.await("the battle", () -> Phone.battle().isShown());
        if (BattleCanvas.activeDialog != null) {
            Phone.closeDialog();
        }
        Phone.await("the base to fall", () -> BattleCanvas.activeDialog != null);
        assertFalse("the base is lost", GameCanvas.flags[2]);
        // The vehicle that reaches the base is not destroyed but is no longer active.
        assertFalse(fourth.isDead());
        assertFalse(fourth.active);
    }
}
