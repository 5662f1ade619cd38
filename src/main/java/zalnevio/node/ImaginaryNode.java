package zalnevio.node;

import zalnevio.Edge;
import zalnevio.Node;

/**
 * A point used as a node; it has no links and ids of its own.
 */
public class ImaginaryNode extends Node {

    private static int seqNo_ = 0;

    public ImaginaryNode(double x, double y) {
        super(seqNo_++, x, y);
    }

    public ImaginaryNode(Node n) {
        this(n.x(), n.y());
    }

    public Edge imaginaryEdgeWith(Node n) {
        return new Edge(this, n);
    }
}
