/*
 * Runs one level of play in three modes: 0 works through a difficulty's levels against target
 * scores, 1 chains levels on a clock counting up to a growing limit, and 2 plays one stage against
 * a countdown that scoring extends. A scheduler task drives animation, the clock, automatic falls
 * and held-key repeats, repainting only when dirty is set. Key presses start play, dismiss
 * end-of-level overlays and send moves to the Board; addScore, claimBonus and onGameLost bring
 * results back. Level ends pass through checkLevelEnd to an overlay, then a result window or
 * finishStage, which ranks the total and takes a name.
 */
import javax.microedition.lcdui.Graphics;

import app.MusicPlayer;

public final class LevelScreen extends app.Window {
	private static final String[] startPrompt = {
		"按确认键开始"
	};
	private static final String[] loseMessage = {
		"游戏失败"
	};
	private static final String[] timeUpMessage = {
		"时间到"
	};
	private static final String[] stageClearMessage = {
		"顺利过关"
	};
	private static final String[] challengeWinMessage = {
		"挑战成功"
	};
	private static final jlyz.gameapi.basic.Point statusIconPos = new jlyz.gameapi.basic.Point(133, 18);
	private static final jlyz.gameapi.basic.Point barPos = new jlyz.gameapi.basic.Point(13, 190);
	private static final jlyz.gameapi.basic.Point scoreDigitsPos = new jlyz.gameapi.basic.Point(38, 2);
	private static final jlyz.gameapi.basic.Point bestDigitsPos = new jlyz.gameapi.basic.Point(133, 2);
	private static final jlyz.gameapi.basic.Point levelDigitsPos = new jlyz.gameapi.basic.Point(44, 199);
	private static final jlyz.gameapi.basic.Point timerDigitsPos = new jlyz.gameapi.basic.Point(130, 199);
	private static final jlyz.gameapi.basic.Point progressBarPos = new jlyz.gameapi.basic.Point(11, 188);
	private static final jlyz.gameapi.basic.Point meterPos = new jlyz.gameapi.basic.Point(13, 15);

	private static final jlyz.gameapi.basic.Point overlayPos = new jlyz.gameapi.basic.Point(15, 100);
	private static final jlyz.gameapi.basic.Point dialogPos = new jlyz.gameapi.basic.Point(88, 108);

	private Board board;
	/**
	 * Fires the tick task built in the constructor; it is stopped when a level ends in an overlay
	 * and paused while the in-game menu is open.
	 */
	private jlyz.gameapi.util.TaskScheduler timer;
	private app.TextBox dialog;
	/**
	 * Selects the row of GameResources.roles used for the status icon.
	 */
	int role;
	/**
	 * 0, 1 or 2; chooses the stage table row, how the clock runs, how the bar fills and what ends
	 * a level.
	 */
	private int mode;
	/**
	 * Row into every per-stage GameResources table and into rankings: the difficulty in mode 0, 2
	 * in mode 1, and 3 plus the chosen level in mode 2.
	 */
	private int stageIndex;
	private int fallInterval;     // ticks between automatic moves of the piece
	/**
	 * Seconds shown by the clock; counts down in modes 0 and 2, and up from 0 across all levels in
	 * mode 1.
	 */
	private int countdownSeconds;
	private int totalScore;       // accumulated across all levels in this stage
	private int levelScore;       // score earned in the current level
	private int targetScore;      // threshold to pass the current level
	private int cumulativeTime;   // summed level times in mode 1
	private int bestScore;
	private int maxCombo;
	private int combo;
	/**
	 * Column into the per-stage tables; mode 2 sets it to 0.
	 */
	private int levelIndex;
	/**
	 * Overlay flags; buildScreen shows the first one set in declaration order, and handleMessage
	 * consumes confirm keys for it.
	 */
	private boolean showStart;
	private boolean showLose;
	private boolean showTimeUp;
	private boolean showStageClear;
	private boolean showChallengeWin;
	/**
	 * Direction passed to Board.movePiece for the move key being held, or -1 when none, so the
	 * tick task can repeat it.
	 */
	private int heldKey;
	/**
	 * Ticks a held key has waited; repeats begin once it reaches 6, and each new move press resets
	 * it to 0.
	 */
	private int repeatCount = 0;
	/**
	 * Set when something visible changed; the tick task repaints and clears it at the end of a
	 * tick.
	 */
	private boolean dirty;

