package PIVO2.Candidates;

import PIVO2.Models.DCJ;
import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;
import PIVO2.Phylogeny.PhylogenyNode;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Joins solutions saved earlier: the genomes of the best result files in the job's directory
 * become candidates of the internal nodes of the same name.
 */
public class JoinSolutionsCandidateGenerator {

	private int count;
	private String jobName;
	private DCJ dcj;

	public JoinSolutionsCandidateGenerator(int count, String jobName, DCJ dcj) {
		this.count = count;
		this.jobName = jobName;
		this.dcj = dcj;
	}

	/**
	 * Reads every result_*.txt in the job's directory, scores each over the given tree with the
	 * DCJ model, and adds the genomes of the best count files to the same-named internal nodes. A
	 * file that lacks a node of the tree is passed over; with no directory nothing is added.
	 */
	public void generateCandidates(Phylogeny phylogeny) {
		File[] files = new File(jobName).listFiles((dir, name) -> name.startsWith("result_") && name.endsWith(".txt"));
		if (files == null) {
			return;
		}
		List<Map<String, List<String>>> solutions = new ArrayList<Map<String, List<String>>>();
		List<Integer> scores = new ArrayList<Integer>();
		for (File file : files) {
			Map<String, List<String>> genomeStrings;
			try (FileReader reader = new FileReader(file)) {
				genomeStrings = Phylogeny.readGenomeStrings(reader);
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			Phylogeny solution = new Phylogeny(phylogeny);
			boolean complete = true;
			for (PhylogenyNode node : solution.getNodes()) {
				List<String> genomes = genomeStrings.get(node.getOrganismName());
				if (genomes == null) {
					complete = false;
					break;
				}
				node.setGenome(new Genome(genomes.get(0)));
			}
			if (complete) {
				solutions.add(genomeStrings);
				scores.add(solution.getScore(dcj));
			}
		}
		// Picks the lowest score left, count times.
		for (int c = 0; c < count && !solutions.isEmpty(); c++) {
			int best = scores.indexOf(scores.stream().min(Integer::compare).get());
			Map<String, List<String>> genomeStrings = solutions.remove(best);
			scores.remove(best);
			for (PhylogenyNode node : phylogeny.getInternalNodes()) {
				node.addCandidate(new Genome(genomeStrings.get(node.getOrganismName()).get(0)));
			}
		}
	}
}
