/*
 * Holds the game's shared sprites, text boxes, text tables and numeric level tables as static
 * fields, together with mutable settings and progress. Sprites are built at class initialisation
 * around empty ImageHolder objects. loadImages and loadBackground later put images into those same
 * holders. loadImages also fills numbers and mixGrid, which stay empty until it runs. Between
 * groups of loads it calls Main.advanceLoading, so progress steps forward as each group finishes.
 */
import app.ColorHolder;
import app.SpriteView;
import app.TextBox;
import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Size;
import jlyz.gameapi.util.ImageHolder;
import jlyz.gameapi.util.ImageLoader;

final class GameResources {
    // 白色文字
    static final ColorHolder colorWhite = new ColorHolder(0xFFFFFF);
    static final ColorHolder colorOrange = new ColorHolder(0xFFC000);

    // 提示性文字
    static TextBox softLabel = new TextBox(new Point(11, 190), 1, 30, 0, null, colorWhite,
            1); // 用于左软键
    /**
     * Each soft-key label is one shared instance; screens such as RaceModeScreen replace its
     * lines, so the text shown is whatever the last screen set.
     */
    static TextBox softLabelRight = new TextBox(new Point(165, 190), 1, 30, 0, null,
            colorWhite, 4); // 用于右软键

    // 软键
    private static ImageHolder softImage = new ImageHolder(); // 软键
    /**
     * Both soft buttons share this size and the same image, and differ only in where they are
     * placed on screen.
     */
    private static Size softSize = new Size(42, 17); // 软键尺寸
    /**
     * Sits at (2,188), just under the left label at (11,190), so the label text lands on the
     * button.
     */
    static final SpriteView softButton = // 用于左软键
            new SpriteView(softImage, null, softSize, new Point(2, 188));
    static final SpriteView softButtonRight = // 用于右软键
            new SpriteView(softImage, null, softSize, new Point(132, 188));

