package CaseGenerator;

import PIVO2.Models.DCJ;
import PIVO2.Models.EvolutionModel;
import PIVO2.Phylogeny.Genome;

import java.io.IOException;
import java.util.Arrays;

public class Main {
	
	//Prints the DCJ distance of two sample genomes and the chromosome counts of sample genomes
	public static void main(String[] args) throws IOException {
		// '$' closes a linear chromosome and '@' a circular one, the same markers
		// ConvertGenomeFile writes.
		Genome g1 = new Genome("1 2 3 4 5 6 7 8 9 $");
		Genome g2 = new Genome("-2 4 1 -3 5 6 7 8 9 $");
		EvolutionModel dcj = new DCJ();
		int dist = dcj.distance(g1,g2);
		System.out.println("dist: "+dist);
		System.out.println(Arrays.toString(g1.getChromosomeCount()));
		System.out.println(Arrays.toString(g2.getChromosomeCount()));
		// Mixes linear and circular chromosomes so that the printed counts show both kinds.
		Genome g3 = new Genome("1 2 -3 $ 5 -7 -9 6 @ 4 @ 8 $ 10 11 $");
		System.out.println(Arrays.toString(g3.getChromosomeCount()));


	}
}
