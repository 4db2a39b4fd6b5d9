package PIVO2;

import PIVO2.Models.Breakpoint;
import PIVO2.Models.EvolutionModel;
import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Builds a starting tree by greedy stepwise insertion. Each leaf goes where it adds least to total
 * tree length, and ties are broken at random, so separate calls can give different trees.
 */
public class LargePhylogeny {
	private Map<String, List<String>> organismGenomeStrings; // maps organism names to genome strings
	private Random random;
	/**
	 * The distance cache is keyed by a set of genomes and the median cache by each genome's count,
	 * so argument order does not matter. They are never cleared and persist across calls on one
	 * instance.
	 */
	private Map<Set<Genome>, Integer> distanceCache;
	private Map<Map<Genome, Integer>, Genome> medianCache;
	EvolutionModel model = new Breakpoint();
	
	public LargePhylogeny() {
		organismGenomeStrings = new HashMap<String, List<String>>();
		random = new Random();
		distanceCache = new HashMap<Set<Genome>, Integer>();
		medianCache = new HashMap<Map<Genome, Integer>, Genome>();
	}
	
	/**
	 * Reads records that begin with a '>' line, as Phylogeny.readGenomeStrings does: the name runs
	 * from after '>' to the first space, and the rest, over any number of lines, is the genome
	 * string. Empty lines and lines starting with '#' are skipped. A repeated name, in this file
	 * or a file loaded earlier, adds another genome string under that name.
	 */
	public void loadOrganisms(Reader file) throws IOException {
		Phylogeny.readGenomeStrings(file).forEach((organismName, genomes) ->
				organismGenomeStrings.computeIfAbsent(organismName, name -> new ArrayList<String>()).addAll(genomes));
	}
	
	public String solveLargePhylogeny() {
		
		//create leaf nodes
		List<PhylogenyNode> leaves = new ArrayList<PhylogenyNode>();
		for(String organismName : organismGenomeStrings.keySet()) {
			PhylogenyNode leaf = new PhylogenyNode();
			leaf.setOrganismName(organismName);
			leaf.setLeaf(true);
			// Only the first genome string of each organism is used.
			leaf.setGenome(new Genome(organismGenomeStrings.get(organismName).get(0)));
			leaves.add(leaf);
		}
		
		//phylogeny initialized with a single leaf
		PhylogenyNode root = leaves.remove(random.nextInt(leaves.size()));
		
		//add remaining leaves into the tree one by one
		while(!leaves.isEmpty()) {
			
			//for each remaining leaf, find good positions to insert it
			int bestScore = Integer.MAX_VALUE;
			List<TreePosition> treePositions = new ArrayList<TreePosition>();
			for(int i=0; i<leaves.size(); i++) {
				TreePosition treePosition = findBestTreePosition(root, leaves.get(i));
				treePosition.LeafIndex = i;
				treePositions.add(treePosition);
				if(treePosition.score < bestScore) bestScore = treePosition.score; 
			}
			//sort list of positions into tree and select the best position of any leaf to insert to
			Collections.sort(treePositions);
			int numBest;
			// After sorting, the first entry holds bestScore, so this counts the entries tied with
			// it; one of them is picked at random.
			for(numBest=1; (numBest<treePositions.size()) && (treePositions.get(numBest).score == bestScore); numBest++);
			TreePosition bestPosition = treePositions.get(random.nextInt(numBest));
			
			System.out.println(root);
			System.out.println("Adding "+leaves.get(bestPosition.LeafIndex).getOrganismName()+", penalty: "+bestPosition.score);
			
			//insert leaf to tree
			root = addToTree(leaves.remove(bestPosition.LeafIndex), bestPosition.position, root);
		}
		
		return root.toString();
	}
	