	/**
	 * Builds the tick task first, then maps mode and level to a stage row, reads the best score
	 * from that row's first ranking entry and starts the first level.
	 */
	public LevelScreen(int role, int mode, int level) {
		dialog = new app.TextBox(dialogPos, 1, 120, 0, null, GameResources.colorWhite, 2);
		timer = new jlyz.gameapi.util.TaskScheduler(0, 0, 0, -1, 50, null, false);
		timer.addTask(new jlyz.gameapi.util.TickListener("multiTask") {
			int moveTimer;
			int countdownTicks;
			int repeatTicks;
			int animTicks;
			private final LevelScreen owner;

			{
				owner = LevelScreen.this;
				moveTimer = 0;
				countdownTicks = 0;
				repeatTicks = 0;
				animTicks = 0;
			}

			// While the board animates, only the animation advances, so the clock and falls stand
			// still; otherwise the clock steps, then either the piece moves or the fall animation
			// runs. A paused game skips the tick entirely.
			public final void onTick() {
				if (app.GameCanvas.paused) {
					return;
				}
				if (LevelScreen.getBoard(owner).isAnimating()) {
					// The counter is compared before it increases, so the animation advances on
					// every third tick.
					if (animTicks++ == 2) {
						animTicks = 0;
						LevelScreen.setDirty(owner, true);
						LevelScreen.getBoard(owner).advanceAnimation();
					}
				} else {
					// step the clock every 20 ticks
					if (countdownTicks++ == 20) {
						// The check reads the counter before incrementing it, so values 0 through
						// 20 are counted and the clock steps on every 21st tick.
						countdownTicks = 0;
						if (LevelScreen.getMode(owner) == 1) {
							LevelScreen.incrementCountdown(owner);
						} else {
							LevelScreen.decrementCountdown(owner);
						}
						LevelScreen.setDirty(owner, true);
						// Modes 0 and 2 end the level when the countdown reaches 0; mode 1 ends it
						// when the rising clock reaches the summed time of the levels so far. The
						// early return skips the rest of this tick, including falls and the dirty
						// repaint.
						if (LevelScreen.getCountdown(owner) == 0 || LevelScreen.getMode(owner) == 1 && LevelScreen.getCountdown(owner) == LevelScreen.getCumulativeTime(owner)) {
							LevelScreen.triggerLevelEnd(owner);
							return;
						}
					}
					// While isSettled is false the piece falls and takes held-key repeats;
					// otherwise updateFallAnimation runs each tick, and once it returns true
					// step() is called instead of repainting.
					if (!LevelScreen.getBoard(owner).isSettled()) {
						// automatic fall, then repeat of a held key
						if (moveTimer++ >= LevelScreen.getTimeLimit(owner)) {
							// moveTimer is also compared before it increases, so with fallInterval
							// 4 the calls see 0 to 4 and the piece moves on every fifth tick;
							// direction 1 is the same one the down key sends.
							moveTimer = 0;
							if (LevelScreen.getBoard(owner).movePiece(1)) {
								LevelScreen.setDirty(owner, true);
							}
						}
						if (LevelScreen.getHeldKey(owner) != -1) {
							// After a new press, six ticks raise repeatCount to 6 before any
							// repeat; from then on the held move repeats on every second tick.
							if (LevelScreen.getRepeatCount(owner) != 6) {
								// wait before first hold-repeat kicks in
								LevelScreen.incrementRepeatCount(owner);
							} else if (repeatTicks++ == 1) {
								repeatTicks = 0;
								// don't double-trigger the same frame we auto-fell
								if ((moveTimer != 0 || LevelScreen.getHeldKey(owner) != 1) && LevelScreen.getBoard(owner).movePiece(LevelScreen.getHeldKey(owner))) {
									LevelScreen.setDirty(owner, true);
								}
							}
						}
					} else if (!LevelScreen.getBoard(owner).updateFallAnimation()) {
						LevelScreen.setDirty(owner, true);
					} else {
						// fall animation finished: let the board go on
						LevelScreen.getBoard(owner).step();
					}
				}
				if (LevelScreen.isDirty(owner)) {
					LevelScreen.redraw(owner);
					LevelScreen.setDirty(owner, false);
				}
			}

			// Clears the fall and clock counters and the repeat delay, so a restarted timer begins
			// with full intervals.
			public final void onStop() {
				moveTimer = 0;
				countdownTicks = 0;
				LevelScreen.setRepeatCount(owner, 0);
			}
		});
		board = new Board(this, 12, 2, 10);
		this.role = role;
		this.mode = mode;
		levelIndex = level;
		// Mode 2 turns the chosen level into its own stage row, so its single level is column 0.
		if (this.mode == 0) {
			stageIndex = GameResources.difficulty;
		} else if (this.mode == 1) {
			stageIndex = 2;
		} else if (this.mode == 2) {
			stageIndex = 3 + levelIndex;
			levelIndex = 0;
		}
		totalScore = 0;
		// insertScore keeps each rankings row in descending order, so entry 0 holds the best score
		// for this stage.
		bestScore = GameResources.rankings[stageIndex][0].code;
		initLevel();
	}

