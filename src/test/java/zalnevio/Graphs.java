package zalnevio;

import zalnevio.connectivity.StaticUnitDiskConnectivity;
import zalnevio.graph.CFRGraph;
import zalnevio.node.CFRNode;
import zalnevio.planarization.GabrialGraph;

/**
 * Small graphs of chosen points, unit distance 50, for the tests.
 */
public class Graphs {

    public static final StaticUnitDiskConnectivity CC = new StaticUnitDiskConnectivity(50);
    public static final GabrialGraph GG = new GabrialGraph();

    /** Nodes at the given x, y pairs, numbered in order. */
    public static CFRGraph of(double... xy) {
        CFRGraph g = new CFRGraph(0, 500, 500, CC);
        for (int i = 0; i < xy.length; i += 2)
            new CFRNode(xy[i], xy[i + 1], g);
        return g;
    }

    /**
     * A path that leaves node 0 away from node 9, so greedy forwarding is stuck at once and must
     * go round: 0 (200,150) ... 9 (200,400).
     */
    public static CFRGraph cup() {
        return of(200, 150, 160, 130, 120, 150, 100, 190, 100, 230, 100, 270, 110, 310, 140, 350,
                170, 385, 200, 400);
    }

    /**
     * Two faces in a row along the line from node 0 (100,200) to node 7 (230,200); the link 3-4
     * between them crosses that line. 0 s, 1 a, 2 b, 3 c, 4 e, 5 f, 6 g, 7 d.
     */
    public static CFRGraph ladder() {
        return of(100, 200, 130, 170, 130, 230, 165, 185, 165, 215, 200, 170, 200, 230, 230, 200);
    }
}
