/*
 * Checks StaticGraph on nodes from Graphs, where the unit distance is 50. It covers which pairs
 * get linked, how many random nodes a density yields, reachability through links, and which links
 * full and partial Gabriel planarizing drop.
 */
package zalnevio.graph;

import org.junit.jupiter.api.Test;
import zalnevio.Graphs;
import zalnevio.Node;
import zalnevio.planarization.GabrialGraph;
import zalnevio.planarization.PartialGG;

import java.awt.geom.Rectangle2D;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GraphTest {

    private static List<Integer> ids(Node n) {
        return n.neighborhood().stream().map(Node::id).sorted().toList();
    }

    @Test
    void unitDiskLinksNodesWithinRangeOnBothEnds() {
        // Graphs.of passes density 0, so only the listed points appear. Pairs 0-1 and 0-3 are
        // exactly 50 apart and linked; 0-2 is 50.01 apart and is not.
        List<Node> nodes = Graphs.of(100, 100, 150, 100, 100, 150.01, 130, 140).nodes();
        assertEquals(List.of(0, 1, 2, 3), nodes.stream().map(Node::id).toList());
        assertEquals(List.of(1, 3), ids(nodes.get(0)));
        assertEquals(List.of(0, 3), ids(nodes.get(1)));
        assertEquals(List.of(3), ids(nodes.get(2)));
        assertEquals(List.of(0, 1, 2), ids(nodes.get(3)));
    }

    @Test
    void densityIsTheMeanNodeCountPerUnitDisk() {
        // 6 × 250000 / (π × 2500) is about 190.99, which rounds to 191; density 1 gives about
        // 31.83, which rounds to 32.
        StaticGraph g = new CFRGraph(6, 500, 500, Graphs.CC);
        assertEquals(191, g.nodes().size());
        for (Node n : g.nodes())
            assertTrue(n.x() >= 0 && n.x() < 500 && n.y() >= 0 && n.y() < 500);
        assertEquals(32, new CFRGraph(1, 500, 500, Graphs.CC).nodes().size());
    }

    @Test
    void isConnectedFollowsLinks() {
        StaticGraph g = Graphs.of(100, 100, 140, 100, 180, 100, 300, 300);
        List<Node> n = g.nodes();
        // Nodes 0 and 2 are 80 apart, so they connect only through node 1.
        assertTrue(g.isConnected(n.get(0), n.get(2)));
        assertTrue(g.isConnected(n.get(0), n.get(0)));
        assertFalse(g.isConnected(n.get(0), n.get(3)));
    }

    @Test
    void gabrielDropsALinkWithANodeStrictlyInsideItsCircle() {
        // 0-1 has node 2 inside the circle on it; 3-4 has node 5 on its circle.
        StaticGraph g = Graphs.of(100, 100, 140, 100, 120, 105, 300, 100, 340, 100, 320, 120);
        // The circle on 0-1 has centre (120,100) and radius 20, and node 2 is 5 from that centre.
        // Node 5 lies exactly 20 from (320,100), so 3-4 stays.
        g.planarize(new GabrialGraph());
        List<Node> n = g.nodes();
        assertEquals(List.of(2), ids(n.get(0)));
        assertEquals(List.of(2), ids(n.get(1)));
        assertEquals(List.of(0, 1), ids(n.get(2)));
        assertEquals(List.of(4, 5), ids(n.get(3)));
    }

    @Test
    void partialGabrielJudgesOnlyLinksTouchingTheArea() {
        // The same triangle twice; only the first has an end inside the area.
        StaticGraph g = Graphs.of(100, 100, 140, 100, 120, 105, 300, 100, 340, 100, 320, 105);
        // The area spans 50 to 110 on both axes and holds only node 0.
        g.planarize(new PartialGG(new Rectangle2D.Double(50, 50, 60, 60)));
        List<Node> n = g.nodes();
        assertEquals(List.of(2), ids(n.get(0)));
        assertEquals(List.of(4, 5), ids(n.get(3)));
    }
}
