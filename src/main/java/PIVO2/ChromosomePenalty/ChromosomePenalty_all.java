package PIVO2.ChromosomePenalty;

import PIVO2.Phylogeny.Genome;

/**
 * A penalty class that assumes all genomes are valid
 */
public class ChromosomePenalty_all implements ChromosomePenalty{

    /**
     * Every genome costs 0, so no candidate is ever penalised.
     */
    @Override
    public float calculatePenalty(Genome genome) {
        return 0;
    }
}
