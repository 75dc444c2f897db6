/*
 * Translates between the public API's enums and the Core* enums of the internal jni layer, and
 * packs ExtendOptions into an int bitmask. Each method is a stateless static switch, so calls
 * share no data and need no order. Most pairs match by name with the underscores dropped, for
 * example ABSOLUTE_HEIGHT and ABSOLUTEHEIGHT, and many types have a from/to pair of methods that
 * undo each other. A constant with no case falls to a default that throws
 * UnsupportedOperationException naming both types. The plain enum switches throw
 * NullPointerException on a null argument, whereas toFenceParameters returns null and the
 * ExtendOptions helpers return 0 for null.
 */
package com.esri.arcgisruntime.conversion;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.arcgisservices.FeatureServiceSessionType;
import com.esri.arcgisruntime.data.Field;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.CoordinateFormatter;
import com.esri.arcgisruntime.geometry.ExtendOptions;
import com.esri.arcgisruntime.geometry.GeodeticCurveType;
import com.esri.arcgisruntime.geometry.GeometryBuilderType;
import com.esri.arcgisruntime.geometry.GeometryDimension;
import com.esri.arcgisruntime.geotriggers.FenceNotificationType;
import com.esri.arcgisruntime.geotriggers.FenceParameters;
import com.esri.arcgisruntime.geotriggers.FenceRuleType;
import com.esri.arcgisruntime.geotriggers.GraphicFenceParameters;
import com.esri.arcgisruntime.internal.jni.CoreFenceParameters;
import com.esri.arcgisruntime.internal.jni.CoreGraphicFenceParameters;
import com.esri.arcgisruntime.internal.jni.CoreFenceRuleType;
import com.esri.arcgisruntime.internal.jni.CoreFieldType;
import com.esri.arcgisruntime.internal.jni.CoreFontDecoration;
import com.esri.arcgisruntime.internal.jni.CoreFontStyle;
import com.esri.arcgisruntime.internal.jni.CoreFontWeight;
import com.esri.arcgisruntime.internal.jni.CoreGARSConversionMode;
import com.esri.arcgisruntime.internal.jni.CoreGenerateLayerQueryOption;
import com.esri.arcgisruntime.internal.jni.CoreGenerateOfflineMapUpdateMode;
import com.esri.arcgisruntime.internal.jni.CoreGeodeticCurveType;
import com.esri.arcgisruntime.internal.jni.CoreGeometryBuilderType;
import com.esri.arcgisruntime.internal.jni.CoreGeometryDimension;
import com.esri.arcgisruntime.internal.jni.CoreEsriVectorTilesDownloadOption;
import com.esri.arcgisruntime.internal.jni.CoreErrorDomainType;
import com.esri.arcgisruntime.internal.jni.CoreExpirationType;
import com.esri.arcgisruntime.internal.jni.CoreExtrusionMode;
import com.esri.arcgisruntime.internal.jni.CoreFeatureRenderingMode;
import com.esri.arcgisruntime.internal.jni.CoreFeatureRequestMode;
import com.esri.arcgisruntime.internal.jni.CoreFeatureServiceSessionType;
import com.esri.arcgisruntime.internal.jni.CoreFeatureTilingMode;
import com.esri.arcgisruntime.internal.jni.CoreFenceNotificationType;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.FeatureTilingMode;
import com.esri.arcgisruntime.mapping.ExpirationType;
import com.esri.arcgisruntime.symbology.Renderer;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.esri.arcgisruntime.tasks.geodatabase.GenerateLayerOption;
import com.esri.arcgisruntime.tasks.offlinemap.GenerateOfflineMapUpdateMode;
import com.esri.arcgisruntime.tasks.vectortilecache.EsriVectorTilesDownloadOption;
import java.util.EnumSet;
import java.util.Iterator;

// Maps public API enums, options and types to their internal core counterparts and back.
public final class CoreTypeConverter {

