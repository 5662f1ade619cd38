package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.node.CFRNode;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The class reflects GMP algorithm
 */
public class GMP_dev extends PlanarTraversalAlgorithm {

  /** For display RRshadow and final local tree **/
  private SteinerTree tree_;

  /**
   * Becomes true once this instance has finished its single step, or at construction when there is
   * nothing to route.
   */
  private boolean done_;
  private int id_;

  /** Number of targets this instance started with **/
  private int targetCount_;

  /** Added for IGMP
   *  Keeps a reference to face for maintaining progress
   */
  private FACE guide_;

  /** Targets of the cast as originally given */
  private static ArrayList<Node> originals = new ArrayList<>();

  /** Destination Tree maintained by the source node **/
  public static SteinerTree originTree_;


  /**
   * Destinations to be visited
   */
  private static ArrayList<Node> targets_ = new ArrayList<>();
  /**
   * Nodes already visited by multicasting
   */
  protected static HashSet<Node> visited_ = new HashSet<>();

  /** Latency in discrete steps */
  protected static double latency_;
  /** An easy way to calculate broadcast delay and routing delay */
  protected static double steps_;

  /** Sequence No of local spanning tree instances **/
  private static int seqNo_ = 0;



  /**
   * This is used for routing packet from source to destination
   * @param g
   * @param s
   * @param targets
   * @param unitDistance
   * @param pa
   */
  public GMP_dev(Graph g, Node s, ArrayList<Node> targets,
                 double unitDistance,
                 PlanarizationAlgorithm pa)
  {
    // Source and destination are both s; the real destinations come from the Steiner tree, not
    // from the base class.
    super(g, s, s, pa);
    // An isolated start node or an empty target list leaves the instance done from the start, so
    // advanceAlgorithm returns at once.
    done_ = _current.neighborhood().size() > 0 && !targets.isEmpty() ?
            false : true;

    tree_ = new SteinerTree(s, targets, unitDistance);
    // originTree_ is static, so only the first instance built with this constructor sets it;
    // spawned instances leave it as is.
    if (originTree_ == null) {
      originTree_ = new SteinerTree(s, targets, unitDistance);
    }

    targetCount_ = targets.size();
    // Ids come from a static counter that nothing shown here resets, so they keep rising across
    // casts.
    id_ = ++seqNo_;
  }


  // Added for IGMP
  public GMP_dev(Graph g, Node s, ArrayList<Node> targets, double unitDistance,
                 PlanarizationAlgorithm pa, FACE guide){
    // Unlike the first constructor, this one never sets originTree_.
    super(g, s, s, pa);
    done_ = _current.neighborhood().size() > 0 && !targets.isEmpty() ?
                   false : true;

    tree_ = new SteinerTree(s, targets, unitDistance);

    targetCount_ = targets.size();
    id_ = ++seqNo_;

    guide_ = guide;
  }


  // Builds the tree from a given root
  public GMP_dev(Graph g, Node s, ArrayList<Node> targets, double unitDistance,
                 PlanarizationAlgorithm pa, StNode root)
  {
    super(g, s, s, pa);
    done_ = _current.neighborhood().size() > 0 && !targets.isEmpty() ?
            false : true;

    // The tree is built from the given root, yet targetCount_ still comes from the targets list,
    // so the two can differ.
    tree_ = new SteinerTree(root, unitDistance);

    targetCount_ = targets.size();
    id_ = ++seqNo_;
  }


  // Builds the tree from a given root and keeps a face guide
  public GMP_dev(Graph g, Node s, ArrayList<Node> targets, double unitDistance,
                 PlanarizationAlgorithm pa, FACE guide, StNode root)
  {
    super(g, s, s, pa);
    done_ = _current.neighborhood().size() > 0 && !targets.isEmpty() ?
                   false : true;

    tree_ = new SteinerTree(root, unitDistance);

    targetCount_ = targets.size();
    id_ = ++seqNo_;

    guide_ = guide;
  }


