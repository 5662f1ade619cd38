/*
 * Tests routing algorithms on fixed graphs (cup, ladder and coordinate lists given to Graphs.of as
 * x, y pairs) and on random Gabriel-planarized CFRGraphs. Single-walk algorithms such as SHORTEST,
 * GFG, GOAFR and FACE are stepped directly with advance until done. Message-based ones are
 * generated into the PostOffice singleton, reset before each test, and drained by run, which can
 * also tick a static step counter each round. Targets are handed over through static
 * setCastingTargets calls and the outcome is read back through static castSize, delivery, latency
 * and delivered, so tests set them before each run.
 */
package zalnevio.traversalAlgorithms;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import zalnevio.Graph;
import zalnevio.Graphs;
import zalnevio.Node;
import zalnevio.TraversalAlgorithm;
import zalnevio.Visualizer;
import zalnevio.graph.CFRGraph;
import zalnevio.graph.StaticGraph;
import zalnevio.node.CFRNode;
import zalnevio.node.ImaginaryNode;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

class AlgorithmsTest {

    private final PostOffice po_ = PostOffice.instance();

    @BeforeEach
    void reset() {
        po_.reset();
    }

    /**
     * Runs the breadth-first SHORTEST walk to completion; its hop count is the baseline other
     * algorithms must not beat, and it is -1 when d cannot be reached.
     */
    private static int shortest(Graph g, Node s, Node d) {
        SHORTEST sp = new SHORTEST(g, s, d);
        while (!sp.done())
            sp.advance();
        return sp.hops();
    }

    /** Advances the PostOffice until it is empty, one step a round; returns the round that met done. */
    private int run(Runnable step, BooleanSupplier delivered) {
        // deliveredAt stays -1 unless the delivered check turns true after some round; the
        // 10000-round cap ends a run that never empties, and the assertion then fails it. The step
        // hook runs before each advance, so a hook like increaseStep(1) makes the static step
        // count equal the round number.
        int rounds = 0, deliveredAt = -1;
        while (!po_.isEmpty() && rounds < 10000) {
            step.run();
            po_.advance();
            rounds++;
            if (deliveredAt < 0 && delivered.getAsBoolean())
                deliveredAt = rounds;
        }
        assertTrue(po_.isEmpty(), "the PostOffice empties");
        return deliveredAt;
    }

    /** Random planarized graphs with node 0 and a node connected to it. */
    private static void onRandomGraphs(java.util.function.BiConsumer<StaticGraph, Node> check) {
        // Each graph is checked once, with the first node other than node 0 that node 0 can reach;
        // a graph with no such node is skipped.
        for (int i = 0; i < 20; i++) {
            StaticGraph g = new CFRGraph(6, 500, 500, Graphs.CC);
            g.planarize(Graphs.GG);
            Node s = g.nodes().get(0);
            for (Node d : g.nodes())
                if (d != s && g.isConnected(s, d)) {
                    check.accept(g, d);
                    break;
                }
        }
    }

    private static void assertArrives(TraversalAlgorithm m, Graph g, Node d) {
        int steps = 0;
        // The 100000-step cap stops a walk that never finishes; the following assertion then
        // fails.
        while (!m.done() && steps++ < 100000)
            m.advance();
        assertTrue(m.done() && m.successful());
        // The lower bound is measured from node 0, so m must have started at node 0.
        assertTrue(m.hops() >= shortest(g, g.nodes().get(0), d));
    }

    @Test
    void shortestCountsBreadthFirstHops() {
        Graph g = Graphs.cup();
        List<Node> n = g.nodes();
        assertEquals(9, shortest(g, n.get(0), n.get(9)));
        assertEquals(0, shortest(g, n.get(3), n.get(3)));
        // Nodes 0 and 1 sit 40 apart while node 2 is far off at (400, 400), so node 2 is
        // unreachable and SHORTEST reports -1.
        Graph apart = Graphs.of(100, 100, 140, 100, 400, 400);
        assertEquals(-1, shortest(apart, apart.nodes().get(0), apart.nodes().get(2)));
    }

