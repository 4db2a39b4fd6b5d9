package PIVO2.Phylogeny;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

/**
 * Class for a genome. A genome is an array of virtual "adjacencies" (int) which indicate how the
 * extremities of the genes are pairwise connected.
 *
 * Extremity -g is the tail of gene g and is stored at index 2g-2, extremity g is the head of gene g and is
 * stored at index 2g-1. That is, the extremities -n … -1, 1 … n are mapped to the range 0 … 2n-1.
 * An extremity that is adjacent to itself is a telomere.
 */
public class Genome {

    /**
     * The number of genes in this genome.
     */
    private int geneCount;

    /**
     * The array of adjacencies of this genome.
     */
    private int[] adjacencies;

    /**
     * Returns the number of genes in this genome.
     * @return The number of genes in this genome.
     */
    public int getGeneCount() {
        return this.geneCount;
    }

    /**
     * Returns the index of the head adjacency of a gene.
     * @param gene Gene
     * @return Returns the index of the head adjacency of a gene.
     */
    public static int getGeneHeadAdjacencyIndex(int gene) {
        // Gene 3 has its head at index 5 and its tail at index 4, so each gene owns one even/odd
        // pair of slots.
        return 2*gene-1;
    }

    /**
     * Returns the index of the tail adjacency of a gene.
     * @param gene Gene
     * @return Returns the index of the tail adjacency of a gene.
     */
    public static int getGeneTailAdjacencyIndex(int gene) {
        return 2*gene-2;
    }

    /**
     * Returns the adjacency index that corresponds to an extremity.
     * @param extremity Extremity
     * @return Returns the adjacency index that corresponds to an extremity.
     */
    public static int getAdjacencyIndexByExtremity(int extremity) {
        // Extremity 0 has no slot, which is why 0 can serve as a "no gene yet" marker during
        // parsing; -3 maps to index 4 and 3 to index 5.
        if (extremity < 0) {
            return getGeneTailAdjacencyIndex(-extremity);
        } else if (extremity > 0){
            return getGeneHeadAdjacencyIndex(extremity);
        } else {
            throw new RuntimeException("Genome error");
        }
    }

    /**
     * Returns the extremity that is adjacent to the given adjacency index.
     * @param index Index
     * @return Returns the extremity that is adjacent to the given adjacency index.
     */
    public int getAdjacentExtremityByIndex(int index) {
        return this.adjacencies[index];
    }

    /**
     * Returns the extremity that is adjacent to the given extremity.
     * @param extremity Extremity
     * @return Returns the extremity that is adjacent to the given extremity.
     */
    public int getAdjacentExtremityByExtremity(int extremity) {
        return adjacencies[getAdjacencyIndexByExtremity(extremity)];
    }

    /**
     * Returns the extremity that corresponds to the given adjacency index.
     * @param i Index
     * @return Returns the extremity that corresponds to the given adjacency index.
     */
    public static int getExtremityByAdjacencyIndex(int i) {
        // Inverse of getAdjacencyIndexByExtremity: index 4 gives (4+2)/2 = 3, negated because the
        // index is even, so -3; index 5 gives 3.
        int x = (i+2)/2;
        if (i%2 == 0) {
            x *= -1;
        }
        return x;
    }

    /**
     * Connects two extremities.
     * @param extremity1 Extremity 1
     * @param extremity2 Extremity 2
     */
    public void setAdjacency(int extremity1, int extremity2) {
        // Both slots are written so the adjacency stays symmetric; passing the same extremity
        // twice makes it a telomere.
        adjacencies[getAdjacencyIndexByExtremity(extremity1)] = extremity2;
        adjacencies[getAdjacencyIndexByExtremity(extremity2)] = extremity1;
    }

    /**
     * Returns true if the extremity is telomeric.
     * @param extremity Extremity
     * @return Returns true if the extremity is telomeric.
     */
    public boolean isExtremityTelomere(int extremity) {
        int adjacentExtremity = getAdjacentExtremityByExtremity(extremity);
        if (adjacentExtremity == extremity) {
            return true;
        }

        return false;

    }