    // 全局
    static ImageHolder indexImage = new ImageHolder();
    static final SpriteView indexSprite = new SpriteView(indexImage, null, null);
    private static ImageHolder cursorImage = new ImageHolder(); // 光标
    static SpriteView cursor = new SpriteView(cursorImage, null, new Size(5, 9));
    private static ImageHolder backImage = new ImageHolder(); // 背景图
    static SpriteView background = new SpriteView(backImage, null, null);
    // 菜单
    private static ImageHolder titleImage = new ImageHolder(); // 游戏名称
    static final SpriteView title = new SpriteView(titleImage, null, new Size(148, 31),
            new Point(15, 10));
    /**
     * Shared by every screen that shows the info box; RaceModeScreen overwrites its lines when
     * constructed.
     */
    static TextBox infoFrame = new TextBox(new Point(88, 18), 1, 120, 0, null, colorWhite,
            2); // 信息框
    // 菜单
    private static ImageHolder iframeImage = new ImageHolder(); // 菜单背景
    static final SpriteView selectFrame = new SpriteView(iframeImage, null, new Size(142, 99),
            new Point(17, 76));
    private static ImageHolder selectImage = new ImageHolder(); // 正常菜单项
    /**
     * Has no fixed position; callers place it with drawAt, as RaceModeScreen does for each row.
     */
    static SpriteView select = new SpriteView(selectImage, null, new Size(93, 18), null);
    private static ImageHolder sframeImage = new ImageHolder(); // 玩家操作菜单背景
    private static ImageHolder sframe1Image = new ImageHolder(); // 玩家操作菜单背景
    private static ImageHolder sframe2Image = new ImageHolder(); // 玩家操作菜单背景
    private static Size sframeSize = new Size(97, 22); // 玩家操作菜单背景尺寸
    /**
     * Three highlight frames of one size; RaceModeScreen picks one by Main.getFrame() % 3, cycling
     * through them frame by frame.
     */
    static SpriteView[] sframes = {new SpriteView(sframeImage, null, sframeSize, null),
            new SpriteView(sframe1Image, null, sframeSize, null),
            new SpriteView(sframe2Image, null, sframeSize, null)}; // 玩家操作菜单背景
    // 信息提示框
    private static ImageHolder lineImage = new ImageHolder(); // 分隔线
    static SpriteView line = new SpriteView(lineImage, null, new Size(131, 2), null);
    private static ImageHolder arrowImage = new ImageHolder(); // 箭头
    private static final Size arrowSize = new Size(9, 11); // 箭头尺寸
    static SpriteView arrowSprite = new SpriteView(arrowImage, null, arrowSize, null);
    /**
     * Uses the same arrow image offset by 9, which equals the arrow width, so it takes the second
     * arrow in the strip.
     */
    static SpriteView arrowSpriteShifted =
            new SpriteView(arrowImage, new Point(9, 0), arrowSize, null);
    // 方块
    private static ImageHolder squareImage = new ImageHolder(); // 方块图
    static final Size squareSize = new Size(12, 10); // 方块尺寸
    /**
     * Twelve 12x10 cells read column by column, three per column: entry i sits at x = (i/3)*12, y
     * = (i%3)*10. For example, entry 5 is at (12,20) and entry 9 starts the fourth column at
     * (36,0).
     */
    static SpriteView[] squares = {new SpriteView(squareImage, new Point(0, 0), squareSize),
            new SpriteView(squareImage, new Point(0, 10), squareSize),
            new SpriteView(squareImage, new Point(0, 20), squareSize),
            new SpriteView(squareImage, new Point(12, 0), squareSize),
            new SpriteView(squareImage, new Point(12, 10), squareSize),
            new SpriteView(squareImage, new Point(12, 20), squareSize),
            new SpriteView(squareImage, new Point(24, 0), squareSize),
            new SpriteView(squareImage, new Point(24, 10), squareSize),
            new SpriteView(squareImage, new Point(24, 20), squareSize),
            new SpriteView(squareImage, new Point(36, 0), squareSize),
            new SpriteView(squareImage, new Point(36, 10), squareSize),
            new SpriteView(squareImage, new Point(36, 20), squareSize)};
    private static ImageHolder roleImage = new ImageHolder(); // 角色
    private static final Size roleSize = new Size(36, 36); // 角色尺寸
    /**
     * Three rows of four 36x36 frames: roles[a][b] sits at x = 36*a, y = 36*b, so roles[2][3] is
     * at (72,108).
     */
    static SpriteView[][] roles = {
            {new SpriteView(roleImage, null, roleSize),
                    new SpriteView(roleImage, new Point(0, 36), roleSize),
                    new SpriteView(roleImage, new Point(0, 72), roleSize),
                    new SpriteView(roleImage, new Point(0, 108), roleSize)},
            {new SpriteView(roleImage, new Point(36, 0), roleSize),
                    new SpriteView(roleImage, new Point(36, 36), roleSize),
                    new SpriteView(roleImage, new Point(36, 72), roleSize),
                    new SpriteView(roleImage, new Point(36, 108), roleSize)},
            {new SpriteView(roleImage, new Point(72, 0), roleSize),
                    new SpriteView(roleImage, new Point(72, 36), roleSize),
                    new SpriteView(roleImage, new Point(72, 72), roleSize),
                    new SpriteView(roleImage, new Point(72, 108), roleSize)}}; // 角色
    static ImageHolder frameImage = new ImageHolder(); // 边框
    static SpriteView frame = new SpriteView(frameImage, null, null);
    // 积分
    private static ImageHolder scoreImage = new ImageHolder(); // 积分背景
    static SpriteView score = new SpriteView(scoreImage, null, new Size(151, 5));
    private static ImageHolder powerImage = new ImageHolder();
    static SpriteView power = new SpriteView(powerImage, null, new Size(152, 11), new Point(13, 15));
    private static final Size numberSize = new Size(7, 7); // 数字尺寸
    static ImageHolder numberImage = new ImageHolder(); // 数字
    /**
     * Holds nulls until loadImages fills all twelve slots.
     */
    public static SpriteView[] numbers = new SpriteView[12]; // 数字集合
    // 其它资源
    static ImageHolder mixImage = new ImageHolder(); // 杂项资源
    static ImageHolder comboImage = new ImageHolder(); // 连击
    static ImageHolder bomb1Image = new ImageHolder(); // 第一种爆炸效果
    static ImageHolder bomb2Image = new ImageHolder(); // 第二种爆炸效果
    static ImageHolder bomb3Image = new ImageHolder(); // 第三种爆炸效果
    static ImageHolder bomb4Image = new ImageHolder(); // 第四种爆炸效果
    /**
     * Stays null until loadImages builds it.
     */
    static SpriteView[][] mixGrid; // 杂项资源
    /**
     * Aliases, rather than copies, the fourth column of the square image (x = 36).
     */
    static SpriteView[] mixRowTail = {squares[9], squares[10], squares[11]};