	/**
	 * Resets everything per level from the stage tables (fall speed, board contents, clock,
	 * overlays, level score and combo), then shows the start prompt. totalScore is left alone, so
	 * it carries across levels.
	 */
	private void initLevel() {
		GameResources.loadBackground();
		// speedLevels holds values from 1, so subtracting 1 turns it into an index into
		// fallIntervals.
		fallInterval = GameResources.fallIntervals[GameResources.speedLevels[stageIndex][levelIndex] - 1];
		board.loadState(GameResources.codeCounts[stageIndex][levelIndex]);
		// Mode 1 counts up from 0 toward cumulativeTime, which starts as this level's time; the
		// other modes count down from it.
		if (mode == 1) {
			cumulativeTime = GameResources.levelTimes[stageIndex][levelIndex];
			countdownSeconds = 0;
		} else {
			countdownSeconds = GameResources.levelTimes[stageIndex][levelIndex];
		}
		showStart = true;
		showLose = false;
		showTimeUp = false;
		showStageClear = false;
		showChallengeWin = false;
		heldKey = -1;
		dirty = false;
		levelScore = 0;
		combo = 0;
		maxCombo = 0;
		board.reset();
		// Only mode 0 has a target score, prefilled bottom rows and a briefing window; the other
		// modes go straight to the start prompt.
		if (mode != 0) {
			return;
		}
		// targetScore is set only here, which is why drawScores divides by it only in mode 0.
		targetScore = GameResources.targetScores[stageIndex][levelIndex];
		board.fillBottomRows(GameResources.bottomFillLevels[stageIndex][levelIndex]);
		// Briefing window showing the level name, time limit and target score; key 5, 14 or 15
		// dismisses it through wakeUp.
		new app.Window() {
			private final LevelScreen owner;

			{
				owner = LevelScreen.this;
			}

			protected final void buildScreen() {
				GameResources.background.draw(graphics);
				GameResources.title.draw(graphics);
				// Levels are labelled in groups of four: levelIndex 6 gives 6/4+1 = 2 and 6%4+1 =
				// 3, so the label reads 2_3.
				GameResources.infoFrame.setLines(new String[] {
					(new StringBuffer()).append("Level ：").append(Integer.toString(LevelScreen.getLevelIndex(owner) / 4 + 1)).append("_").append(Integer.toString(LevelScreen.getLevelIndex(owner) % 4 + 1)).toString()
				});
				GameResources.infoFrame.paint(graphics);
				GameResources.select.drawAt(graphics, new jlyz.gameapi.basic.Point(42, 46));
				app.TextBox tipBox;
				(tipBox = new app.TextBox(new jlyz.gameapi.basic.Point(88, 49), 1, 120, 0, null, GameResources.colorWhite, 2)).setLines(new String[] {
					"过关提示"
				});
				tipBox.paint(graphics);
				GameResources.selectFrame.draw(graphics);
				app.TextBox infoBox;
				(infoBox = new app.TextBox(new jlyz.gameapi.basic.Point(88, 90), 4, 120, 3, null, GameResources.colorWhite, 2)).setLines(new String[] {
					(new StringBuffer()).append(GameResources.achievementNames[LevelScreen.getLevelIndex(owner) / 4]).append(LevelScreen.getLevelIndex(owner) % 4 + 1).toString(), (new StringBuffer()).append("时间：").append(GameResources.levelTimes[LevelScreen.getStageIndex(owner)][LevelScreen.getLevelIndex(owner)]).append("秒").toString(), "达成如下条件", (new StringBuffer()).append("得分：").append(GameResources.targetScores[LevelScreen.getStageIndex(owner)][LevelScreen.getLevelIndex(owner)]).toString()
				});
				infoBox.paint(graphics);
				GameResources.softLabel.setLines(GameResources.startLabels);
				GameResources.softButton.draw(graphics);
				GameResources.softLabel.paint(graphics);
			}

			protected final boolean handleMessage(app.Message msg) {
				if (msg.type == app.Message.MSG_SYS_KEYPRESSED) {
					switch (msg.value) {
					case 5:
					case 14:
					case 15:
						wakeUp();
						msg.markHandled();
						return true;
					default:
						return false;
					}
				}
				return false;
			}
		}.close();
	}

	/**
	 * Moves to the next level column. Mode 0 reinitialises the board or, after the last column,
	 * marks the difficulty done and closes the stage; mode 1 keeps the board running, swapping in
	 * the next level's speed and codes and adding its time to the limit; mode 2 changes only the
	 * index.
	 */
	private void advanceLevel() {
		levelIndex++;
		if (mode == 0) {
			if (levelIndex == GameResources.levelTimes[stageIndex].length) {
				// In level mode stageIndex is the difficulty, whose last level is now cleared.
				GameResources.difficultyDone[stageIndex] = true;
				finishStage();
				return;
			} else {
				initLevel();
				return;
			}
		}
		if (mode == 1) {
			if (levelIndex == GameResources.levelTimes[stageIndex].length) {
				timer.stop();
				showChallengeWin = true;
				invalidate();
				return;
			}
			// countdownSeconds is not reset, so the mode 1 clock keeps rising; with level times 60
			// and 45, the second level ends when the clock reaches 105.
			fallInterval = GameResources.fallIntervals[GameResources.speedLevels[stageIndex][levelIndex] - 1];
			cumulativeTime += GameResources.levelTimes[stageIndex][levelIndex];
			board.loadState(GameResources.codeCounts[stageIndex][levelIndex]);
			GameResources.loadBackground();
		}
	}

