/*
 * Fills a polygon given as interleaved world x,y pairs. The constructor averages the vertices into
 * posX/posY and takes the largest vertex distance from that average as radius, for use as a
 * bounding circle. Each draw projects every vertex to screen space and records the highest and
 * lowest screen y. It then walks two edge chains from the vertex with the largest y, one forward
 * and one backward through the vertex order, and draws one horizontal line per row. All scan state
 * lives in fields and buffers that every call overwrites.
 */
import javax.microedition.lcdui.Graphics;

final class PolygonFiller extends Actor {
    short[] xs;
    short[] ys;
    int fillColor;
    private final int vertexCount;
    private short[] points;
    int maxY = 0;
    short leftIndex;
    short rightIndex;
    short prevRight;
    short nextLeft;
    short leftDx;
    short leftDy;
    short rightDx;
    short rightDy;
    short scanY;
    short minY;
    short xLeft;
    short xRight;
    short topIndex;
    short index;

    public PolygonFiller(short[] poly, int color) {
        // An odd-length array drops its last value. An empty array makes vertexCount zero, so the
        // divisions below throw ArithmeticException.
        this.vertexCount = poly.length / 2;
        this.points = poly;
        this.fillColor = color;
        this.posY = 0;
        this.posX = 0;
        this.index = (short) 0;
        while (true) {
            if (this.index >= this.vertexCount * 2) {
                break;
            }
            this.posX += this.points[this.index];
            this.posY += this.points[this.index + 1];
            this.index = (short) (this.index + 2);
        }
        // Integer average of the vertices: the square (0,0),(10,0),(10,10),(0,10) sums to 20,20
        // and gives centre 5,5.
        this.posX /= this.vertexCount;
        this.posY /= this.vertexCount;
        this.index = (short) 0;
        while (true) {
            if (this.index >= this.vertexCount * 2) {
                break;
            }
            int pointDist = GameUtils.euclideanDistance(this.points[this.index], this.points[this.index + 1], this.posX, this.posY);
            if (pointDist > this.radius) {
                this.radius = pointDist;
            }
            this.index = (short) (this.index + 2);
        }
        // One screen slot per vertex, reused by every draw instead of being allocated each frame.
        this.xs = new short[this.vertexCount];
        this.ys = new short[this.vertexCount];
    }

    public int getX() {
        return this.posX;
    }

    public int getY() {
        return this.posY;
    }

    /**
     * Always false, so hit tests never match a polygon.
     */
    public boolean contains(int x, int y) {
        return false;
    }

    // Scanline fill: starts at the lowest vertex and walks both edges upward line by line.
    public void draw(Graphics g) {
        this.topIndex = (short) 0;
        // Starts above any expected screen y so the first projected vertex replaces it.
        this.minY = (short) 30666;
        this.index = (short) 0;
        while (true) {
            if (this.index >= this.vertexCount * 2) {
                break;
            }
            // index walks pair offsets, and index>>1 turns an offset into a vertex number: offset
            // 6 is vertex 3.
            this.xs[this.index >> 1] = (short) Actor.toScreenX(this.points[this.index], this.points[this.index + 1]);
            this.ys[this.index >> 1] = (short) Actor.toScreenY(this.points[this.index], this.points[this.index + 1]);
            // The strict comparison keeps the earliest vertex when several share the largest y.
            if (this.ys[this.index >> 1] > this.ys[this.topIndex]) {
                this.topIndex = (short) (this.index >> 1);
            }
            if (this.ys[this.index >> 1] < this.minY) {
                this.minY = this.ys[this.index >> 1];
            }
            this.index = (short) (this.index + 2);
        }
        g.setColor(this.fillColor);
        this.leftIndex = this.topIndex;
        this.rightIndex = this.topIndex;
        // The left chain moves forward through the vertices and the right chain moves backward,
        // each wrapping at the array ends.
        this.nextLeft = (short) (this.topIndex + 1);
        if (this.nextLeft == this.vertexCount) {
            this.nextLeft = (short) 0;
        }
        this.prevRight = (short) (this.topIndex - 1);
        if (this.prevRight == -1) {
            this.prevRight = (short) (this.vertexCount - 1);
        }
        this.scanY = this.ys[this.topIndex];
        this.leftDx = (short) (this.xs[this.nextLeft] - this.xs[this.leftIndex]);
        this.leftDy = (short) (this.ys[this.nextLeft] - this.ys[this.leftIndex]);
        this.rightDx = (short) (this.xs[this.prevRight] - this.xs[this.rightIndex]);
        this.rightDy = (short) (this.ys[this.prevRight] - this.ys[this.rightIndex]);
        while (true) {
            // A horizontal edge would divide by zero, so the edge's start x is used instead.
            if (this.leftDy == 0) {
                this.xLeft = this.xs[this.leftIndex];
            } else {
                // Linear interpolation along the edge, truncated toward zero: for edge (10,50) to
                // (30,40) at scanY 45, x = 10 + 20*(-5)/(-10) = 20.
                this.xLeft = (short) (this.xs[this.leftIndex] + (((this.leftDx * (this.scanY - this.ys[this.leftIndex])) / this.leftDy) << 0));
            }
            if (this.rightDy == 0) {
                this.xRight = this.xs[this.rightIndex];
            } else {
                this.xRight = (short) (this.xs[this.rightIndex] + (((this.rightDx * (this.scanY - this.ys[this.rightIndex])) / this.rightDy) << 0));
            }
            g.drawLine(this.xLeft, this.scanY, this.xRight, this.scanY);
            this.scanY = (short) (this.scanY - 1);
            // Once the row reaches the next vertex's y, the chain moves on to the following edge.
            // Each chain advances at most one vertex per row, so several vertices crossed in one
            // row are taken over later rows.
            if (this.ys[this.nextLeft] >= this.scanY) {
                this.leftIndex = this.nextLeft;
                this.nextLeft = (short) (this.leftIndex + 1);
                if (this.nextLeft == this.vertexCount) {
                    this.nextLeft = (short) 0;
                }
                this.leftDx = (short) (this.xs[this.nextLeft] - this.xs[this.leftIndex]);
                this.leftDy = (short) (this.ys[this.nextLeft] - this.ys[this.leftIndex]);
            }
            if (this.ys[this.prevRight] >= this.scanY) {
                this.rightIndex = this.prevRight;
                this.prevRight = (short) (this.rightIndex - 1);
                if (this.prevRight == -1) {
                    this.prevRight = (short) (this.vertexCount - 1);
                }
                this.rightDx = (short) (this.xs[this.prevRight] - this.xs[this.rightIndex]);
                this.rightDy = (short) (this.ys[this.prevRight] - this.ys[this.rightIndex]);
            }
            // The check follows the decrement, so the minY row is drawn too: for ys from 50 down
            // to 40, eleven lines are drawn.
            if (this.minY > this.scanY) {
                return;
            }
        }
    }
}
