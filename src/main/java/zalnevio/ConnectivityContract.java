package zalnevio;

/**
 * Decides which nodes of a graph are linked.
 */
public interface ConnectivityContract {

    boolean connected(Node a, Node b);

    /** The longest link, so that a density can be turned into a node count. */
    double range();
}
