/*
 * Shows the main menu as a full-screen window and runs the chosen entry. A Cycler holds the
 * selected row; key values 2 or 10 step it back, 8 or 11 step it forward, and each step rebuilds
 * the screen. Key values 5, 14 or 15 act on the selected row: most rows build another window that
 * pushes itself over the menu and takes key input until it pops itself with wakeUp, and the last
 * row ends the game. Help and about are small anonymous windows that only show text.
 */
import app.Cycler;
import app.GameCanvas;
import app.Message;
import app.MusicPlayer;
import app.TextBox;
import app.Window;
import jlyz.gameapi.basic.Point;

public final class MainMenu extends Window {
   private static final String[] menuLabels =
      {"开始新游戏", "游戏帮助", "排行榜", "设置", "关于", "退出游戏"};
   private static final String[] mainMenuLabels = {"主菜单"};
   private static final String[] helpLabels = {"游戏帮助"};
   private static final String[] aboutLabels = {"关于"};

   private static final Point menuOrigin = new Point(55, 53);
   private static final Point itemOffset = new Point(42, 48);
   private static final Point rowOrigin = new Point(44, 50);
   private static final Point backPoint = new Point(25, 55);

   /**
    * The cycler and the text box are both sized by menuLabels.length, so adding a label adds a
    * selectable row.
    */
   private Cycler selector = new Cycler(menuLabels.length);
   private TextBox menu = new TextBox(menuOrigin, 6, 80, menuLabels.length,
      null, GameResources.colorWhite, +1);

   public MainMenu() {
      menu.setLines(menuLabels);
   }

   protected final void buildScreen() {
      // Every rebuild, including each selection move, asks the music player for the menu tune
      // again.
      MusicPlayer.play("menu", GameResources.soundLevel, Main.nextRandom());
      GameResources.background.draw(graphics);
      GameResources.title.draw(graphics);
      GameResources.infoFrame.setLines(mainMenuLabels);
      GameResources.infoFrame.paint(graphics);
      // The highlight animates over three images picked by the global frame counter and moves 22
      // pixels per row; with row 2 selected it is drawn at (42, 92), over the row marker drawn at
      // (44, 94).
      GameResources.sframes[Main.getFrame() % 3].drawAt(
         graphics, itemOffset.plus(0, selector.getIndex() * 22));
      for (int i = 0; i < selector.getCount(); i++) {
         GameResources.select.drawAt(graphics, rowOrigin.plus(0, i * 22));
      }
      menu.paint(graphics);
      GameResources.softLabel.setLines(GameResources.selectLabels);
      GameResources.softButton.draw(graphics);
      GameResources.softLabel.paint(graphics);
   }

   protected final boolean handleMessage(Message msg) {
      // Any key press is marked handled, even one with no action, so only other message types
      // reach the window's system handling.
      if (msg.type == Message.MSG_SYS_KEYPRESSED) {
         switch (msg.value) {
            case 2:
            case 10:
               selector.previous();
               invalidate();
               break;
            case 8:
            case 11:
               selector.next();
               invalidate();
               break;
            case 5:
            case 14:
            case 15:
               switch (selector.getIndex()) {
                  case 0:
                     // close() on the new window returns once it is shown, so input is enabled
                     // again while that window is still on top; the window stack is what routes
                     // the next keys to it.
                     Main.disableInput();
                     (new NewGameScreen()).close();
                     Main.enableInput();
                     break;
                  case 1:
                     Main.disableInput();
                     (new Window() {
                        protected final void buildScreen() {
                           GameResources.background.draw(graphics);
                           GameResources.infoFrame.setLines(getHelpLabels());
                           GameResources.title.draw(graphics);
                           GameResources.infoFrame.paint(graphics);
                           TextBox textBox = new TextBox(getBackPoint(), 8, 140, 0,
                              null, GameResources.colorOrange, +1);
                           textBox.setLines(GameResources.helpText);
                           textBox.paint(graphics);
                        }
                        protected final boolean handleMessage(Message m) {
                           // Only key values 5 and 14 close this screen; wakeUp pops it, which
                           // makes the menu active again and rebuilds it. Other messages return
                           // false and go on to the system handler.
                           if (m.type == Message.MSG_SYS_KEYPRESSED) {
                              switch (m.value) {
                                 case 5:
                                 case 14:
                                    wakeUp();
                                    m.markHandled();
                                    return true;
                              }
                           }
                           return false;
                        }
                     }).close();
                     Main.enableInput();
                     break;
                  case 2:
                     Main.disableInput();
                     (new RankingScreen()).close();
                     Main.enableInput();
                     break;
                  case 3:
                     Main.disableInput();
                     (new SettingsScreen()).close();
                     Main.enableInput();
                     break;
                  case 4:
                     Main.disableInput();
                     (new Window() {
                        protected final void buildScreen() {
                           GameResources.background.draw(graphics);
                           GameResources.infoFrame.setLines(getAboutLabels());
                           GameResources.title.draw(graphics);
                           GameResources.infoFrame.paint(graphics);
                           TextBox textBox = new TextBox(getBackPoint(), 6, 140, 0,
                              null, GameResources.colorOrange, +1);
                           textBox.setLines(GameResources.creditsText);
                           textBox.paint(graphics);
                        }
                        protected final boolean handleMessage(Message m) {
                           if (m.type == Message.MSG_SYS_KEYPRESSED) {
                              switch (m.value) {
                                 case 5:
                                 case 14:
                                    wakeUp();
                                    m.markHandled();
                                    return true;
                              }
                           }
                           return false;
                        }
                     }).close();
                     Main.enableInput();
                     break;
                  case 5:
                     // Main.shutdown runs before quit, which tells the platform the MIDlet is
                     // destroyed and drops the canvas singleton.
                     Main.shutdown();
                     GameCanvas.quit();
                     break;
               }
               break;
         }
         msg.markHandled();
         return true;
      }
      return false;
   }

////////////////////////////////////////////////////////////////////////////////

   static final String[] getHelpLabels() {
      return helpLabels;
   }

   /**
    * These accessors give the anonymous help and about windows the menu's private labels and text
    * position; both windows place their text box at backPoint.
    */
   static final Point getBackPoint() {
      return backPoint;
   }

   static final String[] getAboutLabels() {
      return aboutLabels;
   }
}
