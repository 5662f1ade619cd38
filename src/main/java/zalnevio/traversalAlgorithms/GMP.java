/*
 * Multicast forwarding over a graph in which each instance is one packet copy that carries its own
 * destination list and handles exactly one node per advanceAlgorithm call. The call records
 * arrival in static tallies shared by every copy (visit) and builds a Steiner tree over the
 * unvisited destinations, rooted at the current position (rrSTR). For each top-level branch it
 * then picks a neighbour greedily and hands the branch to a new copy queued with PostOffice.
 * Branches with no greedy neighbour go to a GFG_GMP sprinter or to a perimeter copy aimed at their
 * centroid. setCastingTargets resets the shared state before a run, and initiate loads the first
 * copy's destinations.
 */
package zalnevio.traversalAlgorithms;

import zalnevio.Edge;
import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.node.ImaginaryNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

public class GMP extends FACE 
{
	/**
	 * Remaining multicast targets shared by all copies; visit removes each one as it is reached,
	 * and emptying the list triggers the latency computation.
	 */
	protected static ArrayList<Node> castTargets_ = new ArrayList<Node>();
	protected static ArrayList<Node> visited_ = new ArrayList<Node>();
	protected ArrayList<ImaginaryNode> destV_ = new ArrayList<ImaginaryNode>(); 
	protected static int broadcasts_ = 0;
	protected static double loss_ = 0;
	protected static double steps_;
	/**
	 * -1 until the last target is reached, then steps_ divided by the shortest-path hop count.
	 */
	protected static double latency_;
	protected static double unitDistance_;
	protected SteinerNode steinerTree_;
	static int seqNo_ = 0;

	/**
	 * Set after the single step an instance performs, or in initiate when the node has no
	 * neighbours; done() reports it.
	 */
	private boolean discarded_;
	private ArrayList<Edge> treeEdges_ = new ArrayList<Edge>();
	protected boolean perimeter_;
	protected int id_;

	int count_ = 0;

	public GMP(Graph g, Node s, PlanarizationAlgorithm pa, double unitDistance)
	{	
		// The source is passed as both source and destination; perimeter copies overwrite
		// _destination afterwards.
		super(g, s, s, pa);
		// Numbers copies for toString; setCastingTargets resets the counter to 0.
		id_ = ++seqNo_;
		discarded_ = false;
		unitDistance_ = unitDistance;
		steinerTree_ = null;
		perimeter_ = false;
	}

	public GMP(Graph g, Node s, ArrayList<ImaginaryNode> dests, PlanarizationAlgorithm pa, double unitDistance)
	{
		super(g, s, s, pa);
		id_ = ++seqNo_;
		discarded_ = false;
		unitDistance_ = unitDistance;
		steinerTree_ = null;

		for (ImaginaryNode d : dests)
			destV_.add(d);
		perimeter_ = false;
	}

	public static void setCastingTargets(ArrayList<Node> targets)
	{
		castTargets_.clear();
		for (Node n : targets)
			castTargets_.add(new ImaginaryNode(n.x(), n.y()));
		visited_.clear();
		broadcasts_ = 0;
		latency_ = -1.0;
		steps_ = 0.0;
		seqNo_ = 0;
	}

	public String name()
	{
		return "LGS";
	}

	public static void setLatency(double latency)
	{
		latency_ = latency;
	}


	protected void visit(Node n)
	{
		destV_.remove(n);
		if (castTargets_.remove(n) && castTargets_.isEmpty())
		{
			// The last target has just been reached, so the path from the graph's first node to it
			// is measured; e.g. 30 steps against 10 optimal hops gives latency 3.0, and 0 optimal
			// hops gives 1.0.
			SHORTEST optimal = new SHORTEST(_container, _container.nodes().get(0), n);
			while (!optimal.done())
			{
				optimal.advance();
			}
			latency_ = optimal.hops() > 0 ? steps_/optimal.hops() : 1.0;
		}
		if (!visited_.contains(n))
			visited_.add(n);		
	}



