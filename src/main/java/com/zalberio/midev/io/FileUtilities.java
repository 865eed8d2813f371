package com.zalberio.midev.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

public final class FileUtilities {
    /**
     * Computed once at class load from the running JVM's architecture and OS, so the result never
     * changes during the process.
     */
    private static final boolean m_isNonAMD64AndUnixServer = !"amd64".equalsIgnoreCase(SystemUtils.OS_ARCH) ||
            !SystemUtils.IS_OS_WINDOWS && !SystemUtils.IS_OS_LINUX;
    private static final String AMD64 = "amd64";

    private FileUtilities() {
    }

    /**
     * Is the current server not an AMD64 Windows or Linux server.
     *
     * @return true if the architecture is not amd64 or the OS is neither Windows nor Linux.
     */
    public static boolean isNonAMD64AndUnixServer() {
        return m_isNonAMD64AndUnixServer;
    }

    /**
     * Get the required actual file.
     *
     * @param file The file.
     * @return The actual file, where the path elements are matched case-insensitively if needed.
     * @throws FileNotFoundRuntimeException if the actual file cannot be found.
     * @throws IllegalStateException if multiple files match.
     */
    public static File getRequiredActualFile(File file) {
        // Separators are normalised first so the case search below splits the path into the right
        // elements on this OS.
        return fixCase(convertFileSeparatorsToSystemOS(file));
    }

    /**
     * {@code file} must be a descendant of {@code baseDir}; otherwise {@code null} is returned.
     *
     * @param file    the child file.
     * @param baseDir the parent directory.
     * @return the path of the child file relative to the parent directory (always using  a '<code>/</code>'
     * file separator), or {@code null} if {@code file} is not a descendant of {@code baseDir}.
     * @see #directoryContains(File, File)
     */
    public static File getRelativePath(File file, File baseDir) {
        // Walks up from the file, prepending each parent name with '/', until baseDir is reached;
        // e.g. file a/b/c.txt under base a gives "b/c.txt".
        String result = file.getName();
        File current = file.getParentFile();
        // Comparison uses File.equals, so both paths must be in the same form (e.g. both
        // canonical) for a match to be found.
        while (current != null && !current.equals(baseDir)) {
            result = current.getName() + '/' + result;
            current = current.getParentFile();
        }
        // Reaching the root without meeting baseDir means the file is not a descendant.
        if (current == null) {
            return null;
        }
        return new File(result);
    }

    /**
     * Get the actual file.
     *
     * @param file The file.
     * @return The actual file, where the path elements are matched case-insensitively if needed, or {@code null} if not found.
     */
    public static File getActualFile(File file) {
        File result;
        try {
            // Only the not-found case becomes null; an IllegalStateException for multiple
            // case-insensitive matches still propagates.
            result = getRequiredActualFile(file);
        } catch (FileNotFoundRuntimeException e) {
            result = null;
        }
        return result;
    }

    private static File convertFileSeparatorsToSystemOS(File file) {
        return new File(FilenameUtils.separatorsToSystem(file.toString()));
    }

    private static File fixCase(File file) {
        // Fast path: an exact match needs no directory listing.
        if (file.exists())
            return file;

        //check for a lower or upper case extension
        String extension = FilenameUtils.getExtension(file.getName());
        // Tries only the all-lower and all-upper extension before the costlier per-element search.
        if (StringUtils.isNotEmpty(extension)) {
            // Removes the extension as found, ignoring case, so "map.Tab" gives basename "map".
            String basename = StringUtils.removeEndIgnoreCase(file.getName(), "." + extension);
            File newFile = getFileWithExtension(file.getParentFile(), basename, extension);
            if (newFile != null)
                return newFile;
        }

        //get parent directory to match against
        File parent = file.getParentFile();
        // The root has been reached without a match, so the file cannot be found.
        if (parent == null)
            throw new FileNotFoundRuntimeException(file);
        // Recurses upward so every path element above this one is resolved case-insensitively
        // before listing.
        parent = fixCase(parent);
        File[] temp = parent.listFiles(new CaseInsensitiveFilenameFilter(file.getName()));
        // Exactly one match is required; on a case-sensitive file system several names can differ
        // only in case.
        if (temp.length == 1) {
            return temp[0];
        } else if (temp.length == 0) {
            throw new FileNotFoundRuntimeException(file);
        }
        throw new IllegalStateException("Multiple matches for: " + file.getPath());
    }

    /**
     * Returns the canonical path of relativePath using referencePath as a reference; relativePath may be an
     * absolute or relative path; if referencePath is null or relativePath is an absolute path, relativePath
     * is returned; otherwise return canonical path of relativePath relative to referencePath.
     *
     * @param referencePath used as reference for relativePath.
     * @param relativePath  may be an absolute or relative path.
     * @return the canonical path of relativePath.
     */
    public static String getPath(String referencePath, String relativePath) {
        File directoryfile = new File(relativePath);
        String result;
        // An absolute relativePath, or no reference, is returned unchanged and not canonicalised.
        if (directoryfile.isAbsolute() || referencePath == null) {
            result = relativePath;
        } else {
            File file = new File(referencePath, relativePath);
            try {
                // Canonicalising resolves "." and ".." segments, e.g. "/data" and "../x" give
                // "/x".
                result = file.getCanonicalPath();
            } catch (IOException e) {
                //file path has an illegal syntax
                throw new FileNotFoundRuntimeException(file, e);
            }
        }
        return result;
    }

    /**
     * Open the file and create a {@link RandomAccessFile}.
     *
     * @param file The File to open.
     * @return The RandomAccessFile; use the try-with-resources pattern to avoid leaking a file handle.
     * @throws FileNotFoundRuntimeException if the file is not found.
     */
    public static RandomAccessFile openRandomAccessFile(File file) {
        RandomAccessFile result;
        try {
            // Opened read-only; the caller owns the handle and must close it.
            result = new RandomAccessFile(file, "r");
        } catch (FileNotFoundException e) {
            throw new FileNotFoundRuntimeException(file, e);
        }
        return result;
    }

    /**
     * Is the file in the directory (case-insensitive, if on Windows).
     *
     * @param dir  the directory; typically a canonical path.
     * @param file the file to be tested for containment in the directory; typically a canonical path
     * @return true if the file is contained within the directory.
     * @see #getRelativePath(File, File)
     */
    public static boolean directoryContains(File dir, File file) {
        // Comparison is exact File.equals in getRelativePath; no case folding is done here.
        return getRelativePath(file, dir) != null;
    }

    /**
     * Get the file in the directory with the specified basename and extension;
     * the lower case extension is tried first, then the upper case extension.
     *
     * @param directory the directory.
     * @param basename  the file's basename, without the extension.
     * @param extension the file's extension, without the basename.
     * @return the file with the basename and extension or null if not found.
     */
    public static File getFileWithExtension(File directory, String basename, String extension) {
        // The lower-case extension wins if both variants exist.
        File file = new File(directory, basename + "." + extension.toLowerCase());
        if (!file.exists()) {
            file = new File(directory, basename + "." + extension.toUpperCase());
            if (!file.exists())
                file = null;
        }
        return file;
    }

    /**
     * Filename filter that matches filenames with case-insensitive comparison.
     */
    private static class CaseInsensitiveFilenameFilter implements FilenameFilter {
        private final String m_fileName;

        public CaseInsensitiveFilenameFilter(String fileName) {
            m_fileName = fileName;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.equalsIgnoreCase(m_fileName);
        }
    }
}
