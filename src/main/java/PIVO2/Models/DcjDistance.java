/*
 * Computes DCJ distances between every neighbour of one genome and every neighbour of another
 * without rebuilding the comparison for each pair. The constructor walks the components that the
 * adjacencies of both genomes form together. It records each extremity slot's component and
 * position, and derives a base distance from the cycles and the paths whose half-size is odd. Each
 * neighbour is described by break and join extremity pairs. These are replayed on composite
 * components, which are chains of segments of the initial components hung as descendants of the
 * shared initial ones, and each step returns how the distance changes. clearTrack detaches those
 * descendants so the next pair starts again from the initial state.
 */
package PIVO2.Models;

import PIVO2.Phylogeny.Genome;

import java.util.ArrayList;

public class DcjDistance implements EfficientDistance {
    /**
     * Number of genes in each genome; each genome has 2*geneCount extremity slots.
     */
    private int geneCount;
    /**
     * Base distance of the two unmodified genomes, set by calculateDistance and added to every
     * tracked change.
     */
    private int distance;
    /**
     * Result matrix of the batch distance call, indexed by first-side neighbour then second-side
     * neighbour, or 0x0 when results are not saved.
     */
    private int[][] distances;

    /**
     * Components found so far; analyzeComponent increments it before walking, so the component
     * being walked has id componentCount - 1.
     */
    private int componentCount;
    /**
     * Component id for each extremity slot: slots 0..2*geneCount-1 belong to the first genome, the
     * next 2*geneCount to the second.
     */
    private int[] extremityLocation;
    /**
     * Order in which the component walk reached each slot, counting from 0 within its component;
     * composite segments are ranges of these positions.
     */
    private int[] extremityPosition;
    /**
     * Slot count of each component, indexed by component id.
     */
    private ArrayList<Integer> componentSize;
    /**
     * Whether each component closed into a cycle rather than ending at telomeres.
     */
    private ArrayList<Boolean> componentCircular;

    /**
     * Initial composite component of each extremity slot; findCompositeComponent starts here and
     * descends to the current one.
     */
    private CompositeComponent[] extremityTrack;
    /**
     * Initial components that received descendants during the current pair, so clearTrack knows
     * which to detach.
     */
    private ArrayList<CompositeComponent> alteredInitialCC;

    /**
     * Runs one randomized comparison of the batch method against brute force on 65-gene genomes,
     * saving the matrix.
     */
    public static void main(String[] args) {
        testManyvsMany(65, true);
    }

    /**
     * Prints the base distance of two fixed genomes parsed from strings.
     */
    private static void test1() {
        Genome genome1 = new Genome("1 3 -4 $ 5 2 @ 6 7 $");
        Genome genome2 = new Genome("2 1 @ 3 4 $ 5 $ 7 6 @");
        DcjDistance dcjDistance = new DcjDistance(genome1, genome2);
        System.out.println("distance: " + dcjDistance.calculateDistance());
    }

    /**
     * Builds the neighbourhoods of two random genomes and fills the matrix with the batch method.
     * It checks every entry against DCJ.distance on the actual neighbour genomes, prints timings
     * and OK or ERROR, and returns whether all entries matched.
     */
    private static boolean testManyvsMany(int geneCount, boolean save) {
        Genome genome1 = new Genome(Genome.generateRandomGenomeString(geneCount, 5));
        Genome genome2 = new Genome(Genome.generateRandomGenomeString(geneCount, 5));
        Neighbours neigh1 = neighbourGenerator(genome1);
        Neighbours neigh2 = neighbourGenerator(genome2);

        System.out.println("neighbourhood of " + genome1.getStringRepresentation() + " vs neighbourhood of " + genome2.getStringRepresentation());

        // efficient
        long s1 = System.currentTimeMillis();
        DcjDistance dcjDistance = new DcjDistance(genome1, genome2);
        // Rows follow neigh1 and columns neigh2 in the order neighbourGenerator produced them, so
        // the indices line up with the brute-force loop.
        int[][] distances = dcjDistance.distance(neigh1.breaks, neigh1.joins, neigh2.breaks, neigh2.joins, save);
        long e1 = System.currentTimeMillis();
        System.out.println("effective: " + (e1 - s1));

        // brute force
        DCJ dcj = new DCJ();
        boolean ok = true;
        long s2 = System.currentTimeMillis();
        for (int i = 0; i < neigh1.size(); i++) {
            for (int j = 0; j < neigh2.size(); j++) {
                if (dcj.distance(neigh1.neighbours[i], neigh2.neighbours[j]) != distances[i][j]) {
                    ok = false;
                }
            }
        }
        long e2 = System.currentTimeMillis();

        if (ok) {
            System.out.println("OK");
        } else {
            System.out.println("ERROR");
        }
        System.out.println("effective: " + (e1 - s1) + " vs bruteforce: " + (e2 - s2));

        return ok;
    }

