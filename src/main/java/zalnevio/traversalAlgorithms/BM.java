/*
 * Routes a message over the faces of a planar graph toward a square casting area. At each hop it
 * picks the neighbor with the smallest positive getCCWAngle from the node it came from. The area,
 * target list, visited list, step count, latency and the reference point p_ are static, so every
 * instance shares them and setCastingArea must run before initiate. initiate fixes the first
 * directed edge and p_, then each advanceAlgorithm call takes one hop. Before a hop, isEntry sends
 * a BMScout around the edge's whole face, ranking its edges by Key against p_. The walk ends when
 * it comes back to its first edge.
 */
package zalnevio.traversalAlgorithms;

import zalnevio.Graph;
import zalnevio.Node;
import zalnevio.PlanarizationAlgorithm;
import zalnevio.node.ImaginaryNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class BM extends PlanarTraversalAlgorithm {

	/**
	 * Shared by all instances and reset only by setCastingArea; castTargets_ shrinks as targets
	 * are visited.
	 */
	protected static Rectangle2D castArea_;
	protected static ArrayList<Node> castTargets_ = new ArrayList<Node>();
	protected static ArrayList<Node> visited_ = new ArrayList<Node>();
	protected static int broadcasts_ = 0;
	protected static double loss_ = 0.0;
	protected static double latency_, steps_;
	protected boolean discarded_ = false;
	/**
	 * Point every Key is measured from; initiate sets it.
	 */
	protected static ImaginaryNode p_;
	/**
	 * previous_ is the node the walk arrived from; start_ together with prevStart_ marks the first
	 * directed edge so the walk can detect that it closed its loop.
	 */
	protected Node previous_, start_, prevStart_;

	public BM(Graph g, Node s, Node f, PlanarizationAlgorithm pa) {
		super(g, s, f, pa);
		start_ = s;
	}

	public static void setCastingArea(double x, double y, double sideLength) {
		castArea_ = new Rectangle2D.Double(x, y, sideLength, sideLength);
		castTargets_.clear();
		visited_.clear();
		broadcasts_ = 0;
		latency_ = -1;
		steps_ = 0;
	}

	@Override
	public String name() {
		return "BM";
	}

	/**
	 * Latency is recorded when removing n leaves no targets. It is steps_ divided by the hops of a
	 * full SHORTEST run from the graph's first node to n, or 1 if that run has no hops; 30 steps
	 * over 6 hops gives 5.
	 */
	protected void visit(Node n) {
		if (castTargets_.remove(n) && castTargets_.isEmpty()) {
			SHORTEST optimal = new SHORTEST(_container,
					_container.nodes().get(0), n);
			while (!optimal.done())
				optimal.advance();
			latency_ = optimal.hops() > 0 ? steps_ / optimal.hops() : 1;
		}
		if (!visited_.contains(n)) {
			visited_.add(n);
		}
	}

	@Override
	public boolean done() {
		return discarded_;
	}

	@Override
	protected void advanceAlgorithm() {
		if (!done()) {
			visit(_current);

			// previous_ is only null when initiate never ran, because moveTo and initiate always
			// assign a node.
			if (previous_ == null) {
				discarded_ = true;
			}

			Node target = bestNeighbor();
			PostOffice.instance().addPacket();

			// If the edge is the entry edge of its face in either direction, it is not walked.
			// Making target the arrival node makes the next call rotate past it around the same
			// node; any other edge is followed.
			if (isEntry(_current, target) || isEntry(target, _current)) {
				previous_ = target;
				target = bestNeighbor();
			} else {
				moveTo(target);
			}

			// Finishes once the walk is back at start_ having arrived from prevStart_, the
			// predecessor initiate chose.
			if (_current == start_ && previous_ == prevStart_)
				discarded_ = true;
		}
	}

	public void initiate() {
		// Seeding previous_ with the area centre makes bestCWNeighbor measure from the direction
		// of the area.
		previous_ = areaCenter();

		prevStart_ = bestCWNeighbor();
		previous_ = prevStart_;

		// p_ weights _current and previous_ by 0.45 each and the area centre by 0.10, giving a
		// point near the edge midpoint pulled toward the area; (0,0), (10,0) and centre (0,100)
		// give (4.5,10).
		float p_x = (float) ((_current.x() + previous_.x()) * .45 + .10 * areaCenter().x());
		float p_y = (float) ((_current.y() + previous_.y()) * .45 + .10 * areaCenter().y());
		p_ = new ImaginaryNode(p_x, p_y);

		visit(_current);
	}

	/**
	 * Walks the entire face beyond u→v and adds its hop count to steps_. It is true only when u→v
	 * ranks lowest by Key, or ties for lowest, and some node on that face lies in the casting
	 * area.
	 */
	protected boolean isEntry(Node u, Node v) {
		BMScout scout = new BMScout(u, v);
		do {
			scout.advance();
		} while (!scout.done());

		steps_ += scout.steps();
		return scout.entry().u() == u && scout.entry().v() == v
				&& scout.regional();
	}

	/**
	 * Walks one face from a directed edge without moving the message, keeping the lowest-ranked
	 * edge met, whether the face touched the area, and its hop count.
	 */
	protected class BMScout {

		Node start_, startPrev_, curr_, prev_;
		Key entry_;
		boolean regional_;
		int hops_;

		BMScout(Node u, Node v) {
			curr_ = v;
			start_ = v;
			prev_ = u;
			startPrev_ = u;
			entry_ = new Key(u, v);
			regional_ = false;
			hops_ = 0;
		}

		public boolean regional() {
			return regional_;
		}

		public Key entry() {
			return entry_;
		}

		public void advance() {
			// The node is tested before moving away, so start node v is tested first and every
			// face node has been tested by the time done() holds.
			if (inArea(curr_)) {
				regional_ = true;
			}

			Node target = next();
			move(target);

			Key key = new Key(prev_, curr_);
			// Ties count as lower, so among equal keys the last one met wins, and the closing step
			// back onto u→v re-selects it when it ties.
			if (key.compare(entry_)) {
				entry_ = key;
			}
		}

		/**
		 * Walks until the face closes and returns false if the scout traverses v→u on the way,
		 * meaning the reverse edge lies on this same face.
		 */
		public boolean comfirm(Node u, Node v) {
			boolean legitimate = true;

			do {
				if (curr_ == u && prev_ == v) {
					legitimate = false;
					break;
				}
				advance();
			} while (!done());

			return legitimate;
		}

		public boolean done() {
			return curr_ == start_ && prev_ == startPrev_;
		}

		protected void move(Node n) {
			hops_++;
			prev_ = curr_;
			curr_ = n;
			PostOffice.instance().addPacket();
		}

		public int steps() {
			return hops_;
		}
		/**
		 * prev_ scores angle 0 and is skipped, so it is returned only when no other neighbor has a
		 * positive angle, turning the walk back at a dead end.
		 */
		protected Node next() {
			List<Node> neighborhood = curr_.neighborhood();
			Node rtn = prev_;
			double minAngle = Double.MAX_VALUE;
			// select the next counter clock-wise neighbor
			for (Node n : neighborhood) {
				float angle = getCCWAngle(prev_, curr_, n);
				if (angle > 0 && angle < minAngle) {
					minAngle = angle;
					rtn = n;
				}
			}
			return rtn;
		}
	}

	protected void moveTo(Node n) {
		_hops++;
		previous_ = _current;
		_current = n;
		PostOffice.instance().addPacket();
	}

	/**
	 * Same selection rule as BMScout.next, applied at the message's own position.
	 */
	protected Node bestNeighbor() {
		List<Node> neighborhood = _current.neighborhood();
		Node rtn = previous_;
		double minAngle = Double.MAX_VALUE;
		// select the next counter clock-wise neighbor
		for (Node n : neighborhood) {
			float angle = getCCWAngle(previous_, _current, n);
			if (angle > 0 && angle < minAngle) {
				minAngle = angle;
				rtn = n;
			}
		}
		return rtn;
	}

	/**
	 * Here prev scores 2π instead of 0, so it still wins only when no other neighbor has a smaller
	 * clockwise angle.
	 */
	protected Node bestCWNeighbor() {
		List<Node> neighborhood = _current.neighborhood();
		Node rtn = previous_;
		double minAngle = Double.MAX_VALUE;
		// select the next clock-wise neighbor
		for (Node n : neighborhood) {
			float angle = getCWAngle(previous_, _current, n);
			if (angle > 0 && angle < minAngle) {
				minAngle = angle;
				rtn = n;
			}
		}
		return rtn;
	}

	/**
	 * Subtracts pt's atan2 bearing from p_ from the eastward bearing and wraps the result into [0,
	 * 2π); a pt with bearing π/2 gives 3π/2.
	 */
	protected float getDirection(ImaginaryNode pt) {
		// line segment to East of p_
		float c_x = p_.x() + 50;
		float c_y = p_.y();

		double angle = Math.atan2(c_y - p_.y(), c_x - p_.x())
				- Math.atan2(pt.y() - p_.y(), pt.x() - p_.x());

		if (angle < 0) {
			angle = (2 * Math.PI) + angle;
		}

		return (float) angle;
	}

	/**
	 * Rotation at b from ray b→a to ray b→c, found as a difference of atan2 bearings wrapped into
	 * [0, 2π); a (1,0), b (0,0), c (0,1) gives π/2.
	 */
	protected float getCCWAngle(Node a, Node b, Node c) {
		double angle = Math.atan2(c.y() - b.y(), c.x() - b.x())
				- Math.atan2(a.y() - b.y(), a.x() - b.x());

		if (angle < 0) {
			angle = (2 * Math.PI) + angle;
		}

		return (float) angle;
	}

	protected float getCWAngle(Node a, Node b, Node c) {
		return (float) (2 * Math.PI - getCCWAngle(a, b, c));
	}

	/**
	 * Folds the rotation into [0, π], the unsigned angle between the rays.
	 */
	protected float getAngle(Node a, Node b, Node c) {
		double angle = getCCWAngle(a, b, c);
		if (angle > Math.PI) {
			angle = (2 * Math.PI) - angle;
		}
		return (float) angle;
	}

	/**
	 * Returns the foot of the perpendicular from p_ to line uv, or the endpoint nearer p_ when the
	 * foot lies outside the segment. For example, u (0,0), v (4,4) and p_ (4,0) give m 1, m_p
	 * -1, b_p 4 and the point (2,2).
	 */
	protected ImaginaryNode getPt(Node u, Node v) {
		double m, m_p, b, b_p, x_pt, y_pt;

		// slope of uv
		m = (v.y() - u.y()) / (v.x() - u.x());

		// y-intercept of uv
		b = u.y() - (m * u.x());

		// slope of perpendicular of uv
		m_p = (1 / m) * -1;

		// y-intercept of perpendicular of uv through p_
		b_p = p_.y() - (m_p * p_.x());

		// intersection of uv and perpendicular of uv through p_
		x_pt = (b_p - b) / (m - m_p);
		y_pt = ((m * x_pt) + b);

		// a vertical or horizontal uv leaves one of the slopes infinite
		if (u.x() == v.x()) {
			x_pt = u.x();
			y_pt = p_.y();
		} else if (u.y() == v.y()) {
			x_pt = p_.x();
			y_pt = u.y();
		}

		// if point isn't on the line segment, check endpoints
		if (!(Math.min(u.x(), v.x()) <= x_pt && x_pt <= Math.max(u.x(), v.x())
				&& Math.min(u.y(), v.y()) <= y_pt && y_pt <= Math.max(u.y(), v.y()))) {
			if (u.distance(p_) < v.distance(p_)) {
				x_pt = u.x();
				y_pt = u.y();
			} else {
				x_pt = v.x();
				y_pt = v.y();
			}
		}

		return new ImaginaryNode(x_pt, y_pt);
	}

	/**
	 * Ranks a directed edge lexicographically: distance from p_ to the edge's nearest point, that
	 * point's direction around p_, then the unsigned and the CCW angle at u from p_ to v.
	 */
	class Key {

		float first_, second_, third_, fourth_;
		Node u_, v_;

		public Key(Node u, Node v) {
			ImaginaryNode pt = getPt(u, v);
			first_ = pt.distance(p_);
			second_ = getDirection(pt);
			third_ = getAngle(p_, u, v);
			fourth_ = getCCWAngle(p_, u, v);
			u_ = u;
			v_ = v;
		}

		/**
		 * Decides at the first field that differs and returns true when this key is lower or all
		 * fields are equal.
		 */
		public boolean compare(Key key) {
			if (first_ != key.first_)
				return first_ <= key.first_;
			if (second_ != key.second_)
				return second_ <= key.second_;
			if (third_ != key.third_)
				return third_ <= key.third_;
			if (fourth_ != key.fourth_)
				return fourth_ <= key.fourth_;
			return true;
		}

		public Node u() {
			return u_;
		}

		public Node v() {
			return v_;
		}

		public String toString() {
			return "[" + Integer.toString(u_.id()) + ", "
					+ Integer.toString(v_.id()) + "] => {"
					+ Float.toString(first_) + ", " + Float.toString(second_)
					+ ", " + Float.toString(third_) + ", "
					+ Float.toString(fourth_) + "}";
		}
	}

	public static void increaseStep(double amount) {
		steps_ += amount;
	}

	/**
	 * Holds -1 from setCastingArea until the last target is visited.
	 */
	public static double latency() {
		return latency_;
	}

	public static void setLoss(double loss) {
		loss_ = loss;
	}

	/**
	 * castArea_ starts null, so this needs setCastingArea first.
	 */
	public static boolean inArea(Node n) {
		return castArea_.contains(n.point());
	}

	@Override
	public void visPaint(Graphics g) {
		// Draws p_ and the area outline over the base drawing; both p_ and castArea_ must already
		// be set.
		super.visPaint(g);

		p_.paint(g, Color.magenta);

		g.setColor(Color.cyan);
		g.drawRect((int) castArea_.getX(), (int) castArea_.getY(),
				(int) castArea_.getWidth(), (int) castArea_.getHeight());

		canvas().repaint();
	}

	@Override
	public void processKeyReleased(KeyEvent e) {
		super.processKeyReleased(e);
	}

	public static void addTarget(Node n) {
		castTargets_.add(n);
	}

	public static boolean delivered() {
		return castTargets_.isEmpty();
	}

	public static Rectangle2D castArea() {
		return castArea_;
	}

	public static int castSize() {
		return castTargets_.size();
	}

	public static int visited() {
		return visited_.size();
	}

	public static int broadcasts() {
		return broadcasts_;
	}

	/**
	 * P shows -1 while previous_ is still unset.
	 */
	public String toString() {
		String str = "S: " + Integer.toString(_source.id()) + ", P: "
				+ Integer.toString(previous_ == null ? -1 : previous_.id())
				+ ", C: " + Integer.toString(_current.id()) + ", D: {";
		for (Node dest : castTargets_) {
			str += Integer.toString(dest.id()) + " ";
		}
		str += "}";
		return str;
	}

	/**
	 * Builds a new point from castArea_ on every call.
	 */
	public static ImaginaryNode areaCenter() {
		return new ImaginaryNode(castArea_.getCenterX(),
				castArea_.getCenterY());
	}
}
