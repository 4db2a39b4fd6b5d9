package PIVO2.ChromosomePenalty;

import PIVO2.Phylogeny.Genome;

/**
 * An interface to the operation that calculates and returns the penalty of a
 * genome to be used as a candidate
 */
public interface ChromosomePenalty {
    /**
     * Calculates the genome penalty
     * @param genome The genome to be calculated
     * @return The cost
     */
    float calculatePenalty(Genome genome);
}
