package zalnevio;

/**
 * Decides which links a graph drops to become planar.
 */
public interface PlanarizationAlgorithm {

    /** Judged on the links as they were before planarizing. */
    boolean drops(Node u, Node v);
}
