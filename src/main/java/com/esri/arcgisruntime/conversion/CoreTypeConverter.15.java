package com.esri.arcgisruntime.conversion;
import com.esri.arcgisruntime.data.ServiceGeodatabase;
import com.esri.arcgisruntime.data.TileCache;
import com.esri.arcgisruntime.geometry.AngularUnit;
import com.esri.arcgisruntime.geometry.AreaUnit;
import com.esri.arcgisruntime.geometry.CubicBezierSegment;
import com.esri.arcgisruntime.geometry.EllipticArcSegment;
import com.esri.arcgisruntime.geometry.LineSegment;
import com.esri.arcgisruntime.geometry.LinearUnit;
import com.esri.arcgisruntime.geometry.Segment;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.Unit;
import com.esri.arcgisruntime.internal.jni.CoreAngularUnit;
import com.esri.arcgisruntime.internal.jni.CoreAreaUnit;
import com.esri.arcgisruntime.internal.jni.CoreClassBreaksRenderer;
import com.esri.arcgisruntime.internal.jni.CoreCompositeSymbol;
import com.esri.arcgisruntime.internal.jni.CoreCubicBezierSegment;
import com.esri.arcgisruntime.internal.jni.CoreDictionaryRenderer;
import com.esri.arcgisruntime.internal.jni.CoreDictionarySymbolStyle;
import com.esri.arcgisruntime.internal.jni.CoreDistanceCompositeSceneSymbol;
import com.esri.arcgisruntime.internal.jni.CoreEllipticArcSegment;
import com.esri.arcgisruntime.internal.jni.CoreHatchFillSymbolLayer;
import com.esri.arcgisruntime.internal.jni.CoreHeatmapRenderer;
import com.esri.arcgisruntime.internal.jni.CoreLineSegment;
import com.esri.arcgisruntime.internal.jni.CoreLinearUnit;
import com.esri.arcgisruntime.internal.jni.CoreMapSublayerSource;
import com.esri.arcgisruntime.internal.jni.CoreModelSceneSymbol;
import com.esri.arcgisruntime.internal.jni.CoreMultilayerPointSymbol;
import com.esri.arcgisruntime.internal.jni.CoreMultilayerPolygonSymbol;
import com.esri.arcgisruntime.internal.jni.CoreMultilayerPolylineSymbol;
import com.esri.arcgisruntime.internal.jni.CorePictureFillSymbol;
import com.esri.arcgisruntime.internal.jni.CorePictureFillSymbolLayer;
import com.esri.arcgisruntime.internal.jni.CorePictureMarkerSymbol;
import com.esri.arcgisruntime.internal.jni.CorePictureMarkerSymbolLayer;
import com.esri.arcgisruntime.internal.jni.CoreRasterSublayerSource;
import com.esri.arcgisruntime.internal.jni.CoreRenderer;
import com.esri.arcgisruntime.internal.jni.CoreSegment;
import com.esri.arcgisruntime.internal.jni.CoreServiceGeodatabase;
import com.esri.arcgisruntime.internal.jni.CoreSimpleFillSymbol;
import com.esri.arcgisruntime.internal.jni.CoreSimpleLineSymbol;
import com.esri.arcgisruntime.internal.jni.CoreSimpleMarkerSceneSymbol;
import com.esri.arcgisruntime.internal.jni.CoreSimpleMarkerSymbol;
import com.esri.arcgisruntime.internal.jni.CoreSimpleRenderer;
import com.esri.arcgisruntime.internal.jni.CoreSolidFillSymbolLayer;
import com.esri.arcgisruntime.internal.jni.CoreSolidStrokeSymbolLayer;
import com.esri.arcgisruntime.internal.jni.CoreSpatialReference;
import com.esri.arcgisruntime.internal.jni.CoreSublayerSource;
import com.esri.arcgisruntime.internal.jni.CoreSymbol;
import com.esri.arcgisruntime.internal.jni.CoreSymbolLayer;
import com.esri.arcgisruntime.internal.jni.CoreSymbolStyle;
import com.esri.arcgisruntime.internal.jni.CoreTableJoinSublayerSource;
import com.esri.arcgisruntime.internal.jni.CoreTableQuerySublayerSource;
import com.esri.arcgisruntime.internal.jni.CoreTableSublayerSource;
import com.esri.arcgisruntime.internal.jni.CoreTextSymbol;
import com.esri.arcgisruntime.internal.jni.CoreTileCache;
import com.esri.arcgisruntime.internal.jni.CoreUniqueValueRenderer;
import com.esri.arcgisruntime.internal.jni.CoreUnit;
import com.esri.arcgisruntime.internal.jni.CoreUnsupportedRenderer;
import com.esri.arcgisruntime.internal.jni.CoreUtilityCategoryComparison;
import com.esri.arcgisruntime.internal.jni.CoreUtilityElementTraceResult;
import com.esri.arcgisruntime.internal.jni.CoreUtilityFunctionTraceResult;
import com.esri.arcgisruntime.internal.jni.CoreUtilityGeometryTraceResult;
import com.esri.arcgisruntime.internal.jni.CoreUtilityNetworkAttributeComparison;
import com.esri.arcgisruntime.internal.jni.CoreUtilityTraceAndCondition;
import com.esri.arcgisruntime.internal.jni.CoreUtilityTraceCondition;
import com.esri.arcgisruntime.internal.jni.CoreUtilityTraceOrCondition;
import com.esri.arcgisruntime.internal.jni.CoreUtilityTraceResult;
import com.esri.arcgisruntime.internal.jni.CoreVectorMarkerSymbolLayer;
import com.esri.arcgisruntime.internal.jni.CoreViewpoint;
import com.esri.arcgisruntime.layers.MapSublayerSource;
import com.esri.arcgisruntime.layers.RasterSublayerSource;
import com.esri.arcgisruntime.layers.SublayerSource;
import com.esri.arcgisruntime.layers.TableJoinSublayerSource;
import com.esri.arcgisruntime.layers.TableQuerySublayerSource;
import com.esri.arcgisruntime.layers.TableSublayerSource;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.symbology.ClassBreaksRenderer;
import com.esri.arcgisruntime.symbology.CompositeSymbol;
import com.esri.arcgisruntime.symbology.DictionaryRenderer;
import com.esri.arcgisruntime.symbology.DictionarySymbolStyle;
import com.esri.arcgisruntime.symbology.DistanceCompositeSceneSymbol;
import com.esri.arcgisruntime.symbology.HatchFillSymbolLayer;
import com.esri.arcgisruntime.symbology.HeatmapRenderer;
import com.esri.arcgisruntime.symbology.ModelSceneSymbol;
import com.esri.arcgisruntime.symbology.MultilayerPointSymbol;
import com.esri.arcgisruntime.symbology.MultilayerPolygonSymbol;
import com.esri.arcgisruntime.symbology.MultilayerPolylineSymbol;
import com.esri.arcgisruntime.symbology.PictureFillSymbol;
import com.esri.arcgisruntime.symbology.PictureFillSymbolLayer;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbolLayer;
import com.esri.arcgisruntime.symbology.Renderer;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSceneSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.SimpleRenderer;
import com.esri.arcgisruntime.symbology.SolidFillSymbolLayer;
import com.esri.arcgisruntime.symbology.SolidStrokeSymbolLayer;
import com.esri.arcgisruntime.symbology.Symbol;
import com.esri.arcgisruntime.symbology.SymbolLayer;
import com.esri.arcgisruntime.symbology.SymbolStyle;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.esri.arcgisruntime.symbology.UniqueValueRenderer;
import com.esri.arcgisruntime.symbology.UnsupportedRenderer;
import com.esri.arcgisruntime.symbology.VectorMarkerSymbolLayer;
import com.esri.arcgisruntime.utilitynetworks.UtilityCategoryComparison;
import com.esri.arcgisruntime.utilitynetworks.UtilityElementTraceResult;
import com.esri.arcgisruntime.utilitynetworks.UtilityFunctionTraceResult;
import com.esri.arcgisruntime.utilitynetworks.UtilityGeometryTraceResult;
import com.esri.arcgisruntime.utilitynetworks.UtilityNetworkAttributeComparison;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceAndCondition;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceCondition;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceOrCondition;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceResult;