  /**
   * Converts the core error domain to the public ErrorDomain; UNKNOWN keeps its name, while
   * ARCGISRUNTIME and ARCGISSERVER gain an underscore. A null argument throws NullPointerException
   * from the switch before any case is tried.
   */
  public static ArcGISRuntimeException.ErrorDomain toArcGisErrorDomain(CoreErrorDomainType errorDomainType) {
    switch (errorDomainType) {

      case UNKNOWN:
        return ArcGISRuntimeException.ErrorDomain.UNKNOWN;

      case ARCGISRUNTIME:
        return ArcGISRuntimeException.ErrorDomain.ARCGIS_RUNTIME;

      case ARCGISSERVER:
        return ArcGISRuntimeException.ErrorDomain.ARCGIS_SERVER;

      // Reached only by a core constant that has no case above, so a core domain added without a
      // matching case here makes this conversion throw, with the offending value in the message.
      default:
        throw new UnsupportedOperationException("Conversion from CoreErrorDomainType " + errorDomainType +
            " to ArcGISRuntimeException.ErrorDomain not supported.");
    }
  }

  /**
   * Inverse of toVectorTilesDownloadOption just below; a constant added to either enum needs a
   * case in both methods, or a value converted one way cannot be converted back.
   */
  public static EsriVectorTilesDownloadOption fromVectorTilesDownloadOption(CoreEsriVectorTilesDownloadOption coreEsriVectorTilesDownloadOption) {
    switch (coreEsriVectorTilesDownloadOption) {
      case USEORIGINALSERVICE:
        return EsriVectorTilesDownloadOption.USE_ORIGINAL_SERVICE;

      case USEREDUCEDFONTSSERVICE:
        return EsriVectorTilesDownloadOption.USE_REDUCED_FONTS_SERVICE;

      default:
        throw new UnsupportedOperationException("Conversion from CoreEsriVectorTilesDownloadOption " + coreEsriVectorTilesDownloadOption +
            " to EsriVectorTilesDownloadOption not supported.");
    }
  }

  /**
   * Public to core, for example USE_REDUCED_FONTS_SERVICE becomes USEREDUCEDFONTSSERVICE; the
   * default is reached only by a public constant with no case here.
   */
  public static CoreEsriVectorTilesDownloadOption toVectorTilesDownloadOption(EsriVectorTilesDownloadOption esriVectorTilesDownloadOption) {
    switch (esriVectorTilesDownloadOption) {
      case USE_ORIGINAL_SERVICE:
        return CoreEsriVectorTilesDownloadOption.USEORIGINALSERVICE;

      case USE_REDUCED_FONTS_SERVICE:
        return CoreEsriVectorTilesDownloadOption.USEREDUCEDFONTSSERVICE;

      default:
        throw new UnsupportedOperationException("Conversion from EsriVectorTilesDownloadOption " + esriVectorTilesDownloadOption +
            " to CoreEsriVectorTilesDownloadOption not supported.");
    }
  }

  /**
   * Only the core-to-public direction of expiration type is converted in this class, and the two
   * core constants map by name with underscores added.
   */
  public static ExpirationType toExpirationType(CoreExpirationType coreExpirationType) {
    switch (coreExpirationType) {
      case ALLOWEXPIREDACCESS:
        return ExpirationType.ALLOW_EXPIRED_ACCESS;

      case PREVENTEXPIREDACCESS:
        return ExpirationType.PREVENT_EXPIRED_ACCESS;

      default:
        throw new UnsupportedOperationException("Conversion from CoreExpirationType " + coreExpirationType +
            " to ExpirationType not supported.");
    }
  }

  /**
   * Covers five extrusion modes; the two-word ones change spelling, for example BASEHEIGHT becomes
   * BASE_HEIGHT, and the rest keep their names.
   */
  public static Renderer.SceneProperties.ExtrusionMode fromExtrusionMode(CoreExtrusionMode coreExtrusionMode) {
    switch (coreExtrusionMode) {
      case NONE:
        return Renderer.SceneProperties.ExtrusionMode.NONE;

      case MINIMUM:
        return Renderer.SceneProperties.ExtrusionMode.MINIMUM;

      case MAXIMUM:
        return Renderer.SceneProperties.ExtrusionMode.MAXIMUM;

      case ABSOLUTEHEIGHT:
        return Renderer.SceneProperties.ExtrusionMode.ABSOLUTE_HEIGHT;

      case BASEHEIGHT:
        return Renderer.SceneProperties.ExtrusionMode.BASE_HEIGHT;

      default:
        throw new UnsupportedOperationException("Conversion from CoreExtrusionMode " + coreExtrusionMode +
            " to Renderer.SceneProperties.ExtrusionMode not supported.");
    }
  }

