/**
 * Runs a ten-level mission campaign as static state. loadLevel fills in the level's texts,
 * restarts the level timer, places the helicopter and sets per-level limits, targets and supplies,
 * then saves and pauses. updateMission is called once per game tick: it first checks the shared
 * failure conditions (timeout, health, fuel) and the refuel, repair and rocket zones, then steps a
 * per-level state machine held in stage. Each level's branch moves stage forward as events happen
 * and shows a message, and a later tick calls advanceLevel, which moves on only while no dialog is
 * open. Outcomes of earlier levels are kept in GameCanvas.flags and change what later levels allow
 * or skip.
 */
public final class MissionController {
    /**
     * Current level, 1 through 10; loadLevel and updateMission switch on it and advanceLevel
     * increments it.
     */
    public static int level = 1;
    // Counter for the current level
    public static int counter = 0;
    // Destination the tank drives to in level 10
    public static int bossX = 0, bossY = 0;
    // Flag indicating a time out
    public static boolean timedOut = false;
    // Start time of the level
    public static long startTime;
    // Time limit of the level (in seconds)
    private static int timeLimit;
    // Text message displayed at mission start
    public static String missionText;
    // Text messages displayed ater an action in game
    private static String[] messages = new String[5];
    // Negative outcome text message
    private static final String shotDownMessage = "Mission failed!^^Your helicopter has been shot down!";
    /**
     * updateMission shows timeoutMessage on the first tick past the limit, gameOverMessage when a
     * timeout hits level 7 or 10, and the shot-down and fuel texts when health or fuel reaches
     * zero.
     */
    private static final String timeoutMessage = "Mission failed!^^Time limit exceeded";
    private static final String fuelMessage = "Mission failed!^^Run out of fuel!";
    private static final String gameOverMessage = "Game Over.^ Mission failed!^ America is disappointed with you!";
    public static final String pauseMessage = "Game suspended";
    // Message displayed at level end
    private static String successText;
    // Message displayed when a medal is won
    private static String medalText;
    private static Entity playerHelicopter;
    private static int pending;
    // Level scratch variables
    private static int scratch;
    /**
     * Step of the current level's state machine. loadLevel resets it to 0, and several levels also
     * use it as a tick counter; for example, level 9 counts from 1 to 40 before its rocket
     * message.
     */
    private static int stage;

