/*
 * Checks each chromosome penalty on one genome with both chromosome kinds.
 */
package PIVO2.ChromosomePenalty;

import static org.junit.jupiter.api.Assertions.assertEquals;

import PIVO2.Phylogeny.Genome;

import org.junit.jupiter.api.Test;

class ChromosomePenaltyTest {

    @Test
    void eachPenaltyCostsTheChromosomesItDoesNotAllow() {
        // Three chromosomes end in $ and one in @: L counts the @ one (1), C the $ ones (3), LC
        // the smaller count (1).
        Genome mixed = new Genome("1 2 $ 3 @ 4 $ 5 6 $");
        assertEquals(0f, new ChromosomePenalty_all().calculatePenalty(mixed));
        assertEquals(1f, new ChromosomePenalty_L().calculatePenalty(mixed));
        assertEquals(3f, new ChromosomePenalty_C().calculatePenalty(mixed));
        assertEquals(1f, new ChromosomePenalty_LC().calculatePenalty(mixed));
        // All circular, so LC costs nothing.
        assertEquals(0f, new ChromosomePenalty_LC().calculatePenalty(new Genome("1 2 @ 3 @")));
    }
}
