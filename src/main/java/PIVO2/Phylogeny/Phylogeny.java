package PIVO2.Phylogeny;

import PIVO2.Models.EvolutionModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/** 
 * This is the data structure for the first and second input of the problem.
 * It parses the tree into a special binary tree format (where we assume binarity) and it loads in the genomes from the file fasta-like
 */
public class Phylogeny {
    private PhylogenyNode root;
    private List<PhylogenyNode> nodes = new ArrayList<>();
    private List<PhylogenyNode> internalNodes = new ArrayList<>();
    private List<PhylogenyNode> leaves = new ArrayList<>();
    private int geneCount = 0;

    public PhylogenyNode getRoot() {
        return root;
    }

    public List<PhylogenyNode> getNodes() {
        return nodes;
    }

    public List<PhylogenyNode> getInternalNodes() {
        return internalNodes;
    }

    public List<PhylogenyNode> getLeaves() {
        return leaves;
    }

    public int getGeneCount() {
        return geneCount;
    }
    
    public void setGeneCount(int geneCount) {
        this.geneCount = geneCount;
    }

    /**
     * Creates an empty phylogeny
     */
    public Phylogeny() {
        nodes = new ArrayList<PhylogenyNode>();
        internalNodes = new ArrayList<PhylogenyNode>();
        leaves = new ArrayList<PhylogenyNode>();
        root = null;
        geneCount = 0;
    }

    /**
     * Copy constructor for Phylogeny, it copies the other Phylogeny object with their properties
     */
    public Phylogeny(Phylogeny phylogeny) {
        // Deep copy of genomes, and of candidates only for leaves; internal nodes start with no
        // candidates, and copied candidates get fresh default scores. The source must have a root.
        this();
        this.geneCount = phylogeny.geneCount;
        this.root = copyPhylogenyNode(phylogeny.root, null);
    }

    /**
     * Recursively copies a node with its subtree, genome and (for leaves) candidates,
     * and registers the copies in the node lists; used by Phylogeny(Phylogeny phylogeny)
     * @param node
     * @param parent
     * @return PhylogenyNode
     */
    private PhylogenyNode copyPhylogenyNode(PhylogenyNode node, PhylogenyNode parent) {
        PhylogenyNode newNode = new PhylogenyNode();
        newNode.setParent(parent);
        if (node.getLeft() != null) {
            newNode.setLeft(copyPhylogenyNode(node.getLeft(), newNode));
        }
        if (node.getRight() != null) {
            newNode.setRight(copyPhylogenyNode(node.getRight(), newNode));
        }
        if (node.isLeaf()) {
            newNode.setLeaf(true);
        }
        // Node lists are filled in post-order, children before their parent.
        this.nodes.add(newNode);
        if (newNode.isLeaf()) {
            this.leaves.add(newNode);
        } else {
            this.internalNodes.add(newNode);
        }

        newNode.setOrganismName(node.getOrganismName());
        if (node.getGenome() != null) {
            newNode.setGenome(new Genome(node.getGenome()));
        }


        if (node.isLeaf()) {
            for (Genome candidate : node.getCandidates()) {
                newNode.addCandidate(new Genome(candidate));
            }
        }
        return newNode;
    }

    /**
     * Parses the tree from input into rooted binary tree format 
     */
    public void parseTree(Reader treeData) throws IOException {
        nodes = new ArrayList<PhylogenyNode>();
        internalNodes = new ArrayList<PhylogenyNode>();
        leaves = new ArrayList<PhylogenyNode>();
        root = null;

        // Only the first line is read. The Newick text becomes postfix: branch lengths like ":12"
        // or ":12.5" are removed, "(", ":", ".", ";" are dropped, commas become spaces and each
        // ")" becomes "*". "((A,B),C);" gives A B * C *.
        String historyString = new BufferedReader(treeData).readLine();
        String[] parts = historyString.replaceAll(":[0123456789]+(\\.[0123456789]*)?", "").replaceAll("[(:.;\n]","").replace(",", " ").replace(")", " * ").split(" +");

        Stack<PhylogenyNode> nodeStack = new Stack<PhylogenyNode>();
        for (String part : parts) {
            PhylogenyNode newNode = new PhylogenyNode();
            // Each "*" takes exactly the two nodes on top of the stack, the topmost as right
            // child, so every internal node must have exactly two children.
            if (part.equals("*")) {
                PhylogenyNode right = nodeStack.pop();
                PhylogenyNode left = nodeStack.pop();
                newNode.setLeft(left);
                newNode.setRight(right);
                left.setParent(newNode);
                right.setParent(newNode);
                nodeStack.push(newNode);
                this.internalNodes.add(newNode);
            } else {
                newNode.setOrganismName(part);
                newNode.setLeaf(true);
                nodeStack.push(newNode);
                this.leaves.add(newNode);
            }

            this.nodes.add(newNode);
        }

        this.root = nodeStack.pop();

        createInternalNodeNames(root);
    }

