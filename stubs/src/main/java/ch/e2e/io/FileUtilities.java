/* Stand-in for the maker's library ch.e2e (ch.e2e.io): file helpers. */
package ch.e2e.io;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public final class FileUtilities {

    private FileUtilities() {
    }

    /**
     * Returns the path of a file relative to a folder, with '/' as separator ("../" where the file lies
     * outside the folder), e.g. {@code sub/testsuite.xml} or {@code ../libraries/lib/testsuite.xml}.
     *
     * @param file   the file
     * @param folder the folder the path starts from
     * @return the relative path (the absolute path when there is none, e.g. another drive)
     */
    public static String getRelativePath(File file, File folder) {
        Path target = file.getAbsoluteFile().toPath().normalize();
        Path base = folder.getAbsoluteFile().toPath().normalize();
        String path;
        try {
            path = base.relativize(target).toString();
        } catch (IllegalArgumentException e) {
            path = target.toString();
        }
        return path.replace(File.separatorChar, '/');
    }

    /**
     * Copies a file, replacing the target and creating its missing parent folders.
     *
     * @param source the file to copy
     * @param target the copy
     */
    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Returns the files and folders directly in a folder that the filter accepts.
     *
     * @param folder the folder
     * @param filter the filter, null for all
     * @return the files, empty when the folder does not exist
     */
    public static File[] getFileList(File folder, FileFilter filter) {
        File[] files = folder == null ? null : folder.listFiles(filter);
        return files == null ? new File[0] : files;
    }
}
