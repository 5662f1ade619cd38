package zalnevio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A point of the area with an id and the nodes linked to it. Two nodes are equal when they stand
 * on the same point, so a copy of a target stands for the target itself.
 */
public abstract class Node {

    private final int _id;
    private final float _x, _y;
    private final List<Node> _neighborhood = new ArrayList<>();

    protected Node(int id, double x, double y) {
        _id = id;
        _x = (float) x;
        _y = (float) y;
    }

    public int id() {
        return _id;
    }

    public float x() {
        return _x;
    }

    public float y() {
        return _y;
    }

    public Point2D point() {
        return new Point2D.Float(_x, _y);
    }

    public float distance(Node n) {
        return (float) Math.hypot(n._x - _x, n._y - _y);
    }

    /** The live list of linked nodes. */
    public List<Node> neighborhood() {
        return _neighborhood;
    }

    public void paint(Graphics g, Color c) {
        g.setColor(c);
        g.fillOval((int) _x - 3, (int) _y - 3, 6, 6);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node && Float.compare(((Node) o)._x, _x) == 0
                && Float.compare(((Node) o)._y, _y) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Float.hashCode(_x) + Float.hashCode(_y);
    }
}
