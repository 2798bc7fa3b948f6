/*
 * GameCanvas holds the shared static world state and paints a loading screen whose progress bar
 * grows as images are read. init reads every image from one bundled resource and hands slots of
 * the images array to static fields of other classes. It then builds the wires, the bridge
 * polygon, the solid and loose actor arrays sorted by X, the 16 cell towers, the goal, the palace
 * and the background sprites. loadLevel rebuilds the moving-entity linked list objectList for
 * MissionController.level. Each frame, updateAll, updateSprites, findCollision, findNearest and
 * the visible/in-range walks read that list and the sorted arrays against the BattleCanvas camera
 * and viewRange. init must run before loadLevel, and each walk must start with its first... call
 * because they share cursor and searchIndex.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas whose own paint draws only the loading screen. Everything else it offers is
 * static, so other classes reach the world through the class rather than through an instance.
 */
final class GameCanvas extends Canvas {

    /** Array of current flags as booleans */
    public static boolean[] flags = {
        false, false, false, false, false,
        false, false, false
    };

    /** The list of current model objects (Tank, Marker, etc) in the game. */
    public static Entity objects[] = null;

    /** Reference to parent MIDlet */
    public static DeltaCorpsMIDlet midlet;

    /**
     * Background sprites built near the end of init and drawn in array order by drawSprites. The
     * field stays null if building them throws, because that exception is caught and ignored.
     */
    private static WrappedSprite[] sprites;

    /** Towers of the 4x4 map cells. */
    public static Entity[] towers;

    /** Quick flag for when the autofire towers apply. */
    public static boolean targetIsTower = false;

    /** List of all solid objects, sorted by X-coordinate. */
    public static Actor[] solidObjects;

    /**
     * Number of entries in solidObjects, copied from the array length in init. The binary search,
     * the forward scans and findCollision stop at it.
     */
    private static int solidCount = 0;

    /**
     * Position shared by both range walks, solid and loose. A solid walk and a loose walk
     * therefore cannot be interleaved, and each first... call resets it before the next... calls
     * advance it.
     */
    private static int searchIndex = 0;

    /**
     * Starts at 2 and is not changed anywhere in this class.
     */
    public static int commandosLeft = 2;

    /** List of all loose objects, sorted by X-position. */
    public static Actor[] looseObjects;

    /**
     * Number of entries in looseObjects, copied from the array length in init and used as the
     * bound by the loose range walks.
     */
    private static int looseCount = 0;

    private static int unusedCounter = 0;

    private static final int maxTime = 60;

    /** Number of images read so far; also drives the loading bar. */
    private static int loadProgress = 0;

    /** Current list of moving objects that can be updated or repainted. */
    public static Entity objectList;

    /** Dummy pointer used during list iteration. */
    private static Entity cursor;

    public static int bombsNeeded;

    /** Distance from screen center for objects to be visible. */
    public static int viewRange = 180;

    /**
     * Extra margin that the range walks add to viewRange on both sides, so the X cut-offs never
     * drop an actor that isVisible would accept. With viewRange 180 the cut-offs lie 228 units
     * either side of cameraX.
     */
    public static final int halfViewPad = 48;

    /**
     * Six turrets are created at 0,0 in levels 1 and 10, and the field is null in other levels.
     * loadLevel keeps them only in this array and never adds them to objectList.
     */
    public static Turret[] squad;

    /**
     * Five wires built in init from paired coordinate lists. paintWorld draws all five on each
     * call, level 3 route followers use paths[4] and level 6 route followers use paths[0].
     */
    public static Wire[] paths = new Wire[5];

    /** The missile that the helicopter or the commando fires. */
    public static Missile playerMissile;

    /** The missile that enemies fire at the controlled entity. */
    public static Missile enemyMissile;

    /** Position trail for playerMissile */
    public static ExhaustTrail playerMissileTrail = new ExhaustTrail();

    /** Position trail for enemyMissile */
    public static ExhaustTrail enemyMissileTrail = new ExhaustTrail();

    /** The bridge that level 4 bombs, a polygon among the solid objects. */
    public static PolygonFiller bridge;

    /** The commando the player has released beside the landed helicopter. */
    public static Turret commando;

    /** The player's helicopter. */
    public static Helicopter helicopter = new Helicopter(0, 20, 0);

    /** The Shah palace, drawn as a target reticle. */
    public static TargetReticle palace;

    /** Entity marking the level goal. */
    public static Marker goal;

    private static final int maxLevels = 2;

    private static final int worldSize = 39168;

    public static final int gravity = 3200;

    /** All images loaded from images.all. */
    public static Image[] images;

    /**
     * Loaded by the constructor from its own resource rather than from images, so paint can draw
     * it before init has read anything.
     */
    public static Image logoImage;

    /**
     * Slot 44 of images, assigned in init.
     */
    public static Image buttonImage;

    /**
     * Slot 53 of images, assigned in init.
     */
    public static Image iconImage;

    /**
     * Slot 54 of images. init also gives it to TrailEffect.ringImage.
     */
    public static Image panelImage;

    /**
     * Slot 30 of images. It is the image of most solid ImageActors, so it must be assigned before
     * the solidObjects literal reads it.
     */
    public static Image tileImage;

    /**
     * Slot 39 of images, the second image used by solid ImageActors in init.
     */
    public static Image tileImageAlt;

    /**
     * Slot 37 of images, assigned in init.
     */
    public static Image effectImage;

    /**
     * Slot 38 of images, assigned in init.
     */
    public static Image effectImageAlt;

    /**
     * Slot 47 of images, assigned in init.
     */
    public static Image bgImage;

    /**
     * Slot 48 of images, assigned in init.
     */
    public static Image overlayImage;

    /**
     * Also loaded in the constructor. paint draws it at 0,0 as the loading-screen background.
     */
    public static Image backgroundImage;

    /**
     * Slot 22 of images. It also serves as one of the five images among the background sprites.
     */
    public static Image tileMaskImage;

    /**
     * Runs before init. It only prepares the loading screen and records the MIDlet that the static
     * loaders use for repaints.
     */
    GameCanvas(DeltaCorpsMIDlet midlet) {
        // Full-screen mode lets paint use the whole display, so the bar position can be computed
        // from GameUtils.screenHeight alone.
        setFullScreenMode(true);
        // Stored in a static field because loadImages and init are static and reach the title
        // screen through midlet.titleScreen.
        GameCanvas.midlet = midlet;

        // load the loading screen images
        try {
            // If either image fails to load, the exception is ignored and that field stays null.
            logoImage = Image.createImage("/l.png");
            backgroundImage = Image.createImage("/t.png");
        } catch (Exception error) {
        }
    }

    /**
     * Draws the loading screen: the background, then a grey outline 6 pixels tall whose top edge
     * is 10 pixels above the bottom, then three nested blue fills whose width follows
     * loadProgress, then the logo.
     */
    public void paint(Graphics g) {
        // Grey is the colour of the four outline lines drawn next.
        g.setColor(0x929292);
        g.drawImage(backgroundImage, 0, 0, 0);
        //draw loading bar
        g.drawLine(21, GameUtils.screenHeight - 10, GameUtils.screenWidth - 42 + 21, GameUtils.screenHeight - 10);
        // Both long edges run from x 21 to screenWidth - 21, since screenWidth - 42 + 21 equals
        // that; this is the bottom edge, 6 pixels below the top one.
        g.drawLine(21, GameUtils.screenHeight - 10 + 6, GameUtils.screenWidth - 42 + 21, GameUtils.screenHeight - 10 + 6);
        // The short end lines run one pixel inside the long edges, so the box corners stay open by
        // one pixel.
        g.drawLine(20, GameUtils.screenHeight - 10 + 1, 20, GameUtils.screenHeight - 10 + 6 - 1);
        // The right end sits at screenWidth - 20, one pixel outside the 21 to screenWidth - 21
        // span of the long edges.
        g.drawLine(GameUtils.screenWidth - 41 + 21, GameUtils.screenHeight - 10 + 1, GameUtils.screenWidth - 41 + 21, GameUtils.screenHeight - 10 + 6 - 1);
        // Darkest blue fills the full 5-pixel interior height first; the lighter fills then paint
        // over its middle.
        g.setColor(0x1E56A3);
        // The fill width is (screenWidth - 41) * loadProgress / 60, with the multiply first so
        // integer division does not round it to 0. On a 240-pixel screen after 30 images that is
        // 199 * 30 / 60 = 99 pixels, and after 60 images it is the full 199.
        g.fillRect(21, GameUtils.screenHeight - 10 + 1, (GameUtils.screenWidth - 41) * loadProgress / 60, 5);
        g.setColor(0x2E87FF);
        // A lighter 3-pixel band one row in, of the same width, giving a shaded look.
        g.fillRect(21, GameUtils.screenHeight - 10 + 2, (GameUtils.screenWidth - 41) * loadProgress / 60, 3);
        g.setColor(0x79B2FF);
        // The lightest single-pixel line sits in the middle row of the bar.
        g.fillRect(21, GameUtils.screenHeight - 10 + 3, (GameUtils.screenWidth - 41) * loadProgress / 60, 1);
        // The logo is drawn last, 20 pixels left of centre and 18 above the bottom, so it overlaps
        // the bar.
        g.drawImage(logoImage, GameUtils.screenWidth / 2 - 20, GameUtils.screenHeight - 18, 0);
    }

    /**
     * Empty on purpose, so key presses do nothing while this canvas is shown.
     */
    protected void keyPressed(int i) {
    }

    /**
     * Empty like keyPressed; releases are ignored during loading.
     */
    protected void keyReleased(int i) {
    }

    /**
     * Read length-prefixed images from a resource into the destination array,
     * repainting the loading screen after each entry.
     */
    public static int loadImages(DeltaCorpsMIDlet parent, String name, String extension, Image[] destination) {
        // The resource name is name + extension, so "/" + "images.all" gives "/images.all",
        // resolved through the parent's class.
        InputStream imageStream = parent.getClass().getResourceAsStream(name + extension);
        // DataInputStream supplies readInt, which reads the 4-byte big-endian length before each
        // entry.
        DataInputStream inputStream = new DataInputStream(imageStream);
        int count = 0;
        int offset = 0;
        int length;
        byte[] rawBytes;
        try {
            // Each entry is a length followed by that many bytes of encoded image. The loop only
            // ends through an exception, normally the EOFException at end of stream.
            while (true) {
                // At a clean end of the resource this readInt throws EOFException, which is the
                // normal exit.
                length = inputStream.readInt();
                // A length of zero or less stores nothing, but loadProgress still advances below.
                // That slot of destination stays null and every later entry keeps its slot number.
                if (length > 0) {
                    rawBytes = new byte[length];
                    // Bytes are read one at a time. If the stream ends in the middle of an entry,
                    // readByte throws EOFException and that partial image is dropped.
                    for (int i = 0; i < length; i++) {
                        rawBytes[i] = inputStream.readByte();
                    }
                    // The slot is chosen by the static loadProgress, not by a local counter. When
                    // loadProgress starts at 0, the n-th entry of the resource lands in
                    // destination[n - 1].
                    destination[loadProgress] = Image.createImage(rawBytes, 0, rawBytes.length);
                }
                // Counts every entry, including empty ones, so the bar in paint moves once per
                // entry.
                loadProgress++;
                // repaint only queues a paint, and serviceRepaints blocks until it has run. The
                // bar is therefore redrawn before the next entry is read on this thread.
                midlet.titleScreen.repaint();
                // Without this call the queued repaints could wait until the whole loop has
                // finished, and the bar would not move during loading.
                midlet.titleScreen.serviceRepaints();
            }
        } catch (EOFException error) {
            // end of file
            try {
                // The stream is closed only on the end-of-file path. Any other exception goes to
                // the outer catch and ends loading with the images read so far.
                inputStream.close();
            } catch (Exception e2) {
            }
        } catch (Exception error) {
        }
        // Returns the static counter, that is, the entries read by this call plus any counted
        // before it.
        return loadProgress;
    }

