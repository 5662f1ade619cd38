/*
 * Tests FACE's neighbour choice, its switch onto the next face when a link crosses the line to the
 * destination closer, and its end when a walk comes round to its first edge. The node the walk
 * came from is set by writing _previous directly, which makes bestNeighbor measure from that node
 * instead of from the ray toward the destination.
 */
package zalnevio.traversalAlgorithms;

import org.junit.jupiter.api.Test;
import zalnevio.Graph;
import zalnevio.Graphs;
import zalnevio.Node;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class FaceTest {

    @Test
    void bestNeighborIsTheFirstMetTurningFromPreviousInTheWalkDirection() {
        // Node 0 with neighbours east (1), up on screen (2), west (3) and down on screen (4).
        Graph g = Graphs.of(200, 200, 240, 200, 200, 160, 160, 200, 200, 240);
        List<Node> n = g.nodes();
        FACE f = new FACE(g, n.get(0), n.get(1), null);
        f._previous = n.get(1);
        // atan2 runs y downward on screen: from east at 0 degrees, counterclockwise first meets
        // node 4 at (0, +40), angle +90, before node 3 at 180 or node 2 at -90.
        assertSame(n.get(4), f.bestNeighbor(), "counterclockwise in atan2's sense");
        f.flipDirection();
        // After flipDirection the turn goes the other way and first meets node 2, at -90.
        assertSame(n.get(2), f.bestNeighbor());

        f = new FACE(g, n.get(0), n.get(3), null);
        // Without a previous node the turn starts at the ray toward node 3 at 180 degrees; going
        // on counterclockwise, node 2 at 270 (-90) comes first.
        assertSame(n.get(2), f.bestNeighbor(), "from the ray toward the destination");

        Graph pair = Graphs.of(100, 100, 130, 100);
        f = new FACE(pair, pair.nodes().get(0), pair.nodes().get(1), null);
        f._previous = pair.nodes().get(1);
        assertSame(pair.nodes().get(1), f.bestNeighbor(), "previous only when it is the only one");
    }

    @Test
    void faceRoutingTurnsOntoTheNextFaceWhereALinkCrossesTheLineCloser() {
        Graph g = Graphs.ladder();
        List<Node> n = g.nodes();
        FACE f = new FACE(g, n.get(0), n.get(7), null);
        while (!f.done())
            f.advance();
        assertTrue(f.successful());
        // 0, 2, 4, then past the crossing link 4-3 onto the second face: 6, 7.
        assertEquals(4, f.hops());
        assertTrue(f.progress(n.get(5)));
        assertFalse(f.progress(n.get(1)));
    }

    @Test
    void aWalkThatComesRoundToItsFirstEdgeEndsUnsuccessful() {
        // The first four nodes form a small diamond and node 4 lies far to the east; the walk
        // circles the diamond in four hops, back to its first edge, and stops without arriving.
        Graph g = Graphs.of(100, 200, 130, 170, 130, 230, 165, 200, 400, 200);
        List<Node> n = g.nodes();
        FACE f = new FACE(g, n.get(0), n.get(4), null);
        int steps = 0;
        while (!f.done() && steps++ < 100)
            f.advance();
        assertTrue(f.done());
        assertFalse(f.successful());
        assertEquals(4, f.hops());
    }
}
