package PIVO2.Phylogeny;

import PIVO2.Models.EvolutionModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This is binary tree node object. It contains information about the phylogeny compared to a classic one (like candidate solutions, 
 * score of candidate solutions)
 */
public class PhylogenyNode {
    private String organismName;
    private PhylogenyNode left, right, parent;
    private boolean leaf;

    private Genome genome = null;

    /**
     * All per-candidate lists below are parallel and indexed by candidate position; addCandidate
     * appends one entry to each and clearCandidates empties all of them, so candidates must be
     * added only through addCandidate, not through the list from getCandidates.
     */
    private List<Genome> candidates = new ArrayList<Genome>();
    /**
     * Rejects duplicates by Genome.equals and hashCode; a genome changed after being added is no
     * longer found here.
     */
    private Set<Genome> candidateSet = new HashSet<Genome>();

    private List<int[]>	candidateDiffBreak = new ArrayList<int[]>();
    private List<int[]>	candidateDiffJoin = new ArrayList<int[]>();
    private List<Float> candidatePenalty = new ArrayList<Float>();

    private List<Float> candidateScoreLeft = new ArrayList<Float>();
    private List<Float> candidateScoreRight = new ArrayList<Float>();
    
    private List<List<Integer>> solutionsLeft = new ArrayList<List<Integer>>();
    private List<List<Integer>> solutionsRight = new ArrayList<List<Integer>>();

    private List<Double> solutionCount = new ArrayList<Double>();

    /**
     * Returns the organism name.
     * @return The organism name.
     */
    public String getOrganismName() {
        return this.organismName;
    }

    /**
     * Sets the organism name.
     * @param organismName The organism name.
     */
    public void setOrganismName(String organismName) {
        this.organismName = organismName;
    }

    /**
     * Returns the left child of this node.
     * @return The left child of this node.
     */
    public PhylogenyNode getLeft() {
        return left;
    }

    /**
     * Sets the left child of this node.
     * @param left The left child of this node.
     */
    public void setLeft(PhylogenyNode left) {
        this.left = left;
    }

    /**
     * Returns the right child of this node.
     * @return The right child of this node.
     */
    public PhylogenyNode getRight() {
        return right;
    }

    /**
     * Sets the right child of this node.
     * @param right The right child of this node.
     */
    public void setRight(PhylogenyNode right) {
        this.right = right;
    }

    /**
     * Determines whether the given child node is the right or the left child of this node.
     * @param child The child node to be compared.
     * @return Returns true if the given node is the right child of this node.
     */
    public boolean isRightChild(PhylogenyNode child){
        // Compares by identity; false for the left child and for any node that is not a child.
        if (this.right == child){
            return true;
        }
        return false;
    }

    /**
     * Returns the parent of this node.
     * @return The parent of this node.
     */
    public PhylogenyNode getParent() {
        return this.parent;
    }

    /**
     * Sets the parent of this node.
     * @param parent The parent of this node.
     */
    public void setParent(PhylogenyNode parent) {
        this.parent = parent;
    }

    /**
     * Decides if this node is classified as a leaf or not.
     * @return Returns true if a node is a leaf.
     */
    public boolean isLeaf() {
        return this.leaf;
    }

    /**
     * Sets the status of this node to a leaf if the parameter is true and to a non-leaf is the parameter is false.
     * @param leaf Boolean value that indicates whether this node is a leaf.
     */
    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * Assigns a given genome to this node.
     * @param genome Genome to be set.
     */
    public void setGenome(Genome genome) {
        this.genome = genome;
    }

    /**
     * Returns the genome that belongs to this node.
     * @return The genome that belongs to this node.
     */
    public Genome getGenome() {
        return genome;
    }

    /**
     * Returns the list of the candidates of this node
     */
    public List<Genome> getCandidates() {
        return this.candidates;
    }

    /**
     * Returns the number of candidates in this node.
     */
    public int getCandidateSize() {
        return this.candidates.size();
    }

    /**
     * Returns the candidate with the given index.
     */
    public Genome getCandidate(int i) {
        return this.candidates.get(i);
    }

