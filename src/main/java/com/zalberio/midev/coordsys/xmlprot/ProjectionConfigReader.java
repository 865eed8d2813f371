package com.zalberio.midev.coordsys.xmlprot;

import static com.zalberio.midev.coordsys.xmlprot.Constants.*;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.projection.IProjectionFactory;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderException;

import org.slf4j.LoggerFactory;

/**
 * A reader for reading from a valid projection config xml file.
 */
public class ProjectionConfigReader {

    /**
     * Prevent instantiation as this is a utility class.
     */
    private ProjectionConfigReader() {

    }

    /**
     * Reads projection factories from <tt>reader</tt>, instantiates them, and
     * stores each projection factory in <tt>factory</tt>.
     * @param reader The open reader to read from.
     * @param factory The storage for each projection factory.
     */
    public static void read(IXmlReader reader, CoordSysFactory factory) throws XmlReaderException {
        // ProjectionSet is required inside ProjectionConfig and holds zero or more Projection
        // elements. Nothing else may follow it before the closing tag.
        reader.readStartElement(PROJECTION_CONFIG, COORD_SYS_NAMESPACE);
        reader.readStartElement(PROJECTION_SET, COORD_SYS_NAMESPACE);
        while (reader.isStartElement(PROJECTION, COORD_SYS_NAMESPACE)) {
            // readProjection returns null when the class cannot be loaded, so null is passed to
            // factory.add in that case.
            factory.add(readProjection(reader));
        }
        reader.readEndElement();
        reader.readEndElement();
    }

    /**
     * Reads a single Projection factory class name from <tt>reader</tt> and instantiates an instance of
     * it to return.
     * @param reader The open reader to read from
     * @return An instance of the class specified in the file, or null if it could not be loaded.
     */
    private static IProjectionFactory readProjection(IXmlReader reader) throws XmlReaderException {
        IProjectionFactory result = null;
        reader.readStartElement(PROJECTION, COORD_SYS_NAMESPACE);
        String projectionFactoryString = reader.readElementString(PROJECTION_FACTORY_STRING, COORD_SYS_NAMESPACE);
        try {
            // Needs a public no-argument constructor on a class visible to this class's loader.
            // Class.newInstance also passes on checked exceptions thrown by that constructor.
            result = (IProjectionFactory) (Class.forName(projectionFactoryString)).newInstance();
        } catch (Exception exception) {
            LoggerFactory.getLogger(ProjectionConfigReader.class).error("Unable to load projection.", exception);
        }
        reader.readEndElement();
        return result;
    }

}
