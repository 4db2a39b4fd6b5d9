package PIVO2;

import PIVO2.Candidates.CandidateGenerator;
import PIVO2.ChromosomePenalty.ChromosomePenalty;
import PIVO2.ChromosomePenalty.ChromosomePenalty_all;
import PIVO2.Models.EfficientDistance;
import PIVO2.Models.EvolutionModel;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Searches ancestral genomes on a given tree (the small phylogeny problem). Each round the model
 * gives every node candidate genomes, and dynamic programming over the candidates, bottom-up,
 * finds the best choice of one candidate per node; the chosen genomes seed the next round.
 */
public class SmallPhylogeny {

	private EvolutionModel model;
	private Phylogeny phylogeny;
	private ChromosomePenalty chromosomePenalty = new ChromosomePenalty_all();
	private int plateauWalk = 0;
	private TabuSearch tabuSearch = null;
	private boolean useEfficientDistance = false;
	private Random random = new Random();
	private StringBuilder log = new StringBuilder();

	public SmallPhylogeny(EvolutionModel model, Phylogeny phylogeny) {
		this.model = model;
		this.phylogeny = phylogeny;
	}

	public void setChromosomePenalty(ChromosomePenalty chromosomePenalty) {
		this.chromosomePenalty = chromosomePenalty;
	}

	/**
	 * Sets how many rounds in a row may fail to improve the score before the search stops.
	 */
	public void setPlateauWalk(int plateauWalk) {
		this.plateauWalk = plateauWalk;
	}

	public void setTabuSearch(TabuSearch tabuSearch) {
		this.tabuSearch = tabuSearch;
	}

	public void setUseEfficientDistance(boolean useEfficientDistance) {
		this.useEfficientDistance = useEfficientDistance;
	}

	/**
	 * One round per line: its number and score.
	 */
	public String getLog() {
		return log.toString();
	}

	/**
	 * Search that takes the first of the best candidates at each step.
	 */
	public void simpleSearch(int rounds, SmallPhylogenyResultHandler handler) {
		search(rounds, handler, false);
	}

	/**
	 * Search that picks among the best candidates at random, weighted by their solution counts,
	 * so that every optimal solution of a round is equally likely.
	 */
	public void randomizedSearch(int rounds, SmallPhylogenyResultHandler handler) {
		search(rounds, handler, true);
	}

	/**
	 * The first solution comes from the leaf genomes as candidates of every internal node above
	 * them. Each round that improves the best score is reported; the search stops after rounds
	 * rounds, or when more than plateauWalk rounds in a row do not improve it.
	 */
	private void search(int rounds, SmallPhylogenyResultHandler handler, boolean randomized) {
		CandidateGenerator.clearCandidates(phylogeny);
		CandidateGenerator.addDescendants(phylogeny);
		float bestScore = solve(randomized, false);
		handler.smallPhylogenyResult(bestScore, phylogeny);
		int plateauSteps = 0;
		for (int round = 1; round <= rounds; round++) {
			model.generateCandidates(phylogeny);
			float score = solve(randomized, useEfficientDistance);
			log.append(round).append(" ").append(score).append("\n");
			if (tabuSearch != null) {
				tabuSearch.remember(phylogeny);
			}
			if (score < bestScore) {
				bestScore = score;
				plateauSteps = 0;
				handler.smallPhylogenyResult(score, phylogeny);
			} else if (++plateauSteps > plateauWalk) {
				break;
			}
		}
	}

	/**
	 * Penalises the internal candidates, scores every candidate bottom-up, and sets the genomes of
	 * one best solution on all nodes.
	 * @return The score of the solution, penalties included.
	 */
	private float solve(boolean randomized, boolean efficient) {
		for (PhylogenyNode node : phylogeny.getInternalNodes()) {
			for (int c = 0; c < node.getCandidateSize(); c++) {
				float penalty = chromosomePenalty.calculatePenalty(node.getCandidate(c));
				if (tabuSearch != null) {
					penalty += tabuSearch.getPenalty(node.getCandidate(c));
				}
				node.addCandidatePenalty(c, penalty);
			}
		}
		PhylogenyNode root = phylogeny.getRoot();
		scoreCandidates(root, efficient);
		List<Integer> best = new ArrayList<Integer>();
		float bestScore = Float.MAX_VALUE;
		for (int c = 0; c < root.getCandidateSize(); c++) {
			bestScore = addIfBest(best, bestScore, c, root.getCandidateScore(c));
		}
		setSolution(root, pick(root, best, randomized), randomized);
		return bestScore;
	}

