package zalnevio.planarization;

import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;

/**
 * The Gabriel graph: link uv is dropped when another node lies strictly inside the circle whose
 * diameter is uv. Such a node is within reach of u, so u's links are enough to find it.
 */
public class GabrialGraph implements PlanarizationAlgorithm {

    @Override
    public boolean drops(Node u, Node v) {
        double mx = (u.x() + v.x()) / 2.0, my = (u.y() + v.y()) / 2.0;
        double r = Math.hypot(u.x() - mx, u.y() - my);
        for (Node w : u.neighborhood())
            if (w != v && Math.hypot(w.x() - mx, w.y() - my) < r)
                return true;
        return false;
    }
}
