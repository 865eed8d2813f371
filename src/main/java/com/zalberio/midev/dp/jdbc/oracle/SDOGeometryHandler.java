/*
 * Converts between the library's feature geometry values and Oracle SDO_GEOMETRY STRUCTs for JDBC
 * binding and loading. Writing goes from the attribute through OraGeometryWriter to a JGeometry,
 * which is stored as a STRUCT on the unwrapped OracleConnection. Reading goes from the STRUCT to a
 * JGeometry and then through OraGeometryReader into the attribute. The reader and writer are
 * created together, lazily, by whichever direction runs first, using that call's coordinate
 * system, and are reused afterwards. The SRID fixed at construction is the one given to the
 * writer.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.dp.jdbc.core.IJDBCCustomTypeHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.oraso.OraGeometryReader;
import com.zalberio.midev.geometry.oraso.OraGeometryWriter;
import com.zalberio.midev.geometry.oraso.OraOrdinateInfo;
import com.zalberio.midev.geometry.oraso.SafeJGeometryStore;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.dbcp.dbcp.DelegatingConnection;

public class SDOGeometryHandler implements IJDBCCustomTypeHandler<STRUCT>
{
    private static final int SQLTYPE = Types.STRUCT;
    /**
     * SRID written into outgoing geometries; it is 0 when the attribute definition yields no SRID.
     */
    private final int m_srid;
    /**
     * Stays null until the first conversion in either direction; it is always set together with
     * m_writer.
     */
    private OraGeometryReader m_reader;
    private OraGeometryWriter m_writer;

    public SDOGeometryHandler(IGeometryAttributeDefinition attributeDefinition){
        // The SRID comes from the TABLE_SRID metadata or the coordinate system; a numeric string
        // such as "1234" becomes 1234, and a non-numeric one makes Integer.parseInt throw.
        String srid = getSrid(attributeDefinition);
        m_srid = StringUtils.isNotEmpty(srid)
            ? Integer.parseInt(srid)
            : 0;
    }

    public SDOGeometryHandler(int srid){
        m_srid = srid;
    }

    public void bind(IAttributeValue attribute, PreparedStatement preparedStatement, final int paramIdx, Connection connection)
    {
        ArgumentValidator.assertNotNullReference("preparedStatement", preparedStatement);
        try {
            // A null attribute or a null value is bound as a typed SQL NULL named
            // MDSYS.SDO_GEOMETRY, because an object-type NULL needs its type name.
            if(attribute == null || attribute.isNull()){
                preparedStatement.setNull(paramIdx, SQLTYPE, "MDSYS.SDO_GEOMETRY");
            }
            else{
                preparedStatement.setObject(paramIdx, toExternalRepresentation(attribute, connection));
            }
        } catch (Exception e) {
            // SQL and conversion failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public void load(ResultSet jdbcResultSet, int index, IAttributeValue attribute, IAttributeDefinition attributeDefinition)
    {
        try {
            // A SQL NULL column yields a null STRUCT, which fromExternalRepresentation turns into
            // a null attribute.
            STRUCT sdo_geom = (STRUCT)jdbcResultSet.getObject(index);
            fromExternalRepresentation(sdo_geom, attribute, attributeDefinition);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public AttributeType getAttributeType()
    {
        return AttributeType.FEATURE_GEOMETRY;
    }

    @Override
    public STRUCT toExternalRepresentation(IAttributeValue attribute, final Connection connection)
    {
        if (attribute.isNull()){
            return null;
        } else {
            IFeatureGeometry featureGeometry = attribute.getFeatureGeometry();
            // Rectangles are written as a multipolygon.
            if(featureGeometry.getType() == GeometryType.RECTANGLE){
                featureGeometry = ((IRectangle)featureGeometry).asMultiPolygon();
            }
            // The first write creates both the reader and the writer with XY ordinates and this
            // geometry's coordinate system; later calls reuse them even for another coordinate
            // system.
            if(m_writer == null){
                initializeReaderWriter(OraOrdinateInfo.XY, featureGeometry.getCoordSys());
            }
            // Only FEATURE_GEOMETRY values are converted; any other data type throws
            // UnsupportedOperationException.
            if(attribute.getDataType() == getAttributeType()){
                try {
                    JGeometry sdo_geom = m_writer.getJGeometry(featureGeometry);
                    OracleConnection oracleConnection;
                    // Tomcat DBCP connections are unwrapped to their innermost delegate, and
                    // others through JDBC unwrap, because storing the STRUCT needs the Oracle
                    // connection.
                    if(connection instanceof DelegatingConnection){
                        oracleConnection = (OracleConnection)((DelegatingConnection)connection).getInnermostDelegate();
                    } else {
                        oracleConnection = connection.unwrap(OracleConnection.class);
                    }
                    return SafeJGeometryStore.store(sdo_geom, oracleConnection);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                throw new UnsupportedOperationException();
            }
        }
    }
    @Override
    public void fromExternalRepresentation(STRUCT externalRepresentation, IAttributeValue attribute, IAttributeDefinition attributeDefinition)
    {
        ArgumentValidator.assertNotNullReference("attribute", attribute);
        // A null STRUCT clears the attribute to null.
        if(externalRepresentation == null){
            attribute.setNull();
        }
        else{
            try {
                JGeometry sdo_geom = JGeometry.load(externalRepresentation);
                if(m_reader == null){
                    // The two-dimension check runs only while the reader is still unset; later
                    // reads skip it.
                    if(sdo_geom.getDimensions() != 2){
                        throw new UnsupportedOperationException();
                    }
                    // attributeDefinition must be a geometry attribute definition, or this cast
                    // fails.
                    IGeometryAttributeDefinition geomAttributeDefinition = (IGeometryAttributeDefinition)attributeDefinition;
                    CoordSys coordSys = geomAttributeDefinition.getSpatialInfo().getCoordSys();
                    initializeReaderWriter(OraOrdinateInfo.XY, coordSys);
                }
                attribute.setFeatureGeometry(m_reader.getFeatureGeometry(sdo_geom));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void initializeReaderWriter(OraOrdinateInfo ordinateInfo, CoordSys coordSys){
        // The reader gets the coordinate system; the writer gets the handler's SRID, and both are
        // replaced together.
        m_reader = new OraGeometryReader(new SpatialInfo(coordSys), ordinateInfo, Double.NaN, Double.NaN, Double.NaN);
        m_writer = new OraGeometryWriter(m_srid, ordinateInfo, Double.NaN, Double.NaN, Double.NaN);
    }

    private String getSrid(final IGeometryAttributeDefinition attributeDefinition)
    {
        // Delegates to OracleUtilities.getSRID, which prefers TABLE_SRID metadata over the
        // coordinate system.
        return OracleUtilities.getSRID(attributeDefinition.getSpatialInfo(), attributeDefinition);
    }
}