    /**
     * Load the images and build the static game world.
     */
    public static void init(DeltaCorpsMIDlet parent) {
        Random random = new Random();
        // 1000 / 60 is 16 in integer arithmetic.
        RotatingSprite.setFrameRate(1000 / 60);
        // Sixty slots, which matches the divisor 60 in paint, so the bar is full after 60 entries
        // have been read.
        images = new Image[60];
        // The static midlet is passed, not the parent argument. The constructor must have set it,
        // because loadImages repaints through midlet.titleScreen.
        loadImages(midlet, "/", "images.all", images);
        // From here on, each line hands one slot of images to a static field. The slot numbers
        // depend on the order of entries in images.all, and a slot left empty by a zero-length
        // entry leaves its field null.
        Missile.missileImage = images[41];
        Tank.hullImage = images[13];
        // Assigned before any ImageActor in the arrays below is constructed.
        ImageActor.sheet = images[55];
        Tank.gunImage = images[33];
        Tank.wreckImage = images[49];
        // Ship, GameUnit, EnemyCraft and Tower all reuse slot 49 through Tank.wreckImage, so
        // changing that slot changes all of them.
        Ship.wreckImage = Tank.wreckImage;
        Ship.enemyImage = images[11];
        Ship.shipImage = images[34];
        // GameUnit receives slots 58, 57, 21, 6, 7, 50 and 56 in this block, plus the shared wreck
        // image as effectImage.
        GameUnit.soldierImage = images[58];
        GameUnit.soldierAltImage = images[57];
        GameUnit.effectImage = Tank.wreckImage;
        EnemyCraft.explosionImage = Tank.wreckImage;
        // EnemyCraft takes slots 51, 43 and 52 in addition to the wreck image.
        EnemyCraft.bodyImage = images[51];
        EnemyCraft.flashImage = images[43];
        EnemyCraft.shadowImage = images[52];
        Tower.wreckImage = Tank.wreckImage;
        GameUnit.carrierImage = images[21];
        GameUnit.towerImage = images[6];
        GameUnit.turretImage = images[7];
        GameUnit.scoutImage = images[50];
        // Indicator shares slot 7 with GameUnit.turretImage.
        Indicator.image = GameUnit.turretImage;
        GameUnit.specialImage = images[56];
        // A single RotatingSprite is stored in a static field of Turret, so all turrets share it.
        Turret.turret = new RotatingSprite(images[28], 0, 0, 0, 16);
        Tower.bigImage = images[4];
        Tower.smallImage = images[5];
        buttonImage = images[44];
        iconImage = images[53];
        panelImage = images[54];
        // TrailEffect's ring image is the same object as panelImage, slot 54.
        TrailEffect.ringImage = panelImage;
        TrailEffect.glowImage = images[0];
        effectImage = images[37];
        effectImageAlt = images[38];
        bgImage = images[47];
        overlayImage = images[48];
        // tileImage and tileImageAlt must be set before the solidObjects literal below reads them.
        tileImage = images[30];
        tileImageAlt = images[39];
        tileMaskImage = images[22];
        Particles.brightImage = images[17];
        Particles.darkImage = images[18];
        Trail.image = images[15];
        ExhaustTrail.trailImage = images[16];
        // The measurer of GameUtils gets slot 19.
        GameUtils.measurer.setImage(images[19]);
        Marker.dotImage = images[59];


        // Wire point lists, two per wire.
        final short[] wire0X = {
            -330, 68, -336, -71, -413,
            -141, -503, -189, -532, -397,
            -660, -452, -733, -493, -750,
            -571, -820, -695, -780, -960,
            -650, -1277, -649, -1360, -1045, -2080
        };
        // wire0X and wire0Y each hold 26 values and are passed together to one Wire, so an entry
        // added to one list needs its partner in the other.
        final short[] wire0Y = {
            -298, 65, -311, -90, -397,
            -170, -477, -209, -503, -423,
            -644, -480, -707, -515, -717,
            -573, -789, -699, -746, -960,
            -618, -1277, -618, -1364, -1014, -2084
        };
        // Only one list of 8 values is passed to PolygonFiller, with colour 0x333355. The same
        // numbers also appear in wire1X and wire1Y.
        final short[] poly0X = {
            -978, 1070, -978, 1155, -1020,
            1155, -1020, 1070
        };
        // wire1X and wire1Y each hold 18 values.
        final short[] wire1X = {
            -330, 68, -423, 156,
            -492, 192, -532, 281,
            -544, 451, -746, 768,
            -1020, 1070, -1020, 1155,
            -1756, 2245
        };
        // Entries 13 to 16 of this list match entries of poly0X, as do the same entries of wire1X.
        final short[] wire1Y = {
            -310, 95, -404, 179,
            -473, 216, -501, 290,
            -519, 467, -724, 790,
            -978, 1070, -978, 1155,
            -1714, 2245
        };
        // wire2X and wire2Y each hold 10 values.
        final short[] wire2X = {-298, 65, 275, 105, 659, -29, 828, -48, 1185, 32};
        final short[] wire2Y = {-310, 95, 275, 134, 668, -3, 828, -18, 1175, 58};
        // wire3X and wire3Y each hold 22 values.
        final short[] wire3X = {1443, -234, 1347, -189, 1271,
            -123, 1222, -36, 1184, 32,
            1174, 54, 1152, 272, 1196,
            393, 1283, 467, 1376, 508,
            1424, 521
        };
        final short[] wire3Y = {1459, -208, 1368, -168, 1292,
            -103, 1241, -20, 1203, 41,
            1196, 67, 1174, 265, 1219,
            377, 1296, 438, 1392, 483,
            1433, 496
        };
        // wire4X and wire4Y each hold 36 values. This wire is the one the level 3 route followers
        // use.
        final short[] wire4X = {1318, -1597, 1411, -1476,
            1430, -1364, 1401, -1277,
            1290, -1165, 1238, -1079,
            1222, -941, 1264, -612,
            1440, -234, 1459, -208,
            1516, -42, 1526, 115,
            1491, 275, 1430, 492,
            1424, 524, 1036, 1027,
            707, 1177, 355, 1228
        };
        final short[] wire4Y = {1344, -1600, 1433, -1488,
            1456, -1370, 1420, -1258,
            1312, -1152, 1271, -1079,
            1248, -941, 1289, -624,
            1462, -253, 1484, -225,
            1544, -52, 1559, 120,
            1523, 281, 1459, 505,
            1451, 544, 1052, 1049,
            710, 1206, 355, 1257
        };

        // Array positions matter: level 6 uses paths[0] and level 3 uses paths[4].
        paths[0] = new Wire(wire0X, wire0Y);
        paths[1] = new Wire(wire1X, wire1Y);
        paths[2] = new Wire(wire2X, wire2Y);
        paths[3] = new Wire(wire3X, wire3Y);
        paths[4] = new Wire(wire4X, wire4Y);

        // The bridge is built once here and then placed among the solid actors, so collision tests
        // and range walks treat it like any other solid.
        bridge = new PolygonFiller(poly0X, 0x333355);

        // Create actors
        solidObjects = new Actor[]{
            new ImageActor(-1559, 1341, tileImage),
            new ImageActor(-1527, 1385, tileImage),
            new ImageActor(-1524, -423, tileImage),
            new ImageActor(-1524, -532, tileImage),
            new ImageActor(-1514, -464, tileImage),
            new ImageActor(-1492, 1405, tileImage),
            new ImageActor(-1492, 1417, tileImage),
            new ImageActor(-1476, -420, tileImage),
            new ImageActor(-1472, -535, tileImage),
            new ImageActor(-1470, 1270, tileImage),
            new ImageActor(-1466, -516, tileImage),
            new ImageActor(-1463, -468, tileImage),
            new ImageActor(-1433, 1297, tileImage),
            new ImageActor(-1428, -493, tileImage),
            new ImageActor(-1428, 1319, tileImage),
            new ImageActor(-1421, -452, tileImage),
            new ImageActor(-1380, -471, tileImage),
            new ImageActor(-1335, 1289, tileImage),
            new ImageActor(-1327, 1282, tileImage),
            new ImageActor(-1283, 1260, tileImage),
            new ImageActor(-1229, 144, tileImage),
            new ImageActor(-1207, 214, tileImage),
            new ImageActor(-1197, 1245, tileImage),
            new ImageActor(-1189, 1363, tileImage),
            new ImageActor(-1152, 304, tileImage),
            new ImageActor(-1152, 364, tileImage),
            new ImageActor(-1152, 1230, tileImage),
            new ImageActor(-1146, 115, tileImage),
            new ImageActor(-1127, 240, tileImage),
            new ImageActor(-1127, 156, tileImage),
            new ImageActor(-1088, -1245, tileImage),
            new ImageActor(-1072, -1136, tileImage),
            new ImageActor(-1072, 396, tileImage),
            new ImageActor(-1060, 259, tileImage),
            new ImageActor(-1040, -1306, tileImage),
            new ImageActor(-1039, 1275, tileImage),
            new ImageActor(-1031, 153, tileImage),
            new ImageActor(-1028, 352, tileImage),
            new ImageActor(-1027, 1304, tileImage),
            new ImageActor(-1024, -1111, tileImage),
            new ImageActor(-1024, -1223, tileImage),
            new ImageActor(-1022, 1250, tileImage),
            new ImageActor(-1008, -1047, tileImage),
            bridge,
            new Indicator(-999, 1112),
            new ImageActor(-999, -1159, tileImage),
            new ImageActor(-999, -1348, tileImage),
            new ImageActor(-989, -1226, tileImage),
            new ImageActor(-976, -1268, tileImage),
            new ImageActor(-975, 1272, tileImage),
            new ImageActor(-960, -1079, tileImage),
            new ImageActor(-951, -1200, tileImage),
            new ImageActor(-935, 233, tileImage),
            new ImageActor(-926, 1336, tileImage),
            new ImageActor(-925, -1341, tileImage),
            new ImageActor(-922, -1076, tileImage),
            new ImageActor(-919, -1117, tileImage),
            new ImageActor(-912, -1264, tileImage),
            new ImageActor(-909, 1292, tileImage),
            new ImageActor(-900, -1175, tileImage),
            new ImageActor(-899, 1339, tileImage),
            new ImageActor(-893, 124, tileImage),
            new ImageActor(-823, 1329, tileImage),
            new ImageActor(-815, 1341, tileImage),
            new ImageActor(-761, 1400, tileImage),
            new ImageActor(-727, -749, tileImageAlt),
            new ImageActor(-724, 1336, tileImage),
            new ImageActor(-714, -647, tileImageAlt),
            new ImageActor(-679, -647, tileImageAlt),
            new ImageActor(-676, -68, tileImage),
            new ImageActor(-666, -701, tileImageAlt),
            new ImageActor(-656, -746, tileImageAlt),
            new ImageActor(-653, -26, tileImage),
            new ImageActor(-647, -45, tileImage),
            new ImageActor(-647, -84, tileImage),
            new ImageActor(-647, -112, tileImage),
            new ImageActor(-647, -631, tileImageAlt),
            new ImageActor(-645, 1388, tileImage),
            new CrossMarker(-644, -555, 20, 0, true),
            new ImageActor(-631, -656, tileImageAlt),
            new ImageActor(-631, -701, tileImageAlt),
            new ImageActor(-624, -80, tileImage),
            new ImageActor(-624, -112, tileImage),
            new ImageActor(-624, -615, tileImageAlt),
            new ImageActor(-621, -68, tileImage),
            new ImageActor(-621, -759, tileImageAlt),
            new ImageActor(-618, -48, tileImage),
            new ImageActor(-612, -714, tileImageAlt),
            new ImageActor(-608, -29, tileImage),
            new ImageActor(-608, -96, tileImage),
            new ImageActor(-608, 51, tileImage),
            new ImageActor(-605, -612, tileImageAlt),
            new ImageActor(-599, 19, tileImage),
            new ImageActor(-596, -109, tileImage),
            new ImageActor(-592, -522, tileImageAlt),
            new ImageActor(-586, 1427, tileImage),
            new ImageActor(-583, 48, tileImage),
            new ImageActor(-583, -548, tileImageAlt),
            new ImageActor(-583, -596, tileImageAlt),
            new ImageActor(-576, 86, tileImage),
            new ImageActor(-576, 25, tileImage),
            new ImageActor(-576, -512, tileImageAlt),
            new ImageActor(-576, 1400, tileImage),
            new ImageActor(-567, 67, tileImage),
            new ImageActor(-548, 86, tileImage),
            new ImageActor(-532, 1435, tileImage),
            new ImageActor(-471, 1494, tileImage),
            new ImageActor(-389, 1540, tileImage),
            new ImageActor(-387, 1548, tileImage),
            new ImageActor(-352, 156, tileImage),
            new ImageActor(-346, 182, tileImage),
            new ImageActor(-340, 140, tileImage),
            new ImageActor(-336, -141, tileImageAlt),
            new ImageActor(-324, 188, tileImage),
            new ImageActor(-320, 166, tileImage),
            new ImageActor(-314, 128, tileImage),
            new ImageActor(-311, 147, tileImage),
            new ImageActor(-311, -119, tileImageAlt),
            new ImageActor(-298, 176, tileImage),
            new ImageActor(-298, -141, tileImageAlt),
            new ImageActor(-295, -93, tileImageAlt),
            new ImageActor(-288, 144, tileImage),
            new ImageActor(-279, -122, tileImageAlt),
            new ImageActor(-276, 131, tileImage),
            new ImageActor(-269, 144, tileImage),
            new ImageActor(-269, -77, tileImageAlt),
            new ImageActor(-269, -93, tileImageAlt),
            new ImageActor(-263, 188, tileImage),
            new ImageActor(-256, -112, tileImageAlt),
            new ImageActor(-253, 166, tileImage),
            new ImageActor(-250, 233, tileImage),
            new ImageActor(-247, 211, tileImage),
            new ImageActor(-247, -32, tileImageAlt),
            new ImageActor(-244, 246, tileImage),
            new ImageActor(-240, 137, tileImage),
            new ImageActor(-240, 275, tileImage),
            new ImageActor(-237, -58, tileImageAlt),
            new ImageActor(-237, -87, tileImageAlt),
            new ImageActor(-234, 188, tileImage),
            new ImageActor(-234, -128, tileImageAlt),
            new ImageActor(-231, 163, tileImage),
            new ImageActor(-231, -20, tileImageAlt),
            new ImageActor(-224, 262, tileImage),
            new ImageActor(-224, 227, tileImage),
            new ImageActor(-221, -103, tileImageAlt),
            new ImageActor(-218, 144, tileImage),
            new ImageActor(-215, 204, tileImage),
            new ImageActor(-215, -74, tileImageAlt),
            new ImageActor(-208, -45, tileImageAlt),
            new ImageActor(-202, 182, tileImage),
            new ImageActor(25, 1152, tileImageAlt),
            new ImageActor(38, 1120, tileImageAlt),
            new ImageActor(41, 1206, tileImageAlt),
            new ImageActor(73, 1206, tileImageAlt),
            new ImageActor(86, 1174, tileImageAlt),
            new ImageActor(86, 1123, tileImageAlt),
            new ImageActor(89, 1238, tileImage),
            new ImageActor(112, 1267, tileImage),
            new ImageActor(118, 1228, tileImage),
            new ImageActor(131, 1094, tileImageAlt),
            new ImageActor(134, 1273, tileImage),
            new CrossMarker(140, 1148, 20, 0, true),
            new ImageActor(147, 1228, tileImage),
            new ImageActor(179, 1254, tileImage),
            new ImageActor(195, 1254, tileImage),
            new ImageActor(195, 1225, tileImage),
            new ImageActor(195, 1091, tileImageAlt),
            new ImageActor(201, 1164, tileImageAlt),
            new ImageActor(208, 1052, tileImageAlt),
            new ImageActor(230, 1241, tileImage),
            new ImageActor(236, 73, tileImage),
            new ImageActor(246, 44, tileImage),
            new ImageActor(249, 1177, tileImageAlt),
            new ImageActor(256, 1136, tileImageAlt),
            new ImageActor(268, 80, tileImage),
            new CrossMarker(281, 1225, 20, 0, false),
            new ImageActor(284, 28, tileImage),
            new ImageActor(294, 1289, tileImageAlt),
            new ImageActor(297, 1164, tileImageAlt),
            new ImageActor(304, 1120, tileImageAlt),
            new ImageActor(304, 48, tileImage),
            new ImageActor(307, -32, tileImage),
            new ImageActor(310, 92, tileImage),
            new ImageActor(320, 1264, tileImageAlt),
            new ImageActor(326, 1222, tileImageAlt),
            new ImageActor(329, 1299, tileImageAlt),
            new ImageActor(329, 12, tileImage),
            new ImageActor(336, 35, tileImage),
            new ImageActor(339, -42, tileImage),
            new ImageActor(342, -10, tileImage),
            new ImageActor(345, 92, tileImage),
            new ImageActor(358, 1299, tileImageAlt),
            new ImageActor(371, -45, tileImage),
            new ImageActor(377, 70, tileImage),
            new ImageActor(777, -1351, tileImage),
            new ImageActor(832, -1351, tileImage),
            new ImageActor(838, -1274, tileImage),
            new ImageActor(851, -1396, tileImage),
            new ImageActor(880, -1354, tileImage),
            new ImageActor(880, -1312, tileImage),
            new ImageActor(883, -1408, tileImage),
            new ImageActor(892, -1239, tileImage),
            new ImageActor(908, -1197, tileImage),
            new ImageActor(908, -1261, tileImage),
            new ImageActor(918, -1159, tileImage),
            new ImageActor(921, -1101, tileImage),
            new ImageActor(963, -1552, tileImageAlt),
            new ImageActor(969, -1220, tileImage),
            new ImageActor(972, -1274, tileImage),
            new ImageActor(976, -1140, tileImage),
            new ImageActor(982, -1335, tileImage),
            new ImageActor(988, -1053, tileImage),
            new ImageActor(992, -1546, tileImageAlt),
            new ImageActor(992, -1088, tileImage),
            new ImageActor(1014, -1284, tileImage),
            new ImageActor(1014, -1248, tileImage),
            new ImageActor(1017, -1533, tileImageAlt),
            new ImageActor(1017, -1559, tileImageAlt),
            new ImageActor(1030, -1348, tileImage),
            new ImageActor(1036, -1149, tileImage),
            new ImageActor(1068, -1504, tileImageAlt),
            new ImageActor(1078, -1229, tileImage),
            new ImageActor(1078, -1136, tileImage),
            new ImageActor(1088, -1178, tileImage),
            new ImageActor(1104, -1207, tileImage),
            new ImageActor(1110, -1146, tileImage),
            new ImageActor(1126, -1504, tileImageAlt),
            new ImageActor(1136, -1488, tileImageAlt),
            new ImageActor(1174, -1527, tileImageAlt),
            new ImageActor(1212, -1511, tileImageAlt),
            new ImageActor(1244, 272, tileImage),
            new ImageActor(1257, 156, tileImage),
            new ImageActor(1270, 243, tileImage),
            new ImageActor(1270, 288, tileImage),
            new ImageActor(1273, 179, tileImage),
            new ImageActor(1273, 44, tileImage),
            new ImageActor(1280, 211, tileImage),
            new ImageActor(1292, 281, tileImage),
            new ImageActor(1305, 144, tileImage),
            new ImageActor(1312, 38, tileImage),
            new ImageActor(1331, 172, tileImage),
            new ImageActor(1337, 201, tileImage),
            new ImageActor(1340, 6, tileImage),
            new ImageActor(1347, 83, tileImage),
            new ImageActor(1356, 262, tileImage),
            new ImageActor(1360, -29, tileImage),
            new ImageActor(1360, 22, tileImage),
            new ImageActor(1363, 233, tileImage),
            new ImageActor(1363, 166, tileImage),
            new ImageActor(1366, 384, tileImage),
            new ImageActor(1369, 134, tileImage),
            new ImageActor(1372, 438, tileImage),
            new ImageActor(1376, 92, tileImage),
            new ImageActor(1379, 348, tileImage),
            new ImageActor(1385, -42, tileImage),
            new ImageActor(1388, 435, tileImage),
            new ImageActor(1388, 288, tileImage),
            new ImageActor(1395, 256, tileImage),
            new ImageActor(1395, 32, tileImage),
            new ImageActor(1398, -80, tileImage),
            new ImageActor(1401, 214, tileImage),
            new ImageActor(1404, 467, tileImage),
            new ImageActor(1408, 163, tileImage),
            new ImageActor(1408, -23, tileImage),
            new ImageActor(1411, 124, tileImage),
            new ImageActor(1414, 300, tileImage),
            new ImageActor(1417, 92, tileImage),
            new ImageActor(1417, 48, tileImage),
            new ImageActor(1427, 3, tileImage),
            new ImageActor(1430, -87, tileImage),
            new ImageActor(1433, 32, tileImage),
            new ImageActor(1449, 48, tileImage),
            new ImageActor(1478, 0, tileImage),
            new ImageActor(1478, -106, tileImage),
            new ImageActor(1494, 38, tileImage)
        };
        // The literal lists entries by ascending X, and that order is what the binary search in
        // firstSolidInRange and the right cut-off in nextSolidInRange rely on. A new entry must go
        // at its X position or the walks can miss it.
        solidCount = solidObjects.length;

        // Loose actors are built with the int 0 instead of an image. Like the solids, they are
        // listed by ascending X for the loose range walks.
        looseObjects = new Actor[]{
            new ImageActor(-1396, -1174, 0),
            new ImageActor(-1396, -1290, 0),
            new ImageActor(-1258, -1308, 0),
            new ImageActor(-1106, 238, 0),
            new ImageActor(-1062, 164, 0),
            new ImageActor(-1058, 104, 0),
            new ImageActor(-1012, 346, 0),
            new ImageActor(-1000, 146, 0),
            new ImageActor(-994, 220, 0),
            new ImageActor(-948, 256, 0),
            new ImageActor(-930, -766, 0),
            new ImageActor(-892, -798, 0),
            new ImageActor(-870, -460, 0),
            new ImageActor(-870, -528, 0),
            new ImageActor(-870, 396, 0),
            new ImageActor(-858, -804, 0),
            new ImageActor(-858, -834, 0),
            new ImageActor(-856, -744, 0),
            new ImageActor(-842, -52, 0),
            new ImageActor(-838, -536, 0),
            new ImageActor(-826, -486, 0),
            new ImageActor(-824, -424, 0),
            new ImageActor(-790, -516, 0),
            new ImageActor(-782, -1190, 0),
            new ImageActor(-778, -460, 0),
            new ImageActor(-776, -472, 0),
            new ImageActor(-768, -140, 0),
            new ImageActor(-768, -224, 0),
            new ImageActor(-762, -1244, 0),
            new ImageActor(-746, -416, 0),
            new ImageActor(-744, 114, 0),
            new ImageActor(-722, -1296, 0),
            new ImageActor(-634, -1016, 0),
            new ImageActor(-620, -210, 0),
            new ImageActor(-606, 208, 0),
            new ImageActor(-592, 776, 0),
            new ImageActor(-570, 740, 0),
            new ImageActor(-568, 1002, 0),
            new ImageActor(-568, 274, 0),
            new ImageActor(-546, 808, 0),
            new ImageActor(-542, -1094, 0),
            new ImageActor(-536, 948, 0),
            new ImageActor(-536, 766, 0),
            new ImageActor(-522, 762, 0),
            new ImageActor(-518, 812, 0),
            new ImageActor(-514, 724, 0),
            new ImageActor(-512, 1006, 0),
            new ImageActor(-506, 968, 0),
            new ImageActor(-504, -232, 0),
            new ImageActor(-492, 754, 0),
            new ImageActor(-488, 916, 0),
            new ImageActor(-488, 796, 0),
            new ImageActor(-478, 958, 0),
            new ImageActor(-472, 1034, 0),
            new ImageActor(-472, -760, 0),
            new ImageActor(-462, -1350, 0),
            new ImageActor(-454, 980, 0),
            new ImageActor(-442, -1206, 0),
            new ImageActor(-424, 400, 0),
            new ImageActor(-418, 326, 0),
            new ImageActor(-398, 850, 0),
            new ImageActor(-398, 360, 0),
            new ImageActor(-388, 794, 0),
            new ImageActor(-388, 178, 0),
            new ImageActor(-384, 284, 0),
            new ImageActor(-380, 826, 0),
            new ImageActor(-370, 332, 0),
            new ImageActor(-368, 400, 0),
            new ImageActor(-368, -264, 0),
            new ImageActor(-364, 856, 0),
            new ImageActor(-362, 792, 0),
            new ImageActor(-348, 328, 0),
            new ImageActor(-338, 766, 0),
            new ImageActor(-336, 814, 0),
            new ImageActor(-330, 370, 0),
            new ImageActor(-330, 294, 0),
            new ImageActor(-328, 868, 0),
            new ImageActor(-320, 1138, 0),
            new ImageActor(-310, 780, 0),
            new ImageActor(-306, 822, 0),
            new ImageActor(-244, -1124, 0),
            new ImageActor(-240, -178, 0),
            new ImageActor(-212, -2, 0),
            new ImageActor(-182, -1272, 0),
            new ImageActor(-180, -996, 0),
            new ImageActor(-140, -350, 0),
            new ImageActor(-134, 1284, 0),
            new ImageActor(-134, 1310, 0),
            new ImageActor(-134, 702, 0),
            new ImageActor(-122, 1244, 0),
            new ImageActor(-122, 26, 0),
            new ImageActor(-106, 836, 0),
            new ImageActor(-82, 464, 0),
            new ImageActor(-78, 1184, 0),
            new ImageActor(-64, 1230, 0),
            new ImageActor(-50, 1162, 0),
            new ImageActor(-50, 952, 0),
            new ImageActor(-20, 1284, 0),
            new ImageActor(-14, 1220, 0),
            new ImageActor(-12, 1010, 0),
            new ImageActor(36, -766, 0),
            new ImageActor(38, 1024, 0),
            new ImageActor(64, 1044, 0),
            new ImageActor(64, -162, 0),
            new ImageActor(72, -1348, 0),
            new ImageActor(74, 996, 0),
            new ImageActor(80, -478, 0),
            new ImageActor(122, -1022, 0),
            new ImageActor(122, 1042, 0),
            new ImageActor(122, 1018, 0),
            new ImageActor(124, -1076, 0),
            new ImageActor(124, -1120, 0),
            new ImageActor(130, 682, 0),
            new ImageActor(136, -1102, 0),
            new ImageActor(140, 978, 0),
            new ImageActor(144, -1052, 0),
            new ImageActor(146, -882, 0),
            new ImageActor(160, -1080, 0),
            new ImageActor(164, -1116, 0),
            new ImageActor(166, 1012, 0),
            new ImageActor(174, -1074, 0),
            new ImageActor(178, -1034, 0),
            new ImageActor(190, 954, 0),
            new ImageActor(204, -822, 0),
            new ImageActor(204, -852, 0),
            new ImageActor(208, -1110, 0),
            new ImageActor(208, 1012, 0),
            new ImageActor(222, -808, 0),
            new ImageActor(230, 996, 0),
            new ImageActor(232, -872, 0),
            new ImageActor(236, 390, 0),
            new ImageActor(242, -846, 0),
            new ImageActor(250, -810, 0),
            new ImageActor(256, -880, 0),
            new ImageActor(266, -996, 0),
            new ImageActor(266, 1052, 0),
            new ImageActor(276, -1030, 0),
            new ImageActor(276, -850, 0),
            new ImageActor(292, -66, 0),
            new ImageActor(292, -314, 0),
            new ImageActor(294, 1002, 0),
            new ImageActor(298, -1034, 0),
            new ImageActor(304, -1008, 0),
            new ImageActor(306, -984, 0),
            new ImageActor(312, -1152, 0),
            new ImageActor(344, -1010, 0),
            new ImageActor(344, -974, 0),
            new ImageActor(350, -1280, 0),
            new ImageActor(354, -60, 0),
            new ImageActor(376, 786, 0),
            new ImageActor(376, -768, 0),
            new ImageActor(380, -106, 0),
            new ImageActor(400, -682, 0),
            new ImageActor(406, -656, 0),
            new ImageActor(424, -634, 0),
            new ImageActor(428, -746, 0),
            new ImageActor(432, -698, 0),
            new ImageActor(452, -670, 0),
            new ImageActor(456, 486, 0),
            new ImageActor(468, -632, 0),
            new ImageActor(468, -124, 0),
            new ImageActor(470, -1134, 0),
            new ImageActor(474, -836, 0),
            new ImageActor(474, -1090, 0),
            new ImageActor(474, -680, 0),
            new ImageActor(478, -888, 0),
            new ImageActor(484, -858, 0),
            new ImageActor(486, -808, 0),
            new ImageActor(492, -836, 0),
            new ImageActor(494, -1138, 0),
            new ImageActor(496, -702, 0),
            new ImageActor(506, -1116, 0),
            new ImageActor(512, -1000, 0),
            new ImageActor(516, -1154, 0),
            new ImageActor(518, -854, 0),
            new ImageActor(518, -802, 0),
            new ImageActor(534, -884, 0),
            new ImageActor(542, -1106, 0),
            new ImageActor(552, -1144, 0),
            new ImageActor(554, -826, 0),
            new ImageActor(610, -1036, 0),
            new ImageActor(610, -1264, 0),
            new ImageActor(618, -984, 0),
            new ImageActor(622, -936, 0),
            new ImageActor(636, -1000, 0),
            new ImageActor(650, -1034, 0),
            new ImageActor(650, -938, 0),
            new ImageActor(658, -620, 0),
            new ImageActor(662, -734, 0),
            new ImageActor(666, -578, 0),
            new ImageActor(678, -604, 0),
            new ImageActor(680, -970, 0),
            new ImageActor(692, -532, 0),
            new ImageActor(696, -628, 0),
            new ImageActor(700, -592, 0),
            new ImageActor(718, -604, 0),
            new ImageActor(738, -572, 0),
            new ImageActor(740, 1004, 0),
            new ImageActor(740, -1004, 0),
            new ImageActor(742, 388, 0),
            new ImageActor(744, -616, 0),
            new ImageActor(790, -284, 0),
            new ImageActor(816, 634, 0),
            new ImageActor(822, 934, 0),
            new ImageActor(928, -432, 0),
            new ImageActor(1050, -612, 0),
            new ImageActor(1120, -768, 0),
            new ImageActor(1130, -324, 0),
            new ImageActor(1176, 568, 0),
            new ImageActor(1200, 610, 0),
            new ImageActor(1206, -348, 0),
            new ImageActor(1210, 570, 0),
            new ImageActor(1210, 1064, 0),
            new ImageActor(1212, 524, 0),
            new ImageActor(1212, -516, 0),
            new ImageActor(1230, 602, 0),
            new ImageActor(1234, 542, 0),
            new ImageActor(1242, -212, 0),
            new ImageActor(1256, 102, 0),
            new ImageActor(1266, 564, 0),
            new ImageActor(1288, -280, 0),
            new ImageActor(1300, 308, 0),
            new ImageActor(1308, -4, 0),
            new ImageActor(1310, 374, 0),
            new ImageActor(1314, -206, 0),
            new ImageActor(1314, -282, 0),
            new ImageActor(1320, 1048, 0),
            new ImageActor(1330, -244, 0),
            new ImageActor(1332, -396, 0),
            new ImageActor(1338, 152, 0),
            new ImageActor(1344, -304, 0),
            new ImageActor(1348, 1292, 0),
            new ImageActor(1354, -32, 0),
            new ImageActor(1356, -296, 0),
            new ImageActor(1362, -264, 0),
            new ImageActor(1368, -242, 0),
            new ImageActor(1370, 334, 0),
            new ImageActor(1384, 138, 0),
            new ImageActor(1384, -808, 0),
            new ImageActor(1426, 262, 0),
            new ImageActor(1436, -14, 0),
            new ImageActor(1462, 916, 0),
            new ImageActor(1474, -564, 0),
            new ImageActor(1490, -362, 0),
            new ImageActor(1506, 592, 0),
            new ImageActor(1514, -308, 0),
            new ImageActor(1516, 610, 0),
            new ImageActor(1520, 520, 0),
            new ImageActor(1528, -274, 0),
            new ImageActor(1534, -262, 0),
            new ImageActor(1544, 540, 0),
            new ImageActor(1558, 572, 0),
            new ImageActor(1562, 456, 0)
        };
        // Set from the literal so the walks never read past the last loose actor.
        looseCount = looseObjects.length;

        // Sixteen towers, listed so that the array index equals the third argument * 4 + the
        // fourth, the row * 4 + column index that findNearest also uses for Tower.blocked. Every
        // coordinate lies between 200 and 574, inside one 800-unit cell, matching the cell-local
        // position findNearest measures from.
        towers = new Entity[]{
            new Tower(235, 274, 0, 0, true),
            new Tower(545, 549, 0, 1, false),
            new Tower(414, 545, 0, 2, false),
            new Tower(470, 335, 0, 3, true),
            new Tower(415, 433, 1, 0, false),
            new Tower(333, 492, 1, 1, false),
            new Tower(287, 566, 1, 2, true),
            new Tower(237, 361, 1, 3, true),
            new Tower(319, 373, 2, 0, true),
            new Tower(317, 251, 2, 1, false),
            new Tower(488, 479, 2, 2, false),
            new Tower(473, 235, 2, 3, true),
            new Tower(200, 200, 3, 0, true),
            new Tower(527, 401, 3, 1, false),
            new Tower(574, 299, 3, 2, true),
            new Tower(379, 311, 3, 3, true)
        };

        // The goal's position is also read directly by paintWorld and findCollision through posX
        // and posY.
        goal = new Marker(-1050, 2110, 950);
        // The palace is drawn only when it is within a doubled viewRange; see paintWorld.
        palace = new TargetReticle(-488, -47);
        // Any exception while building the sprites is ignored, and sprites then stays null.
        try {
            // Slots 23 to 27 of images, named for local use in the sprite list.
            Image imgLowerLeft = images[23];
            Image imgUpperLeft = images[24];
            Image imgUpperRight = images[25];
            Image imgLowerRight = images[26];
            Image imgRareBlink = images[27];

            // drawSprites paints these in array order, so a later entry is drawn over an earlier
            // one where they overlap.
            sprites = new WrappedSprite[]{
                new WrappedSprite(imgLowerLeft, 16, 10),
                new WrappedSprite(imgLowerLeft, 141, 192),
                new WrappedSprite(imgRareBlink, 120, 100),
                new WrappedSprite(imgUpperRight, 181, 160),
                new WrappedSprite(tileMaskImage, -20, 18),
                new WrappedSprite(imgLowerLeft, -84, 147),
                new WrappedSprite(imgRareBlink, -100, 28),
                new WrappedSprite(imgLowerLeft, -130, 167),
                new WrappedSprite(imgRareBlink, 60, -17),
                new WrappedSprite(imgLowerLeft, 154, -48),
                new WrappedSprite(tileMaskImage, 161, -110),
                new WrappedSprite(imgRareBlink, 78, -132),
                new WrappedSprite(imgUpperRight, -98, -102),
                new WrappedSprite(imgLowerLeft, -41, -47),
                new WrappedSprite(imgRareBlink, -161, -122),
                new WrappedSprite(imgLowerLeft, -131, -67),
                new WrappedSprite(imgUpperRight, 21, 66),
                new WrappedSprite(imgUpperLeft, 70, 18),
                new WrappedSprite(tileMaskImage, 93, 6),
                new WrappedSprite(imgUpperLeft, 173, 37),
                new WrappedSprite(imgUpperRight, 4, 109),
                new WrappedSprite(imgRareBlink, 43, 162),
                new WrappedSprite(imgUpperLeft, 93, 122),
                new WrappedSprite(imgUpperLeft, 130, 169),
                new WrappedSprite(imgRareBlink, 3, 68),
                new WrappedSprite(tileMaskImage, 74, 36),
                new WrappedSprite(imgUpperLeft, 90, 10),
                new WrappedSprite(imgUpperRight, 138, 45),
                new WrappedSprite(imgUpperLeft, 3, 112),
                new WrappedSprite(imgUpperLeft, 50, 159),
                new WrappedSprite(imgRareBlink, 110, 86),
                new WrappedSprite(imgUpperRight, 168, 135),

                new WrappedSprite(imgUpperRight, -3, 68),
                new WrappedSprite(imgUpperRight, -74, 36),
                new WrappedSprite(imgRareBlink, -90, 10),
                new WrappedSprite(imgUpperRight, -138, 45),
                new WrappedSprite(imgRareBlink, -3, 112),
                new WrappedSprite(tileMaskImage, -50, 149),
                new WrappedSprite(imgUpperRight, -110, 106),
                new WrappedSprite(imgRareBlink, -158, 135),

                new WrappedSprite(imgUpperLeft, -10, 49),
                new WrappedSprite(imgUpperRight, -31, 66),
                new WrappedSprite(imgUpperRight, -30, 109),
                new WrappedSprite(imgRareBlink, -5, 89),
                new WrappedSprite(tileMaskImage, -98, 15),
                new WrappedSprite(imgUpperRight, -120, 30),
                new WrappedSprite(imgRareBlink, -110, 89),
                new WrappedSprite(imgUpperRight, -180, 129),

                new WrappedSprite(imgLowerRight, 10, -49),
                new WrappedSprite(imgLowerRight, 31, -66),
                new WrappedSprite(tileMaskImage, 30, -129),
                new WrappedSprite(imgRareBlink, 5, -89),
                new WrappedSprite(imgLowerRight, 98, -15),
                new WrappedSprite(imgUpperLeft, 130, -30),
                new WrappedSprite(imgRareBlink, 110, -89),
                new WrappedSprite(imgLowerRight, 150, -189),

                new WrappedSprite(imgRareBlink, 23, -42),
                new WrappedSprite(imgLowerRight, 40, -69),
                new WrappedSprite(imgRareBlink, 41, -86),
                new WrappedSprite(tileMaskImage, 13, -126),
                new WrappedSprite(imgRareBlink, 113, -42),
                new WrappedSprite(imgLowerRight, 154, -29),
                new WrappedSprite(imgRareBlink, 171, -86),
                new WrappedSprite(imgLowerRight, 123, -142),

                new WrappedSprite(imgUpperLeft, -23, -42),
                new WrappedSprite(imgRareBlink, -40, -79),
                new WrappedSprite(tileMaskImage, -41, -96),
                new WrappedSprite(imgRareBlink, -13, -156),
                new WrappedSprite(imgUpperLeft, -113, -42),
                new WrappedSprite(imgRareBlink, -174, -29),
                new WrappedSprite(imgUpperLeft, -171, -106),
                new WrappedSprite(imgUpperRight, -123, -152),
                new WrappedSprite(imgUpperLeft, -21, -76),
                new WrappedSprite(imgUpperLeft, -70, -18),
                new WrappedSprite(imgRareBlink, -93, -6),
                new WrappedSprite(imgUpperLeft, -133, -37),
                new WrappedSprite(imgRareBlink, -4, -109),
                new WrappedSprite(tileMaskImage, -43, -142),
                new WrappedSprite(imgRareBlink, -93, -122),
                new WrappedSprite(imgUpperRight, -130, -159)
            };
        } catch (Exception e) {
        }

        // Requests a collection now that loading is done, so garbage such as the per-entry byte
        // arrays can be reclaimed before play.
        System.gc();
    }

