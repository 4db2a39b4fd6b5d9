package PIVO2;

import org.jgrapht.alg.interfaces.MatchingAlgorithm.Matching;
import org.jgrapht.alg.matching.blossom.v5.KolmogorovWeightedPerfectMatching;
import org.jgrapht.alg.matching.blossom.v5.ObjectiveSense;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;

/**
 * Weighted perfect matching on the complete graph weighted by a symmetric cost matrix, computed
 * by JGraphT. A zero cost is an edge of weight 0.
 */
public class WeightedMatch {

	private int[][] costs;

	public WeightedMatch(int[][] costs) {
		this.costs = costs;
	}

	/**
	 * Finds a perfect matching of maximum (minimize false) or minimum (minimize true) total cost.
	 * @return mate, 1-based: mate[v] is the vertex matched to vertex v, for v = 1 … n; index 0 is
	 * unused.
	 */
	public int[] weightedMatch(boolean minimize) {
		SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph = new SimpleWeightedGraph<>(DefaultWeightedEdge.class);
		for (int v = 1; v <= costs.length; v++) {
			graph.addVertex(v);
		}
		for (int i = 0; i < costs.length; i++) {
			for (int j = i + 1; j < costs.length; j++) {
				graph.setEdgeWeight(graph.addEdge(i + 1, j + 1), costs[i][j]);
			}
		}
		Matching<Integer, DefaultWeightedEdge> matching = new KolmogorovWeightedPerfectMatching<>(graph,
				minimize ? ObjectiveSense.MINIMIZE : ObjectiveSense.MAXIMIZE).getMatching();
		int[] mate = new int[costs.length + 1];
		for (DefaultWeightedEdge edge : matching.getEdges()) {
			int u = graph.getEdgeSource(edge);
			int v = graph.getEdgeTarget(edge);
			mate[u] = v;
			mate[v] = u;
		}
		return mate;
	}
}