    /**
     * Sets up the level named by level in two passes. The first switch only assigns texts, and the
     * second sets timeLimit, the target marker and level-specific supplies after the world has
     * been rebuilt. Message slots that a level does not assign keep the text of the level that
     * last set them.
     */
    public static void loadLevel() {
        switch (level) {
            case 1:
              missionText = "Mission:^^You have to drop the commandos off near the Shah palace in which the Secretary is being held.";
              messages[0] = "You are approaching the Shah palace. Drop the commandos off.^^Warning!^If you approach too close, you will be shot down.";
              successText = "Well done!^Mission completed.";
              break;
            case 2:
              missionText = "Mission:^^You have to fly to the south and take over an Iraqi base. Destroy all enemies. ^^DO NOT SHOOT FUEL CONTAINERS!";
              messages[0] = "Well done!^Our commandos have taken the Shah palace. The Secretary has been rescued.";
              messages[1] = "Game over!^You've destroyed fuel containers.";
              successText = "Mission complete.^From now on, you can fill up fuel and repair damages here.";
              break;
            case 3:
              missionText = "Mission:^^Warnning!^Enemy vehicles are approaching from north-east to our new base!^You have to eliminate them at all cost.";
              successText = "Good!^Our new base is now safe.";
              messages[1] = "Mission failed!^Our base has been captured.";
              break;
            case 4:
              missionText = "Mission:^^You have to bombard the bridge with two bombs to stop reinforcements from arriving to the Shah palace.";
              successText = "Good work!^The bridge has been destroyed.";
              medalText = "You have been honored by the Silver Star decoration.";
              break;
            case 5:
              missionText = "Mission:^^Eliminate all forces on enemy recon point: the AlFade hill.";
              successText = "Well done!^Enemy recon point has been eliminated.";
              break;
            case 6:
              missionText = "Mission:^^One of our commandos has been captured. He is now transported north to the headquarters. You have to rescue him.";
              successText = "Great!^The commando has been rescued.";
              messages[1] = "Mission failed!^The commando has been killed!";
              messages[2] = "New base has been captured! You can fill up fuel here.";
              medalText = "You have been honored by the Defense Meritorious Service Medal.";
              break;
            case 7:
              missionText = "Mission:^^Enemy reinforcements are approaching to the Shah palace from the north! Stop them at all costs.";
              successText = "Good!^Reinforcements have been eliminated.";
              break;
            case 8:
              missionText = "Mission:^^Destroy main enemy base placed north. Commandos can eliminate rocket launchers.";
              successText = "Well done!^Main enemy base has been destroyed.";
              medalText = "You have been honored by the Distinguished Service Cross.";
              break;
            case 9:
              missionText = "Mission:^^You have to destroy our main south base. Enemy can not capture it.";
              messages[0] = "You are targeted by enemy!";
              messages[1] = "Rocket launched!";
              successText = "Our main base has been destroyed.";
              break;
            case 10:
              missionText = "Mission:^^Now you are ready to the final assault. Rescue the US Secretary.";
              messages[0] = "Destroy the Shah tank.";
              messages[1] = "Take the commandos.";
              messages[2] = "Mission failed!^The US Secretary has been killed by sniper!";
              messages[3] = "Fly east, to end the mission.";
              messages[4] = "You are targeted by enemy rocket launcher! Destroy it immediately!";
              successText = "Congratulations!^America is not disappointed with You! You did well! The US Secretary is rescued. You have been honored by the Joint Meritorious Unit Award, the Defense Distinguished Service Medal, the Defense Superior Service Medal the National Defense Service Medal and the Iraq Campaign Medal. Another successful mission concluded by Delta Corps. Now, if you are lucky, it is time for well-deserved vacation or, if something else is going wrong on the world it is time for...^ another mission.";
              break;
          }

        // startTime is taken before the world loads, so load time counts against the limit;
        // getRemainingTime measures from here.
        startTime = System.currentTimeMillis();
        GameCanvas.loadLevel();
        BattleCanvas.activeDialog = null;
        // Every level's state machine begins at stage 0.
        stage = 0;
        // Also, keep current player's helicopter position
        int  x = GameCanvas.helicopter.posX, y = GameCanvas.helicopter.posY, angle = GameCanvas.helicopter.angle;
        // Rebuilds the level around the helicopter's current position, angle and flying state, so
        // moving between levels keeps the player where they were; level 1 overrides this below.
        GameCanvas.startLevel(x, y, angle, Helicopter.flying);
        // updateMission's zone checks and missile launches use controlledEntity, so it must point
        // at the helicopter after startLevel.
        BattleCanvas.controlledEntity = GameCanvas.helicopter;

        BattleCanvas.endTransition();

        // Clearing timedOut here is what ends updateMission's two-tick timeout sequence after a
        // level change.
        timedOut = false;
        GameUtils.paused = false;
        switch (level) {
            case 1:
              timeLimit = 90;
              // Level 1 starts the campaign. It places the helicopter at (-1600, 0) facing 270 and
              // resets fuel, health, ammo, commandos and all eight outcome flags that later levels
              // read. Later levels keep whatever fuel, health and ammo the player carried over.
              GameCanvas.startLevel(-1600, 0, 270, true);
              Helicopter.fuel = 50;
              GameCanvas.helicopter.health = 100;
              Helicopter.setAmmo(1000, 3, 0);
              GameCanvas.flags[0] = false;
              GameCanvas.flags[1] = false;
              GameCanvas.flags[2] = false;
              GameCanvas.flags[3] = false;
              GameCanvas.flags[4] = false;
              GameCanvas.flags[5] = false;
              GameCanvas.flags[6] = false;
              GameCanvas.flags[7] = false;
              GameCanvas.commandosLeft = 2;
              BattleCanvas.setTarget(-600, 30);
              BattleCanvas.showMessage(missionText);
              break;
            case 2:
              timeLimit = 210;
              BattleCanvas.setTarget(137, 1147);
              BattleCanvas.showMessage(missionText);
              break;
            case 3:
              timeLimit = 600;
              BattleCanvas.setTarget(-1000, 1110);
              BattleCanvas.showMessage(missionText);
              break;
            case 4:
              GameCanvas.bombsNeeded = 2;
              timeLimit = 360;
              BattleCanvas.setTarget(-1000, 1110);
              BattleCanvas.showMessage(missionText);
              break;
            case 5:
              timeLimit = 420;
              BattleCanvas.setTarget(1385, 165);
              BattleCanvas.showMessage(missionText);
              break;
            case 6:
              // Level 6 sets no target here; its updateMission branch sets the marker once the
              // convoy is moving.
              timeLimit = 180;
              BattleCanvas.showMessage(missionText);
              break;
            case 7:
              timeLimit = 480;
              BattleCanvas.setTarget(-755, -1297);
              BattleCanvas.showMessage(missionText);
              break;
            case 8:
              timeLimit = 720;
              BattleCanvas.setTarget(1535, -1545);
              BattleCanvas.showMessage(missionText);
              break;
            case 9:
              timeLimit = 180;
              BattleCanvas.setTarget(137, 1147);
              BattleCanvas.showMessage(missionText);
              break;
            case 10:
              timeLimit = 780;
              BattleCanvas.setTarget(-430, -90);
              BattleCanvas.showMessage(missionText);
              break;
            default: break;
          }

        // Every level except the first saves on load; the level then starts paused.
        if (level != 1) MainCanvas.saveGame();
        BattleCanvas.setPaused(true);
    }

