package PIVO2.ChromosomePenalty;

import PIVO2.Phylogeny.Genome;

/**
 * A penalty class that allows linear chromosomes only
 */
public class ChromosomePenalty_L implements ChromosomePenalty{

    /**
     * Every circular chromosome costs 1.
     */
    @Override
    public float calculatePenalty(Genome genome) {
        return genome.getChromosomeCount()[1];
    }
}
