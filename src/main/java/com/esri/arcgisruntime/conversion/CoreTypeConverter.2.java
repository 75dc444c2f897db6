/*
 * Converts constants one by one between the public SDK enums (basemap style and type, Bing Maps
 * layer style, tile cache storage format, offline row filter, draw status, feature template
 * drawing tool, ENC mariner display settings and edit operation) and the Core-prefixed enums in
 * the internal JNI package. Each method is a static switch over its argument. A matching case
 * returns the counterpart constant, whose name usually differs only in its underscores, and any
 * unlisted constant falls to a default that throws UnsupportedOperationException naming the value.
 * Several conversions come in mirrored pairs (Bing style, row filter and the four ENC settings),
 * so a listed value converted one way and back returns unchanged. The class has no fields or
 * shared state, so call order does not matter.
 */
package com.esri.arcgisruntime.conversion;
import com.esri.arcgisruntime.data.EditResult;
import com.esri.arcgisruntime.data.FeatureTemplate;
import com.esri.arcgisruntime.data.TileCache;
import com.esri.arcgisruntime.hydrography.EncEnvironmentSettings;
import com.esri.arcgisruntime.internal.jni.CoreBasemapStyle;
import com.esri.arcgisruntime.internal.jni.CoreBasemapType;
import com.esri.arcgisruntime.internal.jni.CoreBingMapsLayerStyle;
import com.esri.arcgisruntime.internal.jni.CoreCacheStorageFormat;
import com.esri.arcgisruntime.internal.jni.CoreDestinationTableRowFilter;
import com.esri.arcgisruntime.internal.jni.CoreDrawStatus;
import com.esri.arcgisruntime.internal.jni.CoreDrawingTool;
import com.esri.arcgisruntime.internal.jni.CoreENCAreaSymbolizationType;
import com.esri.arcgisruntime.internal.jni.CoreENCColorScheme;
import com.esri.arcgisruntime.internal.jni.CoreENCDisplayDepthUnits;
import com.esri.arcgisruntime.internal.jni.CoreENCPointSymbolizationType;
import com.esri.arcgisruntime.internal.jni.CoreEditOperation;
import com.esri.arcgisruntime.layers.BingMapsLayer;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.BasemapStyle;
import com.esri.arcgisruntime.mapping.view.DrawStatus;
import com.esri.arcgisruntime.tasks.offlinemap.GenerateOfflineMapParameters;

// Maps public enum values to their core equivalents and back, covering basemap, Bing Maps style,
// tile cache, drawing, ENC settings and edit operation conversions.
public final class CoreTypeConverter {