  /**
   * One step of the GMP algorithm.
   */
  @Override
  public void advanceAlgorithm(){

    if(done())
      return;

    // _current must be a CFRNode or this cast throws. An assassin ends the instance before the
    // node is marked visited.
    if(((CFRNode)_current).hasAssassin()){
      done_ = true;
      return;
    }

    /*
     * Mark current node as visited
     */
    visit(_current, _container);


    //---------------------
    // Try to delivered packet using next hop in local spanning tree
    //---------------------
    int destCount = tree_.root().subTreeCount() - 1;
    // This is a copy of the root's children, so pivots can be added and removed without changing
    // the list being copied.
    ArrayList<StNode> pivots = new ArrayList<>();
    for(StNode child : tree_.root().children()){
      pivots.add(child);
    }

    // Spawning requests
    ArrayList<SpawnRequest> spawns = new ArrayList<>();

    // pivot_i moves forward only when a pivot stays in the list; removing a pivot shifts the next
    // one into the same index.
    int pivot_i = 0;
    while(pivot_i < pivots.size()){

      // A pivot whose destination is the current node is a placeholder; its children are promoted
      // to the root and queued as pivots.
      StNode pivot = pivots.get(pivot_i);
      // Pivot is virtual place holder destination
      if(pivot.destination() == _current) {
        // move children of the virtual destination up to the root
        for(int child_i=0; child_i < pivot.children().size();) {
          pivots.add(pivot.children().get(child_i));
          tree_.root().addChild(pivot.children().get(child_i));
          pivot.children().remove(child_i);
        }
        pivots.remove(pivot);
        // No increment here: the removal has already moved the next pivot to pivot_i.
        continue;
      }

      // next managed as just one node (as local SP routing algorithm)
      Node next = null;
      // The next hop must strictly lower the pivot's distance sum. Among those, the one nearest
      // the pivot's destination wins; on a tie the first found is kept.
      for(Node n : _current.neighborhood()){
        if(pivot.distanceSum(n) < pivot.distanceSum(_current)
          && (next == null
              || n.distance(pivot.destination())
                 < next.distance(pivot.destination())) )

          next = n;
      }
      // The progress check applies only when the pivot still covers every target this instance
      // began with and a guide face exists.
      if(next != null){

        /*
         * If tree is not fully explored, forbid non-progressive packets to be forwarded
         */
        if(pivot.subTreeCount() == targetCount_ && guide_ != null) {
          // The tree is not fully explored
          if (!guide_.progress(next)) {
            // The pivot stays in the list; if nothing later removes it, it goes to the sprinter.
            pivot_i++;
            continue;  // This spanning does not locally managed
          }
        }

        pivots.remove(pivot);

        // Create new spawn algorithms
        ArrayList<Node> vp = new ArrayList<>();
        // The spawn's targets are every destination in the pivot's subtree.
        vp = pivot.subDestinations(vp, 0);
        GMP_dev spawn = new GMP_dev(_container, next, vp, tree_.unitDistance(), _pAlg);
        // The spawn is built at next, then set back to this node so that moveTo counts the hop to
        // next as one hop and one packet.
        spawn._current = _current;
        PostOffice.instance().add(spawn);
        spawn.moveTo(next);
        continue;
      }

      // RR destination cannot be routed. Try to divide using the tree channel
      if(!pivot.children().isEmpty()){
            // remove last child
            StNode last = pivot.children().get(pivot.children().size()-1);
            // A pivot that cannot be routed is split: its last child becomes a separate pivot
            // under the root.
            pivots.add(last);
            pivot.children().remove(last);

            tree_.root().addChild(last);

            // If there is only one child in virtual destination
            // The the virtual destiantion is not necessary anymore
            if (pivot.children().size() == 1 && pivot.virtual()) {
              // A virtual pivot left with one child is dropped, and that child takes its place
              // under the root and in the queue.
              StNode onlyChild = pivot.children().get(0);
              pivot.children().remove(onlyChild);
              tree_.root().addChild(onlyChild);
              pivots.add(onlyChild);
              pivots.remove(pivot);
            }
      }
      else {
        // RR destination is leaf and cannot be routed - regardless of virtual or real
        // If it is virtual node, this virtual leaf have to be discarded
        if (pivot.virtual()) {
          // A virtual leaf holds no real destination, so it is dropped rather than sent on.
          pivots.remove(pivot);
        }
        else { // Real leaf
          // A real leaf that cannot be routed stays queued for the sprinter.
          pivot_i++;
        }
      }
    }

    for(SpawnRequest req : spawns) {
      GMP_dev spawn = new GMP_dev(_container, req.next, req.targets, tree_.unitDistance(), _pAlg);
      spawn._current = _current;
      PostOffice.instance().add(spawn);
      spawn.moveTo(req.next);
    }


    // Every pivot still queued has no progressive next hop; all their destinations go into one
    // sprinter.
    if (!pivots.isEmpty()) {
      /*
       *  All RR destinations are not able to routed. They are sent to sprinter
       */
      ArrayList<Node> vp = new ArrayList<>();
      for(StNode pivot : pivots){
        vp = pivot.subDestinations(vp, 0);
      }
      Node best_destination = vp.get(0);  // nearest destination becomes final destination of sprinter
      for(Node d:vp ) {
        if ( d.distance(_current) < best_destination.distance(_current))
          best_destination = d;
      }

      // The sprinter is only queued, not moved, so no packet is counted for it here.
      GFG_GMP_CFR sprinter = new GFG_GMP_CFR(_container, _current,
                                             best_destination, _pAlg);
      PostOffice.instance().add(sprinter);
    }

    // Kill this local spanning tree algorithm
    done_ = true;
  }

