package zalnevio.node;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.graph.StaticGraph;

/**
 * A node that joins its graph with the next id and is linked to the nodes already there.
 */
public class StaticNode extends Node {

    public StaticNode(double x, double y, Graph g) {
        super(g.nodes().size(), x, y);
        ((StaticGraph) g).add(this);
    }
}
