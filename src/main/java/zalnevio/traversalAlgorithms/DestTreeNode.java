package zalnevio.traversalAlgorithms;

import zalnevio.Node;

import java.util.ArrayList;

/**
 * A node of LGS's destination tree.
 */
public class DestTreeNode {

    Node destination;
    ArrayList<DestTreeNode> children = new ArrayList<>();

    public DestTreeNode(Node d) {
        destination = d;
    }
}
