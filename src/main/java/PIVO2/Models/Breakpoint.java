/*
 * Evolution model whose distance is the breakpoint count: the number of adjacency indices at which
 * two genomes with equal gene counts give different adjacent extremities.
 */
package PIVO2.Models;

import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;

public class Breakpoint implements EvolutionModel {

	@Override
	public int distance(Genome genome1, Genome genome2) {
		if (genome1.getGeneCount() != genome2.getGeneCount()) {
			throw new RuntimeException("not equal gene content");
		}
		int distance = 0;
		// Each gene has two extremities, so 3 genes give indices 0–5; two mismatching indices give
		// distance 2.
		for (int i = 0; i < genome1.getGeneCount() * 2; i++) {
			if (genome1.getAdjacentExtremityByIndex(i) != genome2.getAdjacentExtremityByIndex(i)) {
				distance++;
			}
		}
		return distance;
	}


	@Override
	public void generateCandidates(Phylogeny p) {
		
	}

	@Override
	public void mutate(Genome g){
		
	}

	@Override
	public EfficientDistance getEfficientDistance(Genome genome1,
			Genome genome2) {
		return null;
	}

}