	/**
	 * Mode 0 loses below targetScore and otherwise shows stage clear, mode 2 shows time up, and
	 * mode 1 moves straight on to the next level.
	 */
	private void checkLevelEnd() {
		if (mode == 0) {
			if (levelScore < targetScore) {
				onGameLost();
				return;
			} else {
				timer.stop();
				showStageClear = true;
				invalidate();
				return;
			}
		}
		if (mode == 2) {
			timer.stop();
			showTimeUp = true;
			invalidate();
			return;
		} else {
			advanceLevel();
			return;
		}
	}

	/**
	 * Stops play and raises the lose overlay; the next confirm key goes on to finishStage.
	 */
	final void onGameLost() {
		timer.stop();
		showLose = true;
		invalidate();
	}

	/**
	 * Ends the stage run: banks the last level's score, may unlock a reward, then opens the
	 * ranking screen and wakes this screen.
	 */
	final void finishStage() {
		// In mode 0 after the last level, showLevelResult already added levelScore before
		// advanceLevel got here, so adding it again would count it twice.
		if (mode != 0 || levelIndex != GameResources.levelTimes[stageIndex].length) {
			totalScore += levelScore;
		}
		// Clearing every mode 1 level unlocks slot 2; reaching the stage's bonus score in mode 2
		// unlocks the slot of that stage row. Each unlock is guarded by its flag and raises
		// Main.backgroundCount.
		if (mode == 1 && levelIndex == GameResources.levelTimes[stageIndex].length && !GameResources.unlocked[2]) {
			GameResources.unlocked[2] = true;
			Main.backgroundCount++;
		} else if (mode == 2 && totalScore >= GameResources.bonusScores[stageIndex - 3] && !GameResources.unlocked[stageIndex]) {
			GameResources.unlocked[stageIndex] = true;
			Main.backgroundCount++;
		}
		// The ranking window inserts totalScore as it is created and, when the score places, puts
		// a text input on that row, 18 pixels per row below leftPos.
		new RankingScreen(stageIndex) {
			private int slot;
			private app.TextInput input;
			private final LevelScreen owner;

			{
				owner = LevelScreen.this;
				slot = insertScore();
				input = new app.TextInput(4, leftPos.plus(0, slot * 18), GameResources.cursor, null, GameResources.colorWhite);
			}

			protected final void buildScreen() {
				GameResources.background.draw(graphics);
				GameResources.title.draw(graphics);
				GameResources.infoFrame.paint(graphics);
				GameResources.select.drawAt(graphics, titleRowPos);
				titleBox.paint(graphics);
				GameResources.selectFrame.draw(graphics);
				for (int i = 0; i < 4; i++) {
					GameResources.line.drawAt(graphics, linePos.plus(0, i * 18));
				}
				leftBox.paint(graphics);
				rightBox.paint(graphics);
				if (slot != -1) {
					input.paint(graphics);
				}
				GameResources.softLabel.setLines(GameResources.confirmLabels);
				GameResources.softButton.draw(graphics);
				GameResources.softLabel.paint(graphics);
			}

			protected final boolean handleMessage(app.Message msg) {
				if (msg.type == app.Message.MSG_SYS_KEYPRESSED) {
					switch (msg.value) {
					case 14:
					case 15:
						// With a placed score, confirm closes the window only once getText returns
						// non-null; GameStorage.save still runs on every confirm press.
						if (slot != -1) {
							String text;
							if ((text = input.getText()) != null) {
								GameResources.rankings[LevelScreen.getStageIndex(owner)][slot].text = text;
								input.stop();
								Main.enableInput();
								wakeUp();
							}
						} else {
							input.stop();
							Main.enableInput();
							wakeUp();
						}
						GameStorage.save();
						break;
					default:
						input.pressKey(msg.value);
						invalidate();
						break;
					}
					msg.markHandled();
					return true;
				}
				return false;
			}

			// Finds the first entry scoring below totalScore, shifts lower entries down one place
			// (dropping the last) and writes the total with a null name. Equal scores stay above:
			// with codes 500, 300, 100, a total of 300 lands at index 2. Returns -1 when the total
			// beats none.
			private int insertScore() {
				int index;
				for (index = 0; index < GameResources.rankings[LevelScreen.getStageIndex(owner)].length && LevelScreen.getTotalScore(owner) <= GameResources.rankings[LevelScreen.getStageIndex(owner)][index].code; index++) {
					;
				}
				if (index == GameResources.rankings[LevelScreen.getStageIndex(owner)].length) {
					return -1;
				}
				for (int i = GameResources.rankings[LevelScreen.getStageIndex(owner)].length - 1; i > index; i--) {
					GameResources.rankings[LevelScreen.getStageIndex(owner)][i].text = GameResources.rankings[LevelScreen.getStageIndex(owner)][i - 1].text;
					GameResources.rankings[LevelScreen.getStageIndex(owner)][i].code = GameResources.rankings[LevelScreen.getStageIndex(owner)][i - 1].code;
				}
				GameResources.rankings[LevelScreen.getStageIndex(owner)][index].text = null;
				GameResources.rankings[LevelScreen.getStageIndex(owner)][index].code = LevelScreen.getTotalScore(owner);
				refreshLabels();
				rightBox.setLine(Integer.toString(LevelScreen.getTotalScore(owner)), index);
				return index;
			}
		}.close();
		wakeUp();
	}

