/*
 * Boots the game and owns the global tick. initGame plays the logo slideshow and shows a loading
 * window whose tile bar is driven by startLoading and advanceLoading. It then loads saved
 * progress, images and the background, and asks for the sound level when soundLevel is -1. Finally
 * it starts the tick scheduler and shows the title until a key opens MainMenu. The scheduled task
 * advances tickCount and repaints the active window only while the canvas runs and interactive is
 * set. Other screens read getFrame for cursor animation and wrap the building of a new screen in
 * disableInput and enableInput.
 */
import java.util.Random;

import app.Framework;
import app.GameCanvas;
import app.Message;
import app.MusicPlayer;
import app.Slideshow;
import app.SpriteView;
import app.TextBox;
import app.Window;
import jlyz.gameapi.basic.Point;
import jlyz.gameapi.util.TaskScheduler;
import jlyz.gameapi.util.TickListener;

public class Main extends Framework {
    private static final String[] soundPrompt = { "游戏声音要打开吗？" };
    private static final String[] openLabel = { "打开" };
    private static final String[] closeLabel = { "关闭" };
    private static final String[] pressAnyKeyLabel = { "按任意键开始" };
    private static final String[] loadingText = { "载入中，请稍候..." };
    private static final Point titlePos = new Point(88, 84);
    private static final Point infoPos = new Point(88, 180);
    private static Random random = new Random();
    /**
     * Set to four plus one for each of the first six unlocked flags, so it ranges from 4 to 10;
     * NewGameScreen shows it out of 10. Two unlocked flags give 6.
     */
    static int backgroundCount;
    private static boolean interactive;
    private static final Point slotPos = new Point(34, 102);
    /**
     * Drawn left to right as the loading bar, so this order decides which square image fills each
     * of the nine slots.
     */
    private static final SpriteView[] tiles = new SpriteView[] { GameResources.squares[0], GameResources.squares[1],
            GameResources.squares[2], GameResources.squares[6], GameResources.squares[7], GameResources.squares[8],
            GameResources.squares[3], GameResources.squares[4], GameResources.squares[5] };
    private static int maxProgress;
    private static int progress;
    private static Window currentScreen;
    /**
     * Runs the tick task added in initGame. It is created here but only started after the sound
     * prompt, and disableInput pauses it.
     */
    private static TaskScheduler taskRunner = new TaskScheduler(0, 0, 0, -1, 500, null, false);
    /**
     * Frame counter for the cursor animations and the title blink. Only the tick task advances it;
     * enableInput and initGame reset it to 0.
     */
    private static int tickCount;

    /**
     * Returns the absolute value of the next random int; SettingsScreen passes it to
     * MusicPlayer.play.
     */
    public static final int nextRandom() {
        return Math.abs(random.nextInt());
    }

    public static final int getFrame() {
        return tickCount;
    }

    /**
     * Clears interactive and pauses the scheduler, so no tick advances the counter or repaints
     * while another screen is being built.
     */
    static final void disableInput() {
        interactive = false;
        taskRunner.setPaused(true);
    }

    static final void enableInput() {
        // Restarting the counter makes the cursor and blink animations begin again from frame 0.
        tickCount = 0;
        interactive = true;
        taskRunner.setPaused(false);
    }

    static final void shutdown() {
        taskRunner.stop();
        MusicPlayer.stop();
    }

