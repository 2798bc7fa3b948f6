/*
 * Runs the game screen: startGame launches a thread whose loop, about every 100 ms, reads up to
 * two held keys, routes them to the dialog, minimap, helicopter or commando handlers, advances
 * sprites and the mission, then repaints. keyPressed and keyReleased, called on the platform's
 * event thread, fill two key slots whose state is 0 (empty), 1 (pressed, not yet handled) or 2
 * (handled); a release of an unhandled key is deferred until the loop has seen it. Painting stacks
 * sprites, world, towers, missile trails, HUD, overlays, dialog and minimap. Nearly all state is
 * static and shared with GameCanvas, Helicopter, Turret and MissionController, and pausing shifts
 * MissionController.startTime so paused time is not counted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * UI / Canvas shell for Delta Corps.
 */
final class BattleCanvas extends Canvas implements Runnable {
	/**
	 * Used to open the menu from the soft keys and when a dialog is dismissed during a transition.
	 */
	private final DeltaCorpsMIDlet midlet;

	/** Entity the player currently controls: the helicopter or the commando. */
	public static Entity controlledEntity;
	// ---------- Constants ----------
	public static final int frameLimit = 100;
	private static int hudHeight = 60;

	// ---------- State ----------
	public static boolean stateFlag;
	/**
	 * Sheets taken from GameCanvas.images in startGame; drawing before startGame has run would use
	 * null images.
	 */
	private static Image iconSheet;
	private static Image joystickImage;
	private static Image topBarImage;
	private static Image bottomBarImage;
	private static Image leftBarImage;
	private static Image cursorImage;
	private static Image targetImage;
	private static boolean running;
	private static Thread gameThread;
	/**
	 * Remaining mission time as MM:SS, rebuilt by updateTimeText on each unpaused frame.
	 */
	private static String timeText;
	public static PagedTextView activeDialog = null;
	/**
	 * Holds at most one waiting dialog; a third showDialog while one is active and one is queued
	 * replaces the queued one.
	 */
	private static PagedTextView queuedDialog = null;
	private static int menuMode;
	/**
	 * Set by hideNotify; the next startGame discards both dialogs, including the suspend message,
	 * and clears it.
	 */
	public static boolean suspended = false;
	private static boolean lowFuelFlash;
	private static boolean lowHealthFlash;
	private static boolean lowCommandoHealthFlash;
	/**
	 * Flipped on every HUD draw, so blinking icons and markers alternate from one painted frame to
	 * the next.
	 */
	private static boolean blinkPhase = true;
	public static boolean transitionActive;
	public static boolean paused;
	private static boolean flashToggle;
	/**
	 * Last pointer angles; each is passed back into findTangentAngle on the next radar draw, so a
	 * pointer's new angle depends on its previous one.
	 */
	private static int compassAngle = 180;
	private static int baseAngle = 180;
	/**
	 * Wall-clock time of the last setPaused(true); setPaused(false) adds the span since then to
	 * the mission start.
	 */
	private static long pauseStart = System.currentTimeMillis();
	/**
	 * Milliseconds of work in the last frame, sleep excluded: if the work took 30 ms, elapsed is
	 * 70 and this becomes 30.
	 */
	public static long lastFrameTime;

	// Camera: the view position and angle, and their change since the last frame
	public static int cameraX = 45;
	public static int cameraY = 45;
	public static int cameraAngle;
	public static int deltaX = 45;
	public static int deltaY = 45;
	public static int deltaAngle;
	/**
	 * Compass target set by setTarget; the red radar pointer aims here.
	 */
	public static int targetX = 0;
	public static int targetY = 0;
	/**
	 * True only while animateTo is panning the camera.
	 */
	public static boolean animating = false;

	/** Two key slots, so that two keys can be held at once. */
	private static int firstKey = 0;
	/**
	 * 0 means the slot is empty, 1 pressed but not yet handled by the loop, 2 handled at least
	 * once.
	 */
	private static int firstKeyState = 0;
	/**
	 * Set when the first key is released before the loop has handled it; run clears the slot once
	 * its state reaches 2.
	 */
	private static boolean pendingRelease = false;
	private static int secondKey = 0;
	private static int secondKeyState = 0;
	private static boolean secondKeyReleased = false;

	/**
	 * Cursor shared by the sprite-drawing loops in paint.
	 */
	private static Actor currentSprite;

	/**
	 * Frame count of the last UP press, used to detect a double tap.
	 */
	private static long lastTapTime = Helicopter.frameCount;

	// ---------- Constructor ----------
	BattleCanvas(DeltaCorpsMIDlet midlet) {
		super();
		this.setFullScreenMode(true);
		this.midlet = midlet;
		// Control always starts with the helicopter.
		controlledEntity = GameCanvas.helicopter;
	}

