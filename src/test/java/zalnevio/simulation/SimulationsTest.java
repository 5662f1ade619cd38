/*
 * Tests the simulation entry points and the routing runs they set up, on fixed graphs from Graphs
 * and on random CFRGraphs. Message-based runs go through the shared PostOffice singleton, which is
 * reset before each test, then drained by calling advance until it is empty. Algorithms such as
 * CFR, BM and GMP_dev keep their results in static fields, so each test clears or sets those
 * before generating a message. Geometry checks rely on links, which lists each undirected link
 * once, and crossings, which counts intersecting pairs. Graph windows are found by title and
 * disposed once checked.
 */
package zalnevio.simulation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import zalnevio.Edge;
import zalnevio.Graphs;
import zalnevio.Node;
import zalnevio.graph.CFRGraph;
import zalnevio.graph.StaticGraph;
import zalnevio.planarization.PartialGG;
import zalnevio.traversalAlgorithms.BM;
import zalnevio.traversalAlgorithms.CFR;
import zalnevio.traversalAlgorithms.GFG;
import zalnevio.traversalAlgorithms.GMP_dev;
import zalnevio.traversalAlgorithms.PostOffice;

import java.awt.Frame;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SimulationsTest {

    /**
     * The same PostOffice instance serves every test, so its queue and packet count would leak
     * between tests without the reset below.
     */
    private final PostOffice po_ = PostOffice.instance();

    @BeforeEach
    void reset() {
        po_.reset();
    }

    /**
     * Taking only u.id() < v.id() keeps one Edge per undirected link, since each link shows up in
     * both endpoints' neighbourhoods.
     */
    private static List<Edge> links(StaticGraph g) {
        List<Edge> links = new ArrayList<>();
        for (Node u : g.nodes())
            for (Node v : u.neighborhood())
                if (u.id() < v.id())
                    links.add(new Edge(u, v));
        return links;
    }

    /**
     * Checks every unordered pair once, so n links cost n(n-1)/2 intersects calls; planarity
     * checks expect a result of 0.
     */
    private static int crossings(List<Edge> links) {
        int crossings = 0;
        for (int i = 0; i < links.size(); i++)
            for (int j = i + 1; j < links.size(); j++)
                if (links.get(i).intersects(links.get(j)))
                    crossings++;
        return crossings;
    }

    /**
     * Returns on the first visible frame titled "Graph" and disposes it, so a later call does not
     * find the same window again.
     */
    private static boolean graphWindowShown() {
        for (Frame f : Frame.getFrames())
            if (f.isVisible() && f.getTitle().equals("Graph")) {
                f.dispose();
                return true;
            }
        return false;
    }

    @Test
    void clusteringSimShowsAGabrielPlanarizedGraph() {
        ClusteringSim.main(new String[0]);
        assertTrue(graphWindowShown());

        StaticGraph g = new CFRGraph(6, 500, 500, Graphs.CC);
        // Records, for each node, whether it is reachable from node 0 before planarizing; the list
        // is later indexed by n.id(), so ids must match list positions.
        List<Boolean> connected = new ArrayList<>();
        for (Node n : g.nodes())
            connected.add(g.isConnected(g.nodes().get(0), n));
        g.planarize(Graphs.GG);
        assertEquals(191, g.nodes().size());
        assertEquals(0, crossings(links(g)));
        // Gabriel planarization may drop links but must not change which nodes node 0 can reach.
        for (Node n : g.nodes())
            assertEquals(connected.get(n.id()), g.isConnected(g.nodes().get(0), n));
    }

    @Test
    void staticSimPlanarizesOnlyTheLinksTouchingItsArea() {
        StaticSim.main(new String[0]);
        assertTrue(graphWindowShown());

        StaticGraph g = new CFRGraph(6, 500, 500, Graphs.CC);
        Rectangle2D area = new Rectangle2D.Double(50, 50, 200, 200);
        // Links with neither endpoint in the area are the ones the partial planarization must
        // leave alone.
        List<Edge> outside = new ArrayList<>();
        for (Edge e : links(g))
            if (!area.contains(e.n1().point()) && !area.contains(e.n2().point()))
                outside.add(e);
        g.planarize(new PartialGG(area));
        List<Edge> inside = new ArrayList<>();
        int kept = 0;
        for (Edge e : links(g))
            if (area.contains(e.n1().point()) || area.contains(e.n2().point()))
                inside.add(e);
            else
                kept++;
        // Only the count of far links is compared, so it shows none were removed, not which ones
        // survive.
        assertEquals(outside.size(), kept);
        assertEquals(0, crossings(inside));
    }

    @Test
    void staticSimCFRFindsAPathFromTheDestinationBackToTheSource() {
        StaticGraph g = Graphs.ladder();
        Node s = g.nodes().get(0), d = g.nodes().get(7);
        // winningPath_ is static; clearing it keeps a path from an earlier test from passing these
        // checks.
        CFR.winningPath_ = null;
        CFR message = (CFR) po_.generate(new CFR(g, s, d, Graphs.GG));
        message.initiate();
        while (!po_.isEmpty())
            po_.advance();
        List<Node> path = CFR.winningPath_;
        // The path is stored from destination back to source, and each consecutive pair must be
        // linked.
        assertSame(d, path.get(0));
        assertSame(s, path.get(path.size() - 1));
        for (int i = 1; i < path.size(); i++)
            assertTrue(path.get(i).neighborhood().contains(path.get(i - 1)));
        assertEquals(4, path.size() - 1);
        // Each hop of the winning path needs at least one packet, so packets cannot be fewer than
        // the hop count.
        assertTrue(po_.packets() >= path.size() - 1);
    }

    @Test
    void staticSimCFRGCoversTheAreaThatGfgLeadsTo() {
        StaticGraph g = Graphs.ladder();
        Node s = g.nodes().get(0);
        // Every ladder node inside the casting area becomes a target; three of them fall inside.
        BM.setCastingArea(190, 160, 80);
        for (Node n : g.nodes())
            if (BM.inArea(n))
                BM.addTarget(n);
        assertEquals(3, BM.castSize());
        GFG messenger = new GFG(g, s, BM.areaCenter(), null);
        // GFG walks toward the area centre only until its current node lies in the area, and its
        // hops are added to BM's step count so latency includes the approach.
        while (!BM.inArea(messenger.current()) && !messenger.done())
            messenger.advance();
        assertTrue(BM.inArea(messenger.current()));
        BM.increaseStep(messenger.hops());
        BM message = (BM) po_.generate(new BM(g, messenger.current(), BM.areaCenter(), Graphs.GG));
        message.initiate();
        while (!po_.isEmpty()) {
            // One step per PostOffice round, so latency is measured in rounds.
            BM.increaseStep(1);
            po_.advance();
        }
        assertEquals(0, BM.castSize());
        assertTrue(BM.latency() > 0);
    }

    @Test
    void staticSimCFRMDeliveryAndLatencyComeFromTheTargetsReached() {
        StaticGraph g = Graphs.cup();
        ArrayList<Node> dests = new ArrayList<>(List.of(g.nodes().get(5), g.nodes().get(9)));
        // Clears the static tree so this run builds its own rather than reusing one left by
        // another test.
        GMP_dev.originTree_ = null;
        po_.generate(new GMP_dev(g, g.nodes().get(0), dests, 50, Graphs.GG));
        GMP_dev.setCastingTargets(dests);
        int rounds = 0;
        while (!po_.isEmpty()) {
            GMP_dev.increaseStep(1);
            po_.advance();
            rounds++;
        }
        assertEquals(1.0, GMP_dev.delivery());
        // The sprinter reaches node 9 on the last round, 9 hops from node 0.
        assertEquals(rounds / 9.0, GMP_dev.latency());

        // Twenty random graphs; destinations are nodes with ids ending in 5 that node 0 can reach,
        // and the round cap only guards against a run that never empties.
        for (int run = 0; run < 20; run++) {
            StaticGraph r = new CFRGraph(5, 500, 500, Graphs.CC);
            r.planarize(Graphs.GG);
            dests.clear();
            for (Node n : r.nodes())
                if (n.id() % 10 == 5 && r.isConnected(r.nodes().get(0), n))
                    dests.add(n);
            po_.reset();
            po_.generate(new GMP_dev(r, r.nodes().get(0), dests, 50, Graphs.GG));
            GMP_dev.setCastingTargets(dests);
            for (rounds = 0; !po_.isEmpty() && rounds < 10000; rounds++)
                po_.advance();
            assertTrue(po_.isEmpty());
            double reached = dests.size() - GMP_dev.castSize();
            // With no destinations delivery is expected to be NaN; JUnit's double assertEquals
            // treats NaN as equal to NaN.
            assertEquals(dests.isEmpty() ? Double.NaN : reached / dests.size(), GMP_dev.delivery());
        }
    }

    @Test
    void debugTestStepsGmpDevOnceAndPrintsItsAverage() {
        // Captures standard output while DebugTest runs; the finally block restores it even if
        // main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            DebugTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(graphWindowShown());
        assertTrue(printed.toString().startsWith("1 / 1" + System.lineSeparator()));
        // The message itself only spawns copies, so its one run makes no hop.
        assertTrue(printed.toString().endsWith("average hops: 0.0" + System.lineSeparator()));
    }
}