	public void advanceAlgorithm()
	{
		if (!done())
		{
			visit(_current);
			if (!destV_.isEmpty()) {
				rrSTR(destV_);

				// The root is built with the same constructor as the destination nodes, so
				// subtracting one leaves the number of destinations in the tree.
				int destCount = subTreeCount(steinerTree_) - 1;

				ArrayList<SteinerNode> pivots = new ArrayList<SteinerNode>();
				for (SteinerNode stn : steinerTree_.children)
				{
					pivots.add(stn);
				}

				int pivot_i = 0;

				while (pivot_i < pivots.size())
				{
					SteinerNode pivot = pivots.get(pivot_i);			
					Node next = null;
					//select next hop
					for (Node n : _current.neighborhood())
						if (distanceSum(n, pivot) < distanceSum(_current, pivot))
						{
							// A neighbour qualifies only if it lowers the summed distance to every
							// real destination in the pivot's subtree; among those, the one
							// nearest the pivot's own destination wins.
							if (next == null)
								next = n;
							else if (n.distance(pivot.destination) < next.distance(pivot.destination))
								next = n;
						}

					// No neighbour makes progress, so the pivot is split: its last child becomes a
					// new top-level branch and the same index is retried. A virtual pivot left
					// with one child is dissolved into that child. A childless virtual pivot is
					// dropped, and a childless real one is kept for the fallback after the loop.
					if (next == null) {
						if (!pivot.children.isEmpty()) {
							SteinerNode last = pivot.children.get(pivot.children.size() -1);
							pivots.add(last);
							pivot.children.remove(last);
							steinerTree_.children.add(last);

							if (pivot.children.size() == 1 && pivot.virtual) {
								SteinerNode o = pivot.children.get(0);
								pivot.children.remove(o);
								steinerTree_.children.add(o);
								pivots.add(o);
								pivots.remove(pivot);
							}
							continue;
						}
						else if (pivot.virtual) {
							pivots.remove(pivot);
							continue;
						}						
						pivot_i++;
						continue;
					}
					// Removing the pivot shifts the next one into pivot_i, so the index is not
					// advanced.
					pivots.remove(pivot);

					ArrayList<ImaginaryNode> vp = new ArrayList<ImaginaryNode>();
					subDestinations(pivot, vp, 0);

					// When a perimeter copy still carries every one of two or more destinations, it
					// gives up that grouping and retries each destination as a separate pivot.
					if (perimeter_ && destCount > 1 && (vp.size() == destCount)) {
						pivots.clear();
						for (ImaginaryNode v : vp)
							pivots.add(new SteinerNode(v));
						continue;
					}
					perimeter_ = false;
					// The copy starts at the current node and moveTo makes the hop, counting it
					// and one packet.
					GMP copy = new GMP(_container, _source, vp, _pAlg, unitDistance_);
					copy._current = _current;
					PostOffice.instance().add(copy);
					copy.moveTo(next);
				}

				if (!pivots.isEmpty())
				{
					// A single branch without greedy progress is handed to a GFG_GMP sprinter
					// toward its destination.
					if (pivots.size() == 1) {
						SteinerNode p = pivots.get(0);
						GFG_GMP sprinter = new GFG_GMP(_container, _current, p.destination, _pAlg);

						PostOffice.instance().add(sprinter);
					}
					else {
						// perimeter copy heading for the centroid of the remaining destinations
						ArrayList<ImaginaryNode> vp = new ArrayList<ImaginaryNode>();

						// Only real pivots contribute; e.g. destinations at (0,0) and (4,2) give a
						// centroid of (2,1).
						double x_bar = 0, y_bar = 0;
						for (SteinerNode p : pivots)
							if (!p.virtual)
							{
								vp.add(p.destination);
								x_bar += p.destination.x();
								y_bar += p.destination.y();
							}
						x_bar = x_bar/vp.size();
						y_bar = y_bar/vp.size();

						// A perimeter copy still holding at least destCount destinations keeps
						// walking the same face, inheriting its direction, previous node and face
						// target; otherwise a fresh perimeter copy starts here toward the
						// centroid.
						if (vp.size() >= destCount && (_previous != null) && perimeter_)
						{
							GMP copy = new GMP(_container, _source, vp, _pAlg, unitDistance_);
							copy._current = _current;

							copy._dir = _dir;
							copy._previous = _previous;
							copy._destination = _destination;
							copy.perimeter_ = true;
							PostOffice.instance().add(copy);
							copy.moveTo(bestNeighbor());
						}
						else
						{
							GMP copy = new GMP(_container, _current, vp, _pAlg, unitDistance_);
							copy._destination = new ImaginaryNode(x_bar, y_bar);
							copy.perimeter_ = true;							
							PostOffice.instance().add(copy);
							copy.firstRun();
						}
					}
				}
			}
			// Forwarding continues only through the copies queued above; this instance is
			// finished.
			discarded_ = true;
		}
	}
	protected void subDestinations(SteinerNode p, ArrayList<ImaginaryNode> dests, int t)
	{
		if (!p.virtual)
			dests.add(p.destination);
		for (SteinerNode child : p.children)
			subDestinations(child, dests, t + 1);
	}
	/**
	 * Virtual nodes add nothing; e.g. a node at distance 5 with two leaf children at distances 3
	 * and 4 sums to 12.
	 */
	protected double distanceSum(Node n, SteinerNode p)
	{
		double distance;
		if (p.virtual)
			distance = 0;
		else	
			distance = n.distance(p.destination);
		for (SteinerNode child : p.children)
			distance += distanceSum(n, child);
		return distance;
	}
	protected int subTreeCount(SteinerNode p)
	{
		int total = 0;
		if (!p.virtual)
			total += 1;
		for (SteinerNode child : p.children)
			total += subTreeCount(child);
		return total;
	}	
	/**
	 * Each hop also registers one packet with PostOffice.
	 */
	protected void moveTo(Node n)
	{
		_hops += 1;						
		_previous = _current;
		_current = n;
		PostOffice.instance().addPacket();
	}

