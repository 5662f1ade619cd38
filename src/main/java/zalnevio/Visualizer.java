/*
 * Builds a window that paints either a bare graph or a traversal algorithm's view of its graph.
 * Both public constructors lead to the private one, which sizes the panel from the node
 * coordinates. For an algorithm it also hands over the panel and forwards each key release, so
 * every step is followed by a repaint.
 */
package zalnevio;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * A window that shows a graph, or an algorithm that a key release advances one step.
 */
public class Visualizer {

    private static final int margin_ = 20;
    private final JFrame frame_;

    public Visualizer(Graph graph) {
        this(graph, null);
    }

    public Visualizer(TraversalAlgorithm algorithm) {
        this(algorithm._container, algorithm);
    }

    private Visualizer(Graph graph, TraversalAlgorithm algorithm) {
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (algorithm == null)
                    graph.visPaint(g);
                else
                    algorithm.visPaint(g);
            }
        };
        // Sizes run from the origin to the largest x and y: nodes reaching 480 and 495 give a 500
        // by 515 panel, and no nodes give 20 by 20.
        float width = 0, height = 0;
        for (Node n : graph.nodes()) {
            width = Math.max(width, n.x());
            height = Math.max(height, n.y());
        }
        panel.setPreferredSize(new Dimension((int) width + margin_, (int) height + margin_));

        frame_ = new JFrame(algorithm == null ? "Graph" : algorithm.name());
        frame_.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame_.add(panel);
        frame_.pack();
        if (algorithm != null) {
            // processKeyReleased repaints through canvas(), so the algorithm must hold this panel
            // before any key arrives.
            algorithm._canvas = panel;
            frame_.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    algorithm.processKeyReleased(e);
                }
            });
        }
    }

    /** Shows the window and returns at once. */
    public void begin() {
        frame_.setVisible(true);
    }
}
