/*
 * Translates enumeration values between the public API enums (symbology, query, scene, raster,
 * offline-map and service types) and their Core counterparts from the internal JNI package, with
 * one static method per enum and direction. Each method is a single switch that returns the
 * matching constant, or throws UnsupportedOperationException naming the value from its default
 * branch when no case matches. No state is shared and calls need no order. Most enums get a
 * from/to pair whose mappings mirror each other, while a few are converted in one direction only.
 */
package com.esri.arcgisruntime.conversion;
import com.esri.arcgisruntime.ServiceCurveGeometryMode;
import com.esri.arcgisruntime.arcgisservices.ServiceSourceType;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.internal.jni.CoreSimpleLineSymbolMarkerPlacement;
import com.esri.arcgisruntime.internal.jni.CoreSimpleLineSymbolMarkerStyle;
import com.esri.arcgisruntime.internal.jni.CoreSimpleLineSymbolStyle;
import com.esri.arcgisruntime.internal.jni.CoreSimpleMarkerSceneSymbolStyle;
import com.esri.arcgisruntime.internal.jni.CoreSimpleMarkerSymbolStyle;
import com.esri.arcgisruntime.internal.jni.CoreReturnLayerAttachmentOption;
import com.esri.arcgisruntime.internal.jni.CoreSlopeType;
import com.esri.arcgisruntime.internal.jni.CoreSortOrder;
import com.esri.arcgisruntime.internal.jni.CoreRotationType;
import com.esri.arcgisruntime.internal.jni.CoreSpaceEffect;
import com.esri.arcgisruntime.internal.jni.CoreSpatialRelationship;
import com.esri.arcgisruntime.internal.jni.CoreSceneLocationVisibility;
import com.esri.arcgisruntime.internal.jni.CoreSceneSymbolAnchorPosition;
import com.esri.arcgisruntime.internal.jni.CoreSceneViewTilingScheme;
import com.esri.arcgisruntime.internal.jni.CoreSelectionMode;
import com.esri.arcgisruntime.internal.jni.CoreServiceCurveGeometryMode;
import com.esri.arcgisruntime.internal.jni.CoreServiceType;
import com.esri.arcgisruntime.internal.jni.CoreSimpleFillSymbolStyle;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.mapping.ArcGISScene;
import com.esri.arcgisruntime.mapping.view.LocationToScreenResult;
import com.esri.arcgisruntime.mapping.view.SpaceEffect;
import com.esri.arcgisruntime.raster.SlopeType;
import com.esri.arcgisruntime.symbology.RotationType;
import com.esri.arcgisruntime.symbology.SceneSymbol;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSceneSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.tasks.offlinemap.GenerateOfflineMapParameters;

/**
 * This is a general object helper class through which data can be converted between Android API types and C++ JNI layer type.
 */
public final class CoreTypeConverter {
  
  /**
   * Maps a Core attachment option to the offline-map parameter enum through explicit case labels
   * rather than by name, so ALLLAYERS becomes ALL_LAYERS even though the spellings differ. A Core
   * constant that has no case here reaches the default branch and throws.
   */
  public static GenerateOfflineMapParameters.ReturnLayerAttachmentOption fromCoreReturnLayerAttachmentOption(
      CoreReturnLayerAttachmentOption coreReturnLayerAttachmentOption) {
    // Switching on a null argument throws NullPointerException before any case is tested, so
    // callers must pass a non-null value. The UnsupportedOperationException below covers only
    // non-null constants that have no case.
    switch (coreReturnLayerAttachmentOption) {
    case NONE:
      return GenerateOfflineMapParameters.ReturnLayerAttachmentOption.NONE;
    case ALLLAYERS:
      return GenerateOfflineMapParameters.ReturnLayerAttachmentOption.ALL_LAYERS;
    case READONLYLAYERS:
      return GenerateOfflineMapParameters.ReturnLayerAttachmentOption.READ_ONLY_LAYERS;
    case EDITABLELAYERS:
      return GenerateOfflineMapParameters.ReturnLayerAttachmentOption.EDITABLE_LAYERS;
    // The message includes the unmatched value, which shows which constant lacks a mapping when
    // the two enums drift apart.
    default:
      throw new UnsupportedOperationException("Conversion from CoreReturnLayerAttachmentOption " + coreReturnLayerAttachmentOption
          + " to GenerateOfflineMapParameters.ReturnLayerAttachmentOption not supported.");
    }
  }
  