	protected void rrSTR(ArrayList<ImaginaryNode> destV)
	{

		/* 1.  destV set of steinerTree destimation vertexes */

		ArrayList<SteinerNode> dests = new ArrayList<SteinerNode>();
		// Destinations already visited by any copy are left out of the tree.
		for (ImaginaryNode d : destV) 
			if (!visited_.contains(d))
				dests.add(new SteinerNode(d));

		/* 2.  create tuples */

		ArrayList<GMPTuple> destPairs = new ArrayList<GMPTuple>();

		/* 3.  order tuples by reductionRatio_, largest value first */

		for (SteinerNode u : dests)
			for (SteinerNode v : dests)
				if (u.destination.id() <= v.destination.id())
					destPairs.add(new GMPTuple(u, v));


		// GMPTuples need to be comparable for sorting;
		// a NaN reductionRatio_ can break the comparator, so dump the pairs if sorting fails
		try	{	
			// The pairs include each destination paired with itself, which case A1 later attaches
			// directly to the root.
			destPairs.sort(null);
		} 
		catch (Exception e) 
		{
			// If sorting throws, the pairs are printed and the merge loop proceeds with them in
			// their unsorted order.
			System.out.println("---------------------------------------------");
			System.out.println("- Destination Pairs");
			System.out.println("---------------------------------------------");
			for (GMPTuple tup : destPairs)
			{
				System.out.println(tup);
			}			
			System.out.println(e);
		}

		/* 4.  get the head of the list h=(u,v,s,t) and update the tree and the destV_ accordingly */

		steinerTree_ = new SteinerNode(new ImaginaryNode(_current.x(), _current.y()));
		SteinerNode s = steinerTree_;

		boolean updateSort = false;
		boolean updatePairs = false;

		while (!destPairs.isEmpty())
		{

			// Each branch either removes the head pair or deactivates one of its nodes so that the
			// pruning below drops it.
			GMPTuple bestPair = destPairs.get(0);

			SteinerNode u = bestPair.u;
			SteinerNode v = bestPair.v;
			SteinerNode t = bestPair.t;

			if (u == v) {
				//CASE A1 - u == v
				s.addChild(u);
				u.active = false;										
				updatePairs = true;
			}
			else if (t.collocated(s)) {
				//CASE C - t == s
				s.addChild(u);
				s.addChild(v);				
				u.active = false;
				v.active = false;
				updatePairs = true;
			}
			else if (t.collocated(u)) {
				//CASE A2 - d==u
				u.addChild(v);
				v.active = false;
				updatePairs = true;
			}
			else if (t.collocated(v)) {
				//CASE A3 - d==v
				v.addChild(u);
				u.active = false;
				updatePairs = true;
			}
			else if ((s.distance(u) < unitDistance_) && (s.distance(v) < unitDistance_))
			{
				//CASE B1-B6 - u and v are in s's UDG
				destPairs.remove(bestPair);
			}
			else if (s.distance(u) < unitDistance_) {
				//CASE B2 - u is in s's UDG
				if ((unitDistance_ + (t.distance(u) + t.distance(v)) > s.distance(u) + s.distance(v))) {
					destPairs.remove(bestPair);
				}
				else {
					u.addChild(v);
					v.active = false;
					updatePairs = true;
				}
			}
			else if (s.distance(v) < unitDistance_) {
				//CASE B3 - v is in s's UDG
				if ((unitDistance_ + (t.distance(u) + t.distance(v)) > s.distance(u) + s.distance(v))) {
					destPairs.remove(bestPair);
				}
				else {
					v.addChild(u);
					u.active = false;
					updatePairs = true;
				}
			}
			else if ((s.distance(t) < unitDistance_) && ((unitDistance_ + (t.distance(u) + t.distance(v))) > (s.distance(u) + s.distance(v)))) {
				//CASE D
				s.addChild(u);
				s.addChild(v);
				u.active = false;
				v.active = false;
				updatePairs = true;
			}
			else {
				//CASE E - otherwise
				t.addChild(u);
				t.addChild(v);

				dests.add(t);
				for (SteinerNode i : dests)
					destPairs.add(new GMPTuple(t, i));

				u.active = false;
				v.active = false;	

				updatePairs = true;	
				updateSort = true;
			}

			// Inactive destinations and every pair touching one are dropped, so merged nodes are
			// never chosen again.
			if (updatePairs) {

				//update destPairs
				Iterator<SteinerNode> destIt = dests.iterator();
				Iterator<GMPTuple> pairIt = destPairs.iterator();
				while (destIt.hasNext())
				{
					SteinerNode dest = destIt.next();
					if (!dest.active)
						destIt.remove();
				}

				while (pairIt.hasNext())
				{
					GMPTuple tup = pairIt.next();
					if (!tup.u.active || !tup.v.active)				
						pairIt.remove();
				}
				updatePairs = false;
			}
			if (updateSort)
			{
				destPairs.sort(null);
				updateSort = false;
			}	
		}
	}	


