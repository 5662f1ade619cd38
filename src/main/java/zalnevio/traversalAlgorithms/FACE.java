package zalnevio.traversalAlgorithms;

import zalnevio.Edge;
import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.node.ImaginaryNode;

/**
 * Face routing: walks the faces that the line from _X to the destination crosses, turning onto
 * the next face where a link crosses that line closer to the destination.
 */
public class FACE extends PlanarTraversalAlgorithm {

    protected Node _previous;
    /** The point on the line to the destination where the current face was entered. */
    protected ImaginaryNode _X;
    protected Direction _dir = Direction.COUNTERCLOCKWISE;
    /** The first edge of the current face. */
    private Node _faceStart, _faceNext;
    private boolean _unreachable = false;

    public FACE(Graph g, Node s, Node f, PlanarizationAlgorithm pa) {
        super(g, s, f, pa);
        _X = new ImaginaryNode(s);
    }

    /**
     * The neighbour met first when turning from the ray toward _previous (toward the destination
     * before the first hop) in direction _dir; _previous itself only when it is the only one.
     */
    protected Node bestNeighbor() {
        Node zero = _previous == null ? _destination : _previous;
        double zeroAngle = Math.atan2(zero.y() - _current.y(), zero.x() - _current.x());
        Node best = null;
        double bestTurn = Double.MAX_VALUE;
        for (Node n : _current.neighborhood()) {
            double turn = Math.atan2(n.y() - _current.y(), n.x() - _current.x()) - zeroAngle;
            if (turn < 0)
                turn += 2 * Math.PI;
            if (_dir == Direction.CLOCKWISE && turn > 0)
                turn = 2 * Math.PI - turn;
            if (turn == 0)
                turn = 2 * Math.PI;
            if (turn < bestTurn) {
                bestTurn = turn;
                best = n;
            }
        }
        return best;
    }

    /** Starts a walk on the face that the ray toward the destination enters. */
    protected void firstRun() {
        _faceStart = _current;
        _faceNext = bestNeighbor();
        if (_faceNext == null)
            _unreachable = true;
        else
            moveTo(_faceNext);
    }

    protected void moveTo(Node n) {
        _previous = _current;
        _current = n;
        _hops++;
    }

    protected void flipDirection() {
        _dir = _dir == Direction.CLOCKWISE ? Direction.COUNTERCLOCKWISE : Direction.CLOCKWISE;
    }

    protected Edge justTraversed() {
        return new Edge(_previous, _current);
    }

    protected Edge xd() {
        return new Edge(_X, _destination);
    }

    /** True when n is closer to the destination than _X. */
    public boolean progress(Node n) {
        return n.distance(_destination) < _X.distance(_destination);
    }

    @Override
    public boolean done() {
        return super.done() || _unreachable;
    }

    @Override
    protected void advanceAlgorithm() {
        if (done())
            return;
        if (_previous == null) {
            firstRun();
            return;
        }
        Node next = bestNeighbor();
        boolean turned = false;
        Edge link;
        while ((link = new Edge(_current, next)).intersects(xd())) {
            ImaginaryNode crossing = link.pointOfIntersection(xd());
            if (!progress(crossing))
                break;
            _X = crossing;
            _previous = next;
            next = bestNeighbor();
            turned = true;
        }
        if (turned) {
            _faceStart = _current;
            _faceNext = next;
        } else if (_current == _faceStart && next == _faceNext) {
            // Round the whole face without getting closer: the destination cannot be reached.
            _unreachable = true;
            return;
        }
        moveTo(next);
    }
}