    /**
     * Returns true if the adjacency corresponding to an index is telomeric.
     * @param i Index
     * @return Returns true if the adjacency corresponding to an index is telomeric.
     */
    public boolean isIndexTelomere(int i) {
        return isExtremityTelomere(getExtremityByAdjacencyIndex(i));
    }

    /**
     * Constructs a new Genome from a genome string.
     * @param genomeString A string repreenting the genome.
     */
    public Genome(String genomeString) {
        this.parseGenomeString(genomeString);
    }

    /**
     * Copy constructor.
     * @param genome Genome
     */
    public Genome(Genome genome) {
        this.geneCount = genome.geneCount;
        this.adjacencies = new int[genome.adjacencies.length];
        System.arraycopy(genome.adjacencies,0,this.adjacencies,0,genome.adjacencies.length);
    }

    /**
     * Constructs a new genome with the given number of genes; each adjacency entry is set to its own index.
     * @param geneNumber The number of genes.
     */
    public Genome(int geneNumber) {
        this.geneCount = geneNumber;
        this.adjacencies = new int[this.geneCount*2];
        for (int i=0; i<geneCount*2; i++) {
            this.adjacencies[i] = i;
        }
    }

    /**
     * Sets the adjacencies of this Genome according to a given genome string.
     * @param genomeString A string representing the genome.
     */
    private void parseGenomeString(String genomeString) {
        // Genes are counted as tokens minus the "$" and "@" characters, so each marker must be its
        // own space-separated token and gene ids must run 1…n. For "1 -2 3 $" this gives 4 - 1 = 3
        // genes. A leading space yields an empty first token, which parseInt rejects.
        String[] parts = genomeString.split(" +");
        int markerCount = genomeString.length() - genomeString.replace("$","").replace("@","").length();
        int numberOfGenes = parts.length - markerCount;
        this.geneCount = numberOfGenes;

        this.adjacencies = new int[2*geneCount];

        // firstGene holds the first signed gene of the current chromosome and previousGene the
        // previous one; 0 means none yet, so gene 0 cannot be used. A signed gene x has its left
        // end at extremity -x and its right end at x.
        int firstGene = 0;
        int previousGene = 0;
        for (String part : parts) {
            // A linear chromosome ends here: the left end of its first gene and the right end of
            // its last gene become telomeres.
            if (part.equals("$")) {
                setAdjacency(-firstGene, -firstGene);
                setAdjacency(previousGene, previousGene);
                firstGene = 0;
                previousGene = 0;
            } else if (part.equals("@")) {
                setAdjacency(-firstGene, previousGene);
                firstGene = 0;
                previousGene = 0;
            } else {
                int gene = Integer.parseInt(part);
                if (firstGene == 0) {
                    firstGene = gene;
                } else {
                    // Joins the right end of the previous gene to the left end of this one. Genes
                    // after the last marker get no end entries, so those slots keep the value 0.
                    if (previousGene != 0) {
                        setAdjacency(previousGene, -gene);
                    }
                }
                previousGene = gene;
            }
        }
    }

    /**
     * Builds a random signed permutation of 1…genes. After every gene but the last, a chromosome
     * ends with probability 2/(noMarkerWeight+2), for example 1/5 for 8, as "$" or "@" with
     * equal chance. The last gene always gets a marker, so the string parses.
     */
    public static String generateRandomGenomeString(
            int genes, int noMarkerWeight) {
        Random random = new Random();
        ArrayList<Integer> geneArray = new ArrayList<Integer>();
        for (int geneindex = 0; geneindex < genes; geneindex++) {
            geneArray.add(geneindex + 1);
        }
        Collections.shuffle(geneArray);
        for (int geneindex = 0; geneindex < geneArray.size(); geneindex++) {
            // nextInt(2)*2-1 yields -1 or +1 with equal chance.
            int orientation = random.nextInt(2)*2-1;
            geneArray.set(geneindex, geneArray.get(geneindex) * orientation);
        }
        StringBuilder genomeStringBuilder = new StringBuilder();

        for (int geneindex = 0; geneindex < geneArray.size(); geneindex++) {
            genomeStringBuilder.append(geneArray.get(geneindex)).append(" ");
            ArrayList<String> markerChoices = new ArrayList<String>();
            if (geneindex < geneArray.size() - 1) {
                for (int i=0;i<noMarkerWeight;i++) {
                    markerChoices.add("");
                }
            }
            markerChoices.add("$ ");
            markerChoices.add("@ ");

            genomeStringBuilder.append(markerChoices.get(
                    random.nextInt(markerChoices.size())));
        }
        return genomeStringBuilder.toString().trim();
    }

