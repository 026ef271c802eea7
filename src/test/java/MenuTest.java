/*
 * Walks the main menu with the arrow keys, FIRE and the left soft key after a fresh start,
 * checking the selected action and the menu number at each step. It also checks that the title
 * ticker scrolls on its own and that going back restores the item a submenu was entered from.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MenuTest {

    @Test
    void movesBetweenItemsOpensSubmenusAndGoesBack() throws Exception {
        Phone phone = Phone.atMainMenu();
        // atMainMenu starts through Phone.fresh, so no record store holds a saved game.
        assertEquals(1, phone.getInt("menuScreen.selectedAction"), "with no saved game the cursor skips Continue");
        phone.press(Phone.UP);
        assertEquals(15, phone.getInt("menuScreen.selectedAction"), "up from the first item wraps to Exit");
        // From 15, the first DOWN wraps round to 1 and the second moves to 2.
        phone.press(Phone.DOWN).press(Phone.DOWN);
        assertEquals(2, phone.getInt("menuScreen.selectedAction"));
        int tickerX = phone.getInt("menuScreen.tickerX");
        // tickerX must fall within 2 seconds, which shows the ticker moving left without any key
        // press.
        phone.waitFor(() -> phone.getInt("menuScreen.tickerX") < tickerX, 2000);

        phone.press(Phone.FIRE);
        assertEquals(1, phone.getInt("menuScreen.currentMenu"), "New game");
        assertEquals(3, phone.getInt("menuScreen.selectedAction"), "Tournament");
        phone.press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(2, phone.getInt("menuScreen.currentMenu"), "Versus");
        assertEquals(5, phone.getInt("menuScreen.selectedAction"), "Stroke play");
        phone.press(Phone.DOWN);
        assertEquals(6, phone.getInt("menuScreen.selectedAction"), "Match play");

        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, phone.getInt("menuScreen.currentMenu"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(0, phone.getInt("menuScreen.currentMenu"));
        assertEquals(2, phone.getInt("menuScreen.selectedAction"), "back returns to the item it left");
        assertEquals(102, phone.getInt("nextScreen"));
    }
}
