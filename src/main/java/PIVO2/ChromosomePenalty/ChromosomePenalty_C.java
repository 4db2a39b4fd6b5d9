package PIVO2.ChromosomePenalty;

import PIVO2.Phylogeny.Genome;

/**
 * A penalty class that allows circular chromosomes only
 */
public class ChromosomePenalty_C implements ChromosomePenalty{

    /**
     * Every linear chromosome costs 1.
     */
    @Override
    public float calculatePenalty(Genome genome) {
        return genome.getChromosomeCount()[0];
    }
}
