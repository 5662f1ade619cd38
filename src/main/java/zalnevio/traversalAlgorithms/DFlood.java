/*
 * Floods a message through the graph by copying it along every link. Both initiate and each later
 * hop point this message at one neighbor and spawn a copy for each other neighbor, skipping the
 * node the message came from. A copy stops at a leaf, or when another copy is crossing the same
 * link the other way. castTargets_ is static, so every copy removes the nodes it reaches from one
 * shared set.
 */
package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.node.CFRNode;

import java.util.ArrayList;
import java.util.Iterator;

public class DFlood extends CFRG {

    public DFlood(Graph g, Node s, Node f, PlanarizationAlgorithm pa) {
        super(g, s, f, pa);
    }

    public DFlood(Graph g, Node s, Node f, Node c, Node t, int id, ArrayList<Node> path, PlanarizationAlgorithm pa) {
        super(g, s, f, c, t, id, path, pa);
    }

    public void initiate() {
        castTargets_.remove(_current);

        if (!visited_.contains(_current))
            visited_.add(_current);

        // A node with no neighbors starts no cast, so nothing is split, received or merged.
        if (_current.neighborhood().size() > 0) {
            // Start the cast
            this.split(null);

            ((CFRNode) _current).receive(this);

            PostOffice.instance().merge();
        }
    }
    
    /**
     * With neighbors A, B, C and origin A, this message retargets to B and one spawn is made for
     * C; a null origin, as passed by initiate, excludes nothing.
     */
    public void split(Node origin) {
        // Spawn messages along links.
        Iterator<Node> target_i = _current.neighborhood().iterator();
        Node target;

        // Initialize the first message so we don't have to spawn extra.
        while (target_i.hasNext()) {
            target = target_i.next();
            if (target != origin) {
                target_ = target;
                break;
            }
        }

        // Create new messages and spawn.
        // (The original message will move in this round while the spawned will not, so we need to recreate the packets as well.)
        while (target_i.hasNext()) {
            target = target_i.next();
            if (target != origin) {
                DFlood spawn = new DFlood(_container, _source, _destination, _current, target, id_, path_, _pAlg);
                ((CFRNode) _current).receive(spawn);
                PostOffice.instance().add(spawn);
            }
        }
    }

    public void advance() {
        advanceAlgorithm();
    }

    protected void advanceAlgorithm() {
        if (!done()) {
            // A mate is a copy crossing this link the opposite way, so this copy only counts a
            // packet and a broadcast and is dropped.
            if (!((CFRNode) target_).hasMate(this)) {
                moveTo(target_);
                
                castTargets_.remove(_current);

                if (!visited_.contains(_current))
                    visited_.add(_current);

                // More than one neighbor means at least one besides _previous is left to forward
                // to.
                if (_current.neighborhood().size() > 1) {
                    this.split(_previous);
                } else {
                    this.discard();
                }
            }
            else {
                PostOffice.instance().addPacket();
                DFlood.broadcasts_++;
                this.discard();
            }
        }
    }

    public boolean isMate(CFR message) {
        return message.target_ == _current && message.current() == this.target_;
    }
    
    public static int castSize() {
        return DFlood.castTargets_.size();
    }
}