    @Test
    void gfgGoesRoundTheCupAndArrives() {
        Graph g = Graphs.cup();
        GFG m = new GFG(g, g.nodes().get(0), g.nodes().get(9), Graphs.GG);
        // After a single step from node 0 on the cup, toString already reports face mode.
        m.advance();
        assertTrue(m.toString().endsWith("Mode: Face"));
        assertArrives(m, g, g.nodes().get(9));
        assertEquals(9, m.hops());
        onRandomGraphs((r, d) -> assertArrives(new GFG(r, r.nodes().get(0), d, Graphs.GG), r, d));
    }

    @Test
    void goafrGoesRoundTheCupAndArrives() {
        Graph g = Graphs.cup();
        GOAFR m = new GOAFR(g, g.nodes().get(0), g.nodes().get(9), Graphs.GG);
        assertArrives(m, g, g.nodes().get(9));
        assertEquals(9, m.hops());
        onRandomGraphs((r, d) -> assertArrives(new GOAFR(r, r.nodes().get(0), d, Graphs.GG), r, d));
    }

    @Test
    void dFloodReachesEveryConnectedTarget() {
        Graph g = Graphs.ladder();
        List<Node> n = g.nodes();
        // Targets are set through CFRG and the remaining count is read through DFlood, so both
        // share the same static target set.
        CFRG.setCastingTargets(new ArrayList<>(List.of(n.get(5), n.get(6), n.get(7))));
        DFlood m = (DFlood) po_.generate(new DFlood(g, n.get(0), n.get(7), Graphs.GG));
        m.initiate();
        run(() -> { }, () -> false);
        assertEquals(0, DFlood.castSize());
    }

    @Test
    void gmpDeliversThroughItsSprinterAndSetsLatency() {
        Graph g = Graphs.cup();
        List<Node> n = g.nodes();
        GMP.setCastingTargets(new ArrayList<>(List.of(n.get(5), n.get(9))));
        GMP m = (GMP) po_.generate(new GMP(g, n.get(0), Graphs.GG, 50));
        m.initiate();
        // The step counter ticks once per round, so at is the round on which the last target was
        // reached.
        int at = run(() -> GMP.increaseStep(1), () -> GMP.castSize() == 0);
        assertTrue(GMP.delivered());
        // Latency equals that round divided by 9, the hop count from node 0 to node 9 on the cup.
        assertEquals(at / 9.0, GMP.latency());
    }

    @Test
    void aGmpPerimeterCopyLeftWithOneDestinationMovesOn() {
        Graph g = Graphs.cup();
        List<Node> n = g.nodes();
        GMP.setCastingTargets(new ArrayList<>(List.of(n.get(9))));
        // A perimeter copy, as GMP makes one, at node 8 with node 9 as its only destination.
        GMP m = new GMP(g, n.get(8), new ArrayList<>(List.of(new ImaginaryNode(n.get(9)))), Graphs.GG, 50);
        // Sets the perimeter flag directly, since this copy is built by hand rather than spawned
        // by another GMP.
        m.perimeter_ = true;
        po_.generate(m);
        // Fails the test after five seconds should the copy keep the PostOffice busy, instead of
        // waiting on the round cap.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> run(() -> { }, () -> false));
        assertTrue(GMP.delivered());
    }