/**
 * Translates internal "core" types used by the native (JNI) layer into public API types.
 */
public final class CoreTypeConverter {

  /**
   * Translates from the JNI Renderer class to the appropriate renderer class.
   * If the renderer type is not supported, an exception is thrown.
   *
   * @param renderer JNI Render
   * @return Render, or null if renderer is null
   */
  public static Renderer convertRenderer(CoreRenderer renderer) {
    // Each polymorphic converter first reads the native object type and then casts to the matching
    // core class. The cast is only valid while getObjectType() agrees with the concrete core
    // class, so a mismatch surfaces here as a ClassCastException rather than as the
    // UnsupportedOperationException below.
    if (renderer != null) {
      // A switch on the type tag is used instead of instanceof, so each case must name the exact
      // concrete kind. A kind with no case here falls to default even if its class extends one
      // that does have a case.
      switch (renderer.getObjectType()) {
        case CLASSBREAKSRENDERER:
          return ClassBreaksRenderer.createFromInternal((CoreClassBreaksRenderer) renderer);
        case DICTIONARYRENDERER:
          return DictionaryRenderer.createFromInternal((CoreDictionaryRenderer) renderer);
        case SIMPLERENDERER:
          return SimpleRenderer.createFromInternal((CoreSimpleRenderer) renderer);
        case UNIQUEVALUERENDERER:
          return UniqueValueRenderer.createFromInternal((CoreUniqueValueRenderer) renderer);
        // The native layer has its own "unsupported renderer" kind. It is wrapped like any other
        // renderer, so callers get an object back instead of an exception; only kinds with no case
        // here throw.
        case UNSUPPORTEDRENDERER:
          return UnsupportedRenderer.createFromInternal((CoreUnsupportedRenderer) renderer);
        case HEATMAPRENDERER:
          return HeatmapRenderer.createFromInternal((CoreHeatmapRenderer) renderer);
        // Reached when the native layer reports a renderer kind this method has no case for. When
        // a new renderer kind is added on the native side, a case must be added here or every
        // conversion of it fails.
        default:
          throw new UnsupportedOperationException("Conversion from CoreRenderer " + renderer + " to Renderer is not " +
              "supported.");
      }
    }
    // A null core renderer maps to null instead of throwing, so callers can pass optional native
    // values straight through.
    return null;
  }

