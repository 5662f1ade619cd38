/*
 * Builds one random CFRGraph of density 6 on a 500 by 500 field with unit-disk connectivity of
 * radius 50, planarizes it with GabrialGraph and opens a Visualizer on it; no traversal is run and
 * nothing is measured.
 */
package zalnevio.simulation;

import zalnevio.ConnectivityContract;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.Visualizer;
import zalnevio.connectivity.StaticUnitDiskConnectivity;
import zalnevio.graph.CFRGraph;
import zalnevio.graph.StaticGraph;
import zalnevio.planarization.GabrialGraph;

public class ClusteringSim {
    private static final double unitDistance_ = 50;
    private static final ConnectivityContract cc_ = new StaticUnitDiskConnectivity(unitDistance_);
    private static final PlanarizationAlgorithm algo_ = new GabrialGraph();
    
    public static void main(String[] args) {
        StaticGraph graph = new CFRGraph(6,500,500,cc_);
        graph.planarize(algo_);
        Visualizer window = new Visualizer(graph);
        window.begin();
    }
}
