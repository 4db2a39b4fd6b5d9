package CaseGenerator;

import PIVO2.Models.DCJ;
import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Random;

/**
 * Generates Phylogenys from given trees and simulates random evolution on them
 */
public class PhylogenyGenerator {

    Random random;
    DCJ dcj;

    public PhylogenyGenerator() {
        random = new Random();
        dcj = new DCJ();
    }

    /**
     * Copies the structure of a given phylogeny
     * @param phylogeny Original phylogeny which structure must be the copied
     * @return Copied phylogeny in a Newick format (Because genes will be filled by simulateEvolutionRandom)
     */
    public String copyPhylogenyStructure(Phylogeny phylogeny) {
        Phylogeny copied = new Phylogeny(phylogeny);
        int leafCount = 0;
        for (PhylogenyNode node:copied.getLeaves()) {
            leafCount++;
            node.setOrganismName("leaf"+leafCount);
        }
        return copied.getTreeStructure();
    }
    /**
     * Simulates random evolution on a phylogeny. Existing genomes on each node (which should be null yet) will be overwritten
     * with the generated genomes on each tree node.
     * @param rootGenome Root of the evolution tree (which should be the root of the phylogeny).
     * @param phylogeny Empty phylogeny tree structure where the nodes will be filled with genomes.
     * @param changesOnEdge Maximum number of changes allowed on an edge.
     */
    public void simulateEvolutionRandom(Genome rootGenome, Phylogeny phylogeny, int changesOnEdge) {
        simulateEvolutionRandom(rootGenome, phylogeny.getRoot(), changesOnEdge);
    }

    private void simulateEvolutionRandom(Genome genome, PhylogenyNode node, int changesOnEdge) {
        node.setGenome(new Genome(genome));
        if (!node.isLeaf()) {

            Genome left = new Genome(genome);
            Genome right = new Genome(genome);

            // nextInt(changesOnEdge-1) returns 0..changesOnEdge-2, so every edge gets
            // 1..changesOnEdge-1 mutations. For changesOnEdge = 4 that is 1 to 3. The value must
            // be at least 2, otherwise nextInt throws.
            int leftChanges = 1+random.nextInt(changesOnEdge-1);
            int rightChanges = 1+random.nextInt(changesOnEdge-1);
            for (int i=0; i<leftChanges; i++) {
                dcj.mutate(left);
            }
            for (int i=0; i<rightChanges; i++) {
                dcj.mutate(right);
            }

            // Assumes a binary tree: every non-leaf node has both children.
            simulateEvolutionRandom(left, node.getLeft(), changesOnEdge);
            simulateEvolutionRandom(right, node.getRight(), changesOnEdge);
        }
    }

    public static void main(String[] args) throws FileNotFoundException, IOException {
        PhylogenyGenerator phylogenyGenerator = new PhylogenyGenerator();

        //Parse arguments
        String phylogenyStructureFile = args[0];
        int geneCount = Integer.parseInt(args[1]);
        int changesOnEdge = Integer.parseInt(args[2]);

        //Load phylogeny's structure
        Phylogeny sourcePhylogeny = new Phylogeny();
        sourcePhylogeny.parseTree(new FileReader(phylogenyStructureFile));

        //Copy phylogeny's structure
        String treeStructure = phylogenyGenerator.copyPhylogenyStructure(sourcePhylogeny);
        Phylogeny generatedPhylogeny = new Phylogeny();
        generatedPhylogeny.parseTree(new StringReader(treeStructure));

        //Simulate evolution on it
        phylogenyGenerator.simulateEvolutionRandom(new Genome(Genome.generateRandomGenomeString(geneCount, 5)),
                generatedPhylogeny, changesOnEdge);
        int score = generatedPhylogeny.getScore(phylogenyGenerator.dcj);

        //Create test folder to store results
        String directory = "testphylogeny_"+System.currentTimeMillis()+"_"+score+"/";

        //Create file to store phylogeny
        File testPhylogeny = new File(directory+"phylogeny.txt");
        // Creates the test folder, which the later files in the same directory also rely on.
        testPhylogeny.getParentFile().mkdirs();
        PrintWriter outPhylogeny = new PrintWriter(testPhylogeny);

        //Write tree structure to file
        outPhylogeny.print(treeStructure);
        outPhylogeny.close();

        //Create file to store leaf genomes
        File testLeafGenomes = new File(directory+"leafgenomes.txt");
        PrintWriter outLeafGenomes = new PrintWriter(testLeafGenomes);

        //Write leaf genomes to file
        for (PhylogenyNode leaf:generatedPhylogeny.getLeaves()) {
            outLeafGenomes.println(">"+leaf.getOrganismName()+" "+leaf.getGenome().getStringRepresentation());
        }
        outLeafGenomes.close();

        //Create file to store evolution
        File testOriginalEvolution = new File(directory+"originalevolution.txt");
        PrintWriter outOriginalEvolution = new PrintWriter(testOriginalEvolution);

        //Write evolution to file
        outOriginalEvolution.print(generatedPhylogeny.getResult(new DCJ()));
        outOriginalEvolution.close();
    }
}
