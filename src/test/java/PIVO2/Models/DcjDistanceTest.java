/*
 * Checks the diff-based DCJ distance against the plain one: both genomes' neighbourhoods come from
 * neighbourGenerator, and every neighbour pair is compared through the all-pairs matrix and
 * through the single-pair EfficientDistance that DCJ gives.
 */
package PIVO2.Models;

import static org.junit.jupiter.api.Assertions.assertEquals;

import PIVO2.Phylogeny.Genome;
import org.junit.jupiter.api.Test;

class DcjDistanceTest {

    /**
     * What DcjDistance.main times: the diff-based distance over two DCJ neighbourhoods, here
     * checked pair by pair against the plain DCJ distance.
     */
    @Test
    void diffBasedDistanceMatchesPlainDistanceOverNeighbourhoods() {
        Genome genome1 = new Genome("1 3 -4 $ 5 2 @ 6 7 $");
        Genome genome2 = new Genome("2 1 @ 3 4 $ 5 $ 7 6 @");
        DcjDistance.Neighbours neigh1 = DcjDistance.neighbourGenerator(genome1);
        DcjDistance.Neighbours neigh2 = DcjDistance.neighbourGenerator(genome2);
        // distances[i][j] holds the distance of neighbour i of genome1 to neighbour j of genome2,
        // computed from break/join arrays only.
        int[][] distances = new DcjDistance(genome1, genome2).distance(neigh1.breaks, neigh1.joins, neigh2.breaks, neigh2.joins, true);
        // Built on the two base genomes, and fed the same arrays pair by pair.
        EfficientDistance single = new DCJ().getEfficientDistance(genome1, genome2);
        DCJ dcj = new DCJ();
        for (int i = 0; i < neigh1.size(); i++) {
            for (int j = 0; j < neigh2.size(); j++) {
                // The reference value comes from the full neighbour genomes; the pair indices in
                // the message locate a failing pair.
                int plain = dcj.distance(neigh1.neighbours[i], neigh2.neighbours[j]);
                assertEquals(plain, distances[i][j], "pair " + i + ", " + j);
                assertEquals(plain, single.distance(neigh1.breaks[i], neigh1.joins[i], neigh2.breaks[j], neigh2.joins[j]), "pair " + i + ", " + j);
            }
        }
    }
}
