/*
 * Runs the case-generating programs and checks what they print and write. output captures a
 * program's printing by swapping System.out, and loadCase reloads generated files through the same
 * Phylogeny loader the search uses and compares every leaf with the recorded evolution. The two
 * generator tests then check counts, tree shape and scores against the files the programs wrote.
 * All paths are relative to the working directory, so files left by one run are seen by the next.
 */
package CaseGenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PIVO2.Models.DCJ;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The programs run in Surefire's working directory, target/test-run.
 */
public class CaseGeneratorTest {

    /**
     * Lets a lambda that throws checked exceptions be passed to output, which Runnable would not
     * allow.
     */
    public interface Program {
        void run() throws Exception;
    }

    /** Runs the program and returns what it printed. */
    public static String output(Program program) throws Exception {
        // The original stream is kept so the finally block restores it even when the program
        // throws; otherwise later tests would print into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            program.run();
        } finally {
            System.setOut(out);
        }
        // Decoded with the platform's default charset.
        return buffer.toString();
    }

    /**
     * Loads a tree and a genome file through the loader that the search uses; every leaf must get
     * exactly the genome that the generator's evolution gave it.
     */
    static Phylogeny loadCase(File tree, File genomes, File evolution) throws Exception {
        Phylogeny phylogeny = new Phylogeny();
        phylogeny.parseTree(new FileReader(tree));
        phylogeny.loadGenomes(new FileReader(genomes));
        Map<String, List<String>> evolved = Phylogeny.readGenomeStrings(new FileReader(evolution));
        for (PhylogenyNode leaf : phylogeny.getLeaves()) {
            // Loading must give each leaf exactly one candidate; the organism name is the failure
            // message.
            assertEquals(1, leaf.getCandidateSize(), leaf.getOrganismName());
            // The loaded candidate must equal, by Genome equality, the first genome string the
            // evolution file records for that leaf.
            assertEquals(new PIVO2.Phylogeny.Genome(evolved.get(leaf.getOrganismName()).get(0)), leaf.getCandidate(0));
        }
        return phylogeny;
    }

    @Test
    void mainPrintsDistanceAndChromosomeCounts() throws Exception {
        // Carriage returns are stripped so the exact four-line match also holds where println
        // writes CRLF.
        String out = output(() -> Main.main(new String[0]));
        assertEquals("dist: 3\n[1, 0]\n[1, 0]\n[3, 2]\n", out.replace("\r", ""));
    }

    @Test
    void evolutionGeneratorWritesACaseThatLoads() throws Exception {
        // With three arguments only the printed text is checked.
        assertTrue(output(() -> EvolutionGenerator.main(new String[] {"5", "8", "2"})).contains("chromosomeCount"));

        // With four arguments the test expects files under evolution/; the asserts below require 5
        // leaves and 12 genes.
        EvolutionGenerator.main(new String[] {"5", "12", "3", "2"});
        Phylogeny phylogeny = loadCase(new File("evolution/tree.txt"), new File("evolution/leaves.txt"), new File("evolution/evolutionDCJ.txt"));
        assertEquals(5, phylogeny.getLeaves().size());
        assertEquals(12, phylogeny.getGeneCount());
        String evolution = new String(Files.readAllBytes(new File("evolution/evolutionDCJ.txt").toPath()));
        int sum = 0;
        for (String line : evolution.split("\n")) {
            if (line.startsWith("#distance to parent: ")) {
                // The prefix "#distance to parent: " is 21 characters, so "#distance to parent: 4"
                // adds 4 to the sum.
                sum += Integer.parseInt(line.substring(21));
            }
        }
        String info = new String(Files.readAllBytes(new File("evolution/info.txt").toPath()));
        // The summed edge distances must appear in info.txt as the DCJ score; the whole file is
        // the failure message.
        assertTrue(info.contains("DCJ score of the evolution: " + sum + "\n"), info);
        assertTrue(new File("evolution/evolutionBreakpoint.txt").isFile());
    }

    @Test
    void phylogenyGeneratorWritesACaseThatLoads() throws Exception {
        // Deletes testphylogeny_ folders from earlier runs so that exactly one is found after
        // generation.
        for (File old : new File(".").listFiles((dir, name) -> name.startsWith("testphylogeny_"))) {
            for (File file : old.listFiles()) {
                file.delete();
            }
            old.delete();
        }
        // The generator renames the leaves A to E as leaf1 to leaf5, as the structure check below
        // expects.
        try (PrintWriter tree = new PrintWriter("shape.txt")) {
            tree.println("((A,B),(C,(D,E)));");
        }
        PhylogenyGenerator.main(new String[] {"shape.txt", "10", "3"});
        File[] made = new File(".").listFiles((dir, name) -> name.startsWith("testphylogeny_"));
        assertEquals(1, made.length);
        Phylogeny phylogeny = loadCase(new File(made[0], "phylogeny.txt"), new File(made[0], "leafgenomes.txt"), new File(made[0], "originalevolution.txt"));
        assertEquals("((leaf1,leaf2),(leaf3,(leaf4,leaf5)))", phylogeny.getTreeStructure());

        // The folder name carries the DCJ score of the evolution that originalevolution.txt holds.
        Phylogeny evolution = new Phylogeny();
        // A fresh tree from the same structure takes the recorded genomes, internal ones included,
        // without touching the loaded phylogeny.
        evolution.parseTree(new StringReader(phylogeny.getTreeStructure()));
        Map<String, List<String>> genomes = Phylogeny.readGenomeStrings(new FileReader(new File(made[0], "originalevolution.txt")));
        for (PhylogenyNode node : evolution.getNodes()) {
            // A node name absent from originalevolution.txt would fail here with a
            // NullPointerException.
            node.setGenome(new PIVO2.Phylogeny.Genome(genomes.get(node.getOrganismName()).get(0)));
        }
        String name = made[0].getName();
        // The text after the last underscore must equal the DCJ score, so a folder ending in _17
        // needs a score of 17.
        assertEquals(name.substring(name.lastIndexOf('_') + 1), "" + evolution.getScore(new DCJ()));
    }
}
