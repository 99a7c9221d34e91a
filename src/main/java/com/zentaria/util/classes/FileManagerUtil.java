package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileAccessMode;
import com.zentaria.util.interfaces.FileRootProvider;
import com.zentaria.util.interfaces.FileScope;
import com.zentaria.util.interfaces.PathContext;
import com.zentaria.util.interfaces.PathStyle;
import com.zentaria.util.interfaces.ServiceRegistry;
import com.zentaria.util.interfaces.FileWriteMode;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.nio.file.StandardCopyOption;

/**
 * Access to files named by a URI or a path.
 */
public class FileManagerUtil {

	/**
	 * @return the local path of a file URI, or "" if the URI names no local file
	 */
	public static String uriToPath(String uri) {
		try {
			return new File(new URI(uri)).getPath();
		} catch(Exception e) {
			return "";
		}
	}

	/**
	 * Files are managed when they lie in the program's file store; this plug-in runs on the
	 * local file system alone, where no file is managed.
	 */
	public static boolean isManagedFile(String path, FileAccessMode mode) {
		return false;
	}

	/**
	 * @param uri a file URI or a path
	 * @param mustExist return null for a file that doesn't exist
	 */
	public static File getFile(String uri, FileAccessMode mode, boolean mustExist) {
		String path = uriToPath(uri);
		File file = new File(path.isEmpty() ? uri : path);
		return mustExist && !file.exists() ? null : file;
	}

	/**
	 * Returns a temporary file beside the target; commitFile moves it into place.
	 */
	public static File getFileForWriting(String uri, FileAccessMode mode) {
		File file = getFile(uri, mode, false).getAbsoluteFile();
		file.getParentFile().mkdirs();
		return new File(file.getPath() + ".tmp");
	}

	/**
	 * Moves a file written to the file from getFileForWriting to uri.
	 */
	public static void commitFile(File file, String uri, FileAccessMode mode) throws IOException {
		Files.move(file.toPath(), getFile(uri, mode, false).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Whether files are read and written on the local file system; this plug-in has no other. */
	public static boolean isLocalFileSystem() {
		return true;
	}

	/**
	 * Writes the lines, each ended by the line separator, in the given encoding.
	 *
	 * @param append add to the end of the file instead of replacing it
	 */
	public static void writeLines(String path, FileWriteMode mode, String[] lines, boolean append, String encoding) {
		try {
			Files.write(new File(path).toPath(), Arrays.asList(lines), Charset.forName(encoding), StandardOpenOption.CREATE,
					append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
		} catch (IOException e) {
			throw new FlException(e);
		}
	}

	/**
	 * @return the path with the separators of this platform
	 */
	public static String convertPath(String path, PathStyle style) {
		return path.replace(File.separatorChar == '/' ? '\\' : '/', File.separatorChar);
	}

	public static void createDirectory(String path, FileScope scope) {
		new File(resolvePath(path)).mkdirs();
	}

	public static boolean exists(String path, FileScope scope) {
		return new File(resolvePath(path)).exists();
	}

	/**
	 * @return whether the path names an existing file or folder
	 */
	public static boolean isValidPath(String path, PathContext context) {
		return new File(resolvePath(path)).exists();
	}

	/**
	 * @return the path without "." and ".." steps
	 */
	public static String normalizePath(String path) {
		return new File(path).toPath().normalize().toString();
	}

	/**
	 * Resolves the file schemes user:///, common:/// and temp:/// through the FileRootProvider
	 * that the program registers; other paths, and all paths when there is none, are returned as
	 * they are.
	 */
	public static String resolvePath(String path) {
		FileRootProvider roots = (FileRootProvider) ServiceRegistry.INSTANCE.getService(FileRootProvider.class);
		if (roots != null) {
			if (path.startsWith("user:///")) {
				return new File(roots.getUserFileRoot(), path.substring(8)).getPath();
			} else if (path.startsWith("common:///")) {
				return new File(roots.getCommonFileRoot(), path.substring(10)).getPath();
			} else if (path.startsWith("temp:///")) {
				return new File(roots.getTempSchemeBaseDir(), path.substring(8)).getPath();
			}
		}
		return path;
	}
}