    /**
     * Resets the count, installs a new loading window as currentScreen and shows it. steps must be
     * above zero because buildScreen divides by it.
     */
    static final void startLoading(final int steps) {
        progress = 0;
        maxProgress = steps;
        currentScreen = new Window() {
            protected final void buildScreen() {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 176, 208);
                final TextBox loadingLabel = new TextBox(Main.getTitlePos(), 1, 120, 0, null, GameResources.colorOrange, 2);
                loadingLabel.setLines(Main.getLoadingText());
                loadingLabel.paint(this.graphics);
                // progress bar of up to nine tiles, scaled to the loading steps done
                final int n = Main.getProgress() * 9 / Main.getMaxProgress();
                // With 10 steps, progress 3 gives 3 * 9 / 10 = 2 tiles, placed 12 pixels apart
                // from slotPos.
                for (int i = 0; i < n; ++i) {
                    Main.getTiles()[i].drawAt(this.graphics, Main.getSlotPos().plus(i * 12, 0));
                }
            }

            protected final boolean handleMessage(final Message message) {
                return false;
            }
        };
        currentScreen.close();
    }

    /**
     * Counts one step, never beyond maxProgress, and calls close on the loading window again so it
     * shows the new count.
     */
    static final void advanceLoading() {
        if (progress < maxProgress) {
            ++progress;
            currentScreen.close();
        }
    }

    /**
     * The destroy message closes the current screen; initGame sends it after loading so the
     * loading window is replaced by what follows.
     */
    static final void switchScreen() {
        GameCanvas.postMessage(currentScreen, new Message(Message.MSG_SYS_WND_DESTROY, 0, null));
    }

    protected final void initGame() {
        // Blocks until the three-logo slideshow ends; the durations and flags line up by index
        // with the image paths.
        new Slideshow(new String[] { "/logo2.png", "/logo1.png", "/logo0.png" }, new int[] { 2000, 2000, 1000 },
                new boolean[] { false, false, true }, null).closeAndWait();
        // initGame advances only three of the ten steps, so the bar never grows past two tiles
        // before switchScreen removes it.
        startLoading(10);
        advanceLoading();
        // Marked interactive here, but ticks only begin when taskRunner.start runs after the sound
        // prompt.
        tickCount = 0;
        interactive = true;
        Main.taskRunner.addTask(new TickListener("multiTask") {
            @Override
            public final void onTick() {
                // Skipping the tick while paused or non-interactive freezes tickCount and
                // repainting during screen changes.
                if (!GameCanvas.paused && Main.isInteractive()) {
                    nextTick();
                    GameCanvas.invalidateActive();
                }
            }

            @Override
            public final void onStop() {
            }
        });
        advanceLoading();
        GameStorage.loadProgress();
        GameResources.loadImages();
        Main.backgroundCount = 4;
        for (int i = 0; i < 6; ++i) {
            if (GameResources.unlocked[i]) {
                ++Main.backgroundCount;
            }
        }
        advanceLoading();
        GameResources.loadBackground();
        switchScreen();
        // Only a soundLevel of -1 brings up this prompt; the level chosen in it is saved right
        // after it closes.
        if (GameResources.soundLevel == -1) {
            new Window() {
                protected final void buildScreen() {
                    this.graphics.setColor(0);
                    this.graphics.fillRect(0, 0, 176, 208);
                    final TextBox soundLabel = new TextBox(Main.getTitlePos(), 1, 120, 0, null, GameResources.colorOrange, 2);
                    soundLabel.setLines(Main.getSoundPrompt());
                    // The shared soft-key labels are switched to open and close for this prompt;
                    // the other screens shown here set their own in their constructors.
                    GameResources.softLabel.setLines(Main.getOpenLabel());
                    GameResources.softLabelRight.setLines(Main.getCloseLabel());
                    soundLabel.paint(this.graphics);
                    GameResources.softButton.draw(this.graphics);
                    GameResources.softLabel.paint(this.graphics);
                    GameResources.softButtonRight.draw(this.graphics);
                    GameResources.softLabelRight.paint(this.graphics);
                }

                protected final boolean handleMessage(final Message message) {
                    if (message.type == Message.MSG_SYS_KEYPRESSED) {
                        switch (message.value) {
                        // Keys 1 and 15 pick on, which sets sound level 2; keys 3 and 16 pick off,
                        // which sets level 0.
                        case 1:
                        case 15: {
                            GameResources.soundLevel = 2;
                            wakeUp();
                            message.markHandled();
                            return true;
                        }
                        case 3:
                        case 16: {
                            GameResources.soundLevel = 0;
                            wakeUp();
                            message.markHandled();
                            return true;
                        }
                        }
                    }
                    return false;
                }
            }.closeAndWait();
            GameStorage.save();
        }
        // Ticking starts only now, after the blocking prompt, so tickCount first counts on the
        // title screen.
        Main.taskRunner.start();
        new Window() {
            protected final void buildScreen() {
                GameResources.indexSprite.draw(this.graphics);
                // Drawing the prompt only on even tick counts makes it blink, switching on each
                // tick.
                if (Main.getTickCount() % 2 == 0) {
                    final TextBox pressLabel = new TextBox(Main.getInfoPos(), 1, 120, 0, null, GameResources.colorOrange, 2);
                    pressLabel.setLines(Main.getPressKeyLabel());
                    pressLabel.paint(this.graphics);
                }
            }

            protected final boolean handleMessage(final Message message) {
                if (message.type == Message.MSG_SYS_KEYPRESSED) {
                    // Input is paused while the main menu is built; as every screen here, it is
                    // shown without waiting, and the title closes and releases its image.
                    Main.disableInput();
                    new MainMenu().close();
                    Main.enableInput();
                    wakeUp();
                    message.markHandled();
                    GameResources.indexImage.setImage(null);
                    return true;
                }
                return false;
            }
        }.closeAndWait();
    }

    public final boolean isFullScreen() {
        return true;
    }

    public final int getPlatform() {
        return 1;
    }

    /**
     * Returns a new Point; for example, (34, 102) plus (12, 0) gives (46, 102).
     */
    public static final Point addPoints(final Point point, final Point point2) {
        return new Point(point.getX() + point2.getX(), point.getY() + point2.getY());
    }

    static final Point getTitlePos() {
        return Main.titlePos;
    }

    static final String[] getLoadingText() {
        return Main.loadingText;
    }

    static final int getProgress() {
        return Main.progress;
    }

    static final int getMaxProgress() {
        return Main.maxProgress;
    }

    static final Point getSlotPos() {
        return Main.slotPos;
    }

    static final SpriteView[] getTiles() {
        return Main.tiles;
    }

    static final boolean isInteractive() {
        return Main.interactive;
    }

    static final int nextTick() {
        // Returns the count from before the increment; the tick task ignores the result.
        return tickCount++;
    }

    static final String[] getSoundPrompt() {
        return Main.soundPrompt;
    }

    static final String[] getOpenLabel() {
        return Main.openLabel;
    }

    static final String[] getCloseLabel() {
        return Main.closeLabel;
    }

    static final int getTickCount() {
        return Main.tickCount;
    }

    static final Point getInfoPos() {
        return Main.infoPos;
    }

    static final String[] getPressKeyLabel() {
        return Main.pressAnyKeyLabel;
    }
}
