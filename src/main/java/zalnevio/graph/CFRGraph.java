package zalnevio.graph;

import zalnevio.ConnectivityContract;
import zalnevio.node.CFRNode;

import java.util.Random;

/**
 * CFRNodes at uniformly random points of a width by height area. The density is the mean number
 * of nodes per unit disk, so density 6 on 500 by 500 with range 50 gives 191 nodes.
 */
public class CFRGraph extends StaticGraph {

    private static final Random rand_ = new Random();

    public CFRGraph(double density, double width, double height, ConnectivityContract cc) {
        super(cc);
        long count = Math.round(density * width * height / (Math.PI * cc.range() * cc.range()));
        for (long i = 0; i < count; i++)
            new CFRNode(rand_.nextDouble() * width, rand_.nextDouble() * height, this);
    }
}