    /**
     * The checks before the switch form one else-if chain, so at most one of timeout, shot down,
     * out of fuel, home-base service or base rocket applies per tick. The second-base checks and
     * the level switch run after that chain regardless, and the switch is skipped while a
     * transition is active.
     */
    public static final void updateMission() {
        // A timeout takes two ticks. The first tick past the limit sets timedOut and shows the
        // timeout text; later ticks, with timedOut set, try to move on. With timeLimit 90 and 91
        // seconds elapsed, getRemainingTime returns -1 and this branch is taken.
        if (getRemainingTime() <= 0) {
            if (timedOut) {
                // A timeout in level 2 without the base taken (flags[1] false), or in level 5
                // without the level 1 drop (flags[0] false), adds one to level. advanceLevel then
                // lands two levels on, skipping level 3 or level 6. Both checks wait for the
                // dialog to close, as advanceLevel does.
                if (level == 2 && !GameCanvas.flags[1] && BattleCanvas.activeDialog == null)
                    level++;
                if (level == 5 && !GameCanvas.flags[0] && BattleCanvas.activeDialog == null)
                    level++;
                // In levels 7 and 10 a timeout ends the game instead of advancing.
                if (level == 7 || level == 10) {
                    BattleCanvas.beginTransition();
                    GameCanvas.helicopter.setActive(false);
                    BattleCanvas.showMessage(MissionController.gameOverMessage);
                    return;
                }
                // Called every tick until the dialog is closed; loadLevel then resets timedOut and
                // startTime.
                advanceLevel();
            } else {
              timedOut = true;
              GameCanvas.helicopter.setActive(false);
              BattleCanvas.showMessage(MissionController.timeoutMessage);
            }
          } else if (GameCanvas.helicopter.health <= 0) {
            // Being shot down and running out of fuel both deactivate the helicopter and start a
            // transition, which stops the level switch below from running.
            GameCanvas.helicopter.setActive(false);
            BattleCanvas.showMessage(MissionController.shotDownMessage);
            BattleCanvas.beginTransition();
          } else if (Helicopter.fuel <= 0) {
            // Running dry also zeroes health, so on the ticks after, the health branch above
            // matches first.
            GameCanvas.helicopter.health = 0;
            GameCanvas.helicopter.setActive(false);
            BattleCanvas.showMessage(MissionController.fuelMessage);
            BattleCanvas.beginTransition();
          } else if (!Helicopter.isFlying() && GameCanvas.flags[1] && level > 2 && level < 10) {
            // Once the level 2 base is held (flags[1]), in levels 3 to 9, landing on the pad at
            // (120..160, 1130..1170) reloads ammo and adds one fuel per tick up to 100; the reload
            // includes one unit of the third kind in levels 3 and 4. Landing at (260..300,
            // 1205..1245) adds 2 health per tick while health is below 100.
            if (isHelicopterInside(120, 1130, 160, 1170)) {
              Helicopter.setAmmo(1000, 3, (level == 3 || level == 4)?1:0);
              if (Helicopter.fuel < 100) Helicopter.fuel++;
            } else if (isHelicopterInside(260, 1205, 300, 1245) && GameCanvas.helicopter.health < 100) GameCanvas.helicopter.health += 2;
          } else if (((level > 4 && level < 10 && !GameCanvas.flags[2]) || level == 1) && isControlledInside(40, 1048, 381, 1325)) {
            // The base area fires a missile at the controlled entity in level 1, and in levels 5
            // to 9 when level 3's defence failed (flags[2] false). The launch point is offset by
            // +100 on both axes from the entity.
            GameCanvas.helicopter.setActive(true);
            GameCanvas.launchMissile(BattleCanvas.controlledEntity.getX() + 100, BattleCanvas.controlledEntity.getY() + 100, BattleCanvas.controlledEntity);
          }
          // The second base at (-675..-600, -590..-520), captured in level 6 (flags[5]), gives the
          // same landed refuel and reload as the home pad.
          if (!Helicopter.isFlying() && GameCanvas.flags[5] && isHelicopterInside(-675, -590, -600, -520)) {
            Helicopter.setAmmo(1000, 3, (level == 3 || level == 4)?1:0);
            if (Helicopter.fuel < 100) Helicopter.fuel++;
          }
          // Landing on that base while it is not captured draws a missile in levels 1 to 5 and 7
          // to 10. Level 6 is excluded; its branch sets flags[5] when the controlled entity enters
          // the area.
          if ((level < 6 || (level > 6 && !GameCanvas.flags[5])) && isHelicopterInside(-675, -590, -600, -520) && !Helicopter.isFlying()) {
            GameCanvas.helicopter.setActive(true);
            GameCanvas.launchMissile(BattleCanvas.controlledEntity.getX() + 100, BattleCanvas.controlledEntity.getY() + 100, BattleCanvas.controlledEntity);
          }
          // No level logic runs during a transition, so a failure or success that began one
          // freezes the level's state.
          if (!BattleCanvas.transitionActive)
            switch (level) {
            case 1:
              // Being inside the palace area (-500..-400, -150..100) draws a missile on every tick
              // spent there.
              if (isControlledInside(-500, -150, -400, 100)) {
                GameCanvas.helicopter.setActive(true);
                GameCanvas.launchMissile(BattleCanvas.controlledEntity.getX() + 100, BattleCanvas.controlledEntity.getY() + 100, BattleCanvas.controlledEntity);
              }
              // Stage 0 waits until the helicopter nears the palace, then shows the warning once
              // and clears its slot.
              if (stage == 0) {
                if (isHelicopterInside(-750, -400, -150, 250)) {
                  BattleCanvas.showMessage(messages[0]);
                  messages[0] = null;
                  stage = 1;
                }
              } else if (stage == 1) {
                // Stage 1 needs the helicopter landed inside the drop ring: inside (-650..-200,
                // -300..200) but outside the inner box (-550..-350, -200..40).
                if (isHelicopterInside(-650, -300, -200, 200) && !isHelicopterInside(-550, -200, -350, 40) && !Helicopter.isFlying()) {
                  // The six commandos are placed at small fixed offsets from the helicopter,
                  // facing 90. flags[0] records the drop, which levels 2, 5 and 10 read later.
                  GameCanvas.squad[0].posX = GameCanvas.helicopter.getX() + 12; GameCanvas.squad[0].posY = GameCanvas.helicopter.getY() + 5; GameCanvas.squad[0].angle = 90; GameCanvas.addObject(GameCanvas.squad[0]);
                  GameCanvas.squad[1].posX = GameCanvas.helicopter.getX() + 24; GameCanvas.squad[1].posY = GameCanvas.helicopter.getY() + 10; GameCanvas.squad[1].angle = 90; GameCanvas.addObject(GameCanvas.squad[1]);
                  GameCanvas.squad[2].posX = GameCanvas.helicopter.getX() + 27; GameCanvas.squad[2].posY = GameCanvas.helicopter.getY() + 4; GameCanvas.squad[2].angle = 90; GameCanvas.addObject(GameCanvas.squad[2]);
                  GameCanvas.squad[3].posX = GameCanvas.helicopter.getX() + 17; GameCanvas.squad[3].posY = GameCanvas.helicopter.getY() + 7; GameCanvas.squad[3].angle = 90; GameCanvas.addObject(GameCanvas.squad[3]);
                  GameCanvas.squad[4].posX = GameCanvas.helicopter.getX() + 20; GameCanvas.squad[4].posY = GameCanvas.helicopter.getY() + 4; GameCanvas.squad[4].angle = 90; GameCanvas.addObject(GameCanvas.squad[4]);
                  GameCanvas.squad[5].posX = GameCanvas.helicopter.getX() + 13; GameCanvas.squad[5].posY = GameCanvas.helicopter.getY() + 6; GameCanvas.squad[5].angle = 90; GameCanvas.addObject(GameCanvas.squad[5]);
                  scratch = 0;
                  stage = 2;
                  GameCanvas.flags[0] = true;
                }
              } else if (stage < 11) {
                // Stages 2 to 10 each move the squad 6 units along Y, nine ticks in all, or 54
                // units, before stage 11.
                stage++;
                GameCanvas.squad[0].posY += 6; GameCanvas.squad[0].swaying = true;
                GameCanvas.squad[1].posY += 6; GameCanvas.squad[1].swaying = true;
                GameCanvas.squad[2].posY += 6; GameCanvas.squad[2].swaying = true;
                GameCanvas.squad[3].posY += 6; GameCanvas.squad[3].swaying = true;
                GameCanvas.squad[4].posY += 6; GameCanvas.squad[4].swaying = true;
                GameCanvas.squad[5].posY += 6; GameCanvas.squad[5].swaying = true;
              } else {
                  // Stage 11 shows the success text once; stage 12 then calls advanceLevel every
                  // tick until the dialog is closed.
                  if (stage == 11) {
                      BattleCanvas.showMessage(successText); stage = 12;
                  }
              }
              if (stage == 12) {
                  advanceLevel();
                  break;
              }
              break;
            case 2:
              // Stage 2 is set once the outcome is known. A failed capture (flags[1] false) also
              // adds one to level, so level 3 is skipped.
              if (stage == 2) {
                  if (!GameCanvas.flags[1]) level++;
                  advanceLevel();
                  return;
              }
              boolean isClear = true;
              // Slots 0 to 5 are the enemies that must all die; objects in slot 6 and above must
              // all survive.
              for (int i = 0; i < 6; i++)
                isClear &= GameCanvas.objects[i].isDead();
              if (isClear) {
                boolean anyDestroyed = false;
                for (int i = 6; i < GameCanvas.objects.length; i++)
                anyDestroyed |= (GameCanvas.objects[i].isDead());
                // Any dead object from slot 6 up fails the capture and starts a transition.
                // Otherwise flags[1] marks the base as taken, which enables the home pad service
                // in later levels.
                if (anyDestroyed) {
                  GameCanvas.flags[1] = false;
                  BattleCanvas.showMessage(messages[1]);
                  GameCanvas.helicopter.setActive(false);
                  BattleCanvas.beginTransition();
                } else {
                  GameCanvas.flags[1] = true;
                  BattleCanvas.showMessage(successText);
                }
                stage = 2;
                return;
              }
              // Crossing Y 700 shows the palace news only if the commandos were dropped in level
              // 1.
              if (stage == 0 && BattleCanvas.controlledEntity.posY > 700) {
                if (GameCanvas.flags[0]) BattleCanvas.showMessage(messages[0]);
                stage = 1;
              }
              break;
            case 3:
              // Stage 51 is reached on both outcomes and moves on to level 4.
              if (stage == 51) {
                  advanceLevel();
                  return;
              }
              // Stage runs from 1 to 49 as a tick counter. At stages 1, 17, 33 and 49, (stage - 1)
              // % 16 is 0 and objects[2 + stage / 16] starts moving, which gives slots 2, 3, 4 and
              // 5 in turn.
              if (stage == 0) stage = 1;
              if (stage > 0 && stage < 50) {
                if ((stage - 1) % 16 == 0) ((RouteFollower)GameCanvas.objects[2 + stage / 16]).active = true;
                stage++;
              }
              // From stage 50 on, a live attacker whose active flag has gone false fails the
              // defence. The marker follows the first live attacker from slot 2 to 5, and when all
              // four are dead, flags[2] records the success.
              if (stage == 50) {
                  for (int i = 2; i < 6; i++)
                      if (!GameCanvas.objects[i].isDead() && !((RouteFollower)GameCanvas.objects[i]).active) {
                          BattleCanvas.showMessage(messages[1]);
                          stage = 51;
                          GameCanvas.flags[2] = false;
                          break;
                      }
                  if (!GameCanvas.objects[2].isDead()) BattleCanvas.setTarget(GameCanvas.objects[2].posX, GameCanvas.objects[2].posY);
                  else if (!GameCanvas.objects[3].isDead()) BattleCanvas.setTarget(GameCanvas.objects[3].posX, GameCanvas.objects[3].posY);
                  else if (!GameCanvas.objects[4].isDead()) BattleCanvas.setTarget(GameCanvas.objects[4].posX, GameCanvas.objects[4].posY);
                  else if (!GameCanvas.objects[5].isDead()) BattleCanvas.setTarget(GameCanvas.objects[5].posX, GameCanvas.objects[5].posY);
                  else {
                      stage = 51;
                      GameCanvas.flags[2] = true;
                      BattleCanvas.showMessage(successText);
                  }
              }
              break;
            case 4:
                // Success, medal and advance come on three separate ticks: stage 0 to 1 shows
                // success, stage 1 to 2 shows the medal, and stage 2 advances.
                if (stage == 2) { advanceLevel(); return; }
                if (stage == 1) { BattleCanvas.showMessage(medalText); stage = 2; }
              // The bridge is locked as target only while the helicopter is inside (-1020..-980,
              // 1090..1130) with weapon index 2 selected; anywhere else the lock is cleared every
              // tick.
              if (isHelicopterInside(-1020, 1090, -980, 1130) && Helicopter.weaponIndex == 2) Helicopter.lockedTarget = GameCanvas.bridge;
              else Helicopter.lockedTarget = null;
              // bombsNeeded is set to 2 in loadLevel. The mission succeeds once it reaches zero,
              // which matches the two bomb hits.
              if (GameCanvas.bombsNeeded <= 0)
                if (stage == 0) {
                  GameCanvas.flags[3] = true;
                  BattleCanvas.showMessage(successText);
                  stage = 1;
                }
              break;
            case 5:
              // Stage 1 advances. If the commandos were not dropped in level 1 (flags[0] false),
              // level is raised first so that level 6 is skipped.
              if (stage == 1) {
                  if (!GameCanvas.flags[0] && BattleCanvas.activeDialog == null) level++;
                  advanceLevel();
                  return;
              }
              isClear = true;
              // Every object slot must be dead. isDead is called on each slot, so this level
              // expects no empty slots, unlike level 8.
              for (int i = 0; i < GameCanvas.objects.length; i++)
                isClear &= GameCanvas.objects[i].isDead();
              if (isClear) {
                GameCanvas.flags[4] = true;
                BattleCanvas.showMessage(successText);
                stage = 1;
              }
              break;
            case 6:
              // Stages 0 to 48 count ticks. At 0, 16, 32 and 48, the object in slot 1 + stage / 16
              // starts moving, which gives slots 1, 2, 3 and 4; counter is held at 0 meanwhile.
              if (stage >= 0 && stage < 49) {
                if (stage % 16 == 0) ((RouteFollower)GameCanvas.objects[1 + stage / 16]).active = true;
                stage++;
                counter = 0;
              }
              // Stages 49 and 50 keep the marker on slot 2 while it lives, then on slot 0. When
              // slot 1, 3 or 4 dies, a type 1 GameUnit is spawned once near it, in slot 7, 8 or 9,
              // offset by randomInt(60) minus 30 on each axis. Slot 2's death spawns a type 4 unit
              // in slot 0 and moves to stage 50.
              if (stage == 49 || stage == 50) {
                if (!GameCanvas.objects[2].isDead()) BattleCanvas.setTarget(GameCanvas.objects[2].posX, GameCanvas.objects[2].posY);
                  else if (GameCanvas.objects[0] != null) BattleCanvas.setTarget(GameCanvas.objects[0].posX, GameCanvas.objects[0].posY);
                    if (GameCanvas.objects[1].isDead() && GameCanvas.objects[7] == null) { GameCanvas.objects[7] = new GameUnit(1, GameCanvas.objects[1].posX + GameUtils.randomInt(60) - 30, GameCanvas.objects[1].posY + GameUtils.randomInt(60) - 30); GameCanvas.addObject(GameCanvas.objects[7]); }
                      if (GameCanvas.objects[3].isDead() && GameCanvas.objects[8] == null) { GameCanvas.objects[8] = new GameUnit(1, GameCanvas.objects[3].posX + GameUtils.randomInt(60) - 30, GameCanvas.objects[3].posY + GameUtils.randomInt(60) - 30); GameCanvas.addObject(GameCanvas.objects[8]); }
                        if (GameCanvas.objects[4].isDead() && GameCanvas.objects[9] == null) { GameCanvas.objects[9] = new GameUnit(1, GameCanvas.objects[4].posX + GameUtils.randomInt(60) - 30, GameCanvas.objects[4].posY + GameUtils.randomInt(60) - 30); GameCanvas.addObject(GameCanvas.objects[9]); }
                          if (GameCanvas.objects[2].isDead() && GameCanvas.objects[0] == null) { GameCanvas.objects[0] = new GameUnit(4, GameCanvas.objects[2].posX + GameUtils.randomInt(60) - 30, GameCanvas.objects[2].posY + GameUtils.randomInt(60) - 30); GameCanvas.addObject(GameCanvas.objects[0]); stage = 50; }
                            // Entering the second base area during these stages captures it once
                            // by setting flags[5], which enables refuelling there and stops its
                            // missile in levels 7 to 10.
                            if (isControlledInside(-675, -590, -600, -520) && !GameCanvas.flags[5]) {
                              GameCanvas.flags[5] = true;
                              BattleCanvas.showMessage(messages[2]);
                              return;
                            }
                          }
                          if (stage == 50) {
                            // Landing within 30 units of the slot 0 unit succeeds. Each tick, that
                            // unit moves 3 units per axis toward (-643, -555); because the step is
                            // always plus or minus 3, it ends up stepping back and forth around
                            // that point.
                            if (!GameCanvas.helicopter.isFlying() && GameUtils.euclideanDistance(GameCanvas.objects[0].posX, GameCanvas.objects[0].posY, GameCanvas.helicopter.posX, GameCanvas.helicopter.posY) < 30) {
                              BattleCanvas.showMessage(successText);
                              stage = 51;
                              return;
                            }
                            if (!GameCanvas.objects[0].isDead()) {
                                GameCanvas.objects[0].posX += (GameCanvas.objects[0].posX > -643)?-3:3;
                                GameCanvas.objects[0].posY += (GameCanvas.objects[0].posY > -555)?-3:3;
                                GameCanvas.objects[0].setX(GameCanvas.objects[0].posX); GameCanvas.objects[0].setY(GameCanvas.objects[0].posY);
                            }
                            // counter caps at 100, and the check starts on the 51st tick of stage
                            // 50. The mission fails if any of slots 1 to 4 is still alive or the
                            // slot 0 unit is dead. Failure still moves on to level 7 through stage
                            // 52.
                            if (counter < 100) counter++;
                            if (counter > 50) {
                              boolean eliminated = true;
                              for (int i = 1; i < 5; i++)
                                eliminated &= GameCanvas.objects[i].isDead();
                              if (!eliminated || GameCanvas.objects[0].isDead()) {
                                  BattleCanvas.showMessage(messages[1]);
                                  stage = 52;
                                  return;
                              }
                            }
                          }
                          // Success runs stage 51 (medal) and then stage 52 (advance) on separate
                          // ticks.
                          if (stage == 52) {
                              advanceLevel();
                              break;
                          }
                          if (stage == 51) {
                              BattleCanvas.showMessage(medalText);
                              stage = 52;
                          }
                          break;
                        case 7:
                          if (stage == 1) {
                              advanceLevel();
                              return;
                          }
                          // Level 7 succeeds when every object slot is dead, then advances on the
                          // next tick.
                          isClear = true;
                          for (int i = 0; i < GameCanvas.objects.length; i++)
                            isClear &= GameCanvas.objects[i].isDead();
                          if (isClear) {
                            BattleCanvas.showMessage(successText);
                            stage = 1;
                          }
                          break;
                        case 8:
                            if (stage == 2) { advanceLevel(); return; }
                            if (stage == 1) { BattleCanvas.showMessage(medalText); stage = 2; }
                          isClear = true;
                          // Empty slots are skipped here, so only the objects present must die.
                          // Success sets flags[6] and is followed by the medal and then the
                          // advance, one tick apart.
                          for (int i = 0; i < GameCanvas.objects.length; i++)
                            if (GameCanvas.objects[i] != null)
                              isClear &= GameCanvas.objects[i].isDead();
                          if (isClear && stage == 0) {
                            BattleCanvas.showMessage(successText);
                            stage = 1;
                            GameCanvas.flags[6] = true;
                          }
                          break;
                        case 9:
                          // The first tick with the helicopter at positive Y starts the sequence.
                          // Stages 1 to 39 then count ticks, so the rocket message appears 39
                          // ticks later.
                          if (stage == 0 && GameCanvas.helicopter.posY > 0) {
                            GameCanvas.helicopter.setActive(true);
                            BattleCanvas.showMessage(messages[0]);
                            stage = 1;
                            break;
                          }
                          if (stage < 40 && stage > 0) stage++;
                          if (stage == 40) {
                            GameCanvas.helicopter.setActive(true);
                            BattleCanvas.showMessage(messages[1]);
                            stage = 41;
                            break;
                          }
                          if (stage == 41) {
                            // At stage 41 the helicopter is deactivated every tick until any of
                            // slots 0 to 3 is dead. That sets flags[7] and shows success, and
                            // stage 42 advances on the next tick.
                            GameCanvas.helicopter.setActive(false);
                            boolean anyDestroyed = false;
                            for (int i = 0; i < 4; i++)
                              anyDestroyed |= GameCanvas.objects[i].isDead();
                            if (anyDestroyed) {
                              BattleCanvas.showMessage(successText);
                              GameCanvas.flags[7] = true;
                              stage = 42;
                              break;
                            }
                          }
                          if (stage ==  42) {
                              advanceLevel();
                              return;
                          }
                          break;
                        case 10:
                          if (stage == 0) {
                            isClear = true;
                            // Stage 0 waits for slots 0 to 8 to be dead, then spawns the tank in
                            // slot 11 at (-490, -50) with health 573 and makes its spawn point the
                            // first destination.
                            for (int i = 0; i < 9; i++)
                              isClear &= GameCanvas.objects[i].isDead();
                            if (isClear) {
                              BattleCanvas.showMessage(messages[0]);
                              stage = 1;
                              GameCanvas.objects[11] = new Tank(-490, -50, 10); bossX = -490; bossY = -50;
                              ((Tank)GameCanvas.objects[11]).health = 573;
                              GameCanvas.addObject(GameCanvas.objects[11]);
                              break;
                            }
                          }
                          // The marker tracks the tank, which moves 3 units per axis per tick
                          // toward (bossX, bossY). Within 20 units of it a new destination is
                          // drawn, with bossX from randomInt(400) minus 1000 and bossY from
                          // randomInt(400) minus 200. Because the spawn point is the first
                          // destination, a new one is drawn on the first tick.
                          if (stage == 1) {
                            BattleCanvas.setTarget(GameCanvas.objects[11].posX, GameCanvas.objects[11].posY);
                            if (GameUtils.euclideanDistance(bossX, bossY, GameCanvas.objects[11].getX(), GameCanvas.objects[11].getY()) < 20) { bossY = GameUtils.randomInt(400) - 200; bossX = GameUtils.randomInt(400) - 1000; }
                            // Once the tank is dead, the squad appears near (-390, -44) only if
                            // the commandos were dropped in level 1 (flags[0]); otherwise stage
                            // stays at 1.
                            if (!GameCanvas.objects[11].isDead()) {
                                GameCanvas.objects[11].posX += (GameCanvas.objects[11].posX > bossX)?-3:3;
                                GameCanvas.objects[11].posY += (GameCanvas.objects[11].posY > bossY)?-3:3;
                                GameCanvas.objects[11].setX(GameCanvas.objects[11].posX); GameCanvas.objects[11].setY(GameCanvas.objects[11].posY);
                            } else if (GameCanvas.flags[0]) {
                                BattleCanvas.showMessage(messages[1]);
                                stage = 2;
                                GameCanvas.squad[0].posX = -398; GameCanvas.squad[0].posY = -45; GameCanvas.addObject(GameCanvas.squad[0]);
                                GameCanvas.squad[1].posX = -386; GameCanvas.squad[1].posY = -40; GameCanvas.addObject(GameCanvas.squad[1]);
                                GameCanvas.squad[2].posX = -383; GameCanvas.squad[2].posY = -46; GameCanvas.addObject(GameCanvas.squad[2]);
                                GameCanvas.squad[3].posX = -393; GameCanvas.squad[3].posY = -43; GameCanvas.addObject(GameCanvas.squad[3]);
                                GameCanvas.squad[4].posX = -390; GameCanvas.squad[4].posY = -46; GameCanvas.addObject(GameCanvas.squad[4]);
                                GameCanvas.squad[5].posX = -397; GameCanvas.squad[5].posY = -44; GameCanvas.addObject(GameCanvas.squad[5]);
                                break;
                            }
                          }
                          // Stages 2 to 48 move the squad 3 units along Y per tick, 47 ticks and
                          // 141 units in all, with the marker following squad[0].
                          if (stage > 1 && stage < 50) {
                            if (stage < 49) {
                              stage++;
                              GameCanvas.squad[0].posY += 3;
                              GameCanvas.squad[1].posY += 3;
                              GameCanvas.squad[2].posY += 3;
                              GameCanvas.squad[3].posY += 3;
                              GameCanvas.squad[4].posY += 3;
                              GameCanvas.squad[5].posY += 3;
                              BattleCanvas.setTarget(GameCanvas.squad[0].posX, GameCanvas.squad[0].posY);
                            } else {
                              // At stage 49 a live slot 9 ends the mission with the sniper
                              // message. Otherwise, landing within 30 units of squad[2] picks the
                              // squad up, removes it from the world and points the marker at
                              // (1600, -1600).
                              if (!GameCanvas.objects[9].isDead()) {
                                BattleCanvas.beginTransition();
                                GameCanvas.helicopter.setActive(false);
                                BattleCanvas.showMessage(messages[2]);
                                return;
                              }
                              if (!GameCanvas.helicopter.isFlying() && GameUtils.euclideanDistance(GameCanvas.squad[2].posX, GameCanvas.squad[2].posY, GameCanvas.helicopter.posX, GameCanvas.helicopter.posY) < 30) {
                                GameCanvas.removeObject(GameCanvas.squad[0]);
                                GameCanvas.removeObject(GameCanvas.squad[1]);
                                GameCanvas.removeObject(GameCanvas.squad[2]);
                                GameCanvas.removeObject(GameCanvas.squad[3]);
                                GameCanvas.removeObject(GameCanvas.squad[4]);
                                GameCanvas.removeObject(GameCanvas.squad[5]);
                                BattleCanvas.setTarget(1600, -1600);
                                BattleCanvas.showMessage(messages[3]);
                                stage = 51;
                                return;
                              }
                            }
                          }
                          // Entering the east zone (363..1600, -1600..34) moves to stage 52 and
                          // shows a warning if slot 10 is still alive.
                          if (stage == 51 && isHelicopterInside(363, -1600, 1600, 34)) {
                            stage = 52;
                            if (!GameCanvas.objects[10].isDead()) BattleCanvas.showMessage(messages[4]);
                            return;
                          }
                          // From stage 52 on, the stage counts ticks; at stage 100, 48 ticks
                          // later, one missile is launched if slot 10 still lives. Reaching
                          // (1300..1600, -1600..-1300) ends the campaign with the success text and
                          // a transition, and no advanceLevel follows level 10.
                          if (stage > 51) {
                            stage++;
                            if (stage == 100 && !GameCanvas.objects[10].isDead()) {
                              GameCanvas.helicopter.setActive(true);
                              GameCanvas.launchMissile(BattleCanvas.controlledEntity.getX() + 100, BattleCanvas.controlledEntity.getY() + 100, BattleCanvas.controlledEntity);
                            }
                            if (isHelicopterInside(1300, -1600, 1600, -1300)) {
                              BattleCanvas.beginTransition();
                              BattleCanvas.showMessage(successText);
                              return;
                            }
                          }
                          break;
                        default: break;
                    }
                }

