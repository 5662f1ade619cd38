/*
 * Walks a given node list from its first entry to its last. At each hop it sets the next node's
 * preference to the node just left, which leaves a reverse route for Forwarder. The constructor
 * removes the first entry from the caller's own list.
 */
package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.TraversalAlgorithm;
import zalnevio.node.CFRNode;

import java.util.ArrayList;

public class Tracer extends TraversalAlgorithm {

    private ArrayList<Node> path_;

    public Tracer(Graph g, ArrayList<Node> path) {
        super(g, path.get(0), path.get(path.size()-1));
        path_ = path;
        path_.remove(0);
    }

    @Override
    public boolean done() {
        return _current == _destination && path_.isEmpty();
    }

    @Override
    public void advance() {
        if (!path_.isEmpty()) {
            // If the next entry is not a neighbor, the tracer stays where it is this round.
            if (_current.neighborhood().contains(path_.get(0))) {
                ((CFRNode) path_.get(0)).setPreference((CFRNode) _current);
                moveTo(path_.get(0));
                path_.remove(0);
            }
        }
        else if (this.done())
            PostOffice.instance().remove(this);
    }

    private void moveTo(Node n) {
        _hops++;
        _current = n;
        PostOffice.instance().addPacket();
    }
}