    @Test
    void aPivotAtTheCurrentNodeHandsOnEveryChild() {
        Graph g = Graphs.cup();
        List<Node> n = g.nodes();
        ArrayList<Node> targets = new ArrayList<>(List.of(n.get(1), n.get(2)));
        // The root and its only child both sit at node 0, and the child's children are the two
        // targets, so the pivot is at the current node.
        StNode root = new StNode(n.get(0));
        StNode here = new StNode(n.get(0));
        for (Node t : targets)
            here.addChild(new StNode(t));
        root.addChild(here);

        po_.generate(new GMP_dev(g, n.get(0), targets, 50, Graphs.GG, root));
        GMP_dev.setCastingTargets(targets);
        run(() -> { }, () -> false);
        assertEquals(1.0, GMP_dev.delivery());

        // The same tree and targets are reused for GMP_backup; the previous run has emptied the
        // PostOffice, so this run starts clean.
        po_.generate(new GMP_backup(g, n.get(0), targets, 50, Graphs.GG, root));
        GMP_backup.setCastingTargets(targets);
        run(() -> { }, () -> false);
        assertEquals(1.0, GMP_backup.delivery());
    }

    @Test
    void gmpBackupDeliversThroughItsSprinterAndSetsLatency() {
        Graph g = Graphs.cup();
        List<Node> n = g.nodes();
        // Both are stuck at node 0: the sprinter takes them to node 8 and hands 9 on from there.
        ArrayList<Node> targets = new ArrayList<>(List.of(n.get(8), n.get(9)));
        GMP_backup.setCastingTargets(targets);
        po_.generate(new GMP_backup(g, n.get(0), targets, 50, Graphs.GG));
        int at = run(() -> GMP_backup.increaseStep(1), () -> GMP_backup.castSize() == 0);
        assertTrue(GMP_backup.delivered());
        assertEquals(1.0, GMP_backup.delivery());
        assertEquals(at / 9.0, GMP_backup.latency());
    }

    @Test
    void gmpsDeliversToEveryTarget() {
        Graph g = Graphs.ladder();
        List<Node> n = g.nodes();
        ArrayList<Node> targets = new ArrayList<>(List.of(n.get(2), n.get(5), n.get(7)));
        GMPs m = new GMPs(g, n.get(0), targets, 50, Graphs.GG);
        m.setCastingTargets(targets);
        po_.generate(m);
        m.initiate();
        int at = run(() -> GMPs.increaseStep(1), () -> GMPs.castSize() == 0);
        assertTrue(GMPs.delivered());
        assertEquals(1.0, GMPs.delivery());
        // Latency must be positive and no more than the round on which every target was reached.
        assertTrue(GMPs.latency() > 0 && GMPs.latency() <= at);
    }

    @Test
    void gmpsSplitsWhereItsWalkCrossesABranchOfTheTree() {
        // A corridor from node 0 east to node 4, which forks to nodes 5 and 6; the tree's Steiner
        // point lies on the link 3-4, so one message goes to node 4 and splits there.
        Graph g = Graphs.of(60, 250, 100, 250, 140, 250, 180, 250, 220, 250, 230, 205, 230, 295);
        List<Node> n = g.nodes();
        ArrayList<Node> targets = new ArrayList<>(List.of(n.get(5), n.get(6)));
        GMPs m = new GMPs(g, n.get(0), targets, 50, Graphs.GG);
        m.setCastingTargets(targets);
        po_.generate(m);
        m.initiate();
        run(() -> { }, () -> false);
        assertTrue(GMPs.delivered());
        // Four packets carry the message from node 0 to node 4, then one each goes to nodes 5 and
        // 6.
        assertEquals(4 + 1 + 1, po_.packets());
    }

    @Test
    void lgsDeliversToEveryTarget() {
        Graph g = Graphs.cup();
        List<Node> n = g.nodes();
        LGS m = new LGS(g, n.get(0), Graphs.GG);
        m.setCastingTargets(new ArrayList<>(List.of(n.get(9), n.get(4))));
        po_.generate(m);
        m.initiate();
        int at = run(() -> LGS.increaseStep(1), () -> LGS.castSize() == 0);
        assertTrue(LGS.delivered());
        assertEquals(at / 9.0, LGS.latency());

        // From a source with no links nothing is delivered, and the source is no target.
        Graph apart = Graphs.of(100, 100, 300, 300, 340, 300);
        LGS alone = new LGS(apart, apart.nodes().get(0), Graphs.GG);
        alone.setCastingTargets(new ArrayList<>(apart.nodes().subList(1, 3)));
        po_.generate(alone);
        alone.initiate();
        run(() -> { }, () -> false);
        assertEquals(0.0, LGS.delivery());
    }