    // breaks and joins arrays have length 0, 2 or 4 depending on the operation type
    static Neighbours neighbourGenerator(Genome genome) {
        // One neighbour for each ordered pair (i, j) of distinct adjacency indices: n genes give
        // 2n*(2n-1), e.g. 3 genes give 30, exactly how often nc advances.
        Genome[] neighbours = new Genome [genome.getGeneCount() * 2 * (genome.getGeneCount() * 2 - 1)];
        int[][] breaks = new int [genome.getGeneCount() * 2 * (genome.getGeneCount() * 2 - 1)][];
        int[][] joins = new int [genome.getGeneCount() * 2 * (genome.getGeneCount() * 2 - 1)][];
        DCJ dcj = new DCJ();
        int nc = 0;
        for (int i = 0; i < genome.getGeneCount() * 2; i++) {
            for (int j = 0; j < genome.getGeneCount() * 2; j++) {
                if (i != j) {
                    // The operation runs on a copy, so extB and extD below are read from the
                    // unmodified genome and name the partners as they were before the change.
                    Genome mutated = new Genome(genome);
                    int type = dcj.dcjOperation(mutated, i, j);
                    neighbours[nc] = mutated;
                    int extA = Genome.getExtremityByAdjacencyIndex(i);
                    int extB = genome.getAdjacentExtremityByIndex(i);
                    int extC = Genome.getExtremityByAdjacencyIndex(j);
                    int extD = genome.getAdjacentExtremityByIndex(j);
                    // The type returned by dcjOperation selects which adjacencies were cut and
                    // which were made, each stored as a pair of extremities; any other type leaves
                    // both entries null.
                    switch (type) {
                        case 1:
                            breaks[nc] = new int [0];
                            joins[nc] = new int [2];
                            joins[nc][0] = extA;
                            joins[nc][1] = extC;
                            break;
                        case 2:
                            breaks[nc] = new int [2];
                            breaks[nc][0] = extA;
                            breaks[nc][1] = extB;
                            joins[nc] = new int [2];
                            joins[nc][0] = extA;
                            joins[nc][1] = extC;
                            break;
                        case 3:
                            breaks[nc] = new int [2];
                            breaks[nc][0] = extC;
                            breaks[nc][1] = extD;
                            joins[nc] = new int [2];
                            joins[nc][0] = extA;
                            joins[nc][1] = extC;
                            break;
                        case 4:
                            // When j is the partner slot of i, both indices name the same
                            // adjacency, so it is only cut; otherwise both adjacencies are cut and
                            // rejoined as A-D and B-C.
                            if (extA == extD && extB == extC) {
                                breaks[nc] = new int [2];
                                breaks[nc][0] = extA;
                                breaks[nc][1] = extB;
                                joins[nc] = new int [0];
                            } else {
                                breaks[nc] = new int [4];
                                breaks[nc][0] = extA;
                                breaks[nc][1] = extB;
                                breaks[nc][2] = extC;
                                breaks[nc][3] = extD;
                                joins[nc] = new int [4];
                                joins[nc][0] = extA;
                                joins[nc][1] = extD;
                                joins[nc][2] = extB;
                                joins[nc][3] = extC;
                            }
                            break;
                        default:
                            break;
                    }
                    nc++;
                }
            }
        }
        Neighbours neigh = new Neighbours();
        neigh.neighbours = neighbours;
        neigh.breaks = breaks;
        neigh.joins = joins;
        return neigh;
    }

