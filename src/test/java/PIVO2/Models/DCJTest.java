/*
 * Checks the DCJ model: each case of dcjOperation on a two-chromosome genome, that a random
 * mutation lands one step away, distances on hand-worked pairs, the candidates generateCandidates
 * adds at each neighbour-generation level, and BreakpointDistance's private self-checks through
 * reflection.
 */
package PIVO2.Models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

import java.io.StringReader;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class DCJTest {

    /**
     * JUnit's default per-method lifecycle gives each test a new DCJ, so a neighbour-generation
     * setting does not carry over between tests.
     */
    private final DCJ dcj = new DCJ();

    /** Applies one operation on the indices of two extremities of "1 2 $ 3 4 $". */
    private void assertOperation(int extremityA, int extremityC, int type, String expected) {
        Genome genome = new Genome("1 2 $ 3 4 $");
        // Extremities are turned into adjacency indices, the form dcjOperation takes.
        assertEquals(type, dcj.dcjOperation(genome, Genome.getAdjacencyIndexByExtremity(extremityA), Genome.getAdjacencyIndexByExtremity(extremityC)));
        assertEquals(new Genome(expected), genome);
    }

    @Test
    void eachOperationType() {
        // Extremity -1 is the left end of gene 1 and 4 the right end of gene 4, both telomeres, so
        // case 1 joins the chromosomes end to start.
        assertOperation(-1, 4, 1, "3 4 1 2 $");
        assertOperation(1, -3, 2, "1 3 4 $ 2 $");
        assertOperation(-1, 3, 3, "3 1 2 $ 4 $");
        // Adjacencies 1~-2 and 3~-4 are swapped into 1~-4 and -2~3, exchanging the chromosome
        // tails.
        assertOperation(1, 3, 4, "1 4 $ 3 2 $");
        // -2 is the extremity adjacent to 1, so both name one adjacency, which is cut into two
        // telomeres.
        assertOperation(1, -2, 4, "1 $ 2 $ 3 4 $");

        for (int i = 0; i < 20; i++) {
            // A fresh random genome each pass; a copy is mutated so the two can be compared.
            Genome genome = new Genome(Genome.generateRandomGenomeString(6, 2));
            Genome mutated = new Genome(genome);
            dcj.mutate(mutated);
            assertEquals(1, dcj.distance(genome, mutated));
        }
    }

    @Test
    void distanceCountsCyclesAndOddPaths() {
        // Reading a linear chromosome backwards keeps every adjacency, so the distance is 0.
        assertEquals(0, dcj.distance(new Genome("1 2 3 $"), new Genome("-3 -2 -1 $")));
        assertEquals(1, dcj.distance(new Genome("1 2 @"), new Genome("1 2 $")));
        assertEquals(1, dcj.distance(new Genome("1 $ 2 $"), new Genome("1 2 $")));
        // Splitting the circle costs 1, turning 6 7 into 7 6 costs 2 (no cycle, no odd path).
        assertEquals(3, dcj.distance(new Genome("1 3 -4 $ 5 2 @ 6 7 $"), new Genome("1 3 -4 $ 5 @ 2 @ 7 6 $")));
        // Gene counts 2 and 3 differ, which distance refuses.
        assertThrows(RuntimeException.class, () -> dcj.distance(new Genome("1 2 $"), new Genome("1 2 3 $")));
    }

    /**
     * Bit 1 adds the descendants' candidates, bit 2 the parents'; every internal node has its own
     * genome and its DCJ neighbours, these with break/join arrays.
     */
    @Test
    void neighbourGenerationLevels() throws Exception {
        Phylogeny phylogeny = new Phylogeny();
        phylogeny.parseTree(new StringReader("((A,B),C)"));
        // Nodes in parse order: A, B, A-B, C, the root.
        String[] genomes = {"1 -2 3 4 $", "1 2 -3 4 $", "1 -2 3 4 $", "1 2 3 $ 4 $", "1 2 3 $ 4 $"};
        for (int n = 0; n < genomes.length; n++) {
            phylogeny.getNodes().get(n).setGenome(new Genome(genomes[n]));
        }
        // The first internal node is the A-B node, a child of the root.
        PhylogenyNode child = phylogeny.getInternalNodes().get(0);
        PhylogenyNode root = phylogeny.getRoot();
        for (int level = 0; level < 4; level++) {
            dcj.setNeighbourGeneration(level);
            dcj.generateCandidates(phylogeny);
            // Levels 0 to 3 cover every bit combination: bit 1 must put all the child's candidates
            // on the root, bit 2 all the root's on the child.
            assertEquals((level & 1) != 0, root.getCandidates().containsAll(child.getCandidates()), "level " + level);
            assertEquals((level & 2) != 0, child.getCandidates().containsAll(root.getCandidates()), "level " + level);
            // Leaves keep only their own genome at every level.
            assertEquals(1, phylogeny.getLeaves().get(0).getCandidateSize());
        }
        dcj.setNeighbourGeneration(0);
        dcj.generateCandidates(phylogeny);
        // The root's own genome comes first and carries no break/join arrays; every later
        // candidate is a neighbour one operation away with arrays.
        assertEquals(root.getGenome(), root.getCandidate(0));
        assertFalse(root.isCandidateDiff(0));
        // Joining the root's two chromosomes gives this neighbour.
        assertTrue(root.getCandidates().contains(new Genome("1 2 3 4 $")));
        for (int c = 1; c < root.getCandidateSize(); c++) {
            assertEquals(1, dcj.distance(root.getGenome(), root.getCandidate(c)));
            assertTrue(root.isCandidateDiff(c));
        }
    }

    /** What BreakpointDistance.main checks, on small genomes. */
    @Test
    void breakpointDistanceSelfChecksPass() throws Exception {
        for (String check : new String[] {"testing1vs1", "testing1vsMany", "testingManyvsMany"}) {
            Method method = BreakpointDistance.class.getDeclaredMethod(check, int.class);
            method.setAccessible(true);
            // Each private static check is called with 8 and must return true; the check's name is
            // the failure message.
            assertTrue((Boolean) method.invoke(null, 8), check);
        }
    }
}
