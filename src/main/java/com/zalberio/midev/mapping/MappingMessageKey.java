package com.zalberio.midev.mapping;

/**
 * Container class for message keys to be used in the instantiation of <tt>MappingRuntimeException</tt>s.
 * <p/>
 * The message keys specified here are those that can be thrown by interfaces exposed in the <tt>mapping</tt>
 * package of Mapping. It is not recommended that this be used in the general project.
 */
public class MappingMessageKey
{
	/**
	 * The values are resource bundle keys; renaming one breaks the lookup of its message, and the
	 * key text is then shown in its place.
	 */
	public static final String UNKNOWN_PATH_ITERATOR_COMMAND = "MapEx_UnknownPathIteratorCommand";

	public static final String NO_GEOMETRY_COLUMN_IN_TABLE = "MapEx_TableNoGeometryColumn";

	public static final String SAME_ALIAS_EXISTS = "MapEx_SameAliasExists";

	public static final String HAS_ANOTHER_PARENT = "MapEx_HasAnotherParent";

	public static final String TWO_PARAMETERS_NULL = "MapEx_TwoParametersNull";

	public static final String UNKNOWN_ILAYER = "MapEx_Unknown_ILayer";

	public static final String UNKNOWN_SPREAD_METHOD = "MapEx_UnknownSpreadMethod";

	public static final String UNABLE_TO_PLACE_TEXT_ALONG_PATH = "MapEx_UnableToPlaceTextAlongPath";

	public static final String UNABLE_TO_PLACE_NON_TEXT_ALONG_PATH = "MapEx_UnableToPlaceNonTextAlongPath";

	public static final String INVALID_ATTRIBUTE_TYPE = "MapEx_InvalidAttributeType";

	public static final String EXPRESSION_CAN_NOT_BE_FOUND = "MapEx_ExpressionCannotBeFound";

	public static final String ONLY_CORRECT_INDIVIDUAL_VALUE_TYPE_IS_ALLOWED = "MapEx_OnlyCorrectIndividualValueTypeIsAllowed";

	public static final String UNSUPPORTED_TYPE_FOR_RANGE_THEME = "MapEx_UnsupportedTypeForRangedTheme";

	public static final String ERROR_RENDERING_RASTER = "MapEx_ErrorRenderingRaster";

    public static final String INVALID_RASTER_COORDSYS = "MapEx_InvalidRasterCoordSys";

    public static final String INVALID_PAINT_OBJECT = "MapEx_InvalidPaintObject";

    public static final String UNABLE_TO_CREATE_RASTER_ICON = "MapEx_UnableToCreateRasterIcon";

}
