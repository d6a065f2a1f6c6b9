/**
 * In-game menu window with five entries and a sound-level setting. The constructor builds the two
 * text widgets and sets the sound cursor from GameResources.soundLevel; buildScreen paints them
 * over the background with an animated highlight, and handleMessage moves the highlight, runs the
 * chosen entry on the game screen or, on entry 3, changes and saves the sound level.
 */
final class MenuScreen extends app.Window {
    /**
     * One name per sound level, indexed by the sound cursor, 0 to 3.
     */
    private final static String[] soundLevelNames = {"关", "低", "中", "高"};
    private LevelScreen game;
    private app.Cycler mainMenu;
    private app.Cycler soundMenu;
    private app.TextBox mainMenuWidget;
    private app.TextBox soundWidget;

    public MenuScreen(LevelScreen game) {
        this.game = game;
        // Five slots match the five entries; the four sound slots match soundLevelNames.
        mainMenu = new app.Cycler(5);
        soundMenu = new app.Cycler(4);
        soundMenu.setIndex(GameResources.soundLevel);
        GameResources.infoFrame.setLines(new String[] {
                "菜单"
            });
        mainMenuWidget = new app.TextBox(new jlyz.gameapi.basic.Point(55, 53), 5, 80, 6, null,
                GameResources.colorWhite, 1);

        mainMenuWidget.setLines(new String[] {
                "返回游戏", "重新开始", "退回主菜单", "音乐", "退出游戏"
            });

        soundWidget = new app.TextBox(new jlyz.gameapi.basic.Point(106, 118), 1, 30, 0, null,
                GameResources.colorWhite, 1);

        soundWidget.setLines(new String[] {
                soundLevelNames[soundMenu.getIndex()]
            });
        GameResources.softLabel.setLines(GameResources.selectLabels);
        Main.enableInput();
    }

    protected final void buildScreen() {
        GameResources.background.draw(graphics);
        GameResources.title.draw(graphics);
        GameResources.infoFrame.paint(graphics);
        // The highlight cycles through three sprites by frame count and sits 22 pixels lower per
        // entry: entry 2 is drawn at y 92.
        GameResources.sframes[Main.getFrame() % 3].drawAt(graphics,
            new jlyz.gameapi.basic.Point(42, 48 + (mainMenu.getIndex() * 22)));

        for (int row = 0; row < mainMenu.getCount(); row++) {
            GameResources.select.drawAt(graphics, new jlyz.gameapi.basic.Point(44, 50 + (row * 22)));
        }

        mainMenuWidget.paint(graphics);
        soundWidget.paint(graphics);

        GameResources.softButton.draw(graphics);
        GameResources.softLabel.paint(graphics);
        GameResources.arrowSprite.drawAt(graphics, new jlyz.gameapi.basic.Point(90, 120));
        GameResources.arrowSpriteShifted.drawAt(graphics, new jlyz.gameapi.basic.Point(126, 120));
    }

    /**
     * Only key presses are taken; each key press is marked handled and returns true, even keys
     * with no action.
     */
    protected final boolean handleMessage(app.Message message) {
        if (message.type != app.Message.MSG_SYS_KEYPRESSED) {
            return false;
        }

        // Codes 2 and 10 step back, 8 and 11 forward, 14, 15 and 5 select, 4 and 12 or 6 and 13
        // change the sound level.
        switch (message.value) {
        case 2:
        case 10:
            mainMenu.previous();
            invalidate();

            break;

        case 8:
        case 11:
            mainMenu.next();
            invalidate();

            break;

        case 14:
        case 15:
        case 5:

            // Entry 3, the sound setting, has no select action; it changes only through the side
            // keys.
            switch (mainMenu.getIndex()) {
            case 0:
                // Input is turned off before resuming; the constructor turned it on.
                Main.disableInput();
                game.unfreezeTimer();
                wakeUp();

                break;

            case 1:
                Main.disableInput();
                game.retryLevel();
                wakeUp();

                break;

            case 2:
                game.exitToMenu();
                wakeUp();

                break;

            case 4:
                // Shuts the game down before quitting the canvas.
                Main.shutdown();
                app.GameCanvas.quit();

                break;

            default:
                break;
            }

            break;

        case 4:
        case 12:

            if (mainMenu.getIndex() == 3) {
                soundMenu.previous();
                soundWidget.setLines(new String[] {
                        soundLevelNames[soundMenu.getIndex()]
                    });
                // The new level goes to GameResources and is saved through GameStorage at once,
                // without leaving the menu.
                GameResources.soundLevel = soundMenu.getIndex();
                GameStorage.save();
                invalidate();
            }

            break;

        case 6:
        case 13:

            if (mainMenu.getIndex() == 3) {
                soundMenu.next();
                soundWidget.setLines(new String[] {
                        soundLevelNames[soundMenu.getIndex()]
                    });
                GameResources.soundLevel = soundMenu.getIndex();
                GameStorage.save();
                invalidate();
            }

            break;

        default:
            break;
        }

        message.markHandled();

        return true;
    }
}
