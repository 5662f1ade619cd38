/*
 * Measures GMP_dev with several destinations for densities 1 to 10, running 1000 trials at each
 * density. Each trial builds and planarizes a CFRGraph on a 500 by 500 field and draws
 * destinations connected to node 0. It then resets the PostOffice and GMP_dev.originTree_,
 * generates a GMP_dev message and advances the PostOffice until empty, adding one to GMP_dev's
 * step counter per advance. Packet count, delivery() and latency() (when it is not -1) go into
 * DataSets, which are written once per density to GMP-CFR-density-results.txt.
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
import zalnevio.traversalAlgorithms.PostOffice;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StaticSimCFRM {
    private static final int computations_ = 1000;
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
        ArrayList<Node> dests = new ArrayList<Node>();
        
        PrintWriter out = null;
        
        try {
            FileWriter fw = new FileWriter("GMP-CFR-density-results.txt", false);
            out = new PrintWriter(fw);
        } catch(IOException ex) {
            Logger.getLogger(StaticSim.class.getName()).log(Level.SEVERE, null, ex);
        }
        // size is measured in unit distances: 10 * 50 gives a 500 by 500 field.
        int size = 10;
        out.println("Targets\tOverhead\tLatency");
        out.println("\tAverage\tSt.Dev\tAverage\tSt.Dev");
        for(int i=0; i<40; i++) out.print("-");
        out.println();
        
        // targets is the fraction of non-source nodes drawn as destinations, and the loop runs
        // only for 0.05.
        for(double targets = .05; targets <= .05; targets += .05) {
            for(double density = 1; density <= 10; density += 1) {
                System.out.println("Density - "+ density+"/20");

                boolean error = false;
                for(int comp = 0; comp < computations_; comp++) {
                    /*** build graph ***/
                    do {
                        graph = new CFRGraph(density, size*unitDistance_, size*unitDistance_, cc_);
                        graph.planarize(algo_);
                        dests.clear();
                        source =  graph.nodes().get(0);
                        ArrayList<Node> available = new ArrayList<Node>();
                        for(Node node:graph.nodes()) if(node.id() != 0) available.add(node);
                        // The number of draws is the fraction rounded up: with 60 nodes,
                        // ceil(0.05*59) = ceil(2.95) = 3. A draw of an unconnected node uses up
                        // that draw and leaves the node available. Connected picks are removed, so
                        // dests holds no duplicates, and the graph is rebuilt if no draw
                        // succeeded.
                        for(int picks = (int)Math.ceil(targets*(graph.nodes().size()-1)); picks > 0; picks--) {
                            Node pick = available.get(rand_.nextInt(available.size()));
                            if(graph.isConnected(source, pick)) {
                                dests.add(pick);
                                available.remove(pick);
                            }
                        }
                    } while(dests.isEmpty());
                    po_.reset();
                    GMP_dev.originTree_=null;
                    
                    /*** create and initialize traversal algorithm ***/
                    TraversalAlgorithm message = po_.generate(new GMP_dev(graph, source, dests, unitDistance_, algo_));
                    // setCastingTargets is called after generate and receives the same list the
                    // message was built with.
                    GMP_dev.setCastingTargets(dests);
                    int count = 0;
                    String diagnostic = "";
                    while(!po_.isEmpty()) {
                        GMP_dev.increaseStep(1);
                        po_.advance();
                        // Each step appends the PostOffice's string form to diagnostic, which is
                        // printed only if the loop runs past 10000 steps.
                        diagnostic += po_ + "\n";
                        // Past 10000 steps the trace is printed, a Visualizer is opened on the
                        // message, and error breaks out of this loop and then out of the trial
                        // loop. The row for that density is then written from the earlier trials
                        // only and marked -E, and error starts false again at the next density.
                        if(++count > 10000) {
                            System.out.println(diagnostic);
                            Visualizer visual = new Visualizer(message);
                            visual.begin();
                            error = true;
                            break;
                        }
                    } if(error) break;
                    // Progress prints every 100 trials, skipping trial 0.
                    if(comp % 100 == 0 && comp != 0) System.out.println("comp "+comp+"/"+computations_);

                    overhead_.add(density, po_.packets());
                    delivery_.add(density, GMP_dev.delivery());
                    if(GMP_dev.latency() != -1) {
                        latency_.add(density, GMP_dev.latency());
                    }
                }
                out.print(density);out.print("\t");
                out.print(overhead_.average(density)); out.print("\t");
                out.print(overhead_.stDev(density)); out.print("\t");
                out.print(latency_.average(density)); out.print("\t");
                out.print(latency_.stDev(density)); out.print("\t");
                out.print(delivery_.average(density)); out.print("\t");
                out.print(delivery_.stDev(density));
                if(error) out.print(" -E");
                out.println();
                out.flush();
            }
        } out.close();
        System.out.println("Finished!");
    }
}
