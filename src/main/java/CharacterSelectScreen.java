/*
 * A character selection window that cycles through three characters and shows each one's name, a
 * skill hint or a locked notice, and an icon that alternates between two frames. Character 0 can
 * always be chosen, character 1 only when difficultyDone[0] is set and character 2 only when
 * difficultyDone[1] is set. Confirming an open character starts a level screen, a level select
 * screen or a race mode screen, depending on the mode passed in. The shared GameResources frames
 * and labels are retargeted here, so they show this screen's text until another screen sets them
 * again.
 */
import app.Cycler;
import app.GameCanvas;
import app.Message;
import app.TextBox;
import app.Window;
import jlyz.gameapi.basic.Point;

final class CharacterSelectScreen extends Window
{
    /**
     * 'mode' chooses what confirming opens: 0 level select, 1 a level screen directly, 2 race
     * mode; any other value does nothing. 'window' is handed to the next screen in modes 0 and 2
     * and gets the destroy message in mode 1.
     */
    CharacterSelectScreen(int i, Window window) {
        mode = i;
        owner = window;
        selector = new Cycler(3);
        
        GameResources.infoFrame.setLines(titleLines);
        titleBox = new TextBox(titleBoxPos, 1, 120, 0, null, GameResources.colorWhite, 2);
        infoBox = new TextBox(infoBoxPos, 3, 80, 2, null, GameResources.colorOrange, 1);
        
        GameResources.softLabel.setLines(GameResources.selectLabels);
        GameResources.softLabelRight.setLines(GameResources.backLabels);
        // Must run after both boxes exist, since it writes into them; it fills them for the
        // starting index.
        refreshHints();
    }
    
    protected final void buildScreen() {
        GameResources.background.draw(graphics);
        GameResources.title.draw(graphics);
        GameResources.infoFrame.paint(graphics);
        
        GameResources.select.drawAt(graphics, titleRowPos);
        GameResources.arrowSprite.drawAt(graphics, leftArrowPos);
        GameResources.arrowSpriteShifted.drawAt(graphics, rightArrowPos);
        titleBox.paint(graphics);
        GameResources.selectFrame.draw(graphics);
        infoBox.paint(graphics);
        // Main.getFrame() % 2 alternates between the two images of the chosen role each frame, for
        // example frame 7 draws image 1.
        GameResources.roles[selector.getIndex()][Main.getFrame()%2].drawAt(graphics, iconPos);
        
        GameResources.softButton.draw(graphics);
        GameResources.softLabel.paint(graphics);
        GameResources.softButtonRight.draw(graphics);
        GameResources.softLabelRight.paint(graphics);
    }
    protected final boolean handleMessage(Message message) {
        // Key 16 closes the screen, 4 or 12 moves left, 6 or 13 moves right, and 5, 14 or 15
        // confirms.
        if (message.type == Message.MSG_SYS_KEYPRESSED) {
            switch (message.value) {
            case 16:
                wakeUp();
                break;
            case 4:
            case 12:
                selector.previous();
                refreshHints();
                invalidate();
                break;
            case 6:
            case 13:
                selector.next();
                refreshHints();
                invalidate();
                break;
            case 5:
            case 14:
            case 15:
                // Confirm is ignored for a locked character. With difficultyDone[0] false and
                // index 1, all three clauses hold, so the switch breaks and no screen opens.
                // refreshHints uses the same unlock rule, so the two must change together.
                if (selector.getIndex() != 0
                    && (GameResources.difficultyDone[0] == false || selector.getIndex() != 1)
                    && (GameResources.difficultyDone[1] == false || selector.getIndex() != 2) ) {
                    break;
                }
                switch (mode) {
                default:
                    break;
                case 1:
                    Main.disableInput();
                    // close() shows the level and returns; then this screen closes and owner gets
                    // the destroy message, so the level returns to the main menu. Input is not
                    // re-enabled on this path, unlike modes 0 and 2.
                    new LevelScreen(selector.getIndex(), 1, 0).close();
                    wakeUp();
                    GameCanvas.postMessage(owner, new Message(Message.MSG_SYS_WND_DESTROY, 0, null));
                    break;
                case 0:
                    Main.disableInput();
                    // Input is disabled while the next screen is created and enabled again once
                    // close() returns.
                    new LevelSelectScreen(selector.getIndex(), owner, this).close();
                    Main.enableInput();
                    break;
                case 2:
                    Main.disableInput();
                    // The chosen character index goes to the race mode screen along with the owner
                    // and this screen.
                    new RaceModeScreen(selector.getIndex(), owner, this).close();
                    Main.enableInput();
                    break;
                }
                break;
            }
            // Every key press ends here, including codes not listed above, so all of them return
            // true; only other message types return false.
            message.markHandled();
            return true;
        }
        return false;
    }
    
    /**
     * Shows the character name and, if the character is open under the same rule as confirm, its
     * skill hint; otherwise it shows the locked text.
     */
    private void refreshHints() {
        int idx = selector.getIndex();
        titleBox.setLines(GameResources.charNames[idx]);
        if (idx == 0
            || (GameResources.difficultyDone[0] && idx == 1)
            || (GameResources.difficultyDone[1] && idx == 2) ) {
            infoBox.setLines(GameResources.skillHints[idx]);
        } else {
            // The first line is left null, so the locked text appears on the second of the box's
            // three lines.
            infoBox.setLines(new String[] {null, lockedText});
        }
    }
    /**
     * Fixed screen coordinates for the boxes, the arrows and the role icon.
     */
    private static final Point titleBoxPos = new Point(88, 49);
    private static final Point infoBoxPos = new Point(70, 100);
    private static final Point titleRowPos = new Point(42, 46);
    private static final Point leftArrowPos = new Point(31, 50);
    private static final Point rightArrowPos = new Point(138, 50);
    private static final Point iconPos = new Point(30, 109);
    private int mode;
    private Window owner;
    private TextBox titleBox;
    private TextBox infoBox;
    private Cycler selector;
    private static final String[] titleLines = { "人物选择" };//"Character"
    
    private static final String lockedText = "尚未开启";
}
