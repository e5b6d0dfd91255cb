package fr.ac6.mcu.utils.files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * File helpers.
 */
public class FileUtils {

	/**
	 * Deletes a file, or a folder with its content.
	 */
	public static void delete(Path path) throws IOException {
		try (Stream<Path> paths = Files.walk(path)) {
			// Reverse order puts children before their parents, so each folder is empty when it is
			// deleted. The first failure stops the loop and leaves the rest in place.
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}

	/**
	 * Copies a file into a folder under the given name, replacing any file of that name.
	 *
	 * @return <code>true</code> if the copy was made.
	 */
	public static boolean copyFileInto(File source, String targetFileName, File targetDirectory) {
		try {
			Files.copy(source.toPath(), new File(targetDirectory, targetFileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies the content of a folder into another one, or a file onto another file.
	 *
	 * @return <code>true</code> if everything was copied.
	 */
	public static boolean copyContentFolderInto(File source, File target) {
		try (Stream<Path> paths = Files.walk(source.toPath())) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path to = target.toPath().resolve(source.toPath().relativize(p));
				// A folder that already exists at the target is merged into, not replaced.
				// Files.copy on a folder creates an empty one, and the walk gives parents before
				// their children.
				if (!Files.isDirectory(p) || !Files.isDirectory(to)) {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