  /**
   * Exact inverse of fromExtrusionMode, so for each of the five modes, converting to core and back
   * returns the starting constant.
   */
  public static CoreExtrusionMode toExtrusionMode(Renderer.SceneProperties.ExtrusionMode extrusionMode) {
    switch (extrusionMode) {
      case NONE:
        return CoreExtrusionMode.NONE;

      case MINIMUM:
        return CoreExtrusionMode.MINIMUM;

      case MAXIMUM:
        return CoreExtrusionMode.MAXIMUM;

      case ABSOLUTE_HEIGHT:
        return CoreExtrusionMode.ABSOLUTEHEIGHT;

      case BASE_HEIGHT:
        return CoreExtrusionMode.BASEHEIGHT;

      default:
        throw new UnsupportedOperationException("Conversion from Renderer.SceneProperties.ExtrusionMode " + extrusionMode +
            " to CoreExtrusionMode not supported.");
    }
  }

  /**
   * Names match exactly on both sides, so each core rendering mode returns the public constant of
   * the same name.
   */
  public static FeatureLayer.RenderingMode fromRenderingMode(CoreFeatureRenderingMode coreFeatureRenderingMode) {
    switch (coreFeatureRenderingMode) {
      case AUTOMATIC:
        return FeatureLayer.RenderingMode.AUTOMATIC;

      case STATIC:
        return FeatureLayer.RenderingMode.STATIC;

      case DYNAMIC:
        return FeatureLayer.RenderingMode.DYNAMIC;

      default:
        throw new UnsupportedOperationException("Conversion from CoreFeatureRenderingMode " + coreFeatureRenderingMode +
            " to FeatureLayer.RenderingMode not supported.");
    }
  }

  /**
   * Inverse of fromRenderingMode; AUTOMATIC, STATIC and DYNAMIC keep their names.
   */
  public static CoreFeatureRenderingMode toRenderingMode(FeatureLayer.RenderingMode renderingMode) {
    switch (renderingMode) {
      case AUTOMATIC:
        return CoreFeatureRenderingMode.AUTOMATIC;

      case STATIC:
        return CoreFeatureRenderingMode.STATIC;

      case DYNAMIC:
        return CoreFeatureRenderingMode.DYNAMIC;

      default:
        throw new UnsupportedOperationException("Conversion from FeatureLayer.RenderingMode " + renderingMode +
            " to CoreFeatureRenderingMode not supported.");
    }
  }

  /**
   * UNDEFINED is a real constant on both sides and is passed through as a value, not treated as an
   * absent mode.
   */
  public static ServiceFeatureTable.FeatureRequestMode fromFeatureRequestMode(CoreFeatureRequestMode coreFeatureRequestMode) {
    switch (coreFeatureRequestMode) {
      case UNDEFINED:
        return ServiceFeatureTable.FeatureRequestMode.UNDEFINED;

      case ONINTERACTIONCACHE:
        return ServiceFeatureTable.FeatureRequestMode.ON_INTERACTION_CACHE;

      case ONINTERACTIONNOCACHE:
        return ServiceFeatureTable.FeatureRequestMode.ON_INTERACTION_NO_CACHE;

      case MANUALCACHE:
        return ServiceFeatureTable.FeatureRequestMode.MANUAL_CACHE;

      default:
        throw new UnsupportedOperationException("Conversion from CoreFeatureRequestMode " + coreFeatureRequestMode +
            " to ServiceFeatureTable.FeatureRequestMode not supported.");
    }
  }

