package zalnevio.traversalAlgorithms;

import zalnevio.Edge;
import zalnevio.Node;
import zalnevio.node.ImaginaryNode;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

/**
 * A tree node placed at its own ImaginaryNode location. Non-virtual nodes stand for a supplied
 * destination Node. Virtual ones are computed Steiner points whose destination is that
 * ImaginaryNode itself.
 */
public class StNode
{
   private ImaginaryNode node_;
   private Node destination_;
   private Edge parentEdge_;
   private StNode parent_;
   private ArrayList<StNode> children_;
   private boolean virtual_;
   private boolean active_;
   
   /** Creates a node at an arbitrary point */
   public StNode(float x, float y)
   {
      virtual_ = true;
      node_ = new ImaginaryNode(x, y);
      // For a virtual node the destination and the location are the same object, so destination()
      // returns an ImaginaryNode.
      destination_ = node_;
      children_ = new ArrayList<StNode>();
      active_ = true;
   }
   
   /** Creates a node at another node's location */
   public StNode(Node node)
   {
      virtual_ = false;
      destination_ = node;
      // The location is a separate ImaginaryNode with the node's coordinates. Edges and distances
      // are taken between these, not between the supplied nodes.
      node_ = new ImaginaryNode(node.x(), node.y());
      children_ = new ArrayList<StNode>();
      active_ = true;
   }
   
   /** Creates a copy of the supplied node without its children (virtual nodes get their own destination) */
   public StNode(StNode node)
   {
      virtual_ = node.virtual_;
      children_ = new ArrayList<StNode>();
      // active_ is not assigned here and stays false, and the parent links stay null until
      // addChild. getClone sets active_ afterwards.
      node_ = new ImaginaryNode(node.destination_.x(), node.destination_.y());

      // A virtual copy points at its new ImaginaryNode, so the copy and the original share no
      // location object.
      if(virtual_)
         destination_ = node_;
      else
         destination_ = node.destination_;
   }
   
   /** Determines whether the supplied node is located at our exact location */
   public boolean collocated(StNode other)
   {
      // Exact float comparison with no tolerance.
      return node_.x() == other.node_.x() && node_.y() == other.node_.y();
   }
   
   /** Finds the exact location of the Steiner point for the supplied nodes */
   public static StNode SteinerPoint(StNode sa, StNode sb, StNode sc)
   {
      // Coincident points and angles over 120 degrees are handled first. The equilateral
      // construction gives the Fermat point only when every angle is at most 120 degrees.
      Node a = sa.destination();
      Node b = sb.destination();
      Node c = sc.destination();
      
      // If any of the nodes are on the same location, the Steiner point and another node are the same
      if(sa.collocated(sb))
         return new StNode(sc);
      else if(sa.collocated(sc))
         return new StNode(sb);
      else if(sb.collocated(sc))
         return new StNode(sa);

      // If any of the angles of the three given nodes are greater than 120 degrees, the node
      // that subtends the largest angle is the Steiner point
      if(getUnsignedAngle(b, a, c) > Math.PI * 2.0/3.0)
         return new StNode(sa);
      else if(getUnsignedAngle(a, b, c) > Math.PI * 2.0/3.0)
         return new StNode(sb);
      else if(getUnsignedAngle(a, c, b) > Math.PI * 2.0/3.0)
         return new StNode(sc);
      
      // Get the coordinates of B's and C's equilateral shifts
      ImaginaryNode ab = equillateralThird(a, b, c);
      ImaginaryNode ac = equillateralThird(a, c, b);
      
      // Find the point of intersection of CC' and BB' - Steiner's point
      Edge ab_c = ab.imaginaryEdgeWith(c);
      Edge ac_b = ac.imaginaryEdgeWith(b);
      // Each line runs from an equilateral apex to the vertex opposite it. Both pass through the
      // Fermat point, so their crossing is the Steiner point.
      ImaginaryNode steiner = ab_c.pointOfIntersection(ac_b);
      
      // Create our new Steiner node at the found location
      return new StNode(steiner.x(), steiner.y());
   }
   
   /** Gets the angle between the positive X axis and the supplied node */
   protected static double getAngle(Node a)
   {
      return Math.atan2(a.y(), a.x());
   }
   
   /** Gets the angle between the positive X axis and a ray extending from b to a */
   protected static double getAngle(Node a, Node b)
   {
      return Math.atan2(a.y() - b.y(), a.x() - b.x());
   }
   
   /** Gets the angle CBA */
   protected static double getAngle(Node a, Node b, Node c)
   {
      // Difference of two bearings taken from B, in (-2π, 2π). The sign tells which side of BA the
      // point C lies on. Example: A=(1,0), B=(0,0), C=(0,1) gives π/2 - 0 = π/2.
      return Math.atan2(c.y() - b.y(), c.x() - b.x()) - Math.atan2(a.y() - b.y(), a.x() - b.x());
   }
   
   /** Gets the (signless) angle CBA */
   protected static double getUnsignedAngle(Node a, Node b, Node c)
   {
      // Example: a raw difference of -3π/2 becomes 3π/2, then 2π - 3π/2 = π/2.
      double angle = getAngle(a, b, c);
      
      // Ensure that we always have a positive angle
      angle = Math.abs(angle);
      
      // If our angle is reflex, take the angle on the other side instead
      if(angle > Math.PI)
         angle = (Math.PI * 2) - angle;
      
      // Here, the angle is within the range [0, 180]
      return angle;
   }
   
