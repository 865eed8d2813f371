/*
 * Exposes a native raster library to Java through JNA direct mapping, where each public static
 * native method is bound to the library function of the same name. On first use of the class, the
 * static initializer reads the library directory from a system property and adds it to JNA's
 * search path for the library name. It then loads the library and registers the methods, so a
 * failure at any step stops class initialization. Results come back through ByReference arguments,
 * read with getValue() after a call, and through the int or boolean return value, which is passed
 * through unchanged. Raster handles travel as plain long values. Builder, render and legend
 * handles travel as ByReference objects, so the native side receives the address of their slot.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.ByteByReference;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.FloatByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class has only static members, and its first use runs the static initializer below. If that
 * initializer throws, the first access raises ExceptionInInitializerError, every later access
 * raises NoClassDefFoundError, and the bindings cannot be used for the rest of the JVM's life.
 */
@SuppressWarnings("unused")
public final class MRRLibrary {

	/**
	 * Static initializers run in textual order, so this field must stay above the static block.
	 * Moved below it, LOG would still be null when addDLLSearchPath logs, and class initialization
	 * would fail with a NullPointerException.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(MRRLibrary.class);

/// JNA bindings for the MI Raster API native library.
/// The library directory is taken from the system property named by MRR_LIB_SEARCH_PATH.

	private static final String MRR_LIB_SEARCH_PATH = "com.pb.midev.raster.mrr.native.dir";
	
	/**
	 * JNA turns this bare name into the platform file name: MIRasterAPIRT.dll on Windows,
	 * libMIRasterAPIRT.so on Linux and libMIRasterAPIRT.dylib on macOS. It is also the key under
	 * which the search directory is registered, so both uses must stay identical.
	 */
	private static final String MRR_LIB = "MIRasterAPIRT";

	static {
		// Must run before getInstance. JNA consults the search paths registered for a library name
		// only while it is loading that library, and it caches the loaded instance, so a path
		// added later has no effect.
		addDLLSearchPath();
		// Native.register binds every native method of the calling class to the symbol of the same
		// name in the given library. A declared name that the library does not export makes
		// registration fail, which aborts class initialization.
		Native.register(NativeLibrary.getInstance(MRR_LIB));

		// Reached only if the directory was set, the library loaded and every declaration below
		// was bound.
		LOG.debug("MRR library loaded successfully");
	}
	