  /**
   * Translates from the JNI Segment class to the appropriate Segment subclass.
   * If the Segment type is not supported, an exception is thrown.
   *
   * @param segment JNI Segment
   * @return Segment, or null if segment is null
   */
  public static Segment convertSegment(CoreSegment segment) {
    // The same null-in, null-out rule applies as for renderers. Only the three concrete segment
    // kinds are handled; any other tag throws.
    if (segment != null) {
      switch (segment.getObjectType()) {
        case LINESEGMENT:
          return LineSegment.createFromInternal((CoreLineSegment) segment);
        case CUBICBEZIERSEGMENT:
          return CubicBezierSegment.createFromInternal((CoreCubicBezierSegment) segment);
        case ELLIPTICARCSEGMENT:
          return EllipticArcSegment.createFromInternal((CoreEllipticArcSegment) segment);
        default:
          throw new UnsupportedOperationException("Conversion from CoreSegment " + segment + " to Segment is not " +
              "supported.");
      }
    }
    return null;
  }

  /**
   * Translates from the JNI ServiceGeodatabase class to the ServiceGeodatabase class.
   *
   * @param serviceGeodatabase JNI ServiceGeodatabase
   * @return ServiceGeodatabase
   */
  public static ServiceGeodatabase convertServiceGeodatabase(CoreServiceGeodatabase serviceGeodatabase) {
    // Unlike the polymorphic converters, this one has no null check and no type dispatch. The
    // argument goes straight to the factory, so what happens on null is up to createFromInternal.
    return ServiceGeodatabase.createFromInternal(serviceGeodatabase);
  }

  /**
   * Translates from the JNI SimpleLineSymbol class to the SimpleLineSymbol class.
   *
   * @param simpleLineSymbol JNI SimpleLineSymbol
   * @return SimpleLineSymbol
   */
  public static SimpleLineSymbol convertSimpleLineSymbol(CoreSimpleLineSymbol simpleLineSymbol) {
    // This is the same factory the SIMPLELINESYMBOL case of convertSymbol uses. Use this one when
    // the caller already holds the concrete core type and no dispatch is needed.
    return SimpleLineSymbol.createFromInternal(simpleLineSymbol);
  }

  /**
   * Translates from the JNI SpatialReference class to the SpatialReference class.
   *
   * @param spatialReference JNI SpatialReference
   * @return SpatialReference
   */
  public static SpatialReference convertSpatialReference(CoreSpatialReference spatialReference) {
    // There is no null check here; the argument is passed unchanged to the factory.
    return SpatialReference.createFromInternal(spatialReference);
  }