  /**
   * Inverse of fromFeatureRequestMode, for example ON_INTERACTION_NO_CACHE becomes
   * ONINTERACTIONNOCACHE.
   */
  public static CoreFeatureRequestMode toFeatureRequestMode(ServiceFeatureTable.FeatureRequestMode featureRequestMode) {
    switch (featureRequestMode) {
      case UNDEFINED:
        return CoreFeatureRequestMode.UNDEFINED;

      case ON_INTERACTION_CACHE:
        return CoreFeatureRequestMode.ONINTERACTIONCACHE;

      case ON_INTERACTION_NO_CACHE:
        return CoreFeatureRequestMode.ONINTERACTIONNOCACHE;

      case MANUAL_CACHE:
        return CoreFeatureRequestMode.MANUALCACHE;

      default:
        throw new UnsupportedOperationException("Conversion from ServiceFeatureTable.FeatureRequestMode " + featureRequestMode +
            " to CoreFeatureRequestMode not supported.");
    }
  }

  /**
   * Maps the two session types, TRANSIENT and PERSISTENT, whose names are identical in both enums.
   */
  public static FeatureServiceSessionType fromServiceSessionType(CoreFeatureServiceSessionType coreFeatureServiceSessionType) {
    switch (coreFeatureServiceSessionType) {
      case TRANSIENT:
        return FeatureServiceSessionType.TRANSIENT;

      case PERSISTENT:
        return FeatureServiceSessionType.PERSISTENT;

      default:
        throw new UnsupportedOperationException("Conversion from CoreFeatureServiceSessionType " + coreFeatureServiceSessionType +
            " to FeatureServiceSessionType not supported.");
    }
  }

  /**
   * Inverse of fromServiceSessionType; a null session type throws NullPointerException rather than
   * picking a default.
   */
  public static CoreFeatureServiceSessionType toServiceSessionType(FeatureServiceSessionType featureServiceSessionType) {
    switch (featureServiceSessionType) {
      case TRANSIENT:
        return CoreFeatureServiceSessionType.TRANSIENT;

      case PERSISTENT:
        return CoreFeatureServiceSessionType.PERSISTENT;

      default:
        throw new UnsupportedOperationException("Conversion from FeatureServiceSessionType " + featureServiceSessionType +
            " to CoreFeatureServiceSessionType not supported.");
    }
  }

  /**
   * ENABLEDWHENSUPPORTED becomes ENABLED_WHEN_SUPPORTED and DISABLED keeps its name.
   */
  public static FeatureTilingMode fromTilingMode(CoreFeatureTilingMode coreFeatureTilingMode) {
    switch (coreFeatureTilingMode) {
      case ENABLEDWHENSUPPORTED:
        return FeatureTilingMode.ENABLED_WHEN_SUPPORTED;

      case DISABLED:
        return FeatureTilingMode.DISABLED;

      default:
        throw new UnsupportedOperationException("Conversion from CoreFeatureTilingMode " + coreFeatureTilingMode +
            " to FeatureTilingMode not supported.");
    }
  }

  /**
   * Inverse of fromTilingMode; the two methods need matching case lists for the round trip to
   * hold.
   */
  public static CoreFeatureTilingMode toTilingMode(FeatureTilingMode featureTilingMode) {
    switch (featureTilingMode) {
      case ENABLED_WHEN_SUPPORTED:
        return CoreFeatureTilingMode.ENABLEDWHENSUPPORTED;

      case DISABLED:
        return CoreFeatureTilingMode.DISABLED;

      default:
        throw new UnsupportedOperationException("Conversion from FeatureTilingMode " + featureTilingMode +
            " to CoreFeatureTilingMode not supported.");
    }
  }

  /**
   * Only the core-to-public direction exists here, mapping ENTERED and EXITED by the same names.
   */
  public static FenceNotificationType toFenceNotificationType(CoreFenceNotificationType fenceNotificationType){
    switch (fenceNotificationType){
      case ENTERED:
        return FenceNotificationType.ENTERED;

      case EXITED:
        return FenceNotificationType.EXITED;

      default:
        throw new UnsupportedOperationException("Conversion from CoreFenceNotificationType " + fenceNotificationType +
                " to FenceNotificationType not supported.");
    }
  }