	/**
	 * Spends combo in the highest tier it reaches and adds that tier's points: 30 gives 1000, 50
	 * gives 2000, 100 gives 4000. A combo of 57 becomes 7, levelScore gains 2000 and 2 is
	 * returned; below 30 nothing changes and 0 is returned.
	 */
	final int claimBonus() {
		if (combo < 30) {
			return 0;
		}
		if (combo < 50) {
			combo -= 30;
			levelScore += 1000;
			return 1;
		}
		if (combo < 100) {
			combo -= 50;
			levelScore += 2000;
			return 2;
		} else {
			combo -= 100;
			levelScore += 4000;
			return 3;
		}
	}

	/**
	 * cleared 0 and 1 are flat awards of 20 and 30 points with no combo, time or chain effect;
	 * larger counts go through the full formula below.
	 */
	final void addScore(int cleared, int chain, int extra, boolean bonus) {
		if (cleared == 0) {
			levelScore += 20;
			return;
		}
		if (cleared == 1) {
			levelScore += 30;
			return;
		}
		// Mode 2 earns back one second per scoring clear, or three when chained.
		if (mode == 2) {
			countdownSeconds++;
			if (chain > 1) {
				countdownSeconds += 2;
			}
		}
		// Combo grows in modes 1 and 2, and in mode 0 from the fifth level on. The cap is checked
		// before adding, so a combo of 99 can reach 103; drawMeter and claimBonus treat any value
		// of 100 or more as the top tier.
		if ((mode != 0 || levelIndex >= 4) && combo < 100) {
			combo++;
			if (cleared > 4) {
				combo++;
			}
			if (chain > 1) {
				combo++;
			}
			if (bonus) {
				combo++;
			}
		}
		// maxCombo records the longest chain, not the combo count, and is shown in the level
		// result.
		if (chain > maxCombo) {
			maxCombo = chain;
		}
		// The multiplier doubles once per chain step, giving 2 to the power of chain for chain 1
		// or more, and 2 for chain 0 or less.
		int multiplier = 2;
		while (--chain > 0) {
			multiplier *= 2;
		}
		if (bonus) {
			multiplier *= 3;
		}
		// Example: cleared 3, extra 1, chain 3 and bonus give (3+1)*25*(8*3) = 2400 points.
		levelScore += (cleared + extra) * 25 * multiplier;
	}

	/**
	 * Mode 1 restarts from its first level; totalScore is kept.
	 */
	final void retryLevel() {
		timer.stop();
		if (mode == 1) {
			levelIndex = 0;
		}
		initLevel();
	}

	final void exitToMenu() {
		timer.stop();
		wakeUp();
		GameResources.loadBackground();
	}

	/**
	 * Clearing heldKey stops a move held when the menu opened from repeating once play resumes.
	 */
	final void freezeTimer() {
		heldKey = -1;
		timer.setPaused(true);
	}

	final void unfreezeTimer() {
		heldKey = -1;
		timer.setPaused(false);
	}

	/**
	 * Banks the level score, records the furthest level reached for the current difficulty and
	 * shows the level statistics; confirm saves, advances and wakes.
	 */
	private void showLevelResult() {
		totalScore += levelScore;
		// levelsReached records how many levels of the current stage have been reached.
		if (levelIndex >= GameResources.levelsReached[GameResources.difficulty]) {
			// levelsReached only grows: clearing levelIndex 5 stores 6 unless the stored value is
			// already higher.
			GameResources.levelsReached[GameResources.difficulty] = levelIndex + 1;
		}
		new app.Window() {
			private final LevelScreen owner;

			{
				owner = LevelScreen.this;
			}

			protected final void buildScreen() {
				GameResources.background.draw(graphics);
				GameResources.title.draw(graphics);
				GameResources.infoFrame.setLines(new String[] {
					(new StringBuffer()).append("Level ：").append(Integer.toString(LevelScreen.getLevelIndex(owner) / 4 + 1)).append("_").append(Integer.toString(LevelScreen.getLevelIndex(owner) % 4 + 1)).toString()
				});
				GameResources.infoFrame.paint(graphics);
				GameResources.select.drawAt(graphics, new jlyz.gameapi.basic.Point(42, 46));
				app.TextBox tipBox;
				(tipBox = new app.TextBox(new jlyz.gameapi.basic.Point(88, 49), 1, 120, 0, null, GameResources.colorWhite, 2)).setLines(new String[] {
					"过关统计"
				});
				tipBox.paint(graphics);
				GameResources.selectFrame.draw(graphics);
				app.TextBox infoBox;
				(infoBox = new app.TextBox(new jlyz.gameapi.basic.Point(88, 90), 4, 120, 3, null, GameResources.colorWhite, 2)).setLines(new String[] {
					(new StringBuffer()).append(GameResources.achievementNames[LevelScreen.getLevelIndex(owner) / 4]).append(LevelScreen.getLevelIndex(owner) % 4 + 1).toString(), (new StringBuffer()).append("得分：").append(LevelScreen.getLevelScore(owner)).toString(), (new StringBuffer()).append("总分：").append(LevelScreen.getTotalScore(owner)).toString(), (new StringBuffer()).append("最大连击：").append(LevelScreen.getMaxCombo(owner)).toString()
				});
				infoBox.paint(graphics);
				GameResources.softLabel.setLines(new String[] {
					"继续"
				});
				GameResources.softButton.draw(graphics);
				GameResources.softLabel.paint(graphics);
			}

			protected final boolean handleMessage(app.Message msg) {
				if (msg.type == app.Message.MSG_SYS_KEYPRESSED) {
					switch (msg.value) {
					case 5:
					case 14:
					case 15:
						GameStorage.save();
						// advanceLevel runs before wakeUp, so the next level, or finishStage after
						// the last, is prepared first.
						LevelScreen.triggerAdvance(owner);
						wakeUp();
						msg.markHandled();
						return true;
					default:
						return false;
					}
				}
				return false;
			}
		}.close();
	}