    /** Add actors that exist on the level. */
    public static void loadLevel() {
        // Only the head is cleared. Entities of the previous level become unreachable through
        // objectList and are not updated, drawn or hit-tested any more.
        clearObjects();
        commando = null;
        // Because addObject pushes at the head, the helicopter, added first, ends up last in the
        // list after everything added below.
        addObject(helicopter);
        squad = null;
        // New missiles are made each level. They stay out of the list until launchMissile adds
        // them, so removeSpentMissiles can find them inactive.
        playerMissile = new Missile();
        enemyMissile = new Missile();

        // These eight EnemyCraft are added in every level, before the level-specific entities.
        addObject(new EnemyCraft(-1334, -817, 0));
        addObject(new EnemyCraft(133, -987, 0));
        addObject(new EnemyCraft(735, -742, 0));
        addObject(new EnemyCraft(1205, 1429, 0));
        addObject(new EnemyCraft(-1211, 1386, 0));
        addObject(new EnemyCraft(-166, 693, 0));
        addObject(new EnemyCraft(719, 559, 0));
        addObject(new EnemyCraft(-1000, 0, 0));

        // Levels without a case here get only the helicopter and the eight EnemyCraft entities above.
        // flags entries decide whether some units reappear, for example flags[3] in levels 6 and
        // 9.
        switch (MissionController.level) {
            // Level 1 adds three tanks. Its six turrets are kept only in squad.
            case 1:
                commando = null;
                squad = new Turret[6];
                squad[0] = new Turret(0, 0, 0);
                squad[1] = new Turret(0, 0, 0);
                squad[2] = new Turret(0, 0, 0);
                squad[3] = new Turret(0, 0, 0);
                squad[4] = new Turret(0, 0, 0);
                squad[5] = new Turret(0, 0, 0);

                addObject(new Tank(-375, -58, 0));
                addObject(new Tank(-506, -109, 0));
                addObject(new Tank(-800, 0, 0));
                break;
            case 2:
                commando = null;
                squad = null;
                // objects keeps the level's entities by index. updateSprites reads fixed indices
                // of it in levels 3 and 6, so the layout of those cases must not change.
                objects = new Entity[10];
                objects[0] = new GameUnit(0, 40, 1028);
                objects[1] = new GameUnit(0, 240, 1028);
                // Each Seeker wraps its own GameUnit. Only the Seeker is put into objectList.
                objects[2] = new Seeker(110, 928, 130, 1048, new GameUnit(1, 120, 1028));
                objects[3] = new Seeker(110, 1100, 130, 1150, new GameUnit(1, 120, 1028));
                objects[4] = new Seeker(140, 1050, 160, 1100, new GameUnit(1, 120, 1028));
                objects[5] = new Seeker(120, 1100, 150, 1200, new GameUnit(1, 120, 1028));
                objects[6] = new HitTarget(130, 1220);
                objects[7] = new HitTarget(155, 1200);
                objects[8] = new HitTarget(160, 1240);
                objects[9] = new HitTarget(170, 1210);
                // Adding from the last index down, with head insertion, leaves objects[0] at the
                // front of objectList and the rest in array order after it.
                for (int i = objects.length - 1; i >= 0; --i) {
                    addObject(objects[i]);
                }
                break;
            // commando and squad were already set to null above, so this case does not repeat
            // those resets.
            case 3:
                // Slots 0, 1, 6 and 7 stay null; only slots 2 to 5 hold route followers.
                objects = new Entity[8];
                objects[0] = null;
                objects[1] = null;
                objects[2] = new RouteFollower(paths[4], new GameUnit(2, 0, 0));
                objects[3] = new RouteFollower(paths[4], new GameUnit(2, 0, 0));
                objects[4] = new RouteFollower(paths[4], new Ship(2, 0, 0, 0));
                objects[5] = new RouteFollower(paths[4], new Ship(2, 0, 0, 0));
                objects[6] = null;
                objects[7] = null;
                // The loop starts at length - 1 - 2 = 5 and stops at 2, so it adds exactly the
                // four route followers and none of the null slots. updateSprites casts these same
                // four slots.
                for (int i = objects.length - 1 - 2; i >= 2; --i) {
                    addObject(objects[i]);
                }
                break;
            // Level 4 places two Ships and two GameUnits.
            case 4:
                objects = new Entity[4];
                objects[0] = new Ship(1, -1016, 1018, 30);
                objects[1] = new Ship(1, -924, 1030, 30);
                objects[2] = new GameUnit(0, -1040, 1045);
                objects[3] = new GameUnit(0, -957, 1062);
                // Same reverse order as in level 2, so objects[0] ends up at the head.
                for (int i = 3; i >= 0; --i) {
                    addObject(objects[i]);
                }
                break;
            // Level 5 adds three type-3 units, two type-0 units, two tanks and eight Seekers, each
            // wrapping a type-1 unit.
            case 5:
                objects = new Entity[15];
                objects[0] = new GameUnit(3, 1283, 543);
                objects[1] = new GameUnit(3, 1055, 107);
                objects[2] = new GameUnit(3, 1395, -274);
                objects[3] = new GameUnit(0, 1472, 128);
                objects[4] = new GameUnit(0, 1412, 390);
                objects[5] = new Tank(1540, 162, 30);
                objects[6] = new Tank(1531, 237, 30);
                objects[7] = new Seeker(1270, 330, 1350, 390, new GameUnit(1, 1323, 358));
                objects[8] = new Seeker(1250, 300, 1430, 350, new GameUnit(1, 1392, 327));
                objects[9] = new Seeker(1400, 300, 1500, 400, new GameUnit(1, 1455, 352));
                objects[10] = new Seeker(1400, 390, 1500, 470, new GameUnit(1, 1457, 419));
                objects[11] = new Seeker(1380, 50, 1480, 100, new GameUnit(1, 1419, 73));
                objects[12] = new Seeker(1380, 100, 1470, 200, new GameUnit(1, 1413, 154));
                objects[13] = new Seeker(1400, 100, 1500, 200, new GameUnit(1, 1453, 163));
                objects[14] = new Seeker(1480, 80, 1520, 240, new GameUnit(1, 1512, 110));

                // Reverse order again, so objects[0] is the first of these in the list.
                for (int i = objects.length - 1; i >= 0; --i) {
                    addObject(objects[i]);
                }
                break;
            // Only slots 1 to 6 can be filled; slots 0, 7, 8 and 9 stay null.
            case 6:
                objects = new Entity[10];
                objects[0] = null;
                objects[1] = new RouteFollower(paths[0], new GameUnit(2, 0, 0));
                objects[2] = new RouteFollower(paths[0], new Ship(2, 0, 0, 0));
                objects[3] = new RouteFollower(paths[0], new GameUnit(2, 0, 0));
                objects[4] = new RouteFollower(paths[0], new Ship(2, 0, 0, 0));
                // When flags[3] is set, the two type-3 units are left out. The same flag also
                // removes five units in level 9.
                if (!flags[3]) {
                    objects[5] = new GameUnit(3, -450, -450);
                    objects[6] = new GameUnit(3, -831, -922);
                } else {
                    objects[5] = null;
                    objects[6] = null;
                }
                objects[7] = null;
                objects[8] = null;
                objects[9] = null;
                // Ascending order with head insertion leaves the highest non-null index first, so
                // objects[6] leads when it exists. The null check skips units removed by flags[3].
                for (int i = 1; i < 7; ++i) {
                    if (objects[i] != null) {
                        addObject(objects[i]);
                    }
                }
                break;
            // Level 7 has no flag checks, so all eleven entries are always added.
            case 7:
                objects = new Entity[11];
                objects[0] = new Tank(-705, -1529, 30);
                objects[1] = new Ship(1, -663, -1433, 40);
                objects[2] = new Tank(-629, -1360, 30);
                objects[3] = new Tank(-624, -1272, 70);
                objects[4] = new Ship(1, -649, -1194, 30);
                objects[5] = new Tank(-681, -1106, 130);
                objects[6] = new GameUnit(3, -870, -1163);
                objects[7] = new GameUnit(0, -948, -1015);
                objects[8] = new GameUnit(0, -546, -978);
                objects[9] = new GameUnit(2, -788, -749);
                objects[10] = new GameUnit(2, -780, -658);
                // Reverse order: objects[0] ends up at the head.
                for (int i = objects.length - 1; i >= 0; --i) {
                    addObject(objects[i]);
                }
                break;
            // Level 8 places twenty entries, and two of them depend on flags[4].
            case 8:
                objects = new Entity[20];
                objects[0] = new GameUnit(0, 753, -1525);

                objects[1] = new Ship(1, 1032, -1541, 30);
                objects[2] = new GameUnit(0, 1289, -1542);
                objects[3] = new Ship(1, 1392, -1419, 120);
                objects[4] = new GameUnit(0, 1547, -1139);
                objects[5] = new Tank(903, -1459, 10);
                objects[6] = new Tank(1058, -1413, 90);
                objects[7] = new Tank(1160, -1308, 120);
                objects[8] = new Tank(1220, -1149, 230);
                objects[9] = new Tank(1502, -1015, 130);
                objects[10] = new GameUnit(2, 1251, -917);
                objects[11] = new GameUnit(2, 1266, -801);
                objects[12] = new GameUnit(3, 1353, -1202);
                // With flags[4] set, slots 13 and 14 are null and skipped by the loop below.
                if (flags[4]) {
                    objects[13] = null;
                    objects[14] = null;
                } else {
                    objects[13] = new GameUnit(3, 1017, -1190);
                    objects[14] = new GameUnit(3, 816, -1255);
                }
                objects[15] = new GameUnit(1, 1357, -1057);
                objects[16] = new GameUnit(1, 1138, -1048);
                objects[17] = new GameUnit(1, 1299, -1346);
                objects[18] = new GameUnit(1, 1522, -1236);
                objects[19] = new GameUnit(1, 1449, -1464);
                // Ascending order with a null check, so the highest non-null index is first in
                // objectList.
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] != null) {
                        addObject(objects[i]);
                    }
                }
                break;
            // Level 9 always adds four HitTargets. Five type-3 units appear only while flags[3] is
            // clear.
            case 9:
                objects = new Entity[9];
                objects[0] = new HitTarget(140, 1200);
                objects[1] = new HitTarget(155, 1200);
                objects[2] = new HitTarget(150, 1190);
                objects[3] = new HitTarget(170, 1210);

                // These are the same five positions that level 10 uses under flags[7].
                if (!flags[3]) {
                    objects[4] = new GameUnit(3, -281, 1292);
                    objects[5] = new GameUnit(3, -223, 982);
                    objects[6] = new GameUnit(3, 66, 891);
                    objects[7] = new GameUnit(3, 396, 956);
                    objects[8] = new GameUnit(3, 530, 1205);
                } else {
                    objects[4] = null;
                    objects[5] = null;
                    objects[6] = null;
                    objects[7] = null;
                    objects[8] = null;
                }
                // Null entries left by flags[3] are skipped.
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] != null) {
                        addObject(objects[i]);
                    }
                }
                break;
            // Level 10 is the largest setup; three flag tests decide which groups appear.
            case 10:
                objects = new Entity[20];
                objects[0] = new GameUnit(5, -528, -87);
                objects[1] = new GameUnit(5, -448, -87);
                objects[2] = new GameUnit(5, -448, -7);
                objects[3] = new GameUnit(5, -528, -7);
                objects[4] = new Tank(-388, 136, 10);
                objects[5] = new Tank(-650, 85, 50);
                objects[6] = new Ship(1, -670, -104, 80);
                objects[7] = new Tank(-545, -210, 90);
                objects[8] = new Tank(-464, 230, 200);
                objects[9] = new GameUnit(4, -200, 232);
                objects[10] = new GameUnit(4, 376, 21);
                // Slot 11 is always null and is skipped by the loop below.
                objects[11] = null;
                // The three units are left out only when flags[4] and flags[6] are both set. If
                // either flag is clear, all three appear.
                if (flags[4] && flags[6]) {
                    objects[12] = null;
                    objects[13] = null;
                    objects[14] = null;
                } else {
                    objects[12] = new GameUnit(3, 939, -992);
                    objects[13] = new GameUnit(3, 884, -1350);
                    objects[14] = new GameUnit(3, 1357, -900);
                }

                // flags[7] controls the same five positions that flags[3] controls in level 9.
                if (!flags[7]) {
                    objects[15] = new GameUnit(3, -281, 1292);
                    objects[16] = new GameUnit(3, -223, 982);
                    objects[17] = new GameUnit(3, 66, 891);
                    objects[18] = new GameUnit(3, 396, 956);
                    objects[19] = new GameUnit(3, 530, 1205);
                } else {
                    objects[15] = null;
                    objects[16] = null;
                    objects[17] = null;
                    objects[18] = null;
                    objects[19] = null;
                }

                // Ascending with a null check, like levels 8 and 9.
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] != null) {
                        addObject(objects[i]);
                    }
                }

                // As in level 1, the six turrets are created at 0,0 and kept only in squad.
                squad = new Turret[6];
                squad[0] = new Turret(0, 0, 0);
                squad[1] = new Turret(0, 0, 0);
                squad[2] = new Turret(0, 0, 0);
                squad[3] = new Turret(0, 0, 0);
                squad[4] = new Turret(0, 0, 0);
                squad[5] = new Turret(0, 0, 0);
                break;
        }

    }

    /**
     * Draw the background sprites and reset the view deltas.
     */
    public static void drawSprites(Graphics g) {
        // Every sprite is drawn, with no visibility test in this loop.
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].draw(g);
        }
        // The chained assignment sets deltaY, then deltaX, then deltaAngle to 0, and it runs only
        // after the loop has drawn every sprite.
        BattleCanvas.deltaAngle = BattleCanvas.deltaX = BattleCanvas.deltaY = 0;
    }

    /**
     * Place the player's helicopter at the given position and angle, either
     * flying or landed, and reset its state.
     */
    public static void startLevel(int x, int y, int angle, boolean running) {
        // Position and angle are set on the helicopter itself first.
        helicopter.setX(x);
        helicopter.setY(y);
        helicopter.setAngle(angle);
        // tilt is static on Helicopter, so it is reset here rather than on the instance.
        Helicopter.tilt = 0;
        // BattleCanvas receives the same x, y and angle, so its state starts out matching the
        // helicopter.
        BattleCanvas.updateX(x);
        BattleCanvas.updateY(y);
        BattleCanvas.updateAngle(angle);
        // running true starts the helicopter flying with dockState 0 and dockTimer 0. false starts
        // it on the ground with dockState 2 and dockTimer 9.
        if (running) {
            Helicopter.flying = true;
            Helicopter.dockState = 0;
            Helicopter.dockTimer = 0;
        } else {
            Helicopter.flying = false;
            Helicopter.dockState = 2;
            Helicopter.dockTimer = 9;
        }
        // Target and lock are cleared so nothing carries over from the previous level or attempt.
        Helicopter.target = null;
        Helicopter.lockedTarget = null;
        Helicopter.docking = false;
        // New particle and trail objects replace the old ones, discarding their accumulated state.
        Helicopter.hitEffect = new Particles();
        Helicopter.smokeTrail = new Trail();
        // Autopilot is off at every start, whichever branch was taken above.
        Helicopter.autoPilot = false;
    }

    /**
     * Reset list.
     */
    private static void clearObjects() {
        // Only the head is dropped. Nodes keep their old next links, but nothing in the list can
        // reach them, and addObject overwrites next when a node is added again.
        objectList = null;
    }

    /**
     * Add an object to the list.
     */
    public static void addObject(Entity object) {
        // This pushes onto the head of a singly linked list threaded through next. An object
        // already in the list must not be added again, or the list would form a loop.
        object.next = objectList;
        // Example: adding A and then B to an empty list gives B -> A, so every walk visits the
        // most recently added object first.
        objectList = object;
    }

    /**
     * Remove the given object from the list.
     */
    public static void removeObject(Entity entity) {
        // The walk starts at the head. With an empty list, objectList is null and reading its next
        // would fail.
        Entity object = objectList;
        if (object == entity) {
            // When the entity is the head, objectList moves to its successor. The step below then
            // only changes the removed entity's own next link, which the list no longer reaches.
            objectList = objectList.next;
        } else {
            // Loop through object list and remove given
            for (;
                    object.next != null && object.next != entity;
                    object = object.next) {
            }
        }
        // In the other case, object is the node just before entity and this splices entity out. If
        // entity is absent, object is the last node, its next is null and nothing changes.
        if (object.next != null) {
            object.next = object.next.next;
        }
    }

    /**
     * Begin walking through the object list; return the first visible
     * object.
     */
    public static Entity firstVisible() {
        // cursor is set to the head even when the head is not visible, so nextVisible continues
        // the walk from there.
        cursor = objectList;
        if (isVisible(objectList)) {
            return objectList;
        } else {
            // nextVisible advances from the head before testing, so an invisible head is never
            // returned.
            return nextVisible();
        }
    }

    /**
     * Return the next visible actor in the list.
     *
     * A visible actor is one that is currently in the view window.
     */
    public static Entity nextVisible() {
        // Once a walk has reached the end, every further call returns null.
        if (cursor == null) {
            return null;
        }
        // do-while moves at least one step, so the object returned by the previous call is not
        // returned again.
        do {
            cursor = cursor.next;
        } while (cursor != null && !isVisible(cursor));
        return cursor;
    }

    /**
     * Return <code>true</code> if the specified object is within
     * <code>viewRange</code> of the last view position on both axes.
     * This is called often.
     */
    private static final boolean isVisible(Actor object) {
        // Absolute offsets on each axis describe a square window around the camera, not a circle.
        int dx = object.getX() - BattleCanvas.cameraX;
        if (dx < 0) {
            dx = -dx;
        }
        int dy = object.getY() - BattleCanvas.cameraY;
        if (dy < 0) {
            dy = -dy;
        }
        // Both comparisons are strict. With viewRange 180, an object 179 units from the camera on
        // both axes is visible, while one 180 units away on either axis is not.
        if (dx < viewRange && dy < viewRange) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draw the goal marker, the wires and the palace.
     */
    public static final void paintWorld(Graphics g) {
        // Paint the goal marker if its distance from the view lies near its ring
        int j = GameUtils.euclideanDistance(goal.posX, goal.posY,
                BattleCanvas.cameraX, BattleCanvas.cameraY);
        // The goal is drawn only when its distance j from the camera lies strictly between 968 -
        // viewRange and 1023 + viewRange. With viewRange 180 that is 789 < j < 1202.
        if (j > 968 - viewRange && j < 1023 + viewRange) {
            goal.draw(g);
        }
        // Paint wires
        paths[0].draw(g);
        // All five wires are drawn on every call, with no range test made here.
        paths[1].draw(g);
        paths[2].draw(g);
        paths[3].draw(g);
        paths[4].draw(g);
        // The palace is checked with a doubled range
        viewRange *= 2;
        // isVisible reads the static viewRange, so doubling it before this call widens the window
        // to 360 for the palace alone.
        if (isVisible(palace)) {
            palace.draw(g);
        }
        // Halving restores the original value, so later isVisible calls use 180 again. Any code
        // added between the doubling and the halving would also see the doubled range.
        viewRange /= 2;
    }

    /**
     * Return the first visible solid object.
     */
    public static final Actor firstSolidInRange() {

        // Presorted by X coordinate, use a fast binary search.
        searchIndex = 0;
        // The bounds cover the whole array, 0 to solidCount - 1.
        int leftIndex = 0;
        int rightIndex = solidCount - 1;
        // This is the left edge of the window plus a pad for wide images. Example: cameraX 0 gives 0
        // - 180 - 48 = -228.
        int leftX = BattleCanvas.cameraX - viewRange - halfViewPad;
        // The loop stops once at most two candidates remain, and the forward scan below finishes
        // the job. Example with bounds 0 and 9: mid 4; if posX at 4 is above leftX the right bound
        // becomes 4, otherwise the left bound becomes 5.
        while (leftIndex < rightIndex - 1) {
            int midIndex = (leftIndex + rightIndex) / 2;
            int midX = solidObjects[midIndex].posX;
            // An entry at or left of leftX lies more than viewRange + 48 from the camera, so it
            // cannot be visible and can be skipped along with every entry before it.
            if (midX > leftX) {
                rightIndex = midIndex;
            } else {
                leftIndex = midIndex + 1;
            }
        }
        // The scan starts here, at or just before the first entry that could be in view.
        searchIndex = leftIndex;

        // Search forward to see if anything is on screen.
        while (searchIndex < solidCount
                && !isVisible(solidObjects[searchIndex])) {
            // Unlike nextSolidInRange, this scan has no right-hand cut-off. When nothing is in
            // view, it checks every entry up to the end of the array.
            ++searchIndex;
        }

        // Returns null when the scan runs off the end of the array.
        if (searchIndex < solidCount) {
            return solidObjects[searchIndex];
        }
        return null;
    }

    /**
     * Return the next visible solid object.
     */
    public static Actor nextSolidInRange() {
        // Steps past the entry returned last time, which firstSolidInRange or the previous call
        // left at searchIndex.
        ++searchIndex;

        // The array is presorted, so we can search forward until
        // something appears on the screen, or is too far right.
        int rightX = BattleCanvas.cameraX + viewRange + halfViewPad;
        while (searchIndex < solidCount
                && !isVisible(solidObjects[searchIndex])) {
            // Entries are sorted by X, so once an invisible entry lies past rightX no later one
            // can be visible. Example: cameraX 100 gives rightX 100 + 180 + 48 = 328.
            if (solidObjects[searchIndex].posX > rightX) {
                return null;
            }
            ++searchIndex;
        }
        // A visible entry ends the loop with searchIndex still pointing at it, ready for the next
        // call.
        if (searchIndex < solidCount) {
            return solidObjects[searchIndex];
        }
        return null;
    }

    /**
     * Return the first visible loose object.
     */
    public static final Actor firstLooseInRange() {

        // Presorted by X coordinate, use a fast binary search.
        searchIndex = 0;
        // Same search as for the solids, over looseObjects and looseCount.
        int leftIndex = 0;
        int rightIndex = looseCount - 1;
        // The left edge of the window minus the pad; for example, cameraX 500 gives 500 - 180 - 48
        // = 272.
        int leftX = BattleCanvas.cameraX - viewRange - halfViewPad;
        while (leftIndex < rightIndex - 1) {
            int midIndex = (leftIndex + rightIndex) / 2;
            int midX = looseObjects[midIndex].posX;
            // Entries at or left of leftX cannot be visible and are skipped with everything before
            // them.
            if (midX > leftX) {
                rightIndex = midIndex;
            } else {
                leftIndex = midIndex + 1;
            }
        }
        // Starting point for the forward scan below. It writes the same searchIndex that the solid
        // walk uses.
        searchIndex = leftIndex;

        // Search forward to see if anything is on screen.
        while (searchIndex < looseCount
                && !isVisible(looseObjects[searchIndex])) {
            // As with the solids, this scan has no right cut-off and may reach the end of the
            // array.
            ++searchIndex;
        }

        // Returns null when no loose actor is in view.
        if (searchIndex < looseCount) {
            return looseObjects[searchIndex];
        }
        return null;
    }

    /**
     * Return the next visible loose object.
     */
    public static Actor nextLooseInRange() {
        // Steps past the last loose actor returned.
        ++searchIndex;

        // The array is presorted, so we can search forward until
        // something appears on the screen, or is too far right.
        int rightX = BattleCanvas.cameraX + viewRange + halfViewPad;
        while (searchIndex < looseCount
                && !isVisible(looseObjects[searchIndex])) {
            // Sorted order allows the walk to stop at the first invisible entry beyond rightX.
            if (looseObjects[searchIndex].posX > rightX) {
                return null;
            }
            ++searchIndex;
        }
        // Returns the visible entry and leaves searchIndex on it for the next call.
        if (searchIndex < looseCount) {
            return looseObjects[searchIndex];
        }
        return null;
    }

    /**
     * Add the released commando onto the actor list while it has health, placed
     * at the helicopter's X + 30 and Y + 10.
     */
    public static void addCommando() {
        // A null or dead commando is not added, so calling this again after the commando dies does
        // nothing.
        if (commando != null && commando.health > 0) {
            addObject(commando);
            // The position is set after the commando has been added. It lies 30 units right of and
            // 10 below the helicopter's current position.
            commando.setPosition(helicopter.getX() + 30, helicopter.getY() + 10);
        }
    }

    /**
     * Remove the released commando from the actor list.
     */
    public static void removeCommando() {
        if (commando != null) {
            // removeObject leaves the list unchanged when the commando is not in it, so calling
            // this twice has no extra effect.
            removeObject(commando);
        }
    }

    /**
     * Return the object involved in a potential collision.
     *
     * Searches the solid actors for one containing the object's position or
     * one of the four points <code>dim</code> away diagonally, then the palace,
     * the goal and the moving actors for one containing the position.
     *
     * @param ignored object being checked; it is skipped in the moving list
     * @return potentially colliding actor or <code>null</code>
     */
    public static Actor findCollision(Actor ignored, int dim) {

        // Every solid is tested, without the range search, and the first match in array order
        // (lowest X) is returned. Example with dim 4 at (100, 50): the probes are (100,50),
        // (104,54), (96,54), (104,46) and (96,46).
        for (int i = 0; i < solidCount; i++) {
            if (solidObjects[i].contains(ignored.getX(), ignored.getY())
                    || solidObjects[i].contains(ignored.getX() + dim, ignored.getY() + dim)
                    || solidObjects[i].contains(ignored.getX() - dim, ignored.getY() + dim)
                    || solidObjects[i].contains(ignored.getX() + dim, ignored.getY() - dim)
                    || solidObjects[i].contains(ignored.getX() - dim, ignored.getY() - dim)) {
                return solidObjects[i];
            }
        }
        // If no solids are found, check the targets...
        if (palace.contains(ignored.posX, ignored.posY)) {
            return palace;
        }
        if (goal.contains(ignored.posX, ignored.posY)) {
            return goal;
        }

        // Moving entities are also tested only at the centre, not at the four dim probes.
        Entity object = objectList;
        while (object != null
                && (!object.contains(ignored.getX(), ignored.getY()) || object == ignored)) {
            // The checked object itself is skipped, so an entity moving along the list never
            // collides with itself.
            object = object.next;
        }
        // The first list entry that matches wins, which is the most recently added one.
        if (object != null) {
            return object;
        } else {
            return null;
        }
    }

    /**
     * Update all visible moving entities, the missile trails and the corner
     * towers.
     */
    public static void updateAll() {
        // Only entities inside the view window are updated, so those off screen do not move during
        // this call.
        Entity object = firstVisible();
        while (object != null) {
            object.update();
            object = nextVisible();
        }
        // Each call pushes exactly one point per trail: the missile position, or -1,-1 while the
        // missile is inactive.
        if (playerMissile.isAlive()) {
            playerMissileTrail.push(playerMissile.posX, playerMissile.posY);
        } else {
            playerMissileTrail.push(-1, -1);
        }
        // The enemy slot is handled the same way on its own trail.
        if (enemyMissile.isAlive()) {
            enemyMissileTrail.push(enemyMissile.posX, enemyMissile.posY);
        } else {
            enemyMissileTrail.push(-1, -1);
        }
        // The fixed bound 16 matches the length of towers. Every tower is updated, whether or not
        // it is in view.
        for (int i = 0; i < 16; i++) {
            towers[i].update();
        }
        // The pending track is played last, after all updates.
        GameUtils.playPendingTrack();
    }

    /**
     * Drop finished missiles and move the route followers of levels 3 and 6.
     */
    public static void updateSprites() {
        // Spent missiles are removed first, before any route follower moves.
        removeSpentMissiles();
        // The casts need slots 2 to 5 of objects to hold the RouteFollowers that loadLevel put
        // there for level 3.
        if (MissionController.level == 3) {
            ((RouteFollower) objects[2]).followRoute();
            ((RouteFollower) objects[3]).followRoute();
            ((RouteFollower) objects[4]).followRoute();
            ((RouteFollower) objects[5]).followRoute();
        }
        // Level 6 uses slots 1 to 4 instead, matching the layout loadLevel builds for that level.
        if (MissionController.level == 6) {
            ((RouteFollower) objects[1]).followRoute();
            ((RouteFollower) objects[2]).followRoute();
            ((RouteFollower) objects[3]).followRoute();
            ((RouteFollower) objects[4]).followRoute();
        }
    }

    /**
     * Launch a missile at the target from one of the two tracking slots,
     * unless that slot is already in use.
     */
    public static void launchMissile(int x, int y, Entity target) {
        // Shots aimed at BattleCanvas.controlledEntity use the enemy slot, and every other target
        // uses the player slot.
        if (target == BattleCanvas.controlledEntity) {
            // Each slot flies one missile at a time; a launch request made while that missile is
            // alive is dropped.
            if (!enemyMissile.isAlive()) {
                enemyMissile.launch(x, y, target);
                // Added after launching, so the missile is updated with the other visible entities
                // until removeSpentMissiles unlinks it.
                addObject(enemyMissile);
            }
        } else {
            if (!playerMissile.isAlive()) {
                playerMissile.launch(x, y, target);
                addObject(playerMissile);
            }
        }
    }

    /**
     * Remove active missiles from the list once their update reports them done.
     */
    public static void removeSpentMissiles() {
        // A missile stays in the list while advance returns true. The isAlive check keeps an
        // inactive missile from being removed, since it is not in the list.
        if (playerMissile.isAlive() && !playerMissile.advance()) {
            // Once advance returns false, the missile is unlinked and its slot can take the next
            // launch.
            removeObject(playerMissile);
        }
        // Because && short-circuits, advance is called only for a live missile.
        if (enemyMissile.isAlive() && !enemyMissile.advance()) {
            removeObject(enemyMissile);
        }
    }

    /**
     * Return <code>true</code> if the indicated angles are within the
     * threshold.
     */
    private static boolean withinAngle(int currentAngle,
            int wantedAngle,
            int threshold) {
        // The two angles are ordered so that both differences below are non-negative when the
        // inputs lie in 0 to 359.
        int min, max;
        if (currentAngle > wantedAngle) {
            max = currentAngle;
            min = wantedAngle;
        } else {
            max = wantedAngle;
            min = currentAngle;
        }
        // Direct gap. Example: 30 and 60 give 30, within a threshold of 40.
        if (max - min <= threshold) {
            return true;
        }
        // Gap across 0 degrees. Example: current 350, wanted 10, threshold 40: the direct gap is
        // 340, but 10 + 360 - 350 = 20, so the result is true.
        if (min + 360 - max <= threshold) {
            return true;
        }
        return false;
    }

    /** State of the last target search. */
    private static Entity currentTarget = null;

    /**
     * Distance of currentTarget. It is read only after currentTarget has been set in the same
     * call, because the acceptance tests check currentTarget == null first.
     */
    private static int bestDistance = 0;

    /**
     * Find the nearest target in range and within the angle threshold of the
     * wanted angle. When the object list gives none, the corner towers of the
     * current map cell are checked.
     */
    public static Entity findNearest(Entity fromObject, int ownAngle) {
        // Both results are reset on every call. targetIsTower becomes true only if the tower stage
        // below accepts a tower.
        currentTarget = null;
        targetIsTower = false;
        Entity potentialTarget = objectList;

        int otherAngle = 0;
        int wantedAngle = 0;
        int currentAngle = 0;
        // A candidate must lie within 40 degrees either side of the wanted angle.
        int threshold = 40;

        while (potentialTarget != null) {
            // The helicopter, the commando and dead entities are never targets.
            if (potentialTarget == helicopter || potentialTarget == commando || potentialTarget.isDead()) {
                potentialTarget = potentialTarget.next;
                continue;
            }

            // Distance from the searcher to the candidate in world coordinates.
            int currentDistance = GameUtils.euclideanDistance(fromObject.getX(), fromObject.getY(), potentialTarget.getX(), potentialTarget.getY());

            //---------------- WEAPON RANGE --------------------------
            if (currentDistance > viewRange || currentDistance <= 20) {
                // Candidates farther than viewRange (180 by default) or within 20 units are
                // skipped.
                potentialTarget = potentialTarget.next;
                continue;
            }

            //-------------- ANGLE ADJUST -----------------
            if (ownAngle >= 0) {
                // A non-negative ownAngle is used as given.
                wantedAngle = ownAngle;
            } else {
                // A negative ownAngle means facing + 90, wrapped. Example: facing 300 gives 390 %
                // 360 = 30.
                wantedAngle = (fromObject.getAngle() + 90) % 360;
            }

            //--------------- ANGLE RANGE ---------------------------
            currentAngle = -GameUtils.pickTangentAngle(fromObject.getX(), fromObject.getY(), potentialTarget.getX(), potentialTarget.getY(), fromObject.getAngle());
            // The negated angle is brought back into 0 to 359. Example: a tangent angle of 45
            // becomes -45 and then 315.
            if (currentAngle < 0) {
                currentAngle = 360 + currentAngle;
            }

            // Candidates outside the angle cone are dropped before any distance comparison.
            if (!withinAngle(currentAngle, wantedAngle, threshold)) {
                potentialTarget = potentialTarget.next;
                continue;
            }

            //----------------- KEEP NEAREST -------------------------
            if (currentTarget != null) {
                // The current best's angle is worked out afresh against the same wanted angle, for
                // the replacement test below.
                otherAngle = -GameUtils.pickTangentAngle(fromObject.getX(), fromObject.getY(), currentTarget.getX(), currentTarget.getY(), fromObject.getAngle());
            }

            // A candidate replaces the best when there is none yet, when the best has died, when
            // the candidate is no farther (>= lets a tie go to the later list entry), or when the
            // best is outside the cone. Example: best at 100 and candidate at 90 means the
            // candidate wins.
            if (currentTarget == null
                    || currentTarget.isDead()
                    || bestDistance >= currentDistance
                    || !withinAngle(otherAngle, wantedAngle, threshold)) {
                bestDistance = currentDistance;
                currentTarget = potentialTarget;
            }

            potentialTarget = potentialTarget.next;
        }
        // A hit in the object list always wins, and the towers are checked only when the list gave
        // nothing.
        if (currentTarget != null) {
            return currentTarget;
        }

        int otherDist = 0;
        // The column of the 800-unit cell. Example: x 100 gives (100 + 1600) / 800 = 2.
        int cellX = ((fromObject.getX() + 1600) / 800);
        // Row * 4 + column. Example: y 900 gives a row of 2500 / 800 = 3, so with column 2 the
        // index is 14.
        int i = ((fromObject.getY() + 1600) / 800) * 4 + cellX;

        // Positions in a row beyond the grid give an index past Tower.blocked, and the search ends
        // with null.
        if (i >= Tower.blocked.length) {
            return null;
        }

        // In a blocked cell all sixteen towers are candidates; in an unblocked cell only the tower
        // of this cell is.
        if (Tower.blocked[i] == true) {
            // Blocked cell: check all corner towers

            for (i = 0; i < 16; ++i) {
                // towers is indexed as row * 4 + column, the same index as Tower.blocked.
                // Reordering the tower list would change which tower belongs to which cell.
                potentialTarget = towers[i];
                // Same exclusions as in the object-list stage; in practice this skips dead towers.
                if (potentialTarget == helicopter || potentialTarget == commando || potentialTarget.isDead()) {
                    continue;
                }

                //---------------- WEAPON RANGE --------------------------
                int currentDistance = GameUtils.euclideanDistance(((fromObject.getX() + 1600) % 800), ((fromObject.getY() + 1600) % 800), potentialTarget.getX(), potentialTarget.getY());
                // Tower distances are measured from the cell-local position ((x + 1600) % 800, (y
                // + 1600) % 800). Example: x 100 gives 1700 % 800 = 100.
                if (currentDistance > viewRange || currentDistance <= 20) {
                    continue;
                }

                //-------------------------ANGLE ADJUST -----------------

                if (ownAngle >= 0) {
                    // Same wanted-angle rule as in the object-list stage.
                    wantedAngle = ownAngle;
                } else {
                    wantedAngle = (fromObject.getAngle() + 90) % 360;
                }

                //---------------------ANGLE RANGE----------------------------

                currentAngle = -GameUtils.pickTangentAngle(((fromObject.getX() + 1600) % 800), ((fromObject.getY() + 1600) % 800), potentialTarget.getX(), potentialTarget.getY(), fromObject.getAngle());
                // Normalised into 0 to 359 as before.
                if (currentAngle < 0) {
                    currentAngle = 360 + currentAngle;
                }

                // Towers outside the angle cone are skipped.
                if (!withinAngle(currentAngle, wantedAngle, threshold)) {
                    continue;
                }

                //--------------------------------KEEP NEAREST-------------------------
                if (currentTarget != null) {
                    // The current best tower's angle, measured from the same cell-local position.
                    otherAngle = -GameUtils.pickTangentAngle(((fromObject.getX() + 1600) % 800), ((fromObject.getY() + 1600) % 800), currentTarget.getX(), currentTarget.getY(), fromObject.getAngle());
                }

                // Set as soon as any tower passes the range and angle checks, just before the
                // replacement test.
                targetIsTower = true;
                // Same replacement rule as in the object-list stage, with ties going to the higher
                // tower index.
                if (currentTarget == null || currentTarget.isDead() || bestDistance >= currentDistance || !withinAngle(otherAngle, wantedAngle, threshold)) {
                    bestDistance = currentDistance;
                    currentTarget = potentialTarget;
                }

            }
            // If no tower passed, control falls through to the final null.
            if (currentTarget != null) {
                return currentTarget;
            }
        } else {
            // Unblocked cell: check only the corner tower of this cell
            potentialTarget = towers[i];
            // currentTarget is always null in this branch, since a list hit would have returned
            // earlier, so each early return here yields null.
            if (potentialTarget == helicopter || potentialTarget == commando || potentialTarget.isDead()) {
                return currentTarget;
            }
            //---------------- WEAPON RANGE --------------------------
            int currentDistance = GameUtils.euclideanDistance(((fromObject.getX() + 1600) % 800), ((fromObject.getY() + 1600) % 800), potentialTarget.getX(), potentialTarget.getY());
            // Out of range or too close, so the result is null.
            if (currentDistance > viewRange || currentDistance <= 20) {
                return currentTarget;
            }

            //-------------------------ANGLE ADJUST -----------------
            if (ownAngle >= 0) {
                // Same wanted-angle rule again.
                wantedAngle = ownAngle;
            } else {
                wantedAngle = (fromObject.getAngle() + 90) % 360;
            }
            //---------------------ANGLE RANGE----------------------------

            currentAngle = -GameUtils.pickTangentAngle(((fromObject.getX() + 1600) % 800), ((fromObject.getY() + 1600) % 800), potentialTarget.getX(), potentialTarget.getY(), fromObject.getAngle());
            // Normalised into 0 to 359.
            if (currentAngle < 0) {
                currentAngle = 360 + currentAngle;
            }

            // Outside the cone, so the result is null.
            if (!withinAngle(currentAngle, wantedAngle, threshold)) {
                return currentTarget;
            }

            //--------------------------------KEEP NEAREST-------------------------
            if (currentTarget != null) {
                // currentTarget is null at this point, so this angle is not computed in this
                // branch.
                otherAngle = -GameUtils.pickTangentAngle(((fromObject.getX() + 1600) % 800), ((fromObject.getY() + 1600) % 800), currentTarget.getX(), currentTarget.getY(), fromObject.getAngle());
            }

            // The tower has passed range and angle, so the result will be a tower.
            targetIsTower = true;
            // currentTarget is null here, so this test is always true and the cell's tower is
            // chosen.
            if (currentTarget == null || currentTarget.isDead() || bestDistance >= currentDistance || !withinAngle(otherAngle, wantedAngle, threshold)) {
                bestDistance = currentDistance;
                currentTarget = potentialTarget;
            }

            // Always true after the assignment above.
            if (currentTarget != null) {
                return currentTarget;
            }

        }

        // Reached only when a blocked cell had no tower that passed the checks.
        return null; //nothing found anywhere
    }

}