    /**
     * Clears the candidates.
     */
    public void clearCandidates() {
        this.candidates.clear();
        this.candidateSet.clear();

        this.candidateDiffBreak.clear();
        this.candidateDiffJoin.clear();
        this.candidatePenalty.clear();

        this.candidateScoreLeft.clear();
        this.candidateScoreRight.clear();

        this.solutionsLeft.clear();
        this.solutionsRight.clear();
        
        this.solutionCount.clear();
    }

    /**
     * Adds a new candidate unless an equal one is already present.
     *
     * @param candidate The genome of the candidate being added
     */
    public boolean addCandidate(Genome candidate) {
        if (candidateSet.contains(candidate)) {
            return false;
        }

        this.candidates.add(candidate);
        this.candidateSet.add(candidate);
        this.candidateDiffBreak.add(null);
        this.candidateDiffJoin.add(null);
        // Side scores start at -1, so an internal candidate read before both are set scores
        // penalty - 2. The stored solution count is 1 for leaves and 0 otherwise, so the leaf flag
        // must be set before candidates are added.
        this.candidatePenalty.add(0f);
        this.candidateScoreLeft.add(-1f);
        this.candidateScoreRight.add(-1f);
        this.solutionsLeft.add(new ArrayList<Integer>());
        this.solutionsRight.add(new ArrayList<Integer>());

        if (isLeaf()){
            this.solutionCount.add(1D);
        } else {
        	this.solutionCount.add(0D);
        }

        return true;
    }
    
    /**
     * Adds a new candidate together with its break/join difference information.
     *
     * @param candidate The genome of the candidate being added
     */
    public boolean addCandidate(Genome candidate, int[] diffBreak, int[] diffJoin) {
        // On a duplicate nothing is stored and the difference arrays are dropped; otherwise the
        // new candidate is last, at index size - 1.
        if (this.addCandidate(candidate)) {
            int i = this.getCandidateSize()-1;
            this.candidateDiffBreak.set(i, diffBreak);
            this.candidateDiffJoin.set(i, diffJoin);
            return true;
        } else {
        	return false;
        }
    }