    /**
     * Returns whole seconds left. The elapsed milliseconds are cast to int before the division by
     * 1000, so fractions are dropped toward zero; for example, timeLimit 90 with 30500 ms elapsed
     * gives 90 - 30 = 60. The result goes negative once the limit has passed.
     */
    public static int getRemainingTime() {
        return (timeLimit - (int)(System.currentTimeMillis() - startTime) / 1000);
    }

    /**
     * Advances only while activeDialog is null, so callers can call it every tick after showing a
     * message, and the level changes once the dialog is gone. loadLevel already pauses, and
     * setPaused(true) is repeated here.
     */
    public static void advanceLevel() {
        if (BattleCanvas.activeDialog == null) {
            level++;
            loadLevel();
            BattleCanvas.setPaused(true);
        }
    }

    /**
     * Returns true only strictly inside the box; a point on an edge, or a box with x1 >= x2, gives
     * false. It tests controlledEntity, which loadLevel sets to the helicopter.
     */
    private static boolean isControlledInside(int x1, int y1, int x2, int y2) {
        int x = BattleCanvas.controlledEntity.getX(); int y = BattleCanvas.controlledEntity.getY();
        return x > x1 && x < x2 && y > y1 && y < y2;
    }

    /**
     * Applies the same strict box test to the helicopter itself, using getX and getY rather than
     * posX and posY.
     */
    private static boolean isHelicopterInside(int x1, int y1, int x2, int y2) {
        int x = GameCanvas.helicopter.getX(); int y = GameCanvas.helicopter.getY();
        return x > x1 && x < x2 && y > y1 && y < y2;
    }
}