  /**
   * Takes a BasemapStyle and converts it to a CoreBasemapStyle enum used internally by native code.
   *
   * @param basemapStyle basemap style to convert
   * @return basemap style, always not null
   */
  public static CoreBasemapStyle toCoreBasemapStyle(BasemapStyle basemapStyle) {

    // Switching on a null basemapStyle throws NullPointerException before any case is tested, so
    // callers must pass a non-null value. Each case returns the core constant whose name is the
    // public name with underscores removed, for example ARCGIS_LIGHT_GRAY_BASE becomes
    // ARCGISLIGHTGRAYBASE.
    switch (basemapStyle) {
      case ARCGIS_IMAGERY:
        return CoreBasemapStyle.ARCGISIMAGERY;
      case ARCGIS_IMAGERY_STANDARD:
        return CoreBasemapStyle.ARCGISIMAGERYSTANDARD;
      case ARCGIS_IMAGERY_LABELS:
        return CoreBasemapStyle.ARCGISIMAGERYLABELS;
      case ARCGIS_LIGHT_GRAY:
        return CoreBasemapStyle.ARCGISLIGHTGRAY;
      case ARCGIS_LIGHT_GRAY_BASE:
        return CoreBasemapStyle.ARCGISLIGHTGRAYBASE;
      case ARCGIS_LIGHT_GRAY_LABELS:
        return CoreBasemapStyle.ARCGISLIGHTGRAYLABELS;
      case ARCGIS_DARK_GRAY:
        return CoreBasemapStyle.ARCGISDARKGRAY;
      case ARCGIS_DARK_GRAY_BASE:
        return CoreBasemapStyle.ARCGISDARKGRAYBASE;
      case ARCGIS_DARK_GRAY_LABELS:
        return CoreBasemapStyle.ARCGISDARKGRAYLABELS;
      case ARCGIS_NAVIGATION:
        return CoreBasemapStyle.ARCGISNAVIGATION;
      case ARCGIS_NAVIGATION_NIGHT:
        return CoreBasemapStyle.ARCGISNAVIGATIONNIGHT;
      case ARCGIS_STREETS:
        return CoreBasemapStyle.ARCGISSTREETS;
      case ARCGIS_STREETS_NIGHT:
        return CoreBasemapStyle.ARCGISSTREETSNIGHT;
      // ARCGIS_STREETS_RELIEF and ARCGIS_STREETS_RELIEF_BASE further down are distinct cases. Case
      // order has no effect on the result, because each label matches exactly one value.
      case ARCGIS_STREETS_RELIEF:
        return CoreBasemapStyle.ARCGISSTREETSRELIEF;
      case ARCGIS_TOPOGRAPHIC:
        return CoreBasemapStyle.ARCGISTOPOGRAPHIC;
      case ARCGIS_OCEANS:
        return CoreBasemapStyle.ARCGISOCEANS;
      case ARCGIS_OCEANS_BASE:
        return CoreBasemapStyle.ARCGISOCEANSBASE;
      case ARCGIS_OCEANS_LABELS:
        return CoreBasemapStyle.ARCGISOCEANSLABELS;
      case ARCGIS_TERRAIN:
        return CoreBasemapStyle.ARCGISTERRAIN;
      case ARCGIS_TERRAIN_BASE:
        return CoreBasemapStyle.ARCGISTERRAINBASE;
      case ARCGIS_TERRAIN_DETAIL:
        return CoreBasemapStyle.ARCGISTERRAINDETAIL;
      case ARCGIS_COMMUNITY:
        return CoreBasemapStyle.ARCGISCOMMUNITY;
      case ARCGIS_CHARTED_TERRITORY:
        return CoreBasemapStyle.ARCGISCHARTEDTERRITORY;
      case ARCGIS_COLORED_PENCIL:
        return CoreBasemapStyle.ARCGISCOLOREDPENCIL;
      case ARCGIS_NOVA:
        return CoreBasemapStyle.ARCGISNOVA;
      case ARCGIS_MODERN_ANTIQUE:
        return CoreBasemapStyle.ARCGISMODERNANTIQUE;
      case ARCGIS_MIDCENTURY:
        return CoreBasemapStyle.ARCGISMIDCENTURY;
      case ARCGIS_NEWSPAPER:
        return CoreBasemapStyle.ARCGISNEWSPAPER;
      case ARCGIS_HILLSHADE_LIGHT:
        return CoreBasemapStyle.ARCGISHILLSHADELIGHT;
      case ARCGIS_HILLSHADE_DARK:
        return CoreBasemapStyle.ARCGISHILLSHADEDARK;
      // These _BASE variants map to their own core constants, not to the full style listed
      // earlier, so ARCGIS_TOPOGRAPHIC_BASE yields ARCGISTOPOGRAPHICBASE rather than
      // ARCGISTOPOGRAPHIC.
      case ARCGIS_STREETS_RELIEF_BASE:
        return CoreBasemapStyle.ARCGISSTREETSRELIEFBASE;
      case ARCGIS_TOPOGRAPHIC_BASE:
        return CoreBasemapStyle.ARCGISTOPOGRAPHICBASE;
      case ARCGIS_CHARTED_TERRITORY_BASE:
        return CoreBasemapStyle.ARCGISCHARTEDTERRITORYBASE;
      case ARCGIS_MODERN_ANTIQUE_BASE:
        return CoreBasemapStyle.ARCGISMODERNANTIQUEBASE;
      // OSM styles follow the same underscore-removal rule as the ArcGIS ones and keep their OSM
      // prefix, so OSM_DARK_GRAY_LABELS becomes OSMDARKGRAYLABELS.
      case OSM_STANDARD:
        return CoreBasemapStyle.OSMSTANDARD;
      case OSM_STANDARD_RELIEF:
        return CoreBasemapStyle.OSMSTANDARDRELIEF;
      case OSM_STANDARD_RELIEF_BASE:
        return CoreBasemapStyle.OSMSTANDARDRELIEFBASE;
      case OSM_STREETS:
        return CoreBasemapStyle.OSMSTREETS;
      case OSM_STREETS_RELIEF:
        return CoreBasemapStyle.OSMSTREETSRELIEF;
      case OSM_LIGHT_GRAY:
        return CoreBasemapStyle.OSMLIGHTGRAY;
      case OSM_LIGHT_GRAY_BASE:
        return CoreBasemapStyle.OSMLIGHTGRAYBASE;
      case OSM_LIGHT_GRAY_LABELS:
        return CoreBasemapStyle.OSMLIGHTGRAYLABELS;
      case OSM_DARK_GRAY:
        return CoreBasemapStyle.OSMDARKGRAY;
      case OSM_DARK_GRAY_BASE:
        return CoreBasemapStyle.OSMDARKGRAYBASE;
      case OSM_DARK_GRAY_LABELS:
        return CoreBasemapStyle.OSMDARKGRAYLABELS;
      case OSM_STREETS_RELIEF_BASE:
        return CoreBasemapStyle.OSMSTREETSRELIEFBASE;
      // Reached by any BasemapStyle constant not listed above. A public style added without a
      // matching case here fails with this exception when it is converted, rather than returning
      // some core value.
      default:
        throw new UnsupportedOperationException(
            "Conversion from BasemapStyle " + basemapStyle + " to CoreBasemapStyle not supported.");
    }
  }

