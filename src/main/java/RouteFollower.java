/*
 * Drives a vehicle entity along a Wire route by visiting, in order, the midpoints between its
 * points and altPoints arrays. Each followRoute call moves the follower 2 units toward the current
 * midpoint; on arrival it advances index, picks a new heading with GameUtils.findTangentAngle and
 * sets up the next straight segment, then copies position and angle to the vehicle. Movement stops
 * at the last midpoint, once the vehicle dies, or while BattleCanvas.paused is set, and waits
 * until active is set to true, since the constructor clears it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Moves along the midline of a Wire and mirrors its position and heading onto vehicle. Damage, hit
 * tests, updates and drawing all go to vehicle.
 */
final class RouteFollower extends Entity {
    Wire route;
    /**
     * Heading in degrees from findTangentAngle; the vehicle receives its negation.
     */
    int heading;
    /**
     * Index of the midpoint currently being approached.
     */
    int index;
    int maxSteps = 3;
    public boolean active = true;
    final Entity vehicle;
    /**
     * horizontal and the start/end fields describe the current segment; the initial 0 and 1 values
     * keep the divisors non-zero before the first segment is set.
     */
    boolean horizontal;
    int startX = 0;
    int endX = 1;
    int startY = 0;
    int endY = 1;

    /**
     * Places the follower and the vehicle at midpoint 0 facing 90, so the first active followRoute
     * call arrives at once and heads for midpoint 1.
     */
    public RouteFollower(Wire route, Entity vehicle) {
        this.route = route;
        posX = midX(0);
        posY = midY(0);
        index = 0;
        this.vehicle = vehicle;
        radius = vehicle.radius;
        vehicle.setAngle(90);
        vehicle.setX(posX);
        vehicle.setY(posY);
        active = false;
    }
    public void takeDamage(int amount) {
        vehicle.takeDamage(amount);
    }
    public boolean isDead() {
        return vehicle.isDead();
    }
    public void followRoute() {
        if(vehicle.isDead()) {
            active = false;
        }
        if(!BattleCanvas.paused && active) {
            // Arrival means within 2 units on each axis; since every step moves 2 along the
            // dominant axis, the position lands within 1 of the target there.
            if(GameUtils.absDiff(midX(index), posX) < 3) {
                if(GameUtils.absDiff(posY, midY(index)) < 3) {
                    index++;
                    // route.points.length / 2 is the number of midpoints, so reaching the last one
                    // ends the route.
                    if(index == route.points.length / 2) {
                        active = false;
                        return;
                    }
                    // Searches with a 4-degree window starting from the previous heading.
                    heading = GameUtils.findTangentAngle(posX, posY, midX(index), midY(index), heading, 4);
                    startX = posX;
                    endX = midX(index);
                    startY = posY;
                    endY = midY(index);
                    // Choosing the axis with the larger span keeps the divisor non-zero, provided
                    // consecutive midpoints differ.
                    if(GameUtils.absDiff(startX, endX) > GameUtils.absDiff(startY, endY)) {
                        horizontal = true;
                    } else {
                        horizontal = false;
                    }
                }
            }
            // Step 2 units along the dominant axis and interpolate the other one.
            if(horizontal) {
                posX += startX < endX ? 2 : -2;
                // Example: from (0, 0) to (10, 4), posX 4 gives posY 1 and posX 6 gives posY 2
                // after integer division.
                posY = startY + (posX - startX) * (endY - startY) / (endX - startX);
            } else {
                posY += startY < endY ? 2 : -2;
                posX = startX + (posY - startY) * (endX - startX) / (endY - startY);
            }
            vehicle.setAngle(-heading);
            vehicle.setX(posX);
            vehicle.setY(posY);
        }
    }
    public void update() {
        vehicle.update();
    }
    public void draw(Graphics g) {
        vehicle.draw(g);
    }

    // Midpoint between the two rails of the route at point i.
    final int midX(int i) {
        return (route.points[2 * i] + route.altPoints[2 * i]) / 2;
    }

    final int midY(int i) {
        return (route.points[2 * i + 1] + route.altPoints[2 * i + 1]) / 2;
    }

    public boolean contains(int x, int y) {
        return vehicle.contains(x, y);
    }
}
