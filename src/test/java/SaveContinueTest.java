/*
 * Plays the first hole of a tournament and exits through the pause menu so the round is saved. It
 * then restarts the MIDlet with its record stores kept and continues, checking the mode, the hole,
 * the player name, the card and the totals. Finally it leaves the round and asks for a new game,
 * to reach the dialog that warns about replacing the saved one.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SaveContinueTest {

    @Test
    void aRoundLeftMidwayContinuesAfterARestartAtItsHoleWithItsScores() throws Exception {
        Phone phone = TournamentTest.toTheFirstTee(1);
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.getInt("nextScreen") == 103, 10000);
        phone.playHole();
        // The two RIGHT_SOFT presses pass the hole's result and move on to hole 2.
        phone.press(Phone.RIGHT_SOFT).press(Phone.RIGHT_SOFT);
        phone.waitFor(phone::readyToSwing, 20000);
        // get returns the game's live arrays, so they are cloned before the game can change them.
        byte[] card = ((byte[]) phone.get("cardData")).clone();
        int[] totals = ((int[]) phone.get("totals")).clone();

        Phone again = phone.exitAndRestart();
        // Action 0 is Continue, which a fresh start skips because there is no saved game.
        assertEquals(0, again.getInt("menuScreen.selectedAction"), "the menu offers Continue");
        again.press(Phone.FIRE);
        again.waitFor(again::readyToSwing, 20000);
        assertEquals(3, again.getInt("mode"), "the tournament");
        assertEquals(2, again.getInt("currentHole"), "its hole");
        // The name is padded with spaces to six characters.
        assertEquals("B     ", again.get("displayName"), "its player");
        assertArrayEquals(card, (byte[]) again.get("cardData"), "its score card");
        assertArrayEquals(totals, (int[]) again.get("totals"), "the field's scores");

        again.press(Phone.LEFT_SOFT);
        while (again.getInt("menuScreen.selectedAction") != 17) again.press(Phone.DOWN);
        again.press(Phone.FIRE).press(Phone.FIRE);
        assertEquals(102, again.getInt("nextScreen"), "back in the main menu");
        while (again.getInt("menuScreen.selectedAction") != 2) again.press(Phone.DOWN);
        again.press(Phone.FIRE).press(Phone.FIRE).press(Phone.RIGHT_SOFT).press(Phone.FIRE).press(Phone.FIRE);
        assertEquals(114, again.getInt("nextScreen"), "a new game over the saved one asks first");
        assertEquals(4, again.getInt("dialogId"));
    }
}