    private static final Size gridSize = new Size(30, 30);
    private static final Size bannerSize = new Size(155, 8);
    private static final Size bannerSmallSize = new Size(155, 6);
    private static final Size tileSizeWide = new Size(10, 109);
    private static final Size tileSizeNarrow = new Size(8, 109);
    private static final Size tileSizeSquare = new Size(20, 20);
    /**
     * Four effects of three frames each, every effect cut from its own image. Effects 1 and 4 step
     * along x by their width (30 and 20). Effect 2 stacks vertically: an 8-high frame at y 0, then
     * 6-high frames at y 8 and 14. Effect 3 has a 10-wide frame followed by 8-wide frames at x 10
     * and 18.
     */
    static SpriteView[][] bombEffects = // 爆炸效果
            new SpriteView[][] {
                    new SpriteView[] {new SpriteView(bomb1Image, null, gridSize),
                            new SpriteView(bomb1Image, new Point(30, 0), gridSize),
                            new SpriteView(bomb1Image, new Point(60, 0), gridSize)},
                    new SpriteView[] {new SpriteView(bomb2Image, null, bannerSize),
                            new SpriteView(bomb2Image, new Point(0, 8), bannerSmallSize),
                            new SpriteView(bomb2Image, new Point(0, 14), bannerSmallSize)},
                    new SpriteView[] {new SpriteView(bomb3Image, null, tileSizeWide),
                            new SpriteView(bomb3Image, new Point(10, 0), tileSizeNarrow),
                            new SpriteView(bomb3Image, new Point(18, 0), tileSizeNarrow)},
                    new SpriteView[] {new SpriteView(bomb4Image, null, tileSizeSquare),
                            new SpriteView(bomb4Image, new Point(20, 0), tileSizeSquare),
                            new SpriteView(bomb4Image, new Point(40, 0), tileSizeSquare)}};

    private static final Size comboSize = new Size(46, 11);
    /**
     * Frames sit side by side at x 0, 46 and 92, each offset derived from the combo width.
     */
    static SpriteView[] comboSprites = { // 连击数字
            new SpriteView(comboImage, null, comboSize),
            new SpriteView(comboImage, new Point(comboSize.getWidth(), 0), comboSize),
            new SpriteView(comboImage, new Point(comboSize.getWidth() * 2, 0), comboSize)};

