package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.mapping.ILayer;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.thematics.IFeatureStyleModifier;
import com.zalberio.midev.xml.mws.ThemeLegendProperties;
import com.zalberio.midev.xml.read.IXmlReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <code>MapLegendReader</code> is used to parse the map legend from mws file
 *
 * <p>This class is a singleton. To get its instance,
 * use the method {@link MapLegendReader#getInstance() }</p>
 */
public final class MapLegendReader 
{
	// The class itself and only this class can create an instance of this class
	private static MapLegendReader m_mapLegendReader = new MapLegendReader();
	
	/**
	 * Private constructor.
	 * <p> As this class should be a singleton, it can only be instantiated once.
	 * There is a single instance of this class, which is accessed through the method
	 * {@link MapLegendReader#getInstance() }</p>
	 */
	private MapLegendReader() {}
	
	/**
 	* Return the unique instance of this class.
 	* 
 	* @return A unique MapLegendReader's instance
 	* @see MapLegendReader
	*/
	public static MapLegendReader getInstance() 
	{
		// The instance is created eagerly when the class loads.
		return m_mapLegendReader;
	}
	
	/**
	 * Parse map legend from the given instance of an <code>IXmlReader</code>
	 * @param xmlReader The xml reader. When method is called, this must be in the state of
	 * 		  reader start element. The internal implementation will leave it at 
	 * 		  the start of next sibling element
	 * @param layerList a list of <code>ILayer</code>
	 */
	public void parseMapLegend (final IXmlReader xmlReader,
								final List<ILayer> layerList)
	{
		// MapLegendSet is optional; without it the reader stays where it was and nothing changes.
		if (xmlReader.isStartElement("MapLegendSet", "http://www.zalberio.com/mxp")) 
		{
			// parse MapLegendSet element
			xmlReader.readStartElement("MapLegendSet", "http://www.zalberio.com/mxp");
			// Only the first MapLegend is read.
			if (xmlReader.isStartElement("MapLegend", "http://www.zalberio.com/mxp")) 
			{
				// parse MapLegend element
				xmlReader.readStartElement("MapLegend", "http://www.zalberio.com/mxp");
				// MapLegendTitle is skipped
				if (xmlReader.isStartElement("MapLegendTitle", "http://www.zalberio.com/mxp"))
				{
					xmlReader.skip();
				}
				// MapLegendFrame is skipped
				if (xmlReader.isStartElement("MapLegendFrame", "http://www.zalberio.com/mxp"))
				{
					xmlReader.skip();
				}
				
				if (xmlReader.isStartElement("LegendList", "http://www.zalberio.com/mxp")) 
				{
					// parse LegendList element
					parseLegendList(xmlReader, layerList);
				}
				// LegendLayout is skipped
				if (xmlReader.isStartElement("LegendLayout", "http://www.zalberio.com/mxp"))
				{
					xmlReader.skip();
				}
				
				// CartographicLegendDefaults is skipped
				if (xmlReader.isStartElement("CartographicLegendDefaults", "http://www.zalberio.com/mxp"))
				{
					xmlReader.skip();
				}
				// skip end element for MapLegend
				xmlReader.readEndElement();
			}
			// further MapLegend elements are skipped
			while (xmlReader.isStartElement())
				xmlReader.skip();
			// skip end element for MapLegendSet
			xmlReader.readEndElement();
		}
	}
    
	/**
	 * Parse LegendList element from the given instance of an <code>IXmlReader</code>.
	 * It contains theme layer reference information which will be set to the correct theme layer.
	 * @param xmlReader The xml reader. When method is called, this must be in the state of
	 * 		  reader start element. The internal implementation will leave it at 
	 * 		  the start of next sibling element
	 * @param layerList a list of <code>ILayer</code>
	 */
	private void parseLegendList(final IXmlReader xmlReader,
			                     final List<ILayer> layerList)
	{
		// parse LegendList element
		xmlReader.readStartElement("LegendList", "http://www.zalberio.com/mxp");
		// to store information for themes used in Map Legend
		final Map<String, ThemeLegendProperties> themeLegendPropertiesMap = 
			new HashMap<String,ThemeLegendProperties>();
		// Loops until the end of LegendList; each entry must be fully consumed by the call below.
		while (xmlReader.isStartElement()) 
		{
			final ThemeLegendProperties themeLegendProperties  =
				parseThemeLegendProperties(xmlReader); 
			// If two entries share a ref, the later one replaces the earlier.
			if (themeLegendProperties != null) 
				themeLegendPropertiesMap.put(themeLegendProperties.getRefId(), themeLegendProperties);       
		}
		// read legend list end element
		xmlReader.readEndElement();
		// set legend row order to each theme layer from map legend information
		setLegendRowOrder(layerList, themeLegendPropertiesMap);
	}
	
	/**
	 * Parse <code>ThemeLegendProperties</code> of a theme layer in order to
	 * set the legend row order for this theme layer
	 * @param xmlReader The xml reader. When method is called, this must be in the state of
	 * 		  reader start element. The internal implementation will leave it at 
	 * 		  the start of next sibling element
	 * @return A <code>ThemeLegendProperties</code>
	 * @see ThemeLegendProperties
	 */
	private ThemeLegendProperties parseThemeLegendProperties (final IXmlReader xmlReader)
	{
		// create ThemeLegendProperties object to store informations of theme legend settings
		final ThemeLegendProperties themeLegendProperties = new ThemeLegendProperties();
		// Missing ref gives a null key, which HashMap allows.
		themeLegendProperties.setRefId(xmlReader.getAttribute("ref"));
		// A missing rowOrder attribute fails with NullPointerException on the equals check below.
		final String rowOrder = xmlReader.getAttribute("rowOrder");
		// if not set as ascending or descending, the user defined their own order
		// which is parsed as well; each value is separated by a space
		if (rowOrder.equals("ascending") || rowOrder.equals("descending"))
			themeLegendProperties.setIsAscending(rowOrder.equals("ascending"));
		else
		{
			// Example: "2 0 1" gives [2, 0, 1]; any non-integer token fails in
			// createCustomOrderList.
			final String[] binIdxArray = rowOrder.split(" ");
			themeLegendProperties.setCustomOrderList(createCustomOrderList(binIdxArray));
		}
		// Skips the rest of the element so the reader moves to the next sibling.
		xmlReader.skip();
		return themeLegendProperties;
	}
	
	/**
	 * This method is to search a <code>ILayer</code> for theme layer
	 * and then set the legend row order for a theme layer if there is one
	 * @param layerList a list of <code>ILayer</code>
	 * @param themeLegendPropertiesMap a set of legend for the whole map 
	 */
	private void setLegendRowOrder(final List<ILayer> layerList,
			                       final Map<String, ThemeLegendProperties> themeLegendPropertiesMap)
	{
		// search top level ILayer
		for (ILayer layer : layerList)
		{
			// if layer is IFeatureLayer, then set legend row order to each IFeatureStyleModifier
			if (layer instanceof IFeatureLayer)
			{
				// Only top-level layers are searched; layers inside groups get no legend order.
				final IFeatureLayer featureLayer = (IFeatureLayer) layer;
				// for FeatureStyleModifier within layer
				UniqueIDCollection<IFeatureStyleModifier> styleModifierList =
					featureLayer.getFeatureStyleModifierList();
				// Feature layers are checked for modifier matches and then also for a match on the
				// layer itself.
				setLegendRowOrderForStyleModifier(styleModifierList, themeLegendPropertiesMap);
		    }
			// set the legend row order for theme layer within ILayer
			ThemeLegendProperties themeLegendProperties =
				themeLegendPropertiesMap.get(layer.getRefId());
			// Layers whose ref id has no legend entry keep their existing order.
			if (themeLegendProperties != null)
				layer.setLegendRowOrder(createLegendRowOrder(themeLegendProperties));
		}
	}
	
	/**
	 * This method is to search a <code>UniqueIDCollection</code>
	 * for theme layer.
	 * @param styleModifierList a list of <code>IFeatureStyleModifier</code>
	 * @param themeLegendPropertiesMap a set of legend for the whole map
	 */
	private void setLegendRowOrderForStyleModifier(final UniqueIDCollection<IFeatureStyleModifier> styleModifierList,
			                                       final Map<String, ThemeLegendProperties> themeLegendPropertiesMap)
	{
		// search FeatureStyleModifier within layer
		// set the legend row order for theme layer within styleModifierList
		for (IFeatureStyleModifier styleModifier : styleModifierList)
		{
			ThemeLegendProperties themeLegendProperties =
				themeLegendPropertiesMap.get(styleModifier.getRefId());
			// Modifiers with no matching legend entry are left as they are.
			if (themeLegendProperties != null)
				styleModifier.setLegendRowOrder(createLegendRowOrder(themeLegendProperties));
		}
	}
	
	/**
	 * Create LegendRowOrder from the given <code>ThemeLegendProperties</code>
	 * @param themeLegendProperties a list of theme legend feature row order settings
	 * @return LegendRowOrder
	 * @see LegendRowOrder
	 * @see ThemeLegendProperties
	 */
	private LegendRowOrder createLegendRowOrder(final ThemeLegendProperties themeLegendProperties)
	{
		final LegendRowOrder legendRowOrder = new LegendRowOrder();
		// A custom list takes priority; the ascending flag is used only without one.
		if (themeLegendProperties.getCustomOrderList() == null)
			legendRowOrder.setIsAscending(themeLegendProperties.isAscending());    
		else
			legendRowOrder.setCustomOrder(themeLegendProperties.getCustomOrderList());
		return legendRowOrder;
	}
	
	/**
	 * Create customOrderList for a theme layer from an string array
	 * @param binIdxArray a index for bin list
	 * @return a list of <code>Integer</code>
	 */
	private List<Integer> createCustomOrderList(final String[] binIdxArray)
	{
		final List<Integer> binIdxList = new ArrayList<Integer>();
		for (String binIndex : binIdxArray)
		{
			// A bad token throws NumberFormatException; spaces repeated in a row give empty
			// tokens, which also throw.
			binIdxList.add(Integer.parseInt(binIndex));
		}
		return binIdxList;
	}
}
