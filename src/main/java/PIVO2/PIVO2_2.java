/*
 * Runs a small phylogeny search under DCJ on one given tree and genome file, with options set from
 * the command line, and writes each result found, the arguments and the search log to files named
 * from the job name. The class is both entry point and result handler: main creates one instance
 * holding the job name and the DCJ model used to score results.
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

public class PIVO2_2 implements SmallPhylogenyResultHandler {
	
	private String jobName;
	private EvolutionModel model;
	
	public static void main(String[] args) throws FileNotFoundException, IOException {
		long time = System.currentTimeMillis();
		
		// Unlike PIVO2LargeSmall, the first argument is a tree file to parse, not a number of
		// trees to build.
		String inputTree = args[0];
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
		
		Phylogeny phylogeny = new Phylogeny(); 
		phylogeny.parseTree(new FileReader(inputTree));
		phylogeny.loadGenomes(new FileReader(inputGenomes));
		
		DCJ dcj = new DCJ();
		// A value matching none of the four names leaves setNeighbourGeneration uncalled.
		if(neighbourGeneration.equals("neighbour_0")) dcj.setNeighbourGeneration(0);
		if(neighbourGeneration.equals("neighbour_1")) dcj.setNeighbourGeneration(1);
		if(neighbourGeneration.equals("neighbour_2")) dcj.setNeighbourGeneration(2);
		if(neighbourGeneration.equals("neighbour_all")) dcj.setNeighbourGeneration(3);

		// The text after the first underscore is the count, e.g. "join_3" gives 3; a count of 0 or
		// less adds no generator.
		int joinSolutionsCount = Integer.parseInt(joinSolutions.substring(joinSolutions.indexOf("_") + 1));
		if(joinSolutionsCount > 0) dcj.setJSCGenerator(new JoinSolutionsCandidateGenerator(joinSolutionsCount, jobName, dcj));
		
		SmallPhylogeny smallPhylogeny = new SmallPhylogeny(dcj, phylogeny);
		SmallPhylogenyResultHandler handler = new PIVO2_2(jobName, dcj);
		
		if(chromosomeType.equals("chromosome_l")) smallPhylogeny.setChromosomePenalty(new ChromosomePenalty_L());
		if(chromosomeType.equals("chromosome_c")) smallPhylogeny.setChromosomePenalty(new ChromosomePenalty_C());
		if(chromosomeType.equals("chromosome_lc")) smallPhylogeny.setChromosomePenalty(new ChromosomePenalty_LC());
		if(chromosomeType.equals("chromosome_all")) smallPhylogeny.setChromosomePenalty(new ChromosomePenalty_all());

		// Parsed the same way, so "plateau_0" sets no plateau walk.
		int plateauWalk = Integer.parseInt(plateau.substring(plateau.indexOf("_") + 1));
		if(plateauWalk > 0) smallPhylogeny.setPlateauWalk(plateauWalk);
		
		if(tabu.equals("tabu")) {
			TabuSearch tabuSearch = new TabuSearch();
			// The penalty is 1 over the node count plus one, e.g. 4 nodes give 0.2.
			tabuSearch.setPenalty(1f/(phylogeny.getNodes().size()+1));
			smallPhylogeny.setTabuSearch(tabuSearch);
		}
		
		if(efficient.equals("efficient")) {
			smallPhylogeny.setUseEfficientDistance(true);
		}
		
		// Arguments are saved only after the tree and genomes load, so a failure in loading leaves
		// no argument file.
		printArgs(jobName, time, args);

		//randomized or simple
		if(searchMethod.equals("random")) {
			smallPhylogeny.randomizedSearch(numberOfRounds, handler);
		} else if(searchMethod.equals("simple")) {
			smallPhylogeny.simpleSearch(numberOfRounds, handler);
		}
		
		// The log is written once, after the search returns; a search method matching neither name
		// writes only the arguments and this log.
		printLog(jobName, time, smallPhylogeny.getLog());
	}
	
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
	
	public PIVO2_2(String jobName, EvolutionModel model) {
		this.jobName = jobName;
		this.model = model;
	}

	/**
	 * Scores the tree without penalty using the stored model and writes the DCJ result to
	 * jobName/result_score_stamp.txt, where the stamp, Long.MAX_VALUE minus the current time,
	 * shrinks as time passes.
	 */
	@Override
	public void smallPhylogenyResult(float score, Phylogeny phylogeny) {
		try {
			int scoreWithoutPenalty = phylogeny.getScore(model);
			System.out.println("Score WO penalty: " + scoreWithoutPenalty);
			File file = new File(jobName+"/result_" + scoreWithoutPenalty + "_" + (Long.MAX_VALUE-System.currentTimeMillis()) + ".txt");
			file.getParentFile().mkdirs();
			PrintWriter out = new PrintWriter(file);
			out.print(phylogeny.getResult(new DCJ()));
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

}
