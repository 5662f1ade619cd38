package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.node.ImaginaryNode;

import java.util.ArrayList;

/**
 * Takes a destination that GMP could not route to it by GFG, one packet a hop, and there hands it
 * back to GMP as a copy for that one destination.
 */
public class GFG_GMP extends GFG {

    public GFG_GMP(Graph g, Node s, Node d, PlanarizationAlgorithm pa) {
        super(g, s, d, pa);
    }

    @Override
    protected void moveTo(Node n) {
        super.moveTo(n);
        PostOffice.instance().addPacket();
        if (successful()) {
            ArrayList<ImaginaryNode> dests = new ArrayList<>();
            dests.add(new ImaginaryNode(n));
            PostOffice.instance().add(new GMP(_container, n, dests, _pAlg, GMP.unitDistance_));
        }
    }
}