	/**
	 * Inserts leaf on the edge above node and returns the root, which is new when node is the
	 * root. After the first insertion the root never holds a genome and its two children stand for
	 * a single edge, so positions at or just below the root use the genomes of the root's
	 * children.
	 */
	private PhylogenyNode addToTree(PhylogenyNode leaf, PhylogenyNode node, PhylogenyNode root) {
		if((node.getParent()==null) && (node.isLeaf())) {
			PhylogenyNode newnode = new PhylogenyNode();
			newnode.setLeaf(false);
			newnode.setLeft(node);
			newnode.setRight(leaf);
			node.setParent(newnode);
			leaf.setParent(newnode);
			return newnode;
		} else if((node.getParent()==null) && (!node.isLeaf())) {
			// The old root becomes an ordinary internal node and so needs a genome: the median of
			// its children and the new leaf.
			node.setGenome(getMedian(node.getLeft().getGenome(), node.getRight().getGenome(), leaf.getGenome()));
			PhylogenyNode newnode = new PhylogenyNode();
			newnode.setLeaf(false);
			newnode.setLeft(node);
			newnode.setRight(leaf);
			node.setParent(newnode);
			leaf.setParent(newnode);
			return newnode;
		} else if(node.getParent().getParent()==null) {
			PhylogenyNode newnode = new PhylogenyNode();
			newnode.setGenome(getMedian(node.getParent().getLeft().getGenome(), node.getParent().getRight().getGenome(), leaf.getGenome()));
			newnode.setLeaf(false);
			newnode.setParent(node.getParent());
			// The parent must still point at node when asked which side it is on; only then is
			// that slot replaced.
			if(newnode.getParent().isRightChild(node)) {
				newnode.getParent().setRight(newnode);
			} else {
				newnode.getParent().setLeft(newnode);
			}
			node.setParent(newnode);
			newnode.setLeft(node);
			leaf.setParent(newnode);
			newnode.setRight(leaf);
			return root;
		} else {
			PhylogenyNode newnode = new PhylogenyNode();
			newnode.setGenome(getMedian(node.getParent().getGenome(), node.getGenome(), leaf.getGenome()));
			newnode.setLeaf(false);
			newnode.setParent(node.getParent());
			if(newnode.getParent().isRightChild(node)) {
				newnode.getParent().setRight(newnode);
			} else {
				newnode.getParent().setLeft(newnode);
			}
			node.setParent(newnode);
			newnode.setLeft(node);
			leaf.setParent(newnode);
			newnode.setRight(leaf);
			return root;
		}
	}
	
	/**
	 * Picks one of the lowest-scoring positions at random. The list is never empty, since every
	 * node yields a position.
	 */
	private TreePosition findBestTreePosition(PhylogenyNode node, PhylogenyNode leaf) {
		List<TreePosition> treePositions = findBestTreePositionRecursive(node, leaf);
		Collections.sort(treePositions);
		
		int bestScore = treePositions.get(0).score;
		int positionsWithBestScore;
		for(positionsWithBestScore=1; (positionsWithBestScore<treePositions.size()) && (treePositions.get(positionsWithBestScore).score == bestScore); positionsWithBestScore++);
		return treePositions.get(random.nextInt(positionsWithBestScore));
	}
	
	/**
	 * The score is the growth in tree length: the median cost of the three genomes minus the
	 * length of the edge being split. For example, an edge of 5 with a median cost of 7 scores 2.
	 */
	private List<TreePosition> findBestTreePositionRecursive(PhylogenyNode node, PhylogenyNode leaf) {
		List<TreePosition> list = new ArrayList<TreePosition>();
		
		//score inserting the new leaf at this node; the root and the children
		//of the root are scored against the root's two children
		if((node.getParent()==null) && (node.isLeaf())) {
			list.add(new TreePosition(getGenomeDistance(node, leaf), node));
		} else if((node.getParent()==null) && (!node.isLeaf())) {
			// The root and both its children all score the edge between the root's children, so
			// that edge is offered three times.
			list.add(new TreePosition(getMedianDistance(node.getLeft(), node.getRight(), leaf) - getGenomeDistance(node.getLeft(), node.getRight()), node));
		} else if(node.getParent().getParent()==null) {
			list.add(new TreePosition(getMedianDistance(node.getParent().getLeft(), node.getParent().getRight(), leaf) - getGenomeDistance(node.getParent().getLeft(), node.getParent().getRight()), node));
		} else {
			list.add(new TreePosition(getMedianDistance(node, node.getParent(), leaf) - getGenomeDistance(node, node.getParent()), node));
		}
		
		if(node.getLeft()!=null) list.addAll(findBestTreePositionRecursive(node.getLeft(), leaf));
		if(node.getRight()!=null) list.addAll(findBestTreePositionRecursive(node.getRight(), leaf));
		
		return list;
	}
	
	private int getMedianDistance(PhylogenyNode n1, PhylogenyNode n2, PhylogenyNode n3) {
		Genome genome1 = n1.getGenome();
		Genome genome2 = n2.getGenome();
		Genome genome3 = n3.getGenome();
		
		Genome median = getMedian(genome1, genome2, genome3);
		// Sum of the distances from each genome to their median.
		return getGenomeDistance(genome1, median) + getGenomeDistance(genome2, median) + getGenomeDistance(genome3, median);
	}
	
	private int getGenomeDistance(Genome genome1, Genome genome2) {
		Set<Genome> genomeSet = new HashSet<Genome>();
		genomeSet.add(genome1);
		genomeSet.add(genome2);
		
		// A set key treats both argument orders as one entry, which relies on the distance being
		// symmetric.
		if(!distanceCache.containsKey(genomeSet)) {
			distanceCache.put(genomeSet, model.distance(genome1, genome2));
		}
		
		return distanceCache.get(genomeSet);
	}

	private int getGenomeDistance(PhylogenyNode n1, PhylogenyNode n2) {
		return getGenomeDistance(n1.getGenome(), n2.getGenome());
	}