    /** 
     * names internal nodes after the leftmost and rightmost leaf of their subtree ("left-right"), support function in parseTree
    */
    private void createInternalNodeNames(PhylogenyNode node) {
        if (node.isLeaf()) {
            return;
        }

        // Children are named first because a parent takes the part before the first "-" of its
        // left child's name and the part after it of its right child's. For ((A,B),(C,D)) the
        // inner nodes become A-B and C-D and the root A-D.
        createInternalNodeNames(node.getLeft());
        createInternalNodeNames(node.getRight());

        String leftName = node.getLeft().isLeaf() ? node.getLeft().getOrganismName() : node.getLeft().getOrganismName().substring(0, node.getLeft().getOrganismName().indexOf("-"));
        String rightName = node.getRight().isLeaf() ? node.getRight().getOrganismName() : node.getRight().getOrganismName().substring(node.getRight().getOrganismName().indexOf("-") + 1);

        node.setOrganismName(leftName + "-" + rightName);
    }

    /**
     * Loads genomes from the given data and adds them as candidates to the matching leaves
     */
    public void loadGenomes(Reader genomeData) throws IOException {
        Map<String, List<String>> organismGenomeStrings = readGenomeStrings(genomeData);

        for (PhylogenyNode leaf : leaves) {
            List<String> genomeStrings = organismGenomeStrings.get(leaf.getOrganismName());
            if (genomeStrings != null) {
                for (String genomeString : genomeStrings) {
                    leaf.addCandidate(new Genome(genomeString));
                }
            }
        }

        loadGeneCount();
    }

    /**
     * Reads the genome records of the given data, mapping each organism name to its genome strings
     */
    public static Map<String, List<String>> readGenomeStrings(Reader genomeData) throws IOException {

        BufferedReader genomeDataBufferedReader = new BufferedReader(genomeData);
        Map<String, List<String>> organismGenomeStrings = new HashMap<String, List<String>>();

        String line = null;
        String organismData = "";
        // Records are FASTA-like: a ">" line opens one, following lines are joined with spaces,
        // and blank and "#" lines are skipped. The pending record is stored before the new line is
        // appended, when a ">" line or end of input arrives.
        while (true) {
            organismData = organismData.trim();
            line = genomeDataBufferedReader.readLine();
            if (!organismData.equals("") && (line == null || line.length()>0 && line.charAt(0)=='>')) {

                // The name runs from after ">" to the first space and the rest is the genome
                // string: ">A" then "1 2 $" gives A and "1 2 $". A header with nothing after the
                // name has no space, so substring throws.
                String organismName = organismData.substring(1,organismData.indexOf(" "));
                String genomeString = organismData.substring(organismData.indexOf(" ")+1).trim();


                // Several records with one name become several candidates of that leaf; names
                // without a leaf are ignored.
                List<String> genomes = organismGenomeStrings.get(organismName);
                if (genomes == null) {
                    genomes = new ArrayList<String>();
                    organismGenomeStrings.put(organismName, genomes);
                }
                genomes.add(genomeString);

                organismData = "";
            }
            if (line == null) {
                break;
            }

            if (line.equals("") || line.charAt(0) == '#') {
                continue;
            }
            organismData = organismData + " " + line;
        }
        return organismGenomeStrings;
    }

    /**
     * Initializes and loads gene count based on data of the phylogeny, used by loadGenomes
     */
    private void loadGeneCount() {

        // The first candidate fixes the gene count and any other count throws; with no candidates
        // it stays 0.
        this.geneCount = 0;

        for (PhylogenyNode leaf : leaves) {
            for (Genome g : leaf.getCandidates()) {
                if (this.geneCount == 0) {
                    this.geneCount = g.getGeneCount();
                } else {
                    if (this.geneCount != g.getGeneCount()) {
                        throw new RuntimeException("not equal gene count");
                    }

                }
            }
        }
    }

    public String toString() {
        return root.toString();
    }

    /**
     * Gives result of the phylogeny (tree) traversal, see PhylogenyNode.java for further details
     */
    public String getResult(EvolutionModel evolutionModel) {
        return root.getResult(evolutionModel);
    }

    /**
     * Returns the score of the current phylogeny
     */
    public int getScore(EvolutionModel evolutionModel) {
        return phylogenyScore(this.getRoot(), evolutionModel);
    }

    /** 
     * Calculates overall score of the phylogeny using PhylogenyNode information and evolution model
    */
    private static int phylogenyScore(PhylogenyNode node, EvolutionModel evolutionModel) {
        // Sum of model distances over every edge; every node reached needs a genome.
        if (node.isLeaf()) {
            return 0;
        }

        int leftDist = evolutionModel.distance(node.getGenome(), node.getLeft().getGenome());
        int rightDist = evolutionModel.distance(node.getGenome(), node.getRight().getGenome());

        return leftDist + rightDist + phylogenyScore(node.getLeft(), evolutionModel) + phylogenyScore(node.getRight(), evolutionModel);
    }

    /**
     * Return a String containing only the phylogenetic tree structure.
     */
    public String getTreeStructure() {
        return getTreeStructure(this.getRoot());
    }

    private String getTreeStructure(PhylogenyNode node) {
        if (node.isLeaf()) {
            return node.getOrganismName();
        }

        return "(" + this.getTreeStructure(node.getLeft()) + "," + getTreeStructure(node.getRight()) + ")";
    }
}
