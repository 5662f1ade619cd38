/*
 * Steps a single GMP_dev traversal per round for inspection. Each round builds a random CFRGraph
 * of density 5, planarizes it, takes node 0 as the source and a low-index slice of the other nodes
 * as destinations, and opens a Visualizer. It then advances the message until done() and adds its
 * hops to a running total, and the average hop count over computations_ rounds is printed at the
 * end.
 */
package zalnevio.simulation;

import zalnevio.ConnectivityContract;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.TraversalAlgorithm;
import zalnevio.Visualizer;
import zalnevio.connectivity.StaticUnitDiskConnectivity;
import zalnevio.graph.CFRGraph;
import zalnevio.graph.StaticGraph;
import zalnevio.planarization.GabrialGraph;
import zalnevio.traversalAlgorithms.GMP_dev;

import java.util.ArrayList;
import java.util.Random;

public class DebugTest {
    private static final int computations_ = 1;
    private static final double unitDistance_ = 50;
    private static final ConnectivityContract cc_ = new StaticUnitDiskConnectivity(unitDistance_);
    private static final PlanarizationAlgorithm algo_ = new GabrialGraph();
    
    public static void main(String[] args) {
        Random ran = new Random();
        ArrayList<Node> dests = new ArrayList();
        Node source;
        StaticGraph graph;
        int hops = 0;
        
        // Runs a single graph.
        for(int comp = 0; comp < computations_; comp++) {
            graph = new CFRGraph(5, 500, 500, cc_);
            graph.planarize(algo_);
            source = graph.nodes().get(0);

            dests.clear();
            // Destinations are indices 1 up to, but not including, a quarter of the node count
            // cast to int. With 40 nodes that is nodes 1..9, and with fewer than 8 nodes the list
            // stays empty.
            for(int i = 1; i < (int)(graph.nodes().size()*0.25); i++) {
                dests.add(graph.nodes().get(i));
            }
            TraversalAlgorithm message = new GMP_dev(graph, source, dests, unitDistance_, algo_);
            GMP_dev.setCastingTargets(dests);
            Visualizer visual = new Visualizer(graph);
            visual.begin();
            
            while(!message.done()) {
                message.advance();
            }hops += message.hops();
            
            // Progress prints on rounds 0, 10, 20 and so on as a 1-based count, so with
            // computations_ = 1 it prints once.
            if(comp % 10 == 0) System.out.println((comp+1) + " / " + computations_);
            
        }
        
        System.out.println( "average hops: " + (double)hops/computations_);
    }
}
