/*
 * Measures CFR on random connected source and destination pairs and writes statistics for each
 * density. Each trial rebuilds and planarizes a CFRGraph until node 0 and a random other node are
 * connected. It then resets the shared PostOffice, generates and initiates a CFR message, and
 * advances the PostOffice until it is empty. The packet count, and the path length when
 * CFR.winningPath_ was set, go into DataSets. Their averages and standard deviations are written
 * to CFR-results.txt, and progress goes to CFR-progress.txt.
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
import zalnevio.traversalAlgorithms.CFR;
import zalnevio.traversalAlgorithms.PostOffice;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StaticSimCFR {
    private static final int computations_ = 1;
    private static final double unitDistance_ = 50;
    private static final ConnectivityContract cc_ = new StaticUnitDiskConnectivity(unitDistance_);
    private static final PlanarizationAlgorithm algo_ = new GabrialGraph();
    private static final PostOffice po_ = PostOffice.instance();
    private static final Random rand_ = new Random();
    private static final DataSet overhead_ = new DataSet();
    private static final DataSet longestPath_ = new DataSet();

    public static void main(String[] args) {
        StaticGraph graph;
        Node source;
        Node dest;
        
        PrintWriter out = null;
        PrintWriter log = null;
        
        try {
            // Passing false opens both files for overwrite, so each run replaces the previous
            // output.
            FileWriter fw = new FileWriter("CFR-results.txt", false);
            FileWriter fw2 = new FileWriter("CFR-progress.txt", false);
            
            out = new PrintWriter(fw);
            log = new PrintWriter(fw2);
        } catch(IOException ex) {
            Logger.getLogger(StaticSim.class.getName()).log(Level.SEVERE, null, ex);
        }
        out.println("Density\tOverhead\tLongest Path");
        out.println("\tAverage\tSt.Dev\tAverage\tSt.Dev");
        for(int i=0; i<40; i++) out.print("-");
        out.println();
        
        // The density loop runs only for 7; widening its bounds adds one results row per density.
        for(double density = 7; density <= 7; density++) {
            log.println("density "+Double.toString(density)+"/20");
            for(int comp = 0; comp < computations_; comp++) {
                /*** create graph ***/
                do {
                    graph = new CFRGraph(density, 500, 500, cc_);
                    graph.planarize(algo_);
                    source = graph.nodes().get(0);
                    // The index is 1 plus a value in 0..size-2, so it is never node 0; with 10
                    // nodes it is one of 1..9. A one-node graph would make nextInt(0) throw. The
                    // loop draws a fresh graph until source and dest are connected.
                    dest = graph.nodes().get(1 + rand_.nextInt(graph.nodes().size()-1));
                } while(!graph.isConnected(source, dest));
                /*** create and initialize traversal algorithm ***/
                po_.reset();
                // winningPath_ is static and is nulled before each message is generated, so a null
                // after the run marks a trial in which no path was set, and that trial adds no
                // path length.
                CFR.winningPath_ = null;
                TraversalAlgorithm message = po_.generate(new CFR(graph, source, dest, algo_));
                ((CFR)message).initiate();
                if (comp%50==0) {
                    log.println("comp "+Integer.toString(comp+1)+"/"+Integer.toString(computations_));
                    log.flush();
                }
                /*** test algorithm ***/
                Visualizer window = new Visualizer(message);
                window.begin();
                while(!po_.isEmpty()) {
                    po_.advance();
                }
                overhead_.add(density, po_.packets());
                if (CFR.winningPath_ != null) {
                  // Path length is recorded in edges, one less than the number of nodes on the
                  // path.
                  longestPath_.add(density, CFR.winningPath_.size() - 1);

                  System.out.print("path: {");
                  for(Node n: CFR.winningPath_) System.out.print(n.id()+" ");
                  System.out.println("}");  System.out.println(CFR.winningPath_.size()-1);
                } else {
                    log.println("Whaaat?");
                }

            }
            /*** add data to output file ***/
            out.print(density); out.print("\t");
            out.print(overhead_.average(density)); out.print("\t");
            out.print(overhead_.stDev(density)); out.print("\t");
            out.print(longestPath_.average(density)); out.print("\t");
            out.print(longestPath_.stDev(density));
            out.println();
            out.flush();
        }
        log.println("Finished!");
        out.close();
        log.close();
    }
}
