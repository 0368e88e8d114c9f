/*
 * Runs the alignment for one sequence file in a fixed order. setup loads the properties file into
 * the static prop and builds the SVM sample generator named there by reflection. It then hands
 * every cached SVM result file under the parallel and antiparallel cache folders to a shared
 * HBondScoreHandler wired into the static Dynamic. main then runs Dynamic twice on the same
 * sequence: the first pass writes SVM samples into the caches' temp folders, the handler then
 * fetches the SVM results, and the second pass runs with bond scores known. Finally one result
 * line, or a no-alignment notice, goes to the results file.
 */
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

public class RunDynamic {

	/**
	 * Set only from the "verbose" property in setup, so it is false until setup runs.
	 */
	private static boolean verbose = false;

	/**
	 * Replaced by args[0] in setup and passed on to Dynamic and the score handler, so both passes
	 * read the same properties file.
	 */
	public static String MAIN_PROPERTIES = "cplex_feeder.properties";

	/**
	 * Static and shared: setup wires the score handler and cutoff into it before main calls init.
	 */
	static Dynamic dynamic = new Dynamic();

	private static Properties prop = new Properties();

	/**
	 * Created in setup before the caches are loaded, because loadSVMCachedResults hands each cache
	 * file to it.
	 */
	private HBondScoreHandler scoreHandler;

	
	/**
	 * Walks a file or folder recursively and hands each file named "cachedResults_svm_*" (the
	 * merged caches that ROCTest and BatchDynamic write) to the score handler. The file must end
	 * in "_Y" when direction is 1, or in "_Z" for any other direction.
	 * Folders whose name contains "temp" are skipped, so the sample files main writes under
	 * "<folder>/temp" are not read here. A folder that cannot be listed only prints a notice.
	 */
	public void loadSVMCachedResults(File file, int direction) {
		// Direction 1 (parallel) matches only "_Y" files; -1 or any other value matches "_Z".
		String	suffix = (direction == 1) ? "_Y" : "_Z";
		// A matching file must satisfy all three tests; files that fail any of them are silently
		// ignored.
		if (file.isFile() && file.getName().endsWith(suffix) && file.getName().startsWith("cachedResults_svm_")) {
			String	sequenceFile = file.getName();
			System.out.println("Svm cached result: "+ sequenceFile);
			scoreHandler.processNewSVMResults(file, direction);
		} else if (file.isDirectory() && !file.getName().contains("temp")) {
			File[] listOfFiles = file.listFiles();
			// listFiles returns null when the folder cannot be read, which is reported instead of
			// recursed into.
			if (listOfFiles != null) {
				for (int i = 0; i < listOfFiles.length; i++)
					loadSVMCachedResults(listOfFiles[i], direction);
			} else {
				System.out.println(" [ACCESS DENIED]");
			}
		}
	}

