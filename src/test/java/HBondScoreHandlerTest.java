/*
 * Exercises HBondScoreHandler's pairing of classifier result lines with keyed sample lines, and
 * the cachedResults_ files it writes and reads back. It also covers its run of an external
 * classifier script and its merge of per-run caches into the ALL file, plus ROCTest's conversion
 * of sample files. Each test works in its own temporary folder, with files made by write. The
 * direction argument picks which score map is filled: 1 fills the Y map and -1 the Z map, as the
 * assertions show.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/** Pairing classifier results with samples, and the cache files written, read and merged. */
public class HBondScoreHandlerTest {

	/**
	 * The parent folders are created first, so names such as temp/x work; the File is returned for
	 * the handler's File-based methods.
	 */
	static File write(Path dir, String name, String text) throws Exception {
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
		return file.toFile();
	}

	/**
	 * The middle line has no '#' key and is skipped, so the two results pair with the first and
	 * third lines; the third key's trailing space is not kept, as the stored key DDDDD~EEEEE
	 * shows.
	 */
	static final String SAMPLES = "0 1:1 #AAAAA~CCCCC\nno key here\n0 1:2 #DDDDD~EEEEE \n";

	@Test
	public void resultsPairWithKeyedSamplesIntoCacheFile() throws Exception {
		Path dir = Files.createTempDirectory("svm");
		File samples = write(dir, "svm_x_Y", SAMPLES);
		File results = write(dir, "svm_x_Y.res", "0.5\n-1.25\n");
		HBondScoreHandler handler = new HBondScoreHandler(false);
		// Direction 1 fills only the Y map and writes "cachedResults_" plus the sample file's name
		// in the same folder, one key#score line per pair.
		handler.createNewSVMResults(results, samples, 1, false);
		assertEquals(-1.25, handler.getYSampleScore("DDDDD~EEEEE"));
		assertNull(handler.getZSampleScore("AAAAA~CCCCC"));
		File cache = dir.resolve("cachedResults_svm_x_Y").toFile();
		assertEquals("AAAAA~CCCCC#0.5\nDDDDD~EEEEE#-1.25\n", Files.readString(cache.toPath()));

		// the cache file is read back by its key before '#', into the direction's map
		HBondScoreHandler reader = new HBondScoreHandler(false);
		// Read with direction -1, the cache's scores go into the Z map only.
		reader.processNewSVMResults(cache, -1);
		assertEquals(0.5, reader.getZSampleScore("AAAAA~CCCCC"));
		assertNull(reader.getYSampleScore("AAAAA~CCCCC"));

		// the same pairing without a cache file; the files go only when asked
		HBondScoreHandler counter = new HBondScoreHandler(false);
		// processSVMResults returns the number of pairs, 2 here, and deletes both input files only
		// when its last argument is true.
		assertEquals(2, counter.processSVMResults(results, samples, -1, false));
		assertEquals(-1.25, counter.getZSampleScore("DDDDD~EEEEE"));
		assertTrue(samples.exists() && results.exists());
		assertEquals(2, counter.processSVMResults(results, samples, -1, true));
		assertFalse(samples.exists() || results.exists());
	}

	@Test
	public void classifierOutputCannotBlockTheRun() throws Exception {
		Path dir = Files.createTempDirectory("svm");
		// The sample file sits in temp/ as svm_<s>_<d>_Y, with s from the call below and d from
		// descriptor_file.
		write(dir, "temp/svm_s_d_Y", SAMPLES);
		// a classifier that writes far more than a pipe holds before it writes its scores
		File classifier = write(dir, "classify", "#!/bin/sh\nhead -c 1000000 /dev/zero\nhead -c 1000000 /dev/zero >&2\n"
				+ "printf '0.5\\n-1.25\\n' > \"$3\"\n");
		// The script writes 1 MB to stdout and 1 MB to stderr before writing its scores to its
		// third argument; the 60-second preemptive timeout fails the test if the run stalls on
		// that output.
		classifier.setExecutable(true);
		File properties = write(dir, "p.properties", "descriptor_file=d\nsvm_cached_folder_Y=" + dir + "\nsvm_cached_folder_Z=" + dir
				+ "\nsvm_classify_path=" + classifier + "\nsvm_model_path_Y=model\n");
		HBondScoreHandler handler = new HBondScoreHandler(false);
		handler.setGenerated_Y(true);
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> handler.getSVMResultsForFile(properties.toString(), "s"));
		assertEquals(-1.25, handler.getYSampleScore("DDDDD~EEEEE"));
		// The cache is written in temp/ beside the samples and named after them.
		assertEquals("AAAAA~CCCCC#0.5\nDDDDD~EEEEE#-1.25\n", Files.readString(dir.resolve("temp/cachedResults_svm_s_d_Y")));
	}

	@Test
	public void mergeKeepsFirstScoreWithoutDuplicatesAndDeletesSource() throws Exception {
		Path dir = Files.createTempDirectory("svm");
		write(dir, "cachedResults_svm_ALL_Y", "K1#1.0\n");
		File source = write(dir, "temp/cachedResults_svm_a_Y", "K1#9.0\nK2#2.0\nK2#3.0\n");
		File other = write(dir, "temp/cachedResults_svm_a_Z", "K3#3.0\n");
		HBondScoreHandler handler = new HBondScoreHandler(false);
		// Merging direction 1 takes temp/'s _Y cache files into cachedResults_svm_ALL_Y: K1,
		// already present, keeps 1.0; K2, repeated, is added once with its first score 2.0; and
		// the merged scores are loaded into the Y map.
		handler.createAllSvmFileHelper(1, dir.resolve("temp").toFile(), dir.toString());
		assertEquals("K1#1.0\nK2#2.0\n", Files.readString(dir.resolve("cachedResults_svm_ALL_Y")));
		assertEquals(1.0, handler.getYSampleScore("K1"));
		assertFalse(source.exists());
		// The merged Y source is deleted, while the Z file is untouched by a Y merge.
		assertTrue(other.exists());

		// an unparsable score stops its file's merge: the lines appended before it stay, and so does the file
		File bad = write(dir, "temp/cachedResults_svm_b_Y", "K4#4.0\nK5#none\n");
		handler.createAllSvmFileHelper(1, dir.resolve("temp").toFile(), dir.toString());
		assertEquals("K1#1.0\nK2#2.0\nK4#4.0\n", Files.readString(dir.resolve("cachedResults_svm_ALL_Y")));
		assertTrue(bad.exists());
	}

	@Test
	public void rocTestConvertsSampleFilesWithResultsOutsideTemp() throws Exception {
		Path dir = Files.createTempDirectory("svm");
		write(dir, "svm_a_Y", SAMPLES);
		write(dir, "svm_a_Y.res", "1\n2\n");
		write(dir, "svm_b_Y", SAMPLES);
		write(dir, "temp/svm_c_Y", SAMPLES);
		write(dir, "temp/svm_c_Y.res", "1\n2\n");
		// Only sample files outside temp/ that have a .res file beside them are converted: svm_a_Y
		// becomes a cache file, svm_b_Y has no results, and svm_c_Y is inside temp/.
		ROCTest.convertSVMCachedResults(dir.toFile(), 1);
		assertEquals("AAAAA~CCCCC#1\nDDDDD~EEEEE#2\n", Files.readString(dir.resolve("cachedResults_svm_a_Y")));
		assertFalse(Files.exists(dir.resolve("cachedResults_svm_b_Y")));
		assertFalse(Files.exists(dir.resolve("temp/cachedResults_svm_c_Y")));
	}
}