	// ---------- Lifecycle ----------
	public void startGame() {
		Helicopter.loadImages();

		iconSheet = GameCanvas.images[20];
		joystickImage = GameCanvas.images[29];
		topBarImage = GameCanvas.images[12];
		bottomBarImage = GameCanvas.images[1];
		leftBarImage = GameCanvas.images[40];
		cursorImage = GameCanvas.images[8];
		targetImage = GameCanvas.images[9];

		// After a suspension the dialogs are dropped so the game does not resume behind the
		// suspend message.
		if (suspended) {
			activeDialog = null;
			queuedDialog = null;
			suspended = false;
		}

		// A new thread is started on each call. A loop ends once running is cleared or another
		// thread has replaced it, so an old loop still asleep does not run on.
		running = true;
		gameThread = new Thread(this);
		gameThread.start();
		// Drops the loop's running flag and thread reference so the loop exits at its next check,
		// and releases the helicopter frames.
		System.gc();
	}

	public void stopGame() {
		running = false;
		gameThread = null;
		Helicopter.frames = null;
		System.gc();
	}

	// ---------- Camera ----------
	public static void updateX(int newX) {
		// Keeps the step since the last update: camera at 45, updateX(50) gives deltaX 5.
		deltaX = newX - cameraX;
		cameraX = newX;
	}

	public static void updateY(int newY) {
		deltaY = newY - cameraY;
		cameraY = newY;
	}

	public static void updateAngle(int newZ) {
		deltaAngle = newZ - cameraAngle;
		cameraAngle = newZ;
	}

