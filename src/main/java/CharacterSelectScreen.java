import app.Cycler;
import app.GameCanvas;
import app.Message;
import app.TextBox;
import app.Window;
import jlyz.gameapi.basic.Point;

final class CharacterSelectScreen extends Window
{
    CharacterSelectScreen(int i, Window window) {
        mode = i;
        owner = window;
        selector = new Cycler(3);
        
        Resources.infoFrame.setLines(titleLines);
        titleBox = new TextBox(titleBoxPos, 1, 120, 0, null, Resources.colorWhite, 2);
        infoBox = new TextBox(infoBoxPos, 3, 80, 2, null, Resources.colorOrange, 1);
        
        Resources.cursorButton.setLines(Resources.selectLabels);
        Resources.cursorButtonSecond.setLines(Resources.backLabels);
        refreshHints();
    }
    
    protected final void buildScreen() {
        Resources.background.paint(graphics);
        Resources.title.paint(graphics);
        Resources.infoFrame.paint(graphics);
        
        Resources.select.paint(graphics, portraitPos);
        Resources.arrowSprite.paint(graphics, nameLabelPos);
        Resources.arrowSpriteShifted.paint(graphics, levelPos);
        titleBox.paint(graphics);
        Resources.selectFrame.paint(graphics);
        infoBox.paint(graphics);
        Resources.roles[selector.getIndex()][Main.getFrame()%2].paint(graphics, iconPos);
        
        Resources.softButton.paint(graphics);
        Resources.cursorButton.paint(graphics);
        Resources.softButtonRight.paint(graphics);
        Resources.cursorButtonSecond.paint(graphics);
    }
    protected final boolean handleMessage(Message message) {
        if (message.type == 1) {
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
                // Entry 0 is always open, entries 1 and 2 open only once the matching
                // difficultyDone flag is set; a locked entry ignores the confirm key but still
                // counts as handled.
                if (selector.getIndex() != 0
                    && (Resources.difficultyDone[0] == false || selector.getIndex() != 1)
                    && (Resources.difficultyDone[1] == false || selector.getIndex() != 2) ) {
                    break;
                }
                // mode picks what confirming leads to; a mode other than 0, 1 or 2 does nothing.
                switch (mode) {
                default:
                    break;
                case 1:
                    Main.disableInput();
                    // show() is expected to run until the level ends; then this screen closes and
                    // owner gets a type 16 message. Input is not re-enabled on this path, unlike
                    // modes 0 and 2.
                    new LevelScreen(selector.getIndex(), 1, 0).show();
                    wakeUp();
                    GameCanvas.postMessage(owner, new Message(16, 0, null));
                    break;
                case 0:
                    Main.disableInput();
                    // Input is disabled while the next screen is created and enabled again once
                    // show() returns.
                    new LevelSelectScreen(selector.getIndex(), owner, this).show();
                    Main.enableInput();
                    break;
                case 2:
                    Main.disableInput();
                    new RaceModeScreen(selector.getIndex(), owner, this).show();
                    Main.enableInput();
                    break;
                }
                break;
            }
            // Every key message of type 1 is consumed, including keys with no case.
            message.markHandled();
            return true;
        }
        return false;
    }
    
    private void refreshHints() {
        int idx = selector.getIndex();
        titleBox.setLines(Resources.charNames[idx]);
        // Must use the same unlock rule as handleMessage so the hint shows lockedText exactly when
        // confirm would be refused.
        if (idx == 0
            || (Resources.difficultyDone[0] && idx == 1)
            || (Resources.difficultyDone[1] && idx == 2) ) {
            infoBox.setLines(Resources.modeHints[idx]);
        } else {
            // The null first line leaves the top row of the three-line box blank, with the locked
            // text on the second row.
            infoBox.setLines(new String[] {null, lockedText});
        }
    }
    private static final Point titleBoxPos = new Point(88, 49);
    private static final Point infoBoxPos = new Point(70, 100);
    private static final Point portraitPos = new Point(42, 46);
    private static final Point nameLabelPos = new Point(31, 50);
    private static final Point levelPos = new Point(138, 50);
    private static final Point iconPos = new Point(30, 109);
    private int mode;
    private Window owner;
    private TextBox titleBox;
    private TextBox infoBox;
    private Cycler selector;
    private static final String[] titleLines = { "人物选择" };//"Character"
    
    private static final String lockedText = new String("尚未开启");
}