    // 游戏资源
    static final String[][] charNames = // 游戏角色名
            {{"元元"}, {"丝丝"}, {"花花"}};
    static final String[][] skillHints = // 特技说明
            {{"特技：直接炸毁圆形区域内的所有方块。"}, {"特技：直接炸毁十字形区域内的所有方块。"},
                    {"特技：直接炸毁同种颜色所有方块。"}};
    static final String[] modeLabels = {"关卡模式", "生存模式", "竞速模式"}; // 游戏模式
    static final String[] difficultyLabels = {"易", "难"};
    static final String[] selectLabels = {"选择"};
    static final String[] backLabels = {"返回"};
    static final String[] confirmLabels = {"确认"};
    static final String[] startLabels = {"开始"};
    static final String[] helpText = // 游戏帮助
            {"游戏按键：      游戏中４、６、８键与对应导航方向键为方块四方向移动，５键与导航中键为方块顺时针旋转，２与导航上键为逆时针旋转，左软键进入菜单；各级菜单中左软键与导航中键为确认，右软键为返回。"};
    static final String[] creditsText = // 游戏制作
            {"内容提供：      示例游戏组    示例数码娱乐社"};
    static final String[] achievementNames = // 成就名
            {"三足鼎立", "天崩地裂", "风云变色", "点石成金", "同归于尽", "末日风暴"};
    /**
     * One level count per difficulty. The first two rows of speedLevels, levelTimes, codeCounts,
     * targetScores and bottomFillLevels each hold four entries to match.
     */
    static final int[] levelCounts = {4, 4}; // 各难度的关卡数
    /**
     * Ten entries falling from 20 to 5; every value in speedLevels lies between 1 and 10.
     */
    static final int[] fallIntervals = {20, 19, 18, 17, 15, 13, 11, 9, 7, 5};
    static final int[][] speedLevels = // 各关的下落速度等级
            {{1, 2, 2, 1}, {3, 3, 4, 4}, {9, 9, 10}, {8}, {5}, {3}};
    /**
     * Rows 3 to 5 hold 90, 180 and 360, the same times RaceModeScreen lists as its three choices.
     */
    static final int[][] levelTimes =
            {{100, 100, 110, 120}, {100, 100, 110, 120}, {60, 60, 60}, {90}, {180}, {360}};
    /**
     * Each entry gives six counts, and every entry shown sums to 20. For example, {3,3,6,2,1,5}
     * gives 3+3+6+2+1+5 = 20. The first two rows use only the first three kinds.
     */
    static final byte[][][] codeCounts = // 各关各种方块的数目
            {{{14, 6, 0, 0, 0, 0}, {10, 10, 0, 0, 0, 0}, {10, 6, 4, 0, 0, 0}, {7, 7, 6, 0, 0, 0}},
                    {{8, 6, 6, 0, 0, 0}, {6, 7, 7, 0, 0, 0}, {7, 7, 6, 0, 0, 0}, {7, 6, 7, 0, 0, 0}},
                    {{3, 3, 6, 2, 1, 5}, {5, 3, 3, 3, 3, 3}, {4, 3, 5, 3, 2, 3}}, {{5, 5, 5, 2, 2, 1}},
                    {{4, 4, 4, 3, 3, 2}}, {{5, 5, 4, 2, 2, 2}}};

    /**
     * Two rows of four, indexed like levelCounts.
     */
    static final int[][] targetScores = {{6000, 7000, 9000, 10000}, {10000, 12000, 15000, 18000}};
    static final int[][] bottomFillLevels = {{0, 0, 0, 1}, {0, 1, 1, 2}};

    // 游戏
    static final int[] bonusScores = {20000, 50000, 100000};
    static int soundLevel; // 声音等级
    static int difficulty; // 难度
    static int backgroundOn; // 是否显示背景
    /**
     * One slot per difficulty, like highScores and difficultyDone.
     */
    static int[] levelsReached = new int[2]; // 已到达的关卡数
    static int[] highScores = new int[2]; // 最高的积分
    /**
     * Six flags, the same count as achievementNames; loadBackground counts the set ones to widen
     * the background choice.
     */
    static boolean[] unlocked = new boolean[6]; // 解锁成就
    static boolean[] difficultyDone = new boolean[2]; // 是否通关易／难模式
    /**
     * Six ranking tables of five places each, in the order RankingScreen shows them.
     */
    static LabeledCode[][] rankings = new LabeledCode[6][5]; // 排行榜


    /**
     * Picks a background file and puts it into backImage, the holder behind the background sprite.
     */
    static final void loadBackground() {
        int n;
        // The remainder keeps the pick below Main.backgroundCount, assuming nextRandom is not
        // negative; a negative value would give a negative r.
        int r = Main.nextRandom() % Main.backgroundCount; // 随机选择背景
        // 是否使用新背景
        int index = r + 1;
        // Picks below 4 give file r+1 directly. From 4 up, index starts at 3 and gains one per
        // unlocked flag, stopping when it reaches r, then adds one. The result is min(r, 3 +
        // unlocked count) + 1. For example, with r = 5 and two flags set, index goes 3→4→5,
        // breaks, and loads back6. With no flags set, index stays 3 and back4 loads.
        if ((n = r) >= 4) {
            index = 3;
            // 按已解锁的成就计数
            for (int i = 0; i < 6; i++) {
                if (unlocked[i])
                    index++;
                if (index == n)
                    break;
            }
            index++;
        }
        // Builds a path of the form "/back" + index + ".png".
        backImage.setImage(ImageLoader.load(new StringBuffer().append("/back").append(index).append(
                ".png").toString()));
    }