    /**
     * Produces exactly chromosomeCount chromosomes when 1 <= chromosomeCount <= genes; each marker
     * is "@" or "$" at random.
     */
    public static String generateRandomGenomeStringWithChromosomeCount(
    		int genes, int chromosomeCount) {
    	Random random = new Random();
        ArrayList<Integer> geneArray = new ArrayList<Integer>();
        for (int geneindex = 0; geneindex < genes; geneindex++) {
            geneArray.add(geneindex + 1);
        }
        Collections.shuffle(geneArray);
        for (int geneindex = 0; geneindex < geneArray.size(); geneindex++) {
            int orientation = random.nextInt(2)*2-1;
            geneArray.set(geneindex, geneArray.get(geneindex) * orientation);
        }
        StringBuilder genomeStringBuilder = new StringBuilder();
        int spacesLeft = genes - 1;
        int markersLeft = chromosomeCount - 1;
        for (int geneindex = 0; geneindex < geneArray.size(); geneindex++) {
            genomeStringBuilder.append(geneArray.get(geneindex)).append(" ");
            if (geneindex == geneArray.size()-1) {
            	break;
            }
            // With k markers left for s remaining gaps, p = k/s forces a marker once k equals s
            // and places none once k is 0. For 5 genes and 2 chromosomes, the single inner marker
            // lands in each of the 4 gaps with probability 1/4. spacesLeft is at least 1 here
            // because the last gene breaks out first.
            double p = (double) markersLeft / spacesLeft;
            if (random.nextDouble() < p) {
            	markersLeft--;
            	if (random.nextBoolean()) {
            		genomeStringBuilder.append("@ ");
            	} else {
            		genomeStringBuilder.append("$ ");
            	}
            }
            spacesLeft--;
        }
        // This final marker closes the last chromosome.
        if (random.nextBoolean()) {
    		genomeStringBuilder.append("@ ");
    	} else {
    		genomeStringBuilder.append("$ ");
    	}
        return genomeStringBuilder.toString().trim();
    }
    
    /**
     * Returns a String that contains the adjacencies of this genome.
     * @return A String that contains the adjacencies of this genome.
     */
    public String toString() {
        StringBuilder output = new StringBuilder();
        output.append("Adjacencies:\n");

        for (int i=0; i<this.adjacencies.length; i++){
            output.append("Adjacency " + i + ": " + Genome.getExtremityByAdjacencyIndex(i) + " , " + getAdjacentExtremityByIndex(i) + "\n");
        }

        return output.toString();
    }

    /**
     * Returns the hashcode of this genome.
     * @return The hashcode of this genome.
     */
    public int hashCode() {
        // Uses only the adjacency array, which agrees with equals; a genome must not change while
        // it sits in a hash-based set.
        return Arrays.hashCode(this.adjacencies);
    }