  /**
   * Takes a Basemap.Type and converts it to a CoreBasemapType enum used internally by native code.
   *
   * @param basemapType basemap type to convert
   * @return basemap type, always not null
   */
  public static CoreBasemapType toCoreBasemapType(Basemap.Type basemapType) {

    // A null basemapType throws NullPointerException from the switch. Listed types map by dropping
    // underscores, so TERRAIN_WITH_LABELS_VECTOR gives TERRAINWITHLABELSVECTOR, and plain and
    // _VECTOR forms such as STREETS and STREETS_VECTOR stay separate core values.
    switch (basemapType) {
      case IMAGERY:
        return CoreBasemapType.IMAGERY;
      case IMAGERY_WITH_LABELS:
        return CoreBasemapType.IMAGERYWITHLABELS;
      case STREETS:
        return CoreBasemapType.STREETS;
      case TOPOGRAPHIC:
        return CoreBasemapType.TOPOGRAPHIC;
      case TERRAIN_WITH_LABELS:
        return CoreBasemapType.TERRAINWITHLABELS;
      case LIGHT_GRAY_CANVAS:
        return CoreBasemapType.LIGHTGRAYCANVAS;
      case NATIONAL_GEOGRAPHIC:
        return CoreBasemapType.NATIONALGEOGRAPHIC;
      case OCEANS:
        return CoreBasemapType.OCEANS;
      // OPEN_STREET_MAP loses both underscores to give OPENSTREETMAP, following the same rule as
      // the other constants in this switch.
      case OPEN_STREET_MAP:
        return CoreBasemapType.OPENSTREETMAP;
      case IMAGERY_WITH_LABELS_VECTOR:
        return CoreBasemapType.IMAGERYWITHLABELSVECTOR;
      case STREETS_VECTOR:
        return CoreBasemapType.STREETSVECTOR;
      case TOPOGRAPHIC_VECTOR:
        return CoreBasemapType.TOPOGRAPHICVECTOR;
      case TERRAIN_WITH_LABELS_VECTOR:
        return CoreBasemapType.TERRAINWITHLABELSVECTOR;
      case LIGHT_GRAY_CANVAS_VECTOR:
        return CoreBasemapType.LIGHTGRAYCANVASVECTOR;
      case NAVIGATION_VECTOR:
        return CoreBasemapType.NAVIGATIONVECTOR;
      case STREETS_NIGHT_VECTOR:
        return CoreBasemapType.STREETSNIGHTVECTOR;
      case STREETS_WITH_RELIEF_VECTOR:
        return CoreBasemapType.STREETSWITHRELIEFVECTOR;
      case DARK_GRAY_CANVAS_VECTOR:
        return CoreBasemapType.DARKGRAYCANVASVECTOR;
      // Thrown for any Basemap.Type with no case above. The constant is concatenated into the
      // message, so the exception text shows which value failed.
      default:
        throw new UnsupportedOperationException(
            "Conversion from Basemap.Type " + basemapType + " to CoreBasemapType not supported.");
    }
  }