  /**
   * Translates from the JNI SublayerSource class to the appropriate SublayerSource subclass.
   * If the SublayerSource type is not supported, an exception is thrown.
   *
   * @param sublayerSource JNI SublayerSource
   * @return SublayerSource, or null if sublayerSource is null
   */
  public static SublayerSource convertSublayerSource(CoreSublayerSource sublayerSource) {
    // The table query, table join and plain table sources are separate tags. Each needs its own
    // case even though their names share a prefix.
    if (sublayerSource != null) {
      switch (sublayerSource.getObjectType()) {
        case MAPSUBLAYERSOURCE:
          return MapSublayerSource.createFromInternal((CoreMapSublayerSource) sublayerSource);
        case TABLEQUERYSUBLAYERSOURCE:
          return TableQuerySublayerSource.createFromInternal((CoreTableQuerySublayerSource) sublayerSource);
        case TABLEJOINSUBLAYERSOURCE:
          return TableJoinSublayerSource.createFromInternal((CoreTableJoinSublayerSource) sublayerSource);
        case TABLESUBLAYERSOURCE:
          return TableSublayerSource.createFromInternal((CoreTableSublayerSource) sublayerSource);
        case RASTERSUBLAYERSOURCE:
          return RasterSublayerSource.createFromInternal((CoreRasterSublayerSource) sublayerSource);
        default:
          throw new UnsupportedOperationException("Conversion from CoreSublayerSource " + sublayerSource +
              " to SublayerSource is not supported.");
      }
    }
    return null;
  }

  /**
   * Translates from the JNI Symbol class to the appropriate Symbol subclass.
   * If the Symbol type is not supported, an exception is thrown.
   *
   * @param symbol JNI Symbol
   * @return Symbol, or null if symbol is null
   */
  public static Symbol convertSymbol(CoreSymbol symbol) {
    // Every concrete symbol kind the public API models has a case. The two catch-all kinds further
    // down still return a value.
    if (symbol != null) {
      switch (symbol.getObjectType()) {
        case SIMPLEFILLSYMBOL:
          return SimpleFillSymbol.createFromInternal((CoreSimpleFillSymbol) symbol);
        case SIMPLELINESYMBOL:
          return SimpleLineSymbol.createFromInternal((CoreSimpleLineSymbol) symbol);
        case SIMPLEMARKERSYMBOL:
          return SimpleMarkerSymbol.createFromInternal((CoreSimpleMarkerSymbol) symbol);
        case PICTUREMARKERSYMBOL:
          return PictureMarkerSymbol.createFromInternal((CorePictureMarkerSymbol) symbol);
        case TEXTSYMBOL:
          return TextSymbol.createFromInternal((CoreTextSymbol) symbol);
        case SIMPLEMARKERSCENESYMBOL:
          return SimpleMarkerSceneSymbol.createFromInternal((CoreSimpleMarkerSceneSymbol) symbol);
        case MODELSCENESYMBOL:
          return ModelSceneSymbol.createFromInternal((CoreModelSceneSymbol) symbol);
        case DISTANCECOMPOSITESCENESYMBOL:
          return DistanceCompositeSceneSymbol.createFromInternal((CoreDistanceCompositeSceneSymbol) symbol);
        case COMPOSITESYMBOL:
          return CompositeSymbol.createFromInternal((CoreCompositeSymbol) symbol);
        case PICTUREFILLSYMBOL:
          return PictureFillSymbol.createFromInternal((CorePictureFillSymbol) symbol);
        case MULTILAYERPOINTSYMBOL:
          return MultilayerPointSymbol.createFromInternal((CoreMultilayerPointSymbol) symbol);
        case MULTILAYERPOLYLINESYMBOL:
          return MultilayerPolylineSymbol.createFromInternal((CoreMultilayerPolylineSymbol) symbol);
        case MULTILAYERPOLYGONSYMBOL:
          return MultilayerPolygonSymbol.createFromInternal((CoreMultilayerPolygonSymbol) symbol);
        // UNSUPPORTEDSYMBOL and UNKNOWN deliberately share one branch. Both become a base Symbol
        // wrapper, so a symbol the API cannot model in detail still round-trips instead of
        // throwing. Only tags outside this list reach default.
        case UNSUPPORTEDSYMBOL: // fall through
        case UNKNOWN:
          return Symbol.createFromInternal(symbol);
        // Only a tag missing from every case above lands here, including any kind added natively
        // later.
        default:
          throw new UnsupportedOperationException("Conversion from CoreSymbol " + symbol + " to Symbol is not " +
              "supported.");
      }
    }
    return null;
  }

