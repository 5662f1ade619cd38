/*
 * Routes greedily to the neighbor closest to the destination, and at a local minimum falls back to
 * the face walk of FACE, starting from an imaginary node at the stuck position. goal_ holds the
 * distance at which greedy failed. The walk returns to greedy as soon as it reaches a node
 * strictly closer than that.
 */
package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.node.ImaginaryNode;

public class GFG extends FACE {

    private boolean greedy_ = true;
    private float goal_;

    public GFG(Graph g, Node s, Node d, PlanarizationAlgorithm pa) {
        super(g, s, d, pa);
        goal_ = s.distance(d);
    }

    @Override
    public void advanceAlgorithm() {
        // Greedy
        if (greedy_) {
            Node min = _current;
            for (Node neighbor : _current.neighborhood()) {
                if (neighbor.distance(_destination) < min.distance(_destination))
                    min = neighbor;
            }

            if (min != _current)
                moveTo(min);
            else {
                // Greedy Fail
                _previous = null;
                _X = new ImaginaryNode(_current);
                
                greedy_ = false;
                goal_ = _current.distance(_destination);
                super.advanceAlgorithm();
            }
        }
        else if (_current.distance(_destination) < goal_) {
            greedy_ = true;
            // Calling back in here takes the greedy step within the same call, so switching back
            // to greedy does not spend a round.
            advanceAlgorithm();
        }
        else
            super.advanceAlgorithm();

    }

    @Override
    public String toString() {
        return "S: " + Integer.toString(_source.id())
                + ", D: " + Integer.toString(_destination.id())
                + ", C: " + Integer.toString(_current.id())
                + ", Mode: " + (greedy_ ? "Greedy" : "Face");
    }

    @Override
    public String name() {
        return "GFG";
    }
}
