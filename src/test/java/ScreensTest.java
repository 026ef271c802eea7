/*
 * Drives a phone already at the main menu through the high-score, help and credits screens. After
 * each key press it checks which screen comes next, and that each of the three leads back to the
 * main menu.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ScreensTest {

    @Test
    void highScoresHelpAndCreditsOpenFromTheMenuAndReturn() throws Exception {
        Phone phone = Phone.atMainMenu();
        phone.press(Phone.DOWN, 3).press(Phone.FIRE);
        assertEquals(116, phone.getInt("nextScreen"), "high scores");
        String[] names = new String[10];
        // A fresh table holds ten identical default entries, the same "A" name the name-entry
        // screen starts from.
        java.util.Arrays.fill(names, "A     ");
        assertArrayEquals(names, (String[]) phone.get("highNames"), "ten entries with the default names");
        phone.press(Phone.FIRE);
        assertEquals(102, phone.getInt("nextScreen"));

        phone.press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(105, phone.getInt("nextScreen"), "help");
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(102, phone.getInt("nextScreen"));

        phone.press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(106, phone.getInt("nextScreen"), "credits");
        // Each FIRE advances the credits one page, from 1 up to 5, and one more press wraps back
        // to page 0.
        for (int page = 1; page <= 5; page++) {
            phone.press(Phone.FIRE);
            assertEquals(page, phone.getInt("creditPage"));
        }
        phone.press(Phone.FIRE);
        assertEquals(0, phone.getInt("creditPage"), "after the last page the first comes again");
        phone.press(Phone.LEFT_SOFT);
        assertEquals(102, phone.getInt("nextScreen"));
        // Leaving a screen restores the menu selection rather than resetting it, so the cursor
        // rests on the item that was opened.
        assertEquals(14, phone.getInt("menuScreen.selectedAction"), "back on the Credits item");
    }
}
