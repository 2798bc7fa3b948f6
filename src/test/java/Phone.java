import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Boots the real MIDlet once per test JVM in MicroEmulator's headless host, with the system class
 * loader so the tests share the game's statics, and presses its keys as a player does.
 */
final class Phone {
    /**
     * The battle's left soft key, which returns to the menu.
     */
    static final int SOFT_LEFT = -6;

    private Phone() {
    }

    static synchronized DeltaCorpsMIDlet midlet() {
        if (DeltaCorpsMIDlet.instance == null) {
            // The system class loader lets the tests see the same game statics as the MIDlet;
            // synchronized boots it only once.
            Headless.main(new String[] {"--usesystemclassloader", "DeltaCorpsMIDlet"});
        }
        // Either screen may be up, since an earlier test may have left the battle showing.
        await("the MIDlet to start", () -> DeltaCorpsMIDlet.instance != null
                && (DeltaCorpsMIDlet.instance.menuScreen.isShown() || DeltaCorpsMIDlet.instance.battleScreen.isShown()));
        return DeltaCorpsMIDlet.instance;
    }

    static MainCanvas menu() {
        return midlet().menuScreen;
    }

    static BattleCanvas battle() {
        return midlet().battleScreen;
    }

    static void await(String what, BooleanSupplier condition) {
        // Polls every 10 ms and fails after 30 seconds.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static int key(int gameAction) {
        // Key codes come from the menu canvas and are also used on the battle screen.
        return menu().getKeyCode(gameAction);
    }

    /** Presses a key on the menu and waits until the menu loop has handled it. */
    static void menuKey(int keyCode) {
        // keyPressed is expected to set keyPending and the menu loop to clear it once handled.
        MainCanvas.keyPending = false;
        menu().keyPressed(keyCode);
        await("the menu to take the key", () -> !MainCanvas.keyPending);
    }

    static void selectMenuItem(int index) {
        // Bounded by the item count, so an unreachable index fails instead of looping forever.
        for (int i = 0; i < MainCanvas.menuItems.length && MainCanvas.menuIndex != index; i++) {
            menuKey(key(Canvas.RIGHT));
        }
        if (MainCanvas.menuIndex != index) {
            fail("menu item " + index + " is not reachable");
        }
        menuKey(key(Canvas.FIRE));
    }

    /** Presses and releases a key on the battle screen; the next frame acts on it once. */
    static void tap(int keyCode) {
        battle().keyPressed(keyCode);
        battle().keyReleased(keyCode);
    }

    /** Holds a key on the battle screen until the condition holds. */
    static void hold(int keyCode, String what, BooleanSupplier condition) {
        battle().keyPressed(keyCode);
        try {
            await(what, condition);
        } finally {
            battle().keyReleased(keyCode);
        }
    }

    /** Returns to the menu with the battle's soft key and waits until the battle loop has stopped. */
    static void toMenu() {
        if (battle().isShown()) {
            tap(SOFT_LEFT);
        }
        await("the menu", () -> menu().isShown() && MainCanvas.running);
        // The battle's last frame ends within a frame or two of the menu showing.
        int[] frames = {-1};
        long[] since = {0};
        await("the battle loop to stop", () -> {
            if (frames[0] != Helicopter.frameCount) {
                frames[0] = Helicopter.frameCount;
                since[0] = System.currentTimeMillis();
            }
            // Done once the frame count has not changed for 400 ms.
            return System.currentTimeMillis() - since[0] > 400;
        });
    }

    /** NEW GAME from the menu: mission 1 with its briefing open. */
    static void newGame() {
        toMenu();
        selectMenuItem(1);
        await("mission 1's briefing", () -> battle().isShown() && BattleCanvas.activeDialog != null);
    }

    /** Closes the open dialog with FIRE once it takes keys. */
    static void closeDialog() {
        PagedTextView dialog = BattleCanvas.activeDialog;
        // Comparing with the captured dialog also counts a following dialog as this one closed.
        await("the dialog to take keys", () -> PagedTextView.blinkCounter >= 2);
        tap(key(Canvas.FIRE));
        await("the dialog to close", () -> BattleCanvas.activeDialog != dialog);
    }

    /** NEW GAME with the briefing closed: the helicopter flies at -1600, 0. */
    static void fly() {
        newGame();
        closeDialog();
        await("the game to run", () -> !BattleCanvas.paused);
    }
}
