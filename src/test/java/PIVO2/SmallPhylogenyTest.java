/*
 * Tests small-phylogeny search on the three-leaf tree that star() builds. Each search writes
 * genomes into the nodes of the tree it is given, so every test builds a fresh tree. The callback
 * records each reported score or solution, and the log returned by getLog() records the rounds.
 * The tests cover simple and randomized search, the chromosome penalty, tabu and plateau walks,
 * and JoinSolutionsCandidateGenerator reading results that PIVO2_2 saved under a job folder.
 */
package PIVO2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import PIVO2.Candidates.CandidateGenerator;
import PIVO2.Candidates.JoinSolutionsCandidateGenerator;
import PIVO2.Models.DCJ;
import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * On ((A,B),C) with A, B and C one DCJ each from M and two from each other, the optimum is 3:
 * A-B holds M, the root M or C. The first solution, from the leaf genomes alone, scores 4.
 */
class SmallPhylogenyTest {

    /**
     * The median named in the class comment, and the genome of one optimal tree's internal nodes.
     */
    private static final Genome M = new Genome("1 2 3 4 5 6 $");
    /**
     * Equal to leaf C's loaded genome, which is the second root allowed at the optimum.
     */
    private static final Genome C = new Genome("1 2 3 4 5 $ 6 $");

    private static Phylogeny star() throws IOException {
        Phylogeny phylogeny = new Phylogeny();
        // Branch lengths are dropped.
        phylogeny.parseTree(new StringReader("((A:12.5,B:3):10,C:0.25);"));
        // The input has a genome on its header line, a genome on the line after its header, and a
        // # line. The tests need all three leaves to load as written.
        phylogeny.loadGenomes(new StringReader(">A 1 -2 3 4 5 6 $\n>B\n1 2 3 -4 5 6 $\n# C\n>C 1 2 3 4 5 $ 6 $\n"));
        return phylogeny;
    }

    private static String[] logLines(SmallPhylogeny search) {
        // Each log line holds a round number and a score, such as "1 3.0".
        return search.getLog().trim().split("\n");
    }

    @Test
    void simpleSearchFindsTheOptimum() throws IOException {
        // Both distance modes must report the same scores and reach the same tree.
        for (boolean efficient : new boolean[] {false, true}) {
            Phylogeny phylogeny = star();
            SmallPhylogeny search = new SmallPhylogeny(new DCJ(), phylogeny);
            search.setUseEfficientDistance(efficient);
            List<Float> scores = new ArrayList<>();
            search.simpleSearch(5, (score, solution) -> scores.add(score));
            // Exactly two reports: the start from the leaf genomes scoring 4, then the optimum at
            // 3. No later round within the 5 is reported.
            assertEquals(Arrays.asList(4f, 3f), scores);
            assertEquals(3, phylogeny.getScore(new DCJ()));
            assertEquals(M, phylogeny.getInternalNodes().get(0).getGenome());
            // Leaf C still holds its first candidate, so the search changes only internal nodes.
            assertEquals(phylogeny.getLeaves().get(2).getCandidate(0), phylogeny.getLeaves().get(2).getGenome());
        }
    }

    @Test
    void randomizedSearchReachesEveryOptimum() throws IOException {
        Set<Genome> roots = new HashSet<>();
        // Forty randomized runs, so that both optimal roots, M and C, turn up.
        for (int run = 0; run < 40; run++) {
            Phylogeny phylogeny = star();
            new SmallPhylogeny(new DCJ(), phylogeny).randomizedSearch(1, (score, solution) -> { });
            assertEquals(3, phylogeny.getScore(new DCJ()));
            roots.add(phylogeny.getRoot().getGenome());
        }
        assertEquals(new HashSet<>(Arrays.asList(M, C)), roots);
    }

    @Test
    void chromosomePenaltyCountsInTheScore() throws IOException {
        SmallPhylogeny search = new SmallPhylogeny(new DCJ(), star());
        search.setChromosomePenalty(new PIVO2.ChromosomePenalty.ChromosomePenalty_C());
        List<Float> scores = new ArrayList<>();
        search.simpleSearch(5, (score, solution) -> scores.add(score));
        // Each internal genome has a linear chromosome, the root C even two.
        assertEquals(Arrays.asList(6f, 5f), scores);
    }

