/*
 * Breadth-first search that grows one layer of frontier _heads per advance and counts layers in
 * _hops; _visited keeps each node in at most one layer.
 */
package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.TraversalAlgorithm;

import java.util.HashSet;

public class SHORTEST extends TraversalAlgorithm {

    private HashSet<Node> _visited = new HashSet();
    private HashSet<Node> _heads = new HashSet();

    public SHORTEST(Graph g, Node s, Node f) {
        super(g, s, f);
        _visited.add(s);
        _heads.add(s);
    }

    @Override
    public void advance() {
        HashSet<Node> nextHeads = new HashSet();

        for (Node n : _heads) {
            for (Node next : n.neighborhood()) {
                if (_visited.add(next)) {
                    nextHeads.add(next);
                }
            }
        }

        _heads = nextHeads;

        _hops++;
    }

    @Override
    public int hops() {
        // An empty frontier means the destination was never reached, reported as -1. On a chain
        // S-A-D the search stops after two advances and returns 2.
        if (_heads.isEmpty())
            return -1;
        else {
            return super.hops();
        }
    }

    @Override
    public boolean done() {
        return _heads.contains(_destination) || _heads.isEmpty();
    }
}
