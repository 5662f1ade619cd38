package zalnevio.connectivity;

import zalnevio.ConnectivityContract;
import zalnevio.Node;

/**
 * Two distinct nodes are linked when they are at most one unit distance apart.
 */
public class StaticUnitDiskConnectivity implements ConnectivityContract {

    private final double unitDistance_;

    public StaticUnitDiskConnectivity(double unitDistance) {
        unitDistance_ = unitDistance;
    }

    @Override
    public boolean connected(Node a, Node b) {
        return a != b && a.distance(b) <= unitDistance_;
    }

    @Override
    public double range() {
        return unitDistance_;
    }
}