  /**
   * Unlike the enum converters, a null input yields null rather than an exception. The concrete
   * type is picked from getFenceParametersType(), not by instanceof, and only the graphic type is
   * handled.
   */
  public static FenceParameters toFenceParameters(CoreFenceParameters coreFenceParameters){
    if (coreFenceParameters != null) {
      switch (coreFenceParameters.getFenceParametersType()) {
        case GRAPHICFENCEPARAMETERS:
          // The cast assumes the type tag matches the object's real class; if it did not, the cast
          // would throw ClassCastException before createFromInternal runs.
          return GraphicFenceParameters.createFromInternal((CoreGraphicFenceParameters) coreFenceParameters);

        default:
          // Any other fence parameters type tag ends here, and the message embeds the core
          // object's toString().
          throw new UnsupportedOperationException("Conversion from CoreFenceParameters " + coreFenceParameters +
                  " to FenceParameters is not supported.");
      }
    } else{
      return null;
    }
  }

  /**
   * ENTEROREXIT becomes ENTER_OR_EXIT, while ENTER and EXIT keep their names.
   */
  public static FenceRuleType fromFenceRuleType(CoreFenceRuleType coreFenceRuleType){
    switch (coreFenceRuleType) {
      case ENTER:
        return FenceRuleType.ENTER;

      case EXIT:
        return FenceRuleType.EXIT;

      case ENTEROREXIT:
        return FenceRuleType.ENTER_OR_EXIT;

      default:
        throw new UnsupportedOperationException("Conversion from CoreFenceRuleType " + coreFenceRuleType +
                " to FenceRuleType not supported.");
    }
  }

  /**
   * Inverse of fromFenceRuleType; converting each of the three rules to core and back returns the
   * starting constant.
   */
  public static CoreFenceRuleType toFenceRuleType(FenceRuleType fenceRuleType) {
    switch (fenceRuleType) {
      case ENTER:
        return CoreFenceRuleType.ENTER;

      case EXIT:
        return CoreFenceRuleType.EXIT;

      case ENTER_OR_EXIT:
        return CoreFenceRuleType.ENTEROREXIT;

      default:
        throw new UnsupportedOperationException("Conversion from FenceRuleType " + fenceRuleType +
                " to CoreFenceRuleType not supported.");
    }
  }

  /**
   * Core width-named types take public Java-style names: INT16 becomes SHORT, INT32 becomes
   * INTEGER, FLOAT32 becomes FLOAT and FLOAT64 becomes DOUBLE. The other ten keep their names, and
   * only this core-to-public direction is converted here.
   */
  public static Field.Type toFieldType(CoreFieldType coreFieldType) {
    switch (coreFieldType) {
      case UNKNOWN:
        return Field.Type.UNKNOWN;

      case INT16:
        return Field.Type.SHORT;

      case INT32:
        return Field.Type.INTEGER;

      case GUID:
        return Field.Type.GUID;

      case FLOAT32:
        return Field.Type.FLOAT;

      case FLOAT64:
        return Field.Type.DOUBLE;

      case DATE:
        return Field.Type.DATE;

      case TEXT:
        return Field.Type.TEXT;

      case OID:
        return Field.Type.OID;

      case GLOBALID:
        return Field.Type.GLOBALID;

      case BLOB:
        return Field.Type.BLOB;

      case GEOMETRY:
        return Field.Type.GEOMETRY;

      case RASTER:
        return Field.Type.RASTER;

      case XML:
        return Field.Type.XML;

      default:
        throw new UnsupportedOperationException("Conversion from CoreFieldType " + coreFieldType +
            " to Field.Type not supported.");
    }
  }

