package PIVO2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import CaseGenerator.CaseGeneratorTest;
import CaseGenerator.EvolutionGenerator;
import PIVO2.Models.Breakpoint;
import PIVO2.Models.DCJ;
import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchProgramsTest {

    private static final String GENOMES = ">A 1 2 3 4 5 6 7 8 $\n>B 1 -2 3 4 5 6 7 8 $\n"
            + ">C 5 -7 6 8 @ 1 3 2 -4 $\n>D 5 -7 6 8 @ 1 3 2 $ -4 $\n>E 1 -2 3 4 -6 -5 7 8 $\n";

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Writes text to genomes.txt in dir and returns that file. */
    private static File genomeFile(File dir, String text) throws Exception {
        File genomes = new File(dir, "genomes.txt");
        Files.writeString(genomes.toPath(), text);
        return genomes;
    }

    /** The one file in the folder whose name matches the pattern. */
    private static File only(File folder, String pattern) {
        File[] files = folder.listFiles((dir, name) -> name.matches(pattern));
        assertEquals(1, files.length, pattern);
        return files[0];
    }

    /**
     * Each result file ending in suffix holds a genome for every node of the tree, the leaves' as
     * loaded, and the DCJ score in its name; returns how many there are.
     */
    private static int checkResults(File job, String suffix, String tree, Phylogeny loaded) throws Exception {
        File[] results = job.listFiles((dir, name) -> name.startsWith("result_") && name.endsWith(suffix));
        for (File result : results) {
            Map<String, List<String>> genomes = Phylogeny.readGenomeStrings(new FileReader(result));
            Phylogeny phylogeny = new Phylogeny();
            phylogeny.parseTree(new StringReader(tree));
            for (PhylogenyNode node : phylogeny.getNodes()) {
                node.setGenome(new Genome(genomes.get(node.getOrganismName()).get(0)));
            }
            for (PhylogenyNode leaf : loaded.getLeaves()) {
                assertEquals(leaf.getCandidate(0), new Genome(genomes.get(leaf.getOrganismName()).get(0)));
            }
            assertEquals("result_" + phylogeny.getScore(new DCJ()) + "_", result.getName().substring(0, result.getName().indexOf('_', 7) + 1));
        }
        return results.length;
    }

    @Test
    void searchOnAGeneratedCase(@TempDir File dir) throws Exception {
        EvolutionGenerator.main(new String[] {"5", "8", "3", "2"});
        Phylogeny loaded = new Phylogeny();
        String tree = read(new File("evolution/tree.txt")).trim();
        loaded.parseTree(new StringReader(tree));
        loaded.loadGenomes(new FileReader("evolution/leaves.txt"));
        for (String method : new String[] {"random", "simple"}) {
            File job = new File(dir, method);
            String[] args = {"evolution/tree.txt", "evolution/leaves.txt", job.getPath(), method, "3", "neighbour_all",
                    "chromosome_lc", "join_1", "plateau_1", "tabu", "efficient"};
            PIVO2_2.main(args);
            assertTrue(checkResults(job, ".txt", tree, loaded) > 0);
            assertEquals("PIVO args:\n" + String.join(" ", args) + " \n", read(only(dir, method + "_[0-9]+\\.txt")).replace("\r", ""));
            assertTrue(read(only(dir, method + "_[0-9]+_log\\.txt")).startsWith("1 "));
        }
    }

    @Test
    void largeSmallSearchesEachGreedyTree(@TempDir File dir) throws Exception {
        File genomes = genomeFile(dir, GENOMES);
        Phylogeny loaded = new Phylogeny();
        loaded.parseTree(new StringReader("((((A,B),C),D),E)"));
        loaded.loadGenomes(new StringReader(GENOMES));
        File job = new File(dir, "job");
        String[] args = {"2", genomes.getPath(), job.getPath(), "simple", "2", "neighbour_0", "chromosome_all", "join_0",
                "plateau_0", "-", "-"};
        PIVO2LargeSmall.main(args);
        for (int t = 0; t < 2; t++) {
            assertTrue(checkResults(job, "_" + t + ".txt", read(new File(job, "tree_" + t + ".txt")), loaded) > 0);
        }
        assertEquals("PIVO args:\n" + String.join(" ", args) + " \n", read(only(dir, "job_[0-9]+\\.txt")).replace("\r", ""));
        assertTrue(read(only(dir, "job_[0-9]+_log\\.txt")).matches("(?s)tree 0\n1 .*tree 1\n1 .*"));
    }

    /** Adds the leaf set of every node below node to clusters and returns node's. */
    private static Set<String> clusters(PhylogenyNode node, Set<Set<String>> clusters) {
        Set<String> leaves = new HashSet<>();
        if (node.isLeaf()) {
            leaves.add(node.getOrganismName());
        } else {
            leaves.addAll(clusters(node.getLeft(), clusters));
            leaves.addAll(clusters(node.getRight(), clusters));
        }
        clusters.add(leaves);
        return leaves;
    }

    /**
     * A and B, and C and D, differ by one DCJ each and the pairs by many; E lies near A and B. The
     * greedy tree, wherever it is rooted, splits C and D from the rest.
     */
    @Test
    void largePhylogenyBuildsAGreedyTree(@TempDir File dir) throws Exception {
        File genomes = genomeFile(dir, GENOMES);
        String[] lines = CaseGeneratorTest.output(() -> LargePhylogeny.main(new String[] {genomes.getPath()})).trim().split("\\R");
        Phylogeny phylogeny = new Phylogeny();
        phylogeny.parseTree(new StringReader(lines[lines.length - 1]));
        Set<Set<String>> clusters = new HashSet<>();
        assertEquals(Set.of("A", "B", "C", "D", "E"), clusters(phylogeny.getRoot(), clusters));
        assertEquals(5, phylogeny.getLeaves().size());
        assertTrue(clusters.contains(Set.of("C", "D")) || clusters.contains(Set.of("A", "B", "E")), lines[lines.length - 1]);
    }

    /**
     * P and Q hold one genome and R and S another, so the greedy tree joins P with Q and R with S,
     * and its length, the sum of the insertion penalties, is the breakpoint distance of the two.
     */
    @Test
    void largePhylogenyCountsRepeatedGenomes(@TempDir File dir) throws Exception {
        String x = "1 2 3 4 5 6 7 8 $";
        String y = "1 -3 2 5 -4 @ 6 -8 7 $";
        File genomes = genomeFile(dir, ">P " + x + "\n>Q " + x + "\n>R " + y + "\n>S " + y + "\n");
        int length = 0;
        for (String line : CaseGeneratorTest.output(() -> LargePhylogeny.main(new String[] {genomes.getPath()})).split("\\R")) {
            if (line.startsWith("Adding ")) {
                length += Integer.parseInt(line.substring(line.indexOf(": ") + 2));
            }
        }
        assertEquals(new Breakpoint().distance(new Genome(x), new Genome(y)), length);
    }

    @Test
    void weightedMatchMaximisesOrMinimises() {
        int[][] costs = {{0, 5, 1, 2}, {5, 0, 2, 1}, {1, 2, 0, 5}, {2, 1, 5, 0}};
        assertEquals(List.of(0, 2, 1, 4, 3), toList(new WeightedMatch(costs).weightedMatch(false)));
        assertEquals(List.of(0, 3, 4, 1, 2), toList(new WeightedMatch(costs).weightedMatch(true)));
    }

    private static List<Integer> toList(int[] mate) {
        return java.util.Arrays.stream(mate).boxed().toList();
    }
}
