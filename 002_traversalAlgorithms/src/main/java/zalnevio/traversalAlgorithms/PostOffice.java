package zalnevio.traversalAlgorithms;

import zalnevio.TraversalAlgorithm;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Single shared instance. archive holds the active messages and inbox holds those created during a
 * round. Counters run until reset().
 */
public class PostOffice {

    static PostOffice singleton = new PostOffice();
    private HashSet<TraversalAlgorithm> archive = new HashSet();
    private HashSet<TraversalAlgorithm> inbox = new HashSet();
    private int messagesSent = 0;
    private int packetsSent = 0;
    private int received = 0;

    public static PostOffice instance() {
        return singleton;
    }

    private PostOffice() {
    }

    /**
     * Adds straight to the archive, so it must not be called while advance is iterating it.
     */
    public TraversalAlgorithm generate(TraversalAlgorithm msg) {
        archive.add(msg);
        messagesSent++;
        return msg;
    }

    public void add(TraversalAlgorithm msg) {
        inbox.add(msg);
    }

    public void remove(TraversalAlgorithm message) {
        archive.remove(message);
        inbox.remove(message);
    }

    public void advance() {
        Iterator<TraversalAlgorithm> msg_i = archive.iterator();
        while (msg_i.hasNext()) {
            TraversalAlgorithm msg = msg_i.next();
            msg.advance();
        }

        // Merged only after every message has moved, so copies spawned this round first move in
        // the next one.
        merge();

        msg_i = archive.iterator();
        while (msg_i.hasNext()) {
            TraversalAlgorithm msg = msg_i.next();
            if (msg.done())
                msg_i.remove();
        }

        msg_i = inbox.iterator();
        while (msg_i.hasNext()) {
            TraversalAlgorithm msg = msg_i.next();
            if (msg.done())
                msg_i.remove();
        }
    }

    public boolean deliver(TraversalAlgorithm msg) {
        boolean success = msg.successful();
        if (success)
            received++;

        return success;
    }

    public void addPacket() {
        packetsSent++;
    }

    public int messages() {
        return messagesSent;
    }

    public int packets() {
        return packetsSent;
    }

    public float throughput() {
        // Both ratios are NaN when no message was generated, since 0/0 in float gives NaN.
        return (float) received / (float) messagesSent;
    }

    public float efficiency() {
        return (float) packetsSent / (float) messagesSent;
    }

    public boolean isEmpty() {
        return archive.isEmpty();
    }

    public void reset() {
        archive.clear();
        inbox.clear();
        messagesSent = 0;
        packetsSent = 0;
        received = 0;
    }
    
    /**
     * Inbox messages join the archive; a message present in both is kept once.
     */
    public void merge() {
        archive.addAll(inbox);
        inbox.clear();
    }

    @Override
    public String toString() {
        String stringRep = "/** PO **/\n";
        for (TraversalAlgorithm msg : archive) {
            stringRep += msg.toString() + "\n";
        }

        stringRep += "/** End **/";

        return stringRep;
    }
}