    /**
     * Throws when the gene counts differ. The three steps must run in this order, because the
     * component walk fills componentSize, componentCircular and the slot arrays that
     * calculateDistance and initializeCompositeComponents read.
     */
    public DcjDistance(Genome genome1, Genome genome2) {
        if (genome1.getGeneCount() != genome2.getGeneCount()) {
            throw new RuntimeException("not equal gene content");
        }
        geneCount = genome1.getGeneCount();
        componentCount = 0;
        // 4*geneCount slots: 2*geneCount per genome, with the second genome's slots placed
        // 2*geneCount higher.
        extremityLocation = new int [geneCount * 2 + geneCount * 2];
        extremityPosition = new int [geneCount * 2 + geneCount * 2];
        componentSize = new ArrayList<>();
        componentCircular = new ArrayList<>();
        calculateComponents(genome1, genome2);
        calculateDistance();
        initializeCompositeComponents();
    }

    /**
     * Partitions all slots into components in three passes: paths starting at a first-genome
     * telomere, then paths starting at a second-genome telomere not yet reached, then whatever
     * first-genome slots remain.
     */
    private void calculateComponents(Genome genome1, Genome genome2) {
        boolean adj1[] = new boolean [geneCount * 2];
        for (int i = 0; i < adj1.length; i++) {
            adj1[i] = false;
        }
        boolean adj2[] = new boolean [geneCount * 2];
        for (int i = 0; i < adj2.length; i++) {
            adj2[i] = false;
        }
        int size;
        for (int i = 0; i < adj1.length; i++) {
            if (adj1[i] == false && genome1.isIndexTelomere(i)) {
                size = analyzeComponent(genome1, genome2, adj1, adj2, 0, Genome.getExtremityByAdjacencyIndex(i));
                componentSize.add(size);
                componentCircular.add(false);
            }
        }
        for (int i = 0; i < adj2.length; i++) {
            if (adj2[i] == false && genome2.isIndexTelomere(i)) {
                size = analyzeComponent(genome1, genome2, adj1, adj2, 1, Genome.getExtremityByAdjacencyIndex(i));
                componentSize.add(size);
                componentCircular.add(false);
            }
        }
        // Any first-genome slot still unvisited is walked as a cycle; that walk stops when it
        // returns to an already visited slot.
        for (int i = 0; i < adj1.length; i++) {
            if (adj1[i] == false) {
                size = analyzeComponent(genome1, genome2, adj1, adj2, 0, Genome.getExtremityByAdjacencyIndex(i));
                componentSize.add(size);
                componentCircular.add(true);
            }
        }
    }

    /**
     * Base distance = geneCount - cycles - floor(oddPaths / 2), where a path is odd when its slot
     * count halved is odd. Example: 4 genes, one cycle and paths of sizes 2, 6 and 4 give halves
     * 1, 3 and 2, so two odd paths and 4 - 1 - 1 = 2.
     */
    private int calculateDistance() {
        distance = geneCount;
        int oddPaths = 0;
        for (int i = 0; i < componentCount; i++) {
            if (componentCircular.get(i)) {
                distance--;
            } else {
                if (componentSize.get(i) / 2 % 2 == 1) {
                    oddPaths++;
                }
            }
        }
        // Integer division pairs up odd paths; a leftover odd path does not lower the distance.
        distance = distance - (oddPaths / 2);
        return distance;
    }

