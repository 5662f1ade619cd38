package zalnevio.traversalAlgorithms;

import zalnevio.Node;

import java.util.ArrayList;

/**
 * A pending request to spawn a packet toward a next hop
 */
public class SpawnRequest {
  public StNode pivot;
  public Node next;
  ArrayList<Node> targets;

  /**
   * Keeps the given references; the target list is not copied.
   */
  SpawnRequest(StNode p, Node n, ArrayList<Node> t){
    pivot = p;
    next = n;
    targets = t;
  }
}
