package PIVO2.Models;

import PIVO2.Phylogeny.Genome;
import PIVO2.Phylogeny.Phylogeny;

/**
 * Interface of an evolution model. A model defines the distance between genomes and the operations
 * that depend on that distance.
 */

public interface EvolutionModel {

    /** 
     * calculates distance between Genome g and h, which depends on the evolution model 
    */
    public int distance(Genome g, Genome h);

    /** 
     * generates candidate genomes for the given phylogeny
     */
    public void generateCandidates(Phylogeny phylogeny);

    /**
     * mutates the given genome according to the evolution model
     */
    public void mutate(Genome genome);

    /**
     * Returns an efficient distance implementation for Genome g and h
     */
    public EfficientDistance getEfficientDistance(Genome g, Genome h);
}
