package zalnevio;

import zalnevio.node.ImaginaryNode;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The segment between two nodes; they need not be linked.
 */
public class Edge {

    private final Node n1_, n2_;

    public Edge(Node n1, Node n2) {
        n1_ = n1;
        n2_ = n2;
    }

    public Node n1() {
        return n1_;
    }

    public Node n2() {
        return n2_;
    }

    /** The side of this edge's line that the node lies on: 1, -1, or 0 on the line. */
    private double side(Node n) {
        return Math.signum((double) (n2_.x() - n1_.x()) * (n.y() - n1_.y())
                - (double) (n2_.y() - n1_.y()) * (n.x() - n1_.x()));
    }

    /**
     * True when the edges cross each other. Touching at a node does not count: a node on the line
     * is asked for with intersects(Node).
     */
    public boolean intersects(Edge e) {
        return side(e.n1_) * side(e.n2_) < 0 && e.side(n1_) * e.side(n2_) < 0;
    }

    /** True when the node lies on the segment, ends included. */
    public boolean intersects(Node n) {
        return side(n) == 0
                && Math.min(n1_.x(), n2_.x()) <= n.x() && n.x() <= Math.max(n1_.x(), n2_.x())
                && Math.min(n1_.y(), n2_.y()) <= n.y() && n.y() <= Math.max(n1_.y(), n2_.y());
    }

    /** The point where the two lines through the edges cross. */
    public ImaginaryNode pointOfIntersection(Edge e) {
        double x1 = n1_.x(), y1 = n1_.y(), x2 = n2_.x(), y2 = n2_.y();
        double x3 = e.n1_.x(), y3 = e.n1_.y(), x4 = e.n2_.x(), y4 = e.n2_.y();
        double d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        double a = x1 * y2 - y1 * x2, b = x3 * y4 - y3 * x4;
        return new ImaginaryNode((a * (x3 - x4) - (x1 - x2) * b) / d,
                (a * (y3 - y4) - (y1 - y2) * b) / d);
    }

    public void paint(Graphics g, Color c) {
        g.setColor(c);
        g.drawLine((int) n1_.x(), (int) n1_.y(), (int) n2_.x(), (int) n2_.y());
    }
}