    /**
     * Checks if a candidate has difference break/join information.
     */
    public boolean isCandidateDiff(int i) {
        // Both arrays must be present.
        if (getCandidateDiffBreak(i) == null || getCandidateDiffJoin(i) == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns indexes of i-th candidate incident with broken adjacencies.
     * @param i Index of the candidate.
     */
    public int[] getCandidateDiffBreak(int i) {
        return this.candidateDiffBreak.get(i);
    }

    /**
     * Returns indexes of i-th candidate incident with joined adjacencies.
     *
     * @param i Index of the candidate.
     */
    public int[] getCandidateDiffJoin(int i) {
        return this.candidateDiffJoin.get(i);
    }

    /**
     * Assigns a penalty to a candidate.
     *
     * @param i         Index of the candidate.
     * @param penalty   Value of the penalty to be added.
     */
    public void addCandidatePenalty(int i, float penalty) {
        // Penalties accumulate and are reset only by clearCandidates.
        float p = this.candidatePenalty.get(i);
        this.candidatePenalty.set(i, p + penalty);
    }

    /**
     * Returns the score of a candidate based on the given index.
     * @param candidateIndex Index of the candidate.
     * @return The score of the candidate.
     */
    public float getCandidateScore(int candidateIndex) {
        // Leaves score 0 whatever is stored. For an internal node, left 3, right 2 and penalty 0.5
        // give 5.5.
        if (this.isLeaf()) {
            return 0;
        } else {
            return this.candidateScoreLeft.get(candidateIndex)
                    + this.candidateScoreRight.get(candidateIndex)
                    + this.candidatePenalty.get(candidateIndex);
        }
    }
    
    /**
     * Sets the left score of a candidate node based on the given candidate index.
     * @param i Index of the candidate.
     * @param score The left score.
     */
    public void setCandidateScoreLeft(int i, float score) {
    	this.candidateScoreLeft.set(i, score);
    }
    
    /**
     * Sets the right score of a candidate node based on the given candidate index.
     * @param i Index of the candidate.
     * @param score The right score.
     */
    public void setCandidateScoreRight(int i, float score) {
    	this.candidateScoreRight.set(i, score);
    }
    
    /**
     * Returns the list of indexes of optimal left children of the given index-th node. 
     * @param index Index of the candidate
     */
    public List<Integer> getLeftSolutions(int index){
        // Returns the live list, so changes to it change this node's stored solutions; the same
        // holds on the right side.
        return this.solutionsLeft.get(index);
    }

    /**
     * Adds an index to the list of optimal left children of the index-th node. 
     * @param i Index of the candidate
     */
    public void addLeftSolution(int i, int cand){
        this.solutionsLeft.get(i).add(cand);
    }
    
    /**
     * Deletes all the elements of an array list.
     */
    public void deleteLeftSolutions(int i){
        this.solutionsLeft.get(i).clear();
    } 

    /**
     * Returns the list of indexes of optimal right children of the given index-th node. 
     * @param index Index of the candidate
     */
    public List<Integer> getRightSolutions(int index){
        return this.solutionsRight.get(index);
    }

    /**
     * Adds an index to the list of optimal right children of the index-th node. 
     * @param i Index of the candidate
     */
    public void addRightSolution(int i,int cand){
        this.solutionsRight.get(i).add(cand);
    }

    /**
     * Deletes all the elements of an array list.
     */
    public void deleteRightSolutions(int i){
        this.solutionsRight.get(i).clear();
    } 

    /**
     * Return the solution count for the index-th candidate of this node 
     * @param index Index of the candidate
     */
    public double getSolutionCount(int index){
    	// Leaves always count as one solution, whatever is stored.
    	if (this.isLeaf()){
            return 1D;
        } else {
        	return this.solutionCount.get(index);
        }
    }

    /**
     * Returns all solution counts for the node
     */
    public List<Double> getSolutionCounts(){
    	// Live list of stored counts, without the leaf override of getSolutionCount.
    	return this.solutionCount;
    }

    /**
     * Sets the solution count for the index-th candidate of this node. 
     * @param i Index of the candidate
     */
    public void setSolutionCount(int i, double count){
        this.solutionCount.set(i,count);
    }

    /**
     * Constructor
     */
    public PhylogenyNode() {
        this.organismName = null;
        this.parent = null;
        this.left = null;
        this.right = null;
        this.leaf = false;
    }

    /**
     * Returns a String that represents the node as an organism name if it is a leaf or else
     * the concatenation of the toString invocations of both children.
     */
    public String toString() {
        StringBuilder output = new StringBuilder();
        if (this.leaf) {
            output.append(organismName);
        } else {
            // StringBuilder.append(Object) calls toString on each child, so this recurses over the
            // whole subtree.
            output.append("(").append(this.left).append(",").append(this.right).append(")");
        }
        return output.toString();
    }

    /**
     * Recursive function that collects the genomes of all nodes in the subtree of this node
     * and returns their string representations together with the distances.
     * 
     * Distance to parent: For non-root nodes, the distance under the given evolution model from the
     * node to its parent. At the root, it is 0.
     *
     * @return String representations of genomes for nodes.
     */
    public String getResult(EvolutionModel evolutionModel) {
        String result = "";

        // Post-order: both subtrees first, then this node, so the root's record comes last. Every
        // node needs a genome.
        if (!isLeaf()) {
            result += this.getLeft().getResult(evolutionModel);
            result += this.getRight().getResult(evolutionModel);
        }

        int distToParent = 0;

        if (this.getParent() != null) {
            distToParent = evolutionModel.distance(this.getGenome(), this.getParent().getGenome());
        }


        // Each record is "#distance to parent: d", then ">name", then the genome string, whose
        // creation throws if it does not parse back to the same genome.
        return result +
                "#distance to parent: " + distToParent +
                "\n>" + this.organismName + "\n" +
                this.getGenome().getStringRepresentation() + "\n";
    }
}
