/*
 * Models one battlefield unit whose kind, one of the six type codes, fixes its sprites, health,
 * attack power and behaviour. The constructor builds the sprites and stats for that kind, and the
 * position setters keep every sprite at the unit's own position. Each frame, draw renders the unit
 * and also drives its attacks: a per-unit cooldown counter advances only on visible, unpaused
 * frames, and when it runs out the unit hits the entity the player controls. takeDamage starts the
 * hit and death effects, and update advances a death timer that staggers the death visuals at 50
 * and 80 ticks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameUnit
    extends Entity {
  static final short TYPE_BASE = 0;
  static final short TYPE_SOLDIER = 1;
  static final short TYPE_TURRET = 2;
  static final short TYPE_SCOUT = 3;
  static final short TYPE_CARRIER = 4;
  static final short TYPE_SPECIAL = 5;

  /**
   * Number of counted draw frames between shots; after the first shot it is re-rolled on every
   * shot.
   */
  protected int attackCooldown;
  protected int attackPower;
  /**
   * Counts visible, unpaused draw calls since the last shot.
   */
  private int cooldownTicks;

  public final int type;

  public Actor mainSprite;
  public Actor altSprite = null;

  public Actor effectSprite = null;

  protected boolean hitFlag;
  /**
   * Runs from 0 to 80 once the unit is dead; 50 marks the second explosion stage and 80 ends the
   * smoke trail.
   */
  private int deathTimer;

  public static Image towerImage;
  public static Image baseImage;

  public static Image turretImage;
  public static Image scoutImage;

  public static Image effectImage;

  public static Image soldierImage;
  public static Image soldierAltImage;
  public static Image carrierImage;

  public static Image specialImage;

  private Particles hitEffect = new Particles();
  private Trail deathEffect = new Trail();

  public GameUnit(int type, int posX, int posY) {
    this.type = type;

    this.posX = posX;
    this.posY = posY;

    angle = 0;

    deathTimer = 0;

    // Base and special units reuse one tower actor as both main and alternate sprite, so the
    // setters move that same object twice.
    if ((type == TYPE_BASE) || (type == TYPE_SPECIAL)) {
      mainSprite = new ImageActor(posX, posY, towerImage);
      altSprite = mainSprite;

      if (type == TYPE_BASE)
        effectSprite = new ImageActor(posX, posY, turretImage);
      else
        effectSprite = new ImageActor(posX, posY, effectImage);

      attackCooldown = 10;
      attackPower = 5;

      health = 200;
    }

    if ((type == TYPE_SOLDIER) || (type == TYPE_CARRIER)) {
      mainSprite = new RotatingSprite(soldierImage, posX, posY,
                                      0, 16);
      altSprite = new RotatingSprite(soldierAltImage, posX, posY,
                                     0, 16);

      health = 50;
      attackCooldown = 10;
      attackPower = 3;
    }

    if (type == TYPE_SCOUT) {
      mainSprite = new RotatingSprite(specialImage, posX, posY,
                                      0, 16);

      effectSprite = new ImageActor(posX, posY, effectImage);

      health = 200;
      attackCooldown = 10;
      attackPower = 5;
    }

    if (type == TYPE_TURRET) {
      mainSprite = new RotatingSprite(carrierImage, posX, posY,
                                      0, 16);

      // The turret's wreck overlay starts at the origin and only reaches the unit once setX and
      // setY are called.
      effectSprite = new ImageActor(0, 0, scoutImage);

      health = 150;
      attackPower = 6;
    }
  }

  /**
   * Hit testing goes only by the main sprite's bounds, so overlay sprites never register hits.
   */
  public boolean contains(int threatX, int threatY) {
    return (mainSprite.contains(threatX, threatY));
  }

  /**
   * Scouts launch a missile only while the helicopter is the controlled entity. Other kinds hit
   * the controlled entity directly for attackPower, via onCollide for the helicopter and
   * takeDamageFrom otherwise, which requires that entity to be a Turret.
   */
  public void fire() {
    if (type == TYPE_SCOUT) {
        if (BattleCanvas.controlledEntity == GameCanvas.helicopter) {
          GameCanvas.helicopter.setActive(true);
          GameCanvas.launchMissile(this.getX(), this.getY(), BattleCanvas.controlledEntity);
          GameUtils.setTrackPriority(3);
        }
    }
    else {
      if (BattleCanvas.controlledEntity == GameCanvas.helicopter) {
        ((Helicopter)BattleCanvas.getControlledEntity()).onCollide(attackPower, this);
      } else {
        ((Turret)BattleCanvas.getControlledEntity()).takeDamageFrom(attackPower, this);
      }

      switch(type) {
        case TYPE_BASE:
        case TYPE_SPECIAL:
          GameUtils.setTrackPriority(5);
        break;

        case TYPE_SOLDIER:
        case TYPE_TURRET:
          GameUtils.setTrackPriority(6);
        break;
      }
    }
  }

  /**
   * Health may go below zero; isDead treats any value at or below 0 as dead. Soldiers and carriers
   * get only the light hit effect even when they die, while other kinds also start the death trail
   * on a fatal hit.
   */
  public void takeDamage(int damage) {
    health -= damage;

    hitFlag = true;

    switch (type) {
      case TYPE_SOLDIER:
      case TYPE_CARRIER:
        if (health <= 0)
          GameUtils.setTrackPriority(2);

        hitEffect.start(false);
      break;

      default:
        if (health > 0) {
          hitEffect.start(false);
        } else {
          hitEffect.start(true);
          deathEffect.start();
        }
      break;
    }
  }

  public boolean isDead() {
    return (health <= 0);
  }

  public void setX(int x) {
    this.posX = x;

    mainSprite.posX = x;

    if (altSprite != null)
      altSprite.posX = x;

    if (effectSprite != null)
      effectSprite.posX = x;
  }

  public void setY(int y) {
    this.posY = y;

    mainSprite.posY = y;

    if (altSprite != null)
      altSprite.posY = y;

    if (effectSprite != null)
      effectSprite.posY = y;
  }

  /**
   * The angle is always stored, but only rotating sprites are turned; base and special sprites
   * never rotate, and the soldier and carrier alternate sprite follows the main one.
   */
  public void setAngle(int angle) {
    this.angle = angle;

    switch (type) {
      case TYPE_SOLDIER:
      case TYPE_CARRIER:
        ((RotatingSprite)mainSprite).setAngle(angle);

        if (altSprite != null)
          ((RotatingSprite)altSprite).setAngle(angle);
      break;

      case TYPE_TURRET:
      case TYPE_SCOUT:
        ((RotatingSprite)mainSprite).setAngle(angle);
      break;
    }
  }

  /**
   * The current angle is negated before it is passed in and the result is negated again, so the
   * unit's angle uses the opposite sign to the one pickTangentAngle works with.
   */
  public void faceTarget(int targetX, int targetY) {
    setAngle(-GameUtils.pickTangentAngle(getX(), getY(),
                                         targetX, targetY, -getAngle()));
  }

  /**
   * Drawing also runs combat timing. With attackCooldown 10, cooldownTicks climbs from 0 to 11
   * over 11 visible frames and the unit fires on the 12th, after which a new cooldown of 5 plus
   * randomInt(10) is chosen. Hit and death effects are drawn whether or not the unit is alive.
   */
  public void draw(Graphics g) {
    if (!isDead()) {

    // A live special unit draws no body here; its effect sprite appears only in drawDeath.
    if (type != TYPE_SPECIAL)
      mainSprite.draw(g);

      if (!BattleCanvas.paused) {
        if (isOnScreen()) {
          if (cooldownTicks > attackCooldown) {
            // Carriers, and any unit while the battle is animating, still reset the cooldown but
            // do not fire.
            if ((type != TYPE_CARRIER) && !BattleCanvas.animating) {
              fire();
            }

            cooldownTicks = 0;
            attackCooldown = 5 + GameUtils.randomInt(10);

            if (type != TYPE_CARRIER)
              drawTarget(g);
          } else {
            cooldownTicks += 1;
          }
        }
      }
    } else {
      drawDeath(g);
    }

    deathEffect.draw(g,
      getScreenX(), getScreenY(), BattleCanvas.cameraAngle, 0);

    hitEffect.draw(g,
      getScreenX(), getScreenY());
  }

  public void update() {
    deathEffect.update();
    hitEffect.update();

    // The timer starts on the first update after death and stops at 80.
    if (isDead() && (deathTimer < 80))
      deathTimer++;

    // The extra increment moves the timer past 50 at once, so the second blast fires exactly one
    // time. For example, 49 becomes 50, the blast starts, and the timer becomes 51.
    if (deathTimer == 50) {
      switch (type) {
        case TYPE_BASE:
        case TYPE_TURRET:
        case TYPE_SCOUT:
          hitEffect.start(true);
        break;
      }

      deathTimer++;
    }

    // Once the timer rests at 80, this stop call repeats on every later update.
    if (deathTimer == 80)
      deathEffect.stop();
  }

  /**
   * For base and special units the marker sits 8 world units from the unit on each axis, toward
   * the controlled entity, and is then projected to the screen. Scouts draw no marker.
   */
  protected void drawTarget(Graphics g) {
    if ((type == TYPE_BASE) || (type == TYPE_SPECIAL)) {
      int destinationX;

      if (BattleCanvas.controlledEntity.posX < posX)
        destinationX = posX - 8;
      else
        destinationX = posX + 8;

      int destinationY;

      if (BattleCanvas.controlledEntity.posY < posY)
        destinationY = posY - 8;
      else
        destinationY = posY + 8;

      g.drawImage(GameCanvas.buttonImage,
                  Actor.toScreenX(destinationX, destinationY) - 2,
                  Actor.toScreenY(destinationX, destinationY) - 2, 0);
    } else if ((type == TYPE_SOLDIER) || (type == TYPE_CARRIER)) {
      g.drawImage(GameCanvas.buttonImage,
                  getScreenX() - 1,
                  getScreenY() - 2, 0);
    }
    else if (type == TYPE_TURRET) {
      g.drawImage(GameCanvas.buttonImage,
                  getScreenX() - 1,
                  getScreenY() - 2, 0);
    }
  }

  /**
   * Base units keep their tower, and from tick 50 they add the turret overlay. Special units show
   * only their effect sprite. Before tick 50, eight debris images are scattered around the
   * projected position at offsets of minus 10 plus randomInt(20).
   */
  protected void drawDeath(Graphics g) {
    if ((type == TYPE_BASE) || (type == TYPE_SPECIAL)) {
      if (type != TYPE_SPECIAL) {
        mainSprite.draw(g);

        if (deathTimer >= 50)
          effectSprite.draw(g);
      } else {
        effectSprite.draw(g);
      }

      if (deathTimer < 50) {
        g.drawImage(GameCanvas.panelImage,
                    Actor.toScreenX(posX, posY) - 10 + GameUtils.randomInt(20),
                    Actor.toScreenY(posX, posY) - 10 + GameUtils.randomInt(20), 0);

        g.drawImage(GameCanvas.iconImage,
                    Actor.toScreenX(posX, posY) - 10 + GameUtils.randomInt(20),
                    Actor.toScreenY(posX, posY) - 10 + GameUtils.randomInt(20), 0);

        g.drawImage(GameCanvas.panelImage,
                    Actor.toScreenX(posX, posY) - 10 + GameUtils.randomInt(20),
                    Actor.toScreenY(posX, posY) - 10 + GameUtils.randomInt(20), 0);

        g.drawImage(GameCanvas.iconImage,
                    Actor.toScreenX(posX, posY) - 10 + GameUtils.randomInt(20),
                    Actor.toScreenY(posX, posY) - 10 + GameUtils.randomInt(20), 0);

        g.drawImage(GameCanvas.panelImage,
                    Actor.toScreenX(posX, posY) - 10 + GameUtils.randomInt(20),
                    Actor.toScreenY(posX, posY) - 10 + GameUtils.randomInt(20), 0);

        g.drawImage(GameCanvas.iconImage,
                    Actor.toScreenX(posX, posY) - 10 + GameUtils.randomInt(20),
                    Actor.toScreenY(posX, posY) - 10 + GameUtils.randomInt(20), 0);

        g.drawImage(GameCanvas.panelImage,
                    Actor.toScreenX(posX, posY) - 10 + GameUtils.randomInt(20),
                    Actor.toScreenY(posX, posY) - 10 + GameUtils.randomInt(20), 0);

        g.drawImage(GameCanvas.iconImage,
                    Actor.toScreenX(posX, posY) - 10 + GameUtils.randomInt(20),
                    Actor.toScreenY(posX, posY) - 10 + GameUtils.randomInt(20), 0);
      }
    }
    else if ((type == TYPE_SOLDIER) || (type == TYPE_CARRIER)) {
      altSprite.draw(g);
    }
    else if ((type == TYPE_TURRET) || (type == TYPE_SCOUT)) {
      // Turrets and scouts keep their body with four debris images jittered by minus 2 plus
      // randomInt(4), and switch to the effect sprite at tick 50.
      if (deathTimer < 50) {
        mainSprite.draw(g);

        g.drawImage(GameCanvas.panelImage,
                    Actor.toScreenX(posX, posY) - 2 + GameUtils.randomInt(4),
                    Actor.toScreenY(posX, posY) - 2 + GameUtils.randomInt(4), 0);
        g.drawImage(GameCanvas.iconImage,
                    Actor.toScreenX(posX, posY) - 2 + GameUtils.randomInt(4),
                    Actor.toScreenY(posX, posY) - 2 + GameUtils.randomInt(4), 0);

        g.drawImage(GameCanvas.panelImage,
                    Actor.toScreenX(posX, posY) - 2 + GameUtils.randomInt(4),
                    Actor.toScreenY(posX, posY) - 2 + GameUtils.randomInt(4), 0);
        g.drawImage(GameCanvas.iconImage,
                    Actor.toScreenX(posX, posY) - 2 + GameUtils.randomInt(4),
                    Actor.toScreenY(posX, posY) - 2 + GameUtils.randomInt(4), 0);
      } else {
        effectSprite.draw(g);
      }
    }
  }

  /**
   * Only base and special units draw the jittering marker, but every kind clears hitFlag here.
   */
  protected void drawSelection(Graphics g) {
    if ((type == TYPE_BASE) || (type == TYPE_SPECIAL)) {
      int radius = 6;

      g.drawImage(GameCanvas.buttonImage,
                  getScreenX() - radius / 2 + GameUtils.randomInt(radius),
                  getScreenY() - radius / 2 + GameUtils.randomInt(radius), 0);
    }

    hitFlag = false;
  }
}
