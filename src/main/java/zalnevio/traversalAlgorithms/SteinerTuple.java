package zalnevio.traversalAlgorithms;

/**
 * Raw Comparable: compareTo casts its argument, so comparing with any other type throws
 * ClassCastException.
 */
public class SteinerTuple implements Comparable
{
   private StNode s_;
   private StNode t_;
   private StNode u_;
   private StNode v_;
   
   public SteinerTuple(StNode root, StNode left, StNode right)
   {
      s_ = root;
      u_ = left;
      v_ = right;
      // The Steiner point is fixed here and never recomputed.
      t_ = StNode.SteinerPoint(s_, u_, v_);
   }
   
   /** Gets the reduction ratio of this Steiner triangle */
   public double reductionRatio()
   {
      // Gives NaN when u and v both sit on s, from 0/0.
      return 1 - (s_.distance(t_) + t_.distance(u_) + t_.distance(v_)) / (s_.distance(u_) + s_.distance(v_));
   }
   
   public int compareTo(Object other)
   {
      // Convert our reduction ratios to integers for comparison (the multiplication keeps the decimal places we need, since reduction ratios are < 1)
      int myRR = (int)(this.reductionRatio() * 10000000);
      // Scaled by 10^7 and truncated, so a ratio of 0.25 becomes 2500000. Ratios closer than 1e-7
      // compare equal, and NaN casts to 0. Higher ratios sort first.
      int otherRR = (int)(((SteinerTuple)other).reductionRatio() * 10000000);
      
      // Compare in the opposite direction, so tuples with higher RRs are sorted first
      return otherRR - myRR;
   }
   
   /** Generates a human readable form of this tuple */
   public String toString()
   {
      String str = "RR: " + reductionRatio() + " -> ";
      str += "{s: " + s_.destination().id();
      if(s_.virtual())
         str += " (v) ";
      str += " - [" + s_.destination().x() + ", " + s_.destination().y() + "]}, ";
      
      str += "{t: " + t_.destination().id();
      if(t_.virtual())
         str += " (v) ";
      str += " - [" + t_.destination().x() + ", " + t_.destination().y() + "]}, ";

      str += "{u: " + u_.destination().id();
      if(u_.virtual())
         str += " (v) ";
      str += " - [" + u_.destination().x() + ", " + u_.destination().y() + "]}, ";

      str += "{v: " + v_.destination().id();
      if(v_.virtual())
         str += " (v) ";
      str += " - [" + v_.destination().x() + ", " + v_.destination().y() + "]}, ";
      
      return str;
   }
   
   public StNode u()
   {
      return u_;
   }
   public StNode v()
   {
      return v_;
   }
   public StNode t()
   {
      return t_;
   }
}