    /**
     * Loads every fixed image into its holder in seven groups, stepping Main.advanceLoading before
     * each group. It must run before numbers or mixGrid are read, because it is what creates them.
     */
    static final void loadImages() {
        Main.advanceLoading();
        roleImage.setImage(ImageLoader.load("/role.png"));
        cursorImage.setImage(ImageLoader.load("/cursor.png"));
        squareImage.setImage(ImageLoader.load("/square.png"));
        Main.advanceLoading();
        indexImage.setImage(ImageLoader.load("/index.png"));

        Main.advanceLoading();
        lineImage.setImage(ImageLoader.load("/line.png"));
        arrowImage.setImage(ImageLoader.load("/arrow.png"));
        softImage.setImage(ImageLoader.load("/soft.png"));
        titleImage.setImage(ImageLoader.load("/title.png"));

        Main.advanceLoading();
        iframeImage.setImage(ImageLoader.load("/iframe.png"));
        selectImage.setImage(ImageLoader.load("/select.png"));

        sframeImage.setImage(ImageLoader.load("/sframe.png"));
        sframe1Image.setImage(ImageLoader.load("/sframe1.png"));
        sframe2Image.setImage(ImageLoader.load("/sframe2.png"));
        Main.advanceLoading();
        frameImage.setImage(ImageLoader.load("/frame.png"));
        powerImage.setImage(ImageLoader.load("/power.png"));

        Main.advanceLoading();
        // Fills numbers with twelve 7x7 cells along one row, cell i at x = 7*i; numbers[11]
        // therefore starts at x = 77.
        numberImage.setImage(ImageLoader.load("/number.png"));
        // 记录数字的位置
        for (int i = 0; i < 12; i++)
            numbers[i] =
                    new SpriteView(numberImage, new Point(numberSize.getWidth() * i, 0), numberSize);

        scoreImage.setImage(ImageLoader.load("/score.png"));

        mixImage.setImage(ImageLoader.load("/mix.png"));
        // Entries 0–8 alias the first three columns of squares. Entries 9–17 are cut from the mix
        // image in the same three-per-column layout. Entry 18 lies below its first column.
        SpriteView[] sprites = new SpriteView[19];
        // 方块资源相同
        for (int i = 0; i < 9; i++)
            sprites[i] = squares[i];
        // 杂项图中的方块资源
        for (int i = 0; i < 9; i++) {
            // x is the column and y the row, so i = 4 gives column 1, row 1, which is point
            // (12,10).
            int x = i / 3;
            int y = i % 3;
            sprites[i + 9] =
                    new SpriteView(mixImage, new Point(x * squareSize.getWidth(), y
                            * squareSize.getHeight()), squareSize);
        }
        // 最后一个方块
        sprites[18] =
                new SpriteView(mixImage, new Point(0, 3 * squareSize.getHeight()), squareSize);
        // Rows 0–2 take one square from each of the first two square-image columns, then one from
        // each mix column at the same row. Rows 3–5 hold four entries, with nulls where no sprite
        // is placed. Rows 3 and 4 repeat a single square three times.
        mixGrid =
                new SpriteView[][] {{sprites[0], sprites[3], sprites[9], sprites[12], sprites[15]},
                        {sprites[1], sprites[4], sprites[10], sprites[13], sprites[16]},
                        {sprites[2], sprites[5], sprites[11], sprites[14], sprites[17]},
                        {null, sprites[6], sprites[6], sprites[6]},
                        {null, sprites[7], sprites[7], sprites[7]},
                        {sprites[8], null, sprites[18], sprites[18]}};

        Main.advanceLoading();
        // Final group: the holders behind comboSprites and the four bombEffects groups.
        comboImage.setImage(ImageLoader.load("/combo.png"));
        bomb1Image.setImage(ImageLoader.load("/bomb1.png"));
        bomb2Image.setImage(ImageLoader.load("/bomb2.png"));
        bomb3Image.setImage(ImageLoader.load("/bomb3.png"));
        bomb4Image.setImage(ImageLoader.load("/bomb4.png"));
    } // loadImages
} // GameResources
