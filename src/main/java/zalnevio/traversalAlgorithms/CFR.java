/*
 * Routes toward a destination by sending two messages from the source, one clockwise and one
 * counter-clockwise, each walking faces through FACE's bestNeighbor. When a hop's edges cross or
 * touch xd(), split spawns opposite-direction copies for each adjacent pair of neighbors whose
 * edges cross it. Copies are queued with the PostOffice singleton and received by the CFRNode they
 * sit on. A message is dropped when its target node's hasMate check succeeds. Each message keeps
 * its own reversed path, and the first to succeed fixes the static winningPath_.
 */
package zalnevio.traversalAlgorithms;

import zalnevio.Edge;
import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.node.CFRNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Face traversal that sends a clockwise and a counter clockwise message and
 * splits them where the traversed edges cross the source-destination line.
 */
public class CFR extends FACE {

   /**
    * Next hop; advanceAlgorithm moves onto it.
    */
   protected Node target_;
   /**
    * Only the first constructor draws a new id from this counter; copies inherit their parent's
    * id.
    */
   static int seqNo_;


   int id_;
	private boolean discarded_;
	   /**
	    * Newest node first, since moveTo inserts at index 0.
	    */
	   protected ArrayList<Node> path_;
	   /**
	    * Written once, by the first message whose move makes successful() true.
	    */
	   public static ArrayList<Node> winningPath_;

	   public CFR(Graph g, Node s, Node f, PlanarizationAlgorithm pa) {
	      super(g, s, f, pa);
	      id_ = ++seqNo_;
	      discarded_ = false;

	      path_ = new ArrayList<Node>();
	      path_.add(s);
	   }

	   /**
	    * Copy placed at c heading to t, with a cloned path so branches record their own hops; the
	    * caller sets _dir.
	    */
	   public CFR(Graph g, Node s, Node f, Node c, Node t, int id, ArrayList<Node> path, PlanarizationAlgorithm pa) {
	      super(g, s, f, pa);
	      _current = c;
	      target_ = t;
	      id_ = id;
	      discarded_ = false;
	      path_ = (ArrayList<Node>) path.clone();
	   }

	   public int id() {
	      return id_;
	   }

   @Override
   protected void advanceAlgorithm() {
      if (!_current.neighborhood().isEmpty() && !done()) {
    	  if(!((CFRNode)target_).hasMate(this)) {
	    	  moveTo(target_);
	    	  target_ = bestNeighbor();
	    	  Edge tEdge = null;
	    	  try {
	    		  tEdge = new Edge(_current, target_);
	    	  } catch(Exception e) {
	    		  System.err.println("Critical Error");
	    		  System.exit(1);
	    	  }
	    	  // Splits around _current from _previous when the edge just walked or the next one
	    	  // crosses xd(), or xd() passes through either endpoint.
	    	  if(justTraversed().intersects(xd()) || tEdge.intersects(xd()) || xd().intersects(target_) || xd().intersects(_current)) {
				split(_previous);
	    	  }
    	  } else {
    		  // Counts one packet and discards instead of moving.
    		  PostOffice.instance().addPacket();
    		  discard();
    	  }
      }

   }

   public void initiate() {
	   Node left, right;
	   // Neighbors are keyed by angle from the bearing to the destination in [0, 2π); neighbors at
	   // equal angles share a key and only the last is kept.
	   if (_current.neighborhood().size() > 1) {
		   TreeMap<Double,Node> sorted = new TreeMap<Double, Node>();
		   double zero = getAngle(_destination);
		   
		   for(Node n : _current.neighborhood()) {
			   double angle = getAngle(n) - zero;
			   if(angle < 0) angle += Math.PI * 2;
			   sorted.put(angle, n);
		   }
		   
		   // With nothing exactly on the bearing, the largest and the smallest angle are the
		   // neighbors on either side of it.
		   if(sorted.firstKey() > 0) {
			   left = sorted.lastEntry().getValue();
			   right = sorted.firstEntry().getValue();
		   } else {
			   // The neighbor on the bearing pairs with whichever other neighbor is angularly
			   // nearer: for angles 0, 1.0 and 5.9, 2π−5.9≈0.38 beats 1.0, so the 5.9 neighbor is
			   // left.
			   if (_current.neighborhood().size() > 2) {
				   Node sd = sorted.firstEntry().getValue();
				   sorted.remove(sorted.firstKey());
				   
				   if(Math.PI * 2 - sorted.lastKey() < sorted.firstKey()) {
					   left = sorted.lastEntry().getValue();
					   right = sd;
				   } else {
					   left = sd;
					   right = sorted.firstEntry().getValue();
				   }
				} else {
					// With two neighbors the other one sits at lastKey; beyond π it is left and
					// the on-bearing one right, otherwise the reverse.
					left = sorted.lastKey() > Math.PI ? sorted.lastEntry().getValue() : sorted.firstEntry().getValue();
					right = sorted.lastKey() > Math.PI ? sorted.firstEntry().getValue() : sorted.lastEntry().getValue();
				}
		   } 
	   } else {
		   left = _current.neighborhood().get(0);
		   right = left;
	   }

	   target_ = left;
	   
	   _dir = Direction.CLOCKWISE;
	   // The copy starts at the same node with the same id and path but goes counter-clockwise
	   // toward right.
	   CFR mimic = new CFR(_container, _source, _destination, _current, right, id_, path_, _pAlg);
	   mimic._dir = Direction.COUNTERCLOCKWISE;
	   
	   PostOffice.instance().generate(mimic);
	   ((CFRNode)_current).receive(this);
	   ((CFRNode)_current).receive(mimic);
   }
   public String toString() {
	   return "{id: " + Integer.toString(id_) + ", c: " + Integer.toString(_current.id()) + ", t: " + Integer.toString(target_.id()) + ", d: " + Integer.toString(_destination.id()) + ", " + ((_dir == Direction.CLOCKWISE) ? "R" : "L") + (discarded_ ? "} -D" : "}");
   }
   
