package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Installs the command-line script: the script resource, with the Java and class path of the
 * running program filled in, becomes an executable file in the folder that the system property
 * pdfextractor.cliDir names (/usr/local/bin by default).
 */
public class CliInstaller {

	public Path install(String resource, String name) throws IOException {
		String script;
		try (InputStream in = CliInstaller.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new IOException("Missing resource " + resource);
			}
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		script = script.replace("@JAVA@", Paths.get(System.getProperty("java.home"), "bin", "java").toString())
				.replace("@CLASSPATH@", System.getProperty("java.class.path"));
		Path folder = Paths.get(System.getProperty("pdfextractor.cliDir", "/usr/local/bin"));
		Files.createDirectories(folder);
		Path target = folder.resolve(name);
		Files.write(target, script.getBytes(StandardCharsets.UTF_8));
		target.toFile().setExecutable(true, false);
		return target;
	}
}