  @Override
  public boolean done() { return done_; }

  /** Moves to a given node and counts the packet */
  protected void moveTo(Node n) {
   _current = n;
   _hops++;
   PostOffice.instance().addPacket();
}

  /**
   * Assign targets for test cases
   * @param targets
   */
  public static void setCastingTargets(ArrayList<Node> targets){
    targets_.clear();
    for (Node target : targets) {
      targets_.add(target);
      originals.add(target);
    }

    visited_.clear();

    /** No performance metric measured */
    latency_ = -1;
    // latency_ stays -1 until the last target is visited.
    steps_ = 0;
  }


  public static void visit(Node n, Graph graph) {

    /** For updating latency */
    if (targets_.remove(n)){
      // List.remove drops one occurrence, so each target counts once. When the last one goes,
      // latency is steps_ over the shortest hop count from the graph's first node. For example, 30
      // steps over 10 hops gives 3.0, and 0 hops gives 1.0.
      if (targets_.isEmpty()) {
        SHORTEST optimal = new SHORTEST(graph, graph.nodes().get(0), n);

        while (! optimal.done()) {
          optimal.advance();
        }
        latency_ = optimal.hops() > 0 ? steps_ / optimal.hops() : 1.0;
      }

      /** Visit as many nodes as possible */
      visited_.add(n);
    }
  }

  /**
   * Prints undelivered targets and reports whether all were reached
   */
  public static boolean delivered(){
    if(!targets_.isEmpty()){
      for(Node n : targets_){
        System.out.println(Integer.toString(n.id()));
      }
    }
    return targets_.isEmpty();
  }

  public static int castSize() {
    return targets_.size();
  }

  /** The number of visited nodes */
  public static int visited() {
    return visited_.size();
  }

  /** Return visiting ratio = _visited.size() / (_visited.size() + _targets.size()) */
  public static double delivery() {
    // Example: 3 visited and 1 left gives 0.75. With both at 0 the double division yields NaN.
    return (double) visited() / (visited() + castSize());
  }

    /** Increases "_steps" by a given value */
    public static void increaseStep(double amount) {
      steps_ += amount;
  }

  /** Returns number of steps required for delivering packet to all destinations */
  public static double latency() {
    return latency_;
  }

  public static ArrayList<Node> targets(){
    return targets_;
  }

  @Override
  public void visPaint(Graphics g){
    super.visPaint(g);
    if (tree_ != null)
    tree_.paint(g);
    canvas().repaint();
  }

  @Override
  public String toString(){

    /*
     * Print id, source, current node and destinations
     */
    String statusStr = "{id: " + Integer.toString(id_)
                       + ", s: " + Integer.toString(_source.id())
                       + ", c: " + Integer.toString(_current.id())
                       + ", d:";

    ArrayList<Node> dests = new ArrayList<>();
    dests = tree_.root().subDestinations(dests, 0);
    // This drops the first entry that subDestinations returned for the root.
    dests.remove(0);  /* remove dummy source */

    for(Node d:dests){
      statusStr += " " +Integer.toString(d.id());
    }

    statusStr += done_ ? "} -D" : "}";

    return statusStr;
  }

  /*
   * Check local spanning tree structure
   */
  public void printTree() {
    tree_.root().print(0);
  }

  /*
   * Check local spanning subtree structure
   */
  public void printSubtree() {
    // create clone tree
    SteinerTree clone = new SteinerTree(tree_.root(), tree_.unitDistance());  /* root node instead of source node */

    System.out.println("----------------------------------------------------------------------------");
    System.out.println("- Cloned");
    System.out.println("----------------------------------------------------------------------------");

    clone.root().print(0);
 }
}