  /**
   * Inverse of fromCoreReturnLayerAttachmentOption. For the four listed constants, converting one
   * way and then back returns the starting value, e.g. READ_ONLY_LAYERS → READONLYLAYERS →
   * READ_ONLY_LAYERS. Keep both methods in step when adding a constant.
   */
  public static CoreReturnLayerAttachmentOption toCoreReturnLayerAttachmentOption(
      GenerateOfflineMapParameters.ReturnLayerAttachmentOption publicReturnLayerAttachmentOption) {
    switch (publicReturnLayerAttachmentOption) {
    case NONE:
      return CoreReturnLayerAttachmentOption.NONE;
    case ALL_LAYERS:
      return CoreReturnLayerAttachmentOption.ALLLAYERS;
    case READ_ONLY_LAYERS:
      return CoreReturnLayerAttachmentOption.READONLYLAYERS;
    case EDITABLE_LAYERS:
      return CoreReturnLayerAttachmentOption.EDITABLELAYERS;
    // Reached for any public constant not listed above. The conversion fails with an exception
    // instead of returning null, so callers never receive an absent Core value.
    default:
      throw new UnsupportedOperationException("Conversion from GenerateOfflineMapParameters.ReturnLayerAttachmentOption "
          + publicReturnLayerAttachmentOption + " to CoreReturnLayerAttachmentOption not supported.");
    }
  }
  
  /**
   * Converts the two rotation conventions one to one: ARITHMETIC to ARITHMETIC and GEOGRAPHIC to
   * GEOGRAPHIC. The constant names match on both sides, but the mapping is still written out case
   * by case rather than derived from the names.
   */
  public static RotationType fromCoreRotationType(CoreRotationType coreRotationType) {
    switch (coreRotationType) {
    case ARITHMETIC:
      return RotationType.ARITHMETIC;
    case GEOGRAPHIC:
      return RotationType.GEOGRAPHIC;
    default:
      throw new UnsupportedOperationException(
          "Conversion from CoreRotationType " + coreRotationType + " to RotationType not supported.");
    }
  }
  
  /**
   * Mirror of fromCoreRotationType. A null argument throws NullPointerException from the switch,
   * and any unlisted constant throws UnsupportedOperationException.
   */
  public static CoreRotationType toCoreRotationType(RotationType publicRotationType) {
    switch (publicRotationType) {
    case ARITHMETIC:
      return CoreRotationType.ARITHMETIC;
    case GEOGRAPHIC:
      return CoreRotationType.GEOGRAPHIC;
    default:
      throw new UnsupportedOperationException(
          "Conversion from RotationType " + publicRotationType + " to CoreRotationType not supported.");
    }
  }
  