   /**
    * A mate is a live message of the opposite direction on the same edge, travelling the other way
    * toward the same destination.
    */
   public boolean isMate(CFR message) {
	   return target_ == message._current && _current == message.target_ && !message.done() && !done() && message._dir != _dir && _destination == message._destination;
   }
   
   public void discard() {
	   CFRNode cur = (CFRNode)_current;
	   cur.send(this);
	   discarded_ = true;
   }

   @Override
   public boolean done() {
      return discarded_;
   }
   
   /**
    * Hands the message from the current node to n around FACE's move and prepends n to path_. The
    * first success delivers through PostOffice and freezes a copy of the path.
    */
   protected void moveTo(Node n) {
	  CFRNode current = (CFRNode)_current;
      CFRNode target = (CFRNode)n;
      
      current.send(this);
      super.moveTo(n);
      target.receive(this);
      
      PostOffice.instance().addPacket();
      path_.add(0, n);
      
      if(successful() && winningPath_ == null) {
    	  PostOffice.instance().deliver(this);
    	  winningPath_ = (ArrayList<Node>) path_.clone();
      }
   }
   
   /**
    * Absolute atan2 bearing from _current to r, in [−π, π].
    */
   protected double getAngle(Node r) {
      return Math.atan2(r.y() - _current.y(), r.x() - _current.x());
   }
   
   /**
    * Orders neighbors by rotation from zeroNeighbor in the travel direction with zeroNeighbor
    * always last. Clockwise negates angles, so zeroNeighbor's −0.0 is the top key.
    * Counter-clockwise gives it 10.0, above any angle under 2π.
    */
   protected TreeMap<Double, Node> getASL(Node zeroNeighbor) {
      TreeMap<Double, Node> sorted = new TreeMap<Double, Node>();
      double zero = getAngle(zeroNeighbor);

      for(Node n : _current.neighborhood()) {
         double angle = getAngle(n) - zero;
         
         if(angle < 0) {
            angle = 2 * Math.PI + angle; // normalize it
         }
         
         if(_dir == Direction.CLOCKWISE) {
            sorted.put(-1.0 * angle, n);
         } else {
            if(n == zeroNeighbor) {
               sorted.put(10.0, n); // forces the zero neighbor to the end of the map
            } else {
               sorted.put(angle, n);
            }
         }
      }
      
      return sorted;
   }
   
   /**
    * Two iterators one step apart visit adjacent pairs, so A,B,O gives (A,B) then (B,O). Each pair
    * with an edge crossing xd() spawns a clockwise copy toward left and a counter-clockwise copy
    * toward right.
    */
   public void split(Node origin) {
	      TreeMap<Double, Node> asl = getASL(origin);
	      Iterator<Node> first = asl.values().iterator();
	      Iterator<Node> second = asl.values().iterator();

	      second.next();

	      while(second.hasNext()) {
	         Node left = _dir == Direction.CLOCKWISE ? second.next() : first.next();
	         Node right = _dir == Direction.CLOCKWISE ? first.next() : second.next();
	         
	         Edge lEdge = null, rEdge = null;
	         try {
	            lEdge = new Edge(_current, left);
	         } catch(Exception e) {
	            System.err.println("Critical Error");
	            System.exit(1);
	         }
	         try {
	            rEdge = new Edge(_current, right);
	         } catch(Exception e) {
	            System.err.println("Critical Error");
	            System.exit(1);
	         }
	      
	         if(lEdge.intersects(xd()) || rEdge.intersects(xd())) {
	            CFR lSplit = new CFR(_container, _source, _destination, _current, left, id_, path_, _pAlg);
	            CFR rSplit = new CFR(_container, _source, _destination, _current, right, id_, path_, _pAlg);
	            
	            lSplit._dir = Direction.CLOCKWISE;
	            rSplit._dir = Direction.COUNTERCLOCKWISE;
	            
	            PostOffice.instance().add(lSplit);
	            PostOffice.instance().add(rSplit);
	            
	            ((CFRNode)_current).receive(lSplit);
	            ((CFRNode)_current).receive(rSplit);
	         }
	      }
	   }
   
   @Override
	   public void flipDirection() {
	      // Only the direction changes; position, target and path stay as they are.
	      if(_dir == Direction.CLOCKWISE) {
	         _dir = Direction.COUNTERCLOCKWISE;
	      } else {
	         _dir = Direction.CLOCKWISE;
	      }
	   }
   
   public String name() {
      return "CFR";
   }
}