  /**
   * Translates from the JNI SymbolLayer class to the appropriate SymbolLayer subclass.
   * If the SymbolLayer type is not supported, an exception is thrown.
   *
   * @param symbolLayer JNI SymbolLayer
   * @return SymbolLayer, or null if symbolLayer is null
   */
  public static SymbolLayer convertSymbolLayer(CoreSymbolLayer symbolLayer) {
    // The rule differs from convertSymbol: the intermediate layer kinds (marker, stroke, fill)
    // throw explicitly. Only the plain SYMBOLLAYER tag and the concrete leaf kinds produce a
    // result.
    if (symbolLayer != null) {
      switch (symbolLayer.getObjectType()) {
        // The generic tag maps to the base SymbolLayer wrapper, mirroring how convertSymbol
        // handles its catch-all kinds.
        case SYMBOLLAYER:
          return SymbolLayer.createFromInternal(symbolLayer);
        // A core object tagged as the intermediate marker kind has no public counterpart to build.
        // It is rejected with a fixed message instead of reaching default.
        case MARKERSYMBOLLAYER:
          throw new UnsupportedOperationException("Conversion from CoreMarkerSymbolLayer to MarkerSymbolLayer is not " +
              "supported.");
        case VECTORMARKERSYMBOLLAYER:
          return VectorMarkerSymbolLayer.createFromInternal((CoreVectorMarkerSymbolLayer) symbolLayer);
        // The same rule applies to the intermediate stroke kind; only SOLIDSTROKESYMBOLLAYER is
        // converted.
        case STROKESYMBOLLAYER:
          throw new UnsupportedOperationException("Conversion from CoreStrokeSymbolLayer to StrokeSymbolLayer is not " +
              "supported.");
        case SOLIDSTROKESYMBOLLAYER:
          return SolidStrokeSymbolLayer.createFromInternal((CoreSolidStrokeSymbolLayer) symbolLayer);
        case PICTUREMARKERSYMBOLLAYER:
          return PictureMarkerSymbolLayer.createFromInternal((CorePictureMarkerSymbolLayer) symbolLayer);
        // The same rule applies to the intermediate fill kind; only the solid, picture and hatch
        // fill layers are converted.
        case FILLSYMBOLLAYER:
          throw new UnsupportedOperationException("Conversion from CoreFillSymbolLayer to FillSymbolLayer is not " +
              "supported.");
        case SOLIDFILLSYMBOLLAYER:
          return SolidFillSymbolLayer.createFromInternal((CoreSolidFillSymbolLayer) symbolLayer);
        case PICTUREFILLSYMBOLLAYER:
          return PictureFillSymbolLayer.createFromInternal((CorePictureFillSymbolLayer) symbolLayer);
        case HATCHFILLSYMBOLLAYER:
          return HatchFillSymbolLayer.createFromInternal((CoreHatchFillSymbolLayer) symbolLayer);
        // Unlike the three explicit rejections above, this message includes the core object's
        // string form, which helps tell an unforeseen tag apart.
        default:
          throw new UnsupportedOperationException("Conversion from CoreSymbolLayer " + symbolLayer + " to SymbolLayer" +
              " is not supported.");
      }
    }
    return null;
  }

  /**
   * Translates from the JNI SymbolStyle class to the appropriate SymbolStyle subclass.
   * If the SymbolStyle type is not supported, an exception is thrown.
   *
   * @param symbolStyle JNI SymbolStyle
   * @return SymbolStyle, or null if symbolStyle is null
   */
  public static SymbolStyle convertSymbolStyle(CoreSymbolStyle symbolStyle) {
    if (symbolStyle != null) {
      switch (symbolStyle.getObjectType()) {
        // The dictionary style gets its own subclass. Because the switch matches the exact tag,
        // case order does not matter, but a dictionary style must never be routed to the base
        // SYMBOLSTYLE case or its subclass-specific API is lost.
        case DICTIONARYSYMBOLSTYLE:
          return DictionarySymbolStyle.createFromInternal((CoreDictionarySymbolStyle) symbolStyle);
        // A plain style is wrapped in the base SymbolStyle class without a cast, since the
        // argument already has that type.
        case SYMBOLSTYLE:
          return SymbolStyle.createFromInternal(symbolStyle);
        default:
          throw new UnsupportedOperationException("Conversion from CoreSymbolStyle " + symbolStyle + " to SymbolStyle" +
              " is not supported.");
      }
    }
    return null;
  }

  /**
   * Translates from the JNI TileCache class to the TileCache class.
   *
   * @param tileCache JNI TileCache
   * @return TileCache
   */
  public static TileCache convertTileCache(CoreTileCache tileCache) {
    // There is no null check and no dispatch here; the argument goes straight to the factory.
    return TileCache.createFromInternal(tileCache);
  }

