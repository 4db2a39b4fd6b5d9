package PIVO2;

import PIVO2.Phylogeny.Phylogeny;

/**
 * Receives the solutions that a small phylogeny search reports.
 */
public interface SmallPhylogenyResultHandler {

	/**
	 * Called with a solution whose genomes are set on every node of the phylogeny.
	 * @param score The score of the solution, penalties included.
	 * @param phylogeny The phylogeny holding the solution.
	 */
	void smallPhylogenyResult(float score, Phylogeny phylogeny);
}
