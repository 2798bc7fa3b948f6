/*
 * Drives the battle screen through Phone, which boots the shared MIDlet once and presses keys as a
 * player does, then checks the game's statics on GameCanvas, Helicopter, BattleCanvas and
 * MissionController. Most tests start with Phone.newGame or Phone.fly, so each begins from mission
 * 1 with the helicopter at -1600, 0, whatever earlier tests in the same JVM left behind. Keys are
 * handled by the game's own loop, so every check after a tap waits with Phone.await instead of
 * asserting at once. loopsRunning counts the screens' loop threads from their stack traces.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BattleTest {

    @Test
    public void newGameStartsMissionOne() {
        // newGame goes through the menu's NEW GAME item and returns once mission 1's briefing is
        // open, so the values below are the fresh mission's starting state, still paused under the
        // briefing.
        Phone.newGame();
        assertTrue(Phone.battle().isShown());
        assertEquals(1, MissionController.level);
        assertNotNull("the briefing", BattleCanvas.activeDialog);
        assertTrue("paused behind the briefing", BattleCanvas.paused);
        // This starting pose is the one other tests compare against to detect movement, such as
        // the UP test waiting for posX to leave -1600.
        assertEquals(-1600, GameCanvas.helicopter.posX);
        assertEquals(0, GameCanvas.helicopter.posY);
        assertEquals(270, GameCanvas.helicopter.angle);
        // The ammo slots are the ones key 3 cycles through; slot 0 is the gun that key 5 fires.
        assertEquals(1000, Helicopter.ammo[0]);
        assertEquals(3, Helicopter.ammo[1]);
        assertEquals(0, Helicopter.ammo[2]);
        assertEquals(50, Helicopter.fuel);
        assertEquals("two commandos", 2, GameCanvas.commandosLeft);
        assertTrue(Helicopter.isFlying());
    }

    @Test
    public void fireClosesTheDialog() {
        Phone.newGame();
        Phone.closeDialog();
        assertNull(BattleCanvas.activeDialog);
        // Only activeDialog is checked at once; the pause is awaited, so the test only requires
        // that it clears.
        Phone.await("the game to run", () -> !BattleCanvas.paused);
    }

    @Test
    public void upMovesLeftAndRightTurnAndZeroSwitchesThemToStrafing() {
        Phone.fly();
        // Strafing is a static that can carry over from an earlier test in this JVM, so it is
        // switched off first; '0' toggles it.
        if (Helicopter.strafing) {
            Phone.tap('0');
            Phone.await("turning mode", () -> !Helicopter.strafing);
        }
        Helicopter heli = GameCanvas.helicopter;
        // hold keeps UP pressed until the position changes and releases it in a finally block, so
        // a failed wait cannot leave the key down for later tests.
        Phone.hold(Phone.key(Canvas.UP), "the helicopter to move", () -> heli.posX != -1600 || heli.posY != 0);

        // One tap of LEFT turns from 270 to 280, and one tap of RIGHT turns back to 270.
        Phone.tap(Phone.key(Canvas.LEFT));
        Phone.await("a turn", () -> heli.angle == 280);
        Phone.tap(Phone.key(Canvas.RIGHT));
        Phone.await("a turn back", () -> heli.angle == 270);

        // The mode switch is pressed only after the tilt from the turns has eased back to zero.
        Phone.await("the tilt to ease off", () -> Helicopter.tilt == 0);
        Phone.tap('0');
        Phone.await("strafing mode", () -> Helicopter.strafing);
        // The position is taken after the switch to strafing, so any later change comes from the
        // strafe alone.
        int x = heli.posX;
        int y = heli.posY;
        Phone.tap(Phone.key(Canvas.LEFT));
        Phone.await("a strafe", () -> heli.posX != x || heli.posY != y);
        // In strafing mode LEFT moves the helicopter sideways and leaves the angle at 270.
        assertEquals("strafing does not turn", 270, heli.angle);
        Phone.tap('0');
        // Turning mode is restored for the tests that follow.
        Phone.await("turning mode", () -> !Helicopter.strafing);
    }

    @Test
    public void threeChoosesTheWeaponAndFiveFiresTheGun() {
        Phone.fly();
        // The three slots wrap around, so from slot 2 the next is (2 + 1) % 3 = 0.
        int weapon = Helicopter.weaponIndex;
        Phone.tap('3');
        Phone.await("the next weapon", () -> Helicopter.weaponIndex == (weapon + 1) % 3);
        // Steps on to slot 0, the gun, waiting for each change so every tap is handled before the
        // next one.
        while (Helicopter.weaponIndex != 0) {
            int w = Helicopter.weaponIndex;
            Phone.tap('3');
            Phone.await("the next weapon", () -> Helicopter.weaponIndex != w);
        }
        Phone.tap('5');
        // One press fires one round: 1000 becomes 999, and slot 1's count of 3 is untouched.
        Phone.await("a shot", () -> Helicopter.ammo[0] < 1000);
        assertEquals(999, Helicopter.ammo[0]);
        assertEquals(3, Helicopter.ammo[1]);
    }

    @Test
    public void sevenLandsAndTakesOff() {
        Phone.fly();
        // Key 7 lands and takes off; docking stays true while either is under way, so both waits
        // require it false, and dockState reads 2 when landed and 0 when flying.
        Phone.tap('7');
        Phone.await("the landing", () -> !Helicopter.isFlying() && !Helicopter.docking);
        assertEquals(2, Helicopter.dockState);
        Phone.tap('7');
        Phone.await("the take-off", () -> Helicopter.isFlying() && !Helicopter.docking);
        assertEquals(0, Helicopter.dockState);
    }

    @Test
    public void nineReleasesACommandoWhileLandedAndNineAgainTakesControlBack() {
        Phone.fly();
        // This 9 comes while still flying and must release no commando, which the check after the
        // landing confirms.
        Phone.tap('9');
        Phone.tap('7');
        Phone.await("the landing", () -> !Helicopter.isFlying() && !Helicopter.docking);
        assertSame("no commando while flying", GameCanvas.helicopter, BattleCanvas.controlledEntity);

        Phone.tap('9');
        Phone.await("the commando", () -> BattleCanvas.controlledEntity != GameCanvas.helicopter);
        assertNotNull(GameCanvas.commando);
        assertSame(GameCanvas.commando, BattleCanvas.controlledEntity);
        // The commando appears 30 to the right of and 10 below the helicopter's position.
        assertEquals(GameCanvas.helicopter.posX + 30, GameCanvas.commando.posX);
        assertEquals(GameCanvas.helicopter.posY + 10, GameCanvas.commando.posY);

        // A further 9 hands control back to the helicopter.
        Phone.tap('9');
        Phone.await("control back", () -> BattleCanvas.controlledEntity == GameCanvas.helicopter);
    }

    @Test
    public void oneShowsTheMapAndTheNextKeyHidesIt() {
        Phone.fly();
        // While the map is shown the next key only hides it, so '3' must not change the weapon.
        Phone.tap('1');
        Phone.await("the map", () -> GameUtils.minimapVisible);
        int weapon = Helicopter.weaponIndex;
        Phone.tap('3');
        Phone.await("the map to hide", () -> !GameUtils.minimapVisible);
        assertEquals("the key only hides the map", weapon, Helicopter.weaponIndex);
    }

    @Test
    public void starShowsTheMissionText() {
        Phone.fly();
        // '*' opens the mission text as a dialog that pauses the game; closing it with FIRE leaves
        // the game unpaused right away.
        Phone.tap('*');
        Phone.await("the mission text", () -> BattleCanvas.activeDialog != null);
        assertTrue("paused behind it", BattleCanvas.paused);
        Phone.closeDialog();
        assertFalse(BattleCanvas.paused);
    }

    @Test
    public void resumingAfterAPauseKeepsTheBattleGoing() throws Exception {
        Phone.fly();
        // pauseApp and startApp are called directly, as the platform does when the MIDlet is
        // interrupted and resumed.
        MIDletAccess platform = MIDletBridge.getMIDletAccess(Phone.midlet());
        platform.pauseApp();
        platform.startApp();
        // After resuming, the battle stays in front rather than the menu, and posX is still -1600
        // as no key was pressed.
        assertFalse("the menu stays closed", MainCanvas.running);
        assertEquals(-1600, GameCanvas.helicopter.posX);
        int frames = Helicopter.frameCount;
        // frameCount growing by more than two shows the battle loop running again.
        Phone.await("the battle to go on", () -> Helicopter.frameCount > frames + 2);
        assertTrue(Phone.battle().isShown());
    }

    /**
     * Counts the threads whose stack holds a run frame of the named class; the break counts each
     * thread at most once.
     */
    private static int loopsRunning(String screen) {
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(screen) && frame.getMethodName().equals("run")) {
                    loops++;
                    break;
                }
            }
        }
        return loops;
    }

    @Test
    public void restartingAScreenAtOnceLeavesItOneLoop() throws Exception {
        Phone.fly();
        // Stopping and at once starting again must leave exactly one loop thread, with the old one
        // not running beside the new one.
        Phone.battle().stopGame();
        Phone.battle().startGame();
        int frames = Helicopter.frameCount;
        Phone.await("a few frames", () -> Helicopter.frameCount > frames + 3);
        assertEquals(1, loopsRunning("BattleCanvas"));

        Phone.toMenu();
        Phone.menu().stopGame();
        Phone.menu().startGame();
        // The menu is given a fixed 200 ms to settle before its loops are counted.
        Thread.sleep(200);
        assertEquals(1, loopsRunning("MainCanvas"));
    }
}