    @Test
    void forwarderFollowsThePathThatTheTracerInstalled() {
        Graph g = Graphs.ladder();
        List<Node> n = g.nodes();
        CFR.winningPath_ = null;
        ((CFR) po_.generate(new CFR(g, n.get(0), n.get(7), Graphs.GG))).initiate();
        run(() -> { }, () -> false);
        ArrayList<Node> path = CFR.winningPath_;

        // The PostOffice is reset between the CFR run and the Tracer so packet counts start fresh
        // for the forwarding part.
        po_.reset();
        po_.generate(new Tracer(g, new ArrayList<>(path)));
        run(() -> { }, () -> false);
        Forwarder f = (Forwarder) po_.generate(new Forwarder(g, n.get(0), n.get(7)));
        // A second message on the same path arrives, and leaves the PostOffice, in the same round.
        Forwarder other = (Forwarder) po_.generate(new Forwarder(g, n.get(0), n.get(7)));
        // Packets are counted before the forwarders run, so the difference covers only their hops.
        int packets = po_.packets();
        run(() -> { }, () -> false);
        assertTrue(f.successful() && other.successful());
        assertEquals(path.size() - 1, f.hops());
        // Both forwarders cover the same hops, so twice one forwarder's hops packets are sent.
        assertEquals(2 * f.hops(), po_.packets() - packets);
    }

    @Test
    void aCfrNodeDeliversEachMessageIdOnce() {
        Graph g = Graphs.ladder();
        List<Node> n = g.nodes();
        CFRNode d = (CFRNode) n.get(7);
        // Two messages to node 7 are generated, with ids 2 and 1; the three deliver calls below
        // repeat id 2 and give id 1 after it, and throughput comes out at 0.5.
        CFR second = (CFR) po_.generate(new CFR(g, n.get(0), d, d, d, 2, new ArrayList<>(), Graphs.GG));
        CFR first = (CFR) po_.generate(new CFR(g, n.get(0), d, d, d, 1, new ArrayList<>(), Graphs.GG));
        d.deliver(second);
        d.deliver(second);
        d.deliver(first);
        assertEquals(0.5, po_.throughput());
    }

    @Test
    void aShownAlgorithmAdvancesOneStepPerKeyRelease() {
        Graph g = Graphs.cup();
        GOAFR m = new GOAFR(g, g.nodes().get(0), g.nodes().get(9), Graphs.GG);
        // begin shows a window titled "GOAFR+", found below among the visible frames.
        new Visualizer(m).begin();
        Frame window = null;
        for (Frame f : Frame.getFrames())
            if (f.isVisible() && f.getTitle().equals("GOAFR+"))
                window = f;
        assertNotNull(window);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            // Each space-key release advances the walk once and prints one line; twelve releases
            // run past the nine hops to show that further releases keep printing the done line.
            for (int key = 0; key < 12; key++)
                window.dispatchEvent(new KeyEvent(window, KeyEvent.KEY_RELEASED, 0, 0,
                        KeyEvent.VK_SPACE, ' '));
        } finally {
            System.setOut(out);
            // Output is restored and the window disposed in finally, so a failing dispatch leaves
            // neither behind.
            window.dispose();
        }
        // Splitting on \R accepts any line-break sequence.
        String[] lines = printed.toString().split("\\R");
        assertEquals("S: 0, D: 9, C: 1, Mode: Face, p: 0.0, q: 0.0", lines[0]);
        assertEquals("S: 0, D: 9, C: 8, Mode: Greedy", lines[8]);
        assertEquals("Done - 9", lines[9]);
        assertEquals("Done - 9", lines[11]);
        assertEquals(9, m.hops());
    }
}