	/**
	 * Draws the HUD every frame, then at most one overlay in the order start, lose, time up, stage
	 * clear, challenge win; the board is painted only when no overlay shows.
	 */
	protected final void buildScreen() {
		MusicPlayer.play("game", GameResources.soundLevel, Main.nextRandom());
		graphics.setClip(0, 0, 176, 208);
		drawBackground(graphics);
		drawTimer(graphics);
		drawScores(graphics);
		drawLevelNumber(graphics);
		drawMeter(graphics);
		drawControls(graphics);
		if (showStart) {
			GameResources.title.drawAt(graphics, overlayPos);
			graphics.setClip(0, 0, 176, 208);
			dialog.setLines(startPrompt);
			dialog.paint(graphics);
			return;
		}
		if (showLose) {
			GameResources.title.drawAt(graphics, overlayPos);
			graphics.setClip(0, 0, 176, 208);
			dialog.setLines(loseMessage);
			dialog.paint(graphics);
			return;
		}
		if (showTimeUp) {
			GameResources.title.drawAt(graphics, overlayPos);
			graphics.setClip(0, 0, 176, 208);
			dialog.setLines(timeUpMessage);
			dialog.paint(graphics);
			return;
		}
		if (showStageClear) {
			GameResources.title.drawAt(graphics, overlayPos);
			graphics.setClip(0, 0, 176, 208);
			dialog.setLines(stageClearMessage);
			dialog.paint(graphics);
			return;
		}
		if (showChallengeWin) {
			GameResources.title.drawAt(graphics, overlayPos);
			graphics.setClip(0, 0, 176, 208);
			dialog.setLines(challengeWinMessage);
			dialog.paint(graphics);
		} else {
			board.paint(graphics);
		}
	}

	/**
	 * A backgroundOn value of 1 draws the image; any other value fills the screen black.
	 */
	private void drawBackground(Graphics graphics) {
		if (GameResources.backgroundOn == 1) {
			GameResources.background.draw(graphics);
		} else {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
		}
		GameResources.frame.draw(graphics);
	}

	/**
	 * Clamps to 0..5999 seconds and draws minutes, glyph 10, then two second digits, with a
	 * tens-of-minutes digit only from 600 on: 754 draws 1, 2, glyph 10, 3, 4. Below 600 the first
	 * position stays empty.
	 */
	private void drawTimer(Graphics graphics) {
		int seconds;
		if ((seconds = countdownSeconds) >= 6000) {
			seconds = 5999;
		} else if (seconds < 0) {
			seconds = 0;
		}
		if (seconds >= 600) {
			GameResources.numbers[seconds / 600].drawAt(graphics, timerDigitsPos);
			seconds %= 600;
		}
		GameResources.numbers[seconds / 60].drawAt(graphics, timerDigitsPos.plus(7, 0));
		int rem = seconds % 60;
		GameResources.numbers[10].drawAt(graphics, timerDigitsPos.plus(14, 0));
		GameResources.numbers[rem / 10].drawAt(graphics, timerDigitsPos.plus(21, 0));
		int ones = rem % 10;
		GameResources.numbers[ones].drawAt(graphics, timerDigitsPos.plus(28, 0));
	}

