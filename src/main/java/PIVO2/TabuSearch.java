package PIVO2;

import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the genomes that the search has put on internal nodes, so that candidates equal to
 * one of them can be made more expensive in later rounds.
 */
public class TabuSearch {

	private float penalty = 0;
	private Set<Genome> tabu = new HashSet<Genome>();

	public void setPenalty(float penalty) {
		this.penalty = penalty;
	}

	/**
	 * Adds copies of the current genomes of the internal nodes to the remembered ones.
	 */
	public void remember(Phylogeny phylogeny) {
		for (PhylogenyNode node : phylogeny.getInternalNodes()) {
			tabu.add(new Genome(node.getGenome()));
		}
	}

	/**
	 * Returns the penalty for a remembered genome and 0 for any other.
	 */
	public float getPenalty(Genome genome) {
		return tabu.contains(genome) ? penalty : 0;
	}
}
