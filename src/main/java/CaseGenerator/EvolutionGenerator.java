package CaseGenerator;

import PIVO2.Models.Breakpoint;
import PIVO2.Models.DCJ;
import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Random;

/**
 *
 * Generates a random phylogeny and simulates an evolution on it
 */
public class EvolutionGenerator {

    private Random random;
    private DCJ dcj;
    private Breakpoint breakpoint;

    public EvolutionGenerator() {
        random = new Random();
        dcj = new DCJ();
        breakpoint = new Breakpoint();
    }

    /**
     * Generates a random tree with given number of leaves.
     * @param leafCount Number of leaves in the generated tree.
     * @return A newick format string of a random phylogenetic tree.
     */
    public String generateTree(int leafCount) {
        ArrayList<String> nodes = new ArrayList<String>();

        //Create the leaves
        for (int i = 0; i < leafCount; i++) {
            String name = "leaf"+i;
            nodes.add(name);
        }

        //Generate tree
        while (nodes.size() > 1) {
            //Select two random nodes.
            int childIndex1 = random.nextInt(nodes.size());
            String child1 = nodes.remove(childIndex1);

            // This index is drawn from the list after the first removal, so it is never out of
            // range. Because the loop needs at least two nodes, one is still left here.
            int childIndex2 = random.nextInt(nodes.size());
            String child2 = nodes.remove(childIndex2);
            String parent = "("+child1+","+child2+")";

            //And put them under a parent node
            nodes.add(parent);
        }

        //Finally, we have obtained the tree. Return it
        return nodes.get(0);
    }

    /**
     * Simulates evolution on a phylogeny. Existing genomes on each node (which should be null yet) will be overwritten
     * with the generated genomes on each tree node.
     * @param rootGenome Root of the evolution tree (which should be the root of the phylogeny).
     * @param phylogeny Empty phylogeny tree structure where the nodes will be filled with genomes.
     * @param mutationsOnEdge Maximum number of changes allowed on an edge.
     */
    public void simulateEvolutionRandom(Genome rootGenome, Phylogeny phylogeny, int mutationsOnEdge) {
        simulateEvolutionRandom(rootGenome, phylogeny.getRoot(), mutationsOnEdge);
    }

    /**
     * Each node is given a Genome built from the genome arriving on its edge. Each child then
     * starts from its own Genome built from that same parent genome, so left and right mutations
     * are applied separately.
     */
    private void simulateEvolutionRandom(Genome genome, PhylogenyNode node, int mutationsOnEdge) {
        node.setGenome(new Genome(genome));
        if (!node.isLeaf()) {

            Genome left = new Genome(genome);
            Genome right = new Genome(genome);

            int leftChanges = 0;
            int rightChanges = 0;
            // nextInt(0) would throw, hence the guard: with 0 the tree carries no mutations.
            // nextInt(n) returns 0..n-1, so for mutationsOnEdge = 5 an edge gets between 0 and 4
            // DCJ mutations. A negative value throws.
            if (mutationsOnEdge != 0) {
                leftChanges = random.nextInt(mutationsOnEdge);
                rightChanges = random.nextInt(mutationsOnEdge);
            }
            for (int i = 0; i < leftChanges; i++) {
                dcj.mutate(left);
            }
            for (int i = 0; i < rightChanges; i++) {
                dcj.mutate(right);
            }

            // Assumes every non-leaf node has both a left and a right child, which holds for trees
            // built by generateTree.
            simulateEvolutionRandom(left, node.getLeft(), mutationsOnEdge);
            simulateEvolutionRandom(right, node.getRight(), mutationsOnEdge);
        }
    }

    public static void main(String[] args) throws IOException {
        EvolutionGenerator evolutionGenerator = new EvolutionGenerator();

        //Parse arguments
        if (args.length != 4) {
            printHelp();
            return;
        }

        int leafCount = Integer.parseInt(args[0]);
        int geneCount = Integer.parseInt(args[1]);
        int mutationCount = Integer.parseInt(args[2]);
        int chromosomeCount = Integer.parseInt(args[3]);

        //Generate a phylogeny
        String treeStructure = evolutionGenerator.generateTree(leafCount);
        Phylogeny phylogeny = new Phylogeny();
        phylogeny.parseTree(new StringReader(treeStructure));

        //Simulate evolution on it
        evolutionGenerator.simulateEvolutionRandom(new Genome(Genome.generateRandomGenomeStringWithChromosomeCount(geneCount, chromosomeCount)),
                phylogeny, mutationCount);

        phylogeny.getScore(evolutionGenerator.dcj);

        String directoryName = "evolution";
        File fDIR = new File(directoryName);
        // The output goes to "evolution" under the working directory. PrintWriter truncates files
        // left from an earlier run, so each run replaces them.
        fDIR.mkdir();

        //Create tree file only with the structure (we don't know the original evolution)
        File fTree = new File(directoryName+"/tree.txt");
        PrintWriter outTree = new PrintWriter(fTree);
        outTree.println(treeStructure);
        outTree.close();

        //Create leaves file with the leaf genomes
        File fLeaves = new File(directoryName+"/leaves.txt");
        PrintWriter outLeaves = new PrintWriter(fLeaves);
        for (PhylogenyNode leaf : phylogeny.getLeaves()) {
            outLeaves.println(">" + leaf.getOrganismName() + " " + leaf.getGenome().getStringRepresentation());
        }
        outLeaves.close();

        //Create file with the original evolution
        File fEvolutionDCJ = new File(directoryName+"/evolutionDCJ.txt");
        PrintWriter outEvolutionDCJ = new PrintWriter(fEvolutionDCJ);
        outEvolutionDCJ.print(phylogeny.getResult(evolutionGenerator.dcj));
        outEvolutionDCJ.close();

        File fEvolutionBreakpoint = new File(directoryName+"/evolutionBreakpoint.txt");
        PrintWriter outEvolutionBreakpoint = new PrintWriter(fEvolutionBreakpoint);
        outEvolutionBreakpoint.print(phylogeny.getResult(evolutionGenerator.breakpoint));
        outEvolutionBreakpoint.close();

        File fInfo = new File(directoryName+"/info.txt");
        PrintWriter outInfo = new PrintWriter(fInfo);
        outInfo.println("Number of leaves: "+leafCount);
        outInfo.println("Number of genes: "+geneCount);
        outInfo.println("Max. number of DCJ mutations on an edge: "+mutationCount);
        outInfo.println("DCJ score of the evolution: "+ phylogeny.getScore(evolutionGenerator.dcj));
        outInfo.println("Breakpoint score of the evolution: "+ phylogeny.getScore(evolutionGenerator.breakpoint));
        outInfo.println("Warning: The breakpoint score has double value (so we don't have 0.5)");
        outInfo.close();
    }

    public static void printHelp() {
        System.out.println("This program generates a random phylogenetic tree and simulates an evolution on it.");
        System.out.println("Parameters:");
        System.out.println("leafCount: number of leaves in the tree");
        System.out.println("geneCount: number of genes in the genome");
        System.out.println("mutationCount: maximally how many DCJ mutations should occur on an edge");
        System.out.println("chromosomeCount: number of chromosomes of the root genome");
    }
}
