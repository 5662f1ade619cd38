package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.TraversalAlgorithm;

/**
 * An algorithm that runs on a planarized graph; the planarization is handed on to every copy.
 */
public abstract class PlanarTraversalAlgorithm extends TraversalAlgorithm {

    protected PlanarizationAlgorithm _pAlg;

    public PlanarTraversalAlgorithm(Graph g, Node s, Node f, PlanarizationAlgorithm pa) {
        super(g, s, f);
        _pAlg = pa;
    }

    @Override
    public void advance() {
        advanceAlgorithm();
    }

    protected abstract void advanceAlgorithm();
}
