/*
 * Checks the in-round pause menu and what happens when the application is paused and resumed. The
 * first test opens the pause menu with LEFT_SOFT on the first tee and visits the score card, the
 * hole guide, the options and the leave-round dialog, each of which returns to pause menu 4,
 * before it resumes play. The second test pauses and restarts the MIDlet through MIDletBridge,
 * first on the title screen and then during a hole.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

class PauseTest {

    /** Moves the pause menu's cursor to the item and selects it. */
    private static void choose(Phone phone, int item) throws Exception {
        while (phone.getInt("menuScreen.selectedAction") != item) phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
    }

    @Test
    void thePauseMenuShowsTheCardTheHoleGuideAndTheOptionsAndResumes() throws Exception {
        Phone phone = Phone.onTheFirstTee();
        phone.press(Phone.LEFT_SOFT);
        assertEquals(102, phone.getInt("nextScreen"));
        assertEquals(4, phone.getInt("menuScreen.currentMenu"), "the pause menu");

        choose(phone, 19);
        assertEquals(103, phone.getInt("nextScreen"));
        assertEquals(210, phone.getInt("playScreen"), "the score card");
        phone.press(Phone.FIRE);
        assertEquals(4, phone.getInt("menuScreen.currentMenu"));

        choose(phone, 18);
        assertEquals(104, phone.getInt("nextScreen"), "the hole guide");
        assertTrue(phone.is("holeGuide"));
        phone.press(Phone.FIRE);
        assertEquals(4, phone.getInt("menuScreen.currentMenu"));

        choose(phone, 7);
        assertEquals(3, phone.getInt("menuScreen.currentMenu"), "the options");
        phone.press(Phone.LEFT_SOFT);
        assertEquals(4, phone.getInt("menuScreen.currentMenu"));

        choose(phone, 17);
        assertEquals(114, phone.getInt("nextScreen"), "leaving the round asks first");
        assertEquals(1, phone.getInt("dialogId"));
        // LEFT_SOFT declines the dialog, which keeps the round going and returns to the pause
        // menu.
        phone.press(Phone.LEFT_SOFT);
        assertEquals(4, phone.getInt("menuScreen.currentMenu"));

        choose(phone, 16);
        phone.waitFor(phone::readyToSwing, 10000);
        assertEquals(1, phone.getInt("currentHole"), "back on the hole");
    }

    @Test
    void leavingTheApplicationStopsTheSoundAndAHoleComesBackToThePauseMenu() throws Exception {
        // This test uses Phone.fresh rather than atMainMenu, so the title screen can be checked
        // before the main menu is reached.
        Phone phone = Phone.fresh();
        phone.waitFor(() -> phone.getInt("nextScreen") == 114, 60000);
        phone.press(Phone.FIRE);
        assertTrue(phone.is("currentSound.playing"), "the title tune");
        // pauseApp and startApp are the MIDlet lifecycle calls the platform makes when the
        // application is hidden and shown again.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        assertTrue(phone.is("hidden"));
        assertFalse(phone.is("currentSound.playing"), "the music stops");
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        phone.waitFor(() -> !phone.is("hidden"), 2000);
        assertEquals(115, phone.getInt("nextScreen"), "back on the title screen");

        // From title screen 115, the first FIRE reaches the main menu and the next two go into
        // Challenge on hole 1, the same path onTheFirstTee takes.
        phone.press(Phone.FIRE).press(Phone.FIRE).press(Phone.FIRE);
        phone.waitFor(phone::readyToSwing, 20000);
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        phone.waitFor(() -> !phone.is("hidden"), 2000);
        // Resuming during a hole lands in the pause menu instead of on the title screen.
        assertEquals(102, phone.getInt("nextScreen"));
        assertEquals(4, phone.getInt("menuScreen.currentMenu"), "the pause menu");
        phone.press(Phone.FIRE);
        phone.waitFor(phone::readyToSwing, 10000);
    }
}
