package zalnevio.traversalAlgorithms;

import zalnevio.Node;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SteinerTree
{
   private StNode root_;
   /**
    * Static, so every SteinerTree shares one unit distance and each constructor overwrites it.
    */
   private static double R_;
   
   public SteinerTree(Node root, ArrayList<Node> destinations, double unitDistance)
   {
      root_ = new StNode(root);
      R_ = unitDistance;
      
      // Convert the supplied destinations to Steiner node-equivalents
      ArrayList<StNode> dests = new ArrayList<StNode>();
      for(Node d : destinations)
         dests.add(new StNode(d));
      
      // Generate the tuple set
      ArrayList<SteinerTuple> pairs = new ArrayList<SteinerTuple>();
      // Keeps each unordered pair once by id and also pairs every destination with itself. A
      // self-pair later attaches that destination straight to the root.
      for(StNode u : dests)
         for(StNode v : dests)
            if(u.destination().id() <= v.destination().id())
               pairs.add(new SteinerTuple(root_, u, v));

      // Sort the tuple set
      try
      {
         // If the sort throws IllegalArgumentException, the tuples are printed and construction
         // goes on with the list in whatever order the sort left it.
         Collections.sort(pairs);
      }
      catch(IllegalArgumentException e)
      {
         for(SteinerTuple pair : pairs)
            System.out.println(pair);
      }
      
      /////////////////////////////////////////////////////////////////////
      // Generate the tree
      /////////////////////////////////////////////////////////////////////
      
      boolean sort = false;
      boolean clean = false;
      StNode s = root_;
      
      // Every pass removes the best tuple, either directly or through the cleanup after its u or v
      // is deactivated.
      while(!pairs.isEmpty())
      {
         // Get the highest tuple in the queue (the one with the highest RR, as they're sorted by RR)
         SteinerTuple best = pairs.get(0);
         StNode u = best.u();
         StNode v = best.v();
         StNode t = best.t();

         if(u == v)
         {
            s.addChild(u);
            u.deactivate();
            dests.remove(u);
            dests.remove(v);
            clean = true;
         }
      
         // Else, if we are on top of the Steiner point, we just connect our sub branches
         else if(t.collocated(s))
         {
            s.addChild(u);
            s.addChild(v);
            u.deactivate();
            v.deactivate();
            dests.remove(u);
            dests.remove(v);
            clean = true;
         }
         
         // Else, if the Steiner point is on another given node, they are grouped together and the alternative deactivated
         else if(t.collocated(u))
         {
            u.addChild(v);
            v.deactivate();
            dests.remove(v);
            clean = true;
         }
         else if(t.collocated(v))
         {
            v.addChild(u);
            u.deactivate();
            dests.remove(u);
            clean = true;
         }
         
         // Otherwise, if we're close enough to both nodes, the tuple is dropped
         else if(s.distance(u) < R_ && s.distance(v) < R_)
         {
            // Both ends lie within R_ of s, so this pair gets no joint routing.
            pairs.remove(best);
         }
            
         // Otherwise, if we're close to one node, either drop the tuple or attach the other node to it
         else if(s.distance(u) < R_)
         {
            // The pair is dropped when R_ plus the two legs through the Steiner point exceed the
            // two direct distances from s. Otherwise v hangs off u.
            if(R_ + t.distance(u) + t.distance(v) > s.distance(u) + s.distance(v))
            {
               pairs.remove(best);
            }
            else
            {
               u.addChild(v);
               v.deactivate();
               dests.remove(v);
               clean = true;
            }
         }
         else if(s.distance(v) < R_)
         {
            if(R_ + t.distance(u) + t.distance(v) > s.distance(u) + s.distance(v))
            {
               pairs.remove(best);
            }
            else
            {
               v.addChild(u);
               u.deactivate();
               dests.remove(u);
               clean = true;
            }
         }

         // Otherwise, if we're close to the Steiner point and routing through it gains nothing, just join us up immediately
         else if(s.distance(t) < R_ && R_ + t.distance(u) + t.distance(v) > s.distance(u) + s.distance(v))
         {
            // s is within R_ of the Steiner point and routing through it is not shorter, so u and
            // v attach to s directly.
            s.addChild(u);
            s.addChild(v);
            u.deactivate();
            v.deactivate();
            dests.remove(u);
            dests.remove(v);
            clean = true;
         }

         // Otherwise, just connect the Steiner point to u and v while removing them from the list. We move on to processing more tuples from this Steiner node
         else
         {
            // t becomes a new pending destination. The new tuples pair t with every entry in
            // dests, including t itself and u and v, which are still listed. u and v are
            // deactivated next, so the cleanup drops their tuples, while the (t, t) tuple later
            // links t to s.
            t.addChild(u);
            t.addChild(v);
            
            // Add this Steiner point into the pending pools
            dests.add(t);
            
            // Create new tuples for the Steiner point and every pending destination
            for(StNode d : dests)
            {
               pairs.add(new SteinerTuple(root_, t, d));
            }
            
            // Remove u and v from the pending pool, since they're now children
            u.deactivate();
            v.deactivate();

            dests.remove(u);
            dests.remove(v);
            
            // Log for later cleanups and re-sorts
            clean = true;
            sort = true;
         }
         
         // If required, remove tuples utilizing the recently allocated destinations
         if(clean)
         {
            // Removes every tuple whose u or v is inactive, including the one just processed.
            Iterator<SteinerTuple> pairIt = pairs.iterator();
            while(pairIt.hasNext())
            {
               SteinerTuple pair = pairIt.next();
               if(!pair.u().active() || !pair.v().active())
                  pairIt.remove();
            }
            clean = false;
         }
         
         // If required, re-sort the tuples
         if(sort)
         {
            // Re-sorted only after new tuples are added. Removals keep the existing order.
            try
            {
               Collections.sort(pairs);
            }
            catch(IllegalArgumentException e)
            {
               for(SteinerTuple pair : pairs)
                  System.out.println(pair);
            }
            sort = false;
         }
      }
   }
   
   /** Creates a Steiner tree from a copy of the supplied node */
   public SteinerTree(StNode root, double unitDistance)
   {
      // A deep copy, so later changes to the supplied tree do not reach this one. It also resets
      // the shared unit distance.
      root_ = root.getClone();
      R_ = unitDistance;
   }
   
   public StNode root()
   {
      return root_;
   }
   
   public double unitDistance()
   {
      // Returns the unit distance.
      return R_;
   }
   
   /** Draws this Steiner tree into the supplied graphics item */
   public void paint(Graphics g)
   {
      // The root is drawn by location only. Its children draw their own edges.
      root_.destination().paint(g, Color.red);
      for(StNode child : root_.children())
         child.paint(g);
   }
}