  /**
   * LINETHROUGH becomes LINE_THROUGH, while NONE and UNDERLINE keep their names.
   */
  public static TextSymbol.FontDecoration fromFontDecoration(CoreFontDecoration coreFontDecoration) {
    switch (coreFontDecoration) {
      case LINETHROUGH:
        return TextSymbol.FontDecoration.LINE_THROUGH;

      case NONE:
        return TextSymbol.FontDecoration.NONE;

      case UNDERLINE:
        return TextSymbol.FontDecoration.UNDERLINE;

      default:
        throw new UnsupportedOperationException("Conversion from CoreFontDecoration " + coreFontDecoration +
            " to TextSymbol.FontDecoration not supported.");
    }
  }

  /**
   * Inverse of fromFontDecoration; NONE is an ordinary constant here, not a null value.
   */
  public static CoreFontDecoration toFontDecoration(TextSymbol.FontDecoration fontDecoration) {
    switch (fontDecoration) {
      case LINE_THROUGH:
        return CoreFontDecoration.LINETHROUGH;

      case NONE:
        return CoreFontDecoration.NONE;

      case UNDERLINE:
        return CoreFontDecoration.UNDERLINE;

      default:
        throw new UnsupportedOperationException("Conversion from TextSymbol.FontDecoration " + fontDecoration +
            " to CoreFontDecoration not supported.");
    }
  }

  /**
   * The three font styles have identical names on both sides.
   */
  public static TextSymbol.FontStyle fromFontStyle(CoreFontStyle coreFontStyle) {
    switch (coreFontStyle) {
      case ITALIC:
        return TextSymbol.FontStyle.ITALIC;

      case NORMAL:
        return TextSymbol.FontStyle.NORMAL;

      case OBLIQUE:
        return TextSymbol.FontStyle.OBLIQUE;

      default:
        throw new UnsupportedOperationException("Conversion from CoreFontStyle " + coreFontStyle +
            " to TextSymbol.FontStyle not supported.");
    }
  }

  /**
   * Inverse of fromFontStyle; a null style throws NullPointerException from the switch.
   */
  public static CoreFontStyle toFontStyle(TextSymbol.FontStyle fontStyle) {
    switch (fontStyle) {
      case ITALIC:
        return CoreFontStyle.ITALIC;

      case NORMAL:
        return CoreFontStyle.NORMAL;

      case OBLIQUE:
        return CoreFontStyle.OBLIQUE;

      default:
        throw new UnsupportedOperationException("Conversion from TextSymbol.FontStyle " + fontStyle +
            " to CoreFontStyle not supported.");
    }
  }

  /**
   * Only BOLD and NORMAL exist in this mapping, so any other core weight throws.
   */
  public static TextSymbol.FontWeight fromFontWeight(CoreFontWeight coreFontWeight) {
    switch (coreFontWeight) {
      case BOLD:
        return TextSymbol.FontWeight.BOLD;

      case NORMAL:
        return TextSymbol.FontWeight.NORMAL;

      default:
        throw new UnsupportedOperationException("Conversion from CoreFontWeight " + coreFontWeight +
            " to TextSymbol.FontWeight not supported.");
    }
  }

  /**
   * Inverse of fromFontWeight, covering the same two weights.
   */
  public static CoreFontWeight toFontWeight(TextSymbol.FontWeight fontWeight) {
    switch (fontWeight) {
      case BOLD:
        return CoreFontWeight.BOLD;

      case NORMAL:
        return CoreFontWeight.NORMAL;

      default:
        throw new UnsupportedOperationException("Conversion from TextSymbol.FontWeight " + fontWeight +
            " to CoreFontWeight not supported.");
    }
  }

  /**
   * Takes the public CoordinateFormatter.GarsConversionMode and returns the core mode: LOWER_LEFT
   * becomes LOWERLEFT and CENTER keeps its name.
   */
  public static CoreGARSConversionMode fromGarsConversionMode(CoordinateFormatter.GarsConversionMode coreGARSConversionMode) {
    switch (coreGARSConversionMode) {
      case LOWER_LEFT:
        return CoreGARSConversionMode.LOWERLEFT;

      case CENTER:
        return CoreGARSConversionMode.CENTER;

      default:
        throw new UnsupportedOperationException("Conversion from CoordinateFormatter.GarsConversionMode " + coreGARSConversionMode + " to CoreGARSConversionMode not supported.");
    }
  }

