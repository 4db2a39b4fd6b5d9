/*
 * Fills the candidate lists of a phylogeny's nodes with genome copies: each node's own genome,
 * everything collected below an internal node, or what its parent holds. addDescendants works
 * bottom-up, so a node copies children whose lists are already merged; addParents works top-down,
 * so each internal node inherits its parent's finished list.
 */
package PIVO2.Candidates;

import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

public class CandidateGenerator {

	public static void addSelf(Phylogeny phylogeny) {
		for (PhylogenyNode node : phylogeny.getNodes()) {
			node.addCandidate(new Genome(node.getGenome()));
		}
	}

	public static void clearCandidates(Phylogeny phylogeny) {
		// Only internal nodes are cleared, so leaves keep their candidates.
		for (PhylogenyNode node : phylogeny.getInternalNodes())
			node.clearCandidates();
	}

	public static void addDescendants(Phylogeny phylogeny) {
		addDescendantsRecursive(phylogeny.getRoot());
	}

	private static void addDescendantsRecursive(PhylogenyNode node) {
		if (!node.isLeaf()) {
			addDescendantsRecursive(node.getLeft());
			addDescendantsRecursive(node.getRight());
			for (Genome candidate : node.getLeft().getCandidates()) {
				node.addCandidate(new Genome(candidate));
			}
			for (Genome candidate : node.getRight().getCandidates()) {
				node.addCandidate(new Genome(candidate));
			}
		}
	}

	public static void addParents(Phylogeny phylogeny) {
		addParentsRecursive(phylogeny.getRoot());
	}

	private static void addParentsRecursive(PhylogenyNode node) {
		// The root has no parent and leaves are skipped.
		if (node.getParent() != null && !node.isLeaf()) {
			for (Genome candidate : node.getParent().getCandidates()) {
				node.addCandidate(new Genome(candidate));
			}
		}
		if (!node.isLeaf()) {
			addParentsRecursive(node.getLeft());
			addParentsRecursive(node.getRight());
		}
	}

}
