package com.zalberio.midev.raster.iso8211;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * ISO8211 file reader.
 */
public class ISOFile {
    /**
     * One DDR and one DR record are reused for every read. Each readDRRecord replaces the previous
     * record's fields, so callers must take what they need before reading the next one.
     */
    private final ISODDRRecord m_DDRRecord;
    private final ISODRRecord m_DRRecord;

    private ImageInputStream m_File = null;

    private int m_RecordNumber;

    /**
     * Construct empty object
     */
    public ISOFile() {
        m_DDRRecord = new ISODDRRecord();
        m_DRRecord = new ISODRRecord(m_DDRRecord);
        // Starts at -1 so that the first data record read is numbered 0.
        m_RecordNumber = -1;
    }

    /**
     * Open file, a DDR record to be read on open.
     *
     * @param file
     * @throws IOException
     */
    public void open(File file) throws IOException {
        if(m_File != null) {
            close();
        }

        m_File = new FileImageInputStream(file);
        // The DDR is read at open, which leaves the stream at the first data record.
        if(!m_DDRRecord.read(m_File)) {
            throw new ISOFormatException("Unable to read DDR Record from file " + file, null, null);
        }
    }

    /**
     * Close file.
     */
    public void close() throws IOException {
        try {
            m_File.close();
        }
        finally {
            // The stream is cleared even when close throws, so a later open does not try to close
            // it again.
            m_File = null;
        }
    }

    /**
     * Set position in file.
     */
    public void seek(long pos) throws IOException {
        // Throws NullPointerException when called before open.
        m_File.seek(pos);
    }

    /**
     * Read some bytes from file.
     */
    public int read(byte[] buf) throws IOException {
        return m_File.read(buf);
    }

    /**
     * Read some bytes from file.
     */
    public int read(byte[][] buf) throws IOException {
        // Reads all rows as one block and assumes every row is as long as buf[0]. Example: 3 rows
        // of 4 bytes are read as 12 bytes, and row i is copied from b[4*i]. After a short read the
        // unfilled rows get zeros.
        byte[] b = new byte[buf.length * buf[0].length];
        int bytes = read(b);
        for(int i = 0; i < buf.length; i++) {
            System.arraycopy(b, i * buf[i].length, buf[i], 0, buf[i].length);
        }
        return bytes;
    }

    /**
     * Close file.
     */
    public void finalizer() throws IOException {
        // This is an ordinary method, not Object.finalize, so it runs only when called. Calling it
        // after close throws NullPointerException.
        close();
    }

    /**
     * Read record from stream
     *
     * @return
     * @throws IOException
     */
    public boolean readDRRecord() throws IOException {
        try {
            // The counter is advanced before the read, so a failure carries the number of the
            // failing record.
            m_RecordNumber++;
            return m_DRRecord.read(m_File);
        }
        catch(ISOFormatException ex) {
            ex.setRecord(m_RecordNumber);
            throw ex;
        }
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public ISODRRecord getDRRecord() {
        return m_DRRecord;
    }

    /**
     * Get method for the constant field
     *
     * @return
     */
    public ISODDRRecord getDDRRecord() {
        return m_DDRRecord;
    }

}
