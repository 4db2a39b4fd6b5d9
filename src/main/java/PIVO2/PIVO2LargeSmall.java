/*
 * Builds trees with LargePhylogeny from one genome file, then runs a small phylogeny search under
 * DCJ on each, writing the tree, each result found and a running log to files named from the job
 * name. The class is both entry point and result handler: main makes one handler per tree,
 * carrying that tree's index so result files of different trees are told apart.
 */
package PIVO2;

import PIVO2.Candidates.JoinSolutionsCandidateGenerator;
import PIVO2.ChromosomePenalty.ChromosomePenalty_C;
import PIVO2.ChromosomePenalty.ChromosomePenalty_L;
import PIVO2.ChromosomePenalty.ChromosomePenalty_LC;
import PIVO2.ChromosomePenalty.ChromosomePenalty_all;
import PIVO2.Models.DCJ;
import PIVO2.Models.EvolutionModel;
import PIVO2.Phylogeny.Phylogeny;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

public class PIVO2LargeSmall implements SmallPhylogenyResultHandler {

	/**
	 * Set once by the constructor, so each handler serves only the tree whose index and structure
	 * it was given.
	 */
	private String resultHandler_jobName;
	private EvolutionModel resultHandler_model;
	private int resultHandler_treeTest;
	private String resultHandler_treeStructure;
	
	public static void main(String[] args) throws FileNotFoundException, IOException {
		long time = System.currentTimeMillis();

		// Eleven positional arguments are required; with fewer, the array access throws before any
		// file is written.
		int treeNumber = Integer.parseInt(args[0]);
		String inputGenomes = args[1];
		String jobName = args[2];

		String searchMethod = args[3];
		int numberOfRounds = Integer.parseInt(args[4]);
		String neighbourGeneration = args[5];
		String chromosomeType = args[6];
		String joinSolutions = args[7];
		String plateau = args[8];
		String tabu = args[9];
		String efficient = args[10];

		// The arguments are saved before the trees, so they are kept even if a search throws.
		printArgs(jobName, time, args);
		String log = "";

		// One LargePhylogeny is reused for every tree, so its caches carry over, while its random
		// start leaf and tie choices can give a different tree on each call.
		LargePhylogeny lp = new LargePhylogeny();
		lp.loadOrganisms(new FileReader(inputGenomes));
		for(int treeTest=0; treeTest<treeNumber; treeTest++) {

			Phylogeny phylogeny = new Phylogeny();
			String treeStructure = lp.solveLargePhylogeny();
			saveTree(jobName, treeTest, treeStructure);
			phylogeny.parseTree(new StringReader(treeStructure));
			// The genome file is read again for each tree, because each Phylogeny is new and
			// loaded apart from the LargePhylogeny.
			phylogeny.loadGenomes(new FileReader(inputGenomes));

			DCJ dcj = new DCJ();
			if(neighbourGeneration.equals("neighbour_0")) dcj.setNeighbourGeneration(0);
			if(neighbourGeneration.equals("neighbour_1")) dcj.setNeighbourGeneration(1);
			if(neighbourGeneration.equals("neighbour_2")) dcj.setNeighbourGeneration(2);
			if(neighbourGeneration.equals("neighbour_all")) dcj.setNeighbourGeneration(3);

			// The count is the text after the first underscore, e.g. "join_5" gives 5; with no
			// underscore, indexOf returns -1 and the whole string is parsed.
			int joinSolutionsCount = Integer.parseInt(joinSolutions.substring(joinSolutions.indexOf("_") + 1));
			if(joinSolutionsCount > 0) dcj.setJSCGenerator(new JoinSolutionsCandidateGenerator(joinSolutionsCount, jobName, dcj));

			SmallPhylogeny smallPhylogeny = new SmallPhylogeny(dcj, phylogeny);
			SmallPhylogenyResultHandler handler = new PIVO2LargeSmall(jobName, dcj, treeTest, treeStructure);

			// An unmatched value sets no chromosome penalty, as with the other string options.
			if(chromosomeType.equals("chromosome_l")) smallPhylogeny.setChromosomePenalty(new ChromosomePenalty_L());
			if(chromosomeType.equals("chromosome_c")) smallPhylogeny.setChromosomePenalty(new ChromosomePenalty_C());
			if(chromosomeType.equals("chromosome_lc")) smallPhylogeny.setChromosomePenalty(new ChromosomePenalty_LC());
			if(chromosomeType.equals("chromosome_all")) smallPhylogeny.setChromosomePenalty(new ChromosomePenalty_all());

			int plateauWalk = Integer.parseInt(plateau.substring(plateau.indexOf("_") + 1));
			if(plateauWalk > 0) smallPhylogeny.setPlateauWalk(plateauWalk);

			if(tabu.equals("tabu")) {
				TabuSearch tabuSearch = new TabuSearch();
				// The tabu penalty shrinks as the tree grows: 9 nodes give 1/10 = 0.1.
				tabuSearch.setPenalty(1f/(phylogeny.getNodes().size()+1));
				smallPhylogeny.setTabuSearch(tabuSearch);
			}

			if(efficient.equals("efficient")) {
				smallPhylogeny.setUseEfficientDistance(true);
			}

			//randomized or simple
			if(searchMethod.equals("random")) {
				// A method other than "random" or "simple" runs no search, so only the tree and
				// log are written for that tree.
				smallPhylogeny.randomizedSearch(numberOfRounds, handler);
			} else if(searchMethod.equals("simple")) {
				smallPhylogeny.simpleSearch(numberOfRounds, handler);
			}

			// The log keeps every tree's search so far.
			log += "tree " + treeTest + "\n" + smallPhylogeny.getLog();
			// The log file is rewritten in full after each tree, so it holds the log up to the
			// last finished tree.
			printLog(jobName, time, log);
		}
	}
	
