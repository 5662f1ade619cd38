/*
 * Multicast forwarding built on SteinerTree and StNode, in which each instance holds a tree of
 * remaining targets and is finished after one advanceAlgorithm call. That call visits the current
 * node and hands each top-level branch that has a greedy next hop to a new instance one hop away.
 * Every branch without one goes to a single CFRM_GMP sprinter. The static targets_, visited_,
 * steps_ and latency_ are shared by all instances and reset by setCastingTargets, which must
 * precede a run. An optional FACE guide can block the hop for a branch that still covers all
 * targets.
 */
package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashSet;

public class GMP_backup extends PlanarTraversalAlgorithm 
{
	private SteinerTree tree_;
	private boolean done_;
	private int id_;
	private int targetCount_;
	private FACE guide_;

	// Static
	protected static double latency_;
	protected static double steps_;
	protected static HashSet<Node> visited_ = new HashSet<Node>();
	private static ArrayList<Node> targets_ = new ArrayList<Node>();
	private static int seqNo_ = 0;

	public GMP_backup(Graph g, Node s, ArrayList<Node> targets, double unitDistance, PlanarizationAlgorithm pa) {
		super(g, s, s, pa);
		// The instance starts done when the source has no neighbours or there is nothing to
		// deliver, so advanceAlgorithm does nothing for it.
		done_ = (_current.neighborhood().size() <= 0 || targets.isEmpty());
		tree_ = new SteinerTree(s, targets, unitDistance);
		targetCount_ = targets.size();
		id_ = ++seqNo_;
	}
	public GMP_backup(Graph g, Node s, ArrayList<Node> targets, double unitDistance, PlanarizationAlgorithm pa, FACE guide) {
		super(g, s, s, pa);
		done_ = (_current.neighborhood().size() <= 0 || targets.isEmpty());
		tree_ = new SteinerTree(s, targets, unitDistance);
		targetCount_ = targets.size();
		id_ = ++seqNo_;
		guide_ = guide;
	}
	/**
	 * A supplied root replaces the tree built from targets; targets then only sets targetCount_.
	 */
	public GMP_backup(Graph g, Node s, ArrayList<Node> targets, double unitDistance, PlanarizationAlgorithm pa, StNode root) {
		super(g, s, s, pa);
		done_ = (_current.neighborhood().size() <= 0 || targets.isEmpty());
		tree_ = new SteinerTree(root, unitDistance);
		targetCount_ = targets.size();
		id_ = ++seqNo_;
	}
	public GMP_backup(Graph g, Node s, ArrayList<Node> targets, double unitDistance, PlanarizationAlgorithm pa, FACE guide, StNode root) {
		super(g, s, s, pa);
		done_ = (_current.neighborhood().size() <= 0 || targets.isEmpty());
		tree_ = new SteinerTree(root, unitDistance);
		targetCount_ = targets.size();
		id_ = ++seqNo_;
		guide_ = guide;
	}