    /**
     * Walks one component from the given extremity, alternating between the first genome (even
     * length) and the second (odd length), starting in the genome chosen by parity. Each visited
     * slot gets the current component id and the next position. The return value is the number of
     * slots visited and is used as the component size.
     */
    private int analyzeComponent(Genome genome1, Genome genome2, boolean[] adj1, boolean[] adj2, int parity, int extremity) {
        componentCount++;
        int length = parity;
        int position = 0;
        while (true) {
            int adjacencyIndex = Genome.getAdjacencyIndexByExtremity(extremity);

            // Reaching a slot already marked in the current genome means the walk has come back
            // around a cycle.
            if ((length % 2 == 0) && (adj1[adjacencyIndex] == true) || (length % 2 == 1) && (adj2[adjacencyIndex] == true)) {
                return position;
            }
            if ((length % 2 == 0)) {
                adj1[adjacencyIndex] = true;
                extremityLocation[adjacencyIndex] = componentCount - 1;
                extremityPosition[adjacencyIndex] = position;
                position++;
            }
            if ((length % 2 == 1)) {
                adj2[adjacencyIndex] = true;
                extremityLocation[adjacencyIndex + 2 * geneCount] = componentCount - 1;
                extremityPosition[adjacencyIndex + 2 * geneCount] = position;
                position++;
            }
            // A telomere ends the path, except on the first step, since the walk may begin at one.
            if ((length - parity > 0) && (length % 2 == 0 && genome1.isExtremityTelomere(extremity) || length % 2 == 1 && genome2.isExtremityTelomere(extremity))) {
                break;
            }
            // The partner extremity of a non-telomere adjacency gets the very next position, so
            // the two ends of each adjacency sit at consecutive positions.
            if ((length % 2 == 0) && (genome1.isExtremityTelomere(extremity) == false)) {
                int otherAdjacencyIndex = Genome.getAdjacencyIndexByExtremity(genome1.getAdjacentExtremityByExtremity(extremity));
                adj1[otherAdjacencyIndex] = true;
                extremityLocation[otherAdjacencyIndex] = componentCount - 1;
                extremityPosition[otherAdjacencyIndex] = position;
                position++;
            }
            if ((length % 2 == 1) && (genome2.isExtremityTelomere(extremity) == false)) {
                int otherAdjacencyIndex = Genome.getAdjacencyIndexByExtremity(genome2.getAdjacentExtremityByExtremity(extremity));
                adj2[otherAdjacencyIndex] = true;
                extremityLocation[otherAdjacencyIndex+2*geneCount] = componentCount - 1;
                extremityPosition[otherAdjacencyIndex+2*geneCount] = position;
                position++;
            }
            // Continue from the partner extremity, now in the other genome.
            if (length % 2 == 0) {
                extremity = genome1.getAdjacentExtremityByIndex(adjacencyIndex);
            }
            if (length % 2 == 1) {
                extremity = genome2.getAdjacentExtremityByIndex(adjacencyIndex);
            }
            length++;
        }
        return position;
    }

    /**
     * Wraps each component as an initial composite component holding one forward segment over
     * positions 0..size-1, and points every slot at the initial component of its own component.
     */
    private void initializeCompositeComponents() {
        CompositeComponent[] initialCC = new CompositeComponent [componentCount];
        for (int i = 0; i < componentCount; i++) {
            ArrayList<CompositeComponentContent> contents = new ArrayList<>();
            contents.add(new CompositeComponentContent(i, 0, componentSize.get(i) - 1, false));
            initialCC[i] = new CompositeComponent(contents, componentCircular.get(i), true);
        }
        extremityTrack = new CompositeComponent [geneCount * 2 * 2];
        for (int i = 0; i < extremityTrack.length; i++) {
            extremityTrack[i] = initialCC[extremityLocation[i]];
        }
        alteredInitialCC = new ArrayList<>();
    }

    /**
     * For every pair, replays the first-side neighbour i's breaks and joins, then the second-side
     * neighbour j's, and adds the summed changes to the base distance. Second-side extremities are
     * pushed away from zero by geneCount so that getIndexFromExtremity maps them to second-genome
     * slots; e.g. with 5 genes, -3 becomes -8. When save is false the same work is done, but an
     * empty matrix is returned.
     */
    public int[][] distance(int[][] break1, int[][] join1, int[][] break2, int[][] join2, boolean save) {
        if (save) {
            distances = new int [break1.length][break2.length];
        }
        else {
            distances = new int [0][0];
        }
        for (int i = 0; i < break1.length; i++) {
            for (int j = 0; j < break2.length; j++) {
                int distanceChange = 0;

                // Breaks run before joins so that a join finds the components already split; each
                // array holds extremity pairs, read two at a time.
                for (int d = 0; d < break1[i].length; d+=2) {
                    distanceChange += trackBreak(break1[i][d], break1[i][d + 1]);
                }
                for (int d = 0; d < join1[i].length; d+=2) {
                    distanceChange += trackJoin(join1[i][d], join1[i][d + 1]);
                }
                for (int d = 0; d < break2[j].length; d+=2) {
                    distanceChange += trackBreak(break2[j][d] + Integer.signum(break2[j][d]) * geneCount, break2[j][d + 1] + Integer.signum(break2[j][d + 1]) * geneCount);
                }
                for (int d = 0; d < join2[j].length; d+=2) {
                    distanceChange += trackJoin(join2[j][d] + Integer.signum(join2[j][d]) * geneCount, join2[j][d + 1] + Integer.signum(join2[j][d + 1]) * geneCount);
                }
                if (save) {
                    distances[i][j] = distance + distanceChange;
                }

                // Detaches this pair's descendants so the next pair starts from the initial
                // components.
                clearTrack();
            }
        }
        return distances;
    }