  /**
   * Converts the visibility reported for a scene location into the public result enum. The four
   * multi-word Core names gain underscores, e.g. HIDDENBYBASESURFACE becomes
   * HIDDEN_BY_BASE_SURFACE, while VISIBLE is unchanged. This class converts only in this direction
   * for this enum.
   */
  public static LocationToScreenResult.SceneLocationVisibility fromCoreSceneLocationVisibility(
      CoreSceneLocationVisibility sceneLocationVisibility) {
    switch (sceneLocationVisibility) {
    case VISIBLE:
      return
          LocationToScreenResult.SceneLocationVisibility.VISIBLE;
    case HIDDENBYBASESURFACE:
      return
          LocationToScreenResult.SceneLocationVisibility.HIDDEN_BY_BASE_SURFACE;
    case HIDDENBYEARTH:
      return
          LocationToScreenResult.SceneLocationVisibility.HIDDEN_BY_EARTH;
    case HIDDENBYELEVATION:
      return
          LocationToScreenResult.SceneLocationVisibility.HIDDEN_BY_ELEVATION;
    case NOTONSCREEN:
      return
          LocationToScreenResult.SceneLocationVisibility.NOT_ON_SCREEN;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSceneLocationVisibility " + sceneLocationVisibility
          + " to LocationToScreenResult.SceneLocationVisibility not supported.");
    }
  }
  
  /**
   * Maps the anchor point used to place a scene symbol. The four constants carry identical names
   * on both sides, and any other value throws from the default branch.
   */
  public static SceneSymbol.AnchorPosition fromCoreSceneSymbolAnchorPosition(
      CoreSceneSymbolAnchorPosition coreSceneSymbolAnchorPosition) {
    switch (coreSceneSymbolAnchorPosition) {
    case TOP:
      return SceneSymbol.AnchorPosition.TOP;
    case BOTTOM:
      return SceneSymbol.AnchorPosition.BOTTOM;
    case CENTER:
      return SceneSymbol.AnchorPosition.CENTER;
    case ORIGIN:
      return SceneSymbol.AnchorPosition.ORIGIN;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSceneSymbolAnchorPosition " + coreSceneSymbolAnchorPosition
          + " to SceneSymbol.AnchorPosition not supported.");
    }
  }
  
  /**
   * Inverse of fromCoreSceneSymbolAnchorPosition with the same four pairs, so each listed constant
   * round-trips unchanged, e.g. ORIGIN → ORIGIN → ORIGIN.
   */
  public static CoreSceneSymbolAnchorPosition toCoreSceneSymbolAnchorPosition(SceneSymbol.AnchorPosition publicSceneSymbolAnchorPosition) {
    switch (publicSceneSymbolAnchorPosition) {
    case TOP:
      return CoreSceneSymbolAnchorPosition.TOP;
    case BOTTOM:
      return CoreSceneSymbolAnchorPosition.BOTTOM;
    case CENTER:
      return CoreSceneSymbolAnchorPosition.CENTER;
    case ORIGIN:
      return CoreSceneSymbolAnchorPosition.ORIGIN;
    default:
      throw new UnsupportedOperationException("Conversion from SceneSymbol.AnchorPosition " + publicSceneSymbolAnchorPosition
          + " to CoreSceneSymbolAnchorPosition not supported.");
    }
  }
  
  /**
   * Converts the scene's tiling scheme. The Core WEBMERCATOR becomes the public WEB_MERCATOR,
   * while GEOGRAPHIC keeps its name.
   */
  public static ArcGISScene.SceneViewTilingScheme fromCoreSceneViewTilingScheme(CoreSceneViewTilingScheme coreViewTilingScheme) {
    switch (coreViewTilingScheme) {
    case GEOGRAPHIC:
      return ArcGISScene.SceneViewTilingScheme.GEOGRAPHIC;
    case WEBMERCATOR:
      return ArcGISScene.SceneViewTilingScheme.WEB_MERCATOR;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSceneViewTilingScheme " + coreViewTilingScheme
          + " to ArcGISScene.SceneViewTilingScheme not supported.");
    }
  }
  
  /**
   * Inverse of fromCoreSceneViewTilingScheme, even though its name lacks the Core prefix.
   * WEB_MERCATOR maps back to WEBMERCATOR, so a round trip returns the starting constant.
   */
  public static CoreSceneViewTilingScheme toSceneViewTilingScheme(ArcGISScene.SceneViewTilingScheme publicSceneViewTilingScheme) {
    switch (publicSceneViewTilingScheme) {
    case GEOGRAPHIC:
      return CoreSceneViewTilingScheme.GEOGRAPHIC;
    case WEB_MERCATOR:
      return CoreSceneViewTilingScheme.WEBMERCATOR;
    default:
      throw new UnsupportedOperationException("Conversion from ArcGISScene.SceneViewTilingScheme " + publicSceneViewTilingScheme
          + " to CoreSceneViewTilingScheme not supported.");
    }
  }
  
  /**
   * Converts a feature layer's selection mode in the public-to-Core direction only. ADD, NEW and
   * SUBTRACT map to same-named Core constants, and the order of the cases has no effect because
   * each case returns immediately.
   */
  public static CoreSelectionMode toCoreSelectionMode(FeatureLayer.SelectionMode publicSelectionMode) {
    switch (publicSelectionMode) {
    case ADD:
      return CoreSelectionMode.ADD;
    case NEW:
      return CoreSelectionMode.NEW;
    case SUBTRACT:
      return CoreSelectionMode.SUBTRACT;
    default:
      throw new UnsupportedOperationException("Conversion from FeatureLayer.SelectionMode " + publicSelectionMode
          + " to CoreSelectionMode not supported.");
    }
  }

  /**
   * Converts how curved geometry is requested from services. Each of the three Core names gains
   * underscores, e.g. TRUECURVECLIENT becomes TRUE_CURVE_CLIENT.
   */
  public static ServiceCurveGeometryMode fromCoreServiceCurveGeometryMode(CoreServiceCurveGeometryMode coreCurveGeometryMode) {
    switch (coreCurveGeometryMode) {
      case DENSIFYCURVES:
        return ServiceCurveGeometryMode.DENSIFY_CURVES;
      case FETCHCURVES:
        return ServiceCurveGeometryMode.FETCH_CURVES;
      case TRUECURVECLIENT:
        return ServiceCurveGeometryMode.TRUE_CURVE_CLIENT;
      default:
        throw new UnsupportedOperationException("Conversion from CoreServiceCurveGeometryMode " + coreCurveGeometryMode
                + " to ServiceCurveGeometryMode not supported.");
    }
  }
  
  /**
   * Mirror of fromCoreServiceCurveGeometryMode. DENSIFY_CURVES → DENSIFYCURVES → DENSIFY_CURVES,
   * so the pair round-trips for all three listed modes.
   */
  public static CoreServiceCurveGeometryMode toCoreServiceCurveGeometryMode(ServiceCurveGeometryMode publicServiceCurveGeometryMode) {
    switch (publicServiceCurveGeometryMode) {
      case DENSIFY_CURVES:
        return CoreServiceCurveGeometryMode.DENSIFYCURVES;
      case FETCH_CURVES:
        return CoreServiceCurveGeometryMode.FETCHCURVES;
      case TRUE_CURVE_CLIENT:
        return CoreServiceCurveGeometryMode.TRUECURVECLIENT;
      default:
        throw new UnsupportedOperationException("Conversion from ServiceCurveGeometryMode " + publicServiceCurveGeometryMode
                + " to CoreServiceCurveGeometryMode not supported.");
    }
  }
  
  /**
   * Converts a Core service type into the public ServiceSourceType, in this direction only. Beyond
   * spacing, the enum names themselves differ: CoreServiceType maps onto a type called
   * ServiceSourceType.
   */
  public static ServiceSourceType fromCoreServiceType(CoreServiceType coreType) {
    switch (coreType) {
    // UNKNOWN is a real constant with its own mapping. An unknown service type is therefore passed
    // through as ServiceSourceType.UNKNOWN rather than triggering the exception below.
    case UNKNOWN:
      return ServiceSourceType.UNKNOWN;
    case FEATURESERVICE:
      return ServiceSourceType.FEATURE_SERVICE;
    case IMAGESERVICE:
      return ServiceSourceType.IMAGE_SERVICE;
    case MAPSERVICE:
      return ServiceSourceType.MAP_SERVICE;
    default:
      throw new UnsupportedOperationException("Conversion from CoreServiceType " + coreType
          + " to ServiceSourceType not supported.");
    }
  }
  
  /**
   * Converts the fill pattern of a simple fill symbol across eight cases. Compound names gain
   * underscores, e.g. DIAGONALCROSS becomes DIAGONAL_CROSS, while CROSS, SOLID and the other
   * single-word styles keep their spelling.
   */
  public static SimpleFillSymbol.Style fromCoreSimpleFillSymbolStyle(CoreSimpleFillSymbolStyle simpleFillSymbolStyle) {
    switch (simpleFillSymbolStyle) {
    case BACKWARDDIAGONAL:
      return SimpleFillSymbol.Style.BACKWARD_DIAGONAL;
    case CROSS:
      return SimpleFillSymbol.Style.CROSS;
    case DIAGONALCROSS:
      return SimpleFillSymbol.Style.DIAGONAL_CROSS;
    case FORWARDDIAGONAL:
      return SimpleFillSymbol.Style.FORWARD_DIAGONAL;
    case HORIZONTAL:
      return SimpleFillSymbol.Style.HORIZONTAL;
    // NULL here is an enum constant naming a style, which is distinct from a Java null argument.
    // It maps to SimpleFillSymbol.Style.NULL, whereas a null reference never reaches this case and
    // throws NullPointerException at the switch.
    case NULL:
      return SimpleFillSymbol.Style.NULL;
    case SOLID:
      return SimpleFillSymbol.Style.SOLID;
    case VERTICAL:
      return SimpleFillSymbol.Style.VERTICAL;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSimpleFillSymbolStyle " + simpleFillSymbolStyle
          + " to SimpleFillSymbol.Style not supported.");
    }
  }
  
  /**
   * Inverse of fromCoreSimpleFillSymbolStyle with the same eight pairs, so BACKWARD_DIAGONAL →
   * BACKWARDDIAGONAL → BACKWARD_DIAGONAL round-trips.
   */
  public static CoreSimpleFillSymbolStyle toCoreSimpleFillSymbolStyle(SimpleFillSymbol.Style publicSimpleFillSymbolStyle) {
    switch (publicSimpleFillSymbolStyle) {
    case BACKWARD_DIAGONAL:
      return CoreSimpleFillSymbolStyle.BACKWARDDIAGONAL;
    case CROSS:
      return CoreSimpleFillSymbolStyle.CROSS;
    case DIAGONAL_CROSS:
      return CoreSimpleFillSymbolStyle.DIAGONALCROSS;
    case FORWARD_DIAGONAL:
      return CoreSimpleFillSymbolStyle.FORWARDDIAGONAL;
    case HORIZONTAL:
      return CoreSimpleFillSymbolStyle.HORIZONTAL;
    // The public NULL style constant maps to the Core NULL constant. It is a value, not an absent
    // style.
    case NULL:
      return CoreSimpleFillSymbolStyle.NULL;
    case SOLID:
      return CoreSimpleFillSymbolStyle.SOLID;
    case VERTICAL:
      return CoreSimpleFillSymbolStyle.VERTICAL;
    default:
      throw new UnsupportedOperationException("Conversion from SimpleFillSymbol.Style " + publicSimpleFillSymbolStyle
          + " to CoreSimpleFillSymbolStyle not supported.");
    }
  }
  
  /**
   * Converts where markers are drawn on a simple line symbol. BEGINANDEND becomes BEGIN_AND_END,
   * and the single-word constants keep their names.
   */
  public static SimpleLineSymbol.MarkerPlacement fromCoreSimpleLineSymbolMarkerPlacement(CoreSimpleLineSymbolMarkerPlacement coreMarkerPlacement) {
    switch (coreMarkerPlacement) {
    case BEGIN:
      return SimpleLineSymbol.MarkerPlacement.BEGIN;
    case END:
      return SimpleLineSymbol.MarkerPlacement.END;
    case BEGINANDEND:
      return SimpleLineSymbol.MarkerPlacement.BEGIN_AND_END;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSimpleLineSymbolMarkerPlacement " + coreMarkerPlacement
          + " to SimpleLineSymbol.MarkerPlacement not supported.");
    }
  }
  
  /**
   * Mirror of fromCoreSimpleLineSymbolMarkerPlacement over the same three placements.
   */
  public static CoreSimpleLineSymbolMarkerPlacement toCoreSimpleLineSymbolMarkerPlacement(SimpleLineSymbol.MarkerPlacement publicMarkerPlacement) {
    switch (publicMarkerPlacement) {
    case BEGIN:
      return CoreSimpleLineSymbolMarkerPlacement.BEGIN;
    case END:
      return CoreSimpleLineSymbolMarkerPlacement.END;
    case BEGIN_AND_END:
      return CoreSimpleLineSymbolMarkerPlacement.BEGINANDEND;
    default:
      throw new UnsupportedOperationException("Conversion from SimpleLineSymbol.MarkerPlacement " + publicMarkerPlacement
          + " to CoreSimpleLineSymbolMarkerPlacement not supported.");
    }
  }
  
  /**
   * Converts the line-end marker style. Only NONE and ARROW have cases, so any other Core constant
   * throws UnsupportedOperationException.
   */
  public static SimpleLineSymbol.MarkerStyle fromCoreSimpleLineSymbolMarkerStyle(CoreSimpleLineSymbolMarkerStyle coreMarkerStyle) {
    switch (coreMarkerStyle) {
    case NONE:
      return SimpleLineSymbol.MarkerStyle.NONE;
    case ARROW:
      return SimpleLineSymbol.MarkerStyle.ARROW;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSimpleLineSymbolMarkerStyle " + coreMarkerStyle
          + " to SimpleLineSymbol.MarkerStyle not supported.");
    }
  }
  
  /**
   * Inverse of fromCoreSimpleLineSymbolMarkerStyle, covering the same two constants.
   */
  public static CoreSimpleLineSymbolMarkerStyle toCoreSimpleLineSymbolMarkerStyle(SimpleLineSymbol.MarkerStyle publicMarkerStyle) {
    switch (publicMarkerStyle) {
    case NONE:
      return CoreSimpleLineSymbolMarkerStyle.NONE;
    case ARROW:
      return CoreSimpleLineSymbolMarkerStyle.ARROW;
    default:
      throw new UnsupportedOperationException("Conversion from SimpleLineSymbol.MarkerStyle " + publicMarkerStyle
          + " to CoreSimpleLineSymbolMarkerStyle not supported.");
    }
  }
  
  /**
   * Converts the dash pattern of a simple line symbol across twelve cases. Names made of several
   * words gain underscores, e.g. SHORTDASHDOTDOT becomes SHORT_DASH_DOT_DOT, while DASH, DOT, NULL
   * and SOLID are unchanged.
   */
  public static SimpleLineSymbol.Style fromCoreSimpleLineSymbolStyle(CoreSimpleLineSymbolStyle coreSimpleLineSymbolStyle) {
    switch (coreSimpleLineSymbolStyle) {
    case DASH:
      return SimpleLineSymbol.Style.DASH;
    case DASHDOT:
      return SimpleLineSymbol.Style.DASH_DOT;
    case DASHDOTDOT:
      return SimpleLineSymbol.Style.DASH_DOT_DOT;
    case DOT:
      return SimpleLineSymbol.Style.DOT;
    // As with the fill style, NULL is an ordinary constant and maps to the public NULL style.
    case NULL:
      return SimpleLineSymbol.Style.NULL;
    case SOLID:
      return SimpleLineSymbol.Style.SOLID;
    case LONGDASH:
      return SimpleLineSymbol.Style.LONG_DASH;
    case LONGDASHDOT:
      return SimpleLineSymbol.Style.LONG_DASH_DOT;
    case SHORTDASH:
      return SimpleLineSymbol.Style.SHORT_DASH;
    case SHORTDASHDOT:
      return SimpleLineSymbol.Style.SHORT_DASH_DOT;
    case SHORTDASHDOTDOT:
      return SimpleLineSymbol.Style.SHORT_DASH_DOT_DOT;
    case SHORTDOT:
      return SimpleLineSymbol.Style.SHORT_DOT;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSimpleLineSymbolStyle " + coreSimpleLineSymbolStyle
          + " to SimpleLineSymbol.Style not supported.");
    }
  }
  
  /**
   * Inverse of fromCoreSimpleLineSymbolStyle with the same twelve pairs. When a dash pattern is
   * added, both switches need a case, or conversion in the direction lacking one throws.
   */
  public static CoreSimpleLineSymbolStyle toCoreSimpleLineSymbolStyle(SimpleLineSymbol.Style publicSimpleLineSymbolStyle) {
    switch (publicSimpleLineSymbolStyle) {
    case DASH:
      return CoreSimpleLineSymbolStyle.DASH;
    case DASH_DOT:
      return CoreSimpleLineSymbolStyle.DASHDOT;
    case DASH_DOT_DOT:
      return CoreSimpleLineSymbolStyle.DASHDOTDOT;
    case DOT:
      return CoreSimpleLineSymbolStyle.DOT;
    case NULL:
      return CoreSimpleLineSymbolStyle.NULL;
    case SOLID:
      return CoreSimpleLineSymbolStyle.SOLID;
    case LONG_DASH:
      return CoreSimpleLineSymbolStyle.LONGDASH;
    case LONG_DASH_DOT:
      return CoreSimpleLineSymbolStyle.LONGDASHDOT;
    case SHORT_DASH:
      return CoreSimpleLineSymbolStyle.SHORTDASH;
    case SHORT_DASH_DOT:
      return CoreSimpleLineSymbolStyle.SHORTDASHDOT;
    case SHORT_DASH_DOT_DOT:
      return CoreSimpleLineSymbolStyle.SHORTDASHDOTDOT;
    case SHORT_DOT:
      return CoreSimpleLineSymbolStyle.SHORTDOT;
    default:
      throw new UnsupportedOperationException("Conversion from SimpleLineSymbol.Style " + publicSimpleLineSymbolStyle
          + " to CoreSimpleLineSymbolStyle not supported.");
    }
  }
  
  /**
   * Converts the 3D shape of a simple marker scene symbol. All six shapes have identical names on
   * both sides.
   */
  public static SimpleMarkerSceneSymbol.Style fromCoreSimpleMarkerSceneSymbolStyle(CoreSimpleMarkerSceneSymbolStyle coreSimpleMarkerSceneSymbolStyle) {
    switch (coreSimpleMarkerSceneSymbolStyle) {
    case CONE:
      return SimpleMarkerSceneSymbol.Style.CONE;
    case CUBE:
      return SimpleMarkerSceneSymbol.Style.CUBE;
    case CYLINDER:
      return SimpleMarkerSceneSymbol.Style.CYLINDER;
    case DIAMOND:
      return SimpleMarkerSceneSymbol.Style.DIAMOND;
    case SPHERE:
      return SimpleMarkerSceneSymbol.Style.SPHERE;
    case TETRAHEDRON:
      return SimpleMarkerSceneSymbol.Style.TETRAHEDRON;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSimpleMarkerSceneSymbolStyle "
          + coreSimpleMarkerSceneSymbolStyle
          + " to SimpleMarkerSceneSymbol.Style not supported.");
    }
  }
  
  /**
   * Inverse of fromCoreSimpleMarkerSceneSymbolStyle over the same six shapes, e.g. TETRAHEDRON →
   * TETRAHEDRON.
   */
  public static CoreSimpleMarkerSceneSymbolStyle toCoreSimpleMarkerSceneSymbolStyle(SimpleMarkerSceneSymbol.Style publicSimpleMarkerSceneSymbolStyle) {
    switch (publicSimpleMarkerSceneSymbolStyle) {
    case CONE:
      return CoreSimpleMarkerSceneSymbolStyle.CONE;
    case CUBE:
      return CoreSimpleMarkerSceneSymbolStyle.CUBE;
    case CYLINDER:
      return CoreSimpleMarkerSceneSymbolStyle.CYLINDER;
    case DIAMOND:
      return CoreSimpleMarkerSceneSymbolStyle.DIAMOND;
    case SPHERE:
      return CoreSimpleMarkerSceneSymbolStyle.SPHERE;
    case TETRAHEDRON:
      return CoreSimpleMarkerSceneSymbolStyle.TETRAHEDRON;
    default:
      throw new UnsupportedOperationException(
          "Conversion from SimpleMarkerSceneSymbol.Style " + publicSimpleMarkerSceneSymbolStyle
              + " to CoreSimpleMarkerSceneSymbolStyle not supported.");
    }
  }
  
  /**
   * Converts the 2D marker shape of a simple marker symbol. The six constants, including the
   * single-letter X, keep their names.
   */
  public static SimpleMarkerSymbol.Style fromCoreSimpleMarkerSymbolStyle(CoreSimpleMarkerSymbolStyle coreSimpleMarkerSymbolStyle) {
    switch (coreSimpleMarkerSymbolStyle) {
    case CIRCLE:
      return SimpleMarkerSymbol.Style.CIRCLE;
    case CROSS:
      return SimpleMarkerSymbol.Style.CROSS;
    case DIAMOND:
      return SimpleMarkerSymbol.Style.DIAMOND;
    case SQUARE:
      return SimpleMarkerSymbol.Style.SQUARE;
    case TRIANGLE:
      return SimpleMarkerSymbol.Style.TRIANGLE;
    case X:
      return SimpleMarkerSymbol.Style.X;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSimpleMarkerSymbolStyle " + coreSimpleMarkerSymbolStyle
          + " to SimpleMarkerSymbol.Style not supported.");
    }
  }
  
  /**
   * Inverse of fromCoreSimpleMarkerSymbolStyle over the same six shapes.
   */
  public static CoreSimpleMarkerSymbolStyle toCoreSimpleMarkerSymbolStyle(SimpleMarkerSymbol.Style publicSimpleMarkerSymbolStyle) {
    switch (publicSimpleMarkerSymbolStyle) {
    case CIRCLE:
      return CoreSimpleMarkerSymbolStyle.CIRCLE;
    case CROSS:
      return CoreSimpleMarkerSymbolStyle.CROSS;
    case DIAMOND:
      return CoreSimpleMarkerSymbolStyle.DIAMOND;
    case SQUARE:
      return CoreSimpleMarkerSymbolStyle.SQUARE;
    case TRIANGLE:
      return CoreSimpleMarkerSymbolStyle.TRIANGLE;
    case X:
      return CoreSimpleMarkerSymbolStyle.X;
    default:
      throw new UnsupportedOperationException("Conversion from SimpleMarkerSymbol.Style " + publicSimpleMarkerSymbolStyle
          + " to CoreSimpleMarkerSymbolStyle not supported.");
    }
  }
  
  /**
   * Converts the unit in which raster slope is expressed. PERCENTRISE becomes PERCENT_RISE, and
   * the other three constants keep their names.
   */
  public static SlopeType fromCoreSlopeType(CoreSlopeType coreSlopeType) {
    switch (coreSlopeType) {
    case NONE:
      return SlopeType.NONE;
    case DEGREE:
      return SlopeType.DEGREE;
    case PERCENTRISE:
      return SlopeType.PERCENT_RISE;
    case SCALED:
      return SlopeType.SCALED;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSlopeType " + coreSlopeType + " to SlopeType not supported.");
    }
  }
  
  /**
   * Mirror of fromCoreSlopeType. NONE is a real constant and converts like the others rather than
   * being treated as absent.
   */
  public static CoreSlopeType toCoreSlopeType(SlopeType slopeType) {
    switch (slopeType) {
    case NONE:
      return CoreSlopeType.NONE;
    case DEGREE:
      return CoreSlopeType.DEGREE;
    case PERCENT_RISE:
      return CoreSlopeType.PERCENTRISE;
    case SCALED:
      return CoreSlopeType.SCALED;
    default:
      throw new UnsupportedOperationException("Conversion from SlopeType " + slopeType + " to CoreSlopeType not supported.");
    }
  }
  
  /**
   * Converts query sort direction, mapping ASCENDING and DESCENDING one to one.
   */
  public static QueryParameters.SortOrder fromCoreSortOrder(CoreSortOrder coreSortOrder) {
    switch (coreSortOrder) {
    case ASCENDING:
      return QueryParameters.SortOrder.ASCENDING;
    case DESCENDING:
      return QueryParameters.SortOrder.DESCENDING;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSortOrder " + coreSortOrder
          + " to QueryParameters.SortOrder not supported.");
    }
  }
  
  /**
   * Inverse of fromCoreSortOrder. A null sort order throws NullPointerException from the switch
   * rather than reaching the default branch.
   */
  public static CoreSortOrder toCoreSortOrder(QueryParameters.SortOrder publicSortOrder) {
    switch (publicSortOrder) {
    case ASCENDING:
      return CoreSortOrder.ASCENDING;
    case DESCENDING:
      return CoreSortOrder.DESCENDING;
    default:
      throw new UnsupportedOperationException("Conversion from QueryParameters.SortOrder " + publicSortOrder
          + " to CoreSortOrder not supported.");
    }
  }
  
  /**
   * Converts how the space around the globe is drawn in a scene, mapping STARS and TRANSPARENT one
   * to one.
   */
  public static SpaceEffect fromCoreSpaceEffect(CoreSpaceEffect coreSpaceEffect) {
    switch (coreSpaceEffect) {
    case STARS:
      return SpaceEffect.STARS;
    case TRANSPARENT:
      return SpaceEffect.TRANSPARENT;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSpaceEffect " + coreSpaceEffect
          + " to SpaceEffect not supported.");
    }
  }
  
  /**
   * Mirror of fromCoreSpaceEffect over the same two constants.
   */
  public static CoreSpaceEffect toCoreSpaceEffect(SpaceEffect publicSpaceEffect) {
    switch (publicSpaceEffect) {
    case STARS:
      return CoreSpaceEffect.STARS;
    case TRANSPARENT:
      return CoreSpaceEffect.TRANSPARENT;
    default:
      throw new UnsupportedOperationException("Conversion from SpaceEffect " + publicSpaceEffect
          + " to CoreSpaceEffect not supported.");
    }
  }
  
  /**
   * Converts a spatial relationship from the Core query enum, in this direction only, across
   * twelve cases. ENVELOPEINTERSECTS and INDEXINTERSECTS gain underscores, and the rest keep their
   * names.
   */
  public static QueryParameters.SpatialRelationship fromCoreSpatialRelationship(CoreSpatialRelationship coreSpatialRelationship) {
    switch (coreSpatialRelationship) {
    // UNKNOWN maps to its public counterpart instead of falling through to the default branch. An
    // unspecified relationship therefore comes back as a value rather than an exception.
    case UNKNOWN:
      return QueryParameters.SpatialRelationship.UNKNOWN;
    case RELATE:
      return QueryParameters.SpatialRelationship.RELATE;
    case EQUALS:
      return QueryParameters.SpatialRelationship.EQUALS;
    case DISJOINT:
      return QueryParameters.SpatialRelationship.DISJOINT;
    case INTERSECTS:
      return QueryParameters.SpatialRelationship.INTERSECTS;
    case TOUCHES:
      return QueryParameters.SpatialRelationship.TOUCHES;
    case CROSSES:
      return QueryParameters.SpatialRelationship.CROSSES;
    case WITHIN:
      return QueryParameters.SpatialRelationship.WITHIN;
    case CONTAINS:
      return QueryParameters.SpatialRelationship.CONTAINS;
    case OVERLAPS:
      return QueryParameters.SpatialRelationship.OVERLAPS;
    case ENVELOPEINTERSECTS:
      return QueryParameters.SpatialRelationship.ENVELOPE_INTERSECTS;
    case INDEXINTERSECTS:
      return QueryParameters.SpatialRelationship.INDEX_INTERSECTS;
    default:
      throw new UnsupportedOperationException("Conversion from CoreSpatialRelationship " + coreSpatialRelationship
          + " to QueryParameters.SpatialRelationship not supported.");
    }
  }
}
