/*
 * A ranking window with six tables, chosen with left and right keys and shown as a title plus five
 * rows of names and scores. Tables 0 and 1 are titled by mode and difficulty, table 2 by mode
 * alone, and tables 3 to 5 by mode and a time in seconds. refreshLabels refills the boxes from
 * GameResources.rankings each time the selection changes.
 */
import app.Cycler;
import app.Message;
import app.TextBox;
import app.Window;
import jlyz.gameapi.basic.Point;

public class RankingScreen extends Window
{
    public RankingScreen() {
        init(0);
    }
    
    /**
     * 'index' picks the table shown first, 0 to 5.
     */
    public RankingScreen(int index) {
        init(index);
    }
    
    private void init(int index) {
        modeCycler = new Cycler(6);
        modeCycler.setIndex(index);
        
        GameResources.infoFrame.setLines(new String[] {rankingTitle});//"Ranking"
        GameResources.softLabelRight.setLines(GameResources.backLabels);
        
        titleBox = new TextBox(titlePos, 1, 120, 0, null, GameResources.colorWhite, 2);
        // The boxes get empty line arrays so refreshLabels can set each slot by position.
        titleBox.setLines(new String[1]);
        leftBox = new TextBox(leftPos, 5, 80, 2, null, GameResources.colorWhite, 1);
        leftBox.setLines(new String[5]);//Record names
        rightBox = new TextBox(rightPos, 5, 80, 2, null, GameResources.colorWhite, 4);
        rightBox.setLines(new String[5]);
        
        refreshLabels();
    }
    
    protected void buildScreen() {
        GameResources.background.draw(graphics);
        GameResources.title.draw(graphics);
        GameResources.infoFrame.paint(graphics);
        
        GameResources.select.drawAt(graphics, titleRowPos);
        titleBox.paint(graphics);
        GameResources.arrowSprite.drawAt(graphics, leftArrowPos);
        GameResources.arrowSpriteShifted.drawAt(graphics, rightArrowPos);
        GameResources.selectFrame.draw(graphics);
        for (int i = 0 ; i < 4 ; i++) {
            GameResources.line.drawAt(graphics, linePos.plus(0, i * 18));
        }
        leftBox.paint(graphics);
        rightBox.paint(graphics);
        
        GameResources.softButtonRight.draw(graphics);
        GameResources.softLabelRight.paint(graphics);
    }
    protected boolean handleMessage(Message message) {
        if (message.type == Message.MSG_SYS_KEYPRESSED) {
            switch (message.value) {
            // Confirm (5, 14) and back (16) both close the screen; there is nothing to choose
            // here.
            case 5:
            case 14:
            case 16:
                wakeUp();
                break;
            case 4:
            case 12:
                modeCycler.previous();
                refreshLabels();
                invalidate();
                break;
            case 6:
            case 13:
                modeCycler.next();
                refreshLabels();
                invalidate();
                break;
            }
            message.markHandled();
            return true;
        }
        return false;
    }
    
    protected final void refreshLabels() {
        String title;
        int idx = modeCycler.getIndex();
        // Tables 0 and 1 share the first mode label, table 2 uses the second, and 3 to 5 use the
        // third.
        switch (idx) {
        case 0:
        case 1:
            title = GameResources.modeLabels[0];
            break;
        case 2:
            title = GameResources.modeLabels[1];
            break;
        default:
            title = GameResources.modeLabels[2];
            break;
        }//Get rank title
        if (idx < 2) {
            title += (new StringBuffer()).append("  ").append(GameResources.difficultyLabels[idx]).toString();
        }
        if (idx > 2) {
            // The seconds value is 90 * (idx - 2 + idx / 5): table 3 gives 90, table 4 gives 180,
            // and table 5 gives 90 * 4 = 360 because idx / 5 adds one.
            title += (new StringBuffer()).append("  ").append(Integer.toString(90 * (idx - 2 + idx / 5))).append(secondsSuffix).toString();
        }
        titleBox.setLine(title, 0);
        // Each table may hold at most five rows to fit the boxes; a row with null text also shows
        // no score.
        for (int i = 0 ; i < GameResources.rankings[idx].length ; i++) {
            leftBox.setLine(GameResources.rankings[idx][i].text, i);
            rightBox.setLine((GameResources.rankings[idx][i].text == null ? null : Integer.toString(GameResources.rankings[idx][i].code)), i);
        }
    }
    
    static final Point titlePos = new Point(88, 49);
    static final Point leftPos = new Point(25, 85);
    static final Point rightPos = new Point(151, 85);
    static final Point linePos = new Point(22, 98);
    static final Point titleRowPos = new Point(42, 46);
    static final Point leftArrowPos = new Point(31, 50);
    static final Point rightArrowPos = new Point(138, 50);
    protected TextBox titleBox;
    protected TextBox leftBox;
    protected TextBox rightBox;
    private Cycler modeCycler;
    private static final String rankingTitle = "排行榜";// "Ranking"
    private static final String secondsSuffix = "秒";//" Sec."
}