    /**
     * Replays one pair the same way as the batch method and restores the initial state before
     * returning.
     */
    @Override
    public int distance(int[] break1, int[] join1, int[] break2, int[] join2) {
        int distanceChange = 0;

        for (int d = 0; d < break1.length; d+=2) {
            distanceChange += trackBreak(break1[d], break1[d + 1]);
        }
        for (int d = 0; d < join1.length; d+=2) {
            distanceChange += trackJoin(join1[d], join1[d + 1]);
        }
        for (int d = 0; d < break2.length; d+=2) {
            distanceChange += trackBreak(break2[d] + Integer.signum(break2[d]) * geneCount, break2[d + 1] + Integer.signum(break2[d + 1]) * geneCount);
        }
        for (int d = 0; d < join2.length; d+=2) {
            distanceChange += trackJoin(join2[d] + Integer.signum(join2[d]) * geneCount, join2[d + 1] + Integer.signum(join2[d + 1]) * geneCount);
        }
        int answer = distance + distanceChange;
        clearTrack();
        return answer;
    }

    /**
     * Cuts the adjacency between ext1 and ext2 in their current composite component and returns
     * the distance change; it throws unless both lie in the same component.
     */
    private int trackBreak(int ext1, int ext2) {
        CompositeComponent CCext1 = findCompositeComponent(ext1);
        CompositeComponent CCext2 = findCompositeComponent(ext2);
        if (CCext1 != CCext2) {
            throw new RuntimeException("error");
        } else {
            CompositeComponent CC = CCext1;
            int contentIndex1 = CC.find(ext1);
            int contentIndex2 = CC.find(ext2);
            int position1 = extremityPosition[getIndexFromExtremity(ext1)];
            int position2 = extremityPosition[getIndexFromExtremity(ext2)];
            // A cut path becomes a left part and a right part. Left copies the segments before the
            // larger segment index and right the segments after the smaller one. When both
            // extremities lie in one segment, that segment is split between the two positions.
            if (CC.isLinear()) {
                ArrayList<CompositeComponentContent> leftContents = new ArrayList<>();
                ArrayList<CompositeComponentContent> rightContents = new ArrayList<>();
                for (int i = 0; i < Math.max(contentIndex1, contentIndex2); i++) {
                    leftContents.add(new CompositeComponentContent(CC.contents.get(i).component, CC.contents.get(i).start, CC.contents.get(i).end, CC.contents.get(i).direction));
                }
                if (contentIndex1 == contentIndex2) {
                    // A forward segment (direction false) is read from start to end, so its
                    // earlier part runs from start to the smaller position; a reversed one is read
                    // from end to start, so its earlier part runs from the larger position to end.
                    if (CC.contents.get(contentIndex1).direction == false) {
                        leftContents.add(new CompositeComponentContent(CC.contents.get(contentIndex1).component, CC.contents.get(contentIndex1).start, Math.min(position1, position2), CC.contents.get(contentIndex1).direction));
                        rightContents.add(new CompositeComponentContent(CC.contents.get(contentIndex1).component, Math.max(position1, position2), CC.contents.get(contentIndex1).end, CC.contents.get(contentIndex1).direction));
                    } else {
                        leftContents.add(new CompositeComponentContent(CC.contents.get(contentIndex1).component, Math.max(position1, position2), CC.contents.get(contentIndex1).end, CC.contents.get(contentIndex1).direction));
                        rightContents.add(new CompositeComponentContent(CC.contents.get(contentIndex1).component, CC.contents.get(contentIndex1).start, Math.min(position1, position2), CC.contents.get(contentIndex1).direction));
                    }
                }
                for (int i = Math.min(contentIndex1, contentIndex2) + 1; i < CC.contents.size(); i++) {
                    rightContents.add(new CompositeComponentContent(CC.contents.get(i).component, CC.contents.get(i).start, CC.contents.get(i).end, CC.contents.get(i).direction));
                }
                CompositeComponent CCleft = new CompositeComponent(leftContents, false, false);
                CompositeComponent CCright = new CompositeComponent(rightContents, false, false);
                CC.addDescendant(CCleft);
                CC.addDescendant(CCright);
                if (CC.isInitial) {
                    alteredInitialCC.add(CC);
                }
                // Returns -1 when the path's half-size is even and the left part's is odd. E.g.
                // size 8 (half 4) cut into 2 and 6 (halves 1 and 3) adds two odd paths, while size
                // 6 cut into 2 and 4 returns 0.
                if (CC.size() / 2 % 2 == 0 && CCleft.size() / 2 % 2 == 1) {
                    return -1;
                } else {
                    return 0;
                }

            } else {
                // Cutting a cycle opens it into one path made of the tail of the cut segment, the
                // following segments, the preceding ones, then the head of the cut segment. Within
                // one segment the two ends must be at consecutive positions, as analyzeComponent
                // places the ends of an adjacency, or it throws.
                ArrayList<CompositeComponentContent> newContents = new ArrayList<>();
                if (contentIndex1 == contentIndex2) {
                    if (Math.abs(position1 - position2) != 1) {
                        throw new RuntimeException();
                    }
                    if (CC.contents.get(contentIndex1).direction == false) {
                        newContents.add(new CompositeComponentContent(CC.contents.get(contentIndex1).component, Math.max(position1, position2), CC.contents.get(contentIndex1).end, CC.contents.get(contentIndex1).direction));
                    } else {
                        newContents.add(new CompositeComponentContent(CC.contents.get(contentIndex1).component, CC.contents.get(contentIndex1).start, Math.min(position1, position2), CC.contents.get(contentIndex1).direction));
                    }
                }
                for (int i = Math.min(contentIndex1, contentIndex2) + 1; i < CC.contents.size(); i++) {
                    newContents.add(new CompositeComponentContent(CC.contents.get(i).component, CC.contents.get(i).start, CC.contents.get(i).end, CC.contents.get(i).direction));
                }
                for (int i = 0; i < Math.max(contentIndex1, contentIndex2); i++) {
                    newContents.add(new CompositeComponentContent(CC.contents.get(i).component, CC.contents.get(i).start, CC.contents.get(i).end, CC.contents.get(i).direction));
                }
                if (contentIndex1 == contentIndex2) {
                    if (CC.contents.get(contentIndex1).direction == false) {
                        newContents.add(new CompositeComponentContent(CC.contents.get(contentIndex1).component, CC.contents.get(contentIndex1).start, Math.min(position1, position2), CC.contents.get(contentIndex1).direction));
                    } else {
                        newContents.add(new CompositeComponentContent(CC.contents.get(contentIndex1).component, Math.max(position1, position2), CC.contents.get(contentIndex1).end, CC.contents.get(contentIndex1).direction));
                    }
                }
                CompositeComponent CCnew = new CompositeComponent(newContents, false, false);
                CC.addDescendant(CCnew);
                if (CC.isInitial) {
                    alteredInitialCC.add(CC);
                }
                // Losing a cycle raises the distance by one.
                return 1;
            }
        }
    }