  /**
   * Takes a CoreBingMapsLayerStyle and converts it to a BingMapsLayer.Style enum used externally.
   *
   * @param coreBingMapsStyle CoreBingMapsLayerStyle to convert
   * @return BingMapsLayer.Style, always not null
   */
  public static BingMapsLayer.Style toBingMapsLayerStyle(CoreBingMapsLayerStyle coreBingMapsStyle) {

    // This is the core-to-public half of the Bing style pair. It and toCoreBingMapsLayerStyle list
    // the same three names, so AERIAL converted one way and back yields AERIAL again. A null
    // argument throws NullPointerException from the switch.
    switch (coreBingMapsStyle) {
      case AERIAL:
        return BingMapsLayer.Style.AERIAL;
      case HYBRID:
        return BingMapsLayer.Style.HYBRID;
      case ROAD:
        return BingMapsLayer.Style.ROAD;
      default:
        throw new UnsupportedOperationException("Conversion from CoreBingMapsLayerStyle " + coreBingMapsStyle +
            " to BingMapsLayer.Style not supported.");
    }
  }

  /**
   * Takes a BingMapsLayer.Style and converts it to a CoreBingMapsLayerStyle enum used internally.
   *
   * @param bingMapsLayerStyle BingMapsLayer.Style to convert
   * @return CoreBingMapsLayerStyle, always not null
   */
  public static CoreBingMapsLayerStyle toCoreBingMapsLayerStyle(BingMapsLayer.Style bingMapsLayerStyle) {

    // Mirrors toBingMapsLayerStyle case for case. If a style constant is added to either enum,
    // both switches need the new case, or one direction will throw while the other succeeds.
    switch (bingMapsLayerStyle) {
      case AERIAL:
        return CoreBingMapsLayerStyle.AERIAL;
      case HYBRID:
        return CoreBingMapsLayerStyle.HYBRID;
      case ROAD:
        return CoreBingMapsLayerStyle.ROAD;
      default:
        throw new UnsupportedOperationException("Conversion from BingMapsLayer.Style " + bingMapsLayerStyle +
            " to CoreBingMapsLayerStyle not supported.");
    }
  }

  /**
   * Takes a CoreCacheStorageFormat and converts it to a TileCache.StorageFormat used externally.
   *
   * @param coreStorageFormat CoreCacheStorageFormat to convert
   * @return StorageFormat, always not null
   */
  public static TileCache.StorageFormat toStorageFormat(CoreCacheStorageFormat coreStorageFormat) {

    // Core storage formats map one to one, and a null argument raises NullPointerException from
    // the switch. Only the version suffix changes spelling between the two enums.
    switch (coreStorageFormat) {
      case COMPACT:
        return TileCache.StorageFormat.COMPACT;
      // COMPACTV2 gains an underscore on the public side and becomes COMPACT_V2. This is the
      // opposite of the basemap conversions, where underscores are removed on the way to core.
      case COMPACTV2:
        return TileCache.StorageFormat.COMPACT_V2;
      case EXPLODED:
        return TileCache.StorageFormat.EXPLODED;
      // UNKNOWN is an ordinary case that returns the public UNKNOWN, so a core UNKNOWN converts
      // without throwing. Only a constant missing from this switch reaches the default.
      case UNKNOWN:
        return TileCache.StorageFormat.UNKNOWN;
      default:
        throw new UnsupportedOperationException("Conversion from CoreCacheStorageFormat " + coreStorageFormat +
            " to TileCache.StorageFormat not supported.");
    }
  }