    /**
     * Compares this genome with the given object.
     * @param obj Object to compare with.
     * @return True if this instance equals with the given object, false elsewhere.
     */
    public boolean equals(Object obj) {
        // null check
        if (obj == null || !obj.getClass().equals(Genome.class))
            return false;
        // type check and cast
        Genome genome = (Genome) obj;
        // field comparison
        if (this.geneCount != genome.geneCount) {
            return false;
        }
        for (int i=0; i<geneCount*2; i++) {
            if (this.adjacencies[i] != genome.adjacencies[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns with a string representation of this genome.
     * @return String repreentation of this genome.
     */
    public String getStringRepresentation() {

        // Linear chromosomes are written first, each from its lowest-index unvisited telomere and
        // closed with "$"; only then are the remaining circular ones written with "@". A
        // chromosome may come out reversed or rotated relative to the parsed input but yields the
        // same adjacencies.
        StringBuilder builder = new StringBuilder();

        boolean[] visited = new boolean[geneCount*2];
        for (int i=0; i<geneCount*2; i++) {
            visited[i] = false;
        }

        for (int i=0; i<geneCount*2; i++) {
            if (!visited[i] && isIndexTelomere(i)) {
                builder.append(this.getStringRepresentationComponent(i, visited));
                builder.append("$ ");
            }
        }

        for (int i=0; i<geneCount*2; i++) {
            if (!visited[i]) {
                builder.append(this.getStringRepresentationComponent(i, visited));
                builder.append("@ ");
            }
        }

        String result = builder.toString();

        // the produced string must parse back into an identical genome
        Genome testGenome = new Genome(result);
        if (!this.equals(testGenome)) {
            throw new RuntimeException("ERROR: Genome.getStringRepresentation()");
        }
        return result;
    }

    /**
     * Extends the stringRepresentation based on adjacencies starting from the i-th index.
     * @param i Index
     * @param visited Visit information of adjacencies.
     */
    private String getStringRepresentationComponent(int i, boolean[] visited) {
        // Starting at extremity e, the gene whose left end is e is written as -e; the walk marks
        // its right end and moves to that end's partner, the next gene's left end. It stops at a
        // visited slot, because a telomere points to itself and a circle returns to its start. For
        // "1 -2 $" from index 0 it writes "1 ", moves to extremity 2 and writes "-2 ".
        StringBuilder builder = new StringBuilder();
        int extremity = getExtremityByAdjacencyIndex(i);

        int currentIndex = getAdjacencyIndexByExtremity(extremity);
        while (!visited[currentIndex]) {
            visited[currentIndex] = true;
            extremity = (-1)*extremity;
            builder.append(extremity + " ");
            currentIndex = getAdjacencyIndexByExtremity(extremity);
            visited[currentIndex] = true;
            extremity = getAdjacentExtremityByExtremity(extremity);
            currentIndex = getAdjacencyIndexByExtremity(extremity);
        }
        return builder.toString();
    }


    /**
     * Retuns the number of chromosomes of this genome
     * @return number of the chromosomes in an array 0. index = # linear chromosomes, 1. index = # circular chromosomes
     */
    public int[] getChromosomeCount() {
        // Returns {linear, circular}. Walks from telomeres run first so each linear chromosome is
        // consumed whole; slots still unvisited afterwards lie on circles.
        boolean[] visited = new boolean[2*this.getGeneCount()];

        for (int i=0; i<visited.length; i++) {
            visited[i] = false;
        }

        int linear = 0;
        int circular = 0;

        for (int i=0; i<visited.length; i++) {

            if (!visited[i] && isIndexTelomere(i)) {
                this.markChromosome(i, visited);
                linear++;
            }
        }

        for (int i=0; i<visited.length; i++) {

            if (!visited[i]) {
                this.markChromosome(i, visited);
                circular++;
            }
        }

        return new int[]{linear, circular};
    }

    /**
     * Marks the current slot and its partner's slot, then jumps to the other end of the partner's
     * gene (the negated partner), until it meets a marked slot.
     */
    private void markChromosome(int i, boolean[] visited) {

        int currentIndex = i;
        while (!visited[currentIndex]) {

            visited[currentIndex] = true;
            visited[getAdjacencyIndexByExtremity(getAdjacentExtremityByIndex(currentIndex))] = true;
            currentIndex = getAdjacencyIndexByExtremity(-getAdjacentExtremityByIndex(currentIndex));
        }
    }
}