	private Genome getMedian(Genome genome1, Genome genome2, Genome genome3) {
		// A repeated genome is counted, so A,A,B and A,B,B are separate entries.
		Map<Genome, Integer> genomeCounts = new HashMap<Genome, Integer>();
		genomeCounts.merge(genome1, 1, Integer::sum);
		genomeCounts.merge(genome2, 1, Integer::sum);
		genomeCounts.merge(genome3, 1, Integer::sum);

		if(!medianCache.containsKey(genomeCounts)) {
			Genome median = computeBreakpointMedianWeightedMatch(genome1, genome2, genome3);
			medianCache.put(genomeCounts, median);
		}
		
		return medianCache.get(genomeCounts);
	}


	/**
	 * Breakpoint median found by weighted matching on 4n vertices for n genes. Vertices 0 to 2n-1
	 * are extremities and 2n to 4n-1 are their copies. For n=3 the matrix is 12x12 and extremity 2
	 * pairs with copy 8.
	 */
	private Genome computeBreakpointMedianWeightedMatch(Genome genome1,
			Genome genome2, Genome genome3) {
		int geneCount = genome1.getGeneCount();
		// All three genomes must have the same gene count.
		if((genome2.getGeneCount()!=geneCount) || (genome3.getGeneCount()!=geneCount)) {
			throw new RuntimeException("unequal gene content");
		}

		//create cost matrix
		int[][] costs = new int[4*geneCount][4*geneCount];

		//v_i - v_-i have weight 1
		for(int i=0;i<(2*geneCount);i++) {
			costs[i][i+2*geneCount] = 1;
			costs[i+2*geneCount][i] = 1;

			//add cycle edges 
			if(i%2 == 1) {
				costs[i-1+2*geneCount][i+2*geneCount] = 1;
				costs[i+2*geneCount][i-1+2*geneCount] = 1;
			}
		}

		//v_i - v_j have weight 1
		for(int i=0;i<(2*geneCount);i++) {
			for(int j=i+1;j<(2*geneCount);j++) {
				costs[i][j] = 1;
				costs[j][i] = 1;
			}
		}

		//add support for the input genomes
		List<Genome> genomes= new ArrayList<Genome>();
		genomes.add(genome1);
		genomes.add(genome2);
		genomes.add(genome3);
		// Each adjacency gains 2 per genome, 1 from each end. A telomere gains 2 on the edge to
		// its own copy, so both kinds of support weigh the same.
		for(Genome genome : genomes) {
			for(int i=0;i<(2*geneCount);i++) {
				int adjacent = Genome.getAdjacencyIndexByExtremity(genome.getAdjacentExtremityByIndex(i)); 
				if(adjacent==i) {
					costs[i][i+2*geneCount] += 2; 
					costs[i+2*geneCount][i] += 2; 
				} else {
					costs[i][adjacent]++;
					costs[adjacent][i]++;
				}
			}
		}

		//call weighted match
		WeightedMatch weightedMatch = new WeightedMatch(costs);
		int[] mate = weightedMatch.weightedMatch(false);

		//convert result weighted match to a median genome
		Genome median = new Genome(geneCount);

		// mate is 1-based, hence the -1 shifts. Two matched extremities form an adjacency, and an
		// extremity matched to a copy forms a telomere: another extremity's copy, at weight 0, is
		// chosen only where that ties with its own. Two matched copies are ignored.
		for(int i=1; i < mate.length; i++) {
			int index1 = i-1;
			int index2 = mate[i]-1;
			if( (index1 < 2 * geneCount) && (index2 < 2 * geneCount) ) {
				median.setAdjacency(Genome.getExtremityByAdjacencyIndex(index1),
						Genome.getExtremityByAdjacencyIndex(index2));
			}
			else if(index1 < 2 * geneCount) {
				median.setAdjacency(Genome.getExtremityByAdjacencyIndex(index1),
						Genome.getExtremityByAdjacencyIndex(index1));
			}
			else if(index2 < 2 * geneCount) {
				median.setAdjacency(Genome.getExtremityByAdjacencyIndex(index2),
						Genome.getExtremityByAdjacencyIndex(index2));
			}
		}
		
		return median;
	}


	public static void main(String[] args) throws IOException {
		String inputGenomesFilename = args[0];
		
		LargePhylogeny lp = new LargePhylogeny();
		lp.loadOrganisms(new FileReader(inputGenomesFilename));
		String tree = lp.solveLargePhylogeny();
		System.out.println(tree);
	}
	
	
	/**
	 * Orders by score only, ascending, and compares without subtracting so it cannot overflow.
	 * LeafIndex stays -1 until the caller sets it.
	 */
	public static class TreePosition implements Comparable<TreePosition> {

		public int LeafIndex = -1;
		public int score;
		public PhylogenyNode position;
		
		public TreePosition() {
			this(0, null);
		}
		
		public TreePosition(int s, PhylogenyNode p) {
			score = s;
			position = p;
		}

		@Override
		public int compareTo(TreePosition o) {
			if(score<o.score) return -1;
			if(score>o.score) return 1;
			return 0;
		}
		
	}
}
