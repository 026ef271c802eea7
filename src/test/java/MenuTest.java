import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MenuTest {

    @Test
    void movesBetweenItemsOpensSubmenusAndGoesBack() throws Exception {
        Phone phone = Phone.atMainMenu();
        assertEquals(1, phone.getInt("textRenderer.selectedAction"), "with no saved game the cursor skips Continue");
        phone.press(Phone.UP);
        assertEquals(15, phone.getInt("textRenderer.selectedAction"), "up from the first item wraps to Exit");
        phone.press(Phone.DOWN).press(Phone.DOWN);
        assertEquals(2, phone.getInt("textRenderer.selectedAction"));
        int tickerX = phone.getInt("textRenderer.tickerX");
        phone.waitFor(() -> phone.getInt("textRenderer.tickerX") < tickerX, 2000);

        phone.press(Phone.FIRE);
        assertEquals(1, phone.getInt("textRenderer.currentMenu"), "New game");
        assertEquals(3, phone.getInt("textRenderer.selectedAction"), "Tournament");
        phone.press(Phone.DOWN).press(Phone.FIRE);
        assertEquals(2, phone.getInt("textRenderer.currentMenu"), "Versus");
        assertEquals(5, phone.getInt("textRenderer.selectedAction"), "Stroke play");
        phone.press(Phone.DOWN);
        assertEquals(6, phone.getInt("textRenderer.selectedAction"), "Match play");

        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, phone.getInt("textRenderer.currentMenu"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(0, phone.getInt("textRenderer.currentMenu"));
        assertEquals(2, phone.getInt("textRenderer.selectedAction"), "back returns to the item it left");
        assertEquals(102, phone.getInt("nextScreen"));
    }
}
