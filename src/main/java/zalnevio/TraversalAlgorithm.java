package zalnevio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import javax.swing.JComponent;

/**
 * A message that travels a graph from a source toward a destination, one advance() at a time.
 */
public abstract class TraversalAlgorithm {

    protected Graph _container;
    protected Node _source;
    protected Node _destination;
    protected Node _current;
    protected int _hops = 0;
    /** The panel of the Visualizer that shows this algorithm. */
    JComponent _canvas;

    public TraversalAlgorithm(Graph g, Node s, Node f) {
        _container = g;
        _source = s;
        _destination = f;
        _current = s;
    }

    public abstract void advance();

    /** True once the message has arrived. */
    public boolean done() {
        return successful();
    }

    public boolean successful() {
        return _current.equals(_destination);
    }

    public int hops() {
        return _hops;
    }

    public Node current() {
        return _current;
    }

    public String name() {
        return getClass().getSimpleName();
    }

    public void visPaint(Graphics g) {
        _container.visPaint(g);
        _source.paint(g, Color.blue);
        _destination.paint(g, Color.red);
        _current.paint(g, Color.green);
    }

    public JComponent canvas() {
        return _canvas;
    }

    /** A key released in the window advances the algorithm one step. */
    public void processKeyReleased(KeyEvent e) {
        if (!done())
            advance();
        canvas().repaint();
    }
}
