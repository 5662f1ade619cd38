package zalnevio.planarization;

import zalnevio.Node;

import java.awt.geom.Rectangle2D;

/**
 * The Gabriel test for links with at least one end inside the area; other links stay.
 */
public class PartialGG extends GabrialGraph {

    private final Rectangle2D area_;

    public PartialGG(Rectangle2D area) {
        area_ = area;
    }

    @Override
    public boolean drops(Node u, Node v) {
        return (area_.contains(u.point()) || area_.contains(v.point())) && super.drops(u, v);
    }
}
