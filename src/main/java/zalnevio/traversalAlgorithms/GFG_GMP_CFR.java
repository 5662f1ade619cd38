package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;

/**
 * GMP_dev's sprinter: GFG to one destination, one packet a hop, recording every node it stands on
 * as visited by the multicast.
 */
public class GFG_GMP_CFR extends GFG {

    public GFG_GMP_CFR(Graph g, Node s, Node d, PlanarizationAlgorithm pa) {
        super(g, s, d, pa);
    }

    @Override
    protected void moveTo(Node n) {
        super.moveTo(n);
        PostOffice.instance().addPacket();
        GMP_dev.visit(n, _container);
    }
}
