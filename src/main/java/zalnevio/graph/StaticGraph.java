/*
 * Holds the nodes of a graph whose links are set as nodes join and can later be thinned by a
 * planarization. add() links a newcomer to the held nodes the contract accepts. planarize()
 * removes links on both ends. isConnected() runs a SHORTEST search to its end. visPaint() draws
 * the links under the nodes.
 */
package zalnevio.graph;

import zalnevio.ConnectivityContract;
import zalnevio.Edge;
import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.traversalAlgorithms.SHORTEST;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * A graph whose nodes do not move; each joining node is linked with every node its contract accepts.
 */
public class StaticGraph implements Graph {

    private final List<Node> nodes_ = new ArrayList<>();
    private final ConnectivityContract cc_;

    public StaticGraph(ConnectivityContract cc) {
        cc_ = cc;
    }

    @Override
    public List<Node> nodes() {
        return nodes_;
    }

    /**
     * Each accepted pair is written into both neighbourhoods, so links stay symmetric; the node is
     * appended afterwards, so it is never tested against itself.
     */
    public void add(Node n) {
        for (Node m : nodes_) {
            if (cc_.connected(m, n)) {
                m.neighborhood().add(n);
                n.neighborhood().add(m);
            }
        }
        nodes_.add(n);
    }

    /** Every link is judged before any is dropped, and a dropped link goes on both ends. */
    public void planarize(PlanarizationAlgorithm pa) {
        // Drops are only collected here: the tests read neighbourhoods that must stay whole, and
        // removing inside the loop would change lists still being iterated. The id order judges
        // each link once.
        List<Node[]> dropped = new ArrayList<>();
        for (Node u : nodes_)
            for (Node v : u.neighborhood())
                if (u.id() < v.id() && pa.drops(u, v))
                    dropped.add(new Node[] {u, v});
        for (Node[] link : dropped) {
            link[0].neighborhood().remove(link[1]);
            link[1].neighborhood().remove(link[0]);
        }
    }

    public boolean isConnected(Node a, Node b) {
        SHORTEST search = new SHORTEST(this, a, b);
        while (!search.done())
            search.advance();
        // Reachability is read from the hop count the finished search leaves: zero or more counts
        // as connected.
        return search.hops() >= 0;
    }

    @Override
    public void visPaint(Graphics g) {
        // The id test draws each link once; nodes are painted after every link so they sit on top.
        for (Node u : nodes_)
            for (Node v : u.neighborhood())
                if (u.id() < v.id())
                    new Edge(u, v).paint(g, Color.lightGray);
        for (Node n : nodes_)
            n.paint(g, Color.black);
    }
}
