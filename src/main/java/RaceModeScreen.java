/*
 * Shows a menu of three time choices for a mode and starts a level with the chosen one. The
 * constructor sets shared labels from GameResources. buildScreen draws the background, title,
 * rows, a highlight frame on the selected row and the soft keys. handleMessage moves the Cycler
 * index on key presses. On confirm it builds a LevelScreen from the mode and index and posts
 * destroy messages to both neighbouring screens.
 */
import app.Cycler;
import app.GameCanvas;
import app.Message;
import app.TextBox;
import app.Window;
import jlyz.gameapi.basic.Point;

// 竞速模式界面
final class RaceModeScreen extends Window {
    private static final String[] modeTitles = {"竞速模式"}; // 专为竞速模式服务
    private static final String[] timeLabels = {
            "９０秒", "１８０秒", "３６０秒"};
    private static final Point menuPos = new Point(88, 62); // 菜单初始位置
    private static final Point rowPos = new Point(44, 60); // 各菜单项标题的左上角位置
    /**
     * Each highlight sits 2 pixels up and left of its row. Rows are spaced 32 apart, so index 2
     * draws at (42,122) beside row title (44,124).
     */
    private static final Point highlightPos = new Point(42, 58); // 游戏时间可选区域左上角的位置
    private Window previousScreen; // 前一个界面
    private Window nextScreen; // 后一个界面
    private int mode; // 模式
    private Cycler selector; // 时间选择
    private TextBox timeMenu; // 游戏时间选择菜单

    // 构造函数，初始化
    RaceModeScreen(int mode, Window previousScreen, Window nextScreen) {
        // 成员变量初始化
        this.mode = mode;
        this.previousScreen = previousScreen;
        this.nextScreen = nextScreen;

        // Replaces the shared infoFrame text, so it stays set until another screen changes it.
        GameResources.infoFrame.setLines(modeTitles); // 专为竞速模式服务

        // 各菜单项
        selector = new Cycler(3);

        timeMenu = new TextBox(menuPos, 3, 80, 16, null, GameResources.colorWhite,
                2);
        // Three labels, one per Cycler position and highlight row.
        timeMenu.setLines(timeLabels);
        GameResources.softLabel.setLines(GameResources.selectLabels);
        GameResources.softLabelRight.setLines(GameResources.backLabels);
    } // RaceModeScreen()

    // 构建屏幕内容
    protected final void buildScreen() {
        // 背景图
        GameResources.background.draw(graphics);
        GameResources.title.draw(graphics);
        GameResources.infoFrame.paint(graphics);
        // 各菜单项标题
        for (int k = 0; k < 3; k++)
            GameResources.select.drawAt(graphics, rowPos.plus(0, k * 32));
        // 菜单背景
        GameResources.sframes[Main.getFrame() % 3].drawAt(graphics, highlightPos.plus(0, selector.getIndex()
                * 32));
        // Painted after the highlight frame so the time text lies on top of it.
        timeMenu.paint(graphics);
        GameResources.softButton.draw(graphics);
        GameResources.softLabel.paint(graphics);
        GameResources.softButtonRight.draw(graphics);
        GameResources.softLabelRight.paint(graphics);
    } // buildScreen()

    // 响应消息
    protected final boolean handleMessage(Message msg) {
        // Starts true; only non-key messages turn it false.
        boolean r =
                true;
        if (msg.type == Message.MSG_SYS_KEYPRESSED) {
            // 按键操作
            switch (msg.value) {
                // The up keys, codes 2 and 10, select the previous row.
                case 2:
                case 10:
                    // 上移
                    selector.previous();
                    invalidate(); // 更新界面
                    break;
                case 8:
                case 11:
                    // 下移
                    selector.next();
                    invalidate();
                    break;
                // Input is disabled before the level is created, so no further keys reach the
                // menus while it starts.
                case 5:
                case 14:
                case 15:
                    // 确认
                    // 开始游戏
                    Main.disableInput();
                    (new LevelScreen(mode, 2, selector.getIndex())).close();
                    wakeUp(); // 关闭本界面
                    // Both neighbouring screens are sent the destroy message, so they close
                    // as well.
                    GameCanvas.postMessage(previousScreen, new Message(Message.MSG_SYS_WND_DESTROY, 0, null));
                    GameCanvas.postMessage(nextScreen, new Message(Message.MSG_SYS_WND_DESTROY, 0, null));
                    break;
                // Code 16 wakes only this window; the neighbouring screens get no destroy message
                // and stay.
                case 16:
                    wakeUp(); // 退出
                    break;
            } // switch(value)
            // Runs after the switch, so any key press, even one with an unlisted code, is marked
            // handled.
            msg.markHandled();
        } else {
            r = false;
        }
        return r;
    } // handleMessage(Message)
} // RaceModeScreen
