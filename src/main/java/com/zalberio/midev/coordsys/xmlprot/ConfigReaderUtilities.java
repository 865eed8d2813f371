package com.zalberio.midev.coordsys.xmlprot;

import static com.zalberio.midev.coordsys.xmlprot.Constants.*;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderException;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for reading elements common to the coordsys and projection
 * configuration files.
 */
public class ConfigReaderUtilities {

    /**
     * Constructor. Private as this is a static utility only class.
     */
    private ConfigReaderUtilities() {

    }

    /**
     * Reads the CodeSet element from <tt>reader</tt> and returns it.
     * @param reader The reader to obtain the CodeSet from.
     * @return The CodeSet read.
     */
    public static CodeSet readCodeSet(IXmlReader reader) throws XmlReaderException {
        // Codes are kept in document order; an empty CodeSet element yields a CodeSet with no
        // codes.
        List<Code> result = new ArrayList<Code>();
        reader.readStartElement(CODE_SET, COORD_SYS_NAMESPACE);
        while (reader.isStartElement(CODE, COORD_SYS_NAMESPACE)) {
            // The attribute must be read before readElementString, which consumes the Code element
            // and moves past its attributes.
            String codeSpace = reader.getAttribute(CODE_SPACE);
            String code = reader.readElementString(CODE, COORD_SYS_NAMESPACE);
            // Only the code text is trimmed here, unlike readCode, so surrounding whitespace in a
            // CodeSet never reaches the stored code.
            result.add(new Code(codeSpace, code.trim()));
        }
        reader.readEndElement();
        return new CodeSet(result);
    }

    /**
     * Reads the Code element from <tt>reader</tt> and returns it.
     * @param reader The reader to obtain the Code from.
     * @return The Code read.
     */
    public static Code readCode(IXmlReader reader) throws XmlReaderException {
        // Expects the reader to be positioned on a Code start element; the code text is returned
        // untrimmed.
        String codeSpace = reader.getAttribute(CODE_SPACE);
        String code = reader.readElementString(CODE, COORD_SYS_NAMESPACE);
        return new Code(codeSpace, code);
    }

}