  /**
   * Translates from the JNI Unit class to the appropriate Unit subclass.
   * If the Unit type is not supported, an exception is thrown.
   *
   * @param unit JNI Unit
   * @return Unit, or null if unit is null
   */
  public static Unit convertUnit(CoreUnit unit) {
    // Linear, angular and area units each map to their own subclass. Any other unit tag throws
    // instead of degrading to a base Unit.
    if (unit != null) {
      switch (unit.getObjectType()) {
        case LINEARUNIT:
          return LinearUnit.createFromInternal((CoreLinearUnit) unit);
        case ANGULARUNIT:
          return AngularUnit.createFromInternal((CoreAngularUnit) unit);
        case AREAUNIT:
          return AreaUnit.createFromInternal((CoreAreaUnit) unit);
        default:
          throw new UnsupportedOperationException("Conversion from CoreUnit " + unit + " to Unit is not supported.");
      }
    }
    return null;
  }

  /**
   * Translates from the JNI UtilityTraceCondition class to the appropriate UtilityTraceCondition subclass.
   * If the UtilityTraceCondition type is not supported, an exception is thrown.
   *
   * @param utilityTraceCondition JNI UtilityTraceCondition
   * @return UtilityTraceCondition, or null if utilityTraceCondition is null
   */
  public static UtilityTraceCondition convertUtilityTraceCondition(CoreUtilityTraceCondition utilityTraceCondition) {
    // The two comparison kinds are leaf conditions, while the AND/OR kinds combine other
    // conditions. All four must be listed, because a condition tree can contain any of them.
    if (utilityTraceCondition != null) {
      switch (utilityTraceCondition.getObjectType()) {
        case UTILITYNETWORKATTRIBUTECOMPARISON:
          return UtilityNetworkAttributeComparison.createFromInternal((CoreUtilityNetworkAttributeComparison)
              utilityTraceCondition);
        case UTILITYCATEGORYCOMPARISON:
          return UtilityCategoryComparison.createFromInternal((CoreUtilityCategoryComparison) utilityTraceCondition);
        case UTILITYTRACEANDCONDITION:
          return UtilityTraceAndCondition.createFromInternal((CoreUtilityTraceAndCondition) utilityTraceCondition);
        case UTILITYTRACEORCONDITION:
          return UtilityTraceOrCondition.createFromInternal((CoreUtilityTraceOrCondition) utilityTraceCondition);
        default:
          throw new UnsupportedOperationException("Conversion from CoreUtilityTraceCondition " + utilityTraceCondition +
              " to UtilityTraceCondition is not supported.");
      }
    }
    return null;
  }

  /**
   * Translates from the JNI UtilityTraceResult class to the appropriate UtilityTraceResult subclass.
   * If the UtilityTraceResult type is not supported, an exception is thrown.
   *
   * @param utilityTraceResult JNI UtilityTraceResult
   * @return UtilityTraceResult, or null if utilityTraceResult is null
   */
  public static UtilityTraceResult convertUtilityTraceResult(CoreUtilityTraceResult utilityTraceResult) {
    // Element, function and geometry results are the only trace result kinds converted. A trace
    // returning another kind makes this method throw for that result.
    if (utilityTraceResult != null) {
      switch (utilityTraceResult.getObjectType()) {
        case UTILITYELEMENTTRACERESULT:
          return UtilityElementTraceResult.createFromInternal((CoreUtilityElementTraceResult) utilityTraceResult);
        case UTILITYFUNCTIONTRACERESULT:
          return UtilityFunctionTraceResult.createFromInternal((CoreUtilityFunctionTraceResult) utilityTraceResult);
        case UTILITYGEOMETRYTRACERESULT:
          return UtilityGeometryTraceResult.createFromInternal((CoreUtilityGeometryTraceResult) utilityTraceResult);
        default:
          throw new UnsupportedOperationException("Conversion from CoreUtilityTraceResult " + utilityTraceResult +
              " to UtilityTraceResult is not supported.");
      }
    }
    return null;
  }

  /**
   * Translates from the JNI Viewpoint class to the Viewpoint class.
   *
   * @param viewpoint JNI Viewpoint
   * @return Viewpoint
   */
  public static Viewpoint convertViewpoint(CoreViewpoint viewpoint) {
    // There is no null check here either, matching the other single-type converters. Null handling
    // is left to Viewpoint.createFromInternal.
    return Viewpoint.createFromInternal(viewpoint);
  }
}
