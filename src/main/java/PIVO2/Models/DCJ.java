package PIVO2.Models;

import PIVO2.Candidates.CandidateGenerator;
import PIVO2.Candidates.JoinSolutionsCandidateGenerator;
import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

import java.util.Random;

/**
 * The double cut and join (DCJ) model.
 */
public class DCJ implements EvolutionModel {

	private Random random = new Random();
	/**
	 * Bits of the candidates added beside the DCJ neighbours: 1 the descendants', 2 the parents'.
	 */
	private int neighbourGeneration = 0;
	private JoinSolutionsCandidateGenerator jscGenerator = null;

	public void setNeighbourGeneration(int neighbourGeneration) {
		this.neighbourGeneration = neighbourGeneration;
	}

	public void setJSCGenerator(JoinSolutionsCandidateGenerator jscGenerator) {
		this.jscGenerator = jscGenerator;
	}

	/**
	 * Genes minus cycles minus half the odd paths of the adjacency graph; different gene counts
	 * raise a RuntimeException.
	 */
	@Override
	public int distance(Genome genome1, Genome genome2) {
		if (genome1.getGeneCount() != genome2.getGeneCount()) {
			throw new RuntimeException("not equal gene content");
		}
		boolean[] visited = new boolean[genome1.getGeneCount() * 2];
		int oddPaths = 0;
		int cycles = 0;
		// Paths are walked from their ends first: those starting at a telomere of genome1, then
		// those with both ends in genome2. What is left are cycles.
		for (int i = 0; i < visited.length; i++) {
			if (!visited[i] && genome1.isIndexTelomere(i)
					&& walkComponent(Genome.getExtremityByAdjacencyIndex(i), genome2, genome1, visited) == genome2) {
				oddPaths++;
			}
		}
		for (int i = 0; i < visited.length; i++) {
			if (!visited[i] && genome2.isIndexTelomere(i)) {
				walkComponent(Genome.getExtremityByAdjacencyIndex(i), genome1, genome2, visited);
			}
		}
		for (int i = 0; i < visited.length; i++) {
			if (!visited[i]) {
				walkComponent(Genome.getExtremityByAdjacencyIndex(i), genome2, genome1, visited);
				cycles++;
			}
		}
		return genome1.getGeneCount() - cycles - oddPaths / 2;
	}

	/**
	 * Walks a component of the adjacency graph from an extremity, following the adjacency of
	 * genome next first and then the two genomes in turn, and marks each extremity it passes.
	 * @return The genome whose telomere ends the walk, or null when the walk closes a cycle.
	 */
	private static Genome walkComponent(int extremity, Genome next, Genome other, boolean[] visited) {
		while (!visited[Genome.getAdjacencyIndexByExtremity(extremity)]) {
			visited[Genome.getAdjacencyIndexByExtremity(extremity)] = true;
			int adjacent = next.getAdjacentExtremityByExtremity(extremity);
			if (adjacent == extremity) {
				return next;
			}
			extremity = adjacent;
			Genome swap = next;
			next = other;
			other = swap;
		}
		return null;
	}

	/**
	 * Applies one DCJ operation in place. A is the extremity of index i and B its adjacent
	 * extremity, C the extremity of index j and D its adjacent extremity; i and j must differ.
	 * @return 1: A and C are telomeres, joined A-C; 2: A-B is an adjacency and C a telomere, A-C
	 * joined and B a telomere; 3: A is a telomere and C-D an adjacency, A-C joined and D a
	 * telomere; 4: both are adjacencies, A-B and C-D become A-D and B-C, or, when they are one
	 * adjacency, A and B become telomeres.
	 */
	public int dcjOperation(Genome genome, int i, int j) {
		int extA = Genome.getExtremityByAdjacencyIndex(i);
		int extB = genome.getAdjacentExtremityByIndex(i);
		int extC = Genome.getExtremityByAdjacencyIndex(j);
		int extD = genome.getAdjacentExtremityByIndex(j);
		if (extA == extB && extC == extD) {
			genome.setAdjacency(extA, extC);
			return 1;
		} else if (extC == extD) {
			genome.setAdjacency(extB, extB);
			genome.setAdjacency(extA, extC);
			return 2;
		} else if (extA == extB) {
			genome.setAdjacency(extD, extD);
			genome.setAdjacency(extA, extC);
			return 3;
		} else if (extA == extD) {
			genome.setAdjacency(extA, extA);
			genome.setAdjacency(extB, extB);
			return 4;
		} else {
			genome.setAdjacency(extA, extD);
			genome.setAdjacency(extB, extC);
			return 4;
		}
	}

	/**
	 * One DCJ operation on a random pair of distinct adjacency indices.
	 */
	@Override
	public void mutate(Genome genome) {
		int i = random.nextInt(genome.getGeneCount() * 2);
		int j = random.nextInt(genome.getGeneCount() * 2 - 1);
		if (j >= i) {
			j++;
		}
		dcjOperation(genome, i, j);
	}

	/**
	 * Every node keeps its own genome as a candidate, and every internal node gets all DCJ
	 * neighbours of its genome with their break/join arrays; then the candidates that the
	 * neighbour generation bits and the join-solutions generator bring.
	 */
	@Override
	public void generateCandidates(Phylogeny phylogeny) {
		CandidateGenerator.clearCandidates(phylogeny);
		CandidateGenerator.addSelf(phylogeny);
		for (PhylogenyNode node : phylogeny.getInternalNodes()) {
			DcjDistance.Neighbours neigh = DcjDistance.neighbourGenerator(node.getGenome());
			for (int n = 0; n < neigh.size(); n++) {
				node.addCandidate(neigh.neighbours[n], neigh.breaks[n], neigh.joins[n]);
			}
		}
		if ((neighbourGeneration & 1) != 0) {
			CandidateGenerator.addDescendants(phylogeny);
		}
		if ((neighbourGeneration & 2) != 0) {
			CandidateGenerator.addParents(phylogeny);
		}
		if (jscGenerator != null) {
			jscGenerator.generateCandidates(phylogeny);
		}
	}

	@Override
	public EfficientDistance getEfficientDistance(Genome genome1, Genome genome2) {
		return new DcjDistance(genome1, genome2);
	}
}