	/**
	 * Reads the directory once per class initialization and registers it only for MRR_LIB, so
	 * other libraries loaded through JNA are not affected. A null property is the only case
	 * rejected here; whether the directory actually holds the library shows up only at the
	 * getInstance call.
	 */
	private static void addDLLSearchPath() {
		String dllSearchPath = System.getProperty(MRR_LIB_SEARCH_PATH);
		// Logged before the null check, so a missing property still leaves a trace; SLF4J renders
		// the absent value as "null".
		LOG.debug(MRR_LIB_SEARCH_PATH + " property set to: {}", dllSearchPath);
		
		if (dllSearchPath == null) {
			// A RuntimeException thrown from here escapes the static initializer and surfaces to
			// the first caller as ExceptionInInitializerError with this message as its cause.
			throw new RuntimeException(
					"'" + MRR_LIB_SEARCH_PATH + "' property cannot be null. This property should contain " +
					"path to the directory containing MRR and its dependant libraries." 
					);
		}
		
		// The directory is added to, not substituted for, JNA's other search locations such as
		// jna.library.path and the system loader path.
		NativeLibrary.addSearchPath(MRR_LIB, dllSearchPath);
	}

/// 
/// Raster module
///

	
public static native int MIR_SetCacheSize(
	long cacheSize 
	); 
 
/**
 * A Java byte is a signed 8-bit value, so the limit must fit -128..127. A wanted value of 200 has
 * to be passed as (byte) 200, which is -56 in Java; the native side receives the bit pattern 0xC8.
 */
public static native int MIR_SetOpenQualityLimit(
	int type, 
	byte limit 
	);  

/**
 * JNA copies a WString into temporary native memory as a null-terminated wide-character string.
 * wchar_t is 2 bytes on Windows and 4 on most Unix systems, and JNA encodes to match the platform.
 */
public static native int MIR_VerifyRaster(
	WString fileName 
	); 
 
/**
 * rasterHandle is an 8-byte native slot. After the call, getValue() reads what the library wrote
 * there. The long-typed rasterHandle parameters of the functions below take such a value by value,
 * not the LongByReference itself.
 */
public static native int MIR_OpenRasterReadOnly(
	WString fileName, 
	LongByReference rasterHandle , 
	int generateIndex, 
	int updatePriority, 
	long options 
	); 
 
/**
 * Follows the same out-slot pattern as MIR_OpenRasterReadOnly. A fresh LongByReference() starts at
 * 0, so reading it after a call that wrote nothing yields 0.
 */
public static native int MIR_OpenRasterEditCell(
	WString fileName, 
	LongByReference rasterHandle, 
	long options 
	); 
 
/**
 * exportSource and rasterOptions are passed as 64-bit values, and levelCount as a 32-bit value;
 * only rasterHandle is written back.
 */
public static native int MIR_CreateRaster(
	LongByReference rasterHandle, 
	WString layerName, 
	WString algorithmString, 
	long exportSource, 
	int levelCount, 
	long rasterOptions 
	);
 
/**
 * The handle goes in by value, while InError is a 4-byte slot that the native side can write to.
 */
public static native int MIR_CloseRaster(
	long rasterHandle, 
	IntByReference InError, 
	long writeErrors 
	);  

/**
 * new IntByReference() starts at 0, so a caller can tell whether the slot was written only by
 * comparing against that default or by checking the return value.
 */
public static native int MIR_GetFieldCount(
	long rasterHandle, 
	IntByReference fieldCount 
	);  

/**
 * The slot receives a native address. JNA neither copies nor frees memory behind a pointer
 * returned this way, so its lifetime is decided on the native side.
 */
public static native int MIR_GetFieldName(
	long rasterHandle, 
	int fieldID, 
	PointerByReference fieldName  
	);
	
	
public static native int MIR_GetFieldType(
	long rasterHandle, 
	int fieldID, 
	IntByReference fieldType 
	);

/**
 * The wrapper class fixes the slot width: 8 bytes here, 4 bytes for the IntByReference field count
 * above. The native side writes as many bytes as its own signature says.
 */
public static native int MIR_GetFieldBandCount(
	long rasterHandle, 
	int fieldID, 
	LongByReference bandCount 
	);	
	
public static native int MIR_GetBandType(
	long rasterHandle, 
	int LevelID, 
	int bandID, 
	IntByReference bandType 
	); 
	
public static native int MIR_GetBandDataType(
	long rasterHandle, 
	int fieldID, 
	int bandID, 
	IntByReference bandDataType 
	);
	
public static native int MIR_GetBandName(
	long rasterHandle, 
	int fieldID, 
	int bandID, 
	PointerByReference bandName
	);
	
/**
 * The class-table functions are indexed by a level ID passed by value, while counts and IDs come
 * back through separate slots.
 */
public static native int MIR_ClassTableGetFieldCount(
	long rasterHandle, 
	int levelID, 
	IntByReference fieldCount 
	);
	
public static native int MIR_ClassTableGetFieldName(
	long rasterHandle, 
	int levelID, 
	int fieldID, 
	PointerByReference fieldName
	);
	
public static native int MIR_ClassTableGetFieldDataType(
	long rasterHandle, 
	int levelID, 
	int fieldID, 
	LongByReference bandCount 
	);
	
public static native int MIR_ClassTableFindField(
	long rasterHandle, 
	int bandID, 
	int levelID, 
	IntByReference fieldID 
	);
	
public static native int MIR_ClassTableFindBand(
	long rasterHandle, 
	int levelID, 
	int bandID, 
	IntByReference fieldID 
	);
	
public static native int MIR_ClassTableMapFieldToBand(
	long rasterHandle, 
	int levelID, 
	int bandID, 
	IntByReference fieldID 
	);
	
public static native int MIR_ClassTableGetRecordCount(
	long rasterHandle, 
	int levelID, 
	LongByReference recordCount 
	);				    
        
/**
 * recordIndex and fieldID go in by value. data receives an address, size a 4-byte value and type
 * an 8-byte value, each read with getValue() after the call.
 */
public static native int MIR_ClassTableGetRecord(
	long rasterHandle, 
	int levelID, 
	int recordIndex, 
	int fieldID, 
	PointerByReference data , 
	IntByReference size , 
	LongByReference type  
	);
    
/**
 * Each DoubleByReference is an 8-byte slot holding a C double.
 */
public static native int MIR_GetTileCoordOrigin(
	long rasterHandle, 
	int levelID, 
	DoubleByReference tileX, 
	DoubleByReference tileY 
	);  
	
/**
 * coordSysID is passed as a 64-bit value, while levelID is 32-bit.
 */
public static native int MIR_GetCellSize(
	long rasterHandle, 
	int levelID, 
	long coordSysID, 
	DoubleByReference cellWidth, 
	DoubleByReference cellHeight  
	);

/**
 * Each of the four bounds needs its own LongByReference. Passing one instance twice gives the
 * native side the same address for both, so the later write overwrites the earlier one.
 */
public static native int MIR_GetCellRange(
	long rasterHandle, 
	int levelID, 
	long coordSysID, 
	LongByReference minRow, 
	LongByReference minCol, 
	LongByReference maxRow, 
	LongByReference maxCol  
	);

public static native int MIR_GetCellExtent(
	long rasterHandle, 
	int levelID, 
	long coordSysID, 
	LongByReference rowCount, 
	LongByReference colCount 
	);
	 
public static native int MIR_GetCellOffsetFromSource(
	long rasterHandle, 
	int levelID, 
	long coordSysID, 
	int coordSourceID, 
	LongByReference rowOffset, 
	LongByReference colOffset 
	);
	  
/**
 * Same outputs as MIR_GetCellRange but with no level argument.
 */
public static native int MIR_GetRasterCellRange(
	long rasterHandle, 
	long coordSysID, 
	LongByReference minRow, 
	LongByReference minCol, 
	LongByReference maxRow, 
	LongByReference maxCol 
	);  

public static native int MIR_GetCellCoordOrigin(
	long rasterHandle, 
	int levelID, 
	long coordSysID, 
	DoubleByReference lowerX, 
	DoubleByReference lowerY 
	);
	  
public static native int MIR_GetGridCellRange(
	long rasterHandle, 
	int levelID, 
	long coordSysID, 
	LongByReference minRow, 
	LongByReference minCol, 
	LongByReference maxRow, 
	LongByReference maxCol 
	);    
	
public static native int MIR_GetGridCellExtent(
	long rasterHandle, 
	int levelID, 
	long coordSysID, 
	LongByReference rowCount, 
	LongByReference colCount 
	);
	    
public static native int MIR_GetGridCoordOrigin(
	long rasterHandle, 
	int levelID, 
	long coordSysID, 
	DoubleByReference lowerX, 
	DoubleByReference lowerY 
	);
	  
/**
 * The three level IDs go in by value, and each of the four row and column values is an 8-byte
 * slot.
 */
public static native int MIR_ConvertCellToCell(
	long rasterHandle, 
	int fromLevelID, 
	int fromActualLevelID, 
	int toLevelID, 
	LongByReference toRow, 
	LongByReference toCol, 
	LongByReference toActualRow , 
	LongByReference toActualCol 
	); 
    
/**
 * cellRow and cellCol go in by value here, while the tile position and offsets come back through
 * four 8-byte slots.
 */
public static native int MIR_ConvertCellToTile(
	long rasterHandle, 
	int cellLevelID, 
	long cellRow, 
	long cellCol, 
	LongByReference tileRow, 
	LongByReference tileCol, 
	LongByReference offsetRow, 
	LongByReference offsetCol 
	);
	    
public static native int MIR_ConvertTileToCell(
	long rasterHandle, 
	int cellLevelID, 
	long tileRow, 
	long tileCol, 
	LongByReference cellRow, 
	LongByReference cellCol, 
	LongByReference offsetRow, 
	LongByReference offsetCol 
	);
	    
/**
 * All four row and column values are slots, so each native call sees their addresses. Any value
 * the caller puts in a slot before the call is visible to the native side, and any slot can be
 * written.
 */
public static native int MIR_ConvertCellToGrid(
	long rasterHandle, 
	int cellLevelID, 
	long coordSysID, 
	LongByReference cellRow, 
	LongByReference cellCol, 
	LongByReference gridRow, 
	LongByReference gridCol 
	); 
    
public static native int MIR_ConvertGridToCell(
	long rasterHandle, 
	int gridLevelID, 
	long coordSysID, 
	LongByReference gridRow, 
	LongByReference gridCol, 
	LongByReference cellRow, 
	LongByReference cellCol 
	);
    
/**
 * Positions here are doubles in 8-byte slots, not longs as in the cell and grid conversions above.
 */
public static native int MIR_ConvertCellToWorld(
	long rasterHandle, 
	int cellLevelID, 
	long coordSysID, 
	DoubleByReference cellX, 
	DoubleByReference cellY, 
	DoubleByReference worldX, 
	DoubleByReference worldY 
	);
  
public static native int MIR_ConvertWorldToCell(
	long rasterHandle, 
	int cellLevelID, 
	long coordSysID, 
	DoubleByReference worldX, 
	DoubleByReference worldY, 
	DoubleByReference cellX, 
	DoubleByReference cellY 
	);
	 
public static native int MIR_ConvertGridToWorld(
	long rasterHandle, 
	int gridLevelID, 
	long coordSysID, 
	DoubleByReference gridX, 
	DoubleByReference gridY, 
	DoubleByReference worldX, 
	DoubleByReference worldY 
	);
	 
public static native int MIR_ConvertWorldToGrid(
	long rasterHandle, 
	int gridLevelID, 
	long coordSysID, 
	DoubleByReference worldX, 
	DoubleByReference worldY, 
	DoubleByReference gridX, 
	DoubleByReference gridY 
	);
	  
/**
 * Takes a file name instead of a handle and writes an 8-byte value into rasterInfo. That value has
 * the type MIR_ReleaseRasterInfo accepts by value.
 */
public static native int MIR_GetInfo(
	WString fileName, 
	LongByReference rasterInfo, 
	long options 
	);
	 
/**
 * Same output shape as MIR_GetInfo, but for a raster already referenced by its handle.
 */
public static native int MIR_GetOpenInfo(
	long rasterHandle, 
	LongByReference rasterInfo, 
	long options 
	);
	  
/**
 * Unlike MIR_GetInfo, rasterInfo here is a pointer-sized slot receiving a native address.
 */
public static native int MIR_RasterInfo(
	long rasterHandle, 
	PointerByReference rasterInfo 
	);
  
/**
 * Has no out-argument, so whatever it reports comes back only in the int return.
 */
public static native int MIR_InfoFieldCount(
	long rasterHandle  
	);
   
public static native int MIR_FieldInfo(
	long rasterHandle, 
	int fieldID, 
	PointerByReference fieldInfo 
	); 
    
public static native int MIR_InfoBandCount(
	long rasterHandle, 
	int fieldID 
	);
    
public static native int MIR_BandInfo(
	long rasterHandle, 
	int fieldID, 
	int bandID, 
	PointerByReference bandInfo 
	);
    
/**
 * bandID is a 64-bit value here, while MIR_BandInfo above takes it as 32-bit.
 */
public static native int MIR_InfoLevelCount(
	long rasterHandle, 
	int fieldID, 
	long bandID 
	);
    
public static native int MIR_LevelInfo(
	long rasterHandle, 
	int fieldID, 
	long bandID, 
	int levelID, 
	PointerByReference levelInfo 
	);
    
/**
 * Needs no handle: the answer depends only on the int data type code.
 */
public static native int MIR_DataTypeSizeInBits(
	int dataType  
	); 
    
public static native int MIR_DataTypeSizeInBytes(
	int dataType  
	); 
    
/**
 * The only binding declared void, so its single output is the address written into errorText.
 */
public static native void MIR_GetErrorText(
	int errorID, 
	PointerByReference errorText 
	); 
     
public static native int MIR_GetGHXFilename(
	long rasterHandle, 
	PointerByReference ghxFileName 
	);
     
public static native int MIR_GetGHXFilePath(
	long rasterHandle, 
	PointerByReference ghxFilePath 
	);  
     
/**
 * Reads from a file name, not a raster handle, and writes two 4-byte results.
 */
public static native int MIR_GetGHXFieldBandId(
	WString GHXFilename, 
	IntByReference fieldID, 
	IntByReference bandID  
	);
      
/**
 * Takes no arguments and shares no state with the Java side.
 */
public static native int MIR_BeginLogging(
	  
	);
     
public static native int MIR_EndLogging(
	  
	);	    
       
/**
 * The render handle lives in a pointer-sized slot. Later render calls take the PointerByReference
 * itself, so they receive the slot's address, and the same instance must be kept and passed on.
 */
public static native int MIR_Render_CreateGHX(
	PointerByReference render, 
	PointerByReference renderInfo, 
	WString filename 
	);
     
/**
 * type and bandCount are 4-byte slots next to the two pointer slots.
 */
public static native int MIR_Render_CreateDefault(
	PointerByReference render, 
	PointerByReference renderInfo, 
	WString filename, 
	IntByReference type, 
	IntByReference bandCount 
	);
      
public static native int MIR_Render_CreateAlgorithm(
	PointerByReference render, 
	PointerByReference renderInfo, 
	WString algorithmAsStream 
	);
      
/**
 * A Java String is converted to a null-terminated char string in JNA's default encoding, taken
 * from the jna.encoding property or else the platform default. The WString variants pass wide
 * characters instead.
 */
public static native int MIR_Render_CreateAlgorithmS(
	PointerByReference render, 
	PointerByReference renderInfo, 
	String algorithmAsStream 
	);
     
public static native int MIR_Render_CreateAlgorithmWS(
	PointerByReference render, 
	PointerByReference renderInfo, 
	WString algorithmAsStream 
	);
      
/**
 * Takes the PointerByReference from a create call, not the pointer inside it, so the native side
 * gets a pointer to the handle.
 */
public static native int MIR_Render_GetExtent(
	PointerByReference render, 
	DoubleByReference lowerX, 
	DoubleByReference lowerY, 
	DoubleByReference upperX, 
	DoubleByReference upperY 
	);
	  
/**
 * viewWidth and viewHeight are 8-byte slots and the extent is four double slots. transactionId and
 * dataChunkSize go in by value, and dataBuffer and progress are pointer slots.
 */
public static native int MIR_Render_GetScene(
	PointerByReference render, 
	PointerByReference renderInfo, 
	LongByReference viewWidth, 
	LongByReference viewHeight, 
	DoubleByReference lowerX, 
	DoubleByReference lowerY, 
	DoubleByReference upperX, 
	DoubleByReference upperY, 
	int transactionId, 
	PointerByReference dataBuffer, 
	PointerByReference progress, 
	int dataChunkSize 
	);
	   
/**
 * Receives the same PointerByReference passed to the create and render calls.
 */
public static native int MIR_Render_Destroy(
	PointerByReference render  
	);
          
/**
 * Opens no builder: all seven results come back through 4-byte slots from a file name alone.
 */
public static native int MIR_AlgBld_DefaultInfo(
	WString filename, 
	IntByReference dataType, 
	IntByReference bandCount, 
	IntByReference bitDepth, 
	IntByReference algorithmType, 
	IntByReference fieldCount, 
	IntByReference levelCount, 
	IntByReference rasterType 
	);  
     
/**
 * Builder and algorithm handles are 8-byte slots whose addresses, not values, reach every
 * MIR_AlgBld call. The same two LongByReference instances therefore have to be carried from this
 * call through to MIR_AlgBld_Destroy.
 */
public static native int MIR_AlgBld_Create(
	LongByReference algBuilderHandle, 
	LongByReference algorithmHandle   
	);
    
public static native int MIR_AlgBld_CreateDefault(
	LongByReference algBuilderHandle, 
	LongByReference algorithmHandle,   
	WString filename 
	); 
      
/**
 * Both overloads bind to the same exported symbol. JNA passes exactly the declared arguments,
 * three here and five in this form.
 */
public static native int MIR_AlgBld_CreateDefault(
	LongByReference algBuilderHandle,
	LongByReference algorithmHandle,   
	WString filename, 
	IntByReference algType, 
	IntByReference levels 
	);
    
public static native int MIR_AlgBld_CreateGHX(
	LongByReference algBuilderHandle, 
	LongByReference algorithmHandle,  
	WString filename  
	);
   
public static native int MIR_AlgBld_SetAlgorithmFile(
	LongByReference algBuilderHandle, 
	LongByReference algorithmHandle,  
	WString filename  
	);
  
/**
 * Takes a raw Pointer, so the caller supplies native memory, for example a com.sun.jna.Memory, and
 * decides its bytes and terminator.
 */
public static native int MIR_AlgBld_SetAlgorithmStr(
	LongByReference algBuilderHandle, 
	LongByReference algorithmHandle,  
	Pointer str  
	);
   
public static native int MIR_AlgBld_SetAlgorithmWStr(
	LongByReference algBuilderHandle, 
	LongByReference algorithmHandle,  
	WString wstr  
	);
   
public static native int MIR_AlgBld_GetAlgorithmFile(
	LongByReference algBuilderHandle, 
	LongByReference algorithmHandle,  
	WString filename  
	);
  
/**
 * Both this and the WStr form return an address only; the Java signature does not fix how the text
 * behind it is encoded.
 */
public static native int MIR_AlgBld_GetAlgorithmStr(
	LongByReference algBuilderHandle, 
	LongByReference algorithmHandle, 
	PointerByReference str  
	);
   
public static native int MIR_AlgBld_GetAlgorithmWStr(
	LongByReference algBuilderHandle, 
	LongByReference algorithmHandle, 
	PointerByReference wstr  
	);
   
public static native int MIR_AlgBld_Destroy(
	LongByReference algBuilderHandle
	);
     
/**
 * Even input flags go through a 4-byte slot: to pass 1, use new IntByReference(1).
 */
public static native int MIR_AlgBld_SetAlgEnable(
	LongByReference algBuilderHandle, 
	IntByReference algEnable 
	);
    
public static native int MIR_AlgBld_GetAlgEnable(
	LongByReference algBuilderHandle, 
	IntByReference algEnable   
	);
   
public static native int MIR_AlgBld_SetAlgName(
	LongByReference algBuilderHandle, 
	WString algName 
	);
   
public static native int MIR_AlgBld_GetAlgName(
	LongByReference algBuilderHandle, 
	PointerByReference algName   
	);
   
public static native int MIR_AlgBld_SetAlgDescription(
	LongByReference algBuilderHandle, 
	WString algDescription
	);
    
public static native int MIR_AlgBld_GetAlgDescription(
	LongByReference algBuilderHandle, 
	PointerByReference algDescription 
	);
    
public static native int MIR_AlgBld_GetAlgLayerCount(
	LongByReference algBuilderHandle, 
	IntByReference layerCount 
	);
   
/**
 * The layer index is a 4-byte slot, so the native side can read or write it.
 */
public static native int MIR_AlgBld_AddAlgLayer(
	LongByReference algBuilderHandle, 
	IntByReference index 
	);
    
/**
 * Colors here are 8-byte slots, while MIR_AlgBld_MakeColorTable and the colour-table entry
 * functions use 4-byte slots.
 */
public static native int MIR_AlgBld_SetAlgBufferBkgColor(
	LongByReference algBuilderHandle, 
	LongByReference color 
	);
    
public static native int MIR_AlgBld_GetAlgBufferBkgColor(
	LongByReference algBuilderHandle, 
	LongByReference color 
	);
    
public static native int MIR_AlgBld_SetAlgRenderInvalidPixel(
	LongByReference algBuilderHandle, 
	IntByReference render 
	);
    
public static native int MIR_AlgBld_GetAlgRenderInvalidPixel(
	LongByReference algBuilderHandle, 
	IntByReference render 
	);
    
public static native int MIR_AlgBld_SetAlgInvalidPixelColor(
	LongByReference algBuilderHandle, 
	LongByReference color  
	);
    
public static native int MIR_AlgBld_GetAlgInvalidPixelColor(
	LongByReference algBuilderHandle, 
	LongByReference color  
	);
    
public static native int MIR_AlgBld_SetAlgBlendingRule(
	LongByReference algBuilderHandle, 
	IntByReference blendingRule    
	);
    
public static native int MIR_AlgBld_GetAlgBlendingRule(
	LongByReference algBuilderHandle, 
	LongByReference blendingRule    
	);
    
/**
 * A raw Pointer, so the caller owns the buffer, and its element type is set by the native side,
 * not by this declaration.
 */
public static native int MIR_AlgBld_SetAlgLightTableBlendFactor(
	LongByReference algBuilderHandle, 
	Pointer factor   
	);
    
public static native int MIR_AlgBld_GetAlgLightTableBlendFactor(
	LongByReference algBuilderHandle, 
	Pointer factor   
	);
    
/**
 * The coordinate system code is passed as a wide string copied for the duration of the call.
 */
public static native int MIR_AlgBld_SetAlgCoordinateSystem(
	LongByReference algBuilderHandle, 
	WString mgCoordSysCode 
	);
    
public static native int MIR_AlgBld_ResetAlgCoordinateSystem(
	LongByReference algBuilderHandle 
	);
    
public static native int MIR_AlgBld_GetAlgCoordinateSystem(
	LongByReference algBuilderHandle, 
	PointerByReference mgCoordSysCode 
	);
   
/**
 * The method code is a 4-byte slot; the Reset and IsAlgInterpForColor calls below take the builder
 * handle alone or a single flag slot.
 */
public static native int MIR_AlgBld_SetAlgInterpForColor(
	LongByReference algBuilderHandle, 
	IntByReference method 
	);
   
public static native int MIR_AlgBld_ResetAlgInterpForColor(
	LongByReference algBuilderHandle 
	);
   
public static native int MIR_AlgBld_IsAlgInterpForColor(
	LongByReference algBuilderHandle, 
	IntByReference isMethodSet 
	);
   
public static native int MIR_AlgBld_GetAlgInterpForColor(
	LongByReference algBuilderHandle, 
	IntByReference method 
	);
    
public static native int MIR_AlgBld_SetAlgInterpForIntensity(
	LongByReference algBuilderHandle, 
	IntByReference method 
	);
    
public static native int MIR_AlgBld_ResetAlgInterpForIntensity(
	LongByReference algBuilderHandle 
	);
    
public static native int MIR_AlgBld_GetAlgInterpForIntensity(
	LongByReference algBuilderHandle, 
	IntByReference method 
	);
    
public static native int MIR_AlgBld_SetAlgFinalInterpForColor(
	LongByReference algBuilderHandle, 
	IntByReference method 
	);
    
public static native int MIR_AlgBld_SetAlgFinalInterpForIntensity(
	LongByReference algBuilderHandle, 
	IntByReference method 
	);
    
/**
 * Layer indexes are slots as well: to address layer 2, pass new IntByReference(2) and do not reuse
 * that instance for an output.
 */
public static native int MIR_AlgBld_GetLayerType(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference layerType  
	);
  
public static native int MIR_AlgBld_SetLayerEnable(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference layerEnable 
	);
   
public static native int MIR_AlgBld_GetLayerEnable(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference layerEnable 
	);
   
public static native int MIR_AlgBld_SetLayerName(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	WString layerName  
	);
   
public static native int MIR_AlgBld_GetLayerName(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	PointerByReference layerName  
	);
   
public static native int MIR_AlgBld_SetLayerDescription(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	WString layerDescription  
	);
    
public static native int MIR_AlgBld_GetLayerDescription(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	PointerByReference layerDescription 
	);
   
/**
 * Intensity and opacity below are raw Pointers, so their memory layout is the caller's
 * responsibility.
 */
public static native int MIR_AlgBld_SetLayerColorIntensity(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	Pointer intensity  
	);
    
public static native int MIR_AlgBld_GetLayerColorIntensity(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	Pointer intensity  
	); 
     
public static native int MIR_AlgBld_SetLayerOpacity(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	Pointer opacity  
	);
     
public static native int MIR_AlgBld_GetLayerOpacity(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	Pointer opacity  
	);
     
/**
 * A component is addressed by two 4-byte slots, layer then component, followed by the flag slot.
 */
public static native int MIR_AlgBld_SetComponentEnable(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	IntByReference enable   
	);
     
public static native int MIR_AlgBld_GetComponentEnable(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	IntByReference enable   
	);
   
public static native int MIR_AlgBld_SetComponentName(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	WString componentName  
	);
    
public static native int MIR_AlgBld_GetComponentName(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	PointerByReference componentName  
	);
    
public static native int MIR_AlgBld_SetComponentDescription(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	WString componentDescription  
	);
     
public static native int MIR_AlgBld_GetComponentDescription(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	LongByReference compIndex, 
	PointerByReference componentDescription  
	);
     
public static native int MIR_AlgBld_SetComponentRasterSourceName(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	WString sourceName  
	);
     
public static native int MIR_AlgBld_GetComponentRasterSourceName(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	PointerByReference sourceName  
	);
     
/**
 * Field and band numbers are 4-byte slots, in that order after the layer and component slots.
 */
public static native int MIR_AlgBld_SetComponentFieldBand(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	IntByReference fieldNum, 
	IntByReference bandNum  
	);
     
public static native int MIR_AlgBld_GetComponentFieldBand(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	IntByReference fieldNum, 
	IntByReference bandNum  
	); 
     
public static native int MIR_AlgBld_SetComponentColorTableName(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	WString colorTableName  
	);
     
public static native int MIR_AlgBld_GetComponentColorTableName(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	PointerByReference colorTableName  
	);
     
public static native int MIR_AlgBld_SetComponentDataTransformName(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	WString colorTableName  
	);
    
public static native int MIR_AlgBld_GetComponentDataTransformName(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference compIndex, 
	PointerByReference colorTableName  
	);
     
/**
 * The shadow and highlight functions take a layer index but no component index.
 */
public static native int MIR_AlgBld_SetComponentShadowEnable(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference enable  
	);
    
public static native int MIR_AlgBld_GetComponentShadowEnable(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference enable  
	);
    
/**
 * Azimuth, altitude and scale here and below are 4-byte floats in slots, not doubles.
 */
public static native int MIR_AlgBld_SetComponentShadowAzimuth(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference azimuth   
	);
    
public static native int MIR_AlgBld_GetComponentShadowAzimuth(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference azimuth   
	);
    
public static native int MIR_AlgBld_SetComponentShadowAltitude(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference altitude 
	);
    
public static native int MIR_AlgBld_GetComponentShadowAltitude(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference altitude 
	);
    
public static native int MIR_AlgBld_SetComponentShadowScale(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference scale 
	);
 
public static native int MIR_AlgBld_GetComponentShadowScale(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference scale 
	);
 
public static native int MIR_AlgBld_SetComponentHighlightEnable(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference enable  
	);
  
public static native int MIR_AlgBld_GetComponentHighlightEnable(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference enable  
	);
  
public static native int MIR_AlgBld_SetComponentHighlightAzimuth(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference azimuth 
	);
  
public static native int MIR_AlgBld_GetComponentHighlightAzimuth(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference azimuth 
	);
 
public static native int MIR_AlgBld_SetComponentHighlightAltitude(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference altitude 
	);
 
public static native int MIR_AlgBld_GetComponentHighlightAltitude(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference altitude 
	);
 
public static native int MIR_AlgBld_SetComponentHighlightScale(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference scale  
	);
 
public static native int MIR_AlgBld_GetComponentHighlightScale(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	FloatByReference scale  
	);
 
/**
 * The reverse and clip-to-range flags are 4-byte slots, like the other enable flags.
 */
public static native int MIR_AlgBld_SetComponentReverseColor(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference reverse  
	);
 
public static native int MIR_AlgBld_GetComponentReverseColor(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference reverse  
	);
 
public static native int MIR_AlgBld_SetComponentClipToRange(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference clipToRange  
	);
 
public static native int MIR_AlgBld_GetComponentClipToRange(
	LongByReference algBuilderHandle, 
	IntByReference layerIndex, 
	IntByReference clipToRange  
	);
  
public static native int MIR_AlgBld_AddRasterSource(
	LongByReference algBuilderHandle, 
	WString name  
	);
 
/**
 * The index comes back in an 8-byte slot, whereas the colour-table and transform lookups below use
 * 4-byte slots.
 */
public static native int MIR_AlgBld_FindRasterSource(
	LongByReference algBuilderHandle, 
	WString name, 
	LongByReference index  
	);
 
public static native int MIR_AlgBld_GetRasterSourceCount(
	LongByReference algBuilderHandle, 
	LongByReference index  
	);
 
/**
 * A raster source is addressed by its own LongByReference slot alongside the builder slot.
 */
public static native int MIR_AlgBld_AddRasterSourceFile(
	LongByReference algBuilderHandle, 
	LongByReference algSrcHandle, 
	WString filename  
	);
 
public static native int MIR_AlgBld_GetRasterSourceName(
	LongByReference algBuilderHandle, 
	LongByReference algSrcHandle, 
	PointerByReference name   
	);
 
public static native int MIR_AlgBld_GetRasterSourceFileCount(
	LongByReference algBuilderHandle, 
	LongByReference algSrcHandle, 
	LongByReference fileCount   
	);
 
/**
 * fileIndex is an 8-byte slot, and the file name comes back as an address.
 */
public static native int MIR_AlgBld_GetRasterSourceFile(
	LongByReference algBuilderHandle, 
	LongByReference algSrcHandle, 
	LongByReference fileIndex, 
	PointerByReference filename   
	);
   
public static native int MIR_AlgBld_AddColorTable(
	LongByReference algBuilderHandle, 
	WString name   
	);
  
public static native int MIR_AlgBld_FindColorTable(
	LongByReference algBuilderHandle, 
	WString name, 
	IntByReference ctIndex   
	);
  
public static native int MIR_AlgBld_GetColorTableCount(
	LongByReference algBuilderHandle, 
	IntByReference count   
	);
  
public static native int MIR_AlgBld_GetColorTableName(
	LongByReference algBuilderHandle, 
	IntByReference colorTableIndex, 
	PointerByReference name   
	);
   
public static native int MIR_AlgBld_SetColorTableFile(
	LongByReference algBuilderHandle, 
	IntByReference colorTableIndex, 
	WString filename  
	);
  
public static native int MIR_AlgBld_GetColorTableFile(
	LongByReference algBuilderHandle, 
	IntByReference colorTableIndex, 
	PointerByReference filename   
	);
   
/**
 * Each colour goes in a 4-byte slot, so any 32-bit pattern fits. One with the top bit set, such as
 * 0xFF000000, is the Java int -16777216.
 */
public static native int MIR_AlgBld_MakeColorTable(
	LongByReference algBuilderHandle, 
	IntByReference colorTableIndex, 
	IntByReference lowerLeftColor, 
	IntByReference upperRightColor, 
	IntByReference colorCount, 
	IntByReference alphaMode   
	);
   
public static native int MIR_AlgBld_GetColorTableColorCount(
	LongByReference algBuilderHandle, 
	IntByReference colorTableIndex, 
	IntByReference colorCount   
	);
  
public static native int MIR_AlgBld_SetColorTableColor(
	LongByReference algBuilderHandle, 
	IntByReference colorTableIndex, 
	IntByReference entryIndex, 
	IntByReference color   
	);
  
public static native int MIR_AlgBld_GetColorTableColor(
	LongByReference algBuilderHandle, 
	IntByReference colorTableIndex, 
	IntByReference entryIndex, 
	IntByReference color   
	);
  
/**
 * Data transforms mirror the colour tables: they are added by wide-string name, found into a
 * 4-byte index slot and counted the same way.
 */
public static native int MIR_AlgBld_AddDataTransform(
	LongByReference algBuilderHandle, 
	WString name   
	);
  
public static native int MIR_AlgBld_FindDataTransform(
	LongByReference algBuilderHandle, 
	WString name, 
	IntByReference dtIndex   
	);
  
public static native int MIR_AlgBld_GetDataTransformCount(
	LongByReference algBuilderHandle, 
	IntByReference count   
	);
  
public static native int MIR_AlgBld_GetDataTransformName(
	LongByReference algBuilderHandle, 
	IntByReference dtIndex, 
	PointerByReference name   
	);
   
public static native int MIR_AlgBld_SetDataTransformFile(
	LongByReference algBuilderHandle, 
	IntByReference dtIndex, 
	WString filename  
	);
  
public static native int MIR_AlgBld_GetDataTransformFile(
	LongByReference algBuilderHandle, 
	IntByReference dtIndex, 
	PointerByReference filename   
	);
  
public static native int MIR_AlgBld_SetDataTransform(
	LongByReference algBuilderHandle, 
	IntByReference dtIndex, 
	IntByReference index, 
	IntByReference value   
	);
 
public static native int MIR_AlgBld_SetDataTransformTableSize(
	LongByReference algBuilderHandle, 
	IntByReference dtIndex, 
	IntByReference tableSize   
	);
 
public static native int MIR_AlgBld_GetDataTransform(
	LongByReference algBuilderHandle, 
	IntByReference dtIndex, 
	IntByReference index, 
	IntByReference value   
	);
 
public static native int MIR_AlgBld_SetDataTransformType(
	LongByReference algBuilderHandle, 
	IntByReference dtIndex, 
	IntByReference theType  
	);
 
/**
 * Index and value entries are 8-byte doubles here, while MIR_AlgBld_SetDataTransform above uses
 * 4-byte ints.
 */
public static native int MIR_AlgBld_SetDataTransformIndex(
	LongByReference algBuilderHandle, 
	IntByReference dtIndex, 
	IntByReference index, 
	DoubleByReference theValue   
	);
 
public static native int MIR_AlgBld_SetDataTransformValue(
	LongByReference algBuilderHandle, 
	IntByReference dtIndex, 
	IntByReference index, 
	DoubleByReference theValue   
	);
 
public static native int MIR_AlgBld_GetDataTransformType(
	LongByReference algBuilderHandle, 
	IntByReference dtIndex, 
	IntByReference theType   
	);
 
public static native int MIR_AlgBld_SetDataTransformInterpolateColor(
	LongByReference algBuilderHandle, 
	IntByReference dtIndex, 
	IntByReference interpolateColor 
	);
     
/**
 * NativeLong matches C long: 32 bits on Windows and 64 bits on 64-bit Linux and macOS, so counts
 * above 2147483647 do not fit on Windows. JNA passes the boolean as a 32-bit int, 1 or 0, and
 * pyramidLevel as 64 bits.
 */
public static native int MIR_RCI_BeginRead(
	long rasterHandle, 
	LongByReference readCursorHandle, 
	long pyramidLevel, 
	NativeLong numberOfRows, 
	NativeLong numberOfColumnsPerRow, 
	long options, 
	boolean returnRasterValues 
	);
    
/**
 * The write cursor slot is 4 bytes wide, while the read cursor slot above is 8; MIR_RCI_End takes
 * a long by value.
 */
public static native int MIR_RCI_BeginWrite(
	long rasterHandle, 
	IntByReference writeCursorHandle, 
	int pyramidLevel, 
	IntByReference isWriteMode 
	);
     
public static native int MIR_RCI_End(
	long readCursorHandle  
	);
     
/**
 * The grid offsets are NativeLong, so their width follows C long on each platform, while the
 * remaining numbers have fixed Java widths.
 */
public static native int MIR_ReadGridCell_st(
	long rasterHandle, 
	PointerByReference dataBufferSize, 
	IntByReference dataBuffer, 
	long fieldNum, 
	long bandNum, 
	int levelNum, 
	int coordNum, 
	int numberOfRows, 
	NativeLong gridOffsetX, 
	NativeLong gridOffsetY 
	);
  
/**
 * JNA maps the native int result to boolean, so any nonzero value becomes true. The cell value and
 * status come back through separate slots.
 */
public static native boolean MIR_RCI_GetCellI1(
	long getBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	ByteByReference value, 
	IntByReference status 
	);
     
public static native boolean MIR_RCI_GetCellI2(
	long getBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	ShortByReference value, 
	IntByReference status 
	);
   
public static native boolean MIR_RCI_GetCellI4(
	long getBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	IntByReference value, 
	IntByReference status 
	);
   
public static native boolean MIR_RCI_GetCellI8(
	long getBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	LongByReference value, 
	IntByReference status 
	);
   
/**
 * Java bytes are signed, so an unsigned cell of 255 reads as -1.
 * Byte.toUnsignedInt(value.getValue()) returns 255.
 */
public static native boolean MIR_RCI_GetCellUI1(
	long getBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	ByteByReference value, 
	IntByReference status 
	);
   
/**
 * An unsigned 16-bit cell of 65535 reads as short -1; value.getValue() & 0xFFFF restores 65535.
 */
public static native boolean MIR_RCI_GetCellUI2(
	long getBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	ShortByReference value, 
	IntByReference status 
	);
   
/**
 * An unsigned 32-bit cell of 4294967295 reads as int -1; Integer.toUnsignedLong recovers it.
 */
public static native boolean MIR_RCI_GetCellUI4(
	long getBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	IntByReference value, 
	IntByReference status 
	);
   
/**
 * Values at or above 2^63 read as negative longs; Long.toUnsignedString or Long.compareUnsigned
 * treat them correctly.
 */
public static native boolean MIR_RCI_GetCellUI8(
	long getBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	LongByReference value, 
	IntByReference status 
	);
   
/**
 * A 4-byte float slot, while the R8 variant below uses an 8-byte double.
 */
public static native boolean MIR_RCI_GetCellR4(
	long getBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	FloatByReference value, 
	IntByReference status 
	);
   
public static native boolean MIR_RCI_GetCellR8(
	long getBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	DoubleByReference value, 
	IntByReference status 
	);
   
/**
 * The value to store also goes through a slot, so the caller fills it before the call, for example
 * new ByteByReference((byte) 5).
 */
public static native boolean MIR_RCI_SetCellI1(
	long setBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	ByteByReference value, 
	IntByReference status 
	);
   
public static native boolean MIR_RCI_SetCellI2(
	long setBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	ShortByReference value, 
	IntByReference status 
	);
   
public static native boolean MIR_RCI_SetCellI4(
	long setBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	IntByReference value, 
	IntByReference status 
	);
   
public static native boolean MIR_RCI_SetCellI8(
	long setBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	LongByReference value, 
	IntByReference status 
	);
   
/**
 * An unsigned 200 must be passed as (byte) 200, which is -56 in Java; the bit pattern 0xC8 is the
 * same.
 */
public static native boolean MIR_RCI_SetCellUI1(
	long setBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	ByteByReference value, 
	IntByReference status  
	);
   
public static native boolean MIR_RCI_SetCellUI2(
	long setBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	ShortByReference value, 
	IntByReference status  
	);
   
public static native boolean MIR_RCI_SetCellUI4(
	long setBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	IntByReference value, 
	IntByReference status  
	);
   
public static native boolean MIR_RCI_SetCellUI8(
	long setBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	LongByReference value, 
	IntByReference status  
	);
   
public static native boolean MIR_RCI_SetCellR4(
	long setBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	FloatByReference value, 
	IntByReference status  
	);
   
public static native boolean MIR_RCI_SetCellR8(
	long setBufferHandle, 
	int transactionID, 
	long cloumn, 
	long row, 
	DoubleByReference value, 
	IntByReference status  
	);
  
/**
 * createColorTable is passed as a 32-bit int, 1 or 0. The transaction ID is an 8-byte slot and the
 * points come back as an address.
 */
public static native int MIR_GetColorInflectionPoints(
	WString layerName, 
	LongByReference transactionID, 
	PointerByReference inflectionPoints, 
	boolean createColorTable   
	);
  
public static native int MIR_GetRasterLegendXml(
	WString layerName, 
	PointerByReference legend, 
	long options 
	);
  
/**
 * The legend document and element are 8-byte slots, so their addresses are what reach the native
 * side.
 */
public static native int MIR_Legend_Create(
	LongByReference legendXMLDocument, 
	LongByReference legendXMLElement, 
	IntByReference legendType,  
	IntByReference legendItemCount 
	);
  
public static native int MIR_Legend_Destroy(
	LongByReference legendXMLDocument, 
	LongByReference legendXMLElement 
	);
  
/**
 * parameterID and countFlag are 8-byte slots as well, passed by address alongside the document
 * slot.
 */
public static native int MIR_Legend_GetItemCount(
	LongByReference parameterID, 
	LongByReference legendXMLDocument, 
	LongByReference countFlag 
	);
  
public static native int MIR_Legend_GetItemColor(
	LongByReference parameterID, 
	LongByReference legendXMLDocument, 
	LongByReference legendXMLElement, 
	LongByReference colorFlag 
	);
  
/**
 * The minimum, maximum and transparent values come back as three double slots.
 */
public static native int MIR_Legend_GetItemValue(
	LongByReference parameterID, 
	LongByReference legendXMLDocument, 
	LongByReference legendXMLElement, 
	DoubleByReference minimumValue, 
	DoubleByReference maximumValue, 
	DoubleByReference transparentNumericValue 
	);
  
public static native int MIR_Legend_GetItemLabel(
	LongByReference parameterID, 
	LongByReference legendXMLDocument, 
	LongByReference legendXMLElement, 
	PointerByReference label 
	);
  
/**
 * Receives the slot itself, so the native side gets the address where the pointer is stored, not
 * the pointer value.
 */
public static native int MIR_ReleaseData(
	PointerByReference data  
	);
 
public static native int MIR_ReleaseString(
	PointerByReference string  
	);
	 
	 /**
	  * Same slot-address passing as MIR_ReleaseString.
	  */
	 public static native int MIR_ReleaseAString(
			 PointerByReference string  
	);
 
public static native int MIR_ReleaseStatistics(
	PointerByReference statistics  
	);
   
/**
 * These three overloads bind to one exported symbol and differ only in slot width: 4 bytes, 8
 * bytes, or one pointer.
 */
public static native int MIR_ReleaseHandle(
	IntByReference handle 
	);
   
public static native int MIR_ReleaseHandle(
	LongByReference handle 
	);
   
public static native int MIR_ReleaseHandle(
	PointerByReference handle 
	);
   
/**
 * Takes the 8-byte value read from a rasterInfo slot, passed by value.
 */
public static native int MIR_ReleaseRasterInfo(
	long rasterInfo  
	);
   
/**
 * Takes no arguments, so it acts on no state that Java passes in.
 */
public static native int MIR_ReleaseAll(
	  
	);
  
}
