/*
 * Works the main menu through Phone.menuKey, which waits until the menu loop has taken each key,
 * and checks MainCanvas's statics: walking the items, the sound toggle, the INSTRUCTIONS and ABOUT
 * popups, CONTINUE back into a running battle, and LOAD GAME restoring saved state. The popup's
 * private fields firstLine and yOffsetB are read through reflection.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    @Test
    public void startLoadsTheSixtyImagesAndShowsTheMenu() {
        Phone.toMenu();
        // Each of the sixty image slots must be filled once the menu shows.
        for (int i = 0; i < 60; i++) {
            assertNotNull("image " + i, GameCanvas.images[i]);
        }
        assertTrue(Phone.menu().isShown());
        assertTrue(MainCanvas.running);
    }

    @Test
    public void rightAndLeftWalkTheItemsSkippingVibrationAndContinueOnlyWithAGame() {
        Phone.toMenu();
        // CONTINUE is cleared so the walk starts from item 1 whatever earlier tests left.
        MainCanvas.setContinueAvailable(false);
        int right = Phone.key(Canvas.RIGHT);
        int left = Phone.key(Canvas.LEFT);
        // The walk runs 1, 2, 3, then 5 skipping 4; back to 3, 2, 1; then LEFT wraps to 7 because
        // 0 is not offered, and RIGHT from 7 wraps to 1.
        assertEquals(1, MainCanvas.menuIndex);
        Phone.menuKey(right);
        assertEquals(2, MainCanvas.menuIndex);
        Phone.menuKey(right);
        assertEquals(3, MainCanvas.menuIndex);
        Phone.menuKey(right);
        assertEquals("VIBRATION is skipped", 5, MainCanvas.menuIndex);
        Phone.menuKey(left);
        assertEquals(3, MainCanvas.menuIndex);
        Phone.menuKey(left);
        Phone.menuKey(left);
        assertEquals(1, MainCanvas.menuIndex);
        Phone.menuKey(left);
        assertEquals("no CONTINUE without a game", 7, MainCanvas.menuIndex);
        Phone.menuKey(right);
        assertEquals(1, MainCanvas.menuIndex);

        // After a battle has started, the menu opens on item 0 and item 0 is part of the walk.
        Phone.fly();
        Phone.toMenu();
        assertEquals("CONTINUE is offered", 0, MainCanvas.menuIndex);
        Phone.menuKey(right);
        Phone.menuKey(left);
        assertEquals(0, MainCanvas.menuIndex);
    }

    @Test
    public void softKeyLeavesTheBattleAndContinueGoesBack() {
        Phone.fly();
        Phone.toMenu();
        // posX is noted before CONTINUE; getting it back unchanged, with no dialog and no pause,
        // shows that the same battle resumes rather than a new mission.
        int x = GameCanvas.helicopter.posX;
        assertEquals(0, MainCanvas.menuIndex);
        Phone.menuKey(Phone.key(Canvas.FIRE));
        Phone.await("the battle", () -> Phone.battle().isShown());
        assertEquals(1, MissionController.level);
        assertEquals(x, GameCanvas.helicopter.posX);
        assertNull("the game goes on unpaused", BattleCanvas.activeDialog);
        assertFalse(BattleCanvas.paused);
    }

    @Test
    public void soundSwitchesItsOnOffLabel() {
        Phone.toMenu();
        Phone.selectMenuItem(3);
        // labelIndex is awaited away from 0 before its label is read from toggleLabels.
        Phone.await("the label", () -> MainCanvas.labelIndex != 0);
        String first = MainCanvas.toggleLabels[MainCanvas.labelIndex];
        Phone.menuKey(Phone.key(Canvas.FIRE));
        Phone.await("the label to switch", () -> !MainCanvas.toggleLabels[MainCanvas.labelIndex].equals(first));
        assertEquals(first.equals("ON") ? "OFF" : "ON", MainCanvas.toggleLabels[MainCanvas.labelIndex]);
        // The menu's sound flag and GameUtils.soundOn change together.
        assertEquals(MainCanvas.soundEnabled, GameUtils.soundOn);
        // The second FIRE restores the first setting so later tests start with it.
        Phone.menuKey(Phone.key(Canvas.FIRE));
        Phone.await("the label to switch back", () -> MainCanvas.toggleLabels[MainCanvas.labelIndex].equals(first));
    }

    @Test
    public void instructionsAndAboutOpenAPopupThatScrollsAndCloses() throws Exception {
        Phone.toMenu();
        Phone.selectMenuItem(5);
        PagedTextView popup = MainCanvas.popup;
        assertNotNull(popup);
        Field firstLine = PagedTextView.class.getDeclaredField("firstLine");
        firstLine.setAccessible(true);
        Field shift = PagedTextView.class.getDeclaredField("yOffsetB");
        shift.setAccessible(true);
        // blinkCounter reaching 2 is the same sign Phone.closeDialog waits for; the offset is read
        // only after that.
        Phone.await("the popup to be painted", () -> PagedTextView.blinkCounter >= 2);
        // INSTRUCTIONS fills a whole page, so its lines get no downward shift.
        assertEquals("a full page is not shifted", 0, shift.getInt(popup));
        // Two DOWNs bring the first shown line to 2, and one UP brings it back to 1.
        Phone.menuKey(Phone.key(Canvas.DOWN));
        Phone.menuKey(Phone.key(Canvas.DOWN));
        assertEquals(2, firstLine.getInt(popup));
        Phone.menuKey(Phone.key(Canvas.UP));
        assertEquals(1, firstLine.getInt(popup));
        // The right soft key closes the popup and leaves the menu on item 5.
        Phone.menuKey(-7);
        assertNull("the right soft key closes it", MainCanvas.popup);
        assertEquals(5, MainCanvas.menuIndex);

        // RIGHT from item 5 reaches item 6, ABOUT, and FIRE opens it.
        Phone.menuKey(Phone.key(Canvas.RIGHT));
        Phone.menuKey(Phone.key(Canvas.FIRE));
        assertEquals(6, MainCanvas.menuIndex);
        assertNotNull(MainCanvas.popup);
        // A page holds twelve lines; ABOUT's five leave seven spare, so they move down half a line.
        Phone.await("the popup to be painted", () -> PagedTextView.blinkCounter >= 2);
        // Half the small font's height is the half-line shift for ABOUT's short text.
        assertEquals(GameUtils.smallFont.getHeight() / 2, shift.getInt(MainCanvas.popup));
        // FIRE closes the popup as well.
        Phone.menuKey(Phone.key(Canvas.FIRE));
        assertNull(MainCanvas.popup);
    }

    @Test
    public void loadGameRestoresWhatTheLastLevelStartSaved() {
        Phone.fly();
        Phone.toMenu();
        // These values differ from mission 1's start (-700, 400, angle 90, fuel 37, ammo 500, 2
        // and 1, flag 3) so a restore can be told apart; all are set before
        // MissionController.loadLevel runs for level 2.
        GameCanvas.startLevel(-700, 400, 90, true);
        Helicopter.fuel = 37;
        Helicopter.setAmmo(500, 2, 1);
        GameCanvas.flags[3] = true;
        MissionController.level = 2;
        MissionController.loadLevel();

        // The new game puts the level back to 1, so the values checked below can only come back
        // through LOAD GAME, item 2.
        Phone.newGame();
        assertEquals(1, MissionController.level);
        Phone.toMenu();
        Phone.selectMenuItem(2);
        Phone.await("the battle", () -> Phone.battle().isShown());
        assertEquals(2, MissionController.level);
        assertEquals(-700, GameCanvas.helicopter.posX);
        assertEquals(400, GameCanvas.helicopter.posY);
        assertEquals(90, GameCanvas.helicopter.angle);
        assertEquals(37, Helicopter.fuel);
        assertEquals(500, Helicopter.ammo[0]);
        assertEquals(2, Helicopter.ammo[1]);
        assertEquals(1, Helicopter.ammo[2]);
        assertTrue(GameCanvas.flags[3]);
        // Flag 0 is expected clear, as it was never set before the level-2 load.
        assertFalse(GameCanvas.flags[0]);
    }
}
