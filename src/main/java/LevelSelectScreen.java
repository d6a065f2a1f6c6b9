/*
 * Lets the player pick a stage and one of its four sub-levels, then starts that level. Two Cyclers
 * address a flat level number, stage * 4 + sub. That number is compared with
 * GameResources.levelsReached for the current difficulty, both to mask locked rows and to refuse
 * starting them. Every picker change in handleMessage goes through refreshLevelInfo and then
 * invalidate, so the labels and cursor are redrawn together. The constructor also rewrites the
 * shared info frame and soft-key labels.
 */
import app.Cycler;
import app.GameCanvas;
import app.Message;
import app.TextBox;
import app.Window;
import jlyz.gameapi.basic.Point;

final class LevelSelectScreen extends Window {
    private static final String[] levelTitle = new String[] { "关卡选择" };
    private static final String subLevelPrefix = "子关卡 ";
    /**
     * Indexed by stage for the heading and by 0 to 3 for the sub-level rows; with six entries it
     * limits the stage count to six.
     */
    private static final String[] numerals = new String[] { "一", "二", "三", "四", "五", "六" };
    private static final Point titleRowPos = new Point(42, 46);
    private static final Point subTitlePos = new Point(88, 49);
    private static final Point subIconPos = new Point(88, 83);
    private static final Point subRowPos = new Point(42, 80);
    private static final Point subLabelPos = new Point(40, 78);
    private static final Point leftArrowPos = new Point(31, 50);
    private static final Point rightArrowPos = new Point(138, 50);
    /**
     * These two windows are sent a destroy message once a level is started from here.
     */
    private Window passScreen;
    private Window failScreen;
    /**
     * Passed unchanged as the first argument of every LevelScreen started here.
     */
    private int levelIndex;
    private Cycler levelPicker;
    private Cycler subLevelPicker;
    private TextBox levelLabel;
    private TextBox subLevelLabels;

    LevelSelectScreen(final int levelIndex, final Window passScreen, final Window failScreen) {
        this.levelIndex = levelIndex;
        this.passScreen = passScreen;
        this.failScreen = failScreen;
        GameResources.infoFrame.setLines(LevelSelectScreen.levelTitle);
        this.levelLabel = new TextBox(LevelSelectScreen.subTitlePos, 1, 120, 0, null, GameResources.colorWhite, 2);
        // Placeholder line, filled by refreshLevelInfo at the end of the constructor once both
        // pickers exist.
        this.levelLabel.setLines(new String[1]);
        // Gives one entry per group of four levels. Integer division drops any remainder, so 22
        // levels give five stages and the last two levels cannot be picked here. refreshLevelInfo
        // also indexes achievementNames with this index.
        this.levelPicker = new Cycler(GameResources.levelCounts[GameResources.difficulty] / 4);
        this.subLevelPicker = new Cycler(4);
        this.subLevelLabels = new TextBox(LevelSelectScreen.subIconPos, 4, 80, 8, null, GameResources.colorWhite, 2);
        this.subLevelLabels.setLines(new String[4]);
        GameResources.softLabel.setLines(GameResources.selectLabels);
        GameResources.softLabelRight.setLines(GameResources.backLabels);
        this.refreshLevelInfo();
    }

    protected final void buildScreen() {
        GameResources.background.draw(this.graphics);
        GameResources.title.draw(this.graphics);
        GameResources.infoFrame.paint(this.graphics);
        GameResources.arrowSprite.drawAt(this.graphics, LevelSelectScreen.leftArrowPos);
        GameResources.arrowSpriteShifted.drawAt(this.graphics, LevelSelectScreen.rightArrowPos);
        GameResources.select.drawAt(this.graphics, LevelSelectScreen.titleRowPos);
        this.levelLabel.paint(this.graphics);
        // Draws four row backgrounds spaced 24 pixels down from subRowPos, at y 80, 104, 128 and
        // 152.
        for (int i = 0; i < 4; ++i) {
            GameResources.select.drawAt(this.graphics, LevelSelectScreen.subRowPos.plus(0, i * 24));
        }
        this.subLevelLabels.paint(this.graphics);
        // The cursor cycles through three animation frames by tick count and sits 2 pixels left of
        // and above the selected row; for example, sub-level 2 gives (40, 126).
        GameResources.sframes[Main.getFrame() % 3].drawAt(this.graphics, LevelSelectScreen.subLabelPos.plus(0, this.subLevelPicker.getIndex() * 24));
        GameResources.softButton.draw(this.graphics);
        GameResources.softLabel.paint(this.graphics);
        GameResources.softButtonRight.draw(this.graphics);
        GameResources.softLabelRight.paint(this.graphics);
    }

    protected final boolean handleMessage(final Message message) {
        if (message.type == Message.MSG_SYS_KEYPRESSED) {
            switch (message.value) {
            case 14:
            case 15:
            case 5: {
                // Only unlocked levels start. With levelsReached at 5, stage 1 sub 1 (flat 5)
                // starts, while stage 1 sub 2 (flat 6) falls through and the key is still
                // consumed.
                if (this.levelPicker.getIndex() * 4 + this.subLevelPicker.getIndex() <= GameResources.levelsReached[GameResources.difficulty]) {
                    Main.disableInput();
                    // The chosen level opens without blocking; then this screen ends and both
                    // result windows are told to destroy themselves.
                    new LevelScreen(this.levelIndex, 0, this.levelPicker.getIndex() * 4 + this.subLevelPicker.getIndex()).close();
                    this.wakeUp();
                    GameCanvas.postMessage(this.passScreen, new Message(Message.MSG_SYS_WND_DESTROY, 0, null));
                    GameCanvas.postMessage(this.failScreen, new Message(Message.MSG_SYS_WND_DESTROY, 0, null));
                    break;
                }
                break;
            }
            case 11:
            case 8: {
                this.subLevelPicker.next();
                this.refreshLevelInfo();
                this.invalidate();
                break;
            }
            case 2:
            case 10: {
                this.subLevelPicker.previous();
                this.refreshLevelInfo();
                this.invalidate();
                break;
            }
            case 6:
            case 13: {
                this.levelPicker.next();
                this.refreshLevelInfo();
                this.invalidate();
                break;
            }
            case 4:
            case 12: {
                this.levelPicker.previous();
                this.refreshLevelInfo();
                this.invalidate();
                break;
            }
            case 16: {
                // Leaves without starting a level.
                this.wakeUp();
                break;
            }
            }
            // Every key press is consumed here, including codes not listed; other message types
            // are left unhandled.
            message.markHandled();
            return true;
        }
        return false;
    }

    /**
     * Rewrites the stage heading and the four sub-level lines for the current stage. A row shows
     * its sub-level numeral when its flat index is at most levelsReached; otherwise it is masked.
     */
    private void refreshLevelInfo() {
        final int index = this.levelPicker.getIndex();
        this.levelLabel.setLine(LevelSelectScreen.numerals[index] + " " + GameResources.achievementNames[index], 0);
        final String[] array = new String[4];
        for (int i = 0; i < 4; ++i) {
            if (index * 4 + i <= GameResources.levelsReached[GameResources.difficulty]) {
                array[i] = LevelSelectScreen.subLevelPrefix + LevelSelectScreen.numerals[i];
            } else {
                array[i] = "？？？";
            }
        }
        this.subLevelLabels.setLines(array);
    }
}
