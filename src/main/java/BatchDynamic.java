import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Main class of the application. Implements iterative learning using SGE/QSUB batch processing. The learning serves for
 * estimation of weights for different score criteria.
 *
 */
public class BatchDynamic {

	/**
	 * Properties file name.
	 */
	private static String MAIN_PROPERTIES = "cplex_feeder.properties";
	/**
	 * Prefix of individual runs during learning.
	 */
	private static String descriptor = "";

	/**
	 * Object in which the properties are ready to be read.
	 */
	private static Properties prop = new Properties();

	/**
	 * Files with learning run results.
	 */
	private static LinkedList<String> result_files = new LinkedList<String>();

	/**
	 * Runtime environment.
	 */
	private static Runtime runtime = Runtime.getRuntime();


	/**
	 * Process each file in the given folder.
	 *
	 * @param file
	 * @param currentfolder
	 * @param include_substring include only files with this substring
	 * @param exclude_substring exclude only files with this substring
	 * @param iter              iteration number
	 */
	public static void Process(File file, String currentfolder, String include_substring, String exclude_substring, int iter) {
		// An empty exclude_substring excludes no file.
		if (
				file.isFile()
				&& file.getName().endsWith(".ss2")
				&& file.getName().contains(include_substring)
				&& (exclude_substring.isEmpty() || !file.getName().contains(exclude_substring))
				) {

			String result_folder = prop.getProperty("result_folder");

			// preset the memory allocation for cluster nodes
			String memory_allocated = prop.getProperty("memory_allocated");

			// if the file is larger than 25kB then 'request' more memory to be allocated
			long size = file.length() / 1024;
			if (size > 25) {
				memory_allocated = "13G";
			}

			// The factors are read at submission time, so Score's statics must be set before
			// Process runs.
			String line = "qsub -b y -e junk_qsub_logs -o junk_qsub_logs -cwd -N dyn_" + iter + file.getName() + " -l memory=" + memory_allocated + " java -ea -jar " + prop.getProperty("jar_dynamic") + " ";
			line += MAIN_PROPERTIES + " " + file.getName() + " " + currentfolder + " " + iter + " ";
			line += Score.segmentFactor + " " + Score.logoFactor + " " + Score.bondFactor + " ";
			System.out.println(file.length() + " # " + line);

			try {
				// exec does not wait. Completion is detected only by the result file appearing
				// non-empty in writeRfiles, which does not wait for a job that could not be submitted.
				runtime.exec(line);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			// writeRfiles polls exactly this name, relative to the working directory.
			result_files.add("" + iter + prop.getProperty("identifier_prefix") + "_" + file.getName() + "_results.txt");

		} else if (file.isDirectory()) {

			File[] listOfFiles = file.listFiles();
			if (listOfFiles != null) {
				for (int i = 0; i < listOfFiles.length; i++) {
					// Files inside a directory receive that directory's absolute path as
					// currentfolder.
					Process(listOfFiles[i], file.getAbsolutePath(), include_substring, exclude_substring, iter);
				}
			} else {
				System.out.println(" [ACCESS DENIED]");
			}
		}
	}

	/**
	 * Wait for all result files, collect them, write the ROC points and the R files with commands used for weight
	 * estimation. In addition all the file and folder names within the files are generated.
	 *
	 * @param iter iteration number
	 */
	private static void writeRfiles(int iter) {
		// Polls every two minutes until every result file is non-empty. A missing file has length
		// 0, and there is no timeout.
		boolean wait_flag = true;
		while (wait_flag) {

			boolean wait_more = false;

			for (String res : result_files) {

				File f = new File(res);
				if (f.length() <= 0) {
					wait_more = true;
					break;
				}
			}

			if (wait_more) {
				try {
					Thread.sleep(1000 * 60 * 2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else
				wait_flag = wait_more;
		}

		try {
			FileWriter outFile = new FileWriter("" + iter + prop.getProperty("identifier_prefix") + "_results.txt");
			PrintWriter out = new PrintWriter(outFile);

			List<ResultRecord> resrec = new ArrayList<ResultRecord>();
			int result_counter = 0;
			int positive_counter = 0;
			for (String filename : result_files) {

				File ff = new File(filename);

				// Create an input stream
				FileInputStream finstream = new FileInputStream(ff);
				// Get a object which is instance of the DataInputStream class.
				DataInputStream in = new DataInputStream(finstream);
				BufferedReader bwInput = new BufferedReader(new InputStreamReader(in));

				// Only the first line is used. It is copied to the combined file before the check
				// that skips RunDynamic's "no feasible alignment" lines, so R still sees them.
				String line = bwInput.readLine();
				out.write(line + "\n");
				out.flush();
				bwInput.close();

				if (line.indexOf("no feasible alignment") != -1) {
					continue;
				}

				// Expected form "target ... = score ...". For "1.0 x = 0.73 y", contact is 1.0 and
				// score is 0.73. The score must be followed by a space.
				double contact = Double.parseDouble(line.substring(0, line.indexOf(" ")));
				line = line.substring(line.indexOf("=") + 2);
				double score = Double.parseDouble(line.substring(0, line.indexOf(" ")));

				resrec.add(new ResultRecord(contact, score));

				if (contact == 1.0) {
					positive_counter++;
				}
				result_counter++;
			}
			out.close();

			// The ROC curve follows the order given by ResultRecord's compareTo.
			Collections.sort(resrec);

			outFile = new FileWriter("" + iter + prop.getProperty("identifier_prefix") + "_roc_points.txt");
			out = new PrintWriter(outFile);

			double x = 0;
			double y = 0;

			// x accumulates the positive fraction and y the negative fraction. For 4 results with
			// 1 positive, the steps are 1 and 1/3. Zero positives or zero negatives gives an
			// infinite step.
			double x_change = 1.0 / positive_counter;
			double y_change = 1.0 / (result_counter - positive_counter);

			for (ResultRecord rec : resrec) {
				// Targets other than exactly 1.0 or 0 advance neither axis.
				if (rec.target == 1.0) {
					x += x_change;
				}

				if (rec.target == 0) {
					y += y_change;
				}
				out.write(x + "\t" + y + "\n");
				out.flush();

			}
			out.close();

			// create automatic file for R calculations
			outFile = new FileWriter("R_" + iter + prop.getProperty("identifier_prefix") + ".commands");
			out = new PrintWriter(outFile);
			out.write("a <- read.table(\"" + iter + prop.getProperty("identifier_prefix") + "_results.txt\");\n");
			out.write("attach(a);\n");

			// Regresses column V1 on V2 to V4. The coefficients, intercept first, become the
			// weight file that main reads in the next iteration.
			out.write("lrfit <- glm(V1 ~ V2 + V3 + V4, family = binomial );\n");
			out.write("write(lrfit$coefficients, \"" + (iter + 1) + prop.getProperty("identifier_prefix") + "_score_weight.txt\");\n");
			out.write("roc <- read.table(\"" + iter + prop.getProperty("identifier_prefix") + "_roc_points.txt\");\n");
			out.write("attach(roc);\n");

			out.write("jpeg(\"" + iter + prop.getProperty("identifier_prefix") + "_roc_plot.jpg\") ;\n");
			out.write("plot(V1, V2, type=\"l\");");
			out.write("dev.off(); \n");
			out.write("quit();\n");
			out.close();

			outFile = new FileWriter("run_R_" + iter + prop.getProperty("identifier_prefix") + ".sh");
			out = new PrintWriter(outFile);
			out.write(" #!/bin/sh \n");
			out.write("\t R < R_" + iter + prop.getProperty("identifier_prefix") + ".commands --no-save;");

			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Main method of the application.
	 *
	 * @param args
	 */
	public static void main(String[] args) {

		try {
			// args[0] is the properties file and args[1] the root folder. A load failure is only
			// printed, so later getProperty calls return null.
			MAIN_PROPERTIES = args[0];
			try (FileInputStream in = new FileInputStream(MAIN_PROPERTIES)) { prop.load(in); }
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		//copy weights for first iteration from local properties to temp file
		try {
			// The leading 1 fills the intercept slot, which main skips when it reads weights,
			// keeping the same layout as the R output.
			FileWriter outFile = new FileWriter("0" + prop.getProperty("identifier_prefix") + "_score_weight.txt");
			PrintWriter outw = new PrintWriter(outFile);
			outw.write(1 + " " + prop.getProperty("secstr_score_weight") + " " + prop.getProperty("logo_score_weight") + " " + prop.getProperty("hbond_score_weight"));
			outw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		File folder = new File(args[1]);

		for (int iteration = 0; iteration < Integer.parseInt(prop.getProperty("iterations")); iteration++) {

			long start = System.currentTimeMillis();
			// copy the predicted score weight factor for score function
			String weight_line;
			// Reset so a missing weight file leaves factors of 1 instead of the previous
			// iteration's values.
			Score.bondFactor = 1;
			Score.segmentFactor = 1;
			Score.logoFactor = 1;

			File weight_file = new File(String.valueOf(iteration) + prop.getProperty("identifier_prefix") + "_score_weight.txt");
			if (weight_file.exists()) {
				try (InputStream finstream = new FileInputStream(weight_file)) {
					DataInputStream in = new DataInputStream(finstream);
					BufferedReader bwInput = new BufferedReader(new InputStreamReader(in));
					weight_line = bwInput.readLine();
					System.out.println("////////" + weight_line);

					// Skips the first token, then reads segment, logo and bond in that order.
					weight_line = weight_line.substring(weight_line.indexOf(" ") + 1);
					Score.segmentFactor = Double.parseDouble(weight_line.substring(0, weight_line.indexOf(" ")));

					weight_line = weight_line.substring(weight_line.indexOf(" ") + 1);
					Score.logoFactor = Double.parseDouble(weight_line.substring(0, weight_line.indexOf(" ")));

					weight_line = weight_line.substring(weight_line.indexOf(" ") + 1);
					Score.bondFactor = Double.parseDouble(weight_line);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				System.err.println("no file" + weight_file.getName());
			}

			System.out.println(iteration + " - "
					+ " segment weight "
					+ Score.segmentFactor
					+ " logo weight "
					+ Score.logoFactor
					+ " bond weight "
					+ Score.bondFactor
			);

			Process(folder, "", prop.getProperty("include_file_mask"), prop.getProperty("exclude_file_mask"), iteration);

			writeRfiles(iteration);

			// Launch weight estimation process - we have to sync it
			if (Integer.parseInt(prop.getProperty("iterations")) > 1) { // call weight estimation (R) only if number of iterations is more than 1 (hence single eval of training set is possible also for 1 iteration only)

				// -sync y blocks until R has written the next iteration's weight file.
				String line = "qsub -b y -e junk_qsub_logs -o junk_qsub_logs -sync y -cwd -N R_eval sh run_R_" + iteration + prop.getProperty("identifier_prefix") + ".sh";
				System.out.println(line);

				Process proc = null;
				try {
					proc = runtime.exec(line);
					proc.waitFor();
				} catch (IOException exc) {
					exc.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				HBondScoreHandler scoreHandler = new HBondScoreHandler(true);
				File svm_cached_folder_Y = new File(prop.getProperty("svm_cached_folder_Y") + "/temp");
				File svm_cached_folder_Z = new File(prop.getProperty("svm_cached_folder_Z") + "/temp");

				scoreHandler.createAllSvmFileHelper(1, svm_cached_folder_Y, prop.getProperty("svm_cached_folder_Y"));
				scoreHandler.createAllSvmFileHelper(-1, svm_cached_folder_Z, prop.getProperty("svm_cached_folder_Z"));
			}

			long end = System.currentTimeMillis();
			// For example, 3723000 ms gives 1 h 2 m 3 s.
			long hours = ((end - start) / 1000) / 3600;
			long minutes = (((end - start) / 1000) % 3600) / 60;
			long seconds = ((end - start) / 1000) % 60;
			System.out.println(iteration + ". iteration took: " + hours + " h " + minutes + " m " + seconds + " s");

			// delete result files
			for (String filename : result_files) {
				File ff = new File(filename);
				ff.delete();
			}
			// result_files is static. Clearing it means the next iteration waits only on its own
			// jobs.
			result_files.clear();
		}

	}

}
