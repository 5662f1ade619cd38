/*
 * Runs trials toward a randomly placed casting area for each density. Each attempt sets the area
 * through BM.setCastingArea, then builds and planarizes a CFRGraph. The attempt is retried unless
 * node 0 has neighbours and some other node connected to it satisfies BM.inArea. Every connected
 * node that satisfies inArea is registered through BM.addTarget. A GFG traversal is then stepped
 * from node 0 until it reaches such a node, and a BM message started at the reached node is driven
 * through the PostOffice. Packets, latency and delivery ratio are written to BM-results.txt for
 * each density.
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
import zalnevio.traversalAlgorithms.BM;
import zalnevio.traversalAlgorithms.GFG;
import zalnevio.traversalAlgorithms.PostOffice;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StaticSimCFRG {
    private static final int computations_ = 1;
    private static final double unitDistance_ = 50;
    private static final ConnectivityContract cc_ = new StaticUnitDiskConnectivity(unitDistance_);
    private static final PlanarizationAlgorithm algo_ = new GabrialGraph();
    private static final PostOffice po_ = PostOffice.instance();
    private static final Random rand_ = new Random();
    private static final DataSet overhead_ = new DataSet();
    private static final DataSet delivery_ = new DataSet();
    private static final DataSet latency_ = new DataSet();
    
    public static void main(String[] args) {
        StaticGraph graph;
        Node source;
        Node dest;
        
        PrintWriter out = null;
        PrintWriter log = null;
        
        try{
            FileWriter fw = new FileWriter("BM-results.txt", false);
            FileWriter fw2 = new FileWriter("BM-progress.txt", false);
            
            out = new PrintWriter(fw);
            log = new PrintWriter(fw2);
        } catch(IOException ex) {
            Logger.getLogger(StaticSim.class.getName()).log(Level.SEVERE, null, ex);
        }
        out.println("Density\tOverhead\tLatency\t\tDelivery");
        out.println("\tAverage\tSt.Dev\tAverage\tSt.Dev\tAverage\tSt.Dev");
        for(int i=0; i<40; i++) out.print("-");
        out.println();
        
        for(double density = 7; density <= 7; density++) {
            for(double s = 1; s <= 1; s++) {
                for(double area = 10; area <= 10; area++) {
                    // bound is (area - s) unit distances: with area 10 and s 1 it is 450. The two
                    // random coordinates passed to setCastingArea therefore fall in [0, 450) on a
                    // 500-wide field, and the third argument is 50.
                    double bound = (area-s)*unitDistance_;
                    log.println("density "+Double.toString(density)+"/20");
                    System.out.println("density "+Double.toString(density)+"/20");
                    int comp = 0;
                    while(comp < computations_) {
                        // Inside this do-while(true), continue jumps to the always-true condition
                        // and starts a new graph. The only exit is the break after a trial is
                        // accepted, so comp counts accepted trials only.
                        do {
                            BM.setCastingArea(rand_.nextDouble()*bound, rand_.nextDouble()*bound, s*unitDistance_);
                            graph = new CFRGraph(density, area*unitDistance_, area*unitDistance_, cc_);
                            source = graph.nodes().get(0);
                            graph.planarize(algo_);
                            dest = null;
                            for(Node n: graph.nodes()) {
                                // The first node that is in the area, is not node 0 and is
                                // connected to the source becomes dest. Here it only decides
                                // whether the graph is rejected, because dest is overwritten
                                // before it is used.
                                if(BM.inArea(n) && n !=graph.nodes().get(0) && graph.isConnected(source, n)) {
                                    dest = n;
                                    break;
                                }
                            } if(source.neighborhood().size() == 0 || dest == null) continue;
                            for(Node n: graph.nodes()) {
                                if(BM.inArea(n) && graph.isConnected(source, n)) {
                                    BM.addTarget(n);
                                }
                            } int castSize = BM.castSize();
                            /*** create and initialize traversal algorithm ***/
                            po_.reset();
                            // The GFG messenger is not generated through the PostOffice. Its hops
                            // are added to BM's step counter, the same counter that gains 1 per
                            // PostOffice step below.
                            TraversalAlgorithm messenger = new GFG(graph, source, BM.areaCenter(), null);
                            // Stepping stops at the first node that satisfies BM.inArea, or when
                            // the traversal is done without reaching one.
                            while(!BM.inArea(messenger.current()) && !messenger.done()) {
                                messenger.advance();
                            } BM.increaseStep(messenger.hops());
                            dest = BM.areaCenter();
                            // The BM message starts wherever GFG stopped, which may be outside the
                            // area if GFG finished first.
                            TraversalAlgorithm message = po_.generate(new BM(graph, messenger.current(), dest, algo_));
                            ((BM)message).initiate();
                            /*** test algorithm ***/
                            Visualizer window = new Visualizer(message);
                            window.begin();
                            if (comp%50==0) {
                                log.println("comp "+Integer.toString(comp+1)+"/"+Integer.toString(computations_));
                                System.out.println("comp "+Integer.toString(comp+1)+"/"+Integer.toString(computations_));
                                log.flush();
                            }
                            while(!po_.isEmpty()) {
                                BM.increaseStep(1);
                                po_.advance();
                            }
                            System.out.println("packets: "+po_.packets());
                            System.out.println("latency: "+BM.latency());
                            // A latency of -1 leaves all three DataSets unchanged, yet comp is
                            // still incremented, so such a trial counts toward computations_.
                            if(BM.latency() != -1) {
                                overhead_.add(density, po_.packets());
                                // Delivery is the share of registered targets that BM.castSize()
                                // no longer counts: with 8 targets and 2 left it is (8-2)/8 =
                                // 0.75.
                                delivery_.add(density, (double)(castSize-BM.castSize())/castSize);
                                latency_.add(density, BM.latency());
                            } comp++;
                            break;
                        } while(true);
                    }
                    /*** add data to output file ***/
                    out.print(density); out.print("\t");
                    out.print(overhead_.average(density)); out.print("\t");
                    out.print(overhead_.stDev(density)); out.print("\t");
                    out.print(latency_.average(density)); out.print("\t");
                    out.print(latency_.stDev(density)); out.print("\t");
                    out.print(delivery_.average(density)); out.print("\t");
                    out.print(delivery_.stDev(density)); out.println();
                    out.flush();
                }
            }
        }
        log.println("Finished!");
        System.out.println("Finished!");
        out.close();
        log.close();
    }
}
