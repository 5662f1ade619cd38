package zalnevio.traversalAlgorithms;

import zalnevio.Edge;
import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The class reflects GPSs algorithm
 * It extends GFG to choose next hop node in face routing phase
 */
public class GMPs extends GFG {
  /** The set of nodes to be visited. Default is an empty set */
  protected static ArrayList<Node> castTargets_ = new ArrayList<Node>();
  /** The set of nodes already visited by multicasting */
  protected static ArrayList<Node> visited_ = new ArrayList<Node>();
  /** The number of broadcast messages used in the algorithm */
  protected static int broadcasts_ = 0;
  /** Broadcast loss rate */
  protected static double loss_ = 0;

  /** Latency in discrete steps */
  protected static double latency_;
  /** An easy way to calculate broadcast delay and routing delay */
  protected static double steps_;

  /**
   * Every constructor resets this counter to 0.
   */
  static int seqNo_ = 0;

  /**
   * Set by split(); a split instance counts as done and is removed by the post office.
   */
  private boolean discarded_ = false;

  protected StNode destinationTree_;


  /**
   *
   * @param g Graph of sub-nodes in local spanning tree region
   * @param s source of local spanning tree
   * @param targets destination list in local spanning tree region
   */
  public GMPs(Graph g, Node s, ArrayList<Node> targets,
            double unitDistance, PlanarizationAlgorithm pa){
    super(g, s, s, pa);
    seqNo_ = 0;
    // tree_ is static, so each instance built this way replaces the tree shared by all of them.
    tree_ = new SteinerTree(s, targets, unitDistance);
    destinationTree_ = tree_.root();
  }

  /**
   * This is used for routing packet from source to destination
   * @param g
   * @param s
   * @param tree
   * @param pa
   */
  public GMPs(Graph g, Node s, StNode tree,
              PlanarizationAlgorithm pa){
    // Each child instance heads for the destination of its own subtree root.
    super(g, s, tree.destination(), pa);
    seqNo_ = 0;
    destinationTree_ = tree;
  }

  /**
   * Assign targets for test cases
   * @param targets
   */
  public void setCastingTargets(ArrayList<Node> targets){
    castTargets_.clear();
    for (Node target : targets) {
      castTargets_.add(target);
    }

    treeEdges_.clear();
    visited_.clear();
    broadcasts_ = 0;

    // latency_ stays -1 until the last cast target is visited.
    latency_ = -1;
    steps_ = 0;
  }

  /** Edges to traverse */
  private static ArrayList<Edge> treeEdges_ = new ArrayList<Edge>();
  private static SteinerTree tree_;

  /**
   * Edges are appended to treeEdges_, which is cleared only in setCastingTargets. merge() puts the
   * spawned children into the archive at once, so the next advance runs them.
   */
  public void initiate(){
    // convert tree to set of edges
    treeEdges_ = getEdges(destinationTree_, treeEdges_);

    visit(_current);  // the source is visited here, not in advanceAlgorithm
    split();
    PostOffice.instance().merge();
  }

  /** Extract edges from tree */
  protected static ArrayList<Edge> getEdges(StNode n, ArrayList<Edge> edgeList) {
    // add edge
    if (n.parentEdge() != null) // source node does not have a parent edge.
      edgeList.add(n.parentEdge());

    // recursive call for children
    for(StNode child : n.children()) {
      // Pre-order walk; the root has no parent edge and adds nothing itself.
      edgeList = getEdges(child, edgeList);
    }

    // return edge list
    return edgeList;
  }

  @Override
  public String name(){
    return "GPS-s";
  }


  /**
   * visited_ is a list, so the contains check keeps it free of duplicates, at the cost of a linear
   * scan.
   */
  protected void visit(Node n) {
    /** For updating latency */
    if (castTargets_.remove(n)) {
      if (castTargets_.isEmpty()){
        SHORTEST optimal = new SHORTEST(_container, _container.nodes().get(0), n);
        while (! optimal.done()) {
          optimal.advance();
        }
        // Example: 30 steps over 10 optimal hops gives 3; a 0-hop path gives 1.
        latency_ = optimal.hops() > 0 ? steps_ / optimal.hops() : 1;
      }
    }

    /** Visit as many nodes as possible */
    if (! visited_.contains(n)) {
      visited_.add(n);
    }
  }


