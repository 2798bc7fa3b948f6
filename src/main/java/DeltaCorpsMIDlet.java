import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class DeltaCorpsMIDlet extends MIDlet {
  public static DeltaCorpsMIDlet instance;
  /**
   * Reference to the active <code>Display</code> object.
   */
  Display display;
  GameCanvas titleScreen;
  BattleCanvas battleScreen;
  MainCanvas menuScreen;

  /** The constructor for the midlet. */
  @SuppressWarnings("LeakingThisInConstructor")
  public DeltaCorpsMIDlet() {
    // The Display must be obtained before any screen is shown, and the title screen is made
    // current before the slower loading below.
    display = Display.getDisplay(this);

    titleScreen = new GameCanvas(this);
    display.setCurrent(titleScreen);

    GameCanvas.init(this);

    // Set before the music and the other screens are built, so they can reach the MIDlet through
    // this field during construction.
    instance = this;

    GameUtils.loadMusic(this);

    battleScreen = new BattleCanvas(this);
    menuScreen = new MainCanvas(this);
  }

  @Override
  protected void startApp() {
    // The platform calls startApp again to resume from a pause. Only the first start, while the
    // loading screen is current, loads the save and shows the menu.
    if (display.getCurrent() != titleScreen) {
      return;
    }
    MainCanvas.loadGame();

    showMenu(false);
  }

  @Override
  protected void pauseApp() {

  }

  @Override
  protected void destroyApp(boolean flag) {
    // Keep the current sound and vibration settings across the reload before saving
    boolean tempSoundState = MainCanvas.soundEnabled;
    boolean tempVibrationState = MainCanvas.vibrationEnabled;

    // Reloading overwrites the settings with the saved ones, so the values taken above are
    // restored before saving.
    MainCanvas.loadGame();

    MainCanvas.soundEnabled = tempSoundState;
    MainCanvas.vibrationEnabled = tempVibrationState;

    MainCanvas.saveGame();

    GameUtils.stopIntroTrack();

    notifyDestroyed();
  }

  public void showBattle() {
    menuScreen.stopGame();
    battleScreen.startGame();
    display.setCurrent(battleScreen);
  }

  /**
   * The battle is stopped before the menu starts, so only one game loop runs at a time.
   */
  public void showMenu(boolean hasNextMission) {
    battleScreen.stopGame();
    MainCanvas.setContinueAvailable(hasNextMission);
    menuScreen.startGame();
    display.setCurrent(menuScreen);
  }
}
