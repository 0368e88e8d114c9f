/*
 * Aligns a protein sequence to a descriptor of secondary-structure segments joined by hydrogen
 * bonds, and reports the best placement. init loads per-residue structure scores and the
 * descriptor into static tables, then sizes the memo table bigTable and the handler's lookup
 * tables. findBest calls compute for every possible end of the last segment; compute recurses from
 * the last segment to the first and sums segment, sequence-motif and bond scores. Bond component
 * scores come from HBondScoreHandler, or, in the modes where they are unknown, are written out as
 * samples through bw_Y and bw_Z and counted as 0. prepareSolution walks the stored back-pointers
 * to rebuild one Solution per segment and may place one skipped bond, and generateHtmlSolution
 * renders the result.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Properties;

public class Dynamic {
	
	/**
	 * Supplies bond component scores, cached both per position pair and per sample key, plus the
	 * per-pair flags that keep a sample from being written twice. Its lookup tables are sized at
	 * the end of init, so it must be set before init runs.
	 */
	private HBondScoreHandler scoreHandler;
	public void setScoreHandler(HBondScoreHandler sHandler) {
		scoreHandler = sHandler;
	}

	/**
	 * Last sample key built by getBondComponentScore, reset to empty on each call. The fields
	 * first and second below hold the two five-residue windows of the latest unscored pair and are
	 * overwritten on every such call.
	 */
	private String sample_key = "";
	private String first = "";
	private String second = "";
	/**
	 * Path of a properties file. prepareSolution reads output folders and the descriptor name from
	 * it, and passes it to the handler when scoring the skipped bond.
	 */
	private static String dynamic_properties;
	/** Sets properties file for this run. */
	public static void setDynamic_properties(String dp){ dynamic_properties = dp; }
	/** Returns properties file for this run. */
	public static String getDynamic_properties() {
		return dynamic_properties;
	}
	/**
	 * Sequence file path as given to loadSequenceAndStructureScores; the part after its last '/'
	 * names the sample files for the skipped bond.
	 */
	private static String sequence_name;
	/**
	 * Threshold for the prefilter in getBondComponentScore under no_bond_scores. Double.MIN_VALUE
	 * is the smallest positive double, so by default a residue passes only if its sheet log score
	 * is positive. Probability 0.7 gives log(1.2) ≈ 0.18 and passes, while 0.5 gives log(1.0) = 0
	 * and is rejected.
	 */
	private static double cutoff = Double.MIN_VALUE;
	public static void setCutoff(double ct) { cutoff = ct; }
	public static double getCutoff() { return cutoff; }
	
	/**
	 * Scoring mode read by getBondComponentScore on every call; prepareSolution switches it while
	 * it places the skipped bond.
	 */
	private SVMScoreStatus bond_score_status;
	public void setKnown_bond_score(SVMScoreStatus bond_score_status) {
		this.bond_score_status = bond_score_status;
	}
	
	/** Writes new pairs for 'Y' table */
	private static BufferedWriter bw_Y;
	/** Writes new pairs for 'Z' table */
	private static BufferedWriter bw_Z;
	/**
	 * Installs the two sample writers used while scores are unknown; prepareSolution replaces both
	 * with its own before the skipped-bond search.
	 */
	public static void setBw(BufferedWriter bw_Y_s, BufferedWriter bw_Z_s) {
		bw_Y = bw_Y_s;
		bw_Z = bw_Z_s;
	}
	/**
	 * Closes both writers, so both must have been set. A later sample pass needs new writers
	 * through setBw or prepareSolution.
	 */
	public static void closeWriters() throws IOException {
		bw_Y.close();
		bw_Z.close();
	}

	/** Forces debug messages to be printed */
	public static boolean Debug = false;
	/** Latest segment we were working for */
	public static int debugSeg = -1;

	/** Like System.out.println() but with number of brackets displaying offset,
	 * so we can debug the recursion easily. Only works when Debug is true! */
	public static void doutln(String message) {
		if (!Debug) return;
		// Index 2 of the stack trace is the method that called doutln (0 is getStackTrace and 1 is
		// doutln itself), so the printed line number is the caller's.
		dout(message + "  (line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + ")\n");
	}

	/** Like System.out.print() but with number of brackets displaying offset,
	 * so we can debug the recursion easily. Only works when Debug is true! */
	public static void dout(String message) {
		if (!Debug) return;
		System.out.print(debugSeg);
		// The segment number prefixes the output, then one pair of brackets is printed per stack
		// frame beyond six, so each deeper level of compute recursion shows one more pair.
		for (int i = 0; i < Thread.currentThread().getStackTrace().length-6; i++) {
			System.out.print("]]");
		}
		System.out.print(message);
	}

	/** Constants used for structure types of segments */
	public static final class StructureTypes {
		/**
		 * The codes double as column indexes into each structureScores row. C, A and B pick the
		 * coil, helix and sheet log scores, read in that order. N picks the trailing 0, so an N
		 * segment adds nothing for structure.
		 */
		public static final int B = 2;
		public static final int A = 1;
		public static final int C = 0;
		public static final int N = 3;
		/**
		 * Maps the first character of a segment name to its code. Any other character throws
		 * IllegalArgumentException, which aborts descriptor loading.
		 */
		public static int get(char c) {
			switch(c) {
			case 'A': return A;
			case 'B': return B;
			case 'C': return C;
			case 'N': return N;
			default: throw new IllegalArgumentException("Segment of this type: "+c+" doesn't exist!");
			}
		}	
	}
	/**
	 * The index of a letter here is its acid code: sequence stores these indexes, and logoScores
	 * is indexed by them in its last dimension.
	 */
	static char[] aminoacids = {'I', 'L', 'V', 'F', 'M', 'C', 'A', 'G', 'P', 'T', 'S', 'Y', 'W', 'E', 'N', 'H', 'Q', 'D', 'K', 'R'};
	/** Protein sequence as amino acid codes (indices into aminoacids) */
	static ArrayList<Integer> sequence;
	/**
	 * One row per residue: log(p + 0.5) of the three probabilities in file order, then 0 for type
	 * N.
	 */
	static ArrayList<double[]> structureScores;
	/** Number of segments in descriptor */
	static int segments;

	/** Name of i-th segment */
	static String[] segmentName;
	/**
	 * StructureTypes code of each segment, taken from the first letter of its name; it selects the
	 * structureScores column summed over the segment.
	 */
	static int[] segmentType;
	/** Minimal length of i-th segment */
	static int[] segmentMinLength;
	/** Maximal length of i-th segment */
	static int[] segmentMaxLength;
	/** Minimal distances between i-th segment and all of his previous segments.
	 * segmentsMinDistances[start][end] is sum of minimal lengths of segments start..end-1. */
	static int[][] segmentsMinDistances;
	/** Maximal distances between i-th segment and all of his previous segments.
	 * segmentsMaxDistances[start][end] is sum of maximal lengths of segments start..end-1. */
	static int[][] segmentsMaxDistances;
	
	/** Length of sequence logo in i-th segment */
	static int[] segmentLogoSize;
	/** Sequence logo scores for i-th segment. */
	static double[][][] logoScores;
	/** Scores of all possible bonds.
	 * bondScores[A][B][C][D][E][F], where
	 *  A,B,C,D,E,F are 0-19 representing amino acids. */
	static double[][][][][][] bondScores = new double[20][20][20][20][20][20];
	/** true if this segment is a first segment of some specified bond */
	static boolean[] bondStart;
	/** true if this segment is a last segment of some specified bond */
	static boolean[] bondEnd;
	/** true if the bond ending at i-th segment is parallel */
	static boolean[] bondParalel;
	/** Length of bond ending at i-th segment */
	static int[] bondSize;
	/** Start of bond ending at i-th segment */
	static int[] bondStartSeg;
	/** end of bond beginning at i-th segment */
	static int[] bondEndSeg;
	/** Start of bond before i-th segment bond */
	static int[] prevBondStartSeg;
	/** start of bond to be skipped */
	static int skippedBondStartSeg = -1;
	/** where skipped bond ends (if there is such bond) */
	static int skippedBondEndSeg = -1;
	/** length of skipped bond */
	static int skippedBondSize = -1;
	static boolean skippedBondParalel;
	/** score of all possible segment endings.
	 * bigTable[A][B][C][D][E] would be best alignment of subsequence ending at position B
	 * when we are at segment A. C is the distance between the start of the segment
	 * where the previous bond begins and position B, D is the length of that segment
	 * and E is the offset used by the previously ending bond. */
	static Solution[][][][][] bigTable;

	/** Returns code of given aminoacid. */
	public static int getAcidCode(char acid) {
		// Linear search over the 20 letters. The returned code is 0 to 19, and an unknown letter
		// throws.
		for (int i = 0; i < aminoacids.length; i++) {
			if (aminoacids[i] == acid) return i;
		}
		throw new IllegalArgumentException("Aminoacid "+acid+" doesn't exist.");
	}

	/** Returns index of segment with given name */
	private static int getSegmentByName(String name) {
		// The first segment with a matching name wins, so duplicate names resolve to the earliest
		// segment.
		for (int i = 0; i < segments; i++)
			if (segmentName[i].equals(name)) return i;
		throw new IllegalArgumentException("No segment of the name "+name+" in input descriptor");
	}

	/** Initializes bondScores from precomputed files residing in the
	 * given directory. */
	private static void loadSVMScoresFast(String path){
		try
		{
			for (int i = 0; i < 20; i++) {
				System.out.print(AminoAcidTools.getAminoAcid(i));
				File f = new File(path + "svm_alltable"+AminoAcidTools.getAminoAcid(i)+".txt_result_polyn7.txt.dat");
				// Each of the 20 files holds 20^5 = 3,200,000 doubles, read with one channel read
				// into a direct buffer of 25,600,000 bytes.
				ByteBuffer bb = ByteBuffer.allocateDirect(3200000*8);
				FileChannel fc2 = new FileInputStream(f).getChannel();
				bb.clear();
				fc2.read(bb);
				bb.rewind();
				for (int d = 0; d < 3200000; d++) {
					double dd = bb.getDouble();
					// The running index d is split into five base-20 digits, most significant
					// first. For example, d = 8421 = 1·8000 + 1·400 + 1·20 + 1 is stored at
					// [i][0][1][1][1][1].
					bondScores[i][(d/(20*20*20*20))%20][(d/(20*20*20))%20][(d/(20*20))%20][(d/(20))%20][(d)%20] = dd;
				}
				fc2.close();
			}
		}
		catch (Exception e)
		{
			// A failure prints its trace and leaves the remaining files unread, so their parts of
			// bondScores keep the zeros they were created with.
			e.printStackTrace();
		}
		System.out.println();
	}

	/** Initializes sequence input and structure scores.
	 * @param filename Filename to read data from. */
	private static void loadSequenceAndStructureScores(String filename) {
		try{
			sequence_name = filename;
			FileInputStream fstream = new FileInputStream(filename);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			// The first two lines are headers and are skipped.
			br.readLine();
			br.readLine();
			sequence = new ArrayList<Integer> ();
			structureScores = new ArrayList<double[]> ();
			String strLine;
			double coil_prob, ahelix_prob, bsheet_prob;
			while ((strLine = br.readLine()) != null)   {
				// Fixed columns: the residue letter is at index 5, and the three probabilities
				// occupy indexes 11–15, 18–22 and 25–29.
				sequence.add(getAcidCode(strLine.charAt(5)));
				// Adding 0.5 keeps the logarithm finite at probability 0. It maps probabilities 0,
				// 0.5 and 1 to about −0.69, 0 and 0.41.
				coil_prob = Math.log(Double.parseDouble(strLine.substring(11, 16))+0.5);
				ahelix_prob = Math.log(Double.parseDouble(strLine.substring(18, 23))+0.5);
				bsheet_prob = Math.log(Double.parseDouble(strLine.substring(25, 30))+0.5);
				double[] temp = {coil_prob, ahelix_prob, bsheet_prob, 0};
				structureScores.add(temp);
			}
			br.close();
		} catch (Exception e) {
			// A failure, such as a short line or an unknown letter, is printed and leaves the
			// lists holding the residues read so far.
			System.err.println("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/** Initializes descriptor file and sequence motif scores.
	 * @param filename Filename to read data from. */
	private static void loadDescriptorAndLogoScores(String filename) {
		try{
			FileInputStream fstream = new FileInputStream(filename);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			if ((line = br.readLine()) != null) {
				// The first line names the segments, separated by '|'; their count fixes the size
				// of every per-segment array below.
				segmentName = line.split("\\|");
				segments = segmentName.length;
				segmentType = new int[segments];
				for (int i = 0; i < segments; i++) {
					segmentType[i] = StructureTypes.get(segmentName[i].charAt(0));
				}
			}
			segmentLogoSize = new int[segments];
			segmentMinLength = new int[segments];
			segmentMaxLength = new int[segments];
			int logos = 0;
			for (int i = 0; i < segments; i++) {
				// One line per segment, in name order. Fields 1 and 2 are the minimal and maximal
				// length. A fourth field marks a segment with a sequence motif, whose size is set
				// to -1 until its motif block is read.
				String[] temp = br.readLine().split(" ");
				segmentMinLength[i] = Integer.parseInt(temp[1]);
				segmentMaxLength[i] = Integer.parseInt(temp[2]);
				if (temp.length == 4) {
					segmentLogoSize[i] = -1;
					logos++;
				} else segmentLogoSize[i] = 0;
			}
			bondStart = new boolean[segments];
			bondEnd = new boolean[segments];
			bondParalel = new boolean[segments];
			bondSize = new int[segments];
			bondStartSeg = new int[segments];
			bondEndSeg = new int[segments];
			for (int i = 0; i < segments; i++) {
				bondStart[i] = false;
				bondEnd[i] = false;
				bondStartSeg[i] = -1;
				bondEndSeg[i] = -1;
			}
			line = br.readLine();
			int lastBondEnd = 0; 
			boolean ignoredBond = false;
			// Bond lines follow until a line starting with '*'. Each holds a sign ('+' for
			// parallel), the start segment name, the end segment name with one trailing character
			// cut off, and the number of components.
			while (line.charAt(0) != '*') {
				String[] temp = line.split(" ");
				int from = getSegmentByName(temp[1]);
				int to = getSegmentByName(temp[2].substring(0,temp[2].length()-1));
				int size = Integer.parseInt(temp[3]);
				boolean paralel = false;
				if (temp[0].equals("+")) paralel = true;
				// A bond is kept only if it starts at or after the end segment of the last kept
				// bond, so kept bonds form a chain in which one segment may end a bond and start
				// the next. For bonds S1→S3 then S2→S4, S2 lies before S3, so the second becomes
				// the skipped bond.
				if (from >= lastBondEnd) {
					lastBondEnd = to;
					bondStart[from] = true;
					bondEnd[to] = true;
					bondStartSeg[to] = from;                    
					bondEndSeg[from] = to;
					bondSize[to] = size;
					// k components on every other residue span 2k-1 residues, for example 5 for
					// k=3, in both the segment where the bond starts and the one where it ends.
					segmentMinLength[from] = Math.max(segmentMinLength[from], 2*size-1);
					segmentMinLength[to] = Math.max(segmentMinLength[to], 2*bondSize[to]-1);
					bondParalel[to] = paralel;
				} else {
					// Only one bond may be skipped. A second one throws, which is caught below and
					// leaves the tables partly built.
					if (ignoredBond) throw new Exception("Skipping of only one hydrogen bond is supported!");
					System.out.println("This skippped hydrogen bond will be added after computing of the alignment: "+line);
					ignoredBond = true;
					skippedBondStartSeg = from;
					skippedBondEndSeg = to;
					skippedBondSize = size;
					skippedBondParalel = paralel;
				}
				line = br.readLine();
			}
			// take care of minimum length restriction
			for (int seg = 0; seg < segments; seg++) {
				// A segment can hold the skipped bond's start or end and also a kept bond of the
				// same size. Its minimum then becomes 2·size instead of 2·size−1, for example 6
				// rather than 5 for size 3. These assignments replace the value rather than take a
				// maximum.
				if (bondStart[seg] && (seg == skippedBondStartSeg || seg == skippedBondEndSeg)
						&& bondSize[bondEndSeg[seg]] == skippedBondSize) {
					segmentMinLength[seg] = 2*skippedBondSize;
				}
				if (bondEnd[seg] && (seg == skippedBondStartSeg || seg == skippedBondEndSeg)
						&& bondSize[seg] == skippedBondSize) {
					segmentMinLength[seg] = 2*skippedBondSize;
				}
				// A segment that ends one kept bond and starts the next, with both bonds of equal
				// size, likewise gets a minimum of 2·size.
				if (bondStart[seg] && bondEnd[seg] && bondSize[seg]==bondSize[bondEndSeg[seg]]) {
					segmentMinLength[seg] = 2*bondSize[seg];
				}
			} 
			prevBondStartSeg = new int[segments];
			int lastBondStartSeg = -1;
			// prevBondStartSeg[i] is the start segment of the bond spanning i. It is set only for
			// segments strictly between a bond's start and end: with five segments and one bond
			// 1→3 the array is [-1, -1, 1, -1, -1]. A bond end at i is cleared before i is stored,
			// and a bond start at i is recorded after.
			for (int i = 0; i < segments; i++) {
				if (bondEnd[i]) lastBondStartSeg = -1;
				prevBondStartSeg[i] = lastBondStartSeg;
				if (bondStart[i]) lastBondStartSeg = i;
			}
			logoScores = new double[segments][][];
			// Motif blocks may come in any order, and their count must equal the number of
			// four-field segment lines. Each header has the segment name before '_' and the motif
			// size between '[' and ']', followed by one line of 20 tab-separated scores per motif
			// position.
			for (int i = 0; i < logos; i++) {
				line = br.readLine();
				int seg = getSegmentByName(line.split("_")[0]);

				int logoSize = Integer.parseInt(line.substring(line.indexOf('[')+1, line.indexOf(']')));
				segmentLogoSize[seg] = logoSize;
				// Raising the minimum to the motif size means every segment start tried in compute
				// leaves room for the motif inside the segment.
				segmentMinLength[seg] = Math.max(segmentMinLength[seg],segmentLogoSize[seg]);
				logoScores[seg] = new double[logoSize][20];
				for (int j = 0; j < logoSize; j++) {
					String[] temp = br.readLine().split("\t");
					for (int k = 0; k < 20; k++) logoScores[seg][j][k] = Double.parseDouble(temp[k]);
				}
			}
			segmentsMaxDistances = new int[segments][segments+1];
			segmentsMinDistances = new int[segments][segments+1];
			for (int i = 0; i < segments+1; i++) {
				// Caps each maximal length so every other segment can still get one residue; 100
				// residues and 5 segments cap it at 96. This reads sequence, so the sequence file
				// must be loaded first.
				if (i<segments) segmentMaxLength[i] = Math.min(segmentMaxLength[i], sequence.size()-segments+1);
				for (int j = 0; j < i; j++) {
					// Row by row, each column i extends column i-1 by the length of segment i-1,
					// after that length was capped above. With minimal lengths 3, 5 and 4,
					// segmentsMinDistances[0][3] is 12, [1][3] is 9, and [j][j] stays 0.
					segmentsMaxDistances[j][i] = segmentsMaxDistances[j][i-1]+segmentMaxLength[i-1];
					segmentsMinDistances[j][i] = segmentsMinDistances[j][i-1]+segmentMinLength[i-1];
				}
			}
			br.close();
		} catch (Exception e) {
			// A parse failure is printed and leaves the descriptor tables partly built.
			System.err.println("ERROR: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/** Returns sequence motif score of segment seg aligned at position start. */
	public static double getLogoScore(int seg, int start) {
		dout(">>> computing sequence motif score for segment:" + seg + " at position:" + start);
		double score = 0;
		// Sums, for each motif position, the score of the residue under it, starting at start. A
		// motif that runs past the sequence end throws IndexOutOfBoundsException.
		for (int i = 0; i < segmentLogoSize[seg]; i++) {
			score += logoScores[seg][i][sequence.get(start+i)];
		}
		doutln(" >>> score: "+score);
		return score;
	}
	
	private static String generateKey(int acid1, int acid2, boolean paralel) {
		String first = "";
		String second = "";
		// Builds the sample key: five residues centred on acid1, then five around acid2 read
		// forward when parallel and backward when antiparallel, joined by '~'. Both positions need
		// two residues on each side, or sequence.get throws.
		for (int i = -2; i < 3; i++) {
			first += AminoAcidTools.getAminoAcid(sequence.get(acid1+i));
		}
		for (int i = -2; i < 3; i++)
		{
			if (paralel) {
				second += AminoAcidTools.getAminoAcid(sequence.get(acid2+i));
			}
			else {
				second += AminoAcidTools.getAminoAcid(sequence.get(acid2-i));
			}
		}
		return first+"~"+second;
	}
	
	/** Returns bond component score for the pair of sequence positions acid1, acid2.
	 * While scores are not known yet, the needed samples are written out and 0 is returned. */
	public double getBondComponentScore(int acid1, int acid2, boolean paralel) {
		sample_key = "";
		try {
			// With scores known, the per-position cache is tried first; any value other than
			// NEGATIVE_INFINITY counts as cached.
			if (bond_score_status.equals(SVMScoreStatus.bond_scores_known) || bond_score_status.equals(SVMScoreStatus.skipped_bond_score_known)) {
				Double score = scoreHandler.getScoreForPositions(acid1, acid2, paralel);
				if (score != Double.NEGATIVE_INFINITY) {
					return score;
				}
				sample_key = generateKey(acid1, acid2, paralel);
				// Parallel pairs look up Y sample scores and antiparallel pairs Z ones. A key with
				// no score yields NaN and is not cached. A found score is stored for the position
				// pair, so the key is built only once per pair.
				if (paralel) {
					score = scoreHandler.getYSampleScore(sample_key);
					if (score == null) return Double.NaN;
					scoreHandler.setScoreForPositions(acid1, acid2, paralel, score);
				} else {
					score = scoreHandler.getZSampleScore(sample_key);
					if (score == null) return Double.NaN;
					scoreHandler.setScoreForPositions(acid1, acid2, paralel, score);
				}
				return score;
			} else {

				// Unknown-score modes write the pair out as a sample and return 0, so in such a
				// pass every pair not filtered out scores 0.
				first = "";
				second = "";
				for (int i = -2; i < 3; i++) {
					first += AminoAcidTools.getAminoAcid(sequence.get(acid1+i));
				}
				double check_sum = 0;
				// Only in no_bond_scores mode, each residue's sheet log score must reach cutoff. A
				// failing pair scores NaN and writes no sample.
				if (bond_score_status.equals(SVMScoreStatus.no_bond_scores)) {
					check_sum += structureScores.get(acid1)[StructureTypes.B];
					if (check_sum<cutoff) return Double.NaN;
					check_sum = 0;
					check_sum += structureScores.get(acid2)[StructureTypes.B];
					if (check_sum<cutoff) return Double.NaN;
				}
				for (int i = -2; i < 3; i++)
				{
					if (paralel) {
						second += AminoAcidTools.getAminoAcid(sequence.get(acid2+i));
					}
					else {
						second += AminoAcidTools.getAminoAcid(sequence.get(acid2-i));
					}						
				}
				sample_key = first+"~"+second;
				if (paralel) {
					// flag_Y marks the position pair as handled, so it is written at most once,
					// and a key that already has a sample is not written again. The writer is
					// flushed after each line.
					if (!scoreHandler.getYFlag(acid1, acid2)) {
						try {
							scoreHandler.flag_Y[acid1][acid2] = true;
							if (!scoreHandler.contains_YSample(sample_key)) {
								scoreHandler.setGenerated_Y(true);
								bw_Y.write(scoreHandler.getSvmFileGenerator().processSVMLine(0, first, second, sample_key));
								bw_Y.newLine();
								bw_Y.flush();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return 0;
				} else {
					// Same as the parallel branch, using the Z flags, samples and writer.
					if (!scoreHandler.getZFlag(acid1, acid2)) {
						try {
							scoreHandler.flag_Z[acid1][acid2] = true;
							if (!scoreHandler.contains_ZSample(sample_key)) {
								scoreHandler.setGenerated_Z(true);
								bw_Z.write(scoreHandler.getSvmFileGenerator().processSVMLine(0, first, second, sample_key));
								bw_Z.newLine();
								bw_Z.flush();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return 0;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// Positions too close to either sequence end make the window lookups throw, and such
			// pairs score NaN.
			return Double.NaN;
		}
	}

	/** Returns the summed score of a bond of bondSize components starting at
	 * bondStartSegStart and bondEndSegStart. */
	public double getBondScore(int bondStartSegStart, int bondEndSegStart, int bondSize, boolean paralel) {
		double score = 0;
		// Components sit on every other residue. For 3 components at 10 and 30, parallel pairs are
		// (10,30), (12,32), (14,34), and antiparallel ones are (10,34), (12,32), (14,30), because
		// the end side is walked backward from its last component.
		for (int offset = 0; offset < bondSize; offset++) {
			if (paralel) score += getBondComponentScore(bondStartSegStart+offset*2, bondEndSegStart+offset*2, paralel);
			else score += getBondComponentScore(bondStartSegStart+offset*2, bondEndSegStart+(bondSize-1)*2-offset*2, paralel);
		}
		return score;
	}

	/**
	 * Tests potential bond beginnings and endings and returns the best placed bond.
	 * @param bondStartSegStart left bound of potential positions of first component of bond 
	 * @param bondStartSegEnd right bound of potential positions of first component of bond
	 * @param bondEndSegStart left bound of potential positions of last component of bond
	 * @param bondEndSegEnd right bound of potential positions of last component of bond
	 * @param seg segment in which the bond ends
	 * @param previousBondEndStartOffset offset used by the previously ending bond, or -1
	 */
	public Bond getIntervalMaxBondScore(int bondStartSegStart, int bondStartSegEnd
			, int bondEndSegStart, int bondEndSegEnd, int seg, int previousBondEndStartOffset){
		doutln(" computing score for best placed bond from <" + bondStartSegStart + "," + bondStartSegEnd
				+ ") to <" + bondEndSegStart + "," + bondEndSegEnd + ") ending in segment:" + seg
				+ " previousBondEndStartOffset: " + previousBondEndStartOffset);

		Bond bestBond = new Bond();
		// notAvailable holds start positions that would clash with the bond ending in the start
		// segment; that bond begins previousBondEndStartOffset residues into the segment.
		HashSet<Integer> notAvailable = new HashSet<Integer> ();
		if (previousBondEndStartOffset != -1){
			// Excludes starts on any residue of that earlier bond, and starts whose components
			// would land on its first residue. With segment start 40, offset 2, earlier bond size
			// 2 and this bond size 3, the set is {38, 40, 42, 44}.
			for (int offset = 0; offset < bondSize[bondStartSeg[seg]]; offset++){
				notAvailable.add(bondStartSegStart+previousBondEndStartOffset+offset*2);
			}
			for (int offset = 0; offset < bondSize[seg]; offset++){
				notAvailable.add(bondStartSegStart+previousBondEndStartOffset-offset*2);
			}
		}

		if (previousBondEndStartOffset != -1) doutln(" bond cannot be opened on this position " + notAvailable);
		// A start i is tried only if its 2·size−1 residues fit before bondStartSegEnd; with end 50
		// and size 3 the last start is 45, covering 45, 47 and 49. The end side follows the same
		// rule.
		for (int i = bondStartSegStart; i < bondStartSegEnd-(2*bondSize[seg]-1)+1; i++){
			if (notAvailable.contains(i)) continue;
			for (int j = bondEndSegStart; j < bondEndSegEnd-(2*bondSize[seg]-1)+1; j++){
				BondScore score = new BondScore(getBondScore(i, j, bondSize[seg], bondParalel[seg]));
				// Only a strictly greater score replaces the best, so ties keep the smallest
				// start, then the smallest end. If no pair is tried, bestBond keeps its initial
				// score and positions.
				if (score.isGreaterThan(bestBond.score)) {
					bestBond.score = score;
					bestBond.start = i;
					bestBond.end = j;
				}
			}
		}
		doutln(" best bond score " + bestBond.score.getValue()
				+ ". This bond begins on " + bestBond.start
				+ " and ends on position " + bestBond.end);
		return bestBond;
	}

	/** Finds the best bond that was previously skipped and ignored.
	 * @param bondStartSegStart Left bound of potential positions for the first component.
	 * @param bondStartSegEnd Right bound of potential positions for the frist component.
	 * @param bondEndSegStart Left bound of potential positions for the last component.
	 * @param bondEndSegEnd Rifht bound of potential positions for the last component.
	 * @param bondSize Size of this skipped bond.
	 * @param paralel Parallel bond if true, antiparallel if false.
	 * @param usedPositions Hash set of positions that were used by other hydrogen bonds.
	 * @return The missing bond and it's score.
	 */
	public Bond findBestMissingBond(int bondStartSegStart, int bondStartSegEnd
			, int bondEndSegStart, int bondEndSegEnd, int bondSize, boolean paralel, HashSet<Integer> usedPositions) {
		Bond bestBond = new Bond();
		// Same search as getIntervalMaxBondScore, with size and direction given directly. Only the
		// first residue of each side is looked up in usedPositions.
		for (int i = bondStartSegStart; i < bondStartSegEnd-(2*bondSize-1)+1; i++){
			if (usedPositions.contains(i)) continue;
			for (int j = bondEndSegStart; j < bondEndSegEnd-(2*bondSize-1)+1; j++){
				if (usedPositions.contains(j)) continue;
				BondScore score = new BondScore(getBondScore(i, j, bondSize, paralel));
				if (score.isGreaterThan(bestBond.score)) {
					bestBond.score = score;
					bestBond.start = i;
					bestBond.end = j;
				}
			}
		}
		return bestBond;
	}

	/** Computes the best alignment of prefix of segments, such that segment
	 * seg ends in segEnd (is the last segment to align), the segment where the
	 * previous bond begins starts prevBondSegStartDistanceFromSegEnd positions
	 * before segEnd and has length prevBondSegLength, and
	 * usedByPreviousBondEndingStartOffset is the offset occupied by the previously
	 * ending bond. Alignment of aminoacids after segEnd is already processed and
	 * will not be aligned anymore.
	 * Alignments are stored in bigTable.
	 * @throws Exception on problems */
	public Solution compute(int seg, int segEnd, int prevBondSegStartDistanceFromSegEnd, int prevBondSegLength, int usedByPreviousBondEndingStartOffset) throws Exception {
		Dynamic.debugSeg = seg;
		doutln("********");
		doutln("*CALLED"+" seg: " + seg + " segEnd: " + segEnd
				+ " prevBondSegStartDistanceFromSegEnd: " + prevBondSegStartDistanceFromSegEnd
				+ " prevBondSegLength: " + prevBondSegLength
				+ " usedByPreviousBondEndingStart: " + usedByPreviousBondEndingStartOffset);
		doutln("********");
		Solution solution = new Solution();
		try {
			// Below segment 0 every segment is placed. This result is not stored and is the same
			// for any segEnd.
			if (seg < 0) {
				doutln(" seg < 0");
				return new Solution().setScore(new Score());
			}
			// Each parameter tuple is computed once and stored, including empty results for
			// infeasible tuples, so later calls return the stored Solution.
			if (bigTable[seg][segEnd]
					[prevBondSegStartDistanceFromSegEnd][prevBondSegLength]
							[usedByPreviousBondEndingStartOffset]==null){
				doutln("not yet computed, let's go!");

				// When this segment starts a bond, the caller's distance to the bond's start
				// segment must equal that segment's length, because this segment is that one and
				// it ends at segEnd. Other tuples are infeasible and get an empty Solution below.
				if (!bondStart[seg] || prevBondSegStartDistanceFromSegEnd==prevBondSegLength) {
					// vyberiem interval, na ktorom by mohol začať tento segment.
					int segMinStart = segEnd-segmentMaxLength[seg];
					int segMaxStart = segEnd-segmentMinLength[seg];

					doutln(" segMinStart je naivne: " + segMinStart);
					doutln(" segMaxStart je naivne: " + segMaxStart);
					// Segments 0..seg-1 need at least their summed minimal lengths before this
					// start.
					segMinStart = Math.max(segMinStart,segmentsMinDistances[0][seg]);
					doutln(" segMinStart minimal length to align previous segments: " + segMinStart);

					// Under an open bond, the segments between its start segment and this one must
					// fit between the end of that start segment and this start. With segEnd 60,
					// distance 30 and length 8, the start segment spans 30–38; gaps of minimum 5
					// and maximum 12 then allow starts 43 to 50.
					if ((prevBondStartSeg[seg]!=-1)) {
						doutln(" som pod vazbou, ktora zacne na segmente " + prevBondStartSeg[seg]);
						doutln(" segMinStart = Math.max(segMinStart<"+(segMinStart)+">," +
								" prevBondSegEnd<" + (segEnd-prevBondSegStartDistanceFromSegEnd+prevBondSegLength)+"> "+
								"+ segmentsMinDistances[prevBondStartSeg[seg]<" + (prevBondStartSeg[seg]) + "> + 1][seg]<" + (segmentsMinDistances[prevBondStartSeg[seg]+1][seg]) + ">);");
						segMinStart = Math.max(segMinStart,
								(segEnd-prevBondSegStartDistanceFromSegEnd+prevBondSegLength)
								+ segmentsMinDistances[prevBondStartSeg[seg]+1][seg]);
						doutln(" segMaxStart = Math.min(segMaxStart<"+(segMaxStart)+">," +
								" prevBondSegEnd<" + (segEnd-prevBondSegStartDistanceFromSegEnd+prevBondSegLength)+"> "+
								"+ segmentsMaxDistances[prevBondStartSeg[seg]<" + (prevBondStartSeg[seg]) + "> + 1][seg]<" + (segmentsMaxDistances[prevBondStartSeg[seg]+1][seg]) + ">);");
						segMaxStart = Math.min(segMaxStart,
								(segEnd-prevBondSegStartDistanceFromSegEnd+prevBondSegLength)
								+ segmentsMaxDistances[prevBondStartSeg[seg]+1][seg]);
					}
					// An empty range is stored as an empty Solution, so the tuple is not retried.
					if (segMaxStart<segMinStart) {
						doutln(" POZOR (segMaxStart="+segMaxStart+" < segMinStart="+segMinStart+") ");
						bigTable[seg][segEnd][prevBondSegStartDistanceFromSegEnd][prevBondSegLength][usedByPreviousBondEndingStartOffset]
								=  new Solution();
						return new Solution();
					}
					doutln(" segMinStart:" + segMinStart + " segMaxStart:" + segMaxStart);
					if (bondStart[seg]) {
						doutln(" v tomto segmente ZACINA vazba");
						// A bond start segment's start is fixed at segEnd minus the distance; if
						// that lies outside the range, the tuple is infeasible.
						if (segEnd-prevBondSegStartDistanceFromSegEnd<segMinStart
								|| segEnd-prevBondSegStartDistanceFromSegEnd>segMaxStart) {
							bigTable[seg][segEnd][prevBondSegStartDistanceFromSegEnd][prevBondSegLength][usedByPreviousBondEndingStartOffset]
									=  new Solution();
							return new Solution();
						}
						// The range collapses to that single start. A start below 2 makes the
						// range empty, and the loop below does not run.
						segMinStart = Math.max(segEnd-prevBondSegStartDistanceFromSegEnd,2);
						segMaxStart = segEnd-prevBondSegStartDistanceFromSegEnd;
						
						doutln(" segMinStart="+segMinStart+" segMaxStart="+segMaxStart);
					}
					SegmentScore segmentScore = new SegmentScore(0);
					// Presums residues segMaxStart+1..segEnd-1. The loop below adds one residue
					// per step, so at each prevSegEnd the score covers exactly [prevSegEnd,
					// segEnd). For segEnd 20 and segMaxStart 16, residues 17–19 are summed here
					// and 16 is added first.
					for (int i = segMaxStart+1; i < segEnd; i++){
						segmentScore = SegmentScore.add(segmentScore,
								new SegmentScore(structureScores.get(i)[segmentType[seg]]));
					}
					LogoScore logoScore = new LogoScore(0);
					int logoStart = -1;
					if (segmentLogoSize[seg] > 0){
						// The best motif start is tracked the same incremental way, over starts
						// whose motif ends by segEnd. It starts from NaN before candidates are
						// compared.
						logoScore.setToNaN();
						for (int i = segMaxStart+1; i < segEnd-segmentLogoSize[seg]+1; i++) {
							LogoScore ls = new LogoScore(getLogoScore(seg, i));
							if (ls.isGreaterThan(logoScore)) {
								logoScore = ls;
								logoStart = i;
							}
						}
					}
					// if there is some logo in this segment then it can begin anywhere
					for (int prevSegEnd = segMaxStart; prevSegEnd >= segMinStart; prevSegEnd--) {
						doutln(" teraz som si vybral prevSegEnd="+prevSegEnd);
						segmentScore = SegmentScore.add(segmentScore,
								new SegmentScore(structureScores.get(prevSegEnd)[segmentType[seg]]));
						if (segmentLogoSize[seg] > 0){
							LogoScore ls = new LogoScore(getLogoScore(seg, prevSegEnd));
							if (ls.isGreaterThan(logoScore)) {
								logoScore = ls;
								logoStart = prevSegEnd;
							}
						}
						
						if (bondEnd[seg]) {
							doutln(" v tomto segmente KONCI vazba");
							doutln("prevBondSegStartMin = "+prevSegEnd+" - segmentsMaxDistances[bondStartSeg[seg]][seg + 1]<"+
									segmentsMaxDistances[bondStartSeg[seg]][seg]+">");
							doutln("prevBondSegStartMax = "+prevSegEnd+" - segmentsMinDistances[bondStartSeg[seg]][seg + 1]<"+
									segmentsMinDistances[bondStartSeg[seg]][seg]+">");
							// The bond ending here starts in segment bondStartSeg[seg]. That
							// segment must begin between the summed maximal and summed minimal
							// lengths of segments bondStartSeg[seg]..seg-1 before prevSegEnd, and
							// no earlier than the minimal room needed for the segments before it.
							int prevBondSegStartMin = prevSegEnd
									- segmentsMaxDistances[bondStartSeg[seg]][seg];
							int prevBondSegStartMax = prevSegEnd
									- segmentsMinDistances[bondStartSeg[seg]][seg];
							doutln(" podla vziadelenosti vychadza toto takto:");
							doutln("  <prevBondSegStartMin, prevBondSegStartMax>=<"+prevBondSegStartMin+", "+prevBondSegStartMax+">");
							doutln(" prevBondSegStartMin = Math.max("+(prevBondSegStartMin)+", segmentsMinDistances[0][bondStartSeg[seg]<" +
									(bondStartSeg[seg])+">]<"+
									(segmentsMinDistances[0][bondStartSeg[seg]])+">);");
							prevBondSegStartMin = Math.max(prevBondSegStartMin,
									segmentsMinDistances[0][bondStartSeg[seg]]);
							// An empty range stores an empty Solution and throws. compute catches
							// only ArrayIndexOutOfBoundsException, so this ends the whole search
							// in findBest.
							if (prevBondSegStartMax<prevBondSegStartMin) {
								doutln(" OOPS (prevBondSegStartMax:"+prevBondSegStartMax+" < prevBondSegStartMin:"+prevBondSegStartMin+")");
								doutln(Arrays.toString(segmentsMinDistances[0]));
								bigTable[seg][segEnd][prevBondSegStartDistanceFromSegEnd][prevBondSegLength][usedByPreviousBondEndingStartOffset]
										=  new Solution();
								throw new Exception("toto by sa nemalo volat");
							}
							doutln(Arrays.toString(segmentsMinDistances[0]));
							doutln("  <prevBondSegStartMin, prevBondSegStartMax>=<"+prevBondSegStartMin+", "+prevBondSegStartMax+">");
							Bond bestBond = new Bond();
							for (int i = prevBondSegStartMin; i <= prevBondSegStartMax; i++) {
								int prevBondSegLengthMax = segmentMaxLength[bondStartSeg[seg]];
								// Lengths of the start segment are capped so the segments strictly
								// between it and this one still get their minimal room; prevSegEnd
								// 50, start 20 and a minimal gap of 12 allow at most 18.
								prevBondSegLengthMax = Math.min(prevBondSegLengthMax,
										prevSegEnd-i-segmentsMinDistances[bondStartSeg[seg]+1][seg]);								
								doutln("prevBondSegLengthMin = "+segmentMinLength[bondStartSeg[seg]]);
								doutln("prevBondSegLengthMax = "+prevBondSegLengthMax+" (povodne "+
											segmentMaxLength[bondStartSeg[seg]]+")");
								for (int newPrevBondSegLength = segmentMinLength[bondStartSeg[seg]]; 
										newPrevBondSegLength <= prevBondSegLengthMax; 
										newPrevBondSegLength++) {
									doutln(" pre hranice segmentu so zaciatkom vazby som vybral <"+i+
											", "+(i+newPrevBondSegLength)+")");
									int usedByPreviousBondEndingStartMinOffset = usedByPreviousBondEndingStartOffset;
									int usedByPreviousBondEndingStartMaxOffset = usedByPreviousBondEndingStartOffset;
									Score previousScore;
									// If the bond start segment also ends an earlier bond, each
									// offset of that earlier bond's end side inside it is tried,
									// from 0 to length − (2·size − 1); length 8 and size 3 give
									// offsets 0 to 3. The offset goes both to the recursion, which
									// pins that bond there, and to getIntervalMaxBondScore, which
									// avoids it.
									if (bondEnd[bondStartSeg[seg]]) { 
										doutln(" !!! vazba ktora tu konci NEMOZE mat lubovolny zaciatok, lebo v segmente jej zaciatku konci predchadzajuca vazba");
										usedByPreviousBondEndingStartMinOffset = 0;
										usedByPreviousBondEndingStartMaxOffset = newPrevBondSegLength -
												(2*bondSize[bondStartSeg[seg]]-1);
										doutln(" !! obsadene mozu byt offsety od "+ usedByPreviousBondEndingStartMinOffset+" po "+
												usedByPreviousBondEndingStartMaxOffset);
										previousScore = new Score().setToNaN();
										for (int ubpbes = usedByPreviousBondEndingStartMinOffset; ubpbes <= usedByPreviousBondEndingStartMaxOffset; ubpbes++) {
											doutln(" nech je obsadeny offset "+ubpbes);
											// When this segment also starts a later bond,
											// usedByPreviousBondEndingStartOffset pins the end
											// side of the bond ending here. The window is exactly
											// 2·size−1 long, so with prevSegEnd 40, offset 2 and
											// size 3, only end position 42 is tried.
											if (bondStart[seg] && bondEnd[seg]) {
												doutln("  koniec vazby napevno zacina na: "+(prevSegEnd+usedByPreviousBondEndingStartOffset));
												bestBond = getIntervalMaxBondScore(i, i+newPrevBondSegLength,
														prevSegEnd+usedByPreviousBondEndingStartOffset,
														prevSegEnd+usedByPreviousBondEndingStartOffset+(2*bondSize[seg]-1),
														seg, ubpbes);
											}
											else bestBond = getIntervalMaxBondScore(i, i+newPrevBondSegLength,
													prevSegEnd, segEnd, seg, ubpbes);
											// The tuple for seg-1 ends at prevSegEnd, with the
											// bond start segment beginning prevSegEnd − i residues
											// earlier and having the chosen length.
											previousScore = compute(seg-1, prevSegEnd, prevSegEnd-i,
													newPrevBondSegLength, ubpbes).score;
											Score currentScore = Score.add(previousScore,
													new Score(segmentScore, logoScore, bestBond.score));
											// The stored Solution points back to the seg-1 tuple
											// and records this segment's motif and bond positions.
											// Only a strictly greater total replaces it.
											if (currentScore.isGreaterThan(solution.score)) {
												solution.seg = seg-1;
												solution.segEnd = prevSegEnd;
												solution.prevBondSegStartDistanceFromSegEnd = prevSegEnd-i;
												solution.prevBondSegLength = newPrevBondSegLength;
												solution.usedByPreviousBondEndingStartOffset = ubpbes;
												solution.logoStart = logoStart;
												solution.bondBeginingStart = bestBond.start;
												solution.bondEndingStart = bestBond.end;
												solution.score = currentScore;
											}
										}
									}
									else {
										// Without an earlier bond ending in the start segment, the
										// offset received from the caller is passed on unchanged,
										// and no start position is excluded.
										doutln(" urcenie vazby, ktora tu konci, nezavisi od predchadzajucich vazbieb");
										previousScore = compute(seg-1, prevSegEnd, prevSegEnd-i,
												newPrevBondSegLength, usedByPreviousBondEndingStartOffset).score;
										if (bondStart[seg] && bondEnd[seg]) {
											doutln("  koniec vazby napevno zacina na: "+(prevSegEnd+usedByPreviousBondEndingStartOffset));
											bestBond = getIntervalMaxBondScore(i, i+newPrevBondSegLength,
												prevSegEnd+usedByPreviousBondEndingStartOffset,
												prevSegEnd+usedByPreviousBondEndingStartOffset+(2*bondSize[seg]-1),
												seg, -1);
										}
										else bestBond = getIntervalMaxBondScore(i, i+newPrevBondSegLength,
												prevSegEnd, segEnd, seg, -1);
										Score currentScore = Score.add(previousScore,
												new Score(segmentScore, logoScore, bestBond.score));
										if (currentScore.isGreaterThan(solution.score)) {
											solution.seg = seg-1;
											solution.segEnd = prevSegEnd;
											solution.prevBondSegStartDistanceFromSegEnd = prevSegEnd-i;
											solution.prevBondSegLength = newPrevBondSegLength;
											solution.usedByPreviousBondEndingStartOffset = usedByPreviousBondEndingStartOffset;
											solution.logoStart = logoStart;
											solution.bondBeginingStart = bestBond.start;
											solution.bondEndingStart = bestBond.end;
											solution.score = currentScore;
										}
									}								
								}
							}
						}
						else {
							doutln(" v tomto segmente NEkonci vazba, tak nebudeme vymyslat");
							// With no bond ending here, the open bond's distance is re-measured
							// from the new end: distance 20 with this segment on 14–20 becomes 14.
							// It is clamped at 0, which also keeps it at 0 when no bond is open.
							int newPrevBondSegStartDistanceFromSegEnd = Math.max(prevBondSegStartDistanceFromSegEnd-(segEnd-prevSegEnd), 0);
							Score previousScore = compute(seg-1, prevSegEnd, newPrevBondSegStartDistanceFromSegEnd, prevBondSegLength,
									usedByPreviousBondEndingStartOffset).score;
							// Segments where no bond ends add a bond score of 0, and the bond
							// fields of their Solution are left unset.
							Score currentScore = Score.add(previousScore, new Score(segmentScore, logoScore, new BondScore(0)));
							if (currentScore.isGreaterThan(solution.score)) {
								solution.seg = seg-1;
								solution.segEnd = prevSegEnd;
								solution.prevBondSegStartDistanceFromSegEnd = newPrevBondSegStartDistanceFromSegEnd;
								solution.prevBondSegLength = prevBondSegLength;
								solution.usedByPreviousBondEndingStartOffset = usedByPreviousBondEndingStartOffset;
								solution.logoStart = logoStart;
								solution.score = currentScore;
							}
						}
					}
					// Stored whether or not any candidate was accepted during the loop.
					bigTable[seg][segEnd][prevBondSegStartDistanceFromSegEnd][prevBondSegLength][usedByPreviousBondEndingStartOffset] = solution;
				} else {
					doutln(" error: mismatch between length of segment and bond!");
					doutln(" bondStart[seg] && (segEnd != prevBondSegEnd)");
					bigTable[seg][segEnd][prevBondSegStartDistanceFromSegEnd][prevBondSegLength][usedByPreviousBondEndingStartOffset]
							=  new Solution();
				}
			}
			return bigTable[seg][segEnd][prevBondSegStartDistanceFromSegEnd][prevBondSegLength][usedByPreviousBondEndingStartOffset];
		} catch (ArrayIndexOutOfBoundsException e) {
			System.err.println("***");
			System.err.println("* EXCEPTION");
			System.err.println("* seg: " + seg + " segEnd: " + segEnd
					+ " prevBondSegStartDistanceFromSegEnd: " + prevBondSegStartDistanceFromSegEnd
					+ " prevBondSegLength: " + prevBondSegLength
					+ " usedByPreviousBondEndingStart: " + usedByPreviousBondEndingStartOffset);
			System.err.println("* segmentType: " + segmentType[seg]);
			e.printStackTrace();
			System.err.println("***");
			throw new Exception("veery bad!");
		}
	}
	
	/** Initializes the table bigTable by computing maximal required sizes of
	 * parameters. */
	public void init(String sequenceFile, String descriptorFile, String svmPath) {
		// The sequence must be loaded first, because descriptor loading caps segment lengths by
		// the sequence length.
		loadSequenceAndStructureScores(sequenceFile);
		loadDescriptorAndLogoScores(descriptorFile);
		int maxBondPosition = 0;
		int maxBondSegmentSize = 0;
		int maxPrevBondSegStartDistanceFromSegEnd = 0;
		// Each bigTable dimension is sized to the largest value its parameter can take. The end
		// runs 0..n. The distance reaches at most the summed maximal lengths from a bond's start
		// segment to its end segment. The length is at most the largest maximal length of a bond
		// start segment. The offset is at most maximal length − (2·size − 1) over segments that
		// both start and end a bond.
		for (int i = 0; i < segments; i++) {
			if (bondStart[i]) {
				if (bondEnd[i])
					maxBondPosition = Math.max(maxBondPosition, segmentMaxLength[i] - (2*bondSize[i]-1));
				maxBondSegmentSize = Math.max(maxBondSegmentSize, segmentMaxLength[i]);
			}
			if (bondEnd[i]) {
				maxPrevBondSegStartDistanceFromSegEnd = Math.max(maxPrevBondSegStartDistanceFromSegEnd,
						segmentsMaxDistances[bondStartSeg[i]][i]);
			}
		}
        System.out.println("Creating table "+segments+"x"+(sequence.size()+1)+"x"+
        		(maxPrevBondSegStartDistanceFromSegEnd+1)+"x"+(maxBondSegmentSize+1)+"x"+
        		(maxBondPosition+1));
		// With 5 segments, 200 residues, distance 60, length 20 and offset 10, this is 5 × 201 ×
		// 61 × 21 × 11 ≈ 14.2 million references, all null until compute fills them.
		bigTable = new Solution[segments][sequence.size()+1]
		                        [maxPrevBondSegStartDistanceFromSegEnd+1]
		                        		[maxBondSegmentSize+1][maxBondPosition+1];
		System.out.println("Table created, memory used by input: "+
				(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024/1024+"MB");
        // Sizes the handler's per-position tables to the sequence length.
        scoreHandler.initializeLookupTables(sequence.size());
	}

	/**
	 * Returns a marker for the chosen end rather than the table entry: seg is the last segment,
	 * segEnd is its end, and the remaining parameters are 0. prepareSolution walks bigTable
	 * starting from it.
	 */
	public Solution findBest() {
		Solution bestSolution = new Solution();
		Solution bestEnd = new Solution();
		try {
			// Every end of the last segment is tried, from sequence.size()−2 down to segments−1,
			// with no bond open; for 100 residues and 5 segments that is 98 down to 4. Only a
			// strictly greater score replaces the best, so ties keep the larger end.
			for (int lastSegEnd = sequence.size()-2; lastSegEnd >= segments-1; lastSegEnd--) {
				Solution solution = compute(segments-1, lastSegEnd, 0, 0, 0);
				if (solution.score.isGreaterThan(bestSolution.score)) {
					bestSolution = solution;
					bestEnd.seg = segments-1;
					bestEnd.segEnd = lastSegEnd;
					bestEnd.prevBondSegStartDistanceFromSegEnd = 0;
					bestEnd.prevBondSegLength = 0;
					bestEnd.usedByPreviousBondEndingStartOffset = 0;
				}
			}
		} catch (Exception ex) {
			System.err.println("Computation went wrong!");
			System.err.println(ex.getMessage());
			ex.printStackTrace();
			// A failed computation gives no alignment, not the best one found before it.
			bestEnd = new Solution();
		}
		System.out.println("Total used memory "+
				(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024/1024+"MB");

		return bestEnd;
	}

	/**
	 * Rebuilds the alignment as segments + 1 Solutions. Entry i holds the start of segment i in
	 * segEnd, its motif and bond positions, and the best score for segments 0..i. The last entry
	 * is the end marker from findBest.
	 */
	public SolutionWithSkippedBond prepareSolution(Solution endPosition, boolean print) {
		SolutionWithSkippedBond fullSolution = new SolutionWithSkippedBond();
		fullSolution.solution = new LinkedList<Solution>();
		LinkedList<Solution> solution = fullSolution.solution;
		Solution temp = endPosition;
		// Each Solution's seg and tuple fields point to the entry of the segment before it, so the
		// walk keeps prepending until it reaches the entry whose seg is -1.
		while (true) {
			solution.add(0, temp);
			if (temp.seg == -1) break;
			temp = bigTable[temp.seg][temp.segEnd]
					[temp.prevBondSegStartDistanceFromSegEnd][temp.prevBondSegLength]
							[temp.usedByPreviousBondEndingStartOffset];
		}	
		// A walk that stops at its first element found no alignment, and null is returned.
		if (solution.size() == 1) {
			return null;
		}	
		if (print) {
			for (int i = 0; i < segments; i++) {
				// The printed start is entry i's segEnd. Motif and bond scores are recomputed for
				// printing, so in an unknown-score mode this may write samples.
				System.out.println("segment "+i+" begins at position "+ solution.get(i).segEnd);
				if (segmentLogoSize[i]>0) {
					System.out.print("  has sequence motif aligned at position "+solution.get(i).logoStart);
					System.out.println(" with score " + getLogoScore(i, solution.get(i).logoStart));
				}
				if (bondStart[i]) System.out.println("  has bond starting");
				if (bondEnd[i]) {
					System.out.print(" and has bond ending here. This bond starts in segment "+
							bondStartSeg[i]+" at position "+solution.get(i).bondBeginingStart+
							" and ends in this segment at position"+solution.get(i).bondEndingStart);
					System.out.println(" with score "+getBondScore(solution.get(i).bondBeginingStart,
							solution.get(i).bondEndingStart, bondSize[i], bondParalel[i]));
				}
			}
			System.out.println(solution.get(segments-1).score);
		}
		// The skipped bond is placed only in bond_scores_known mode. Its placement comes after the
		// chained bonds are fixed and keeps clear of the bonds already in its two segments.
		if (skippedBondSize!=-1 && bond_score_status.equals(SVMScoreStatus.bond_scores_known)) {
			HashSet<Integer> usedPositions = new HashSet<Integer>();

			int missingBondBeginingRestrictingBond = 0; 
			// Finds the first segment k tied to the skipped bond's start segment S through a kept
			// bond: either the end segment of a bond starting in S, or the start segment of a bond
			// ending in S.
			while (bondStartSeg[missingBondBeginingRestrictingBond]!=skippedBondStartSeg && 
					bondEndSeg[missingBondBeginingRestrictingBond]!=skippedBondStartSeg) missingBondBeginingRestrictingBond++;
			int missingBondEndRestrictingBond = 0; 
			while (bondStartSeg[missingBondEndRestrictingBond]!=skippedBondEndSeg && 
					bondEndSeg[missingBondEndRestrictingBond]!=skippedBondEndSeg) missingBondEndRestrictingBond++;
			// A restricting bond found by its start segment ends in the skipped bond's segment: its
			// residues there are those of that segment's bond end.
			int missingBondBeginingUsedStart = solution.get(missingBondBeginingRestrictingBond).bondBeginingStart;
			if (bondEndSeg[missingBondBeginingRestrictingBond]==skippedBondStartSeg) {
				missingBondBeginingRestrictingBond = skippedBondStartSeg;
				missingBondBeginingUsedStart = solution.get(skippedBondStartSeg).bondEndingStart;
			}
			int missingBondEndUsedStart = solution.get(missingBondEndRestrictingBond).bondBeginingStart;
			if (bondEndSeg[missingBondEndRestrictingBond]==skippedBondEndSeg) {
				missingBondEndRestrictingBond = skippedBondEndSeg;
				missingBondEndUsedStart = solution.get(skippedBondEndSeg).bondEndingStart;
			}

			// Same exclusion as getIntervalMaxBondScore. Positions go up from the restricting
			// bond's first residue for its components, and down from it for starts that would put
			// a skipped-bond component on that residue.
			for (int offset = 0; offset < bondSize[missingBondBeginingRestrictingBond]; offset++) {
				usedPositions.add(missingBondBeginingUsedStart+2*offset);
			}
			for (int offset = 0; offset < skippedBondSize; offset++) {
				usedPositions.add(missingBondBeginingUsedStart-offset*2);
			}
			for (int offset = 0; offset < bondSize[missingBondEndRestrictingBond]; offset++) {
				usedPositions.add(missingBondEndUsedStart+2*offset);
			}
			for (int offset = 0; offset < skippedBondSize; offset++) {
				usedPositions.add(missingBondEndUsedStart-offset*2);
			}

			// Samples for the skipped bond go to new files under temp/ in the Y and Z cache
			// folders named in the properties file. The file names carry the sequence file's base
			// name and the descriptor_file property.
			String filename = "skippedbond_"+sequence_name.substring(sequence_name.lastIndexOf("/")+1);
			
			Properties prop = new Properties();
			try {
				try (FileInputStream in = new FileInputStream(dynamic_properties)) { prop.load(in); }
		        FileOutputStream foutstream_Z = new FileOutputStream(prop.getProperty("svm_cached_folder_Z") + "/temp/svm_" + filename + "_" + prop.getProperty("descriptor_file") + "_Z");
		        DataOutputStream out_Z = new DataOutputStream(foutstream_Z);
		        bw_Z = new BufferedWriter(new OutputStreamWriter(out_Z), 100000);
		        FileOutputStream foutstream_Y = new FileOutputStream(prop.getProperty("svm_cached_folder_Y") + "/temp/svm_" + filename + "_" + prop.getProperty("descriptor_file") + "_Y");
		        DataOutputStream out_Y = new DataOutputStream(foutstream_Y);
		        bw_Y = new BufferedWriter(new OutputStreamWriter(out_Y), 100000);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Two passes are run. The first, in no_skipped_bond_score mode, writes samples for
			// every candidate pair and scores them 0 without the cutoff check. After the writers
			// are closed and the handler has been given the properties and file name, the second
			// pass scores the same candidates.
			bond_score_status = SVMScoreStatus.no_skipped_bond_score;
			scoreHandler.setGenerated_Y(false);
			scoreHandler.setGenerated_Z(false);
			fullSolution.skippedBond = findBestMissingBond(solution.get(skippedBondStartSeg).segEnd, solution.get(skippedBondStartSeg+1).segEnd, 
					solution.get(skippedBondEndSeg).segEnd, solution.get(skippedBondEndSeg+1).segEnd, 
					skippedBondSize, skippedBondParalel, usedPositions);
			try {
				closeWriters();
			} catch (IOException e) {
				e.printStackTrace();
			}
			scoreHandler.getSVMResultsForFile(dynamic_properties, filename);
			bond_score_status = SVMScoreStatus.skipped_bond_score_known;
			fullSolution.skippedBond = findBestMissingBond(solution.get(skippedBondStartSeg).segEnd, solution.get(skippedBondStartSeg+1).segEnd, 
					solution.get(skippedBondEndSeg).segEnd, solution.get(skippedBondEndSeg+1).segEnd, 
					skippedBondSize, skippedBondParalel, usedPositions);
			// The skipped bond adds only its bond score to the chained alignment's total.
			fullSolution.totalScore = Score.add(fullSolution.solution.get(segments-1).score, new Score(new SegmentScore(0), new LogoScore(0), fullSolution.skippedBond.score));
			fullSolution.skippedBondSize = skippedBondSize;
			fullSolution.skippedBondParalel = skippedBondParalel;
			return fullSolution;
		}
		
		// Without a skipped bond, the total is the score of the last segment's entry.
		fullSolution.totalScore = fullSolution.solution.get(segments-1).score;
		return fullSolution;
	}	

	/**
	 * Needs the solution from prepareSolution and the static tables of the same run. The sequence
	 * path must contain '.ss2' after its last '/', or the name extraction throws.
	 */
	public static void generateHtmlSolution(SolutionWithSkippedBond fullSolution, String sequenceLocation, String descriptorLocation, String resultFolder) {
		LinkedList<Solution> solution = fullSolution.solution;
		try{
			FileInputStream fi_sequenceFile = new FileInputStream(sequenceLocation);
			DataInputStream in_sequence = new DataInputStream(fi_sequenceFile);
			BufferedReader brSequenceFile = new BufferedReader(new InputStreamReader(in_sequence));
			String sequenceFilename = sequenceLocation.substring(sequenceLocation.lastIndexOf('/') + 1, sequenceLocation.lastIndexOf(".ss2"));
			String descriptorFilename = descriptorLocation.substring(descriptorLocation.lastIndexOf('/') + 1);
			sequenceLocation.substring(0, sequenceLocation.lastIndexOf('/'));
			String resultFilename = resultFolder + "/" + sequenceFilename + "." + descriptorFilename + ".html";
			System.out.println("Sequence file: " + sequenceFilename);
			System.out.println("Descriptor file: " + descriptorFilename);
			System.out.println("Result file: " + resultFilename);
			FileOutputStream foutstream = new FileOutputStream(resultFilename);
			DataOutputStream out = new DataOutputStream(foutstream);
			BufferedWriter bwOutput = new BufferedWriter(new OutputStreamWriter(out));
			bwOutput.write("<html>\n");
			bwOutput.write("<head><title>" + descriptorFilename + " on " + sequenceFilename + "</title></head>\n");
			bwOutput.write("<body>\n");
			bwOutput.write("<h1>" + descriptorFilename + " on " + sequenceFilename + "</h1>\n");
			bwOutput.write("<style type=\"text/css\">\n" +
					"\ttable tr td {text-align:center;\tmargin: 0 auto;}\n" +
					"</style>\n");
			bwOutput.write("<br/>\n");
			bwOutput.write("<br/>\n");
			bwOutput.write("<table cellspacing=\"3\" border=\"1\">\n");
			String seqLine = "<td>sequence";
			String secstrLine = "<td>sec str";
			// The two header lines are skipped, as in loadSequenceAndStructureScores. Each residue
			// line gives the letter at index 5 and a state letter at index 7, with E drawn blue, H
			// red and others black.
			brSequenceFile.readLine();
			String pom;
			brSequenceFile.readLine();
			pom = brSequenceFile.readLine();
			int seqCounter = 0;
			String indexLine = "<tr><td> number </td>";
			while(pom != null) {
				indexLine += "<td>"+seqCounter+"</td>";
				seqLine += "<td>"+pom.charAt(5)+"</td>";
				char z = pom.charAt(7);
				String color = "black";
				if(z=='E') color = "blue";
				if(z=='H') color = "red";
				secstrLine += "<td><span style=\"color:" + color + "\">"+z+"</span></td>";
				pom = brSequenceFile.readLine();
				seqCounter++;
			}
			seqLine += "</td>";
			secstrLine += "</td>";
			indexLine += "</tr>\n";
			bwOutput.write(indexLine);
			bwOutput.write("<tr>");
			bwOutput.write(seqLine);
			bwOutput.write("</tr>\n");
			bwOutput.write("<tr>");
			bwOutput.write(secstrLine);
			bwOutput.write("</tr>\n");
			// One cell per residue for segment names, motif marks and bond marks, each '_' until
			// filled.
			String[] segmentsLine = new String[sequence.size()];
			Arrays.fill(segmentsLine, "_");
			String[] logosLine = new String[sequence.size()];
			Arrays.fill(logosLine, "_");
			String[] bondsLine = new String[sequence.size()];
			Arrays.fill(bondsLine, "_");
			String secstr_verbose = "";
			for (int i = 0; i < segments; i++) {
				// Segment i covers [entry i start, entry i+1 start); the last segment ends at the
				// end marker's segEnd.
				for (int j = solution.get(i).segEnd; j < solution.get(i+1).segEnd; j++) {
					// When the file name contains a fixed marker, each residue's three log scores
					// are also collected for a listing under the table.
					if (sequenceFilename.contains("RK20")) {
					secstr_verbose += segmentName[i] + ": "+j+" "+structureScores.get(j)[0]+" "+structureScores.get(j)[1]+" "+structureScores.get(j)[2] + "<br/>";
					}
					switch(segmentType[i]) {
					case StructureTypes.A:
						segmentsLine[j] = "<span style='color:red;'>" + segmentName[i] + "</span>";
						break;
					case StructureTypes.B:
						segmentsLine[j] = "<span style='color:blue;'>" + segmentName[i] + "</span>";
						break;
					default:
						segmentsLine[j] = segmentName[i];
					}
				}
				for (int j = 0; j < segmentLogoSize[i]; j++)
					logosLine[j+solution.get(i).logoStart] = segmentName[i];
				if (bondEnd[i]){
					String color = "";
					// Bonds are coloured by the index of their end segment modulo 5.
					switch(i%5){
					case 0:color = "green"; break;
					case 1:color = "red"; break;
					case 2:color = "purple"; break;
					case 3:color = "blue"; break;
					case 4:color = "brown"; break;
					}
					for (int offset = 0; offset < bondSize[i]; offset++){
						// On the start side the first component is bold. On the end side the bold
						// residue is its partner: the first for parallel bonds and the last for
						// antiparallel ones, matching the pairing in getBondScore.
						if (offset == 0)
							bondsLine[2*offset+solution.get(i).bondBeginingStart] = "<span style='color:"+color+";'><b>"+segmentName[i]+"</b></span>";
						else
							bondsLine[2*offset+solution.get(i).bondBeginingStart] = "<span style='color:"+color+";'>"+segmentName[i]+"</span>";
						if ((bondParalel[i] && offset == 0) || (!bondParalel[i] && offset == bondSize[i]-1))
							bondsLine[2*offset+solution.get(i).bondEndingStart] = "<span style='color:"+color+";'><b>"+segmentName[i]+"</b></span>";
						else
							bondsLine[2*offset+solution.get(i).bondEndingStart] = "<span style='color:"+color+";'>"+segmentName[i]+"</span>";
					}
				}
			}
			// The skipped bond is drawn as X with the same bolding, when one was placed with a
			// score above negative infinity.
			if (fullSolution.skippedBond != null && fullSolution.skippedBond.score.getValue()>Double.NEGATIVE_INFINITY) {
				for (int offset = 0; offset < fullSolution.skippedBondSize; offset++){
					if (offset == 0) bondsLine[2*offset+fullSolution.skippedBond.start] = "<i><b>X</b></i>";
					else bondsLine[2*offset+fullSolution.skippedBond.start] = "<i>X</i>";
					if ((fullSolution.skippedBondParalel && offset == 0) || (!fullSolution.skippedBondParalel && offset == skippedBondSize-1))
						bondsLine[2*offset+fullSolution.skippedBond.end] = "<i><b>X</b></i>";
					else bondsLine[2*offset+fullSolution.skippedBond.end] = "<i>X</i>";
				}
			}
			bwOutput.write("<tr><td> segment results </td>");
			for (String s2: segmentsLine)
				bwOutput.write("<td>"+s2+"</td>");
			bwOutput.write("</tr>\n");
			bwOutput.write("<tr><td> motive results </td>");
			for (String l: logosLine)
				bwOutput.write("<td>"+l+"</td>");
			bwOutput.write("</tr>\n");
			bwOutput.write("<tr><td> bond results </td>");
			for (String b: bondsLine)
				bwOutput.write("<td>"+b+"</td>");
			bwOutput.write("</tr>\n");
			bwOutput.write("</table>");
			bwOutput.write("<br/>");
			// Line breaks in the score text become HTML breaks.
			bwOutput.write(fullSolution.totalScore.toString().replace("\n","<br/>\n"));
			if (sequenceFilename.contains("RK20"))
			{
				bwOutput.write("<br/>");
				bwOutput.write(secstr_verbose);
			}
			bwOutput.write("</body>\n");
			bwOutput.write("</html>\n");
			bwOutput.flush();
			bwOutput.close();
			brSequenceFile.close();
			System.out.println("Result written to " + resultFilename);
		}catch (IOException ex){
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/** Entry point. */
	public static void main(String[] args) {
		long start0 = System.nanoTime();
		String svmResultsFolder = "/projects/net/telomere/cplex/data/";
		// Arguments are the descriptor file, the sequence file and an optional folder of cached
		// results. The folder is joined to file names without a separator, so it must end with
		// '/'.
		if (args.length<2) {
			System.out.println("Not enought arguments! Expecting: descriptorFile sequenceFile [svmResultsFolder]");
		} else {
			if (args.length>2) svmResultsFolder = args[2];
			String descriptorFile = args[0];
			String sequenceFile = args[1];
			// All three score parts are weighted equally.
			Score.bondFactor = 1;
			Score.segmentFactor = 1;
			Score.logoFactor = 1;
			Dynamic dynamic = new Dynamic();
			HBondScoreHandler scoreHandler = new HBondScoreHandler(false);
			// Loads cached sample scores for parallel (Y) and antiparallel (Z) pairs before init,
			// so the handler holds them when the search starts.
			scoreHandler.processNewSVMResults(new File(svmResultsFolder + "cachedResults_svm_ALL_Y"), 1);
			scoreHandler.processNewSVMResults(new File(svmResultsFolder + "cachedResults_svm_ALL_Z"), -1);
			dynamic.setScoreHandler(scoreHandler);
			// Scores come from the cache alone, and no skipped bond is searched.
			dynamic.setKnown_bond_score(SVMScoreStatus.skipped_bond_score_known);
			dynamic.init(sequenceFile, descriptorFile, svmResultsFolder);
			// A null result means no end of the last segment led to a feasible alignment;
			// otherwise the alignment has already been printed.
			if (dynamic.prepareSolution(dynamic.findBest(), true) == null)
				System.out.println("no feasible alignment");
		}
		long time0 = System.nanoTime()-start0;
		// Reports elapsed wall time in seconds, measured from the start of main.
		System.out.printf("Took %.3fs to compute.\n", time0/1000000000.0);
	}
}