    /**
     * Without tabu the root keeps its genome and a plateau round scores 3 again; with tabu the
     * remembered genomes cost 1/6 more, so the root moves to the other optimum.
     */
    @Test
    void plateauWalkAndTabuChangeTheRounds() throws IOException {
        for (boolean tabu : new boolean[] {false, true}) {
            Phylogeny phylogeny = star();
            SmallPhylogeny search = new SmallPhylogeny(new DCJ(), phylogeny);
            if (tabu) {
                TabuSearch tabuSearch = new TabuSearch();
                tabuSearch.setPenalty(1f / 6);
                search.setTabuSearch(tabuSearch);
            }
            Genome[] reported = new Genome[1];
            // Keeps the root genome of the last reported solution, which is compared below with
            // the root the tree ends with.
            search.simpleSearch(10, (score, solution) -> reported[0] = solution.getRoot().getGenome());
            String[] log = logLines(search);
            assertEquals(2, log.length);
            assertEquals("1 3.0", log[0]);
            // substring(2) drops the round number and its space, so "2 3.1666667" parses as 3 +
            // 1/6.
            assertEquals(tabu ? 3 + 1f / 6 : 3f, Float.parseFloat(log[1].substring(2)), 1e-5);
            // Only with tabu does the root left in the tree differ from the reported one.
            assertEquals(tabu, !reported[0].equals(phylogeny.getRoot().getGenome()));
        }

        SmallPhylogeny search = new SmallPhylogeny(new DCJ(), star());
        // A plateau walk of 2 allows two more unimproved rounds, giving 4 log lines where the
        // default gives 2.
        search.setPlateauWalk(2);
        search.simpleSearch(10, (score, solution) -> { });
        assertEquals(4, logLines(search).length);
    }

    @Test
    void joinSolutionsAddsTheBestSavedResults(@TempDir File dir) throws IOException {
        String job = new File(dir, "job").getPath();
        Phylogeny phylogeny = star();
        // Leaves keep their loaded genomes and every internal node gets M, so this tree scores 3.
        for (PhylogenyNode node : phylogeny.getNodes()) {
            node.setGenome(node.isLeaf() ? node.getCandidate(0) : M);
        }
        DCJ dcj = new DCJ();
        PIVO2_2 handler = new PIVO2_2(job, dcj);
        handler.smallPhylogenyResult(3, phylogeny);
        // Putting leaf A's genome in each internal node gives the worse solution, saved with score
        // 4.
        Genome worse = phylogeny.getLeaves().get(0).getGenome();
        for (PhylogenyNode node : phylogeny.getInternalNodes()) {
            node.setGenome(worse);
        }
        handler.smallPhylogenyResult(4, phylogeny);
        // Passed over: a tree file, and a result lacking the internal nodes of this tree.
        try (PrintWriter out = new PrintWriter(new File(job, "tree_0.txt"))) {
            out.print("((A,B),C)");
        }
        try (PrintWriter out = new PrintWriter(new File(job, "result_0_1.txt"))) {
            out.print(">A\n1 2 3 4 5 6 $\n>B\n1 2 3 4 5 6 $\n>C\n1 2 3 4 5 6 $\n");
        }

        // With count 1 only the best saved result (M) becomes a candidate. With count 2 the
        // score-4 genome is added after it.
        for (int count = 1; count <= 2; count++) {
            CandidateGenerator.clearCandidates(phylogeny);
            new JoinSolutionsCandidateGenerator(count, job, dcj).generateCandidates(phylogeny);
            for (PhylogenyNode node : phylogeny.getInternalNodes()) {
                assertEquals(count == 1 ? Arrays.asList(M) : Arrays.asList(M, worse), node.getCandidates());
            }
        }
        CandidateGenerator.clearCandidates(phylogeny);
        // A job folder that does not exist yields no candidates and throws nothing.
        new JoinSolutionsCandidateGenerator(1, new File(dir, "none").getPath(), dcj).generateCandidates(phylogeny);
        assertEquals(0, phylogeny.getRoot().getCandidateSize());
    }
}