	/**
	 * Must run before anything in main reads prop, since it fills prop, the score handler and the
	 * cached SVM results.
	 */
	private void setup(String properties_file) {
		try {
			MAIN_PROPERTIES = properties_file;
			System.out.println("Properties file: " + MAIN_PROPERTIES);
			// If the file is missing or unreadable the exception is only printed, so prop stays
			// empty and the later cutoff parse throws.
			try (FileInputStream in = new FileInputStream(MAIN_PROPERTIES)) { prop.load(in); }
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Only the exact lowercase string "true" turns verbose output on; a missing property
		// leaves it off.
		verbose = "true".equals(prop.getProperty("verbose"));
		if (verbose)
			System.out.println("*****\nVerbose output on.\n*****");

		scoreHandler = new HBondScoreHandler(verbose);

		AbstractSVMFileGenerator svmGenerator = null;
		@SuppressWarnings("unchecked")
		Class<AbstractSVMFileGenerator> c;
		try {
			if (verbose)
				System.out.println("SVM classifier: "
						+ prop.getProperty("svm_generator_classname"));
			if (verbose)
				System.out.println("Score matrix: "
						+ prop.getProperty("score_matrix_file"));
			// Loads the class named by svm_generator_classname and calls its first public
			// constructor with the score matrix path as the only argument, as
			// SVMSingleBondGenerator's one-String constructor expects.
			c = (Class<AbstractSVMFileGenerator>) Class
					.forName(prop.getProperty("svm_generator_classname"));
			Constructor[] cons = c.getConstructors();
			svmGenerator = (AbstractSVMFileGenerator) cons[0].newInstance(prop
					.getProperty("score_matrix_file"));
		} catch (InstantiationException e2) {
			e2.printStackTrace();
		} catch (IllegalAccessException e2) {
			e2.printStackTrace();
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// If any caught reflection error occurred, svmGenerator is still null here and is handed
		// on as null.
		scoreHandler.setSvmFileGenerator(svmGenerator);
		dynamic.setScoreHandler(scoreHandler);
		// The cutoff property is required: a missing value makes parseDouble throw.
		dynamic.setCutoff(Double.parseDouble(prop.getProperty("cutoff")));

		File svm_cached_folder_Y = new File(prop.getProperty("svm_cached_folder_Y"));
		File svm_cached_folder_Z = new File(prop.getProperty("svm_cached_folder_Z"));

		// A fresh cache folder also gets a "temp" subfolder, where main writes its sample files
		// and which loadSVMCachedResults skips.
		if (svm_cached_folder_Y.exists() == false) {
			if (verbose)
				System.out.println("creating temporary folder for parallel svm samples");
			svm_cached_folder_Y.mkdirs();
			(new File(prop.getProperty("svm_cached_folder_Y") + "/temp")).mkdir();
		}
		if (svm_cached_folder_Z.exists() == false) {
			if (verbose)
				System.out.println("creating temporary folder for antiparallel svm samples");
			svm_cached_folder_Z.mkdirs();
			(new File(prop.getProperty("svm_cached_folder_Z") + "/temp")).mkdir();
		}
		// Y holds parallel results (direction 1) and Z antiparallel ones (direction -1).
		loadSVMCachedResults(svm_cached_folder_Y, 1); 	// parallel
		loadSVMCachedResults(svm_cached_folder_Z, -1); // antiparallel	
	}


	/**
	 * args[0] is the properties file and args[1] the sequence file, relative to the working
	 * directory. args[2..4] are the segment, logo and bond weights. The first pass writes SVM
	 * samples for candidate bonds, and the second pass rescores with the SVM results.
	 * BatchDynamic's form has 7 arguments: properties, sequence file, the folder holding it,
	 * iteration, then the three weights. The sequence and its label then come from that folder,
	 * and the result goes to "<iteration><identifier_prefix>_<file>_results.txt" in the working
	 * directory.
	 */
	public static void main(String[] args) {

		RunDynamic run = new RunDynamic();

		long start = System.currentTimeMillis();
		// args[0] is the properties file; setup must finish before prop is read below.
		run.setup(args[0]);
		long end = System.currentTimeMillis();
		// Elapsed milliseconds are divided as longs, so 1999 ms prints as 1 second.
		System.out.println("Setup: Cached SVM loaded in "+((end - start)/1000)+"seconds");

		// The descriptor name goes into both sample file names and both init calls.
		String descriptor = prop.getProperty("descriptor_file");

		String result_folder = prop.getProperty("result_folder");
		File res_folder = new File(result_folder);
		if (!res_folder.exists())
			res_folder.mkdirs();

		String sequenceFile = args[1];
		// Exactly 7 arguments selects the batch form; w is the index of the first weight, so batch
		// reads args[4..6] and the short form args[2..4].
		boolean batch = args.length == 7;
		int w = batch ? 4 : 2;
		try {
			// Only the name after the last "/" is kept: "seqs/abc.ss2" gives
			// "<prefix>_abc.ss2_results.txt". In batch form args[3] is joined with no separator,
			// so the file lands in the working directory.
			FileOutputStream foutstream = 
				new FileOutputStream((batch ? args[3] : result_folder + "/")+prop.getProperty("identifier_prefix")+ 
					"_" + sequenceFile.substring(sequenceFile.lastIndexOf("/") + 1) + "_results.txt");

			DataOutputStream out = new DataOutputStream(foutstream);
			BufferedWriter bwOutput = new BufferedWriter(new OutputStreamWriter(
					out));
			System.out.println();
			System.out.println("********BEGIN*********");

			// Takes the text between the last "/" and ".ss2", so "seqs/abc.ss2" gives "abc"; a
			// name without ".ss2" makes substring throw.
			String output = sequenceFile.substring(sequenceFile
					.lastIndexOf("/") + 1, sequenceFile
					.lastIndexOf(".ss2"));
			// The sequence path passed to init is this folder plus "/" plus args[1].
			String currentfolder = batch ? args[2] : System.getProperty("user.dir");

			if (verbose)
				System.out.println("Current folder: " + currentfolder);

			BufferedWriter bwOutput_Y = null;
			try {
				// The parallel sample file is "<Y folder>/temp/svm_abc_<descriptor>_Y",
				// overwritten on each run and buffered at 100000 chars.
				FileOutputStream foutstream_Y = new FileOutputStream(prop
						.getProperty("svm_cached_folder_Y")
						+ "/temp/svm_"
						+ output
						+"_"+descriptor+ "_Y");
				DataOutputStream out_Y = new DataOutputStream(foutstream_Y);
				bwOutput_Y = new BufferedWriter(new OutputStreamWriter(out_Y),100000);
			} catch (FileNotFoundException e) {
				// On failure the writer stays null and is still passed to setBw.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			BufferedWriter bwOutput_Z = null;
			try {
				FileOutputStream foutstream_Z = new FileOutputStream(prop
						.getProperty("svm_cached_folder_Z")
						+ "/temp/svm_"
						+ output
						+"_"+descriptor+ "_Z");
				DataOutputStream out_Z = new DataOutputStream(foutstream_Z);
				bwOutput_Z = new BufferedWriter(new OutputStreamWriter(out_Z),100000);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}		
			
			dynamic.setCutoff(Double.parseDouble(prop.getProperty("cutoff")));
			// Both sample writers must be set before the first findBest, which is the pass that
			// generates samples.
			dynamic.setBw(bwOutput_Y, bwOutput_Z);
			System.out.println("Processing file: " + sequenceFile);

			start = System.currentTimeMillis();
			String svmResultsFolder = "/projects/net/telomere/cplex/data/";
				
			dynamic.init(currentfolder + "/" + sequenceFile,descriptor, svmResultsFolder);
			end = System.currentTimeMillis();
			System.out.println("Init in "+((end - start)/1000)+"seconds");
			start = end;
			// Weights are set after init and are static, so every Score built afterwards is scaled
			// by them when read.
			Score.segmentFactor = Double.parseDouble(args[w]);
			Score.logoFactor = Double.parseDouble(args[w + 1]);
			Score.bondFactor = Double.parseDouble(args[w + 2]);

			
			/************	First run: generating SVM samples for hydrogen bonds		*******************/						
			run.scoreHandler.setGenerated_Y(false);
			// The first pass runs with no bond scores known, so it generates samples instead of
			// using SVM results.
			run.scoreHandler.setGenerated_Z(false);
			dynamic.setKnown_bond_score(SVMScoreStatus.no_bond_scores);
			Dynamic.setDynamic_properties(MAIN_PROPERTIES);
			System.out.println("Generating SVM samples for hydrogen bonds.");
			// A null solution means no alignment passed the cutoff; the second pass is then
			// skipped.
			SolutionWithSkippedBond solution = dynamic.prepareSolution(dynamic.findBest(), false);
			end = System.currentTimeMillis();
			System.out.println("SVM samples generated in "+((end - start)/1000)+"seconds");
			System.out.println("Evaluating SVM samples for hydrogen bonds.");

			// Close writers
			start = end;
			try {
				// Closing flushes the buffered sample writers so the sample files are complete
				// before the SVM results for this sequence are requested.
				dynamic.closeWriters();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if (solution != null) {
				System.gc();

				// Get new SVM results
				run.scoreHandler.getSVMResultsForFile(MAIN_PROPERTIES, output);
				end = System.currentTimeMillis();
				System.out.println(" SVM samples processed in "+ ((end - start)/1000)+"seconds");

				/************	Second run: computing the solution with known bond scores		*******************/					
				start = end;
				dynamic.setCutoff(Double.parseDouble(prop.getProperty("cutoff")));
				dynamic.setDynamic_properties(MAIN_PROPERTIES);

				// Run the dynamic programming with the new SVM results
				dynamic.init(currentfolder + "/" + sequenceFile,descriptor, svmResultsFolder);
				dynamic.setKnown_bond_score(SVMScoreStatus.bond_scores_known);
				solution = dynamic.prepareSolution(dynamic.findBest(), false);
				end = System.currentTimeMillis();
				System.out.println(" Solution computed in "+((end - start)/1000)+"seconds");
				
				if (null != solution) {
					dynamic.generateHtmlSolution(solution, currentfolder + "/"+ sequenceFile, descriptor, result_folder);
					String target = "";
					// "negative" is checked first: "/data/positive" gives "1", a folder naming
					// both words gives "0", and one naming neither gives an empty label.
					if (currentfolder.contains("negative")) {
						target = "0";
					} else if (currentfolder.contains("positive")) {
						target = "1";
					}

					// Writes the label, the three weighted components tab-separated, their total,
					// the segEnd of the first and the last segment (index Dynamic.segments - 1),
					// args[1], and the three weights.
					String line = target + " " + solution.getResutsScore()
								+ "\t" + "= "+ solution.totalScore.getTotalScore() + " start descriptor: "
								+ solution.solution.get(0).segEnd
								+ " end position: "
								+ solution.solution.get(Dynamic.segments - 1).segEnd
								+ " #" + args[1]
								+ " weights: " + Score.segmentFactor + " "
								+ Score.logoFactor + " " + Score.bondFactor;

					try {
						bwOutput.write(line);
						bwOutput.newLine();
						bwOutput.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// The second pass can fail the cutoff even after the first succeeded, so the
					// same notice is written here.
					String line = sequenceFile+" - no feasible alignment due to cut off: "+dynamic.getCutoff();
					try {
						bwOutput.write(line);
						bwOutput.newLine();
						bwOutput.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
			} else { 			
				String line = sequenceFile+" - no feasible alignment due to cut off: "+dynamic.getCutoff();
				try {
						bwOutput.write(line);
						bwOutput.newLine();
						bwOutput.flush();
				} catch (IOException e) {
						e.printStackTrace();
				}
			}
			// Reached on every path through the two passes; an IOException from opening the
			// results file skips all of it and is caught below.
			bwOutput.close();
			System.out.println("********END*********");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
	}

}
