/*
 * Shows three mode rows with a cursor, the progress percentage for the current difficulty and the
 * background count, and opens CharacterSelectScreen for the chosen row. The percentage and
 * background lines are computed once in the constructor. The cursor index lives in the picker and
 * drives both drawing and the confirm action.
 */
import app.Cycler;
import app.Message;
import app.TextBox;
import app.Window;
import jlyz.gameapi.basic.Point;

final class NewGameScreen extends Window {
    private static final String[] title = new String[] { "开始新游戏" };
    private static final Point leftPos = new Point(52, 53);
    private static final Point rightPos = new Point(110, 53);
    private static final Point cursorPos = new Point(42, 48);
    private static final Point rowPos = new Point(44, 50);
    /**
     * Three rows, matching the three-line mode label.
     */
    private Cycler picker = new Cycler(3);
    private TextBox modeLabel;
    private TextBox percentLabel;
    private TextBox bgLabel;

    NewGameScreen() {
        GameResources.infoFrame.setLines(NewGameScreen.title);
        this.modeLabel = new TextBox(NewGameScreen.leftPos, 3, 80, 6, null, GameResources.colorWhite, 1);
        this.modeLabel.setLines(GameResources.modeLabels);
        this.percentLabel = new TextBox(NewGameScreen.rightPos, 1, 80, 0, null, GameResources.colorWhite, 1);
        // Multiplying before dividing keeps whole percentages: 7 of 24 levels reached gives 700 /
        // 24 = 29%.
        this.percentLabel.setLines(new String[] { Integer.toString(GameResources.levelsReached[GameResources.difficulty] * 100 / GameResources.levelCounts[GameResources.difficulty]) + "%" });
        this.bgLabel = new TextBox(new Point(88, 180), 1, 120, 0, null, GameResources.colorOrange, 2);
        // Uses Main.backgroundCount as set during initGame, shown out of a fixed 10.
        this.bgLabel.setLines(new String[] { "背景：" + Main.backgroundCount + " / 10" });
        GameResources.softLabel.setLines(GameResources.selectLabels);
        GameResources.softLabelRight.setLines(GameResources.backLabels);
    }

    protected final void buildScreen() {
        GameResources.background.draw(this.graphics);
        GameResources.title.draw(this.graphics);
        GameResources.infoFrame.paint(this.graphics);
        // Rows sit 22 pixels apart from y 50, and the animated cursor sits 2 pixels above and left
        // of its row; for example, row 2 puts it at (42, 92).
        for (int i = 0; i < this.picker.getCount(); ++i) {
            GameResources.select.drawAt(this.graphics, NewGameScreen.rowPos.plus(0, i * 22));
        }
        GameResources.sframes[Main.getFrame() % 3].drawAt(this.graphics, NewGameScreen.cursorPos.plus(0, this.picker.getIndex() * 22));
        this.modeLabel.paint(this.graphics);
        this.percentLabel.paint(this.graphics);
        this.bgLabel.paint(this.graphics);
        GameResources.softButton.draw(this.graphics);
        GameResources.softLabel.paint(this.graphics);
        GameResources.softButtonRight.draw(this.graphics);
        GameResources.softLabelRight.paint(this.graphics);
    }

    protected final boolean handleMessage(final Message message) {
        if (message.type == Message.MSG_SYS_KEYPRESSED) {
            switch (message.value) {
            case 15:
            case 14:
            case 5: {
                // Input is paused while the character screen is built and shown without waiting,
                // and enableInput then restarts the tick count. This screen stays open and is
                // passed along.
                Main.disableInput();
                new CharacterSelectScreen(this.picker.getIndex(), this).close();
                Main.enableInput();
                break;
            }
            case 11:
            case 8: {
                this.picker.next();
                this.invalidate();
                break;
            }
            case 2:
            case 10: {
                this.picker.previous();
                this.invalidate();
                break;
            }
            case 16: {
                // Closes this screen without choosing a mode.
                this.wakeUp();
                break;
            }
            }
            // Every key press is consumed, even codes not listed.
            message.markHandled();
            return true;
        }
        return false;
    }
}
