/*
 * Carries a message hop by hop along each node's stored preference, which Tracer sets, until the
 * message reaches the destination. There it is delivered and removed from the PostOffice.
 */
package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.TraversalAlgorithm;
import zalnevio.node.CFRNode;

public class Forwarder extends TraversalAlgorithm {

    public Forwarder(Graph g, Node s, Node f) {
        super(g, s, f);
    }

    @Override
    public void advance() {
        if (_current == _destination) {
            PostOffice.instance().deliver(this);
            PostOffice.instance().remove(this);
        } else {
            CFRNode target = ((CFRNode) _current).getPreference();
            // A missing preference, or one that is no longer a neighbor, strands the message, so
            // it is removed undelivered.
            if (target == null || !_current.neighborhood().contains(target))
                PostOffice.instance().remove(this);
            else {
                moveTo(target);
                if (_current == _destination) {
                    PostOffice.instance().deliver(this);
                    PostOffice.instance().remove(this);
                }
            }
        }
    }

    private void moveTo(Node n) {
        // Each hop adds one to the hop count and counts one packet.
        _hops++;
        _current = n;
        PostOffice.instance().addPacket();
    }

    @Override
    public String toString() {
        return "S: " + Integer.toString(_source.id())
                + ", D: " + Integer.toString(_destination.id())
                + ", C: " + Integer.toString(_current.id());
    }
}
