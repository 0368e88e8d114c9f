import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Test helper: runs the programs in their own JVM, as the README does, in a scratch copy of
 * example/.
 */
public class ExampleRun {

	/**
	 * Copies example/ into a new temporary folder, leaving out the cache and result folders that
	 * earlier runs of the README's commands may have left there.
	 */
	public static Path copyExample() throws IOException {
		Path from = Paths.get("example").toAbsolutePath();
		Path to = Files.createTempDirectory("example");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				String relative = from.relativize(f).toString();
				if (relative.matches("(cache|results)(/.*)?"))
					continue;
				Path target = to.resolve(relative);
				if (Files.isDirectory(f))
					Files.createDirectories(target);
				else
					Files.copy(f, target);
			}
		}
		return to;
	}

	/** Sets a key of the copy's cplex_feeder.properties to the given value. */
	public static void setProperty(Path dir, String key, String value) throws IOException {
		Path file = dir.resolve("cplex_feeder.properties");
		Files.writeString(file, Files.readString(file).replaceAll("(?m)^" + key + "=.*$", key + "=" + value));
	}

	/** Runs mainClass with args in dir, with extra PATH entries first; returns stdout and stderr. */
	public static String run(Path dir, String pathFirst, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		for (String a : args)
			command.add(a);
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
		if (pathFirst != null)
			pb.environment().put("PATH", pathFirst + ":" + System.getenv("PATH"));
		Process p = pb.start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return output;
	}

	public static String read(Path file) throws IOException {
		return Files.readString(file);
	}
}
