/*
 * Shared helpers for the grid functions. Each fetches a GridData from the dataset and writes it
 * into the caller's result: as a double when the grid is numeric, as a string otherwise, or as
 * null when there is no value.
 */
package com.zalberio.midev.language.misql.function.grid;

import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.grid.core.GridData;
import com.zalberio.midev.grid.core.IGridFormatDataset;

final class GridValueFunctionUtils {

	private GridValueFunctionUtils() {

	}

	static void getGridValueAtPixel(final IGridFormatDataset gridFormatDataset, final int xPixel, final int yPixel, final Integer field,
			final Integer band, final AllType result) {
		GridData gridData;

		// The field and band overload runs whenever either is given, with the missing one taken as
		// 0; only when both are null does the plain overload run.
		if (field == null && band == null) {
			gridData = gridFormatDataset.getCellValue(xPixel, yPixel);
		} else {
			gridData = gridFormatDataset.getCellValue(xPixel, yPixel, field != null ? field : 0, band != null ? band : 0);
		}

		setResultValue(result, gridData, gridFormatDataset.isNumeric());
	}

	static void getGridMinValue(final IGridFormatDataset gridFormatDataset, final Integer field, final Integer band, final AllType result) {
		GridData gridData;

		if (field == null && band == null) {
			gridData = gridFormatDataset.getMinCellValue();
		} else {
			gridData = gridFormatDataset.getMinCellValue(field != null ? field : 0, band != null ? band : 0);
		}

		setResultValue(result, gridData, gridFormatDataset.isNumeric());
	}

	static void getGridMaxValue(final IGridFormatDataset gridFormatDataset, final Integer field, final Integer band, final AllType result) {
		GridData gridData;

		if (field == null && band == null) {
			gridData = gridFormatDataset.getMaxCellValue();
		} else {
			gridData = gridFormatDataset.getMaxCellValue(field != null ? field : 0, band != null ? band : 0);
		}

		setResultValue(result, gridData, gridFormatDataset.isNumeric());
	}

	private static void setResultValue(final AllType result, final GridData gridData, final boolean gridIsNumeric) {
		// A null GridData and a GridData that reports null both give a null result.
		if (gridData == null || gridData.isNull()) { // Point supplied is outside the grid or there is no data or the data for the field/band has no value
			result.setNull();
		} else {			
			final GridData.GridDataType gridDataType = gridData.getType();

			// On a numeric grid every type becomes a double, so BYTE 7 gives 7.0; otherwise it
			// becomes text, so INT 7 gives "7".
			switch (gridDataType) {
			case BYTE: { 
				if (gridIsNumeric) {
					result.setDouble(gridData.getByte());
				} else {
					result.setString(String.valueOf(gridData.getByte()));
				}
				break;
			}

			case DOUBLE: {
				if (gridIsNumeric) {
					result.setDouble(gridData.getDouble());
				} else {
					result.setString(String.valueOf(gridData.getDouble()));
				}
				break;
			}

			case INT: {
				if (gridIsNumeric) {
					result.setDouble(gridData.getInt());
				} else {
					result.setString(String.valueOf(gridData.getInt()));
				}
				break;
			}

			case STRING: {
				if (gridIsNumeric) {
					// Double.parseDouble throws NumberFormatException when a numeric grid holds
					// text that is not a number.
					result.setDouble(Double.parseDouble(gridData.getString()));
				} else {
					result.setString(gridData.getString());
				}
				break;
			}	
			// Other types leave result as it was, which still holds the last argument evaluated by
			// the caller.
			default:
				break;
			}
		}

	}
}
