/*
 * Builds one random CFRGraph of density 6 on a 500 by 500 field with radius-50 unit-disk
 * connectivity, planarizes it with a PartialGG built from a fixed rectangle, and opens a
 * Visualizer on the result.
 */
package zalnevio.simulation;

import zalnevio.ConnectivityContract;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.Visualizer;
import zalnevio.connectivity.StaticUnitDiskConnectivity;
import zalnevio.graph.CFRGraph;
import zalnevio.graph.StaticGraph;
import zalnevio.planarization.PartialGG;

import java.awt.geom.Rectangle2D;

public class StaticSim {
    private static final double unitDistance_ = 50;
    private static final ConnectivityContract cc_ = new StaticUnitDiskConnectivity(unitDistance_);
    /**
     * Rectangle2D.Double takes the corner first and then the size, so this covers x and y from 50
     * to 250.
     */
    static Rectangle2D rec = new Rectangle2D.Double(50,50,200,200);
    private static final PlanarizationAlgorithm algo_ = new PartialGG(rec);
    
    public static void main(String[] args) {
        StaticGraph graph = new CFRGraph(6,500,500,cc_);
        graph.planarize(algo_);
        Visualizer window = new Visualizer(graph);
        window.begin();
    }
}
