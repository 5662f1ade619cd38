package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;

import java.util.ArrayList;

/**
 * GMP_backup's sprinter: GFG to the nearest of its targets, one packet a hop, recording every node
 * it stands on; there it hands the targets not yet reached to a new GMP_backup.
 */
public class CFRM_GMP extends GFG {

    private ArrayList<Node> targets_;
    private double unitDistance_;

    public CFRM_GMP(Graph g, Node s, ArrayList<Node> targets, double unitDistance, PlanarizationAlgorithm pa) {
        super(g, s, nearest(s, targets), pa);
        targets_ = targets;
        unitDistance_ = unitDistance;
    }

    private static Node nearest(Node s, ArrayList<Node> targets) {
        Node best = targets.get(0);
        for (Node t : targets)
            if (t.distance(s) < best.distance(s))
                best = t;
        return best;
    }

    @Override
    protected void moveTo(Node n) {
        super.moveTo(n);
        PostOffice.instance().addPacket();
        GMP_backup.visit(n, _container);
        if (successful()) {
            ArrayList<Node> left = new ArrayList<>(targets_);
            left.retainAll(GMP_backup.targets());
            if (!left.isEmpty())
                PostOffice.instance().add(new GMP_backup(_container, n, left, unitDistance_, _pAlg));
        }
    }
}
