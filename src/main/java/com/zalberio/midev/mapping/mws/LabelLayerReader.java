/*
 * Reads one LabelLayer element from an IXmlReader and builds a LabelLayer from it. Common layer
 * attributes are read first, then the start tag is consumed. After that come an optional local
 * ConnectionSet, the visibility data, a skipped display-conditions block and the LabelSourceList,
 * in that fixed order. Each label source is handed to a LabelSourceReader bound to whichever data
 * source set applies, and sources it returns as null are dropped. The working directory and table
 * depot are used only when the layer declares its own connections.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.labeling.IFeatureLabelSource;
import com.zalberio.midev.mapping.labeling.LabelLayer;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.xml.mws.DataSourceDefinitionSet;
import com.zalberio.midev.xml.read.IXmlReader;

import java.io.File;

/** Parses a LabelLayer DOM into a LabelLayer. */
public final class LabelLayerReader
{
   private final File m_workingDir;
   private final DataSourceDefinitionSet m_dataSourceDefinitionSet;
   private final TableDepot m_tableDepot;

   public LabelLayerReader( final File workingDir,
                            final TableDepot tableDepot,
                            final DataSourceDefinitionSet dataSourceDefinitionSet )
   {
      m_workingDir = workingDir;
      m_dataSourceDefinitionSet = dataSourceDefinitionSet;
      m_tableDepot = tableDepot;
   }

   /**
    * @param reader an XmlReader
    * @return A new LabelLayer
    */
   public LabelLayer parseLabelLayer( final IXmlReader reader )
   {
      // Attributes are taken from the LabelLayer start tag before readStartElement moves past it,
      // so this call must come first.
      final CommonLayerProperties commonLayerProperties = CommonReader.parseCommonLayerAttributes( reader );
      reader.readStartElement( "LabelLayer", "http://www.zalberio.com/mxp" );

      final DataSourceDefinitionSet dataSourceDefinitionSet;
      // A ConnectionSet inside the layer replaces the constructor's set for this layer only;
      // without one, the shared set is used.
      if ( reader.isStartElement( "ConnectionSet", "http://www.zalberio.com/mxp" ) )
      {
         dataSourceDefinitionSet = MapReader.parseDataSourceDefinitionSet( reader, m_tableDepot, m_workingDir );
      }
      else
      {
         dataSourceDefinitionSet = m_dataSourceDefinitionSet;
      }

      final LabelSourceReader labelSourceReader = new LabelSourceReader( dataSourceDefinitionSet );

      final VisibilityProperties visibilityProperties = CommonReader.parseVisibility( reader );

      // Display conditions are consumed and discarded so that the reader reaches LabelSourceList.
      if ( reader.isStartElement( "LayerDisplayConditionsSet" ) )
      {
         reader.skip();
      }

      final LabelLayer result = new LabelLayer();
      result.setDescription( commonLayerProperties.getName() );
      // With no visibility data, the LabelLayer keeps its default renderable flag and has no
      // constraints added.
      if ( visibilityProperties != null )
      {
         result.setRenderable( visibilityProperties.isVisible() );
         if ( visibilityProperties.getVisibilityConstraint() != null )
         {
            result.getVisibilityConstraints().add( visibilityProperties.getVisibilityConstraint() );
         }
      }


      reader.readStartElement( "LabelSourceList", "http://www.zalberio.com/mxp" );
      // Loops while the next node is any start element, so every child of LabelSourceList goes to
      // parseLabelSource; each call must consume its element or the loop never ends.
      while ( reader.isStartElement() )
      {
         final IFeatureLabelSource labelSource = labelSourceReader.parseLabelSource( reader );
         if (labelSource != null)
            result.getLabelSources().add( labelSource );
      }

      // The first call closes LabelSourceList and the second closes LabelLayer.
      reader.readEndElement();
      reader.readEndElement();
      return result;
   }

}