	public void advanceAlgorithm() {
		if (!done()) {
			visit(_current, _container);

			int destCount = tree_.root().subTreeCount() - 1;

			ArrayList<StNode> pivots = new ArrayList<StNode>();

			for (StNode child : tree_.root().children())
				pivots.add(child);
			int pivot_i = 0;
			ArrayList<SpawnRequest> spawns = new ArrayList<SpawnRequest>();
			while (pivot_i < pivots.size()) {
				StNode pivot = pivots.get(pivot_i);
				// A branch whose destination is the current node is satisfied, so its children
				// become top-level branches and pivots, and the branch itself is dropped.
				if (pivot.destination() == _current) {
					// child_i stays 0 because each pass removes the child it has just moved.
					for (int child_i = 0; child_i < pivot.children().size();) {
						pivots.add(pivot.children().get(child_i));
						tree_.root().addChild(pivot.children().get(child_i));
						pivot.children().remove(child_i);						
					}
					pivots.remove(pivot);
					continue;
				}
				
				// Select a next-hop greedily
				Node next = null;
				for (Node n : _current.neighborhood())
					if ((pivot.distanceSum(n) < pivot.distanceSum(_current)) && 
							(next == null || n.distance(pivot.destination()) < next.distance(pivot.destination())))
						next = n;
				
				if (next != null) {	
					// With a guide, a branch holding every target moves only if the guide reports
					// progress toward next; otherwise it is skipped and ends up with the sprinter.
					if (pivot.subTreeCount() == targetCount_ && (guide_ != null) && !guide_.progress(next)) { 
						pivot_i++;
						continue;
					}

					pivots.remove(pivot);
					ArrayList<Node> vp = new ArrayList<Node>();
					vp = pivot.subDestinations(vp, 0);
					// The spawn is built at next, but its current is reset here so that moveTo
					// performs the actual hop and counts a packet.
					GMP_backup spawn = new GMP_backup(_container, next, vp, tree_.unitDistance(), _pAlg);
					spawn._current = _current;
					PostOffice.instance().add(spawn);
					spawn.moveTo(next);
				} 
				else if (!pivot.children().isEmpty()) {
					// No greedy hop, so the branch is split as in GMP: its last child is promoted,
					// and a virtual pivot left with one child is dissolved into it.
					StNode last = pivot.children().get(pivot.children().size() - 1);
					pivots.add(last);
					pivot.children().remove(last);
					tree_.root().addChild(last);
					
					if (pivot.children().size() == 1 && pivot.virtual()) {
						StNode onlyChild = pivot.children().get(0);
						pivot.children().remove(onlyChild);
						tree_.root().addChild(onlyChild);
						pivots.add(onlyChild);
						pivots.remove(pivot);
					}
				} 
				else if (pivot.virtual()) 
					pivots.remove(pivot);
				else 
					pivot_i++;

			}

			for (SpawnRequest req : spawns) {
				GMP_backup spawn = new GMP_backup(_container, req.next, req.targets, tree_.unitDistance(), _pAlg);
				spawn._current = _current;
				PostOffice.instance().add(spawn);
				spawn.moveTo(req.next);
			}

			// Every leftover branch, real or virtual, passes its subtree destinations to one
			// CFRM_GMP sprinter that starts from the current node.
			if (!pivots.isEmpty()) {
				ArrayList<Node> vp = new ArrayList<Node>();
				for (StNode pivot : pivots)
					vp = pivot.subDestinations(vp, 0);
				CFRM_GMP sprinter = new CFRM_GMP(_container, _current, vp, tree_.unitDistance(), _pAlg);
				PostOffice.instance().add(sprinter);
			}

			done_ = true;
		}
	}

	@Override
	public boolean done() {
		return done_;
	}

	protected void moveTo(Node n)
	{
		_current = n;
		_hops += 1;
		PostOffice.instance().addPacket();
	}

	public static void setCastingTargets(ArrayList<Node> targets)
	{
		targets_.clear();
		for (Node target : targets)
			targets_.add(target);
		visited_.clear();
		latency_ = -1.0;
		steps_ = 0.0;
	}

	public static void visit(Node n, Graph graph)
	{
		// Only a node that was still a target is recorded. The last removal sets latency to steps_
		// over the hop count of the shortest path from the graph's first node, or to 1.0 when that
		// count is 0.
		if (targets_.remove(n)) 
		{
			if (targets_.isEmpty())
			{
				SHORTEST optimal = new SHORTEST(graph, graph.nodes().get(0), n);
				while (!optimal.done())
					optimal.advance();
				latency_ = optimal.hops() > 0 ? steps_/optimal.hops() : 1.0;
			}
			visited_.add(n);
		}
	}

	public static boolean delivered() { 
		if (!targets_.isEmpty()) {
			for (Node n : targets_) {
				System.out.println(Integer.toString(n.id()));
			}
		}
		return targets_.isEmpty(); 
	}
	public static int castSize() { return targets_.size(); }	
	public static int visited() { return visited_.size(); }	
	/**
	 * Fraction of targets reached; e.g. 3 visited and 1 remaining gives 0.75, while with neither
	 * the division is 0.0/0 and yields NaN.
	 */
	public static double delivery() { return (double)visited() / (visited() + castSize()); }

	public static void increaseStep(double amount) { steps_ += amount; }
	public static double latency() { return latency_; }
	public static ArrayList<Node> targets() { return targets_; }

	public void visPaint(Graphics g) {
		super.visPaint(g);
		if (tree_ != null)
			tree_.paint(g);

		canvas().repaint();
	}

	public String toString()
	{
		String statusStr = "{id: " + Integer.toString(id_) +
				", s: " + Integer.toString(_source.id()) + 
				", c: " + Integer.toString(_current.id()) +
				", d:";
		ArrayList<Node> dests = new ArrayList<Node>();
		dests = tree_.root().subDestinations(dests, 0);
		// The first collected entry is removed before the remaining destination ids are listed.
		dests.remove(0);
		for (Node d : dests)
			statusStr += " " + Integer.toString(d.id());


		statusStr += (done_ ? "} -D" : "}" );
		return statusStr;
	}


	public void printTree() {
		tree_.root().print(0);
	}
	public void printSubtree() {
		SteinerTree clone = new SteinerTree(tree_.root(), tree_.unitDistance());

		System.out.println("----------------------------------------------------------------------------");
		System.out.println("- Cloned");
		System.out.println("----------------------------------------------------------------------------");
		clone.root().print(0);
	}

}
