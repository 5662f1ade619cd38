/*
 * Checks Edge geometry and Node equality on ImaginaryNode points built straight from coordinates.
 * Crossing must be strict, a node on a segment counts, the intersection is taken on the whole
 * lines, and nodes compare by position alone.
 */
package zalnevio;

import org.junit.jupiter.api.Test;
import zalnevio.node.ImaginaryNode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GeometryTest {

    private static Node at(double x, double y) {
        return new ImaginaryNode(x, y);
    }

    private static Edge edge(double x1, double y1, double x2, double y2) {
        return new Edge(at(x1, y1), at(x2, y2));
    }

    @Test
    void edgesIntersectOnlyWhenTheyCrossEachOther() {
        Edge e = edge(0, 0, 4, 4);
        assertTrue(e.intersects(edge(0, 4, 4, 0)));
        assertTrue(edge(0, 4, 4, 0).intersects(e));
        assertFalse(e.intersects(edge(4, 0, 6, 2)), "apart");
        assertFalse(e.intersects(edge(2, 2, 4, 0)), "touching at a point of the other");
        assertFalse(e.intersects(edge(4, 4, 8, 0)), "sharing an end");
        assertFalse(e.intersects(edge(1, 1, 6, 6)), "collinear");
        assertFalse(e.intersects(edge(0, 1, 4, 5)), "parallel");
        // The lines y=x and y=3-x meet at (1.5,1.5), outside the second segment; both of its ends
        // get side -1 from e.
        assertFalse(e.intersects(edge(3, 0, 6, -3)), "the lines cross beyond the segments");
    }

    @Test
    void aNodeIntersectsAnEdgeWhenItLiesOnTheSegment() {
        Edge e = edge(0, 0, 4, 2);
        assertTrue(e.intersects(at(0, 0)));
        assertTrue(e.intersects(at(4, 2)));
        assertTrue(e.intersects(at(2, 1)));
        assertFalse(e.intersects(at(2, 1.5)));
        assertFalse(e.intersects(at(6, 3)), "on the line beyond the end");
    }

    @Test
    void pointOfIntersectionIsWhereTheLinesCross() {
        Node p = edge(0, 0, 4, 4).pointOfIntersection(edge(0, 4, 4, 0));
        assertEquals(2, p.x(), 1e-6);
        assertEquals(2, p.y(), 1e-6);
        // The segments never touch, but their lines do: d is 1, a is 0 and b is 3, giving x 3 and
        // y 0.
        p = edge(0, 0, 1, 0).pointOfIntersection(edge(3, 1, 3, 2));
        assertEquals(3, p.x(), 1e-6);
        assertEquals(0, p.y(), 1e-6);
    }

    @Test
    void nodesAreEqualByPosition() {
        Node real = Graphs.of(10, 20, 30, 40).nodes().get(1);
        Node copy = new ImaginaryNode(real);
        assertEquals(real, copy);
        assertEquals(real.hashCode(), copy.hashCode());
        assertNotEquals(real, at(30, 40.5));
        // Each ImaginaryNode takes a fresh id from the shared counter, so equal positions still
        // get distinct ids.
        assertNotEquals(copy.id(), new ImaginaryNode(real).id());

        List<Node> targets = new ArrayList<>(List.of(at(10, 20), copy));
        // remove(Object) goes by equals: (10,20) differs from real at (30,40), so the copy is
        // removed.
        assertTrue(targets.remove(real));
        assertEquals(List.of(at(10, 20)), targets);
    }
}
