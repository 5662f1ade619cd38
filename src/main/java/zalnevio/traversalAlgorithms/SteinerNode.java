package zalnevio.traversalAlgorithms;

import zalnevio.Edge;
import zalnevio.node.ImaginaryNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Float-coordinate counterpart of StNode. The location is the destination itself, and virtual is
 * set only for a newly computed Steiner point.
 */
public class SteinerNode
{
   ImaginaryNode destination;
   public ArrayList<SteinerNode> children;
   public Edge parentEdge;
   public boolean active;
   public boolean virtual;
   
   public SteinerNode(ImaginaryNode dest)
   {
      destination = dest;
      children = new ArrayList<SteinerNode>();
      parentEdge = null;
      active = true;
      virtual = false;
   }
   
   public void addChild(SteinerNode child)
   {
      children.add(child);
      // Only the edge is recorded. No link back to the parent is kept.
      child.parentEdge = destination.imaginaryEdgeWith(child.destination);
   }
   
   protected static double getAngle(float ax, float ay)
   {
      return Math.atan2(ay, ax);
   }
   
   protected static double getAngle(float ax, float ay, float bx, float by)
   {
      return Math.atan2(ay - by, ax - bx);
   }
   
   protected static double getAngle(float ax, float ay, float bx, float by, float cx, float cy)
   {
      return Math.atan2(cy - by, cx - bx) - Math.atan2(ay - by, ax - bx);
   }

   protected static double getUnsignedAngle(float ax, float ay, float bx, float by, float cx, float cy)
   {
      double angle = getAngle(ax, ay, bx, by, cx, cy);
      
      // Ensure that we always have a positive angle
      angle = Math.abs(angle);
         
      // If our angle is reflex, take the angle on the other side instead
      if(angle > Math.PI)
         angle = (Math.PI * 2) - angle;
     
      // Here, the angle is within the range [0, 180]
      return angle;
   }
   
   /** Finds the point that forms an equilateral triangle with A and B, on the side opposite to C */
   private static ImaginaryNode equillateralThird(float ax, float ay, float bx, float by, float cx, float cy)
   {
      ImaginaryNode a = new ImaginaryNode(ax, ay);
      ImaginaryNode b = new ImaginaryNode(bx, by);
      ImaginaryNode c = new ImaginaryNode(cx, cy);
      
      // Rotate 60 degrees from the direction between A and B, at distance AB from A
      double rAB = a.distance(b);
      // Bearing from A to B with Y pointing down, matching the minus on the Y term below. With no
      // shift the result would be B.
      double AB = Math.PI - getAngle(ax, ay, bx, by); // This angle is adjusted to function with Java graphics
      
      // The direction of the rotation depends on which side of AB the point C lies
      double BAC = getAngle(bx, by, ax, ay, cx, cy);
      double shift = Math.PI/3.0; // 60 degrees
      if(BAC < 0)
         shift *= -1;
      // A difference beyond ±π has wrapped around, so the side given by its sign is flipped back.
      if(Math.abs(BAC) > Math.PI) // Reflex angles turn the shift around
         shift *= -1;
      AB += shift;
      
      return new ImaginaryNode(a.x() + rAB * Math.cos(AB), a.y() - rAB * Math.sin(AB));
   }
   
   /** Intersection of the infinite lines through the end points of the two segments */
   private static Point2D getIntersection(Line2D.Float line1, Line2D.Float line2)
   {
      float x1 = line1.x1;
      float y1 = line1.y1;
      float x2 = line1.x2;
      float y2 = line1.y2;
      
      float x3 = line2.x1;
      float y3 = line2.y1;
      float x4 = line2.x2;
      float y4 = line2.y2;
      
      // Determinant form of the crossing of two infinite lines. Parallel lines give a zero
      // denominator, which in float arithmetic yields Infinity or NaN rather than an exception.
      float x = ((x2 - x1) * (x3 * y4 - x4 * y3) - (x4 - x3) * (x1 * y2 - x2 * y1)) / ((x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4));
      float y = ((y3 - y4) * (x1 * y2 - x2 * y1) - (y1 - y2) * (x3 * y4 - x4 * y3)) / ((x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4));
            
      return new Point2D.Float(x, y);
   }
   
