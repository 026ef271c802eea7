import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
	public int currentScreen;
	public int gameMode = 0;
	Random random = new Random();
	GameView view;
	ScoreEntry scoreEntry;
	public boolean selectedHolesView = false;
	public int currentHole = 1;
	public String opponentName = "";
	public int startHalf = 0;
	public boolean toggled = false;
	public int roundCount = 0;
	/**
	 * Front nine pars sum to 36 and back nine pars to 35, 71 in all.
	 */
	public static final byte[] holePars = { 4, 5, 4, 3, 5, 4, 3, 4, 4, 4, 4, 4,
			4, 3, 5, 4, 3, 4 };
	// strokes per hole, 18 entries per player or round
	public byte[] cardData = new byte[72];
	boolean initialState = true;
	// hole numbers (1-based) shown in the selected-holes view
	public int[] selectedHoles = new int[18];
	/**
	 * Index into selectedHoles of the last entry in use.
	 */
	public int lastSelectedIndex = 0;
	public int[] roundScores = new int[30];
	public int[] roundDiffs = new int[30];
	public int roundIndex;
	public String playerName = "A     ";
	public byte startHole = 1;
	public int playerCount = 1;
	public int[] currentStrokes = new int[2];
	public int[] playerOrder = new int[2];
	public boolean opponentFirst = false;
	int frontPar = 0;
	int backPar = 0;
	/**
	 * Four entries, one per round in mode 3 or one per player slot otherwise.
	 */
	int[] frontScores = { 0, 0, 0, 0 };
	int[] backScores = { 0, 0, 0, 0 };
	public String[] texts = null;

	/**
	 * Raised panels get a fill, top and left edges in one color and bottom and right edges in
	 * black, which gives a bevel. Otherwise only a flat fill is drawn.
	 */
	static void drawPanel(Graphics graphics, int x, int y, int width, int height, boolean raised) {
		if (raised) {
			graphics.setColor(37, 127, 67);
			graphics.fillRect(x, y, width, height);
			graphics.setColor(10612322);
			graphics.drawLine(x, y, x + width - 1, y);
			graphics.drawLine(x, y, x, y + height - 1);
			graphics.setColor(0);
			graphics.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
			graphics.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		} else {
			graphics.setColor(5942844);
			graphics.fillRect(x, y, width, height);
		}
	}

	public void drawHeader(String text, boolean flag, Graphics graphics) {
		drawBackground(graphics);
		graphics.setColor(16777215);
		// A call with null Graphics only measures the text. The returned width centers it on the
		// 176-pixel screen, e.g. width 60 starts at x 58.
		int width = this.view.drawText(text, 0, 0, 0, null);
		this.view.drawText(text, (176 - width) / 2, 10, 0, graphics);
	}

	void drawTitle(String text, Graphics graphics) {
		graphics.setClip(0, 0, 176, 208);
		drawBackground(graphics);
		graphics.setColor(16777215);
		int width = this.view.drawText(text, 0, 0, 0, null);
		this.view.drawText(text, (176 - width) / 2, 10, 0, graphics);
	}

	/**
	 * Cells are 15 pixels wide on a 16-pixel pitch, so nine holes span 144 pixels. The front nine
	 * is shifted right by 48 for the label column. The back nine starts at x, with its total at
	 * x+144 and a further column at x+169.
	 */
	void drawScoreCard(int x, Graphics graphics) {
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(1124635);
		graphics.fillRect(x, 30, 46, 10);
		graphics.fillRect(x, 41, 46, 10);
		graphics.setColor(6008639);
		graphics.fillRect(x, 52, 46, 10);
		graphics.fillRect(x, 63, 46, 10);
		graphics.fillRect(x, 74, 46, 10);
		graphics.fillRect(x, 85, 46, 10);
		graphics.fillRect(0, 98, 176, 2);
		graphics.fillRect(0, 169, 176, 2);
		// front nine
		for (int hole = 0; hole < 9; hole++) {
			graphics.setColor(1124635);
			graphics.fillRect(x + 48 + hole * 16, 30, 15, 10);
			graphics.fillRect(x + 48 + hole * 16, 41, 15, 10);
			graphics.setColor(5361002);
			graphics.fillRect(x + 48 + hole * 16, 52, 15, 10);
			graphics.fillRect(x + 48 + hole * 16, 63, 15, 10);
			graphics.fillRect(x + 48 + hole * 16, 74, 15, 10);
			graphics.fillRect(x + 48 + hole * 16, 85, 15, 10);
		}
		graphics.setColor(1124635);
		graphics.fillRect(x + 48 + 144, 30, 24, 10);
		graphics.fillRect(x + 48 + 144, 41, 24, 10);
		graphics.setColor(5361002);
		graphics.fillRect(x + 48 + 144, 52, 24, 10);
		graphics.fillRect(x + 48 + 144, 63, 24, 10);
		graphics.fillRect(x + 48 + 144, 74, 24, 10);
		graphics.fillRect(x + 48 + 144, 85, 24, 10);
		// back nine
		for (int hole = 0; hole < 9; hole++) {
			graphics.setColor(1124635);
			graphics.fillRect(x + hole * 16, 101, 15, 10);
			graphics.fillRect(x + hole * 16, 112, 15, 10);
			graphics.setColor(5361002);
			graphics.fillRect(x + hole * 16, 123, 15, 10);
			graphics.fillRect(x + hole * 16, 134, 15, 10);
			graphics.fillRect(x + hole * 16, 145, 15, 10);
			graphics.fillRect(x + hole * 16, 156, 15, 10);
		}
		graphics.setColor(1124635);
		graphics.fillRect(x + 144, 101, 24, 10);
		graphics.fillRect(x + 144, 112, 24, 10);
		graphics.setColor(5361002);
		graphics.fillRect(x + 144, 123, 24, 10);
		graphics.fillRect(x + 144, 134, 24, 10);
		graphics.fillRect(x + 144, 145, 24, 10);
		graphics.fillRect(x + 144, 156, 24, 10);
		graphics.setColor(1124635);
		graphics.fillRect(x + 144 + 25, 101, 46, 10);
		graphics.fillRect(x + 144 + 25, 112, 46, 10);
		graphics.setColor(5361002);
		graphics.fillRect(x + 144 + 25, 123, 46, 10);
		graphics.fillRect(x + 144 + 25, 134, 46, 10);
		graphics.fillRect(x + 144 + 25, 145, 46, 10);
		graphics.fillRect(x + 144 + 25, 156, 46, 10);
		view.drawText(texts[120], x + 3, 32, 3, graphics);
		view.drawText(texts[121], x + 3, 43, 3, graphics);
		for (int hole = 0; hole < 9; hole++) {
			view.drawText(new StringBuffer().append("").append(hole + 1).toString(), x + 48 + 3 + hole * 16 + 2, 32, 3, graphics);
			view.drawText(new StringBuffer().append("").append(hole + 10).toString(), x + 1 + hole * 16 + 2, 103, 3, graphics);
			view.drawText(new StringBuffer().append("").append(holePars[hole]).toString(), x + 48 + 3 + hole * 16 + 2, 43, 3, graphics);
			view.drawText(new StringBuffer().append("").append(holePars[hole + 9]).toString(), x + 1 + hole * 16 + 4, 114, 3, graphics);
		}
		view.drawText(texts[112], x + 48 + 3 + 144, 32, 3, graphics);
		view.drawText(texts[113], x + 4 + 144 + 2, 103, 3, graphics);
		view.drawText(texts[257], x + 3 + 144 + 25 + 2, 103, 3, graphics);
	}

	/**
	 * Sums par and strokes from the first played hole up to, but not including, index hole, so
	 * hole is the 1-based current hole. Indices 0-8 are the front nine and 9-17 the back nine.
	 * When entryActive is set, hole must be at least 1 because holePars[hole - 1] is read.
	 */
	void computeTotals(int hole) {
		int firstHole = 0;
		// startHalf 1 starts at index 9. In mode 1 startHole overrides that, e.g. startHole 5
		// gives index 4.
		if (startHalf == 1) {
			firstHole = 9;
		}
		if (gameMode == 1) {
			firstHole = startHole - 1;
		}
		frontPar = 0;
		backPar = 0;
		// In mode 3 each 18-entry row of cardData is a round, not a player. Finished rounds are
		// summed over all 18 holes, and only the last round stops at hole.
		if (gameMode == 3) {
			for (int round = 0; round < roundCount; round++) {
				frontScores[round] = 0;
				backScores[round] = 0;
			}
			for (int round = 0; round < roundCount; round++) {
				int lastHole = round == roundCount - 1 ? hole : 18;
				for (int h = firstHole; h < lastHole; h++) {
					if (h < 9) {
						if (round == roundCount - 1) {
							// Par comes from the last round only, so it follows the round in
							// progress.
							frontPar += holePars[h];
						}
						// A round's row starts at round * 18, e.g. hole index 4 of round 2 is
						// cardData[40].
						frontScores[round] += cardData[round * 18 + h];
					} else {
						if (round == roundCount - 1) {
							backPar += holePars[h];
						}
						backScores[round] += cardData[round * 18 + h];
					}
				}
			}
			// the hole still being entered does not count towards par
			if (view.entryActive) {
				// hole is 1-based, so 1-9 is the front nine, e.g. hole 10 subtracts holePars[9]
				// from backPar.
				if (hole < 10) {
					frontPar -= holePars[hole - 1];
				} else {
					backPar -= holePars[hole - 1];
				}
			}
			return;
		}
		// Scores are indexed by the slot from playerOrder, which also picks the 18-entry row in
		// cardData.
		for (int player = 0; player < playerCount; player++) {
			frontScores[player] = 0;
			backScores[player] = 0;
		}
		for (int h = firstHole; h < hole; h++) {
			if (h < 9) {
				frontPar += holePars[h];
				for (int player = 0; player < playerCount; player++) {
					// Mode 6 adds only entries equal to 1, so the score is a count of such holes,
					// not strokes.
					if (gameMode == 6) {
						if (cardData[playerOrder[player] * 18 + h] == 1) {
							frontScores[playerOrder[player]] += cardData[playerOrder[player] * 18 + h];
						}
					} else {
						frontScores[playerOrder[player]] += cardData[playerOrder[player] * 18 + h];
					}
				}
			} else {
				backPar += holePars[h];
				for (int player = 0; player < playerCount; player++) {
					if (gameMode == 6) {
						if (cardData[playerOrder[player] * 18 + h] == 1) {
							backScores[playerOrder[player]] += cardData[playerOrder[player] * 18 + h];
						}
					} else {
						backScores[playerOrder[player]] += cardData[playerOrder[player] * 18 + h];
					}
				}
			}
		}
		if (view.entryActive) {
			if (hole < 10) {
				frontPar -= holePars[hole - 1];
			} else {
				backPar -= holePars[hole - 1];
			}
		}
	}

	/**
	 * Fills the grid drawn by drawScoreCard at the same x, so the row positions here must stay in
	 * step with it. Totals are read from frontPar, backPar and the score arrays, so computeTotals
	 * must have run for the same hole.
	 */
	void drawScores(int x, Graphics graphics) {
		// Screen 112 gets no scores.
		if (currentScreen == 112) {
			return;
		}
		int firstHole = 0;
		if (startHalf == 1) {
			firstHole = 9;
		}
		if (gameMode == 1) {
			firstHole = startHole - 1;
		}
		if (gameMode == 3) {
			for (int round = 0; round < roundCount; round++) {
				String label = texts[261];
				if (round == 0) {
					label = new StringBuffer().append(label).append(" I").toString();
				}
				if (round == 1) {
					label = new StringBuffer().append(label).append(" II").toString();
				}
				if (round == 2) {
					label = new StringBuffer().append(label).append(" III").toString();
				}
				if (round == 3) {
					label = new StringBuffer().append(label).append(" IV").toString();
				}
				// Rows are 11 pixels apart, e.g. the third round's label sits at y 76.
				this.view.drawText(label, x + 2, 54 + round * 11, 1, graphics);
			}
		} else {
			for (int player = 0; player < playerCount; player++) {
				String label;
				// The fixed name takes slot 1, or slot 0 when opponentFirst is set. The other slot
				// shows playerName or opponentName.
				if (playerOrder[player] == 0) {
					label = opponentFirst ? "VIJAY" : playerName;
				} else {
					label = opponentFirst ? opponentName : "VIJAY";
				}
				this.view.drawText(label, x + 2, 54 + player * 11, 1, graphics);
			}
		}
		graphics.setColor(0, 36, 118);
		if (!selectedHolesView) {
			int hole = currentHole;
			if (gameMode == 3) {
				for (int round = 0; round < roundCount; round++) {
					int lastHole = round == roundCount - 1 ? hole : 18;
					for (int h = firstHole; h < lastHole; h++) {
						int color = 5361002;
						String text = new StringBuffer().append("").append(cardData[round * 18 + h]).toString();
						// Cells under and over par get their own colors. The hole still being
						// entered shows the live count from scoreEntry in a third color.
						if (cardData[round * 18 + h] < holePars[h]) {
							color = 8322816;
						} else if (cardData[round * 18 + h] > holePars[h]) {
							color = 16777062;
						}
						if (round == roundCount - 1 && h == currentHole - 1 && this.view.entryActive) {
							text = new StringBuffer().append("").append(scoreEntry.strokes).toString();
							color = 65280;
						}
						if (h < 9) {
							graphics.setColor(color);
							graphics.fillRect(x + 48 + h * 16, 52 + round * 11, 15, 10);
							// Centered in the 15-pixel cell, e.g. a 5-pixel-wide number starts 5
							// pixels in.
							this.view.drawText(text, x + 48 + h * 16 + (15 - textWidth(text, 2)) / 2, 53 + round * 11 + 1, 2, graphics);
						} else {
							graphics.setColor(color);
							graphics.fillRect(x + (h - 9) * 16, 123 + round * 11, 15, 10);
							this.view.drawText(text, x + (h - 9) * 16 + (15 - textWidth(text, 2)) / 2, 124 + round * 11 + 1, 2, graphics);
						}
						// With several rounds the par cells show the full 36 and 35 rather than
						// running totals.
						if (roundCount > 1) {
							this.view.drawText("36", x + 48 + 144 + 2, 42, 3, graphics);
							this.view.drawText("35", x + 144 + 2, 113, 3, graphics);
						} else {
							this.view.drawText(new StringBuffer().append("").append(frontPar).toString(), x + 48 + 144 + 2, 42, 3,
									graphics);
							if (hole >= 10) {
								this.view.drawText(new StringBuffer().append("").append(backPar).toString(), x + 144 + 2, 113, 3,
										graphics);
							}
						}
						this.view.drawText(new StringBuffer().append("").append(frontScores[round]).toString(), x + 48 + 144 + 2,
								53 + round * 11 + 1, 2, graphics);
						if (lastHole >= 10) {
							this.view.drawText(new StringBuffer().append("").append(backScores[round]).toString(), x + 144 + 2,
									124 + round * 11 + 1, 2, graphics);
						}
						int diff;
						// Finished rounds are compared with the full 71. The current round is
						// compared with par so far, e.g. 40 strokes after nine holes with frontPar
						// 36 shows +4.
						if (round < roundCount - 1) {
							diff = frontScores[round] - 36 + backScores[round] - 35;
						} else if (lastHole < 10) {
							diff = frontScores[round] - frontPar;
						} else {
							diff = frontScores[round] - frontPar + backScores[round] - backPar;
						}
						this.view.drawText(new StringBuffer().append(diff > 0 ? "+" : "").append(diff).toString(),
								x + 144 + 25 + 2, 124 + 11 * round + 1, 2, graphics);
					}
				}
				return;
			}
			for (int player = 0; player < playerCount; player++) {
				for (int h = firstHole; h < hole; h++) {
					int color = 5361002;
					String text;
					// Outside modes 1 and 5 a cell holds a mark, not a stroke count: 0 shows "-",
					// -1 shows "X", and anything else shows "O".
					if (gameMode != 5 && gameMode != 1) {
						if (cardData[playerOrder[player] * 18 + h] == 0) {
							text = "-";
						} else if (cardData[playerOrder[player] * 18 + h] == -1) {
							text = "X";
							color = 16777062;
						} else {
							text = "O";
							color = 8322816;
						}
						if (h == currentHole - 1 && this.view.entryActive) {
							text = "-";
							color = 65280;
						}
					} else {
						text = new StringBuffer().append("").append(cardData[playerOrder[player] * 18 + h]).toString();
						if (cardData[playerOrder[player] * 18 + h] < holePars[h]) {
							color = 8322816;
						} else if (cardData[playerOrder[player] * 18 + h] > holePars[h]) {
							color = 16777062;
						}
						if (h == currentHole - 1 && this.view.entryActive) {
							text = new StringBuffer().append("").append(currentStrokes[playerOrder[player]]).toString();
							color = 65280;
						}
					}
					if (h < 9) {
						graphics.setColor(color);
						graphics.fillRect(x + 48 + h * 16, 52 + player * 11, 15, 10);
						this.view.drawText(text, x + 48 + 3 + h * 16 + 2, 53 + player * 11 + 1, 2, graphics);
					} else {
						graphics.setColor(color);
						graphics.fillRect(x + (h - 9) * 16, 123 + player * 11, 15, 10);
						this.view.drawText(text, x + (h - 9) * 16 + 4, 124 + player * 11 + 1, 2, graphics);
					}
				}
			}
			this.view.drawText(new StringBuffer().append("").append(frontPar).toString(), x + 48 + 144 + 2, 43, 3, graphics);
			// The back-nine par and totals appear only once play has reached hole 10.
			if (hole >= 10) {
				this.view.drawText(new StringBuffer().append("").append(backPar).toString(), x + 144 + 2, 114, 3, graphics);
			}
			for (int player = 0; player < playerCount; player++) {
				this.view.drawText(new StringBuffer().append("").append(frontScores[playerOrder[player]]).toString(), x + 48 + 144 + 2,
						53 + player * 11 + 1, 2, graphics);
				if (hole >= 10) {
					this.view.drawText(new StringBuffer().append("").append(backScores[playerOrder[player]]).toString(), x + 144 + 2,
							124 + player * 11 + 1, 2, graphics);
				}
				// Mode 6 shows a plain count instead of a difference to par.
				if (gameMode == 6) {
					int total;
					if (startHalf == 1) {
						total = backScores[playerOrder[player]];
					} else if (hole < 10) {
						total = frontScores[playerOrder[player]];
					} else {
						total = frontScores[playerOrder[player]] + backScores[playerOrder[player]];
					}
					this.view.drawText(new StringBuffer().append("").append(total).toString(), x + 144 + 25 + 2,
							124 + 11 * player + 1, 2, graphics);
				} else {
					int diff;
					// When play starts on the back nine, only back-nine strokes and par count.
					if (startHalf == 1) {
						diff = backScores[playerOrder[player]] - backPar;
					} else if (hole < 10) {
						diff = frontScores[playerOrder[player]] - frontPar;
					} else {
						diff = frontScores[playerOrder[player]] - frontPar + backScores[playerOrder[player]] - backPar;
					}
					if (gameMode == 3) {
						diff = roundDiffs[roundIndex];
					}
					this.view.drawText(new StringBuffer().append(diff > 0 ? "+" : "").append(diff).toString(), x + 144 + 25 + 2,
							124 + 11 * player + 1, 2, graphics);
				}
			}
		} else {
			for (int player = 0; player < playerCount; player++) {
				// lastSelectedIndex is inclusive, and selectedHoles holds 1-based hole numbers,
				// hence the -1 when indexing cardData.
				for (int index = 0; index <= lastSelectedIndex; index++) {
					String text;
					if (gameMode == 5) {
						text = new StringBuffer().append("").append(cardData[playerOrder[player] * 18 + selectedHoles[index] - 1]).toString();
					} else if (cardData[playerOrder[player] * 18 + selectedHoles[index] - 1] == 0) {
						text = "-";
					} else if (cardData[playerOrder[player] * 18 + selectedHoles[index] - 1] == -1) {
						text = "X";
					} else {
						text = "O";
					}
					if (index == currentHole - 1 && this.view.entryActive) {
						text = "-";
					}
					if (selectedHoles[index] - 1 < 9) {
						this.view.drawText(text, x + 48 + 3 + (selectedHoles[index] - 1) * 16 + 2, 53 + player * 11 + 1, 2, graphics);
					} else {
						this.view.drawText(text, x + (selectedHoles[index] - 1 - 9) * 16 + 2, 124 + player * 11 + 1, 2, graphics);
					}
				}
			}
			this.view.drawText(new StringBuffer().append("").append(frontPar).toString(), x + 48 + 144 + 2, 42, 3, graphics);
			if (selectedHoles[lastSelectedIndex] >= 10) {
				this.view.drawText(new StringBuffer().append("").append(backPar).toString(), x + 144 + 2, 113, 3, graphics);
			}
			for (int player = 0; player < playerCount; player++) {
				this.view.drawText(new StringBuffer().append("").append(frontScores[playerOrder[player]]).toString(), x + 48 + 144 + 2,
						53 + player * 11 + 1, 2, graphics);
				if (selectedHoles[lastSelectedIndex] >= 10) {
					this.view.drawText(new StringBuffer().append("").append(backScores[playerOrder[player]]).toString(), x + 144 + 2,
							124 + player * 11 + 1, 2, graphics);
				}
				if (gameMode == 6) {
					int total;
					if (currentHole < 10) {
						total = frontScores[playerOrder[player]];
					} else {
						total = frontScores[playerOrder[player]] + backScores[playerOrder[player]];
					}
					this.view.drawText(new StringBuffer().append("").append(total).toString(), x + 144 + 25 + 2,
							124 + 11 * player + 1, 2, graphics);
				} else {
					int diff;
					if (currentHole < 10) {
						diff = frontScores[playerOrder[player]] - frontPar;
					} else {
						diff = frontScores[playerOrder[player]] - frontPar + backScores[playerOrder[player]] - backPar;
					}
					if (gameMode == 3) {
						diff = roundDiffs[roundIndex];
					}
					this.view.drawText(new StringBuffer().append(diff > 0 ? "+" : "").append(diff).toString(), x + 144 + 25 + 2,
							124 + 11 * player + 1, 2, graphics);
				}
			}
		}
	}
}
