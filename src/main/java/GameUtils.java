/*
 * Static helpers shared by the game: sprite-strip drawing with clipping, fixed-point trigonometry
 * from a quarter-wave sine table, integer geometry (cross-product side test, rounded square root,
 * rotation about a pivot), text wrapping, MIDI track playback and the battle minimap. Each drawing
 * helper narrows the clip and then restores it to screenWidth × screenHeight. Trigonometry flows
 * from foldAngle through sinFixed/cosFixed into cosScaled/sinScaled, which findTangentAngle uses
 * to probe directions around a point. Music needs loadMusic first; setTrackPriority collects the
 * lowest-numbered request in pendingTrack, and playPendingTrack starts it once no player is
 * running, then resets it to TRACK_IDLE. The minimap reads GameCanvas state and maps world
 * coordinates through toScreenX/toScreenY.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameUtils {
    /**
     * Screen size used to restore the full-screen clip after every clipped draw; public and
     * non-final, so other code may overwrite these defaults.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    private static final boolean ready = true;
    /**
     * Seeded from the clock, so randomInt gives a different sequence on each run.
     */
    private static final java.util.Random random = new java.util.Random(System.currentTimeMillis());
    public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final int fillColor = 11572558;
    /**
     * Supplies the text widths that wrapText uses to fit lines.
     */
    public static final TextMeasurer measurer = new TextMeasurer();
    // Sine of 0..90 degrees in fixed point, scaled by 2^20.
    private static final int[] sinTable = new int[]{
        0, 18300, 36594, 54878, 73144, 91389, 109606, 127789, 145933, 164033, 
        182083, 200077, 218011, 235878, 253673, 271391, 289026, 306573, 324027, 341382, 
        358634, 375776, 392803, 409711, 426494, 443147, 459665, 476043, 492276, 508359, 
        524287, 540056, 555660, 571095, 586356, 601438, 616337, 631048, 645567, 659890, 
        674011, 687927, 701634, 715127, 728402, 741455, 754282, 766879, 779243, 791370, 
        803255, 814896, 826289, 837430, 848315, 858943, 869308, 879409, 889242, 898805, 
        908093, 917105, 925837, 934288, 942453, 950332, 957921, 965219, 972222, 978930, 
        985339, 991448, 997255, 1002758, 1007955, 1012846, 1017428, 1021701, 1025662, 1029310, 
        1032645, 1035666, 1038371, 1040760, 1042831, 1044585, 1046021, 1047138, 1047937, 1048416, 
        1048576
    };
    private static final int tableSize = 1024;
    /**
     * soundOn gates setTrackPriority, playPendingTrack and restartMusic; stopAllTracks and
     * stopIntroTrack ignore it, so they still stop music after sound is switched off.
     */
    public static boolean soundOn = true;
    public static boolean vibrationOn = true;
    /**
     * Track codes double as priorities: setTrackPriority keeps the smallest, so TRACK_0 outranks
     * all the others and TRACK_IDLE, the largest, means no request.
     */
    public static final int TRACK_0 = 0;
    public static final int TRACK_1 = 1;
    public static final int TRACK_2 = 2;
    public static final int TRACK_3 = 3;
    public static final int TRACK_4 = 4;
    public static final int TRACK_5 = 5;
    public static final int TRACK_6 = 6;
    public static final int TRACK_IDLE = 7;
    public static int pendingTrack = TRACK_IDLE;
    /**
     * One prefetched MIDI player per resource, created by loadMusic; the field numbers follow the
     * resource names, not the TRACK_ codes, as the mapping in playPendingTrack shows.
     */
    private static javax.microedition.media.Player track2Player;
    private static javax.microedition.media.Player track5Player;
    private static javax.microedition.media.Player track1Player;
    private static javax.microedition.media.Player track3Player;
    private static javax.microedition.media.Player track4Player;
    private static javax.microedition.media.Player track0Player;
    public static boolean paused = false;

    /**
     * Draws frame frameIndex % frameCount of a horizontal strip of equal-width frames. The clip is
     * one frame wide, centred on centerX, and spans spriteHeight centred on topY; anchor 6
     * (LEFT|VCENTER) centres the image vertically on topY too, and shifting it left by srcX lines
     * the chosen frame up with the clip. Example: a 120×20 strip with 4 frames and frameIndex 5
     * gives frameWidth 30 and srcX 30, the second frame.
     */
    public static void drawSpriteFrame(javax.microedition.lcdui.Graphics g, Image sprite, int centerX, int topY, int frameIndex, int unused, int frameCount) {
        int spriteHeight = sprite.getHeight();
        int frameWidth = sprite.getWidth() / frameCount;
        int srcX = frameWidth * (frameIndex % frameCount);
        g.setClip(centerX - (frameWidth >> 1), topY - (spriteHeight >> 1), frameWidth, spriteHeight);
        g.drawImage(sprite, centerX - (frameWidth >> 1) - srcX, topY, 6);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Same as drawSpriteFrame, with the frame count passed as both of its last two arguments.
     */
    public static void drawSprite(javax.microedition.lcdui.Graphics g, Image sprite, int centerX, int topY, int frameIndex, int frameCount) {
        drawSpriteFrame(g, sprite, centerX, topY, frameIndex, frameCount, frameCount);
    }
    /**
     * Shows the clipW×clipH region of img that starts at (drawX, drawY) inside the image, placed
     * at screen position (clipX, clipY) with anchor 20 (TOP|LEFT).
     */
    public static void drawImageClipped(javax.microedition.lcdui.Graphics g, Image img, int clipX, int clipY, int drawX, int drawY, int clipW, int clipH) {
        g.setClip(clipX, clipY, clipW, clipH);
        g.drawImage(img, clipX - drawX, clipY - drawY, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Like drawSpriteFrame but without the modulo, so frameIndex must lie in 0..frameCount-1, and
     * with a caller-chosen anchor; the clip still assumes the frame is vertically centred on topY.
     */
    public static void drawSpriteAnchored(javax.microedition.lcdui.Graphics g, Image sprite, int centerX, int topY, int frameIndex, int frameCount, int anchor) {
        int spriteHeight = sprite.getHeight();
        int frameWidth = sprite.getWidth() / frameCount;
        int srcX = frameWidth * frameIndex;
        g.setClip(centerX - (frameWidth >> 1), topY - (spriteHeight >> 1), frameWidth, spriteHeight);
        g.drawImage(sprite, centerX - (frameWidth >> 1) - srcX, topY, anchor);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Java's % keeps the dividend's sign, so -30 % 360 is -30 and the correction gives 330; the
     * result is always in 0..359.
     */
    public static int normalizeAngle(int angle) {
        int a = angle % 360;
        if(a < 0) {
            a += 360;
        }
        return a;
    }

    /**
     * Returns the sign of the cross product of (p2 - p1) and (p3 - p1): points on opposite sides
     * of the line p1→p2 give opposite signs, and 0 means p3 lies on that line.
     */
    public static int crossProductSign(int x1, int y1, int x2, int y2, int x3, int y3) {
        long cross = (x2 - x1) * (y3 - y1) - (x3 - x1) * (y2 - y1);
        if(cross > 0L) {
            return 1;
        } else {
            return cross < 0L ? -1 : 0;
        }
    }

    /**
     * Point 8 units from origin along direction deg: origin << 17 puts origin on the scale where
     * cosFixed's unit length 2^20 equals 8, and >> 17 scales back, rounding down. Example: origin
     * 100 gives 108 at deg 0, 100 at deg 90 and 92 at deg 180.
     */
    public static int cosScaled(int origin, int deg) {
        int fixed = (origin << 17) + cosFixed(deg);
        return fixed >> 17;
    }

    /**
     * Same as cosScaled for the y axis: origin 100 at deg 90 gives 108.
     */
    public static int sinScaled(int origin, int deg) {
        int fixed = (origin << 17) + sinFixed(deg);
        return fixed >> 17;
    }

    /**
     * Passes RotatingSprite.getFrameCount() as the width of the angle window.
     */
    public static int pickTangentAngle(int px, int py, int point1x, int point1y, int startAngle) {
        return findTangentAngle(px, py, point1x, point1y, startAngle, RotatingSprite.getFrameCount());
    }

    // Steps the angle window by angleRange until the target lies between its two probed directions.
    public static int findTangentAngle(int px, int py, int point1x, int point1y, int startAngle, int angleRange) {
        // The window is angleRange degrees wide, centred on startAngle.
        int leftAngle = startAngle - (angleRange >> 1);
        int rightAngle = (leftAngle + angleRange) % 360;
        int probeX = cosScaled(px, leftAngle);
        int probeY = sinScaled(py, leftAngle);
        // Each probe lies 8 units from (px, py); its sign tells on which side of the line from
        // (px, py) to the target it falls.
        int leftSign = crossProductSign(px, py, point1x, point1y, probeX, probeY);
        int rightPointX = cosScaled(px, rightAngle);
        int rightPointY = sinScaled(py, rightAngle);
        int rightSign = crossProductSign(px, py, point1x, point1y, rightPointX, rightPointY);
        // Equal non-zero signs mean the window does not straddle the target line, so it slides by
        // one width, in the direction set by the side, with the old right edge becoming the new
        // left edge. The loop ends once the signs differ or a probe falls on the line, at once for
        // example when the target equals (px, py).
        while(leftSign * rightSign > 0) {
            leftSign = rightSign;
            leftAngle = rightAngle;
            // The angle may turn negative here; foldAngle inside cosScaled/sinScaled reduces it.
            rightAngle = (rightAngle - leftSign * angleRange) % 360;
            probeX = cosScaled(px, rightAngle);
            probeY = sinScaled(py, rightAngle);
            rightSign = crossProductSign(px, py, point1x, point1y, probeX, probeY);
        }
        // Because the line runs both ways, a straddling window can point away from the target.
        // When the target is more than 20 units away (Manhattan distance) and the last probe is
        // farther from it than (px, py), the window is turned by 180 degrees.
        if((Math.abs(point1x - px) + Math.abs(point1y - py) > 20) && (Math.abs(point1x - px) + Math.abs(point1y - py) < Math.abs(point1x - probeX) + Math.abs(point1y - probeY))) {
            leftAngle = (leftAngle + 180) % 360;
        }
        // Centre of the final window; it is not reduced into 0..359, so callers may get negative
        // angles or angles above 359.
        return leftAngle + (angleRange >> 1);
    }

    /**
     * Rounds to the nearest integer square root. The doubling loop brackets the root between lower
     * and power, then binary search narrows the gap to 1, keeping lower's square below value and
     * upper's at or above it. For 0 or negative input it returns 0. power*power can overflow for
     * values near Integer.MAX_VALUE.
     */
    public static int integerSqrt(int value) {
        int lower = 0;
        int power;
        for(power = 1; power * power < value; power <<= 1) {
            lower = power;
        }
        int upper;
        // Example for value 10: the doubling loop stops with lower 2 and power 4; the search then
        // tries 4 and 3, ending with lower 3 and upper 4.
        for(upper = power; upper - lower > 1; power = lower + (upper - lower >> 1)) {
            if(power * power < value) {
                lower = power;
            } else {
                upper = power;
            }
        }
        // Continuing the example: 16 - 10 = 6 against 10 - 9 = 1, so 3 is returned; on a tie upper
        // wins.
        int errorUpper = upper * upper - value;
        int errorLower = value - lower * lower;
        return errorUpper > errorLower ? lower : upper;
    }

    /**
     * Distance rounded by integerSqrt; the sum of squares is formed in int.
     */
    public static int euclideanDistance(int x1, int y1, int x2, int y2) {
        return integerSqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    public static int absDiff(int a, int b) {
        return Math.abs(a - b);
    }

    /**
     * Takes the magnitude of a random int by two's-complement negation and reduces it modulo
     * bound; bound 0 throws ArithmeticException.
     */
    public static int randomInt(int bound) {
        int r = random.nextInt();
        if(r < 0) {
            r = ~r + 1;
        }
        return r % bound;
    }

    // Splits text into lines that fit the screen width; '^' forces a line break.
    public static final String[] wrapText(String text) {
        // Holds each line's first character index, with room for 299 lines plus the end sentinel.
        int[] lineStarts = new int[300];
        lineStarts[0] = 0;
        int lineCount = 1;
        int lastBreak = 0;
        int lineStart = 0;
        int i = 0;
        while(i < text.length()) {
            char c = text.charAt(i);
            // Break candidates are '^', spaces and the last character; lastBreak remembers the
            // most recent one.
            if(c == '^' || c == ' ' || i + 1 == text.length()) {
                int previousBreak = lastBreak;
                lastBreak = i;
                // Width of the current line up to, but not including, the candidate; the limit is
                // 16 pixels narrower than the screen.
                int measureWidth = measurer.measure(text, lineStart, i - lineStart);
                int limit = GameUtils.screenWidth - 16;
                // Too wide: the new line starts just after the previous candidate, so the word
                // ending here moves down; a '^' here then also closes that new line.
                if(measureWidth > limit) {
                    lineStarts[lineCount] = previousBreak + 1;
                    lineCount++;
                    lineStart = previousBreak + 1;
                    if(text.charAt(i) == '^') {
                        lineStarts[lineCount] = lastBreak + 1;
                        lineCount++;
                        lineStart = lastBreak + 1;
                    }
                } else if(text.charAt(i) == '^') {
                    lineStarts[lineCount] = lastBreak + 1;
                    lineCount++;
                    lineStart = lastBreak + 1;
                }
            }
            i++;
        }
        // The sentinel text.length() + 1 lets the loop below cut each line as start..nextStart-1,
        // dropping the separating space or '^'. Example: "ab^cd" gives starts 0 and 3 and sentinel
        // 6, so lines "ab" and "cd"; empty text gives one empty line.
        lineStarts[lineCount] = text.length() + 1;
        String[] lines = new String[lineCount];
        i = 0;
        while(i < lineCount) {
            lines[i] = text.substring(lineStarts[i], lineStarts[i + 1] - 1);
            i++;
        }
        return lines;
    }

    /**
     * Reduces an angle to -90..90 so that sin(angle) equals the result's sign times sinTable at
     * its magnitude. Examples: 135 gives 45, 200 gives -20, 300 gives -60.
     */
    private static int foldAngle(int angle) {
        int a = angle % 360;
        if(a < 0) {
            a += 360;
        }
        return a <= 90 ? a : (a <= 180 ? 180 - a : (a <= 270 ? -(a - 180) : -(360 - a)));
    }

    /**
     * Sine in fixed point where 2^20 stands for 1.0, so results lie in -1048576..1048576.
     */
    public static int sinFixed(int angle) {
        int idx = foldAngle(angle);
        return idx < 0 ? -sinTable[-idx] : sinTable[idx];
    }

    /**
     * Uses cos(a) = sin(a + 90).
     */
    public static int cosFixed(int angle) {
        int idx = foldAngle(angle + 90);
        return idx < 0 ? -sinTable[-idx] : sinTable[idx];
    }

    /**
     * Rotates (baseX, baseY) about the pivot by angle degrees: with v = base - pivot, this is
     * pivot.x + v.x·cos - v.y·sin, written with dy = -v.y. Example: base (10, 0), pivot (0, 0) and
     * angle 90 give x 0 here and y 10 from projectY. The >> 20 removes the fixed-point scale and
     * floors negative products.
     */
    public static long projectX(int baseX, int baseY, int pivotX, int pivotY, int angle) {
        long dy = pivotY - baseY;
        long dx = baseX - pivotX;
        long s = sinFixed(angle);
        long c = cosFixed(angle);
        long shiftedDy = dy * s >> 20;
        long shiftedDx = dx * c >> 20;
        return (long) pivotX + shiftedDy + shiftedDx;
    }

    /**
     * Y part of the same rotation: pivot.y + v.y·cos + v.x·sin.
     */
    public static long projectY(int baseX, int baseY, int pivotX, int pivotY, int angle) {
        long dy = pivotY - baseY;
        long dx = baseX - pivotX;
        long s = sinFixed(angle);
        long c = cosFixed(angle);
        long shiftedDy = dy * c >> 20;
        long shiftedDx = dx * s >> 20;
        return (long) pivotY - shiftedDy + shiftedDx;
    }

    /**
     * Counts a resource's length by reading it to the end in 1024-byte chunks; an IOException ends
     * the count and returns what was read so far.
     */
    public static int readResourceSize(String resourceName,MIDlet owner) {
        byte[] buffer = new byte[1024];
        int totalSize = 0;
        int readCount = 0;
        InputStream is = owner.getClass().getResourceAsStream(resourceName);
        try {
            do {
                readCount = is.read(buffer, 0, buffer.length);
                if(readCount > 0) {
                    totalSize += readCount;
                }
            } while(readCount > 0);
            is.close();
        } catch (java.io.IOException e) {}
        return totalSize;
    }

    /**
     * Each player is realized and prefetched so later starts need no loading, and only the s0
     * player loops without end (loop count -1). All six share one try block, so a failure skips
     * creating every player after it, in the order s2, s5, s1, s3, s4, s0. Must run before any
     * other music method.
     */
    public static void loadMusic(MIDlet game) {
        try {
            track2Player = javax.microedition.media.Manager.createPlayer(game.getClass().getResourceAsStream("/s2.mid"), "audio/midi");
            track2Player.realize();
            track2Player.prefetch();
            System.out.println("s2");
            track5Player = javax.microedition.media.Manager.createPlayer(game.getClass().getResourceAsStream("/s5.mid"), "audio/midi");
            track5Player.realize();
            track5Player.prefetch();
            System.out.println("s5");
            track1Player = javax.microedition.media.Manager.createPlayer(game.getClass().getResourceAsStream("/s1.mid"), "audio/midi");
            track1Player.realize();
            track1Player.prefetch();
            System.out.println("s1");
            track3Player = javax.microedition.media.Manager.createPlayer(game.getClass().getResourceAsStream("/s3.mid"), "audio/midi");
            track3Player.realize();
            track3Player.prefetch();
            System.out.println("s3");
            track4Player = javax.microedition.media.Manager.createPlayer(game.getClass().getResourceAsStream("/s4.mid"), "audio/midi");
            track4Player.realize();
            track4Player.prefetch();
            System.out.println("s4");
            track0Player = javax.microedition.media.Manager.createPlayer(game.getClass().getResourceAsStream("/s0.mid"), "audio/midi");
            track0Player.realize();
            track0Player.prefetch();
            track0Player.setLoopCount(-1);
            System.out.println("s0");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the lowest code requested since the last playPendingTrack. Example: requests 4 then 3
     * leave 3, and a later 5 is ignored.
     */
    public static void setTrackPriority(int newPriority) {
        if(!soundOn) {
            return;
        }
        if(newPriority < GameUtils.pendingTrack) {
            GameUtils.pendingTrack = newPriority;
        }
    }

    /**
     * Starts at most one player: if any player is already running, the request is dropped rather
     * than queued. Codes map to players as 0→track0, 1→track4, 2→track3, 3→track5, 4 and 6→track2,
     * 5→track1; TRACK_IDLE starts nothing.
     */
    public static void playPendingTrack() {
        if(!soundOn) {
            return;
        }
        try {
            if(track2Player.getState() == javax.microedition.media.Player.STARTED || track5Player.getState() == javax.microedition.media.Player.STARTED || track1Player.getState() == javax.microedition.media.Player.STARTED || track3Player.getState() == javax.microedition.media.Player.STARTED || track4Player.getState() == javax.microedition.media.Player.STARTED || track0Player.getState() == javax.microedition.media.Player.STARTED) {
                GameUtils.pendingTrack = TRACK_IDLE;
                return;
            }
            switch(GameUtils.pendingTrack) {
                case TRACK_0:
                    track0Player.start();
                    break;
                case TRACK_1:
                    track4Player.start();
                    break;
                case TRACK_2:
                    track3Player.start();
                    break;
                case TRACK_3:
                    track5Player.start();
                    break;
                case TRACK_4:
                    track2Player.start();
                    break;
                case TRACK_5:
                    track1Player.start();
                    break;
                case TRACK_6:
                    track2Player.start();
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // The reset also runs after an exception, so a failed request is not retried.
        GameUtils.pendingTrack = TRACK_IDLE;
    }

    /**
     * Stops every running player and resets its media time before a later start.
     */
    public static void stopAllTracks() {
        try {
            if(track0Player.getState() == javax.microedition.media.Player.STARTED) {
                track0Player.stop();
                track0Player.setMediaTime(-1L);
            }
            if(track4Player.getState() == javax.microedition.media.Player.STARTED) {
                track4Player.stop();
                track4Player.setMediaTime(-1L);
            }
            if(track3Player.getState() == javax.microedition.media.Player.STARTED) {
                track3Player.stop();
                track3Player.setMediaTime(-1L);
            }
            if(track1Player.getState() == javax.microedition.media.Player.STARTED) {
                track1Player.stop();
                track1Player.setMediaTime(-1L);
            }
            if(track5Player.getState() == javax.microedition.media.Player.STARTED) {
                track5Player.stop();
                track5Player.setMediaTime(-1L);
            }
            if(track2Player.getState() == javax.microedition.media.Player.STARTED) {
                track2Player.stop();
                track2Player.setMediaTime(-1L);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearState() {
    }

    /**
     * Stops everything, then starts the looping s0 player.
     */
    public static void restartMusic() {
        if(!soundOn) {
            return;
        }
        stopAllTracks();
        try {
            track0Player.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopIntro() {
        stopIntroTrack();
    }

    /**
     * Stops only the looping s0 player and leaves any other track playing.
     */
    public static void stopIntroTrack() {
        try {
            if(track0Player.getState() == javax.microedition.media.Player.STARTED) {
                track0Player.stop();
                track0Player.setMediaTime(-1L);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TRACK_4 is played by track2Player.
     */
    public static void requestTrack4() {
        setTrackPriority(TRACK_4);
    }

    /**
     * TRACK_3 is played by track5Player.
     */
    public static void requestTrack3() {
        setTrackPriority(TRACK_3);
    }

    public static final void vibrate(int frequency, long duration) {
        if(vibrationOn) {
        }
    }

    /**
     * minMargin and margin are the minimap's left and top edges on screen, and mapSize is its
     * width and height in pixels.
     */
    static final int minMargin = 4;
    static final int margin = 20;
    static final int mapSize = 168;
    /**
     * Flipped at the end of every drawMinimap call.
     */
    static boolean blinkState;
    // Set by key 1 in the battle; the next key or hiding the screen clears it.
    public static boolean minimapVisible;
    /**
     * Cursor in minimap pixels; the start value lies outside the map clip, so nothing shows until
     * setCursor is called.
     */
    private static int cursorX = -10;
    private static int cursorY = -10;

    /**
     * Draws the minimap. Order matters because later layers cover earlier ones: terrain, objects,
     * towers, paths, entities, palace, cursor. Each call toggles blinkState, so the cursor colour
     * and the player markers blink on alternate frames.
     */
    public static void drawMinimap(javax.microedition.lcdui.Graphics g) {
        g.setStrokeStyle(0);
        g.setColor(0);
        // The 172-pixel square filled behind the 168-pixel map leaves a 2-pixel frame around it.
        g.fillRect(2, 18, 172, 172);
        g.setColor(13608784);
        g.fillRect(minMargin, margin, mapSize, mapSize);
        // Clipping to the map cuts markers and the ring off at the map border.
        g.setClip(minMargin, margin, mapSize, mapSize);
        g.setColor(5609983);
        // Centre (-1050, 2110) maps to (33, 214), below the map's bottom edge at 188, and radius
        // 1023 maps to 53, so only the top of the circle shows; the inner disc in the background
        // colour leaves a 3-pixel ring.
        int centerX = toScreenX(-1050);
        int centerY = toScreenY(2110);
        int radius = toScreenSize(1023);
        g.fillArc(centerX - radius, centerY - radius, radius * 2, radius * 2, 0, 360);
        g.setColor(13608784);
        g.fillArc(centerX - radius + 3, centerY - radius + 3, radius * 2 - 6, radius * 2 - 6, 0, 360);
        g.setColor(15642368);
        int i = 0;
        int x;
        int y;
        while(i < GameCanvas.looseObjects.length) {
            x = toScreenX(GameCanvas.looseObjects[i].posX);
            y = toScreenY(GameCanvas.looseObjects[i].posY);
            g.fillArc(x - 1, y - 1, 3, 3, 0, 360);
            i++;
        }
        g.setColor(2328067);
        i = 0;
        while(i < GameCanvas.solidObjects.length) {
            x = toScreenX(GameCanvas.solidObjects[i].posX);
            y = toScreenY(GameCanvas.solidObjects[i].posY);
            g.fillArc(x - 1, y - 1, 3, 3, 0, 360);
            i++;
        }
        g.setColor(8421504);
        // The world is a 4×4 grid of 800-unit cells starting at -1600; each tower's position is an
        // offset inside its cell, so tower idx = row*4 + col is drawn at that offset plus the cell
        // origin. When Tower.blocked[idx] is set, the offsets of all 16 towers are drawn in that
        // cell instead, so GameCanvas.towers needs at least 16 entries.
        int row = 0;
        while(row < 4) {
            int col = 0;
            while(col < 4) {
                int idx = row * 4 + col;
                int c;
                int worldX;
                if(Tower.blocked[idx]) {
                    c = 0;
                    while(c < 16) {
                        worldX = GameCanvas.towers[c].posX + col * 800 - 1600;
                        int worldY = GameCanvas.towers[c].posY + row * 800 - 1600;
                        g.fillArc(toScreenX(worldX) - 1, toScreenY(worldY) - 1, 2, 2, 0, 360);
                        c++;
                    }
                } else {
                    worldX = GameCanvas.towers[idx].posX + col * 800 - 1600;
                    int worldY = GameCanvas.towers[idx].posY + row * 800 - 1600;
                    g.fillArc(toScreenX(worldX) - 1, toScreenY(worldY) - 1, 2, 2, 0, 360);
                }
                col++;
            }
            row++;
        }
        // Fixed marker at world (-978, 1070), a 4×4 square with its top edge at that point.
        int startX = toScreenX(-978);
        int startY = toScreenY(1070);
        g.setColor(0);
        g.fillRect(startX - 2, startY, 4, 4);
        g.setColor(11162880);
        Wire path;
        i = 0;
        // Each path's points are flat x, y pairs joined as a polyline, so a path needs at least
        // one pair.
        while(i < GameCanvas.paths.length) {
            path = GameCanvas.paths[i];
            x = toScreenX(path.points[0]);
            y = toScreenY(path.points[1]);
            int i2 = 2;
            while(i2 < path.points.length) {
                int nx = toScreenX(path.points[i2]);
                int ny = toScreenY(path.points[i2 + 1]);
                g.drawLine(x, y, nx, ny);
                x = nx;
                y = ny;
                i2 += 2;
            }
            i++;
        }
        // Stroke 1 is DOTTED, so the border is dotted; the fills that follow ignore the stroke,
        // and SOLID (0) returns before the palace outline.
        g.setStrokeStyle(1);
        g.setColor(8287584);
        g.drawRect(minMargin, margin, mapSize - 1, mapSize - 1);
        // Walks the entity list through next, marking every living entity except the helicopter
        // and commando.
        Entity e = GameCanvas.objectList;
        while(e != null) {
            if((e != GameCanvas.helicopter) && (e != GameCanvas.commando) && !e.isDead()) {
                x = toScreenX(e.posX);
                y = toScreenY(e.posY);
                g.setColor(16711680);
                g.fillArc(x - 1, y - 1, 3, 3, 0, 360);
            }
            e = e.next;
        }
        g.setStrokeStyle(0);
        // Palace: a 6×6 outlined square with an outlined dot on each corner.
        x = toScreenX(GameCanvas.palace.posX);
        y = toScreenY(GameCanvas.palace.posY);
        int half = 3;
        g.setColor(2409927);
        g.fillRect(x - half, y - half, 2 * half, 2 * half);
        g.setColor(0);
        g.drawRect(x - half, y - half, 2 * half, 2 * half);
        g.setColor(2409927);
        g.fillArc(x - half - 1, y - half - 1, 3, 3, 0, 360);
        g.fillArc(x + half - 1, y + half - 1, 3, 3, 0, 360);
        g.fillArc(x - half - 1, y + half - 1, 3, 3, 0, 360);
        g.fillArc(x + half - 1, y - half - 1, 3, 3, 0, 360);
        g.setColor(0);
        g.drawArc(x - half - 1, y - half - 1, 3, 3, 0, 360);
        g.drawArc(x + half - 1, y + half - 1, 3, 3, 0, 360);
        g.drawArc(x - half - 1, y + half - 1, 3, 3, 0, 360);
        g.drawArc(x + half - 1, y - half - 1, 3, 3, 0, 360);
        g.setColor(16777215);
        // Cursor: a filled disc with a cross whose colour alternates with blinkState.
        g.fillArc(cursorX - 2, cursorY - 2, 5, 5, 0, 360);
        if(blinkState) {
            g.setColor(0);
        } else {
            g.setColor(16711680);
        }
        g.drawLine(cursorX - 2, cursorY - 2, cursorX + 2, cursorY + 2);
        g.drawLine(cursorX - 2, cursorY + 2, cursorX + 2, cursorY - 2);
        // The clip is reset before the helicopter and commando markers, so they may draw outside
        // the map, and they appear only on frames where blinkState is true; the helicopter must be
        // non-null, while the commando may be null.
        g.setClip(0, 0, screenWidth, screenHeight);
        if(blinkState) {
            startX = toScreenX(GameCanvas.helicopter.posX);
            startY = toScreenY(GameCanvas.helicopter.posY);
            g.setColor(1384892);
            g.fillArc(startX - 2, startY - 2, 4, 4, 0, 360);
            if(GameCanvas.commando != null) {
                startX = toScreenX(GameCanvas.commando.posX);
                startY = toScreenY(GameCanvas.commando.posY);
                g.fillArc(startX - 2, startY - 2, 3, 3, 0, 360);
            }
        }
        blinkState = !blinkState;
    }

    // Maps world coordinates (-1600..1600) onto the 168-pixel minimap.
    private static int toScreenX(int worldX) {
        // Example: -1600 gives 4 and 1600 gives 172; integer division truncates toward zero, so
        // -1050 gives 33.
        return worldX * 168 / 3200 + 84 + minMargin;
    }

    private static int toScreenY(int worldY) {
        // Same scale with the map's top at 20, so world 0 gives 104.
        return worldY * 168 / 3200 + 84 + margin;
    }

    /**
     * Scale only, with no offset: 1023 gives 53.
     */
    private static int toScreenSize(int worldSize) {
        return worldSize * 168 / 3200;
    }

    /**
     * Stores the cursor already converted to minimap pixels, which drawMinimap draws directly.
     */
    public static void setCursor(int worldX, int worldY) {
        cursorX = toScreenX(worldX);
        cursorY = toScreenY(worldY);
    }
}