   /** Finds the exact location of the Steiner point for the supplied triangle */
   public static SteinerNode steinerPoint(float ax, float ay, float bx, float by, float cx, float cy)
   {
      // Coincident points are tested with exact float equality before the angle tests. If any two
      // inputs are equal, the third point is returned.
      ImaginaryNode steiner;
      boolean virtual = false;
      
      // If any of the nodes are on the same location, the Steiner point and another node are the same
      if(ax == bx && ay == by)
         steiner = new ImaginaryNode(cx, cy);
      else if(ax == cx && ay == cy)
         steiner = new ImaginaryNode(bx, by);
      else if(bx == cx && by == cy)
         steiner = new ImaginaryNode(ax, ay);

      // If any of the angles of the three given nodes are greater than 120 degrees, the node
      // that subtends the largest angle is the Steiner point
      else if(getUnsignedAngle(bx, by, ax, ay, cx, cy) > Math.PI * 2.0/3.0)
         steiner = new ImaginaryNode(ax, ay);
      else if(getUnsignedAngle(ax, ay, bx, by, cx, cy) > Math.PI * 2.0/3.0)
         steiner = new ImaginaryNode(bx, by);
      else if(getUnsignedAngle(ax, ay, cx, cy, bx, by) > Math.PI * 2.0/3.0)
         steiner = new ImaginaryNode(cx, cy);
      
      // If no special cases were involved, find the intersection
      else
      {
         // Get the coordinates of B's and C's equilateral shifts
         ImaginaryNode ab = equillateralThird(ax, ay, bx, by, cx, cy);
         ImaginaryNode ac = equillateralThird(ax, ay, cx, cy, bx, by);
         ImaginaryNode bc = equillateralThird(cx, cy, bx, by, ax, ay);
         
         // Find the point of intersection of CC' and BB' - Steiner's point
         Line2D.Float ab_c = new Line2D.Float(ab.x(), ab.y(), cx, cy);
         Line2D.Float ac_b = new Line2D.Float(ac.x(), ac.y(), bx, by);
         Point2D steinerPt = getIntersection(ab_c, ac_b);
         steiner = new ImaginaryNode(steinerPt.getX(), steinerPt.getY());
         // Only a point computed here is virtual. The special cases reuse an input location.
         virtual = true;
      }
      
      SteinerNode st = new SteinerNode(steiner);
      st.virtual = virtual;
      return st;
   }
   
   /** Gets the reduction ratio of this Steiner triangle */
   public double reductionRatio(ImaginaryNode s, ImaginaryNode u, ImaginaryNode v)
   {
      ImaginaryNode t = destination;
      
      // Saving from routing through this node: 1 - (st + tu + tv) / (su + sv). If this node sits
      // on s, the result is 1 - (su + sv)/(su + sv) = 0. When u and v both sit on s the division
      // is 0/0, and the check below (rr != rr holds only for NaN) turns it into 0.
      double rr = 1 - (s.distance(t) + t.distance(u) + t.distance(v)) / (s.distance(u) + s.distance(v));
      
      // NaN check
      if(rr != rr)
         return 0;
      else
         return rr;
   }
   
   public boolean collocated(SteinerNode other)
   {
      // Exact float comparison with no tolerance.
      return this.destination.x() == other.destination.x() && this.destination.y() == other.destination.y();
   }
   
   public double distance(SteinerNode other)
   {
      return destination.distance(other.destination);
   }
   
   public void paint(Graphics g)
   {
      if(virtual)
         destination.paint(g, Color.PINK);
      else
         destination.paint(g, Color.green);

      if(parentEdge != null)
         parentEdge.paint(g, Color.cyan);
      
      for(SteinerNode child : children)
         child.paint(g);
   }
}