	/**
	 * Draws a progress bar up to 150 pixels wide with a marker at its end, then the running total
	 * and the best score as six zero-padded digits.
	 */
	private void drawScores(Graphics graphics) {
		int[] places = {100000, 10000, 1000, 100, 10, 1};
		int bar;
		// Mode 0 fills by score toward the target (600 of 1000 gives 90). Mode 2 fills by seconds
		// left against the level time and is clamped, since clears can add time beyond it.
		if (mode == 0) {
			bar = levelScore * 150 / targetScore;
		} else if (mode == 2) {
			bar = countdownSeconds * 150 / GameResources.levelTimes[stageIndex][levelIndex];
		} else {
			// Mode 1 subtracts earlier levels' times from the rising clock to get the seconds
			// spent in this level. After the challenge win, levelIndex equals the table length, so
			// the last level's time is used instead.
			int remaining = countdownSeconds;
			for (int idx = 0; idx < levelIndex; idx++) {
				remaining -= GameResources.levelTimes[stageIndex][idx];
			}
			int index = levelIndex;
			if (showChallengeWin) {
				index--;
			}
			bar = remaining * 150 / GameResources.levelTimes[stageIndex][index];
		}
		if (bar > 150) {
			bar = 150;
		}
		GameResources.score.drawInRegion(graphics, barPos, new jlyz.gameapi.basic.Rect(barPos.getX(), barPos.getY(), bar, 5));
		GameResources.cursor.drawAt(graphics, new jlyz.gameapi.basic.Point(progressBarPos.getX() + bar, progressBarPos.getY()));
		int total = totalScore + levelScore;
		// Place values split the total into digits: 4321 draws 0, 0, 4, 3, 2, 1.
		for (int i = 0; i < 6; i++) {
			GameResources.numbers[total / places[i]].drawAt(graphics, scoreDigitsPos.plus(7 * i, 0));
			total %= places[i];
		}
		// The best shown is the higher of the stored best and the current running total.
		int best = bestScore > totalScore + levelScore ? bestScore : totalScore + levelScore;
		for (int i = 0; i < 6; i++) {
			GameResources.numbers[best / places[i]].drawAt(graphics, bestDigitsPos.plus(7 * i, 0));
			best %= places[i];
		}
	}

	/**
	 * Mode 2 shows a fixed glyph sequence per stage row (9 0, 1 8 0, or 3 6 0); mode 1 shows
	 * levelIndex+1 as two digits; mode 0 shows group and position with glyph 11 between them, so
	 * levelIndex 6 draws 2, 11, 3.
	 */
	private void drawLevelNumber(Graphics graphics) {
		if (mode == 2) {
			if (stageIndex == 3) {
				GameResources.numbers[9].drawAt(graphics, levelDigitsPos);
				GameResources.numbers[0].drawAt(graphics, levelDigitsPos.plus(7, 0));
				return;
			}
			if (stageIndex == 4) {
				GameResources.numbers[1].drawAt(graphics, levelDigitsPos);
				GameResources.numbers[8].drawAt(graphics, levelDigitsPos.plus(7, 0));
				GameResources.numbers[0].drawAt(graphics, levelDigitsPos.plus(14, 0));
				return;
			}
			GameResources.numbers[3].drawAt(graphics, levelDigitsPos);
			GameResources.numbers[6].drawAt(graphics, levelDigitsPos.plus(7, 0));
			GameResources.numbers[0].drawAt(graphics, levelDigitsPos.plus(14, 0));
			return;
		}
		if (mode == 1) {
			GameResources.numbers[(levelIndex + 1) / 10].drawAt(graphics, levelDigitsPos);
			GameResources.numbers[(levelIndex + 1) % 10].drawAt(graphics, levelDigitsPos.plus(7, 0));
		} else {
			int tens = levelIndex / 4 + 1;
			int ones = levelIndex % 4 + 1;
			GameResources.numbers[tens].drawAt(graphics, levelDigitsPos);
			GameResources.numbers[11].drawAt(graphics, levelDigitsPos.plus(7, 0));
			GameResources.numbers[ones].drawAt(graphics, levelDigitsPos.plus(14, 0));
		}
	}

	/**
	 * Maps combo to a width of 0 to 151 in pieces that meet the claimBonus tiers: 29 gives 49, 30
	 * gives 51, 50 gives 101, 99 gives 150, and 100 or more gives 151.
	 */
	private void drawMeter(Graphics graphics) {
		int meter;
		if (combo >= 100) {
			meter = 151;
		} else if (combo >= 50) {
			meter = combo + 51;
		} else if (combo >= 30) {
			meter = combo * 5 / 2 - 24;
		} else {
			meter = combo * 51 / 30;
		}
		GameResources.power.drawClipped(graphics, new jlyz.gameapi.basic.Rect(meterPos.getX(), meterPos.getY(), meter, 11));
	}

	/**
	 * Icon 0 is normal, 1 while board.eraseStep is not -1, and 2 once lost; icon 3 is drawn over
	 * it while dropStep is not -1 or on stage clear.
	 */
	private void drawControls(Graphics graphics) {
		int index = 0;
		if (board.eraseStep != -1) {
			index = 1;
		}
		if (showLose) {
			index = 2;
		}
		GameResources.roles[role][index].drawAt(graphics, statusIconPos);
		if (board.dropStep != -1 || showStageClear) {
			GameResources.roles[role][3].drawAt(graphics, statusIconPos);
		}
	}

