package zalnevio;

import java.awt.Graphics;
import java.util.List;

public interface Graph {

    List<Node> nodes();

    /** Draws every link and node. */
    void visPaint(Graphics g);
}