   /** Gets the distance between this node and the other */
   public double distance(StNode other)
   {
      return node_.distance(other.node_);
   }
   
   /** Finds the point that forms an equilateral triangle with A and B, on the side opposite to C */
   private static ImaginaryNode equillateralThird(Node a, Node b, Node c)
   {
      // Rotate 60 degrees from the direction between A and B, at distance AB from A
      double rAB = a.distance(b);
      // Bearing from A to B with Y pointing down, matching the minus on the Y term below. With a
      // zero shift the point computed below is B itself.
      double AB = Math.PI - getAngle(a, b); // This angle is adjusted to function with Java graphics
      
      // The direction of the rotation depends on which side of AB the node C lies
      double BAC = getAngle(b, a, c);
      double shift = Math.PI/3.0; // 60 degrees
      if(BAC < 0)
         shift *= -1;
      // A difference beyond ±π has wrapped around, so the side given by its sign is flipped back.
      if(Math.abs(BAC) > Math.PI) // Reflex angles turn the shift around
         shift *= -1;
      AB += shift;
      
      return new ImaginaryNode(a.x() + rAB * Math.cos(AB), a.y() - rAB * Math.sin(AB));
   }

   /** Recursively adds the destination of all non-virtual nodes in this sub tree to the dests list */
   public ArrayList<Node> subDestinations(ArrayList<Node> dests, int t)
   {
      // t is only incremented and passed down. It does not affect the result.
      if(!virtual_)
         dests.add(destination_);
      // Populate the list with all of the children of this branch
      for(StNode child : children_)
         child.subDestinations(dests, t + 1);
      // Returns the same list it was given, so results accumulate across calls.
      return dests;
   }

   /** Sums the distances from the given node to every non-virtual node within this sub tree */
   protected double distanceSum(Node n)
   {
      // Virtual nodes are not counted
      double distance = virtual_ ? 0 : n.distance(destination_);
      
      // A virtual node adds nothing itself, but its descendants are still summed.
      for(StNode child : children_)
         distance += child.distanceSum(n);
      
      return distance;
   }
   
   /** Determines the number of non-virtual nodes in the sub tree of this node */
   protected int subTreeCount()
   {
      int total = 0;
      
      if(!virtual_)
         total++;
      
      for(StNode child : children_)
         total += child.subTreeCount();
      
      return total;
   }
   
   /** Adds a new child to the tree, updating its origin of connectivity */
   public void addChild(StNode child)
   {
      // Does not remove the child from an earlier parent's list. The edge is built from the two
      // current locations.
      children_.add(child);
      child.parentEdge_ = node_.imaginaryEdgeWith(child.node_);
      child.parent_ = this;
   }
   
   /** Returns an arraylist of all children */
   public ArrayList<StNode> children()
   {
      // This is the live list, so changes made through it alter the tree.
      return children_;
   }
   
   /** Returns the destination node */
   public Node destination()
   {
      return destination_;
   }
   
   /** Returns the edge connecting this node to the tree */
   public Edge parentEdge()
   {
      return parentEdge_;
   }
   
   /** Returns this node's parent */
   public StNode parent()
   {
      return parent_;
   }

   /** Determines whether we're a Steiner node */
   public boolean virtual()
   {
      return virtual_;
   }

   /** Determines whether we're active (used in cleanup) */
   public boolean active()
   {
      return active_;
   }

   /** Deactivates this node, causing it to be ignored when Steiner tree construction is in action */
   public void deactivate()
   {
      // SteinerTree drops every tuple whose u or v is inactive.
      active_ = false;
   }

   /** Draws this Steiner node into the supplied graphics handle */
   public void paint(Graphics g)
   {
      if(virtual_)
         destination_.paint(g, Color.MAGENTA);
      else
         destination_.paint(g, Color.GREEN);

      if(parentEdge_ != null)
         parentEdge_.paint(g, Color.ORANGE);
      
      for(StNode child : children_)
         child.paint(g);
   }
   
   /** Fully duplicates this node, including all descendents */
   public StNode getClone()
   {
      StNode copy = new StNode(this);
      // Needed because the copy constructor leaves active_ false.
      copy.active_ = this.active_;
      
      for(StNode child : children())
      {
         StNode copy_kid = child.getClone();
         // Children are cloned first and then attached, so each parentEdge_ is rebuilt between the
         // copies' own locations.
         copy.addChild(copy_kid);
      }
      
      return copy;
   }
   
   /** Displays this Steiner node and all of its descendents in readable form into standard out */
   public void print(int tier)
   {
      for(int i = 0; i < tier; i++)
         System.out.print("\t");
      System.out.print("{");
      System.out.print("N:<i-");
      System.out.print(node_.id());
      System.out.print(", (");
      System.out.print(node_.x());
      System.out.print(", ");
      System.out.print(node_.y());
      System.out.print(")>, ");
      
      System.out.print("D:<i-");
      System.out.print(destination_.id());
      System.out.print(", (");
      System.out.print(destination_.x());
      System.out.print(", ");
      System.out.print(destination_.y());
      System.out.print(")> ");

      if(virtual_)
         System.out.print("-V ");
      if(active_)
         System.out.print("-A ");
      
      System.out.println();
      
      for(StNode child : children_)
         child.print(tier + 1);
   }
}