	/**
	 * This blocks the calling thread, moving 5 pixels every 10 ms until both axes are within 5 of
	 * the target. cameraX and cameraY therefore end up to 5 pixels short of it.
	 */
	private void animateTo(int targetX1, int targetY1, int targetZ1) {
		final int maxSpeed = 5;
		int curX = cameraX;
		int curY = cameraY;
		// Directions are fixed once; the loop stops before either axis could pass its target,
		// since a step is only taken while more than 5 remain.
		int dirX = (curX < targetX1) ? 1 : -1;
		int dirY = (curY < targetY1) ? 1 : -1;

		animating = true;
		while (GameUtils.absDiff(curX, targetX1) > maxSpeed || GameUtils.absDiff(curY, targetY1) > maxSpeed) {
			if (GameUtils.absDiff(curX, targetX1) > maxSpeed) {
				curX += dirX * maxSpeed;
				updateX(curX);
			}
			if (GameUtils.absDiff(curY, targetY1) > maxSpeed) {
				curY += dirY * maxSpeed;
				updateY(curY);
			}
			// The pan runs on the calling thread, so each step is painted at once rather than
			// waiting for the main loop.
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
			}
		}
		animating = false;
	}

	// ---------- Key input ----------
	protected void keyPressed(int keyPressed) {
		// A press takes the first slot if free, otherwise the second, overwriting any key already
		// held there; a third key therefore replaces the second.
		if (firstKey == 0) {
			firstKey = keyPressed;
			firstKeyState = 1;
			pendingRelease = false;
		} else {
			secondKey = keyPressed;
			secondKeyState = 1;
			secondKeyReleased = false;
		}

		// Double tap on UP within 4 frames
		if (keyPressed != 0 && getGameAction(keyPressed) == Canvas.UP) {
			// Presses at frame 100 and 102 differ by 2, under 4, so autopilot turns on;
			// lastTapTime updates on every UP press, whoever is controlled.
			if (Helicopter.frameCount - lastTapTime < 4L && controlledEntity == GameCanvas.helicopter) Helicopter.autoPilot = true;
			lastTapTime = Helicopter.frameCount;
		}
	}

	protected void keyReleased(int keyReleased) {
		// A key already handled (state 2) is cleared at once; one still at state 1 is only
		// flagged, so a quick tap between frames is still handled once before run clears it.
		if (firstKey == keyReleased) {
			if (firstKeyState > 1) {
				firstKeyState = 0;
				firstKey = 0;
				pendingRelease = false;
			} else {
				pendingRelease = true;
			}
		}
		if (secondKey == keyReleased) {
			if (secondKeyState > 1) {
				secondKeyState = 0;
				secondKey = 0;
				secondKeyReleased = false;
			} else {
				secondKeyReleased = true;
			}
		}
	}

	// ---------- Input handlers ----------
	private static void handleHelicopterKey(final int gameAction, final boolean useSecond) {
		// keyCode comes from the chosen slot, while gameAction is passed in, so a slot emptied by
		// consumeKeyInput still sees its gameAction checks below.
		final int keyCode = useSecond ? secondKey : firstKey;

		// Key 7
		if (keyCode == Canvas.KEY_NUM7) {
			if (Helicopter.isFlying()) {
				// Switching mode while flying is allowed only when findCollision finds nothing. Tilt
				// is reset first.
				if (GameCanvas.findCollision(GameCanvas.helicopter, 5) == null) {
					Helicopter.tilt = 0;
					Helicopter.beginDock();
				}
			} else {
				Helicopter.beginDock();
			}
			consumeKeyInput(useSecond);
			return;
		}

		// Every key except 7 needs the helicopter in flight.
		if (!Helicopter.isFlying()) {
			return;
		}

		// Key 3
		if (keyCode == Canvas.KEY_NUM3) {
			Helicopter.nextWeapon();
			consumeKeyInput(useSecond);
			return;
		}

		// Key 5 or fire
		if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) {
			GameCanvas.helicopter.fireWeapon();
			return;
		}

		// Key 0
		if (keyCode == Canvas.KEY_NUM0) {
			Helicopter.strafing = !Helicopter.strafing;
			consumeKeyInput(useSecond);
		}

		// Movement keys are not consumed either; they act again every frame while held.
		if (gameAction == Canvas.UP) {
			Helicopter.tiltForward();
			return;
		}

		if (gameAction == Canvas.DOWN) {
			Helicopter.tiltBack();
			return;
		}

		if (gameAction == Canvas.LEFT) {
			if (Helicopter.strafing) {
				Helicopter.startMoveLeft();
			} else {
				GameCanvas.helicopter.turnRight(true);
			}
			return;
		}

		if (gameAction == Canvas.RIGHT) {
			if (Helicopter.strafing) {
				Helicopter.startMoveRight();
			} else {
				GameCanvas.helicopter.turnLeft(true);
			}
		}
	}

	/**
	 * Only called while controlledEntity is the commando, a Turret, so the casts hold.
	 */
	private static void handleCommandoKey(final int gameAction, final boolean useSecond) {
		// Fire via key 5 or FIRE is consumed, giving one shot per press; moving and turning repeat
		// while held.
		final int keyCode = useSecond ? secondKey : firstKey;

		// Key 5
		if (keyCode == Canvas.KEY_NUM5) {
			((Turret) controlledEntity).fire();
			consumeKeyInput(useSecond);
			return;
		}

		switch (gameAction) {
			case Canvas.UP:
				((Turret) controlledEntity).stepForward();
				break;
			case Canvas.DOWN:
				((Turret) controlledEntity).stepBack();
				break;
			case Canvas.LEFT:
				controlledEntity.turnRight(false);
				break;
			case Canvas.RIGHT:
				controlledEntity.turnLeft(false);
				break;
			case Canvas.FIRE:
				((Turret) controlledEntity).fire();
				consumeKeyInput(useSecond);
				break;
		}
	}

	/**
	 * UP and DOWN scroll and mark the slot handled without clearing it, so scrolling repeats while
	 * the key is held.
	 */
	private void handleDialogKey(int gameAction, boolean useSecond) {
		int keyCode = useSecond ? secondKey : firstKey;
		switch (gameAction) {
			case Canvas.UP:
				activeDialog.scrollUp();
				if (!useSecond) {
					firstKeyState = 2;
				} else {
					secondKeyState = 2;
				}
				break;
			case Canvas.DOWN:
				activeDialog.scrollDown();
				if (!useSecond) {
					firstKeyState = 2;
				} else {
					secondKeyState = 2;
				}
				break;
			// Any other key is consumed; only FIRE or 5 closes the dialog, resuming play or,
			// during a transition, opening the menu, then promoting a queued dialog and pausing
			// again.
			default:
				if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
					if (!transitionActive) {
						setPaused(false);
					} else {
						midlet.showMenu(false);
					}
					if (queuedDialog != null) {
						activeDialog = queuedDialog;
						queuedDialog = null;
						setPaused(true);
					} else {
						activeDialog = null;
					}
				}
				consumeKeyInput(useSecond);
				break;
		}
	}

	private void processKey(boolean useSecond) {
		// Keys 9 and 1 are checked before routing to the helicopter or commando handler.
		final int keyCode = useSecond ? secondKey : firstKey;

		// Key 9 switches to the commando, key 1 shows the minimap
		if (keyCode == Canvas.KEY_NUM9 && !Helicopter.isFlying() && GameCanvas.helicopter.health > 0) {
			switchControl();
			consumeKeyInput(useSecond);
		} else if (keyCode == Canvas.KEY_NUM1) {
			GameUtils.minimapVisible = true;
			consumeKeyInput(useSecond);
			// Prints the helicopter position to standard output.
			System.out.println("( " + GameCanvas.helicopter.posX + ", " + GameCanvas.helicopter.posY + ")");
		} else {
			if (controlledEntity == GameCanvas.helicopter) {
				if (firstKey != 0 && !useSecond) {
					handleHelicopterKey(getGameAction(keyCode), false);
				}
				if (secondKey != 0 && useSecond) {
					handleHelicopterKey(getGameAction(keyCode), true);
				}
			} else {
				if (firstKey != 0 && !useSecond) {
					handleCommandoKey(getGameAction(keyCode), false);
				}
				if (secondKey != 0 && useSecond) {
					handleCommandoKey(getGameAction(keyCode), true);
				}
			}
		}
		// The slot is marked handled even when nothing consumed it, so a pending release can now
		// clear it.
		if (!useSecond) {
			firstKeyState = 2;
		} else {
			secondKeyState = 2;
		}
	}

	/**
	 * Called when the canvas is hidden; the suspend message is only shown if no dialog is already
	 * up.
	 */
	protected void hideNotify() {
		GameUtils.minimapVisible = false;
		if (activeDialog == null) {
			showMessage("Game suspended");
			suspended = true;
		}
		GameUtils.clearState();
	}

	// ---------- Rendering ----------
	protected void paint(Graphics g) {
		// Any exception while drawing is printed and the rest of that frame is skipped.
		try {
			g.setColor(GameUtils.fillColor);
			g.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);

			// Screen margin warning
			if (Helicopter.hitEdge > 0) {
				g.setColor(0x8D0000);
				if (Helicopter.hitEdge == 3) g.fillRect(0, 0, GameUtils.screenWidth, 5);
				if (Helicopter.hitEdge == 2) g.fillRect(0, 0, 5, GameUtils.screenHeight);
				if (Helicopter.hitEdge == 4) g.fillRect(GameUtils.screenWidth - 5, 0, 5, GameUtils.screenHeight);
				if (Helicopter.hitEdge == 1) g.fillRect(0, GameUtils.screenHeight - 5, GameUtils.screenWidth, 5);
				Helicopter.hitEdge = 0;
			}

			if (Turret.hitEdge > 0) {
				g.setColor(0x8D0000);
				if (Turret.hitEdge == 3) g.fillRect(0, 0, GameUtils.screenWidth, 5);
				if (Turret.hitEdge == 2) g.fillRect(0, 0, 5, GameUtils.screenHeight);
				if (Turret.hitEdge == 4) g.fillRect(GameUtils.screenWidth - 5, 0, 5, GameUtils.screenHeight);
				if (Turret.hitEdge == 1) g.fillRect(0, GameUtils.screenHeight - 5, GameUtils.screenWidth, 5);
				Turret.hitEdge = 0;
			}

			g.setColor(0);
			g.setFont(GameUtils.smallFont);

			// Later draws cover earlier ones: loose sprites, sprites, world, solid sprites,
			// towers, visible sprites, missile trails, HUD, overlays, dialog and minimap.
			currentSprite = GameCanvas.firstLooseInRange();
			while (currentSprite != null) {
				currentSprite.draw(g);
				currentSprite = GameCanvas.nextLooseInRange();
			}

			GameCanvas.drawSprites(g);

			GameCanvas.paintWorld(g);

			currentSprite = GameCanvas.firstSolidInRange();
			while (currentSprite != null) {
				currentSprite.draw(g);
				currentSprite = GameCanvas.nextSolidInRange();
			}

			// Corners
			for (int i = 0; i < 16; i++) {
				// GameCanvas.towers must hold at least 16 entries.
				GameCanvas.towers[i].draw(g);
			}

			g.setColor(0, 0, 0);
			currentSprite = GameCanvas.firstVisible();
			while (currentSprite != null) {
				currentSprite.draw(g);
				currentSprite = GameCanvas.nextVisible();
			}

			// Both missile trails are drawn over the sprites and under the HUD.
			GameCanvas.playerMissileTrail.render(g);
			GameCanvas.enemyMissileTrail.render(g);

			drawHud(g);
			drawOverlays(g);

			if (activeDialog != null) activeDialog.paint(g);
			if (GameUtils.minimapVisible) GameUtils.drawMinimap(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawOverlays(Graphics g) {
		// With weapon 0 on the helicopter a cursor is always shown, on the target if there is one,
		// else at the top centre (half screen width, 20).
		if (Helicopter.weaponIndex == 0 && controlledEntity == GameCanvas.helicopter) {
			if (Helicopter.target != null) {
				int targetScreenX = Helicopter.target.getScreenX();
				int targetScreenY = Helicopter.target.getScreenY();
				GameUtils.drawSprite(g, cursorImage, targetScreenX, targetScreenY, blinkPhase ? 0 : 1, 2);
			} else {
				GameUtils.drawSprite(g, cursorImage, GameUtils.screenWidth / 2, 20, blinkPhase ? 0 : 1, 2);
			}
		}

		// Weapon 1 and the commando's target get a marker, except while GameCanvas.targetIsTower
		// is set.
		if (Helicopter.target != null && Helicopter.weaponIndex == 1) {
			int tx = Helicopter.target.getScreenX();
			int ty = Helicopter.target.getScreenY();
			if (!GameCanvas.targetIsTower) {
				drawTarget(g, tx, ty);
			}
		}

		if (Turret.target != null && GameCanvas.commando != null) {
			int tx = Turret.target.getScreenX();
			int ty = Turret.target.getScreenY();
			if (!GameCanvas.targetIsTower) {
				drawTarget(g, tx, ty);
			}
		}

		// A locked target is always marked, whichever weapon or entity is active.
		if (Helicopter.lockedTarget != null) {
			drawTarget(g, Helicopter.lockedTarget.getScreenX(), Helicopter.lockedTarget.getScreenY());
		}
	}

	private static void drawTarget(Graphics g, int x, int y) {
		// Switches between the sprite's two frames using blinkPhase.
		GameUtils.drawSprite(g, targetImage, x, y, blinkPhase ? 0 : 1, 2);
	}

	private static void drawHud(Graphics g) {
		blinkPhase = !blinkPhase;

		g.setColor(0);
		// Anchored at its top-right corner, so the bar hugs the right edge whatever the screen
		// width.
		g.drawImage(topBarImage, GameUtils.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
		GameUtils.drawSprite(g, iconSheet, GameUtils.screenWidth - 42, 8, 3, 8);
		GameUtils.measurer.drawText(g, timeText, GameUtils.screenWidth - 34, 0);

		if (getControlledEntity() == GameCanvas.helicopter) drawHelicopterHud(g);
		else drawCommandoHud(g);

		// Radar centre sits 15 pixels in from the bottom-right corner.
		drawRadar(g, GameUtils.screenWidth - 15, GameUtils.screenHeight - 15);
	}

	/**
	 * value is a percentage: 50 fills (42-2)*50/100 = 20 pixels, from x+1 to x+21, over three rows
	 * with the alternate colour in the middle; 0 or below draws only the frame.
	 */
	private static void drawBar(Graphics g, int color, int colorAlt, int x, int y, int value) {
		final int w = 42;
		final int h = 4;
		g.setColor(0);
		g.drawRect(x, y, w, h);
		g.setColor(color);

		if (value > 0) {
			g.drawLine(x + 1, y + 1, x + (w - 2) * value / 100 + 1, y + 1);
			g.setColor(colorAlt);
			g.drawLine(x + 1, y + 2, x + (w - 2) * value / 100 + 1, y + 2);
			g.setColor(color);
			g.drawLine(x + 1, y + 3, x + (w - 2) * value / 100 + 1, y + 3);
			g.setColor(0);
		}
	}

	private static void drawRadar(Graphics g, int cx, int cy) {
		final int radarRadius = 8;
		// Heading line direction, the camera angle turned back by 90.
		int angle1 = cameraAngle - 90;

		// The disk flashes red on alternate paints while the helicopter is active, which run sets
		// while it is beyond the ±1600 square.
		if (GameCanvas.helicopter.getActive() && flashToggle) g.setColor(0xff0000);
		else g.setColor(0x80ffff);
		flashToggle = !flashToggle;
		g.fillArc(cx - radarRadius, cy - radarRadius, 2 * radarRadius, 2 * radarRadius, 0, 360);

		// Pointer toward the fixed map position (168, 1209)
		if (GameCanvas.flags[1] && GameCanvas.flags[2] && MissionController.level != 10 || MissionController.level == 3) {
			g.setColor(0xff);
			baseAngle = -GameUtils.findTangentAngle(cameraX, cameraY, 168, 1209, baseAngle, 10) + 180;
			baseAngle = GameUtils.normalizeAngle(baseAngle);
			// End point is cx plus cosFixed divided by 1000000/8 = 125000, so a fixed-point value
			// of 1000000 would reach the 8-pixel rim; y works the same with sinFixed.
			int scaledRadius = 1000000 / radarRadius;
			int x2 = (cx * 1000000 / radarRadius + GameUtils.cosFixed(baseAngle)) / scaledRadius;
			int y2 = (cy * 1000000 / radarRadius + GameUtils.sinFixed(baseAngle)) / scaledRadius;
			g.drawLine(cx, cy, x2, y2);
			g.drawLine(cx - 1, cy, x2 - 1, y2);
			g.drawLine(cx + 1, cy, x2 + 1, y2);
			g.drawLine(cx, cy - 1, x2, y2 - 1);
			g.drawLine(cx, cy + 1, x2, y2 + 1);
		}

		g.setColor(0xff0000);
		// Red pointer toward targetX, targetY, normalized the same way as the blue one.
		compassAngle = -GameUtils.findTangentAngle(cameraX, cameraY, targetX, targetY, compassAngle, 10) + 180;
		compassAngle = GameUtils.normalizeAngle(compassAngle);
		int scale = 1000000 / radarRadius;
		int x2o = (cx * 1000000 / radarRadius + GameUtils.cosFixed(compassAngle)) / scale;
		int y2o = (cy * 1000000 / radarRadius + GameUtils.sinFixed(compassAngle)) / scale;
		g.drawLine(cx, cy, x2o, y2o);
		g.drawLine(cx - 1, cy, x2o - 1, y2o);
		g.drawLine(cx + 1, cy, x2o + 1, y2o);
		g.drawLine(cx, cy - 1, x2o, y2o - 1);
		g.drawLine(cx, cy + 1, x2o, y2o + 1);

		int scaledRadius = 1000000 / radarRadius;
		int x2 = (cx * 1000000 / radarRadius + GameUtils.cosFixed(angle1)) / scaledRadius;
		int y2 = (cy * 1000000 / radarRadius + GameUtils.sinFixed(angle1)) / scaledRadius;
		g.setColor(0);
		g.drawLine(cx, cy, x2, y2);
		// Anchor 40 is BOTTOM|RIGHT, pinning the image to the bottom-right corner; 36 below is
		// BOTTOM|LEFT and 20 is TOP|LEFT.
		g.drawImage(joystickImage, GameUtils.screenWidth, GameUtils.screenHeight, 40);
	}

	private static void drawHelicopterHud(Graphics g) {
		g.drawImage(bottomBarImage, 0, GameUtils.screenHeight, 36);
		g.drawImage(leftBarImage, 0, 0, 20);

		drawBar(g, 0xdd0000, 0xdd8080, 15, 8, GameCanvas.helicopter.health);
		lowHealthFlash = GameCanvas.helicopter.health < 30;
		// Below 30 health the icon is drawn only on blinkPhase frames, so it blinks; fuel blinks
		// the same way below 10.
		if (lowHealthFlash) {
			if (blinkPhase) GameUtils.drawSprite(g, iconSheet, 7, 7, 5, 8);
		} else {
			GameUtils.drawSprite(g, iconSheet, 7, 7, 5, 8);
		}

		drawBar(g, 0x8000, 0x80dd80, 15, 16, Helicopter.fuel);
		lowFuelFlash = Helicopter.fuel < 10;
		if (lowFuelFlash) {
			if (blinkPhase) GameUtils.drawSprite(g, iconSheet, 7, 21, 0, 8);
		} else {
			GameUtils.drawSprite(g, iconSheet, 7, 21, 0, 8);
		}

		// Weapon indexes outside 0 to 2 draw no icon.
		switch (Helicopter.weaponIndex) {
			case 0:
				GameUtils.drawSprite(g, iconSheet, 7, GameUtils.screenHeight - 8, 7, 8);
				break;
			case 1:
				GameUtils.drawSprite(g, iconSheet, 7, GameUtils.screenHeight - 8, 2, 8);
				break;
			case 2:
				GameUtils.drawSprite(g, iconSheet, 7, GameUtils.screenHeight - 8, 6, 8);
				break;
		}

		GameUtils.measurer.drawText(g, "" + Helicopter.getWeapon(), 14, GameUtils.screenHeight - 15);

		// Up to two spare-commando icons are drawn.
		if (GameCanvas.commandosLeft > 0) GameUtils.drawSprite(g, iconSheet, 53, GameUtils.screenHeight - 8, 4, 8);
		if (GameCanvas.commandosLeft > 1) GameUtils.drawSprite(g, iconSheet, 63, GameUtils.screenHeight - 8, 4, 8);
	}

	private static void drawCommandoHud(Graphics g) {
		g.drawImage(bottomBarImage, 0, GameUtils.screenHeight, 36);
		g.drawImage(leftBarImage, 0, 0, 20);

		// Top bar still shows helicopter health; the second bar shows the commando's.
		drawBar(g, 0xdd0000, 0xdd8080, 15, 8, GameCanvas.helicopter.health);

		lowCommandoHealthFlash = GameCanvas.commando.health < 30;
		if (lowCommandoHealthFlash) {
			if (blinkPhase) GameUtils.drawSprite(g, iconSheet, 7, 21, 1, 8);
		} else {
			GameUtils.drawSprite(g, iconSheet, 7, 21, 1, 8);
		}

		drawBar(g, 0xdd0000, 0xdd8080, 15, 16, GameCanvas.commando.health);

		lowHealthFlash = GameCanvas.helicopter.health < 30;
		if (lowHealthFlash) {
			if (blinkPhase) GameUtils.drawSprite(g, iconSheet, 7, 7, 5, 8);
		} else {
			GameUtils.drawSprite(g, iconSheet, 7, 7, 5, 8);
		}

		GameUtils.drawSprite(g, iconSheet, 7, GameUtils.screenHeight - 8, 2, 8);
		GameUtils.measurer.drawText(g, "" + Turret.ammo, 14, GameUtils.screenHeight - 15);

		if (GameCanvas.commandosLeft > 0) GameUtils.drawSprite(g, iconSheet, 53, GameUtils.screenHeight - 8, 4, 8);
		if (GameCanvas.commandosLeft > 1) GameUtils.drawSprite(g, iconSheet, 63, GameUtils.screenHeight - 8, 4, 8);
	}

	// ---------- Main loop ----------
	public void run() {
		while (running && gameThread == Thread.currentThread()) {
			final long frameStartMs = System.currentTimeMillis();

			// Deferred releases are applied here, at the start of a frame after the key was
			// handled, so a tap shorter than a frame still acts once.
			if (pendingRelease && firstKeyState > 1) {
				pendingRelease = false;
				firstKeyState = 0;
				firstKey = 0;
			}
			if (secondKeyReleased && secondKeyState > 1) {
				secondKeyReleased = false;
				secondKeyState = 0;
				secondKey = 0;
			}

			// '*' key shows the mission text
			if (firstKey == Canvas.KEY_STAR && activeDialog == null) {
				showMessage(MissionController.missionText);
				firstKey = 0;
				firstKeyState = 0;
			}
			if (secondKey == Canvas.KEY_STAR && activeDialog == null) {
				showMessage(MissionController.missionText);
				secondKey = 0;
				secondKeyState = 0;
			}

			// Soft keys → menu
			if (firstKey == -7 || firstKey == -6) {
				firstKey = 0;
				firstKeyState = 0;
				// Stopping first adds the span already paused to the mission start before
				// pauseStart is reset. Without it, that span would be lost.
				if (paused) setPaused(false);
				setPaused(true);
				midlet.showMenu(!transitionActive);
			}
			if (secondKey == -7 || secondKey == -6) {
				secondKey = 0;
				secondKeyState = 0;
				if (paused) setPaused(false);
				setPaused(true);
				midlet.showMenu(!transitionActive);
			}

			// Input goes to the first matching screen: dialog, then minimap, then pause, then
			// gameplay; keys pressed before PagedTextView.blinkCounter reaches 2 are dropped.
			if (activeDialog != null && firstKey != 0) {
				if (PagedTextView.blinkCounter >= 2) {
					handleDialogKey(getGameAction(firstKey), false);
				} else {
					firstKey = 0;
					firstKeyState = 0;
				}
			} else if (activeDialog != null && secondKey != 0) {
				if (PagedTextView.blinkCounter >= 2) {
					handleDialogKey(getGameAction(secondKey), true);
				} else {
					secondKey = 0;
					secondKeyState = 0;
				}
			} else if (GameUtils.minimapVisible && firstKey != 0) {
				GameUtils.minimapVisible = false;
				firstKey = 0;
				firstKeyState = 0;
			} else if (GameUtils.minimapVisible) {
				if (secondKey != 0) {
					GameUtils.minimapVisible = false;
					secondKey = 0;
					secondKeyState = 0;
				}
			} else if (paused) {
				// paused (no-op)
			} else {
				// Both slots can act in the same frame, first slot first.
				if (firstKey != 0) processKey(false);
				if (secondKey != 0) processKey(true);
				if (controlledEntity == GameCanvas.helicopter) {
					((Helicopter) controlledEntity).updateMovement();
					GameCanvas.helicopter.findTarget();
				} else {
					((Turret) controlledEntity).findTarget();
				}

				GameCanvas.updateSprites();

				// Beyond ±1800 a missile is launched at the entity from 100,100 past it; beyond
				// ±1600 only the helicopter is flagged active. At x = 1700 the first check fails
				// and the second holds.
				if (isOffMap(200)) {
					GameCanvas.launchMissile(controlledEntity.getX() + 100, controlledEntity.getY() + 100, controlledEntity);
				} else if (controlledEntity == GameCanvas.helicopter && isOffMap(0)) {
					GameCanvas.helicopter.setActive(true);
				} else {
					GameCanvas.helicopter.setActive(false);
				}

				// Mission logic and the clock only advance during unpaused play.
				MissionController.updateMission();
				updateTimeText();
			}

			// GameCanvas.updateAll runs even while paused or in a dialog, but only when the canvas
			// is shown.
			if (isShown()) GameCanvas.updateAll();
			// A killed commando hands control back to the helicopter on the same frame.
			if (controlledEntity == GameCanvas.commando && GameCanvas.commando.health <= 0) switchControl();

			repaint();
			serviceRepaints();

			// Pads each frame to 100 ms: 30 ms of work sleeps 70; 120 ms gives -20, so no sleep.
			long elapsed = frameLimit - (System.currentTimeMillis() - frameStartMs);
			lastFrameTime = frameLimit - elapsed;

			if (elapsed > 0L) {
				try {
					Thread.sleep(elapsed);
				} catch (Exception e) {
				}
			}
		}
	}

	// ---------- Static helpers ----------
	public static Entity getControlledEntity() {
		return controlledEntity;
	}

	public static void beginTransition() {
		transitionActive = true;
		// Starting a transition also vibrates briefly.
		GameUtils.vibrate(100, 2000L);
	}

	public static void endTransition() {
		transitionActive = false;
	}

	/**
	 * Also moves GameUtils' cursor to the same point.
	 */
	public static void setTarget(int x, int y) {
		targetX = x;
		targetY = y;
		GameUtils.setCursor(x, y);
	}

	public static void updateTimeText() {
		int seconds = MissionController.getRemainingTime();
		// 125 seconds gives "02:05"; 605 gives "10:05"; zero or less shows "00:00".
		if (seconds > 0) timeText = (seconds / 60 < 10 ? "0" : "") + (seconds / 60) + ((seconds % 60 < 10) ? ":0" : ":") + (seconds % 60);
		else timeText = "00:00";
	}

	public static void showDialog(PagedTextView dialog) {
		// Opening a dialog always pauses the game, even when it is only queued.
		if (activeDialog == null) activeDialog = dialog;
		else queuedDialog = dialog;
		setPaused(true);
		menuMode = 1;
	}

	public static void showMessage(String new_message) {
		PagedTextView messageDialog = new PagedTextView(new_message);
		// Message dialogs start a quarter of the way down the screen.
		messageDialog.top = GameUtils.screenHeight / 4;
		showDialog(messageDialog);
	}

	public static void setPaused(boolean new_value) {
		if (new_value) {
			pauseStart = System.currentTimeMillis();
			paused = true;
		} else {
			// Pausing at 10,000 ms and resuming at 13,000 moves startTime forward by 3000, so the
			// remaining time ignores the pause; a resume assumes an earlier pause set pauseStart.
			MissionController.startTime += (System.currentTimeMillis() - pauseStart);
			paused = false;
		}
	}

	/**
	 * Clears the key but leaves state 2, so a new press can take the slot and the consumed key's
	 * later release matches nothing.
	 */
	private static void consumeKeyInput(final boolean useSecond) {
		if (!useSecond) {
			firstKey = 0;
			firstKeyState = 2;
		} else {
			secondKey = 0;
			secondKeyState = 2;
		}
	}

	private void switchControl() {
		// animateTo blocks the game thread, so the main loop stalls while the camera pans.
		if (controlledEntity == GameCanvas.helicopter) {
			// A commando is only available while commandosLeft is above 0. It is created at 0,0,0 and
			// added the first time it is needed.
			if (GameCanvas.commandosLeft > 0) {
				if (GameCanvas.commando == null) {
					GameCanvas.commando = new Turret(0, 0, 0);
					GameCanvas.addCommando();
				}
				controlledEntity = GameCanvas.commando;
				animateTo(GameCanvas.commando.getX(), GameCanvas.commando.getY(), GameCanvas.commando.getAngle());
			}
		} else {
			// Here the commando is controlled, so GameCanvas.commando is not null.
			animateTo(GameCanvas.helicopter.getX(), GameCanvas.helicopter.getY(), GameCanvas.helicopter.getAngle());
			controlledEntity = GameCanvas.helicopter;
			// Returning to the helicopter removes the commando when it is within 30 units or destroyed.
			// A killed commando also takes one from commandosLeft.
			if (GameUtils.euclideanDistance(GameCanvas.helicopter.posX, GameCanvas.helicopter.posY, GameCanvas.commando.posX, GameCanvas.commando.posY) < 30 || GameCanvas.commando.health <= 0) {
				if (GameCanvas.commando.health <= 0) GameCanvas.commandosLeft--;
				// A commando further than 30 away and alive stays in the world and is taken over
				// again on the next switch.
				GameCanvas.removeCommando();
				GameCanvas.commando = null;
			}
		}
	}

	private static boolean isOffMap(int padding) {
		final int limit = 1600 + padding;

		// Bounds are inclusive: with padding 0, x = 1600 is on the map and 1601 is off.
		if (getControlledEntity().getX() >= -limit && getControlledEntity().getX() <= limit && getControlledEntity().getY() >= -limit && getControlledEntity().getY() <= limit) return false;

		return true;
	}
}
