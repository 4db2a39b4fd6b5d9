package PIVO2.ChromosomePenalty;

import PIVO2.Phylogeny.Genome;

/**
 * A penalty class that allows genomes whose chromosomes are all linear or all circular
 */
public class ChromosomePenalty_LC implements ChromosomePenalty{

    /**
     * Every chromosome of the rarer kind costs 1, e.g. 3 linear and 1 circular cost 1.
     */
    @Override
    public float calculatePenalty(Genome genome) {
        int[] count = genome.getChromosomeCount();
        return Math.min(count[0], count[1]);
    }
}
