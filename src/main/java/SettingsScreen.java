/*
 * Edits three settings, sound level, difficulty and background, with one Cycler choosing the row
 * and one Cycler per row holding its value. Edits stay in those Cyclers until confirm copies them
 * into GameResources, saves through GameStorage and restarts the menu music. The back key closes
 * without applying them. refreshValueLabels keeps the value column in step with the per-row
 * pickers.
 */
import app.Cycler;
import app.Message;
import app.MusicPlayer;
import app.TextBox;
import app.Window;
import jlyz.gameapi.basic.Point;

public final class SettingsScreen extends Window {
    /**
     * Names for sound picker indexes 0 to 3, assigned in the static block at the end of the class.
     */
    private static final String[] soundLevelNames;
    /**
     * Names for background picker indexes 0 and 1.
     */
    private static final String[] toggleNames;
    private Cycler picker;
    private Cycler[] pickers;
    private TextBox optionLabel;
    private TextBox valueLabel;

    public SettingsScreen() {
        this.picker = new Cycler(3);
        // Value counts per row: four sound levels, two difficulties and two background states.
        // Each count must match the names array that refreshValueLabels indexes with that picker.
        this.pickers = new Cycler[] { new Cycler(4), new Cycler(2), new Cycler(2) };
        GameResources.infoFrame.setLines(new String[] { "设置" });
        GameResources.softLabel.setLines(GameResources.confirmLabels);
        GameResources.softLabelRight.setLines(GameResources.backLabels);
        this.optionLabel = new TextBox(new Point(55, 53), 3, 80, 6, null, GameResources.colorWhite, 1);
        this.optionLabel.setLines(new String[] { "声音", "难度", "背景" });
        this.valueLabel = new TextBox(new Point(106, 53), 3, 80, 6, null, GameResources.colorWhite, 1);
        // Placeholder lines, filled by refreshValueLabels at the end of the constructor.
        this.valueLabel.setLines(new String[3]);
        // Seeds the pickers from the current settings, so the stored values must lie within those
        // counts.
        this.pickers[0].setIndex(GameResources.soundLevel);
        this.pickers[1].setIndex(GameResources.difficulty);
        this.pickers[2].setIndex(GameResources.backgroundOn);
        this.refreshValueLabels();
    }

    protected final void buildScreen() {
        GameResources.background.draw(this.graphics);
        GameResources.title.draw(this.graphics);
        GameResources.infoFrame.paint(this.graphics);
        for (int i = 0; i < this.picker.getCount(); ++i) {
            GameResources.select.drawAt(this.graphics, new Point(44, 50 + i * 22));
        }
        GameResources.sframes[Main.getFrame() % 3].drawAt(this.graphics, new Point(42, 48 + this.picker.getIndex() * 22));
        this.optionLabel.paint(this.graphics);
        this.valueLabel.paint(this.graphics);
        GameResources.softButton.draw(this.graphics);
        GameResources.softLabel.paint(this.graphics);
        GameResources.softButtonRight.draw(this.graphics);
        GameResources.softLabelRight.paint(this.graphics);
        // The left and right arrows follow the selected row, 4 pixels below the top of its
        // background; for example, row 1 puts them at y 76.
        GameResources.arrowSprite.drawAt(this.graphics, new Point(92, 54 + this.picker.getIndex() * 22));
        GameResources.arrowSpriteShifted.drawAt(this.graphics, new Point(123, 54 + this.picker.getIndex() * 22));
    }

    protected final boolean handleMessage(final Message message) {
        if (message.type == Message.MSG_SYS_KEYPRESSED) {
            switch (message.value) {
            case 13:
            case 6: {
                // Changes the value of the selected row only; nothing is written to GameResources
                // until confirm.
                this.pickers[this.picker.getIndex()].next();
                this.refreshValueLabels();
                this.invalidate();
                break;
            }
            case 11:
            case 8: {
                // Moving between rows leaves the values unchanged; the labels are refreshed from
                // the same pickers.
                this.picker.next();
                this.refreshValueLabels();
                this.invalidate();
                break;
            }
            case 2:
            case 10: {
                this.picker.previous();
                this.refreshValueLabels();
                this.invalidate();
                break;
            }
            case 12:
            case 4: {
                this.pickers[this.picker.getIndex()].previous();
                this.refreshValueLabels();
                this.invalidate();
                break;
            }
            case 14:
            case 15:
            case 5: {
                // Settings are applied before the music plays, so the new sound level is used.
                this.applySettings();
                MusicPlayer.play("menu", GameResources.soundLevel, Main.nextRandom());
                this.wakeUp();
                break;
            }
            case 16: {
                // Closes without applying, so unconfirmed edits are dropped.
                this.wakeUp();
                break;
            }
            }
            message.markHandled();
            return true;
        }
        return false;
    }

    /**
     * Copies each row's picker index into the matching setting and saves them.
     */
    private void applySettings() {
        GameResources.soundLevel = this.pickers[0].getIndex();
        GameResources.difficulty = this.pickers[1].getIndex();
        GameResources.backgroundOn = this.pickers[2].getIndex();
        GameStorage.save();
    }

    /**
     * Sets each value line from its picker's index; for example, sound index 3 shows the fourth
     * entry of soundLevelNames.
     */
    private void refreshValueLabels() {
        this.valueLabel.setLine(SettingsScreen.soundLevelNames[this.pickers[0].getIndex()], 0);
        this.valueLabel.setLine(GameResources.difficultyLabels[this.pickers[1].getIndex()], 1);
        this.valueLabel.setLine(SettingsScreen.toggleNames[this.pickers[2].getIndex()], 2);
    }

    static {
        soundLevelNames = new String[] { "关", "低", "中", "高" };
        toggleNames = new String[] { "关", "开" };
    }
}
