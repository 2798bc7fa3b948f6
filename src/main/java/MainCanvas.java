/*
 * Main menu screen with its own loop thread: keyPressed only records the key, and run picks it up,
 * applies it through handleKey, refreshes the ON/OFF label and repaints. startGame starts that
 * thread and stopGame ends it by clearing running and gameThread, also copying the sound and
 * vibration settings into GameUtils. Menu actions start a new game, load one or return to the
 * battle through the midlet, while saveGame and loadGame write and read the helicopter and mission
 * state as a record in the record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends Canvas implements Runnable {
    /**
     * Help text turned by GameUtils.wrapText into the string array that the INSTRUCTIONS popup
     * pages through.
     */
    public static final String[] instructionsText = GameUtils.wrapText(
            "Instructions:^^You are a helicopter pilot from the \"Delta Corps\" elite "
                    + "unit. Your machine is Blackhawk UH-60. To finish the game, you have to "
                    + "complete more than 10 missions of different type. Be careful, like in "
                    + "real life, there is no mercy when you fail to accomplish mission objectives. "
                    + "Remember that you can always exit to main menu by the navi-cancel button "
                    + "and select option load game but, if you do this after the next mission "
                    + "objective appeared, you will have to start the game from the beginning. "
                    + "To start automatic pilot mode simply double tap: key 2 or joystick UP. "
                    + "Warning! If you leave the area of mission you will be shot down.^^"
                    + "Interface:^^"
                    + "- (bottom right corner) The radar that helps you to locate mission "
                    + "objectives (red dot) and main base (blue dot). The straight line will "
                    + "always point towards the north.^^"
                    + "- (top right corner) time left to complete the mission^^"
                    + "- (bottom left corner) selected weapon, number of ammunition "
                    + "and remaining commandos^^"
                    + "- (top left corner) the red line above is a helicopter damage level, "
                    + "the green line below is a fuel gauge^^"
                    + "Controls:^^"
                    + "Helicopter^^"
                    + "Map - 1^"
                    + "Rotate/Strafe - 4, 6 or joystick LEFT, RIGHT^"
                    + "Thrust^"
                    + "forward/back - 2, 8 or joystick UP, DOWN^"
                    + "Automatic pilot - double tap: key 2 or joystick UP^"
                    + "Select weapon - 3^"
                    + "Fire - 5 or joystick FIRE^"
                    + "Land/Take off - 7^"
                    + "Strafe switch - 0^"
                    + "Current mission objectives - *^"
                    + "Release a commando (after landing) - 9^^"
                    + "Commandos^^"
                    + "Rotate - 4, 6 or joystick LEFT, RIGHT^"
                    + "Move forward - 2 or joystick UP^"
                    + "Fire - 5 or joystick FIRE");

    public static final String aboutText =
            "Game made by^^"
                    + "Acme Games^"
                    + "www.acmegames.example^"
                    + "All rights reserved.";

    /**
     * handleKey and updateMenuLabel rely on these positions, 0 CONTINUE through 7 EXIT.
     */
    public static final String[] menuItems = new String[]{
            "CONTINUE",
            "NEW GAME",
            "LOAD GAME",
            "SOUND: ",
            "VIBRATION:",
            "INSTRUCTIONS",
            "ABOUT",
            "EXIT"
    };

    /**
     * Appended to the current item: index 0 adds nothing, 1 and 2 follow the sound or vibration
     * setting.
     */
    public static final String[] toggleLabels = new String[]{
            "",
            "ON",
            "OFF"
    };

    /**
     * Set when the canvas is hidden; while set the menu shows a suspended message and the next
     * FIRE only resumes.
     */
    private static boolean suspended = false;
    static PagedTextView popup;
    static Image backImage;
    static Image bgImage;
    static int menuIndex;
    static int lastAction = -1;
    static int actionFlag = 0;
    static int labelIndex;
    /**
     * keyPressed hands the key over here and run consumes it, so a key pressed before the previous
     * one is handled replaces it.
     */
    static int keyCode;
    static boolean keyPending;
    static boolean continueAvailable = false;
    static boolean soundEnabled = true;
    static boolean vibrationEnabled = true;
    static final int popupY = GameUtils.screenHeight - 40 - 16;
    static boolean running;
    static Thread gameThread;
    final DeltaCorpsMIDlet midlet;
    private boolean exitRequested = false;

    public MainCanvas(DeltaCorpsMIDlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        // CONTINUE is selected first only when a game can be continued; otherwise NEW GAME is.
        menuIndex = continueAvailable ? 0 : 1;
    }

    /**
     * Stops the music when the canvas is hidden and marks the menu suspended; FIRE later restarts
     * it.
     */
    protected void hideNotify() {
        if (GameUtils.pendingTrack != GameUtils.TRACK_IDLE) {
            GameUtils.stopIntro();
        }
        GameUtils.stopIntroTrack();
        suspended = true;
    }

    protected void paint(Graphics g) {
        try {
            // Without a background image nothing clears the screen, so text and arrows are drawn
            // over what is already there.
            if (bgImage != null) {
                g.setColor(0);
                g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
                g.drawImage(bgImage, 0, 0, 0);
            }
            g.setFont(GameUtils.boldFont);
            g.setColor(0);
            if (suspended) {
                GameUtils.measurer.drawText(g, "GAME SUSPENDED",
                        (GameUtils.screenWidth - GameUtils.measurer.measureText("GAME SUSPENDED")) / 2,
                        GameUtils.screenHeight - 17);
            } else {
                GameUtils.measurer.drawText(g,
                        new StringBuffer().append(menuItems[menuIndex]).append(toggleLabels[labelIndex]).toString(),
                        (GameUtils.screenWidth - GameUtils.measurer.measureText(new StringBuffer().append(menuItems[menuIndex]).append(toggleLabels[labelIndex]).toString())) / 2,
                        GameUtils.screenHeight - 17);
            }
            // backImage is drawn with index 0 near the left edge and 1 near the right edge, 5
            // pixels in from each.
            GameUtils.drawSprite(g, backImage, 5, GameUtils.screenHeight - 11, 0, 2);
            GameUtils.drawSprite(g, backImage, GameUtils.screenWidth - 5, GameUtils.screenHeight - 11, 1, 2);
            if (popup != null) {
                popup.paint(g);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Recomputed on every loop pass, so the label follows a toggle right away.
     */
    private static void updateMenuLabel() {
        if (menuIndex == 3) {
            labelIndex = (soundEnabled ? 1 : 2);
        } else if (menuIndex == 4) {
            labelIndex = (vibrationEnabled ? 1 : 2);
        } else {
            labelIndex = 0;
        }
    }

    protected void keyPressed(int key) {
        keyCode = key;
        keyPending = true;
    }

    /**
     * A new thread makes any older loop stop, since run exits once gameThread points to another
     * thread.
     */
    public void startGame() {
        backImage = GameCanvas.images[35];
        bgImage = GameCanvas.backgroundImage;
        suspended = false;
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
        GameUtils.restartMusic();
    }

    /**
     * Clearing gameThread ends run at its next check even if running is set again later.
     */
    public void stopGame() {
        GameUtils.soundOn = soundEnabled;
        GameUtils.vibrationOn = vibrationEnabled;
        running = false;
        gameThread = null;
        backImage = null;
        bgImage = null;
        GameUtils.stopIntroTrack();
        System.gc();
    }

    private void handleKey() {
        // -1 means no menu action, and a key code of 0 or a key mapping to no handled action
        // leaves the menu unchanged.
        int action = -1;
        switch (keyCode) {
            case -7:
                // On the instructions or about screen with a popup open, this key closes the
                // popup, because FIRE toggles it. Otherwise it jumps the cursor to EXIT
                // without selecting it.
                if ((menuIndex == 5 || menuIndex == 6) && popup != null) {
                    action = Canvas.FIRE;
                    break;
                }
                menuIndex = 7;
                break;
            case -6:
                // Raw key code -6 acts as FIRE.
                action = Canvas.FIRE;
                break;
            case 0:
                break;
            default:
                action = getGameAction(keyCode);
                break;
        }
        switch (action) {
            case Canvas.UP:
                if (popup != null) {
                    popup.scrollUp();
                }
                break;
            case Canvas.LEFT:
                // Moving closes any popup. Index 4 is skipped in both directions, and without
                // CONTINUE reaching 0 wraps to EXIT: from 1, LEFT gives 7.
                popup = null;
                menuIndex--;
                if (menuIndex == 4) {
                    menuIndex--;
                }
                if ((continueAvailable) || (menuIndex != 0)) {
                    if (menuIndex < 0) {
                        menuIndex = (menuItems.length - 1);
                    }
                } else {
                    menuIndex = (menuItems.length - 1);
                }
                break;
            case Canvas.RIGHT:
                popup = null;
                menuIndex++;
                if (menuIndex == 4) {
                    menuIndex++;
                }
                if (menuIndex == menuItems.length) {
                    // After EXIT the cursor wraps to CONTINUE or, without it, to NEW GAME.
                    menuIndex = (continueAvailable ? 0 : 1);
                }
                break;
            case Canvas.DOWN:
                if (popup != null) {
                    popup.scrollDown();
                }
                break;
            case Canvas.FIRE:
                // While suspended, FIRE only restarts the music and clears the flag, without
                // acting on the selected item.
                if (suspended) {
                    GameUtils.restartMusic();
                    suspended = false;
                } else {
                    switch (menuIndex) {
                        case 0:
                            midlet.showBattle();
                            // The game is unpaused on returning to the battle and paused again only if
                            // a dialog is still open.
                            BattleCanvas.setPaused(false);
                            if (BattleCanvas.activeDialog != null) {
                                BattleCanvas.setPaused(true);
                            }
                            break;
                        case 1:
                            // A new game resets the level and replaces the shared effect objects
                            // so no effects carry over from the previous game.
                            MissionController.level = 1;
                            Helicopter.hitEffect = new Particles();
                            Helicopter.smokeTrail = new Trail();
                            Helicopter.impacts = new TrailEffect();
                            BattleCanvas.suspended = false;
                            MissionController.loadLevel();
                            BattleCanvas.updateTimeText();
                            midlet.showBattle();
                            break;
                        case 2:
                            // Keep the current sound and vibration settings over the loaded ones
                            boolean soundSetting = soundEnabled;
                            boolean vibrationSetting = vibrationEnabled;
                            // loadGame swallows its own errors, so the level loads with whatever
                            // state it managed to read.
                            loadGame();
                            soundEnabled = soundSetting;
                            vibrationEnabled = vibrationSetting;
                            GameUtils.soundOn = soundEnabled;
                            GameUtils.vibrationOn = vibrationEnabled;
                            Helicopter.hitEffect = new Particles();
                            Helicopter.smokeTrail = new Trail();
                            Helicopter.impacts = new TrailEffect();
                            BattleCanvas.suspended = false;
                            MissionController.loadLevel();
                            BattleCanvas.updateTimeText();
                            midlet.showBattle();
                            break;
                        case 3:
                            soundEnabled = (!soundEnabled);
                            GameUtils.soundOn = soundEnabled;
                            GameUtils.stopIntroTrack();
                            // Stopping and then restarting the music applies the new sound setting
                            // at once.
                            GameUtils.restartMusic();
                            break;
                        case 4:
                            vibrationEnabled = (!vibrationEnabled);
                            GameUtils.vibrationOn = vibrationEnabled;
                            break;
                        case 5:
                            // FIRE toggles the text popup on and off.
                            if (popup == null) {
                                popup = new PagedTextView(instructionsText, popupY);
                                popup.top = 12;
                                popup.toStart();
                            } else {
                                popup = null;
                            }
                            break;
                        case 6:
                            if (popup == null) {
                                popup = new PagedTextView(aboutText, popupY);
                                popup.toStart();
                                popup.top = 12;
                            } else {
                                popup = null;
                            }
                            break;
                        case 7:
                            // Clearing running ends the loop after this pass, and exitRequested
                            // makes run destroy the midlet before that.
                            running = false;
                            exitRequested = true;
                    }
                    break;
                }
        }
        keyPending = false;
    }

    public static void setContinueAvailable(boolean available) {
        continueAvailable = available;
        // Also moves the cursor to the first item that can be selected.
        menuIndex = available ? 0 : 1;
    }

    public void run() {
        // The gameThread check lets stopGame or a later startGame end this loop without waiting
        // for it.
        while (running && gameThread == Thread.currentThread()) {
            if (keyPending) {
                handleKey();
            }
            updateMenuLabel();
            repaint();
            serviceRepaints();
            GameUtils.playPendingTrack();
            // The loop has no sleep, so it repaints as fast as it can.
            // destroyApp is called from the menu thread after running was cleared in handleKey, so
            // this loop ends once the call returns.
            if (exitRequested) {
                midlet.destroyApp(true);
            }
        }
    }

    public static void saveGame() {
        // Writes into memory first, so an IOException there only cuts the data short; any record
        // store failure is caught and the save is skipped silently.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            // This byte layout is what loadGame expects: two booleans, ten ints (level, commandos
            // left, health, fuel, three ammo counts, x, y, angle), then eight flag booleans.
            out.writeBoolean(soundEnabled);
            out.writeBoolean(vibrationEnabled);
            out.writeInt(MissionController.level);
            out.writeInt(GameCanvas.commandosLeft);
            out.writeInt(GameCanvas.helicopter.health);
            out.writeInt(Helicopter.fuel);
            out.writeInt(Helicopter.ammo[0]);
            out.writeInt(Helicopter.ammo[1]);
            out.writeInt(Helicopter.ammo[2]);
            out.writeInt(GameCanvas.helicopter.posX);
            out.writeInt(GameCanvas.helicopter.posY);
            out.writeInt(GameCanvas.helicopter.angle);
            out.writeBoolean(GameCanvas.flags[0]);
            out.writeBoolean(GameCanvas.flags[1]);
            out.writeBoolean(GameCanvas.flags[2]);
            out.writeBoolean(GameCanvas.flags[3]);
            out.writeBoolean(GameCanvas.flags[4]);
            out.writeBoolean(GameCanvas.flags[5]);
            out.writeBoolean(GameCanvas.flags[6]);
            out.writeBoolean(GameCanvas.flags[7]);
        } catch (IOException e) {
        }
        try {
            // Only the most recent record is kept
            RecordStore storeRef = RecordStore.openRecordStore("DeltaForce", true);
            // Deletes the record with the highest ID before adding the new one.
            if (storeRef.getNumRecords() != 0) {
                storeRef.deleteRecord(storeRef.getNextRecordID() - 1);
            }
            byte[] data = buffer.toByteArray();
            storeRef.addRecord(data, 0, data.length);
            storeRef.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the record with the highest ID in the same field order saveGame writes. Any exception
     * is caught and ignored, so fields assigned before the failing read keep their new values and
     * the rest keep their old ones.
     */
    public static void loadGame() {
        byte[] data = null;
        try {
            RecordStore record = RecordStore.openRecordStore("DeltaForce", true);
            if (record.getNumRecords() != 0) {
                data = record.getRecord(record.getNextRecordID() - 1);
            }
            record.closeRecordStore();
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(buffer);
            soundEnabled = in.readBoolean();
            vibrationEnabled = in.readBoolean();
            GameUtils.soundOn = soundEnabled;
            GameUtils.vibrationOn = vibrationEnabled;
            MissionController.level = in.readInt();
            GameCanvas.commandosLeft = in.readInt();
            GameCanvas.helicopter.health = in.readInt();
            Helicopter.fuel = in.readInt();
            Helicopter.ammo[0] = in.readInt();
            Helicopter.ammo[1] = in.readInt();
            Helicopter.ammo[2] = in.readInt();
            GameCanvas.helicopter.posX = in.readInt();
            GameCanvas.helicopter.posY = in.readInt();
            GameCanvas.helicopter.angle = in.readInt();
            // startLevel runs with the saved position before the flags are read, so the saved
            // flags replace whatever startLevel left in them.
            GameCanvas.startLevel(GameCanvas.helicopter.posX, GameCanvas.helicopter.posY, GameCanvas.helicopter.angle, true);
            GameCanvas.flags[0] = in.readBoolean();
            GameCanvas.flags[1] = in.readBoolean();
            GameCanvas.flags[2] = in.readBoolean();
            GameCanvas.flags[3] = in.readBoolean();
            GameCanvas.flags[4] = in.readBoolean();
            GameCanvas.flags[5] = in.readBoolean();
            GameCanvas.flags[6] = in.readBoolean();
            GameCanvas.flags[7] = in.readBoolean();
        } catch (Exception ex) {
        }
    }
}
