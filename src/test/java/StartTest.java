/*
 * Starts the game from nothing and follows it through resource loading, the sound question and the
 * main menu. It checks the printed log for errors and that the menu ticker keeps moving.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void loadsEveryResourceAsksForSoundAndReachesTheMainMenu() throws Exception {
        Phone phone = Phone.fresh();
        // The game classes must be loaded by the phone's MIDlet class loader rather than the
        // test's own.
        assertEquals("MIDletClassLoader", phone.midlet.getClass().getClassLoader().getClass().getSimpleName());
        // Loading every resource can be slow, hence the minute-long wait for the first dialog.
        phone.waitFor(() -> phone.getInt("nextScreen") == 114, 60000);
        assertEquals(2, phone.getInt("dialogId"), "the first question is whether to enable sound");
        String printed = Phone.printed();
        assertFalse(printed.contains(" err"), printed);
        assertNotNull(phone.get("menuScreen.greenFontImage"), "the recoloured fonts load");

        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.getInt("nextScreen") == 115, 5000);
        assertTrue(phone.is("soundEnabled"));

        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.getInt("nextScreen") == 102, 5000);
        assertEquals(0, phone.getInt("menuScreen.currentMenu"), "the main menu");
        assertEquals(0, phone.getInt("tipsSeen"), "no tip is shown, nor marked shown, before play");
        int tickerX = phone.getInt("menuScreen.tickerX");
        // Capturing the ticker position and waiting for it to change shows the menu still animates
        // after the dialogs close.
        phone.waitFor(() -> phone.getInt("menuScreen.tickerX") != tickerX, 2000);
        assertFalse(Phone.printed().contains("Exception"), Phone.printed());
    }
}
