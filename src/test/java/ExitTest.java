/*
 * Turns sound off on the menu, chooses EXIT, waits for the MIDlet to end, then reads the newest
 * record of the DeltaForce record store and checks that its first field, a boolean, is false.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertFalse;

/** Runs in a JVM of its own: EXIT ends the MIDlet that the other tests share. */
public class ExitTest {

    @Test
    public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
        Phone.toMenu();
        Phone.selectMenuItem(3);
        // FIRE on item 3 toggles sound, so it is pressed only when sound is on, which leaves sound
        // off either way.
        if (MainCanvas.soundEnabled) {
            Phone.menuKey(Phone.key(Canvas.FIRE));
        }
        // The right soft key (-7) and then FIRE lead from the menu to the MIDlet's end.
        Phone.menuKey(-7);
        Phone.menuKey(Phone.key(Canvas.FIRE));
        Phone.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != DeltaCorpsMIDlet.instance);
        assertFalse(MainCanvas.running);

        RecordStore store = RecordStore.openRecordStore("DeltaForce", false);
        // The newest record is the one whose ID is one less than the next free ID.
        byte[] saved = store.getRecord(store.getNextRecordID() - 1);
        store.closeRecordStore();
        assertFalse("sound is saved off", new DataInputStream(new ByteArrayInputStream(saved)).readBoolean());
    }
}
