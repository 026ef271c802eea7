/*
 * Toggles sound and tips in the Options menu, leaves through the Exit confirmation dialog, then
 * starts the MIDlet again with its record stores kept, to check that both settings were stored.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class OptionsTest {

    @Test
    void soundAndTipsAreSavedOnExitAndBackAfterARestart() throws Exception {
        Phone phone = Phone.atMainMenu();
        // assertSame checks identity: currentSound must be the very object cached under the key
        // "6".
        assertSame(((Hashtable<?, ?>) phone.get("soundCache")).get("6"), phone.get("currentSound"),
                "with sound on, the title tune goes to the speaker");

        phone.press(Phone.DOWN, 2).press(Phone.FIRE);
        assertEquals(3, phone.getInt("menuScreen.currentMenu"), "Options");
        phone.press(Phone.FIRE);
        // Sound starts on after a fresh start, so the first FIRE turns it off and the second turns
        // it back on.
        assertFalse(phone.is("soundEnabled"));
        phone.press(Phone.FIRE);
        assertTrue(phone.is("soundEnabled"));
        phone.press(Phone.DOWN).press(Phone.FIRE);
        assertTrue(phone.is("tipsEnabled"), "tips on");
        phone.press(Phone.LEFT_SOFT);

        phone.press(Phone.DOWN, 4).press(Phone.FIRE);
        assertEquals(114, phone.getInt("nextScreen"), "Exit asks first");
        assertEquals(0, phone.getInt("dialogId"));
        phone.press(Phone.FIRE);
        phone.waitFor(phone::ended, 5000);

        // start, unlike fresh, leaves the record stores in place.
        Phone again = Phone.start();
        again.waitFor(() -> again.getInt("nextScreen") == 114, 60000);
        assertTrue(again.is("soundEnabled"));
        assertTrue(again.is("tipsEnabled"));
    }
}