	/**
	 * Fills this copy's destinations from the shared targets; a node with no neighbours is
	 * discarded at once.
	 */
	public void initiate()
	{
		destV_.clear();
		if (_current.neighborhood().size() > 0)
			for (Node d : castTargets_)
				destV_.add(new ImaginaryNode(d.x(), d.y()));
		else
			discarded_ = true;
	}

	protected class GMPTuple implements Comparable
	{
		public double reductionRatio_ = 0;
		public SteinerNode u, v, t;

		GMPTuple(SteinerNode left, SteinerNode right)
		{
			u = left;
			v = right;
			// t is the Steiner point of the triangle formed by the current node and the two
			// destinations.
			t = SteinerNode.steinerPoint(_current.x(), _current.y(), left.destination.x(), left.destination.y(), right.destination.x(), right.destination.y());
			reductionRatio_ = t.reductionRatio(new ImaginaryNode(_current.x(), _current.y()), left.destination, right.destination);
		}

		@Override
		public int compareTo(Object other) 
		{
			// Larger ratios sort first; the difference is scaled by 10000 and truncated, so
			// 0.50003 against 0.5 gives 0.3 and returns 0 (equal).
			double comparison = (((GMPTuple) other).reductionRatio_ - reductionRatio_) * 10000;
			if (comparison != comparison /*NaN*/){
				System.out.println("me:" + reductionRatio_ + " them:" + ((GMPTuple) other).reductionRatio_ + " = " + comparison);
			}
			return (int) comparison;
		}

		@Override
		public String toString()
		{
			return reductionRatio_ + " - u:" + u.destination.id() + ", v:" + v.destination.id() + ", s:" + _current.id() + ", t:" + t.destination.id();
		}
	}



	public boolean done() {
		return discarded_;
	}

	public static void increaseStep(double amount)
	{
		steps_ += amount;
	}

	public static double latency()
	{
		return latency_;
	}
	public static void setLoss(double loss)
	{
		loss_ = loss;
	}
	public void visPaint(Graphics g)
	{
		_container.visPaint(g);

		// Display source and destination points.
		_source.paint(g, Color.red);
		_destination.paint(g, Color.red);

		//Paints castTarget_;
		for (Node t : castTargets_)
			t.paint(g, Color.yellow);

		canvas().repaint();
		return;
	}

	public void processKeyReleased(KeyEvent e) {
		super.processKeyReleased(e);
	}

	public static void addTarget(Node n) {
		castTargets_.add(n);
	}

	public static boolean delivered() { 
		// The ids of any unreached targets are printed before the result is returned.
		if (!castTargets_.isEmpty()) {
			for (Node n : castTargets_) {
				System.out.println(Integer.toString(n.id()));
			}
		}
		return castTargets_.isEmpty(); 
	}

	public static int castSize() { return castTargets_.size(); }	
	public static int visited() { return visited_.size(); }	
	public static int broadcasts() { return broadcasts_; }

	public String toString()
	{
		String statusStr = "{id: " + Integer.toString(id_) +
				", s: " + Integer.toString(_source.id()) + 
				", c: " + Integer.toString(_current.id()) +
				", d:";
		for (Node d : destV_)
			statusStr += " " + Integer.toString(d.id());
		// CLOCKWISE prints C; any other direction prints CC.
		statusStr += (_dir == Direction.CLOCKWISE ? ", C " : ", CC");

		statusStr += (perimeter_ ? " -PERI": "" );	
		statusStr += (discarded_ ? "} -D" : "}" );	
		return statusStr;
	}
}
