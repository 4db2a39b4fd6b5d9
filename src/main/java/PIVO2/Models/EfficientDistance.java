/*
 * Distance after applying paired break and join extremities to each side.
 */
package PIVO2.Models;

public interface EfficientDistance {

    int distance(int[] broke1, int[] joined1, int[] broke2, int[] joined2);

}