  /**
   * Takes a CoreDestinationTableRowFilter and converts it to a GenerateOfflineMapParameters
   * .DestinationTableRowFilter used externally.
   *
   * @param coreDestinationTableRowFilter CoreDestinationTableRowFilter to convert
   * @return GenerateOfflineMapParameters.DestinationTableRowFilter, always not null
   */
  public static GenerateOfflineMapParameters.DestinationTableRowFilter toDestinationTableRowFilter(
      CoreDestinationTableRowFilter coreDestinationTableRowFilter) {

    // Converts the core row filter used by offline map parameters. RELATEDONLY becomes
    // RELATED_ONLY, ALL keeps its name, and a null argument throws NullPointerException from the
    // switch.
    switch (coreDestinationTableRowFilter) {
      case ALL:
        return GenerateOfflineMapParameters.DestinationTableRowFilter.ALL;
      case RELATEDONLY:
        return GenerateOfflineMapParameters.DestinationTableRowFilter.RELATED_ONLY;
      // The message is built from several literals, including a lone "." piece, which joined
      // together read "... DestinationTableRowFilter not supported." with the constant's name
      // inserted.
      default:
        throw new UnsupportedOperationException("Conversion from CoreDestinationTableRowFilter " +
            coreDestinationTableRowFilter + " to GenerateOfflineMapParameters.DestinationTableRowFilter not supported" +
            ".");
    }
  }

  /**
   * Takes a GenerateOfflineMapParameters.DestinationTableRowFilter and converts it to a
   * CoreDestinationTableRowFilter used internally by native code.
   *
   * @param destinationTableRowFilter GenerateOfflineMapParameters.DestinationTableRowFilter to convert
   * @return CoreDestinationTableRowFilter, always not null
   */
  public static CoreDestinationTableRowFilter toCoreDestinationTableRowFilter(
      GenerateOfflineMapParameters.DestinationTableRowFilter destinationTableRowFilter) {

    // Inverse of toDestinationTableRowFilter: RELATED_ONLY maps back to RELATEDONLY and ALL to
    // ALL, so each of the two listed filters survives a round trip through both methods unchanged.
    switch (destinationTableRowFilter) {
      case ALL:
        return CoreDestinationTableRowFilter.ALL;
      case RELATED_ONLY:
        return CoreDestinationTableRowFilter.RELATEDONLY;
      default:
        throw new UnsupportedOperationException("Conversion from GenerateOfflineMapParameters" +
            ".DestinationTableRowFilter " + destinationTableRowFilter + " to CoreDestinationTableRowFilter not " +
            "supported.");
    }
  }

  /**
   * Takes a CoreDrawStatus and converts it to a DrawStatus used externally.
   *
   * @param coreDrawStatus CoreDrawStatus to convert
   * @return DrawStatus, always not null
   */
  public static DrawStatus toDrawStatus(CoreDrawStatus coreDrawStatus) {

    // Only INPROGRESS and COMPLETED are handled, and INPROGRESS becomes IN_PROGRESS. Any other
    // CoreDrawStatus constant reaches the default and throws, so the caller gets an exception
    // rather than a substituted status.
    switch (coreDrawStatus) {
      case INPROGRESS:
        return DrawStatus.IN_PROGRESS;
      case COMPLETED:
        return DrawStatus.COMPLETED;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreDrawStatus " + coreDrawStatus + " to DrawStatus not supported.");
    }
  }