	/**
	 * Keeps in best the indices whose score is the least seen so far, and returns that least.
	 */
	private static float addIfBest(List<Integer> best, float bestScore, int index, float score) {
		if (score < bestScore) {
			best.clear();
			bestScore = score;
		}
		if (score == bestScore) {
			best.add(index);
		}
		return bestScore;
	}

	/**
	 * Children first: each candidate's side score is the least child candidate score plus
	 * distance, the child candidates reaching it are its solutions on that side, and its solution
	 * count is the product of the two sides' summed counts.
	 */
	private void scoreCandidates(PhylogenyNode node, boolean efficient) {
		if (node.isLeaf()) {
			return;
		}
		scoreCandidates(node.getLeft(), efficient);
		scoreCandidates(node.getRight(), efficient);
		EfficientDistance leftDistance = efficient ? model.getEfficientDistance(node.getGenome(), node.getLeft().getGenome()) : null;
		EfficientDistance rightDistance = efficient ? model.getEfficientDistance(node.getGenome(), node.getRight().getGenome()) : null;
		for (int c = 0; c < node.getCandidateSize(); c++) {
			node.deleteLeftSolutions(c);
			node.deleteRightSolutions(c);
			node.setCandidateScoreLeft(c, scoreSide(node, c, node.getLeft(), node.getLeftSolutions(c), leftDistance));
			node.setCandidateScoreRight(c, scoreSide(node, c, node.getRight(), node.getRightSolutions(c), rightDistance));
			node.setSolutionCount(c, countSolutions(node.getLeft(), node.getLeftSolutions(c))
					* countSolutions(node.getRight(), node.getRightSolutions(c)));
		}
	}

	/**
	 * Fills solutions with the candidates of child that give candidate c its least score on that
	 * side, and returns that score.
	 */
	private float scoreSide(PhylogenyNode node, int c, PhylogenyNode child, List<Integer> solutions, EfficientDistance efficientDistance) {
		float bestScore = Float.MAX_VALUE;
		for (int d = 0; d < child.getCandidateSize(); d++) {
			int distance;
			if (efficientDistance != null && node.isCandidateDiff(c) && child.isCandidateDiff(d)) {
				distance = efficientDistance.distance(node.getCandidateDiffBreak(c), node.getCandidateDiffJoin(c),
						child.getCandidateDiffBreak(d), child.getCandidateDiffJoin(d));
			} else {
				distance = model.distance(node.getCandidate(c), child.getCandidate(d));
			}
			bestScore = addIfBest(solutions, bestScore, d, child.getCandidateScore(d) + distance);
		}
		return bestScore;
	}

	private static double countSolutions(PhylogenyNode node, List<Integer> candidates) {
		double count = 0;
		for (int c : candidates) {
			count += node.getSolutionCount(c);
		}
		return count;
	}

	/**
	 * The first of the candidates, or with randomized one at random weighted by solution counts.
	 */
	private int pick(PhylogenyNode node, List<Integer> candidates, boolean randomized) {
		if (randomized) {
			double r = random.nextDouble() * countSolutions(node, candidates);
			for (int c : candidates) {
				r -= node.getSolutionCount(c);
				if (r < 0) {
					return c;
				}
			}
			return candidates.get(candidates.size() - 1);
		}
		return candidates.get(0);
	}

	/**
	 * Sets candidate c as the node's genome and walks down through its solutions.
	 */
	private void setSolution(PhylogenyNode node, int c, boolean randomized) {
		node.setGenome(node.getCandidate(c));
		if (!node.isLeaf()) {
			int left = pick(node.getLeft(), node.getLeftSolutions(c), randomized);
			int right = pick(node.getRight(), node.getRightSolutions(c), randomized);
			setSolution(node.getLeft(), left, randomized);
			setSolution(node.getRight(), right, randomized);
		}
	}
}
