/*
 * Turning sense of a face walk; GOAFR toggles between the two.
 */
package zalnevio.traversalAlgorithms;

public enum Direction {
    CLOCKWISE,
    COUNTERCLOCKWISE
}