	/**
	 * While an overlay shows, only keys 14 and 5 act on it and other keys are left unhandled. The
	 * start overlay starts the timer; lose, time up and challenge win go to finishStage; stage
	 * clear goes to the result window.
	 */
	protected final boolean handleMessage(app.Message msg) {
		if (msg.type == app.Message.MSG_SYS_KEYPRESSED) {
			if (showStart) {
				if (msg.value != 14 && msg.value != 5) {
					return false;
				}
				showStart = false;
				timer.start();
				msg.markHandled();
				dirty = true;
				return true;
			}
			if (showLose) {
				if (msg.value != 14 && msg.value != 5) {
					return false;
				}
				showLose = false;
				finishStage();
				msg.markHandled();
				return true;
			}
			if (showTimeUp) {
				if (msg.value != 14 && msg.value != 5) {
					return false;
				}
				showTimeUp = false;
				finishStage();
				msg.markHandled();
				return true;
			}
			if (showStageClear) {
				if (msg.value != 14 && msg.value != 5) {
					return false;
				}
				showStageClear = false;
				showLevelResult();
				msg.markHandled();
				return true;
			}
			if (showChallengeWin) {
				if (msg.value != 14 && msg.value != 5) {
					return false;
				}
				showChallengeWin = false;
				finishStage();
				msg.markHandled();
				return true;
			}
			// Move keys act once on press and record heldKey, leaving repeats to the tick task;
			// pressing the key already held does nothing. Rotations clear heldKey, so a held move
			// stops after rotating.
			switch (msg.value) {
			case 5:
			case 14:
				if (!board.isFinished()) {
					heldKey = -1;
					if (board.rotateRight()) {
						dirty = true;
					}
				}
				break;
			case 2:
			case 10:
				if (!board.isFinished()) {
					heldKey = -1;
					if (board.rotateLeft()) {
						dirty = true;
					}
				}
				break;
			case 8:
			case 11:
				// Direction 1 matches the automatic fall in the tick task.
				if (!board.isFinished() && heldKey != 1) {
					if (board.movePiece(1)) {
						dirty = true;
					}
					heldKey = 1;
					repeatCount = 0;
				}
				break;
			case 6:
			case 13:
				if (!board.isFinished() && heldKey != 3) {
					if (board.movePiece(3)) {
						dirty = true;
					}
					heldKey = 3;
					repeatCount = 0;
				}
				break;
			case 4:
			case 12:
				if (!board.isFinished() && heldKey != 2) {
					if (board.movePiece(2)) {
						dirty = true;
					}
					heldKey = 2;
					repeatCount = 0;
				}
				break;
			// Key 0 calls usePowerUp without the isFinished check the other keys make, and always
			// repaints.
			case 0:
				board.usePowerUp();
				dirty = true;
				break;
			// Freezing first stops ticks and held repeats while the menu is open.
			case 15:
				freezeTimer();
				new MenuScreen(this).close();
				break;
			default:
				break;
			}
			msg.markHandled();
			return true;
		}
		// A type 4 message for any move key clears heldKey, ending its tick-driven repeat; every
		// type 4 message is marked handled.
		if (msg.type == 4) {
			switch (msg.value) {
			case 8:
			case 11:
			case 6:
			case 13:
			case 4:
			case 12:
				heldKey = -1;
				break;
			}
			msg.markHandled();
			return true;
		}
		return false;
	}

	/**
	 * Static accessors let the anonymous tick task and windows reach this screen's private state
	 * through their owner reference.
	 */
	static final Board getBoard(LevelScreen instance) {
		return instance.board;
	}

	static final boolean setDirty(LevelScreen instance, boolean value) {
		return instance.dirty = value;
	}

	static final int getMode(LevelScreen instance) {
		return instance.mode;
	}

	/**
	 * Returns the value before the change; the tick task ignores it.
	 */
	static final int incrementCountdown(LevelScreen instance) {
		return instance.countdownSeconds++;
	}

	static final int decrementCountdown(LevelScreen instance) {
		return instance.countdownSeconds--;
	}

	static final int getCountdown(LevelScreen instance) {
		return instance.countdownSeconds;
	}

	static final int getCumulativeTime(LevelScreen instance) {
		return instance.cumulativeTime;
	}

	static final void triggerLevelEnd(LevelScreen instance) {
		instance.checkLevelEnd();
	}

	static final int getTimeLimit(LevelScreen instance) {
		return instance.fallInterval;
	}

	static final int getHeldKey(LevelScreen instance) {
		return instance.heldKey;
	}

	static final int getRepeatCount(LevelScreen instance) {
		return instance.repeatCount;
	}

	static final int incrementRepeatCount(LevelScreen instance) {
		return instance.repeatCount++;
	}

	static final boolean isDirty(LevelScreen instance) {
		return instance.dirty;
	}

	static final void redraw(LevelScreen instance) {
		instance.invalidate();
	}

	static final int setRepeatCount(LevelScreen instance, int value) {
		return instance.repeatCount = value;
	}

	static final int getLevelIndex(LevelScreen instance) {
		return instance.levelIndex;
	}

	static final int getStageIndex(LevelScreen instance) {
		return instance.stageIndex;
	}

	static final int getLevelScore(LevelScreen instance) {
		return instance.levelScore;
	}

	static final int getTotalScore(LevelScreen instance) {
		return instance.totalScore;
	}

	static final int getMaxCombo(LevelScreen instance) {
		return instance.maxCombo;
	}

	static final void triggerAdvance(LevelScreen instance) {
		instance.advanceLevel();
	}

}
