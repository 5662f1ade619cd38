package zalnevio.traversalAlgorithms;

import zalnevio.TraversalAlgorithm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This single instance holds counters for every algorithm; they keep adding up until reset() is
 * called.
 */
public class PostOffice {
  static PostOffice singleton = new PostOffice();

  private HashSet<TraversalAlgorithm> archive = new HashSet<>();
  private HashSet<TraversalAlgorithm> inbox = new HashSet<>();

  // messages in transit plus delivered
  private int messagesSent = 0;
  // packets sent during all messages
  private int packetsSent = 0;
  // messages received
  private int received = 0;

  public static PostOffice instance() {
    return singleton;
  }

  private PostOffice() {
  }

  /**
   * Only generate() counts a message and puts it straight into the archive. add() only queues a
   * message and counts nothing.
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
    // Algorithms that spawn during advance() use add(), so only the inbox changes; one that removes
    // itself changes the archive, so this round runs over a copy of it.
    Iterator<TraversalAlgorithm> msg_i = new ArrayList<>(archive).iterator();

    while (msg_i.hasNext()) {
      TraversalAlgorithm msg = msg_i.next();
      msg.advance();
    }

    // have to move the messages from inbox to archive after advancing
    // otherwise duplicate messages will be advanced
    merge();

    // remove done messages
    msg_i = archive.iterator();
    while (msg_i.hasNext()) {
      TraversalAlgorithm msg = msg_i.next();
      if (msg.done()) {
        // A message is dropped from both sets once done.
        msg_i.remove();
      }
    }
    msg_i = inbox.iterator();
    while (msg_i.hasNext()) {
      TraversalAlgorithm msg = msg_i.next();
      if (msg.done()) {
        msg_i.remove();
      }
    }
  }

  public boolean deliver(TraversalAlgorithm msg) {
    boolean success = msg.successful();

    if (success) {
      received++;
    }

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
    // Example: 3 received of 4 sent gives 0.75; with none sent the float division yields NaN.
    return (float) received / messagesSent;
  }

  public float efficiency() {
    // Average packets per message, for example 20 packets over 4 messages gives 5.0.
    return (float) packetsSent / messagesSent;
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

  public void merge() {
    archive.addAll(inbox);
    inbox.clear();
  }

  @Override
  public String toString() {
    String stringRep = "/** PO **/\n";
    for (TraversalAlgorithm msg : archive) {
      if (!msg.done()) {
          stringRep += msg.toString() + "\n";
      }
    }
    stringRep += "/** End **/";

    return stringRep;
  }
}