  /**
   * USEFILTER becomes USE_FILTER, while ALL and NONE keep their names.
   */
  public static GenerateLayerOption.QueryOption fromQueryOption(CoreGenerateLayerQueryOption queryOption) {
    switch (queryOption) {
      case ALL:
        return GenerateLayerOption.QueryOption.ALL;

      case NONE:
        return GenerateLayerOption.QueryOption.NONE;

      case USEFILTER:
        return GenerateLayerOption.QueryOption.USE_FILTER;

      default:
        throw new UnsupportedOperationException("Conversion from CoreGenerateLayerQueryOption " + queryOption + " to GenerateLayerOption.QueryOption not supported.");
    }
  }

  /**
   * Inverse of fromQueryOption; NONE here is a real query option, not an absent value.
   */
  public static CoreGenerateLayerQueryOption toQueryOption(GenerateLayerOption.QueryOption queryOption) {
    switch (queryOption) {
      case ALL:
        return CoreGenerateLayerQueryOption.ALL;

      case NONE:
        return CoreGenerateLayerQueryOption.NONE;

      case USE_FILTER:
        return CoreGenerateLayerQueryOption.USEFILTER;

      default:
        throw new UnsupportedOperationException("Conversion from GenerateLayerOption.QueryOption " + queryOption + " to CoreGenerateLayerQueryOption not supported.");
    }
  }

  /**
   * SYNCWITHFEATURESERVICES becomes SYNC_WITH_FEATURE_SERVICES and NOUPDATES becomes NO_UPDATES.
   */
  public static GenerateOfflineMapUpdateMode fromOfflineMapUpdateMode(CoreGenerateOfflineMapUpdateMode coreGenerateOfflineMapUpdateMode) {
    switch (coreGenerateOfflineMapUpdateMode) {
      case SYNCWITHFEATURESERVICES:
        return GenerateOfflineMapUpdateMode.SYNC_WITH_FEATURE_SERVICES;

      case NOUPDATES:
        return GenerateOfflineMapUpdateMode.NO_UPDATES;

      default:
        throw new UnsupportedOperationException("Conversion from CoreGenerateOfflineMapUpdateMode " + coreGenerateOfflineMapUpdateMode + " to GenerateOfflineMapUpdateMode not supported.");
    }
  }

  /**
   * Inverse of fromOfflineMapUpdateMode over the same two modes.
   */
  public static CoreGenerateOfflineMapUpdateMode toOfflineMapUpdateMode(GenerateOfflineMapUpdateMode generateOfflineMapUpdateMode) {
    switch (generateOfflineMapUpdateMode) {
      case SYNC_WITH_FEATURE_SERVICES:
        return CoreGenerateOfflineMapUpdateMode.SYNCWITHFEATURESERVICES;

      case NO_UPDATES:
        return CoreGenerateOfflineMapUpdateMode.NOUPDATES;

      default:
        throw new UnsupportedOperationException("Conversion from GenerateOfflineMapUpdateMode " + generateOfflineMapUpdateMode + " to CoreGenerateOfflineMapUpdateMode not supported.");
    }
  }

  /**
   * Converts the public curve type to the core one over five constants; for example GREAT_ELLIPTIC
   * becomes GREATELLIPTIC, while GEODESIC and LOXODROME keep their names.
   */
  public static CoreGeodeticCurveType fromGeodeticCurveType(GeodeticCurveType geodeticCurveType) {
    switch (geodeticCurveType) {
      case GEODESIC:
        return CoreGeodeticCurveType.GEODESIC;

      case LOXODROME:
        return CoreGeodeticCurveType.LOXODROME;

      case GREAT_ELLIPTIC:
        return CoreGeodeticCurveType.GREATELLIPTIC;

      case NORMAL_SECTION:
        return CoreGeodeticCurveType.NORMALSECTION;

      case SHAPE_PRESERVING:
        return CoreGeodeticCurveType.SHAPEPRESERVING;

      default:
        throw new UnsupportedOperationException("Conversion from GeodeticCurveType " + geodeticCurveType + " to CoreGeodeticCurveType not supported.");
    }
  }