  @Override
  public void advanceAlgorithm(){
    // The GFG step moves the packet first, so the juncture check below sees the edge just
    // traversed.
    if(!done()){
    /**
     * Do same process for GFG
     */
    super.advanceAlgorithm();


    /*
     * Check if current node is juncture of destinationTree
     * If it is juncture, split this GMPs instance
     */
    boolean juncture = false;
    // Only a virtual tree node can be a juncture; a real node splits only on reaching its
    // destination.
    if (destinationTree_.virtual()) {
      Edge traversed = justTraversed();
      for(StNode child : destinationTree_.children()) {
        if(bypasses(traversed, child.parentEdge()) || _current == child.destination()) {
          juncture = true;
          break;
        }
      }
    }

    /*
     * Check if this GMPs reaches to the destination
     *   or if current node is juncture of destinationTree
     * Split and generate children GMPs
     */
    if( _current == _destination || juncture) {
      // split() marks this instance done, but the current node is still visited below.
      split();
    }

    visit(_current);
    }
  }


  /**
   * Return if line intersected by edge
   */
  protected boolean bypasses(Edge e, Edge line) {
    /* A vertical line has no finite slope */
    double slope = (line.n1().y()-line.n2().y())/(line.n1().x()-line.n2().x());

    // compare the sides of the line the end points lie on
    double dist1 = (e.n1().x()-line.n1().x())*slope-(e.n1().y()-line.n1().y());
    double dist2 = (e.n2().x()-line.n1().x())*slope-(e.n2().y()-line.n1().y());
    return (dist1 < 0) != (dist2 < 0);
    }


  /**
   * Moves to a given node and counts the packet
   */
  @Override
  protected void moveTo(Node n) {
    _hops++;

    // _previous must be saved before _current is overwritten, or both would hold n.
    _previous = _current;
    _current = n;

    PostOffice.instance().addPacket();
  }

  /**
   * One child instance per subtree, each starting at the current node. A leaf spawns nothing, so
   * the packet simply ends here.
   */
  public void split(){
    discarded_ = true;

    for(StNode d : destinationTree_.children()){
      GMPs child = new GMPs(_container, _current, d, _pAlg);
      PostOffice.instance().add(child);
    }
  }

  @Override
  public boolean done(){
      return discarded_;
  }

  /** Increases "_steps" by a given value */
  public static void increaseStep(double amount) {
      steps_ += amount;
  }

  /** Returns number of steps required for delivering packet to all destinations */
  public static double latency() {
    return latency_;
  }

  /** Sets broadcast loss rate */
  public static void setLoss(double loss) {
    loss_ = loss;
  }


  @Override
  public void visPaint(Graphics g){
    _container.visPaint(g);

    _source.paint(g, Color.blue);
    _destination.paint(g, Color.red);


    Iterator<Node> i = castTargets_.iterator();
    while(i.hasNext()){
      i.next().paint(g, Color.green);
    }

      Iterator j = treeEdges_.iterator();
      while(j.hasNext()){
        ((Edge)j.next()).paint(g, Color.cyan);
      }
    destinationTree_.paint(g);

    canvas().repaint();
  }

  @Override
  public void processKeyReleased(KeyEvent e){
    super.processKeyReleased(e);
  }

  public static void addTarget (Node n){
    castTargets_.add(n);
  }

  /*
   * Prints undelivered targets and reports whether all were reached
   */
  public static boolean delivered(){
    if(!castTargets_.isEmpty()){
      Iterator i = castTargets_.iterator();
      while(i.hasNext()){
        System.out.println(Integer.toString(((Node)i.next()).id()));
      }
    }
    return castTargets_.isEmpty();
  }

  public static double delivery(){
    // Example: 3 visited and 1 undelivered gives 0.75; with both lists empty the result is NaN.
    return (double) visited_.size() / (visited_.size() + castTargets_.size());
  }

  public static int castSize() {
    return castTargets_.size();
  }

  /** The number of visited nodes */
  public static int visited() {
    return visited_.size();
  }

  public static int broadcasts(){
    return GMPs.broadcasts_;
  }

  @Override
  public String toString(){
    return super.toString();
  }
}