    /**
     * Joins ext1 and ext2 in their current composite components and returns the distance change.
     */
    private int trackJoin(int ext1, int ext2) {
        CompositeComponent CCext1 = findCompositeComponent(ext1);
        CompositeComponent CCext2 = findCompositeComponent(ext2);
        int contentIndex1 = CCext1.find(ext1);
        int contentIndex2 = CCext2.find(ext2);
        int position1 = extremityPosition[getIndexFromExtremity(ext1)];
        int position2 = extremityPosition[getIndexFromExtremity(ext2)];
        // Both ends lie on the same path, so joining them closes it into a cycle with the same
        // segments, which lowers the distance by one.
        if (CCext1 == CCext2) {
            CompositeComponent CC = CCext1;
            ArrayList<CompositeComponentContent> newContents = new ArrayList<>();
            for (int i = 0; i < CC.contents.size(); i++) {
                newContents.add(new CompositeComponentContent(CC.contents.get(i).component, CC.contents.get(i).start, CC.contents.get(i).end, CC.contents.get(i).direction));
            }
            CompositeComponent CCnew = new CompositeComponent(newContents, true, false);
            CC.addDescendant(CCnew);
            if (CC.isInitial) {
                alteredInitialCC.add(CC);
            }
            return -1;
        } else {
            ArrayList<CompositeComponentContent> newContents = new ArrayList<>();
            // The merged path must pass from ext1 into the second component, so the first
            // component is reversed (segment order and every direction flipped) when ext1 is its
            // first extremity. That is the first segment's start if forward, or its end if
            // reversed.
            if ((contentIndex1 == 0 && CCext1.contents.get(contentIndex1).direction == false && position1 == CCext1.contents.get(contentIndex1).start) || (contentIndex1 == 0 && CCext1.contents.get(contentIndex1).direction == true && position1 == CCext1.contents.get(contentIndex1).end)) {
                for (int i = CCext1.contents.size() - 1; i >= 0; i--) { // reversed here
                    newContents.add(new CompositeComponentContent(CCext1.contents.get(i).component, CCext1.contents.get(i).start, CCext1.contents.get(i).end, !CCext1.contents.get(i).direction)); // direction inverted here
                }
            } else {
                for (int i = 0; i < CCext1.contents.size(); i++) { // normal direction here
                    newContents.add(new CompositeComponentContent(CCext1.contents.get(i).component, CCext1.contents.get(i).start, CCext1.contents.get(i).end, CCext1.contents.get(i).direction)); // direction preserved here
                }
            }
            // Likewise the second component must begin at ext2, so it is kept as is when ext2 is
            // its first extremity and reversed otherwise.
            if ((contentIndex2 == 0 && CCext2.contents.get(contentIndex2).direction == false && position2 == CCext2.contents.get(contentIndex2).start) || (contentIndex2 == 0 && CCext2.contents.get(contentIndex2).direction == true && position2 == CCext2.contents.get(contentIndex2).end)) {
                for (int i = 0; i < CCext2.contents.size(); i++) { // normal direction here
                    newContents.add(new CompositeComponentContent(CCext2.contents.get(i).component, CCext2.contents.get(i).start, CCext2.contents.get(i).end, CCext2.contents.get(i).direction)); // direction preserved here
                }
            } else {
                for (int i = CCext2.contents.size() - 1; i >= 0; i--) { // reversed here
                    newContents.add(new CompositeComponentContent(CCext2.contents.get(i).component, CCext2.contents.get(i).start, CCext2.contents.get(i).end, !CCext2.contents.get(i).direction)); // direction inverted here
                }
            }
            CompositeComponent CCnew = new CompositeComponent(newContents, false, false);
            // The merged path becomes a descendant of both inputs, so lookups that start from
            // either side reach it.
            CCext1.addDescendant(CCnew);
            CCext2.addDescendant(CCnew);
            if (CCext1.isInitial) {
                alteredInitialCC.add(CCext1);
            }
            if (CCext2.isInitial) {
                alteredInitialCC.add(CCext2);
            }
            // Merging two odd paths removes one odd pair and raises the distance by one; e.g.
            // sizes 2 and 6 (halves 1 and 3) give +1, while sizes 2 and 4 give 0.
            if (CCext1.size() / 2 % 2 == 1 && CCext2.size() / 2 % 2 == 1) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Descends from the slot's initial composite component, taking at each level the first
     * descendant whose segments contain ext, until it reaches one with no descendants, which is
     * the component currently holding ext.
     */
    private CompositeComponent findCompositeComponent(int ext) {
        CompositeComponent CC = extremityTrack[getIndexFromExtremity(ext)];
        while (CC.hasDescendants()) {
            for (int i = 0; i < CC.descendants.length; i++) {
                if ((CC.descendants[i] != null) && (CC.descendants[i].find(ext) != -1)) {
                    CC = CC.descendants[i];
                    break;
                }
            }
        }
        return CC;
    }

    /**
     * Only initial components are reset: detaching their descendants makes every composite
     * component built for the pair unreachable, so nothing else needs undoing. A component listed
     * twice is simply cleared twice.
     */
    private void clearTrack() {
        for (int i = 0; i < alteredInitialCC.size(); i++) {
            alteredInitialCC.get(i).descendants[0] = null;
            alteredInitialCC.get(i).descendants[1] = null;
        }
        alteredInitialCC.clear();
    }

    /**
     * Maps a signed extremity to its slot: magnitudes above geneCount are second-genome
     * extremities, shifted back by geneCount and placed 2*geneCount slots higher. E.g. with 5
     * genes, -8 becomes -3 in the second block.
     */
    private int getIndexFromExtremity(int ext) {
        int index = 0;
        if (Math.abs(ext) > geneCount) {
            index += 2 * geneCount;
            ext = ext - Integer.signum(ext) * geneCount;
        }
        index += Genome.getAdjacencyIndexByExtremity(ext);
        return index;
    }

    /**
     * A path or cycle of the tracked state, stored as an ordered list of position ranges of
     * initial components, with up to two descendants that stand in for it after a break or join.
     */
    class CompositeComponent {
        ArrayList<CompositeComponentContent> contents;
        boolean circular;
        CompositeComponent[] descendants;
        /**
         * Marks the components built by the constructor, which every pair shares and clearTrack
         * restores.
         */
        boolean isInitial;

        public CompositeComponent(ArrayList<CompositeComponentContent> contents, boolean circular, boolean isInitial) {
            this.contents = contents;
            this.circular = circular;
            this.descendants = new CompositeComponent [2];
            this.isInitial = isInitial;
        }

        /**
         * Returns the index of the first segment that covers ext's position within ext's initial
         * component, or -1 if none does.
         */
        public int find(int ext) {
            int location = extremityLocation[getIndexFromExtremity(ext)];
            int position = extremityPosition[getIndexFromExtremity(ext)];
            for (int i = 0; i < contents.size(); i++) {
                if ((contents.get(i).component == location) && (contents.get(i).start <= position) && (position <= contents.get(i).end)) {
                    return i;
                }
            }
            return -1;
        }

        public boolean isLinear() {
            if (!this.circular) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * A break on a path adds two descendants and a join adds one; a third throws.
         */
        public void addDescendant(CompositeComponent CC) {
            if (descendants[0] == null) {
                descendants[0] = CC;
            } else {
                if (descendants[1] == null) {
                    descendants[1] = CC;
                } else {
                    throw new RuntimeException("error");
                }
            }
        }

        /**
         * addDescendant fills slot 0 first, so checking it alone is enough.
         */
        public boolean hasDescendants() {
            if (descendants[0] != null) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Counts slots across all segments; each range includes both ends, and abs allows either
         * order.
         */
        public int size() {
            int size = 0;
            for (int i = 0; i < contents.size(); i++) {
                size += Math.abs(contents.get(i).end - contents.get(i).start) + 1;
            }
            return size;
        }
    }

    /**
     * A contiguous range start..end of positions in one initial component; direction true means it
     * is read from end to start.
     */
    class CompositeComponentContent {
        int component;
        int start;
        int end;
        boolean direction;

        public CompositeComponentContent(int component, int start, int end, boolean direction) {
            this.component = component;
            this.start = start;
            this.end = end;
            this.direction = direction;
        }
    }

    /**
     * Parallel arrays: breaks[k] and joins[k] hold the extremity pairs that turn the source genome
     * into neighbours[k].
     */
    static class Neighbours {
        public Genome[] neighbours;
        public int[][] breaks;
        public int[][] joins;

        public int size() {
            return neighbours.length;
        }
    }
}
