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
 * The class reflects LGS algorithm
 * It extends GFG to choose next hop node in face routing phase
 */
public class LGS extends GFG {
  /** The set of nodes to be visited. Default is an empty set */
  protected static ArrayList<Node> castTargets_ = new ArrayList<Node>();
  /** The set of targets already visited by multicasting */
  protected static ArrayList<Node> visited_ = new ArrayList<Node>();
  /** The number of broadcast messages used in the algorithm */
  protected static int broadcasts_ = 0;
  /** Broadcast loss rate */
  protected static double loss_ = 0;

  /** Latency in discrete steps */
  protected static double latency_;
  /** An easy way to calculate broadcast delay and routing delay */
  protected static double steps_;

  /** Members for LGS sub-routing algorithm */
  static int seqNo_ = 0;
  private boolean discarded_ = false;
  protected DestTreeNode destinationTree_;

  /**
   *
   * @param g Graph of sub-nodes in local spanning tree region
   * @param s source of local spanning tree
   */
  public LGS(Graph g, Node s, PlanarizationAlgorithm pa){
    super(g, s, s, pa);
    seqNo_ = 0;
    // The tree starts as the source alone; initiate() attaches the targets.
    destinationTree_ = new DestTreeNode(s);
  }

  /**
   * This is used for routing packet from source to destination
   * @param g
   * @param s
   * @param tree
   * @param pa
   */
  public LGS(Graph g, Node s, DestTreeNode tree, PlanarizationAlgorithm pa){
    super(g, s, tree.destination, pa);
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

    latency_ = -1;
    steps_ = 0;
  }

  /** Edges to traverse */
  private static ArrayList<Edge> treeEdges_ = new ArrayList<Edge>();


  @Override
  public String name(){
    return "LGS";
  }

  protected void visit(Node n) {
    /** For updating latency */
    if (castTargets_.remove(n)) {
      if (castTargets_.isEmpty()){
        SHORTEST optimal = new SHORTEST(_container, _container.nodes().get(0), n);
        while (! optimal.done()) {
          optimal.advance();
        }
        latency_ = optimal.hops() > 0 ? steps_ / optimal.hops() : 1;
      }

      /** Visit as many nodes as possible */
      if (! visited_.contains(n)) {
        visited_.add(n);
      }
    }
  }


  @Override
  public void advanceAlgorithm(){
    if(!done()){
      /**
       * Do same process for GFG
       */
      super.advanceAlgorithm();

      if(_current == _destination) {
        // Nodes are recorded only when a packet reaches its destination, not at every hop.
        visit(_current);
        split();
      }
    }
  }

  /*
   * Moves to a given node and counts the packet
   */
  @Override
  protected void moveTo(Node n) {
    _hops++;

    _previous = _current;
    _current = n;

    PostOffice.instance().addPacket();
  }


  public void initiate(){
  /*
   * Initialize destination hypergraph using nearest neighbor in tree
   */
    if(_current.neighborhood().size() > 0){
      // With no neighbours the tree stays empty, so split() below spawns nothing and the cast ends
      // at the source.
      ArrayList<DestTreeNode> destTree = new ArrayList<DestTreeNode>();
      destTree.add(destinationTree_);
      ArrayList<Node> available = new ArrayList<Node>();
      for(Node d:castTargets_){
        available.add(d);
      }

      // Greedy build: each round attaches the remaining target nearest to any tree node. With the
      // source at 0 and targets at 2 and 3 on a line, 2 attaches to the source and 3 attaches to 2
      // at distance 1.
      while(!available.isEmpty()) {
        float min = Float.MAX_VALUE;
        Node child = null;
        DestTreeNode parent = null;

        for(DestTreeNode right : destTree) {
          for(Node left : available) {
            // The strict < keeps the first pair found on a tie.
            if(left.distance(right.destination) < min) {
              min = left.distance(right.destination);
              child = left;
              parent = right;
            }
          }
        }

        DestTreeNode childNode = new DestTreeNode(child);
        parent.children.add(childNode);
        destTree.add(childNode);
        // remove drops one occurrence, so a duplicated target gets its own tree node in a later
        // round.
        available.remove(child);

        Edge tEdge = null;
        // The Edge constructor can throw; any failure ends the whole program.
        try {
          tEdge = new Edge(parent.destination, child);
        } catch (Exception e) {
          System.err.println("Critical Error");
          System.exit(1);
        }

        treeEdges_.add(tEdge);
      }
    }

        visit(_current);
        split();
        PostOffice.instance().merge();
  }


  public void split() {
    discarded_ = true;

    for(DestTreeNode d : destinationTree_.children) {
      LGS child = new LGS(_container, _current, d, _pAlg);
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
    return (double) visited_.size() / (visited_.size() + castTargets_.size());
  }

  public static int castSize() {
    return castTargets_.size();
  }

  /** The number of visited targets */
  public static int visited() {
    return visited_.size();
  }

  public static int broadcasts(){
    return LGS.broadcasts_;
  }

  @Override
  public String toString(){
    return super.toString();
  }
  }