	/**
	 * A file that can't be opened is reported and the run continues.
	 */
	private static void printArgs(String name, long time, String[] args) {
		File file = new File(name + "_" + time + ".txt");
		PrintWriter out;
		try {
			out = new PrintWriter(file);
			out.println("PIVO args:");
			for(String arg: args) {
				out.print(arg + " ");
			}
			out.println();
			out.close();
		} catch (FileNotFoundException e) {
			System.out.println("can't save config args");
			e.printStackTrace();
		}
	}
	
	private static void printLog(String name, long time, String log) {
		File logFile = new File(name + "_" + time + "_log.txt");
		try {
			PrintWriter writer = new PrintWriter(logFile);
			writer.print(log);
			writer.close();
		} catch (FileNotFoundException e) {
			System.out.println("can't save log");
			e.printStackTrace();
		}
	}
	
	public PIVO2LargeSmall(String jobName, EvolutionModel model, int treeTest, String treeStructure) {
		resultHandler_jobName = jobName;
		resultHandler_model = model;
		resultHandler_treeTest = treeTest;
		resultHandler_treeStructure = treeStructure;
	}

	/**
	 * The file name holds the score without penalty, then Long.MAX_VALUE minus the current time,
	 * which shrinks as time passes, then the tree index.
	 */
	@Override
	public void smallPhylogenyResult(float score, Phylogeny phylogeny) {
		try {
			int scoreWithoutPenalty = phylogeny.getScore(resultHandler_model);
			System.out.println("Score WO penalty: " + scoreWithoutPenalty);
			File file = new File(resultHandler_jobName+"/result_" + scoreWithoutPenalty + "_" + (Long.MAX_VALUE-System.currentTimeMillis()) + "_" + resultHandler_treeTest + ".txt");
			file.getParentFile().mkdirs();
			PrintWriter out = new PrintWriter(file);
			out.print(phylogeny.getResult(new DCJ()));
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Creates the job directory first; a later run with the same job name replaces the tree file
	 * of the same index.
	 */
	public static void saveTree(String jobName, int treeTest, String treeStructure) {
		try {
			File file = new File(jobName + "/tree_" + treeTest + ".txt");
			file.getParentFile().mkdirs();
			PrintWriter out = new PrintWriter(file);
			out.print(treeStructure);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
