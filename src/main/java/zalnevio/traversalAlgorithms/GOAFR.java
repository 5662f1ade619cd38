/*
 * Routes greedily like GFG but keeps a circle bound_ centered on the destination, shrinking it as
 * greedy progress allows, and walks faces when greedy gets stuck. Face mode goes back to greedy
 * from the closest node seen once improving steps p_ outweigh Om_ times the other steps q_. A face
 * walk that meets the circle turns around once; a second meeting enlarges the circle, returns to
 * the face entry ui_ and restarts face mode. Every move is logged in path_ for getPath.
 */
package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.node.ImaginaryNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Iterator;

public class GOAFR extends FACE {

    private static final double R0_ = 1.4;
    private static final double R_ = Math.sqrt(2);
    private static final double Om_ = .01;

    private boolean greedy_ = true;
    private Ellipse2D bound_;
    private Node ui_;
    private Node faceMin_;
    private double p_;
    private double q_;
    private boolean crossed_;
    private ArrayList<Node> path_;

    public GOAFR(Graph g, Node s, Node d, PlanarizationAlgorithm pa) {
        super(g, s, d, pa);
        double st = s.distance(d);
        // The circle starts with radius R0_ times the source-destination distance; a distance of
        // 10 gives radius 14, framed from (dx-14, dy-14) with width 28.
        bound_ = new Ellipse2D.Double(d.x() - st * R0_, d.y() - st * R0_,
                2 * st * R0_, 2 * st * R0_);
        path_ = new ArrayList<>();
        path_.add(s);
    }

    public ArrayList<Node> getPath() {
        // Cuts loops: at a hop that appears again later, removes entries from its first up to just
        // before its last occurrence, so [S, A, B, A, C] becomes [S, A, C], and dropping the
        // source then gives [A, C]. path_ is changed in place.
        for (Iterator<Node> it = path_.iterator(); it.hasNext();) {
            Node hop = it.next();
            int first = path_.indexOf(hop);
            int last = path_.lastIndexOf(hop);
            if (first != last) {
                for (int i = first; i < last; i++) {
                    it.remove();
                    it.next();
                }
            }
        }
        path_.remove(0);
        return path_;
    }

    @Override
    public void advanceAlgorithm() {
        if (greedy_) {
            // Greedy
            Node min = _current;
            for (Node neighbor : _current.neighborhood()) {
                if (neighbor.distance(_destination) < min.distance(_destination))
                    min = neighbor;
            }

            if (min != _current) {
                moveTo(min);
                // The shrink target is the radius divided by sqrt 2; radius 14 gives RC of about
                // 9.9, and the circle shrinks to it only once the current node lies inside RC.
                double RC = bound_.getWidth() / 2 / R_;
                if (_current.distance(_destination) < RC) {
                    bound_.setFrame(_destination.x() - RC, _destination.y() - RC, RC * 2, RC * 2);
                }
            } else {
                enterFaceMode();
            }
        } else {
            // Face
            if (_current.distance(_destination) < faceMin_.distance(_destination)) {
                faceMin_ = _current;
                p_++;
            } else {
                q_++;
            }

            // With Om_ at 0.01, one improving step is enough while fewer than 100 non-improving
            // steps have been counted.
            if (p_ > Om_ * q_) {
                advanceTo(faceMin_);
                greedy_ = true;
            } else {
                Node target = bestNeighbor();
                if (crossesBound(target)) {
                    if (crossed_ == false) {
                        crossed_ = true;
                        // The walk reverses: the blocked target becomes _previous and the
                        // direction flips before the next hop is picked.
                        _previous = target;
                        flipDirection();
                        moveTo(bestNeighbor());
                    }
                    else {
                        // Recovery Mode

                        // Find arrival ui with the new bound
                        double RC = bound_.getWidth() / 2 * R_;
                        bound_.setFrame(_destination.x() - RC, _destination.y() - RC, RC * 2, RC * 2);

                        advanceTo(ui_);

                        enterFaceMode();
                    }
                } else {
                    moveTo(target);
                }
            }
        }
    }

    private void enterFaceMode() {
        greedy_ = false;
        _previous = null;
        ui_ = _current;
        _X = new ImaginaryNode(_current);
        faceMin_ = _current;
        p_ = 0;
        q_ = 0;
        crossed_ = false;
        firstRun();
    }

    private void advanceTo(Node n) {
        // Retraces to n by stepping back to _previous, reversing direction and walking until n is
        // reached; nothing moves when already at n.
        if (_current != n) {
            moveTo(_previous);
            flipDirection();
            while (_current != n) {
                moveTo(bestNeighbor());
            }
        }
    }

    private boolean crossesBound(Node n) {
        // True when the two nodes lie on opposite sides of the circle.
        return bound_.contains(n.point()) != bound_.contains(_current.point());
    }

    @Override
    public void moveTo(Node n) {
        super.moveTo(n);
        path_.add(n);
    }

    @Override
    public void flipDirection() {
        if (_dir == Direction.CLOCKWISE) {
            _dir = Direction.COUNTERCLOCKWISE;
        } else {
            _dir = Direction.CLOCKWISE;
        }
    }

    @Override
    public String toString() {
        String str = "S: " + Integer.toString(_source.id())
                + ", D: " + Integer.toString(_destination.id())
                + ", C: " + Integer.toString(_current.id())
                + ", Mode: ";
        if (greedy_ == true) {
            str += "Greedy";
        } else {
            str += "Face, p: " + Double.toString(p_) + ", q: " + Double.toString(q_);
            str += (crossed_ == true ? "-Cr" : "");
        }

        return str;
    }

    @Override
    public void visPaint(Graphics g) {
        super.visPaint(g);

        g.setColor(Color.cyan);
        g.drawOval((int) bound_.getX(), (int) bound_.getY(), (int) bound_.getWidth(), (int) bound_.getHeight());

        canvas().repaint();
    }

    public void processKeyReleased(KeyEvent e) {
        super.processKeyReleased(e);

        if (done())
            System.out.println("Done - " + Integer.toString(_hops));
        else
            System.out.println(toString());
    }

    @Override
    public String name() {
        return "GOAFR+";
    }
}
