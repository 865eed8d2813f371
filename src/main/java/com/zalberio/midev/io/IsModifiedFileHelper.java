package com.zalberio.midev.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks registered files and reports whether any of them has been modified, added or removed since it was
 * registered.
 */
public final class IsModifiedFileHelper {
    /**
     * One entry per register call; registering the same file twice adds a second entry.
     */
    private final List<ModifiableFile> m_fileList = new ArrayList<>();

    public void register(File file) {
        m_fileList.add(new ModifiableFile(file));
    }

    public boolean isModified() {
        for (ModifiableFile file : m_fileList) {
            // Stops at the first change found.
            if (file.isModified())
                return true;
        }
        return false;
    }

    private static class ModifiableFile {
        private static final long FILE_NOT_FOUND = -1;
        private final File m_file;
        private final long m_lastModifiedDate;

        /**
         * Create a ModifiableFile for the given file.
         *
         * @param file The file to add.
         */
        private ModifiableFile(File file) {
            File actualFile = FileUtilities.getActualFile(file);
            // A missing file is recorded as FILE_NOT_FOUND, so a later appearance counts as a
            // change.
            m_lastModifiedDate = (actualFile == null) ? FILE_NOT_FOUND : actualFile.lastModified();
            // Stores the case-corrected path when one exists, so later checks look at the real
            // file.
            m_file = (actualFile == null) ? file : actualFile;
        }

        /**
         * Is the actual file modified.
         *
         * @return true If the file is modified, added or removed.
         */
        public boolean isModified() {
            // Was missing at registration: it is modified only if it now exists.
            if (m_lastModifiedDate == FILE_NOT_FOUND)
                return FileUtilities.getActualFile(m_file) != null;
            // Deletion, or any change to the timestamp, counts as modified.
            return !m_file.exists() || m_lastModifiedDate != m_file.lastModified();
        }
    }
}