  /**
   * Converts core builder types to public ones, for example POLYLINEBUILDER becomes
   * POLYLINE_BUILDER; only this direction is converted here.
   */
  public static GeometryBuilderType toGeometryBuilderType(CoreGeometryBuilderType coreGeometryBuilderType) {
    switch (coreGeometryBuilderType) {
      case POINTBUILDER:
        return GeometryBuilderType.POINT_BUILDER;

      case ENVELOPEBUILDER:
        return GeometryBuilderType.ENVELOPE_BUILDER;

      case POLYLINEBUILDER:
        return GeometryBuilderType.POLYLINE_BUILDER;

      case POLYGONBUILDER:
        return GeometryBuilderType.POLYGON_BUILDER;

      case MULTIPOINTBUILDER:
        return GeometryBuilderType.MULTIPOINT_BUILDER;

      default:
        throw new UnsupportedOperationException("Conversion from CoreGeometryBuilderType " + coreGeometryBuilderType + " to GeometryBuilderType not supported.");
    }
  }

  /**
   * All five dimensions, UNKNOWN included, keep their names, so UNKNOWN is passed through as a
   * value rather than thrown on.
   */
  public static GeometryDimension toGeometryDimension(CoreGeometryDimension coreGeometryDimension) {
    switch (coreGeometryDimension) {
      case POINT:
        return GeometryDimension.POINT;

      case CURVE:
        return GeometryDimension.CURVE;

      case AREA:
        return GeometryDimension.AREA;

      case VOLUME:
        return GeometryDimension.VOLUME;

      case UNKNOWN:
        return GeometryDimension.UNKNOWN;

      default:
        throw new UnsupportedOperationException("Conversion from CoreGeometryDimension " + coreGeometryDimension + " to GeometryDimension not supported.");
    }
  }

  /**
   * Builds the bitmask by OR-ing each option's flag from toExtendOptionsFlag. A null set, an empty
   * set and a set holding only DEFAULT all yield 0. For example, {RELOCATE_ENDS,
   * DO_NOT_EXTEND_FROM_END_POINT} gives 0 | 1 = 1, then 1 | 16 = 17.
   */
  public static int toExtendOptionsMask(EnumSet<ExtendOptions> extendOptionsSet) {
    if (extendOptionsSet == null) {
      return 0;
    }

    // Starting from 0 means an empty set returns 0 without entering the loop.
    int outInt = 0;
    Iterator<ExtendOptions> itr = extendOptionsSet.iterator();
    while (itr.hasNext()) {
      // Every nonzero flag is a distinct power of two, so OR gives the same result as a sum and
      // does not depend on iteration order. EnumSet never holds null, so the flag method's null
      // check is not hit from here.
      outInt |= toExtendOptionsFlag(itr.next());
    }

    return outInt;
  }

  /**
   * Gives one bit per option, bits 0 to 4 for values 1 to 16. DEFAULT and null both give 0, so
   * they add nothing to a mask; for example, {DEFAULT, KEEP_END_ATTRIBUTES} yields 2.
   */
  public static int toExtendOptionsFlag(ExtendOptions option) {
    if (option == null) {
      return 0;
    }

    switch (option) {
      case DEFAULT:
        return 0;

      case RELOCATE_ENDS:
        return 1;

      case KEEP_END_ATTRIBUTES:
        return 2;

      case NO_END_ATTRIBUTES:
        return 4;

      case DO_NOT_EXTEND_FROM_START_POINT:
        return 8;

      case DO_NOT_EXTEND_FROM_END_POINT:
        return 16;

      // Reached only by an ExtendOptions constant with no case above; the message names
      // CoreGeometryExtendOptions even though the result is a plain int.
      default:
        throw new UnsupportedOperationException("Conversion from ExtendOptions " + option + " to " +
            "CoreGeometryExtendOptions not supported.");
    }
  }
}
