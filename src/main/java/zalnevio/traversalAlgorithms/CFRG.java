package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;

import java.util.ArrayList;

/**
 * CFR with the cast state that its copies share: the targets left, the nodes visited and the
 * broadcasts counted.
 */
public class CFRG extends CFR {

    protected static ArrayList<Node> castTargets_ = new ArrayList<>();
    protected static ArrayList<Node> visited_ = new ArrayList<>();
    protected static int broadcasts_ = 0;

    public CFRG(Graph g, Node s, Node f, PlanarizationAlgorithm pa) {
        super(g, s, f, pa);
    }

    public CFRG(Graph g, Node s, Node f, Node c, Node t, int id, ArrayList<Node> path, PlanarizationAlgorithm pa) {
        super(g, s, f, c, t, id, path, pa);
    }

    public static void setCastingTargets(ArrayList<Node> targets) {
        castTargets_.clear();
        visited_.clear();
        broadcasts_ = 0;
        castTargets_.addAll(targets);
    }
}
