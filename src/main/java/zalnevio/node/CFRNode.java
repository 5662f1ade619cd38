package zalnevio.node;

import zalnevio.Graph;
import zalnevio.traversalAlgorithms.CFR;
import zalnevio.traversalAlgorithms.PostOffice;

import java.util.HashSet;

public class CFRNode extends StaticNode {
    /**
     * Messages waiting to be processed
     */
    private HashSet<CFR> sendQueue;
    /**
     * id of the last delivered message
     */
    private int lastRcvd_ = 0;
    /**
     * the prefered node of this node
     */
    private CFRNode preference_;
    
    public CFRNode(double x, double y, Graph g) {
        super(x,y,g);
        sendQueue = new HashSet();
    }
    
    /**
     * Discards the first queued message that isMate reports as a mate of the given one and returns
     * true. Returns false when none matches, including on an empty queue.
     */
    public boolean hasMate(CFR message) {
        for(CFR mate: sendQueue) {
            if(mate.isMate(message)) {
                mate.discard();
                return true;
            }
        }
        return false;
    }
    
    /**
     * True whenever any message is still waiting in the queue.
     */
    public boolean hasAssassin() {
        return !sendQueue.isEmpty();
    }
    
    public void receive(CFR message) {
        sendQueue.add(message);
    }
    
    public void send(CFR message) {
        sendQueue.remove(message);
    }
    
    public void deliver(CFR message) {
        // Only ids above lastRcvd_ reach the PostOffice, and each delivery raises it to that id, so
        // a repeated or older message is not delivered again.
        if(message.id() > lastRcvd_) {
            lastRcvd_ = message.id();
            PostOffice.instance().deliver(message);
        }
    }
    
    public CFRNode getPreference() {
        return preference_;
    }
    
    public void setPreference(CFRNode prefered) {
        preference_ = prefered;
    }
}