  /**
   * Takes a CoreDrawingTool and converts it to a FeatureTemplate.DrawingTool used externally.
   *
   * @param coreDrawingTool CoreDrawingTool to convert
   * @return FeatureTemplate.DrawingTool, always not null
   */
  public static FeatureTemplate.DrawingTool toDrawingTool(CoreDrawingTool coreDrawingTool) {

    // Sixteen core drawing tools are matched. Each returns the public tool whose name separates
    // the words with underscores, for example AUTOCOMPLETEPOLYGON gives AUTO_COMPLETE_POLYGON and
    // DOWNARROW gives DOWN_ARROW. A null argument throws NullPointerException from the switch.
    switch (coreDrawingTool) {
      case UNKNOWN:
        return FeatureTemplate.DrawingTool.UNKNOWN;
      case AUTOCOMPLETEPOLYGON:
        return FeatureTemplate.DrawingTool.AUTO_COMPLETE_POLYGON;
      case CIRCLE:
        return FeatureTemplate.DrawingTool.CIRCLE;
      case DOWNARROW:
        return FeatureTemplate.DrawingTool.DOWN_ARROW;
      case ELLIPSE:
        return FeatureTemplate.DrawingTool.ELLIPSE;
      case FREEHAND:
        return FeatureTemplate.DrawingTool.FREEHAND;
      case LEFTARROW:
        return FeatureTemplate.DrawingTool.LEFT_ARROW;
      case LINE:
        return FeatureTemplate.DrawingTool.LINE;
      // NONE and UNKNOWN are separate cases with separate results. Neither falls through to the
      // default, so both convert without an exception.
      case NONE:
        return FeatureTemplate.DrawingTool.NONE;
      case POINT:
        return FeatureTemplate.DrawingTool.POINT;
      case POLYGON:
        return FeatureTemplate.DrawingTool.POLYGON;
      case RECTANGLE:
        return FeatureTemplate.DrawingTool.RECTANGLE;
      case RIGHTARROW:
        return FeatureTemplate.DrawingTool.RIGHT_ARROW;
      case TEXT:
        return FeatureTemplate.DrawingTool.TEXT;
      case TRIANGLE:
        return FeatureTemplate.DrawingTool.TRIANGLE;
      case UPARROW:
        return FeatureTemplate.DrawingTool.UP_ARROW;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreDrawingTool " + coreDrawingTool + " to FeatureTemplate.DrawingTool " +
                "not supported.");
    }
  }

  /**
   * Converts a CoreENCAreaSymbolizationType enum to an
   * EncEnvironmentSettings.DisplaySettings.MarinerSettings.AreaSymbolizationType enum.
   *
   * @param coreENCAreaSymbolizationType CoreENCAreaSymbolizationType to convert
   * @return EncEnvironmentSettings.DisplaySettings.MarinerSettings.AreaSymbolizationType, always not null
   */
  public static EncEnvironmentSettings.DisplaySettings.MarinerSettings.AreaSymbolizationType toAreaSymbolizationType(
      CoreENCAreaSymbolizationType coreENCAreaSymbolizationType) {

    // PLAIN and SYMBOLIZED keep their names across the two enums. A null argument throws
    // NullPointerException from the switch, and any further core constant reaches the default.
    switch (coreENCAreaSymbolizationType) {
      case PLAIN:
        return EncEnvironmentSettings.DisplaySettings.MarinerSettings.AreaSymbolizationType.PLAIN;
      case SYMBOLIZED:
        return EncEnvironmentSettings.DisplaySettings.MarinerSettings.AreaSymbolizationType.SYMBOLIZED;
      default:
        throw new UnsupportedOperationException("Conversion from CoreENCAreaSymbolizationType " +
            coreENCAreaSymbolizationType + " to EncEnvironmentSettings.DisplaySettings.MarinerSettings" +
            ".AreaSymbolizationType not supported.");
    }
  }

  /**
   * Converts an EncEnvironmentSettings.DisplaySettings.MarinerSettings.AreaSymbolizationType to
   * a CoreENCAreaSymbolizationType enum.
   *
   * @param areaSymbolizationType EncEnvironmentSettings.DisplaySettings.MarinerSettings
   *                              .AreaSymbolizationType to convert
   * @return CoreENCAreaSymbolizationType, always not null
   */
  public static CoreENCAreaSymbolizationType toCoreAreaSymbolizationType(
      EncEnvironmentSettings.DisplaySettings.MarinerSettings.AreaSymbolizationType areaSymbolizationType) {

    // Inverse of toAreaSymbolizationType with identical case names, so
    // toAreaSymbolizationType(toCoreAreaSymbolizationType(PLAIN)) returns PLAIN. Keep the two
    // switches in step when either enum gains a constant.
    switch (areaSymbolizationType) {
      case PLAIN:
        return CoreENCAreaSymbolizationType.PLAIN;
      case SYMBOLIZED:
        return CoreENCAreaSymbolizationType.SYMBOLIZED;
      default:
        throw new UnsupportedOperationException("Conversion from EncEnvironmentSettings" +
            ".DisplaySettings.MarinerSettings.AreaSymbolizationType " + areaSymbolizationType +
            " to CoreENCAreaSymbolizationType not supported.");
    }
  }

  /**
   * Converts a CoreENCColorScheme enum to an
   * EncEnvironmentSettings.DisplaySettings.MarinerSettings.ColorScheme enum.
   *
   * @param coreENCColorScheme CoreENCColorScheme to convert
   * @return EncEnvironmentSettings.DisplaySettings.MarinerSettings.ColorScheme, always not null
   */
  public static EncEnvironmentSettings.DisplaySettings.MarinerSettings.ColorScheme toColorScheme(
      CoreENCColorScheme coreENCColorScheme) {

    // DAY, DUSK and NIGHT carry over by name. Constants outside these three throw, and a null
    // argument throws NullPointerException from the switch.
    switch (coreENCColorScheme) {
      case DAY:
        return EncEnvironmentSettings.DisplaySettings.MarinerSettings.ColorScheme.DAY;
      case DUSK:
        return EncEnvironmentSettings.DisplaySettings.MarinerSettings.ColorScheme.DUSK;
      case NIGHT:
        return EncEnvironmentSettings.DisplaySettings.MarinerSettings.ColorScheme.NIGHT;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreENCColorScheme " + coreENCColorScheme + " to EncEnvironmentSettings" +
                ".DisplaySettings.MarinerSettings.ColorScheme not supported.");
    }
  }

  /**
   * Converts an EncEnvironmentSettings.DisplaySettings.MarinerSettings.ColorScheme to
   * a CoreENCColorScheme enum.
   *
   * @param colorScheme EncEnvironmentSettings.DisplaySettings.MarinerSettings.ColorScheme to convert
   * @return CoreENCColorScheme, always not null
   */
  public static CoreENCColorScheme toCoreColorScheme(
      EncEnvironmentSettings.DisplaySettings.MarinerSettings.ColorScheme colorScheme) {

    // Reverse of toColorScheme. The three cases mirror it exactly, so a scheme converted to core
    // and back, for example DUSK, returns DUSK.
    switch (colorScheme) {
      case DAY:
        return CoreENCColorScheme.DAY;
      case DUSK:
        return CoreENCColorScheme.DUSK;
      case NIGHT:
        return CoreENCColorScheme.NIGHT;
      default:
        throw new UnsupportedOperationException("Conversion from EncEnvironmentSettings.DisplaySettings" +
            ".MarinerSettings.ColorScheme " + colorScheme + " to CoreENCColorScheme not supported.");
    }
  }

  /**
   * Converts a CoreENCDisplayDepthUnits enum to an
   * EncEnvironmentSettings.DisplaySettings.MarinerSettings.DisplayDepthUnits enum.
   *
   * @param coreENCDisplayDepthUnits CoreENCDisplayDepthUnits to convert
   * @return EncEnvironmentSettings.DisplaySettings.MarinerSettings.DisplayDepthUnits, always not null
   */
  public static EncEnvironmentSettings.DisplaySettings.MarinerSettings.DisplayDepthUnits toDisplayDepthUnits(
      CoreENCDisplayDepthUnits coreENCDisplayDepthUnits) {

    // METERS, FEET and FATHOMS map to constants of the same name. Only the enum type changes; no
    // depth value is converted here, so a caller holding a number must convert it separately.
    switch (coreENCDisplayDepthUnits) {
      case METERS:
        return EncEnvironmentSettings.DisplaySettings.MarinerSettings.DisplayDepthUnits.METERS;
      case FEET:
        return EncEnvironmentSettings.DisplaySettings.MarinerSettings.DisplayDepthUnits.FEET;
      case FATHOMS:
        return EncEnvironmentSettings.DisplaySettings.MarinerSettings.DisplayDepthUnits.FATHOMS;
      default:
        throw new UnsupportedOperationException("Conversion from CoreENCDisplayDepthUnits " +
            coreENCDisplayDepthUnits + " to EncEnvironmentSettings.DisplaySettings.MarinerSettings" +
            ".DisplayDepthUnits not supported.");
    }
  }

  /**
   * Converts an EncEnvironmentSettings.DisplaySettings.MarinerSettings.DisplayDepthUnits to
   * a CoreENCDisplayDepthUnits enum.
   *
   * @param displayDepthUnits EncEnvironmentSettings.DisplaySettings.MarinerSettings.DisplayDepthUnits to convert
   * @return CoreENCDisplayDepthUnits, always not null
   */
  public static CoreENCDisplayDepthUnits toCoreDisplayDepthUnits(
      EncEnvironmentSettings.DisplaySettings.MarinerSettings.DisplayDepthUnits displayDepthUnits) {

    // Mirrors toDisplayDepthUnits, so FATHOMS converted to core and back returns FATHOMS. A null
    // argument throws NullPointerException from the switch.
    switch (displayDepthUnits) {
      case METERS:
        return CoreENCDisplayDepthUnits.METERS;
      case FEET:
        return CoreENCDisplayDepthUnits.FEET;
      case FATHOMS:
        return CoreENCDisplayDepthUnits.FATHOMS;
      default:
        throw new UnsupportedOperationException("Conversion from EncEnvironmentSettings" +
            ".DisplaySettings.MarinerSettings.DisplayDepthUnits " + displayDepthUnits + " to " +
            "CoreENCDisplayDepthUnits not supported.");
    }
  }

  /**
   * Converts a CoreENCPointSymbolizationType enum to an
   * EncEnvironmentSettings.DisplaySettings.MarinerSettings.PointSymbolizationType enum
   *
   * @param coreENCPointSymbolizationType CoreENCPointSymbolizationType to convert
   * @return EncEnvironmentSettings.DisplaySettings.MarinerSettings.PointSymbolizationType, always not null
   */
  public static EncEnvironmentSettings.DisplaySettings.MarinerSettings.PointSymbolizationType toPointSymbolizationType(
      CoreENCPointSymbolizationType coreENCPointSymbolizationType) {

    // SIMPLIFIED keeps its name, while PAPERCHART gains an underscore and becomes PAPER_CHART. Any
    // other core constant, or null, leads to an exception rather than a result.
    switch (coreENCPointSymbolizationType) {
      case SIMPLIFIED:
        return EncEnvironmentSettings.DisplaySettings.MarinerSettings.PointSymbolizationType.SIMPLIFIED;
      case PAPERCHART:
        return EncEnvironmentSettings.DisplaySettings.MarinerSettings.PointSymbolizationType.PAPER_CHART;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreENCPointSymbolizationType " + coreENCPointSymbolizationType + " to" +
                " EncEnvironmentSettings.DisplaySettings.MarinerSettings.PointSymbolizationType not supported.");
    }
  }

  /**
   * Converts an EncEnvironmentSettings.DisplaySettings.MarinerSettings.PointSymbolizationType to
   * a CoreENCPointSymbolizationType enum.
   *
   * @param pointSymbolizationType EncEnvironmentSettings.DisplaySettings.MarinerSettings
   *                               .PointSymbolizationType to convert
   * @return CoreENCPointSymbolizationType, always not null
   */
  public static CoreENCPointSymbolizationType toCorePointSymbolizationType(
      EncEnvironmentSettings.DisplaySettings.MarinerSettings.PointSymbolizationType pointSymbolizationType) {

    // Inverse of toPointSymbolizationType: PAPER_CHART returns PAPERCHART, so each of the two
    // listed types survives a round trip through both methods unchanged.
    switch (pointSymbolizationType) {
      case SIMPLIFIED:
        return CoreENCPointSymbolizationType.SIMPLIFIED;
      case PAPER_CHART:
        return CoreENCPointSymbolizationType.PAPERCHART;
      default:
        throw new UnsupportedOperationException("Conversion from EncEnvironmentSettings" +
            ".DisplaySettings.MarinerSettings.PointSymbolizationType " + pointSymbolizationType + " to " +
            "CoreENCPointSymbolizationType not supported.");
    }
  }

  /**
   * Takes a CoreEditOperation and converts it to a EditResult.EditOperation used externally.
   *
   * @param coreEditOperation CoreEditOperation to convert
   * @return EditResult.EditOperation, always not null
   */
  public static EditResult.EditOperation toEditOperation(CoreEditOperation coreEditOperation) {

    // Four core edit operations map to constants of the same name. This includes UNKNOWN, which
    // returns the public UNKNOWN instead of throwing. A null argument throws NullPointerException
    // from the switch.
    switch (coreEditOperation) {
      case UNKNOWN:
        return EditResult.EditOperation.UNKNOWN;
      case ADD:
        return EditResult.EditOperation.ADD;
      case UPDATE:
        return EditResult.EditOperation.UPDATE;
      case DELETE:
        return EditResult.EditOperation.DELETE;
      // Only a CoreEditOperation constant absent from the four cases above arrives here, and the
      // method then ends with this exception instead of a return value.
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreEditOperation " + coreEditOperation + " to EditResult.EditOperation not supported.");
    }
  }

}
