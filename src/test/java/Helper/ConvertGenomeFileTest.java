/*
 * Converts a small two-organism file with ConvertGenomeFile and checks the result by loading it
 * through Phylogeny.loadGenomes, as the search would.
 */
package Helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvertGenomeFileTest {

    @Test
    void convertedFileLoadsIntoTheSearch(@TempDir File dir) throws Exception {
        File source = new File(dir, "median.txt");
        try (PrintWriter out = new PrintWriter(source)) {
            // The chromosome type carries over from one organism to the next; blank lines are skipped.
            out.print("4 genes\n>orgA\nlinear\n1 2 -3\ncircular\n4\n\n>orgB\n-1 2\n3 4\n\n");
        }
        File dest = new File(dir, "genomes.txt");
        // Destination comes first, source second.
        ConvertGenomeFile.main(new String[] {dest.getPath(), source.getPath()});

        Phylogeny phylogeny = new Phylogeny();
        // The tree names both organisms so loadGenomes can put each converted genome on its leaf.
        phylogeny.parseTree(new StringReader("(orgA,orgB)"));
        phylogeny.loadGenomes(new FileReader(dest));
        // In orgA the linear 1 2 -3 ends in $ and the circular 4 in @; orgB has no type line,
        // keeps circular, so both its chromosomes end in @.
        assertEquals(new Genome("1 2 -3 $ 4 @"), phylogeny.getLeaves().get(0).getCandidate(0));
        assertEquals(new Genome("-1 2 @ 3 4 @"), phylogeny.getLeaves().get(1).getCandidate(0));
    }
}
