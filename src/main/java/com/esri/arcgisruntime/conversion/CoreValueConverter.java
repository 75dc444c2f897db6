/*
 * Translates values between the Java API and the native Core layer in both directions; it holds no
 * state, since every member is static. Inbound, toObject reads a CoreElement's object type and
 * hands the matching native payload to a Java factory, or boxes scalars and converts dates, GUIDs,
 * arrays and dictionaries. Outbound, toCoreElement picks a per-type helper by instanceof on the
 * Java object, while toCoreElementOfType picks it by a requested CoreElementType and falls back to
 * toCoreElement for VARIANT. Both first return any element that NativeHandleRegistry finds for the
 * object. The per-type helpers wrap the object's internal handle in a new CoreElement. The
 * collection methods build or read native arrays, vectors and dictionaries, disposing the
 * temporary elements, builders and dictionaries they create along the way.
 */
package com.esri.arcgisruntime.conversion;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.ExtensionLicense;
import com.esri.arcgisruntime.LicenseInfo;
import com.esri.arcgisruntime.arcgisservices.IdInfo;
import com.esri.arcgisruntime.arcgisservices.LabelDefinition;
import com.esri.arcgisruntime.arcgisservices.LabelingInfo;
import com.esri.arcgisruntime.arcgisservices.LevelOfDetail;
import com.esri.arcgisruntime.arcgisservices.RelationshipInfo;
import com.esri.arcgisruntime.arcgisservices.RenderingRuleInfo;
import com.esri.arcgisruntime.arcgisservices.ServiceVersionInfo;
import com.esri.arcgisruntime.arcgisservices.TileInfo;
import com.esri.arcgisruntime.concurrent.Job;
import com.esri.arcgisruntime.data.ArcGISFeature;
import com.esri.arcgisruntime.data.ArcGISFeatureTable;
import com.esri.arcgisruntime.data.Attachment;
import com.esri.arcgisruntime.data.CodedValue;
import com.esri.arcgisruntime.data.Domain;
import com.esri.arcgisruntime.data.EditResult;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureCollectionTable;
import com.esri.arcgisruntime.data.FeatureEditResult;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.FeatureSubtype;
import com.esri.arcgisruntime.data.FeatureTable;
import com.esri.arcgisruntime.data.FeatureTableEditResult;
import com.esri.arcgisruntime.data.FeatureTemplate;
import com.esri.arcgisruntime.data.FeatureType;
import com.esri.arcgisruntime.data.Field;
import com.esri.arcgisruntime.data.GeoPackageFeatureTable;
import com.esri.arcgisruntime.data.Geodatabase;
import com.esri.arcgisruntime.data.GeodatabaseFeatureTable;
import com.esri.arcgisruntime.data.LocalFeatureEdit;
import com.esri.arcgisruntime.data.LocalFeatureEditsResult;
import com.esri.arcgisruntime.data.OgcFeatureCollectionTable;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.RelatedFeatureQueryResult;
import com.esri.arcgisruntime.data.RelationshipConstraintViolation;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.data.StatisticDefinition;
import com.esri.arcgisruntime.data.StatisticRecord;
import com.esri.arcgisruntime.data.StatisticsQueryParameters;
import com.esri.arcgisruntime.data.StatisticsQueryResult;
import com.esri.arcgisruntime.data.TileCache;
import com.esri.arcgisruntime.data.TransportationNetworkDataset;
import com.esri.arcgisruntime.data.VectorTileCache;
import com.esri.arcgisruntime.geoanalysis.Analysis;
import com.esri.arcgisruntime.geometry.DatumTransformation;
import com.esri.arcgisruntime.geometry.GeographicTransformationStep;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.HorizontalVerticalTransformationStep;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.hydrography.EncDataset;
import com.esri.arcgisruntime.hydrography.EncFeature;
import com.esri.arcgisruntime.internal.jni.CoreArray;
import com.esri.arcgisruntime.internal.jni.CoreArrayBuilder;
import com.esri.arcgisruntime.internal.jni.CoreDateTime;
import com.esri.arcgisruntime.internal.jni.CoreDictionary;
import com.esri.arcgisruntime.internal.jni.CoreElement;
import com.esri.arcgisruntime.internal.jni.CoreElementType;
import com.esri.arcgisruntime.internal.jni.CoreGUID;
import com.esri.arcgisruntime.internal.jni.CoreVector;
import com.esri.arcgisruntime.layers.AnnotationSublayer;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ArcGISSublayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.layers.LegendInfo;
import com.esri.arcgisruntime.layers.OgcFeatureCollectionInfo;
import com.esri.arcgisruntime.layers.SubtypeSublayer;
import com.esri.arcgisruntime.layers.WmsSublayer;
import com.esri.arcgisruntime.location.LocationDataSource;
import com.esri.arcgisruntime.location.NmeaSatelliteInfo;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.ArcGISScene;
import com.esri.arcgisruntime.mapping.Bookmark;
import com.esri.arcgisruntime.mapping.ElevationSource;
import com.esri.arcgisruntime.mapping.GeoElement;
import com.esri.arcgisruntime.mapping.ItemResourceCache;
import com.esri.arcgisruntime.mapping.floor.FloorFacility;
import com.esri.arcgisruntime.mapping.floor.FloorLevel;
import com.esri.arcgisruntime.mapping.floor.FloorSite;
import com.esri.arcgisruntime.mapping.labeling.LabelStackSeparator;
import com.esri.arcgisruntime.mapping.popup.Popup;
import com.esri.arcgisruntime.mapping.popup.PopupExpression;
import com.esri.arcgisruntime.mapping.popup.PopupExpressionEvaluation;
import com.esri.arcgisruntime.mapping.popup.PopupField;
import com.esri.arcgisruntime.mapping.popup.PopupMedia;
import com.esri.arcgisruntime.mapping.popup.PopupRelatedFeaturesSortOrder;
import com.esri.arcgisruntime.mapping.view.AnalysisOverlay;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult;
import com.esri.arcgisruntime.mapping.view.IdentifyLayerResult;
import com.esri.arcgisruntime.mapping.view.ImageFrame;
import com.esri.arcgisruntime.mapping.view.ImageOverlay;
import com.esri.arcgisruntime.ogc.kml.KmlGeometry;
import com.esri.arcgisruntime.ogc.kml.KmlNode;
import com.esri.arcgisruntime.ogc.wfs.WfsFeatureTable;
import com.esri.arcgisruntime.ogc.wfs.WfsLayerInfo;
import com.esri.arcgisruntime.ogc.wms.WmsFeature;
import com.esri.arcgisruntime.ogc.wms.WmsLayerInfo;
import com.esri.arcgisruntime.ogc.wmts.WmtsLayerInfo;
import com.esri.arcgisruntime.ogc.wmts.WmtsTileMatrixSet;
import com.esri.arcgisruntime.portal.Portal;
import com.esri.arcgisruntime.portal.PortalItem;
import com.esri.arcgisruntime.raster.GeoPackageRaster;
import com.esri.arcgisruntime.raster.RasterCell;
import com.esri.arcgisruntime.symbology.ClassBreaksRenderer;
import com.esri.arcgisruntime.symbology.DictionarySymbolStyleConfiguration;
import com.esri.arcgisruntime.symbology.DistanceCompositeSceneSymbol;
import com.esri.arcgisruntime.symbology.GeometricEffect;
import com.esri.arcgisruntime.symbology.Symbol;
import com.esri.arcgisruntime.symbology.SymbolLayer;
import com.esri.arcgisruntime.symbology.SymbolStyle;
import com.esri.arcgisruntime.symbology.SymbolStyleSearchParameters;
import com.esri.arcgisruntime.symbology.SymbolStyleSearchResult;
import com.esri.arcgisruntime.symbology.UniqueValueRenderer;
import com.esri.arcgisruntime.symbology.VectorMarkerSymbolElement;
import com.esri.arcgisruntime.tasks.geocode.GeocodeResult;
import com.esri.arcgisruntime.tasks.geocode.LocatorAttribute;
import com.esri.arcgisruntime.tasks.geocode.SuggestResult;
import com.esri.arcgisruntime.tasks.geodatabase.GenerateGeodatabaseParameters;
import com.esri.arcgisruntime.tasks.geodatabase.GenerateLayerOption;
import com.esri.arcgisruntime.tasks.geodatabase.GeodatabaseDeltaInfo;
import com.esri.arcgisruntime.tasks.geodatabase.SyncGeodatabaseParameters;
import com.esri.arcgisruntime.tasks.geodatabase.SyncLayerOption;
import com.esri.arcgisruntime.tasks.geodatabase.SyncLayerResult;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingFeatureSet;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingParameter;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingParameterInfo;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingParameters;
import com.esri.arcgisruntime.tasks.networkanalysis.AttributeParameterValue;
import com.esri.arcgisruntime.tasks.networkanalysis.ClosestFacilityParameters;
import com.esri.arcgisruntime.tasks.networkanalysis.ClosestFacilityResult;
import com.esri.arcgisruntime.tasks.networkanalysis.ClosestFacilityRoute;
import com.esri.arcgisruntime.tasks.networkanalysis.CostAttribute;
import com.esri.arcgisruntime.tasks.networkanalysis.DirectionEvent;
import com.esri.arcgisruntime.tasks.networkanalysis.DirectionManeuver;
import com.esri.arcgisruntime.tasks.networkanalysis.DirectionMessage;
import com.esri.arcgisruntime.tasks.networkanalysis.Facility;
import com.esri.arcgisruntime.tasks.networkanalysis.Incident;
import com.esri.arcgisruntime.tasks.networkanalysis.PointBarrier;
import com.esri.arcgisruntime.tasks.networkanalysis.PolygonBarrier;
import com.esri.arcgisruntime.tasks.networkanalysis.PolylineBarrier;
import com.esri.arcgisruntime.tasks.networkanalysis.RestrictionAttribute;
import com.esri.arcgisruntime.tasks.networkanalysis.Route;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteParameters;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteResult;
import com.esri.arcgisruntime.tasks.networkanalysis.ServiceAreaFacility;
import com.esri.arcgisruntime.tasks.networkanalysis.ServiceAreaParameters;
import com.esri.arcgisruntime.tasks.networkanalysis.ServiceAreaPolygon;
import com.esri.arcgisruntime.tasks.networkanalysis.ServiceAreaPolyline;
import com.esri.arcgisruntime.tasks.networkanalysis.ServiceAreaResult;
import com.esri.arcgisruntime.tasks.networkanalysis.Stop;
import com.esri.arcgisruntime.tasks.networkanalysis.TravelMode;
import com.esri.arcgisruntime.tasks.offlinemap.DownloadPreplannedOfflineMapParameters;
import com.esri.arcgisruntime.tasks.offlinemap.GenerateOfflineMapParameterOverrides;
import com.esri.arcgisruntime.tasks.offlinemap.GenerateOfflineMapParameters;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineCapability;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapCapabilities;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapParametersKey;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapSyncLayerResult;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapSyncParameters;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapUpdatesInfo;
import com.esri.arcgisruntime.tasks.offlinemap.PreplannedMapArea;
import com.esri.arcgisruntime.tasks.tilecache.EstimateTileCacheSizeResult;
import com.esri.arcgisruntime.tasks.tilecache.ExportTileCacheParameters;
import com.esri.arcgisruntime.tasks.vectortilecache.ExportVectorTilesParameters;
import com.esri.arcgisruntime.utilitynetworks.UtilityAssetGroup;
import com.esri.arcgisruntime.utilitynetworks.UtilityAssetType;
import com.esri.arcgisruntime.utilitynetworks.UtilityAssociation;
import com.esri.arcgisruntime.utilitynetworks.UtilityCategory;
import com.esri.arcgisruntime.utilitynetworks.UtilityDomainNetwork;
import com.esri.arcgisruntime.utilitynetworks.UtilityElement;
import com.esri.arcgisruntime.utilitynetworks.UtilityFunctionTraceResult;
import com.esri.arcgisruntime.utilitynetworks.UtilityGeometryTraceResult;
import com.esri.arcgisruntime.utilitynetworks.UtilityNamedTraceConfiguration;
import com.esri.arcgisruntime.utilitynetworks.UtilityNetwork;
import com.esri.arcgisruntime.utilitynetworks.UtilityNetworkAttribute;
import com.esri.arcgisruntime.utilitynetworks.UtilityNetworkSource;
import com.esri.arcgisruntime.utilitynetworks.UtilityPropagator;
import com.esri.arcgisruntime.utilitynetworks.UtilityTerminal;
import com.esri.arcgisruntime.utilitynetworks.UtilityTerminalConfiguration;
import com.esri.arcgisruntime.utilitynetworks.UtilityTerminalConfigurationPath;
import com.esri.arcgisruntime.utilitynetworks.UtilityTerminalPath;
import com.esri.arcgisruntime.utilitynetworks.UtilityTier;
import com.esri.arcgisruntime.utilitynetworks.UtilityTierGroup;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceFunction;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceFunctionBarrier;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceFunctionOutput;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceResult;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Declares no fields and no constructor of its own, and callers use the static methods directly.
 * Because nothing is cached here, reuse of earlier conversions comes only from the
 * NativeHandleRegistry lookups at the top of toObject, toCoreElement and toCoreElementOfType.
 */
public final class CoreValueConverter {
  /**
   * Converts one native element into its Java form. E is inferred at the call site and the cast is
   * unchecked, so a caller expecting a String for an element that holds an INT32 gets no error
   * here; the ClassCastException appears later, where the value is used as a String. A null
   * element gives null, an element of type NONE gives null, and a type that no case handles throws
   * UnsupportedOperationException naming that type.
   */
  public static <E> E toObject(CoreElement coreElement) {
    // Null input returns before any native call, so callers can pass a possibly absent element
    // straight through.
    if (coreElement == null) {
      return null;
    }

    // The registry is consulted before the switch. When it returns a Java object for this element,
    // that object is handed back and no createFromInternal factory runs, so callers get the object
    // the registry holds rather than a newly built wrapper.
    E instance = (E) NativeHandleRegistry.findObject(coreElement);
    if (instance != null) {
      return instance;
    }

    // Each case reads the payload with the getter that matches the type tag and converts it. Case
    // order has no effect, because an enum switch matches exactly one constant. A constant without
    // a case leaves the switch and reaches the throw after it.
    switch (coreElement.getObjectType()) {
      // Arrays are converted as a whole by CoreArrayConverter, which receives the native array
      // from getArray; the element type inside the array is that converter's concern, not this
      // switch's.
      case ARRAY: return (E) CoreArrayConverter.fromCoreArray(coreElement.getArray());
      // Dates go through coreDateTimeToCalendar at the bottom of this class. It turns a null
      // CoreDateTime into null and otherwise builds the Calendar from the milliseconds value.
      case DATETIME: return (E) coreDateTimeToCalendar(coreElement.getDateTime());
      // Dictionaries become a Java Map through CoreTypeConverter.toMap. coreDictionaryToStringMap
      // below is a separate entry point that callers holding string-only dictionaries can use
      // directly, without going through this method.
      case DICTIONARY: return (E) CoreTypeConverter.toMap(coreElement.getDictionary());
      // An ERROR element becomes an ArcGISRuntimeException object that is returned as the value,
      // not thrown. A caller that wants failure semantics must check the result's type and throw
      // it itself.
      case ERROR: return (E) ArcGISRuntimeException.createFromInternal(coreElement.getError());
      // GUIDs are converted by CoreTypeConverter.toUuid. The outbound direction is
      // uuidToCoreElement, which passes the UUID's string form to CoreGUID.
      case GUID: return (E) CoreTypeConverter.toUuid(coreElement.getGUID());

      // From here on, most object types call the matching class's static createFromInternal with
      // the native handle from the typed getter. The outbound counterpart of each is the
      // xToCoreElement helper that wraps getInternal().
      case ANALYSISOVERLAY: return (E) AnalysisOverlay.createFromInternal(coreElement.getAnalysisOverlay());
      case ANNOTATIONSUBLAYER: return (E) AnnotationSublayer.createFromInternal(coreElement.getAnnotationSublayer());
      // MAP and SCENE build ArcGISMap and ArcGISScene; toCoreElement sends those classes back out
      // through arcGISMapToCoreElement and arcGISSceneToCoreElement.
      case MAP: return (E) ArcGISMap.createFromInternal(coreElement.getMap());
      case SCENE: return (E) ArcGISScene.createFromInternal(coreElement.getScene());
      case SUBTYPESUBLAYER: return (E) SubtypeSublayer.createFromInternal(coreElement.getSubtypeSublayer());
      // ARCGISSUBLAYER is routed through CoreTypeConverter.toArcGISSublayer rather than through
      // one class's createFromInternal, unlike the SUBTYPESUBLAYER and ANNOTATIONSUBLAYER cases
      // just above.
      case ARCGISSUBLAYER: return (E) CoreTypeConverter.toArcGISSublayer(coreElement.getArcGISSublayer());

      case ATTACHMENT: return (E) Attachment.createFromInternal(coreElement.getAttachment());
      case ATTRIBUTEPARAMETERVALUE: return (E) AttributeParameterValue.createFromInternal(coreElement.getAttributeParameterValue());
      case BOOKMARK: return (E) Bookmark.createFromInternal(coreElement.getBookmark());
      // Nested types such as ClassBreaksRenderer.ClassBreak use the factory on the nested class
      // itself; the enclosing renderer takes no part in the conversion.
      case CLASSBREAK: return (E) ClassBreaksRenderer.ClassBreak.createFromInternal(coreElement.getClassBreak());
      case CLOSESTFACILITYPARAMETERS: return (E) ClosestFacilityParameters.createFromInternal(coreElement.getClosestFacilityParameters());
      case CLOSESTFACILITYRESULT: return (E) ClosestFacilityResult.createFromInternal(coreElement.getClosestFacilityResult());
      case CLOSESTFACILITYROUTE: return (E) ClosestFacilityRoute.createFromInternal(coreElement.getClosestFacilityRoute());
      case CODEDVALUE: return (E) CodedValue.createFromInternal(coreElement.getCodedValue());
      case COSTATTRIBUTE: return (E) CostAttribute.createFromInternal(coreElement.getCostAttribute());
      // DATUMTRANSFORMATION is built by a CoreTypeConverter helper instead of one fixed class's
      // factory, as are DOMAIN, EDITRESULT, ELEVATIONSOURCE and FEATURE below.
      case DATUMTRANSFORMATION: return (E) CoreTypeConverter.toDatumTransformation(coreElement.getDatumTransformation());
      case DICTIONARYSYMBOLSTYLECONFIGURATION: return (E) DictionarySymbolStyleConfiguration.createFromInternal(coreElement.getDictionarySymbolStyleConfiguration());
      case DIRECTIONEVENT: return (E) DirectionEvent.createFromInternal(coreElement.getDirectionEvent());
      case DIRECTIONMANEUVER: return (E) DirectionManeuver.createFromInternal(coreElement.getDirectionManeuver());
      case DIRECTIONMESSAGE: return (E) DirectionMessage.createFromInternal(coreElement.getDirectionMessage());
      // DISTANCESYMBOLRANGE builds the nested DistanceCompositeSceneSymbol.Range;
      // distanceSymbolRangeToCoreElement is its outbound helper.
      case DISTANCESYMBOLRANGE: return (E) DistanceCompositeSceneSymbol.Range.createFromInternal(coreElement.getDistanceSymbolRange());
      case DOMAIN: return (E) CoreTypeConverter.toDomain(coreElement.getDomain());
      case DOWNLOADPREPLANNEDOFFLINEMAPPARAMETERS: return (E) DownloadPreplannedOfflineMapParameters.createFromInternal(coreElement.getDownloadPreplannedOfflineMapParameters());
      // FEATUREEDITRESULT and EDITRESULT are distinct tags, handled by different code: a class
      // factory for the first and CoreTypeConverter.toEditResult for the second. Which one runs
      // depends only on the tag the native side set, not on any Java type test.
      case FEATUREEDITRESULT: return (E) FeatureEditResult.createFromInternal(coreElement.getFeatureEditResult());
      case EDITRESULT: return (E) CoreTypeConverter.toEditResult(coreElement.getEditResult());
      case ELEVATIONSOURCE: return (E) CoreTypeConverter.toElevationSource(coreElement.getElevationSource());
      case ENCDATASET: return (E) EncDataset.createFromInternal(coreElement.getEncDataset());
      case ENCFEATURE: return (E) EncFeature.createFromInternal(coreElement.getEncFeature());
      case ESTIMATETILECACHESIZERESULT: return (E) EstimateTileCacheSizeResult.createFromInternal(coreElement.getEstimateTileCacheSizeResult());
      case EXPORTTILECACHEPARAMETERS: return (E) ExportTileCacheParameters.createFromInternal(coreElement.getExportTileCacheParameters());
      case EXPORTVECTORTILESPARAMETERS: return (E) ExportVectorTilesParameters.createFromInternal(coreElement.getExportVectorTilesParameters());
      case EXTENSIONLICENSE: return (E) ExtensionLicense.createFromInternal(coreElement.getExtensionLicense());

      case FACILITY: return (E) Facility.createFromInternal(coreElement.getFacility());
      // ARCGISFEATURE goes straight to ArcGISFeature.createFromInternal, while the plain FEATURE
      // tag on the next line is resolved by CoreTypeConverter.toFeature.
      case ARCGISFEATURE: return (E) ArcGISFeature.createFromInternal(coreElement.getArcGISFeature());
      case FEATURE: return (E) CoreTypeConverter.toFeature(coreElement.getFeature());
      case FEATUREQUERYRESULT: return (E) FeatureQueryResult.createFromInternal(coreElement.getFeatureQueryResult());

      case FEATURESUBTYPE: return (E) FeatureSubtype.createFromInternal(coreElement.getFeatureSubtype());
      // Feature tables: six specific table tags have their own factories, whereas
      // ARCGISFEATURETABLE and FEATURETABLE both go through CoreTypeConverter.toFeatureTable, each
      // reading the handle with its own getter.
      case GEODATABASEFEATURETABLE: return (E) GeodatabaseFeatureTable.createFromInternal(coreElement.getGeodatabaseFeatureTable());
      case SERVICEFEATURETABLE: return (E) ServiceFeatureTable.createFromInternal(coreElement.getServiceFeatureTable());
      case ARCGISFEATURETABLE: return (E) CoreTypeConverter.toFeatureTable(coreElement.getArcGISFeatureTable());
      case FEATURECOLLECTIONTABLE: return (E) FeatureCollectionTable.createFromInternal(coreElement.getFeatureCollectionTable());
      case GEOPACKAGEFEATURETABLE: return (E) GeoPackageFeatureTable.createFromInternal(coreElement.getGeoPackageFeatureTable());
      case OGCFEATURECOLLECTIONTABLE: return (E) OgcFeatureCollectionTable.createFromInternal(coreElement.getOgcFeatureCollectionTable());
      case WFSFEATURETABLE: return (E) WfsFeatureTable.createFromInternal(coreElement.getWfsFeatureTable());
      case FEATURETABLE: return (E) CoreTypeConverter.toFeatureTable(coreElement.getFeatureTable());

      case FEATURETABLEEDITRESULT: return (E) FeatureTableEditResult.createFromInternal(coreElement.getFeatureTableEditResult());
      case FEATURETEMPLATE: return (E) FeatureTemplate.createFromInternal(coreElement.getFeatureTemplate());
      case FEATURETYPE: return (E) FeatureType.createFromInternal(coreElement.getFeatureType());
      case FIELD: return (E) Field.createFromInternal(coreElement.getField());
      case FLOORFACILITY: return (E) FloorFacility.createFromInternal(coreElement.getFloorFacility());
      case FLOORLEVEL: return (E) FloorLevel.createFromInternal(coreElement.getFloorLevel());
      case FLOORSITE: return (E) FloorSite.createFromInternal(coreElement.getFloorSite());

      case GENERATEGEODATABASEPARAMETERS: return (E) GenerateGeodatabaseParameters.createFromInternal(coreElement.getGenerateGeodatabaseParameters());
      case GENERATELAYEROPTION: return (E) GenerateLayerOption.createFromInternal(coreElement.getGenerateLayerOption());
      case GENERATEOFFLINEMAPPARAMETEROVERRIDES: return (E) GenerateOfflineMapParameterOverrides.createFromInternal(coreElement.getGenerateOfflineMapParameterOverrides());
      case GENERATEOFFLINEMAPPARAMETERS: return (E) GenerateOfflineMapParameters.createFromInternal(coreElement.getGenerateOfflineMapParameters());
      case GEOCODERESULT: return (E) GeocodeResult.createFromInternal(coreElement.getGeocodeResult());
      case GEODATABASE: return (E) Geodatabase.createFromInternal(coreElement.getGeodatabase());
      case GEODATABASEDELTAINFO: return (E) GeodatabaseDeltaInfo.createFromInternal(coreElement.getGeodatabaseDeltaInfo());
      case GEOGRAPHICTRANSFORMATIONSTEP: return (E) GeographicTransformationStep.createFromInternal(coreElement.getGeographicTransformationStep());
      // GEOMETRICEFFECT and GEOMETRY are both resolved through CoreTypeConverter, which receives
      // the raw handle and returns the Java object.
      case GEOMETRICEFFECT: return (E) CoreTypeConverter.toGeometricEffect(coreElement.getGeometricEffect());
      case GEOMETRY: return (E) CoreTypeConverter.toGeometry(coreElement.getGeometry());
      case GEOPROCESSINGFEATURESET: return (E) GeoprocessingFeatureSet.createFromInternal(coreElement.getGeoprocessingFeatureSet());
      case GEOPROCESSINGPARAMETER: return (E) CoreTypeConverter.toGeoprocessingParameter(coreElement.getGeoprocessingParameter());
      case GEOPROCESSINGPARAMETERINFO: return (E) GeoprocessingParameterInfo.createFromInternal(coreElement.getGeoprocessingParameterInfo());
      case GEOPROCESSINGPARAMETERS: return (E) GeoprocessingParameters.createFromInternal(coreElement.getGeoprocessingParameters());
      // GRAPHIC and GRAPHICSOVERLAY use their class factories; geoElementsToCoreVector also builds
      // GRAPHIC vectors outbound.
      case GRAPHIC: return (E) Graphic.createFromInternal(coreElement.getGraphic());
      case GRAPHICSOVERLAY: return (E) GraphicsOverlay.createFromInternal(coreElement.getGraphicsOverlay());
      case HORIZONTALVERTICALTRANSFORMATIONSTEP: return (E) HorizontalVerticalTransformationStep.createFromInternal(coreElement.getHorizontalVerticalTransformationStep());

      // IDINFO, JOB, KMLNODE, LAYER and LOCATION use CoreTypeConverter convert* helpers. The other
      // cases in this stretch call createFromInternal on the named class.
      case IDINFO: return (E) CoreTypeConverter.convertIdInfo(coreElement.getIdInfo());
      case IDENTIFYGRAPHICSOVERLAYRESULT: return (E) IdentifyGraphicsOverlayResult.createFromInternal(coreElement.getIdentifyGraphicsOverlayResult());
      case IDENTIFYLAYERRESULT: return (E) IdentifyLayerResult.createFromInternal(coreElement.getIdentifyLayerResult());
      case IMAGEFRAME: return (E) ImageFrame.createFromInternal(coreElement.getImageFrame());
      case IMAGEOVERLAY: return (E) ImageOverlay.createFromInternal(coreElement.getImageOverlay());
      case INCIDENT: return (E) Incident.createFromInternal(coreElement.getIncident());
      case PORTALITEM: return (E) PortalItem.createFromInternal(coreElement.getPortalItem());
      case ITEMRESOURCECACHE: return (E) ItemResourceCache.createFromInternal(coreElement.getItemResourceCache());

      case JOB: return (E) CoreTypeConverter.convertJob(coreElement.getJob());
      // Job.Message is a nested type, so its factory is called on Job.Message, separately from the
      // JOB case above, which passes through convertJob.
      case JOBMESSAGE: return (E) Job.Message.createFromInternal(coreElement.getJobMessage());

      case KMLGEOMETRY: return (E) KmlGeometry.createFromInternal(coreElement.getKmlGeometry());
      case KMLNODE: return (E) CoreTypeConverter.convertKmlNode(coreElement.getKmlNode());

      case LABELDEFINITION: return (E) LabelDefinition.createFromInternal(coreElement.getLabelDefinition());
      case LABELSTACKSEPARATOR: return (E) LabelStackSeparator.createFromInternal(coreElement.getLabelStackSeparator());
      case LABELINGINFO: return (E) LabelingInfo.createFromInternal(coreElement.getLabelingInfo());
      case LAYER: return (E) CoreTypeConverter.convertLayer(coreElement.getLayer());
      case LEGENDINFO: return (E) LegendInfo.createFromInternal(coreElement.getLegendInfo());
      case LEVELOFDETAIL: return (E) LevelOfDetail.createFromInternal(coreElement.getLevelOfDetail());
      case LICENSEINFO: return (E) LicenseInfo.createFromInternal(coreElement.getLicenseInfo());
      case LOCALFEATUREEDIT: return (E) LocalFeatureEdit.createFromInternal(coreElement.getLocalFeatureEdit());
      case LOCALFEATUREEDITSRESULT: return (E) LocalFeatureEditsResult.createFromInternal(coreElement.getLocalFeatureEditsResult());
      // LOCATION is resolved by CoreTypeConverter.convertLocation. Outbound, the Java type is the
      // nested LocationDataSource.Location, handled by locationToCoreElement.
      case LOCATION: return (E) CoreTypeConverter.convertLocation(coreElement.getLocation());
      case LOCATORATTRIBUTE: return (E) LocatorAttribute.createFromInternal(coreElement.getLocatorAttribute());

      case NMEASATELLITEINFO: return (E) NmeaSatelliteInfo.createFromInternal(coreElement.getNmeaSatelliteInfo());

      case OFFLINECAPABILITY: return (E) OfflineCapability.createFromInternal(coreElement.getOfflineCapability());
      case OFFLINEMAPCAPABILITIES: return (E) OfflineMapCapabilities.createFromInternal(coreElement.getOfflineMapCapabilities());
      case OFFLINEMAPPARAMETERSKEY: return (E) OfflineMapParametersKey.createFromInternal(coreElement.getOfflineMapParametersKey());
      case OFFLINEMAPSYNCLAYERRESULT: return (E) OfflineMapSyncLayerResult.createFromInternal(coreElement.getOfflineMapSyncLayerResult());
      case OFFLINEMAPSYNCPARAMETERS: return (E) OfflineMapSyncParameters.createFromInternal(coreElement.getOfflineMapSyncParameters());
      case OFFLINEMAPUPDATESINFO: return (E) OfflineMapUpdatesInfo.createFromInternal(coreElement.getOfflineMapUpdatesInfo());
      case OGCFEATURECOLLECTIONINFO: return (E) OgcFeatureCollectionInfo.createFromInternal(coreElement.getOgcFeatureCollectionInfo());
      // OrderBy is nested in QueryParameters; QUERYPARAMETERS further down is a separate tag with
      // its own factory.
      case ORDERBY: return (E) QueryParameters.OrderBy.createFromInternal(coreElement.getOrderBy());

      case POINTBARRIER: return (E) PointBarrier.createFromInternal(coreElement.getPointBarrier());
      case POLYGONBARRIER: return (E) PolygonBarrier.createFromInternal(coreElement.getPolygonBarrier());
      case POLYLINEBARRIER: return (E) PolylineBarrier.createFromInternal(coreElement.getPolylineBarrier());
      case POPUP: return (E) Popup.createFromInternal(coreElement.getPopup());
      case POPUPEXPRESSION: return (E) PopupExpression.createFromInternal(coreElement.getPopupExpression());
      case POPUPEXPRESSIONEVALUATION: return (E) PopupExpressionEvaluation.createFromInternal(coreElement.getPopupExpressionEvaluation());
      case POPUPFIELD: return (E) PopupField.createFromInternal(coreElement.getPopupField());
      case POPUPMEDIA: return (E) PopupMedia.createFromInternal(coreElement.getPopupMedia());
      case POPUPRELATEDFEATURESSORTORDER: return (E) PopupRelatedFeaturesSortOrder.createFromInternal(coreElement.getPopupRelatedFeaturesSortOrder());
      case PORTAL: return (E) Portal.createFromInternal(coreElement.getPortal());
      case PREPLANNEDMAPAREA: return (E) PreplannedMapArea.createFromInternal(coreElement.getPreplannedMapArea());

      case QUERYPARAMETERS: return (E) QueryParameters.createFromInternal(coreElement.getQueryParameters());

      case GEOPACKAGERASTER: return (E) GeoPackageRaster.createFromInternal(coreElement.getGeoPackageRaster());
      case RASTERCELL: return (E) RasterCell.createFromInternal(coreElement.getRasterCell());
      case RELATEDFEATUREQUERYRESULT: return (E) RelatedFeatureQueryResult.createFromInternal(coreElement.getRelatedFeatureQueryResult());
      case RELATIONSHIPINFO: return (E) RelationshipInfo.createFromInternal(coreElement.getRelationshipInfo());
      case RENDERINGRULEINFO: return (E) RenderingRuleInfo.createFromInternal(coreElement.getRenderingRuleInfo());
      case RESTRICTIONATTRIBUTE: return (E) RestrictionAttribute.createFromInternal(coreElement.getRestrictionAttribute());
      case ROUTE: return (E) Route.createFromInternal(coreElement.getRoute());
      case ROUTEPARAMETERS: return (E) RouteParameters.createFromInternal(coreElement.getRouteParameters());
      case ROUTERESULT: return (E) RouteResult.createFromInternal(coreElement.getRouteResult());

      case SERVICEAREAFACILITY: return (E) ServiceAreaFacility.createFromInternal(coreElement.getServiceAreaFacility());
      case SERVICEAREAPARAMETERS: return (E) ServiceAreaParameters.createFromInternal(coreElement.getServiceAreaParameters());
      case SERVICEAREAPOLYGON: return (E) ServiceAreaPolygon.createFromInternal(coreElement.getServiceAreaPolygon());
      case SERVICEAREAPOLYLINE: return (E) ServiceAreaPolyline.createFromInternal(coreElement.getServiceAreaPolyline());
      case SERVICEAREARESULT: return (E) ServiceAreaResult.createFromInternal(coreElement.getServiceAreaResult());
      case SERVICEVERSIONINFO: return (E) ServiceVersionInfo.createFromInternal(coreElement.getServiceVersionInfo());
      // SPATIALREFERENCE uses the class factory directly. spatialReferenceToCoreElement wraps
      // getInternal() for the reverse trip.
      case SPATIALREFERENCE: return (E) SpatialReference.createFromInternal(coreElement.getSpatialReference());
      case STATISTICDEFINITION: return (E) StatisticDefinition.createFromInternal(coreElement.getStatisticDefinition());
      case STATISTICRECORD: return (E) StatisticRecord.createFromInternal(coreElement.getStatisticRecord());
      case STATISTICSQUERYPARAMETERS: return (E) StatisticsQueryParameters.createFromInternal(coreElement.getStatisticsQueryParameters());
      case STATISTICSQUERYRESULT: return (E) StatisticsQueryResult.createFromInternal(coreElement.getStatisticsQueryResult());
      case STOP: return (E) Stop.createFromInternal(coreElement.getStop());
      case SUGGESTRESULT: return (E) SuggestResult.createFromInternal(coreElement.getSuggestResult());

      // SYMBOL, SYMBOLLAYER and SYMBOLSTYLE go through CoreTypeConverter convert* helpers, while
      // the two search types right after them call their own createFromInternal.
      case SYMBOL: return (E) CoreTypeConverter.convertSymbol(coreElement.getSymbol());
      case SYMBOLLAYER: return (E) CoreTypeConverter.convertSymbolLayer(coreElement.getSymbolLayer());
      case SYMBOLSTYLE: return (E) CoreTypeConverter.convertSymbolStyle(coreElement.getSymbolStyle());
      case SYMBOLSTYLESEARCHPARAMETERS: return (E) SymbolStyleSearchParameters.createFromInternal(coreElement.getSymbolStyleSearchParameters());
      case SYMBOLSTYLESEARCHRESULT: return (E) SymbolStyleSearchResult.createFromInternal(coreElement.getSymbolStyleSearchResult());
      case SYNCGEODATABASEPARAMETERS: return (E) SyncGeodatabaseParameters.createFromInternal(coreElement.getSyncGeodatabaseParameters());
      case SYNCLAYEROPTION: return (E) SyncLayerOption.createFromInternal(coreElement.getSyncLayerOption());
      case SYNCLAYERRESULT: return (E) SyncLayerResult.createFromInternal(coreElement.getSyncLayerResult());

      case TILECACHE: return (E) TileCache.createFromInternal(coreElement.getTileCache());
      case TRANSPORTATIONNETWORKDATASET: return (E) TransportationNetworkDataset.createFromInternal(coreElement.getTransportationNetworkDataset());
      case TRAVELMODE: return (E) TravelMode.createFromInternal(coreElement.getTravelMode());

      // UNIQUEVALUE uses the factory on the nested UniqueValueRenderer.UniqueValue class.
      case UNIQUEVALUE: return (E) UniqueValueRenderer.UniqueValue.createFromInternal(coreElement.getUniqueValue());
      case UTILITYASSETGROUP: return (E) UtilityAssetGroup.createFromInternal(coreElement.getUtilityAssetGroup());
      case UTILITYASSETTYPE: return (E) UtilityAssetType.createFromInternal(coreElement.getUtilityAssetType());
      case UTILITYASSOCIATION: return (E) UtilityAssociation.createFromInternal(coreElement.getUtilityAssociation());
      case UTILITYCATEGORY: return (E) UtilityCategory.createFromInternal(coreElement.getUtilityCategory());
      case UTILITYDOMAINNETWORK: return (E) UtilityDomainNetwork.createFromInternal(coreElement.getUtilityDomainNetwork());
      case UTILITYELEMENT: return (E) UtilityElement.createFromInternal(coreElement.getUtilityElement());
      case UTILITYNAMEDTRACECONFIGURATION: return (E) UtilityNamedTraceConfiguration.createFromInternal(coreElement.getUtilityNamedTraceConfiguration());
      case UTILITYNETWORK: return (E) UtilityNetwork.createFromInternal(coreElement.getUtilityNetwork());
      case UTILITYNETWORKATTRIBUTE: return (E) UtilityNetworkAttribute.createFromInternal(coreElement.getUtilityNetworkAttribute());
      case UTILITYNETWORKSOURCE: return (E) UtilityNetworkSource.createFromInternal(coreElement.getUtilityNetworkSource());
      case UTILITYPROPAGATOR: return (E) UtilityPropagator.createFromInternal(coreElement.getUtilityPropagator());
      case UTILITYTERMINAL: return (E) UtilityTerminal.createFromInternal(coreElement.getUtilityTerminal());
      case UTILITYTERMINALCONFIGURATION: return (E) UtilityTerminalConfiguration.createFromInternal(coreElement.getUtilityTerminalConfiguration());
      case UTILITYTERMINALCONFIGURATIONPATH: return (E) UtilityTerminalConfigurationPath.createFromInternal(coreElement.getUtilityTerminalConfigurationPath());
      case UTILITYTERMINALPATH: return (E) UtilityTerminalPath.createFromInternal(coreElement.getUtilityTerminalPath());
      case UTILITYTIER: return (E) UtilityTier.createFromInternal(coreElement.getUtilityTier());
      case UTILITYTIERGROUP: return (E) UtilityTierGroup.createFromInternal(coreElement.getUtilityTierGroup());
      case UTILITYTRACEFUNCTION: return (E) UtilityTraceFunction.createFromInternal(coreElement.getUtilityTraceFunction());
      case UTILITYTRACEFUNCTIONBARRIER: return (E) UtilityTraceFunctionBarrier.createFromInternal(coreElement.getUtilityTraceFunctionBarrier());
      case UTILITYTRACEFUNCTIONOUTPUT: return (E) UtilityTraceFunctionOutput.createFromInternal(coreElement.getUtilityTraceFunctionOutput());
      case UTILITYFUNCTIONTRACERESULT: return (E) UtilityFunctionTraceResult.createFromInternal(coreElement.getUtilityFunctionTraceResult());
      case UTILITYGEOMETRYTRACERESULT: return (E) UtilityGeometryTraceResult.createFromInternal(coreElement.getUtilityGeometryTraceResult());
      // Of the three trace result tags, only UTILITYTRACERESULT goes through
      // CoreTypeConverter.convertUtilityTraceResult; the function and geometry variants above call
      // their own factories.
      case UTILITYTRACERESULT: return (E) CoreTypeConverter.convertUtilityTraceResult(coreElement.getUtilityTraceResult());

      case VECTORMARKERSYMBOLELEMENT: return (E) VectorMarkerSymbolElement.createFromInternal(coreElement.getVectorMarkerSymbolElement());
      case VECTORTILECACHE: return (E) VectorTileCache.createFromInternal(coreElement.getVectorTileCache());
      case WFSLAYERINFO: return (E) WfsLayerInfo.createFromInternal(coreElement.getWfsLayerInfo());
      case WMSFEATURE: return (E) WmsFeature.createFromInternal(coreElement.getWmsFeature());
      case WMSLAYERINFO: return (E) WmsLayerInfo.createFromInternal(coreElement.getWmsLayerInfo());
      case WMSSUBLAYER: return (E) WmsSublayer.createFromInternal(coreElement.getWmsSublayer());
      case WMTSLAYERINFO: return (E) WmtsLayerInfo.createFromInternal(coreElement.getWmtsLayerInfo());
      // WMTSTILEMATRIX and WMTSTILEMATRIXSET are separate tags: the first builds the nested
      // WmtsTileMatrixSet.TileMatrix, the second builds the set itself.
      case WMTSTILEMATRIX: return (E) WmtsTileMatrixSet.TileMatrix.createFromInternal(coreElement.getWmtsTileMatrix());
      case WMTSTILEMATRIXSET: return (E) WmtsTileMatrixSet.createFromInternal(coreElement.getWmtsTileMatrixSet());

      // These four tags carry enum-like values that CoreTypeConverter fromCore* helpers map to
      // their Java form. The reverse direction is mapImageFormatToCoreElement,
      // relationshipViolationToCoreElement, tileImageFormatToCoreElement and
      // utilityTraceResultTypeToCoreElement.
      case MAPSERVICEIMAGEFORMAT: return (E) CoreTypeConverter.fromCoreMapServiceImageFormat(coreElement.getMapServiceImageFormat());
      case RELATIONSHIPCONSTRAINTVIOLATION: return (E) CoreTypeConverter.fromCoreRelationshipConstraintViolation(coreElement.getRelationshipConstraintViolation());
      case TILEIMAGEFORMAT: return (E) CoreTypeConverter.fromCoreTileImageFormat(coreElement.getTileImageFormat());
      case UTILITYTRACERESULTTYPE: return (E) CoreTypeConverter.fromCoreTraceResultType(coreElement.getUtilityTraceResultType());

      // Scalars are boxed with valueOf so that the generic return type can hold them. Signed types
      // keep a Java type of the same width: an INT32 holding 7 comes back as Integer 7.
      case BOOL: return (E) Boolean.valueOf(coreElement.getBool());
      case FLOAT32: return (E) Float.valueOf(coreElement.getFloat32());
      case FLOAT64: return (E) Double.valueOf(coreElement.getFloat64());
      // INT8 keeps its width and comes back as a Byte.
      case INT8: return (E) Byte.valueOf(coreElement.getInt8());
      // Unsigned types move up one Java width: UINT8 comes back as a Short, which holds 255, while
      // a Byte stops at 127.
      case UINT8: return (E) Short.valueOf(coreElement.getUInt8());
      case INT16: return (E) Short.valueOf(coreElement.getInt16());
      // UINT16 comes back as an Integer. A value of 65535 fits there but exceeds Short's maximum
      // of 32767.
      case UINT16: return (E) Integer.valueOf(coreElement.getUInt16());
      case INT32: return (E) Integer.valueOf(coreElement.getInt32());
      // UINT32 comes back as a Long, which holds 4294967295, while Integer stops at 2147483647.
      case UINT32: return (E) Long.valueOf(coreElement.getUInt32());
      case INT64: return (E) Long.valueOf(coreElement.getInt64());
      // UINT64 and INT64 both come back as Long, since there is no wider boxed primitive to move
      // up to.
      case UINT64: return (E) Long.valueOf(coreElement.getUInt64());
      case STRING: return (E) String.valueOf(coreElement.getString());
      // An element of type NONE yields null just as a null element does, so callers cannot tell
      // the two apart from the result.
      case NONE: return null;
    }

    // Reached when the object type matches no case above. The message includes the type, so the
    // unhandled tag can be identified.
    throw new UnsupportedOperationException("Not implemented " + coreElement.getObjectType());
  }

  /**
   * Builds a native array whose element type comes from elementType, not from the runtime classes
   * of the items, so every item is converted to that one type. A null iterable yields an empty
   * array of the given type, and a null elementType fails the precondition. The returned CoreArray
   * is not disposed here, so releasing it is left to the caller.
   */
  public static <T> CoreArray toCoreArray(Iterable<T> candidates, Class<T> elementType) {
    // Checked first, so a null class fails before any native builder exists and nothing needs
    // disposing.
    Preconditions.checkNotNull(elementType, "elementType");
    // The native type is resolved once and reused, both for the builder and for every item
    // conversion, so all items are forced to the same CoreElementType.
    CoreElementType coreType = CoreTypeConverter.nativeTypeOf(elementType);
    CoreArrayBuilder builder = CoreArray.createBuilder(coreType);

    // With null candidates the loop is skipped and build() still runs, producing an empty array
    // rather than null.
    if (candidates != null) {
      for (T obj: candidates) {
        // toCoreElementOfType casts each item to the Java class paired with coreType, so an item
        // of the wrong class throws ClassCastException. A null item is passed on, not skipped, so
        // a list of three items yields three add calls and an array of three entries.
        CoreElement element = toCoreElementOfType(obj, coreType);
        builder.add(element);
        // The element is disposed right after add, so each iteration releases the wrapper it
        // created before moving on to the next item.
        element.dispose();
      }
    }

    // build() must run before the builder is disposed on the next line; swapping the two lines
    // would call build on a released builder.
    CoreArray coreArray = builder.build();
    builder.dispose();
    return coreArray;
  }

  /**
   * Copies graphics or features into a native vector whose element type is chosen from the first
   * item alone. A null or empty iterable returns null, not an empty vector. The iterable is asked
   * for an iterator three times (to test emptiness, to read the first item and to loop), so it
   * must yield the same items from the start each time; a one-shot iterable would not.
   */
  public static CoreVector geoElementsToCoreVector(Iterable<GeoElement> geoElements) {
    CoreVector coreVector = null;
    if (geoElements != null && geoElements.iterator().hasNext()) {
      // Only this first element decides the vector type. Later elements are not type-checked here;
      // they are handed to CoreVectorWriter as they are.
      GeoElement firstGeoElement = geoElements.iterator().next();
      // ArcGISFeature is tested before Feature, so a first item that passes both tests gets the
      // more specific ARCGISFEATURE type; with the tests swapped, the Feature branch would win.
      if (firstGeoElement instanceof ArcGISFeature) {
        coreVector = new CoreVector(CoreElementType.ARCGISFEATURE);
      } else if (firstGeoElement instanceof Feature) {
        coreVector = new CoreVector(CoreElementType.FEATURE);
      } else if (firstGeoElement instanceof Graphic) {
        coreVector = new CoreVector(CoreElementType.GRAPHIC);

      } else {
        // Any other kind of GeoElement as the first item stops the conversion before a writer is
        // created.
        throw new UnsupportedOperationException("Conversion from Iterable<GeoElement> to CoreVector not supported.");
      }

      // CoreVectorWriter is given the vector just created, and each add below goes through it.
      // colorsToCoreVector, by contrast, builds its elements itself and calls vector.add directly.
      CoreVectorWriter<GeoElement> coreVectorWriter = new CoreVectorWriter<>(coreVector);

      // The loop starts over from a new iterator, so the first element, already inspected above,
      // is written too: a list of two graphics gives a GRAPHIC vector with two entries.
      for (GeoElement geoElement : geoElements) {
        coreVectorWriter.add(geoElement);
      }
    }
    return coreVector;
  }

  /**
   * Converts any supported Java value to a native element, choosing the conversion from the
   * value's runtime class. The if-chain depends on order: the first matching instanceof wins, so
   * where one listed class extends another, the subclass has to come first. The chain tests
   * SubtypeSublayer before ArcGISSublayer and the named feature table classes before FeatureTable.
   * A non-null value of an unsupported class throws UnsupportedOperationException with the class
   * name, and a null candidate falls to the null branch near the end.
   */
  public static <E> CoreElement toCoreElement(E candidate) {
    // The registry lookup runs before any type test. An element it returns is handed back as it
    // is, and none of the conversions below run.
    CoreElement coreElement = NativeHandleRegistry.findCoreElement(candidate);
    if (coreElement != null) {
      return coreElement;
    }

    // Boxed scalars, Calendar, Map, String and UUID are handled first. Among boxed numbers only
    // Boolean, Float, Double, Short, Integer and Long have a branch; any other Number type finds
    // none and reaches the exception at the end.
    if (candidate instanceof Boolean) {
      return booleanToCoreElement((Boolean)candidate);

    } else if (candidate instanceof Calendar) {
      // A Calendar is sent as an instant in epoch milliseconds via calendarToCoreElement, so its
      // time zone is not carried into the element.
      return calendarToCoreElement((Calendar)candidate);

    } else if (candidate instanceof Float) {
      return floatToCoreElement((Float) candidate);

    } else if (candidate instanceof Double) {
      return doubleToCoreElement((Double) candidate);

    } else if (candidate instanceof Short) {
      return shortToCoreElement((Short) candidate);

    } else if (candidate instanceof Integer) {
      return integerToCoreElement((Integer) candidate);

    } else if (candidate instanceof Long) {
      return longToCoreElement((Long) candidate);

    } else if (candidate instanceof Map) {
      // Any Map is passed on as a raw type with String.class and Object.class as the key and value
      // classes, so the dictionary is typed from those classes and not from what the map actually
      // holds.
      CoreDictionary dictionary = mapToCoreDictionary((Map) candidate, String.class, Object.class);
      CoreElement dictionaryElement = CoreElement.create(dictionary);
      // The dictionary is disposed once it has been wrapped in an element, and only the element is
      // returned, so this branch leaves no separate native dictionary behind.
      dictionary.dispose();
      return dictionaryElement;

    } else if (candidate instanceof String) {
      return stringToCoreElement((String) candidate);

    } else if (candidate instanceof UUID) {
      return uuidToCoreElement((UUID)candidate);

    } else if (candidate instanceof Analysis) {
      // From here on each branch forwards to the typed helper for its class, which wraps the
      // object's internal handle. A helper's null check never fires on this path, because null
      // fails every instanceof test.
      return analysisToCoreElement((Analysis) candidate);

    } else if (candidate instanceof AnalysisOverlay) {
      return analysisOverlayToCoreElement((AnalysisOverlay)candidate);

    } else if (candidate instanceof AnnotationSublayer) {
      return annotationSublayerToCoreElement((AnnotationSublayer)candidate);

    } else if (candidate instanceof ArcGISMap) {
      return arcGISMapToCoreElement((ArcGISMap)candidate);

    } else if (candidate instanceof ArcGISScene) {
      return arcGISSceneToCoreElement((ArcGISScene)candidate);

    } else if (candidate instanceof SubtypeSublayer) {
      // SubtypeSublayer is tested before ArcGISSublayer; with the two swapped, an object passing
      // both tests would go to the ArcGISSublayer helper.
      return subtypeSublayerToCoreElement((SubtypeSublayer)candidate);

    } else if (candidate instanceof ArcGISSublayer) {
      return arcGISSublayerToCoreElement((ArcGISSublayer)candidate);

    } else if (candidate instanceof Attachment) {
      return attachmentToCoreElement((Attachment)candidate);

    } else if (candidate instanceof AttributeParameterValue) {
      return attributeParameterValueToCoreElement((AttributeParameterValue) candidate);

    } else if (candidate instanceof Bookmark) {
      return bookmarkToCoreElement((Bookmark)candidate);

    } else if (candidate instanceof ClassBreaksRenderer.ClassBreak) {
      return classBreakToCoreElement((ClassBreaksRenderer.ClassBreak) candidate);

    } else if (candidate instanceof ClosestFacilityParameters) {
      return closestFacilityParametersToCoreElement((ClosestFacilityParameters) candidate);

    } else if (candidate instanceof ClosestFacilityResult) {
      return closestFacilityResultToCoreElement((ClosestFacilityResult) candidate);

    } else if (candidate instanceof ClosestFacilityRoute) {
      return closestFacilityRouteToCoreElement((ClosestFacilityRoute) candidate);

    } else if (candidate instanceof CodedValue) {
      return codedValueToCoreElement((CodedValue) candidate);

    } else if (candidate instanceof CostAttribute) {
      return costAttributeToCoreElement((CostAttribute) candidate);

    } else if (candidate instanceof DatumTransformation) {
      return datumTransformationToCoreElement((DatumTransformation) candidate);

    } else if (candidate instanceof DictionarySymbolStyleConfiguration) {
      return dictionarySymbolStyleConfigurationToCoreElement((DictionarySymbolStyleConfiguration) candidate);

    } else if (candidate instanceof DirectionEvent) {
      return directionEventToCoreElement((DirectionEvent) candidate);

    } else if (candidate instanceof DirectionManeuver) {
      return directionManeuverToCoreElement((DirectionManeuver) candidate);

    } else if (candidate instanceof DirectionMessage) {
      return directionMessageToCoreElement((DirectionMessage) candidate);

    } else if (candidate instanceof DistanceCompositeSceneSymbol.Range) {
      return distanceSymbolRangeToCoreElement((DistanceCompositeSceneSymbol.Range) candidate);

    } else if (candidate instanceof Domain) {
      return domainToCoreElement((Domain) candidate);

    } else if (candidate instanceof DownloadPreplannedOfflineMapParameters) {
      return downloadPreplannedParametersToCoreElement((DownloadPreplannedOfflineMapParameters) candidate);

    } else if (candidate instanceof FeatureEditResult) {
      // FeatureEditResult is tested ahead of EditResult for the same first-match reason.
      return featureEditResultToCoreElement((FeatureEditResult) candidate);

    } else if (candidate instanceof EditResult) {
      return editResultToCoreElement((EditResult) candidate);

    } else if (candidate instanceof ElevationSource) {
      return elevationSourceToCoreElement((ElevationSource) candidate);

    } else if (candidate instanceof EncDataset) {
      return encDatasetToCoreElement((EncDataset) candidate);

    } else if (candidate instanceof EncFeature) {
      return encFeatureToCoreElement((EncFeature) candidate);

    } else if (candidate instanceof EstimateTileCacheSizeResult) {
      return estimateTileCacheSizeResultToCoreElement((EstimateTileCacheSizeResult) candidate);

    } else if (candidate instanceof ExportTileCacheParameters) {
      return exportTileCacheParametersToCoreElement((ExportTileCacheParameters) candidate);

    } else if (candidate instanceof ExportVectorTilesParameters) {
      return exportVectorTilesParametersToCoreElement((ExportVectorTilesParameters) candidate);

    } else if (candidate instanceof ExtensionLicense) {
      return extensionLicenseToCoreElement((ExtensionLicense) candidate);

    } else if (candidate instanceof Facility) {
      return facilityToCoreElement((Facility) candidate);

    } else if (candidate instanceof Feature) {
      return featureToCoreElement((Feature) candidate);

    } else if (candidate instanceof FeatureQueryResult) {
      return featureQueryResultToCoreElement((FeatureQueryResult) candidate);

    } else if (candidate instanceof FeatureSubtype) {
      return featureSubtypeToCoreElement((FeatureSubtype) candidate);

    } else if (candidate instanceof GeodatabaseFeatureTable) {
      // Two table classes are tested before ArcGISFeatureTable, and four more before the catch-all
      // FeatureTable test further down, so an object passing several of these tests is handled by
      // the first one listed.
      return geodatabaseFeatureTableToCoreElement((GeodatabaseFeatureTable) candidate);

    } else if (candidate instanceof ServiceFeatureTable) {
      return serviceFeatureTableToCoreElement((ServiceFeatureTable) candidate);

    } else if (candidate instanceof ArcGISFeatureTable) {
      return arcGISFeatureTableToCoreElement((ArcGISFeatureTable) candidate);

    } else if (candidate instanceof FeatureCollectionTable) {
      return featureCollectionTableToCoreElement((FeatureCollectionTable) candidate);

    } else if (candidate instanceof GeoPackageFeatureTable) {
      return geoPackageFeatureTableToCoreElement((GeoPackageFeatureTable) candidate);

    } else if (candidate instanceof OgcFeatureCollectionTable) {
      return ogcFeatureCollectionTableToCoreElement((OgcFeatureCollectionTable) candidate);

    } else if (candidate instanceof WfsFeatureTable) {
      return wfsFeatureTableToCoreElement((WfsFeatureTable) candidate);

    } else if (candidate instanceof FeatureTable) {
      return featureTableToCoreElement((FeatureTable) candidate);

    } else if (candidate instanceof FeatureTemplate) {
      return featureTemplateToCoreElement((FeatureTemplate) candidate);

    } else if (candidate instanceof FeatureType) {
      return featureTypeToCoreElement((FeatureType) candidate);

    } else if (candidate instanceof Field) {
      return fieldToCoreElement((Field) candidate);

    } else if (candidate instanceof FloorFacility) {
      return floorFacilityToCoreElement((FloorFacility) candidate);

    } else if (candidate instanceof FloorLevel) {
      return floorLevelToCoreElement((FloorLevel) candidate);

    } else if (candidate instanceof FloorSite) {
      return floorSiteToCoreElement((FloorSite) candidate);

    } else if (candidate instanceof GenerateGeodatabaseParameters) {
      return generateGeodatabaseParametersToCoreElement((GenerateGeodatabaseParameters) candidate);

    } else if (candidate instanceof GenerateLayerOption) {
      return generateLayerOptionToCoreElement((GenerateLayerOption) candidate);

    } else if (candidate instanceof GenerateOfflineMapParameterOverrides) {
      return generateOfflineMapOverridesToCoreElement((GenerateOfflineMapParameterOverrides) candidate);

    } else if (candidate instanceof GenerateOfflineMapParameters) {
      return generateOfflineMapParametersToCoreElement((GenerateOfflineMapParameters) candidate);

    } else if (candidate instanceof GeocodeResult) {
      return geocodeResultToCoreElement((GeocodeResult) candidate);

    } else if (candidate instanceof Geodatabase) {
      return geodatabaseToCoreElement((Geodatabase) candidate);

    } else if (candidate instanceof GeodatabaseDeltaInfo) {
      return geodatabaseDeltaInfoToCoreElement((GeodatabaseDeltaInfo) candidate);

    } else if (candidate instanceof GeographicTransformationStep) {
      return geographicTransformationStepToCoreElement((GeographicTransformationStep) candidate);

    } else if (candidate instanceof GeometricEffect) {
      return geometricEffectToCoreElement((GeometricEffect) candidate);

    } else if (candidate instanceof Geometry) {
      return geometryToCoreElement((Geometry) candidate);

    } else if (candidate instanceof GeoprocessingFeatureSet) {
      return geoprocessingFeatureSetToCoreElement((GeoprocessingFeatureSet) candidate);

    } else if (candidate instanceof GeoprocessingParameter) {
      return geoprocessingParameterToCoreElement((GeoprocessingParameter) candidate);

    } else if (candidate instanceof GeoprocessingParameterInfo) {
      return geoprocessingParameterInfoToCoreElement((GeoprocessingParameterInfo) candidate);

    } else if (candidate instanceof GeoprocessingParameters) {
      return geoprocessingParametersToCoreElement((GeoprocessingParameters) candidate);

    } else if (candidate instanceof Graphic) {
      return graphicToCoreElement((Graphic) candidate);

    } else if (candidate instanceof GraphicsOverlay) {
      return graphicsOverlayToCoreElement((GraphicsOverlay) candidate);

    } else if (candidate instanceof HorizontalVerticalTransformationStep) {
      return horizontalVerticalStepToCoreElement((HorizontalVerticalTransformationStep) candidate);

    } else if (candidate instanceof IdInfo) {
      return idInfoToCoreElement((IdInfo) candidate);

    } else if (candidate instanceof IdentifyGraphicsOverlayResult) {
      return identifyGraphicsOverlayResultToCoreElement((IdentifyGraphicsOverlayResult) candidate);

    } else if (candidate instanceof IdentifyLayerResult) {
      return identifyLayerResultToCoreElement((IdentifyLayerResult) candidate);

    } else if (candidate instanceof ImageFrame) {
      return imageFrameToCoreElement((ImageFrame) candidate);

    } else if (candidate instanceof ImageOverlay) {
      return imageOverlayToCoreElement((ImageOverlay) candidate);

    } else if (candidate instanceof Incident) {
      return incidentToCoreElement((Incident) candidate);

    } else if (candidate instanceof PortalItem) {
      return portalItemToCoreElement((PortalItem) candidate);

    } else if (candidate instanceof ItemResourceCache) {
      return itemResourceCacheToCoreElement((ItemResourceCache) candidate);

    } else if (candidate instanceof Job) {
      return jobToCoreElement((Job) candidate);

    } else if (candidate instanceof Job.Message) {
      return jobMessageToCoreElement((Job.Message) candidate);

    } else if (candidate instanceof KmlGeometry) {
      return kmlGeometryToCoreElement((KmlGeometry) candidate);

    } else if (candidate instanceof KmlNode) {
      return kmlNodeToCoreElement((KmlNode) candidate);

    } else if (candidate instanceof LabelDefinition) {
      return labelDefinitionToCoreElement((LabelDefinition) candidate);

    } else if (candidate instanceof LabelStackSeparator) {
      return labelStackSeparatorToCoreElement((LabelStackSeparator) candidate);

    } else if (candidate instanceof LabelingInfo) {
      return labelingInfoToCoreElement((LabelingInfo) candidate);

    } else if (candidate instanceof Layer) {
      // Layer comes after the sublayer, map, scene and feature table tests, so an object that
      // passes one of those earlier tests never reaches this layer helper.
      return layerToCoreElement((Layer) candidate);

    } else if (candidate instanceof LegendInfo) {
      return legendInfoToCoreElement((LegendInfo) candidate);

    } else if (candidate instanceof LevelOfDetail) {
      return levelOfDetailToCoreElement((LevelOfDetail) candidate);

    } else if (candidate instanceof LicenseInfo) {
      return licenseInfoToCoreElement((LicenseInfo) candidate);

    } else if (candidate instanceof LocalFeatureEdit) {
      return localFeatureEditToCoreElement((LocalFeatureEdit) candidate);

    } else if (candidate instanceof LocationDataSource.Location) {
      return locationToCoreElement((LocationDataSource.Location) candidate);

    } else if (candidate instanceof LocatorAttribute) {
      return locatorAttributeToCoreElement((LocatorAttribute) candidate);

    } else if (candidate instanceof NmeaSatelliteInfo) {
      return nmeaSatelliteInfoToCoreElement((NmeaSatelliteInfo)candidate);

    } else if (candidate instanceof OfflineCapability) {
      return offlineCapabilityToCoreElement((OfflineCapability) candidate);

    } else if (candidate instanceof OfflineMapCapabilities) {
      return offlineMapCapabilitiesToCoreElement((OfflineMapCapabilities) candidate);

    } else if (candidate instanceof OfflineMapParametersKey) {
      return offlineMapParametersKeyToCoreElement((OfflineMapParametersKey) candidate);

    } else if (candidate instanceof OfflineMapSyncLayerResult) {
      return offlineMapSyncLayerResultToCoreElement((OfflineMapSyncLayerResult) candidate);

    } else if (candidate instanceof OfflineMapSyncParameters) {
      return offlineMapSyncParametersToCoreElement((OfflineMapSyncParameters) candidate);

    } else if (candidate instanceof OfflineMapUpdatesInfo) {
      return offlineMapUpdatesInfoToCoreElement((OfflineMapUpdatesInfo) candidate);

    } else if (candidate instanceof OgcFeatureCollectionInfo) {
      return ogcFeatureCollectionInfoToCoreElement((OgcFeatureCollectionInfo) candidate);

    } else if (candidate instanceof QueryParameters.OrderBy) {
      return orderByToCoreElement((QueryParameters.OrderBy) candidate);

    } else if (candidate instanceof PointBarrier) {
      return pointBarrierToCoreElement((PointBarrier) candidate);

    } else if (candidate instanceof PolygonBarrier) {
      return polygonBarrierToCoreElement((PolygonBarrier) candidate);

    } else if (candidate instanceof PolylineBarrier) {
      return polylineBarrierToCoreElement((PolylineBarrier) candidate);

    } else if (candidate instanceof Popup) {
      return popupToCoreElement((Popup) candidate);

    } else if (candidate instanceof PopupExpression) {
      return popupExpressionToCoreElement((PopupExpression) candidate);

    } else if (candidate instanceof PopupExpressionEvaluation) {
      return popupExpressionEvaluationToCoreElement((PopupExpressionEvaluation) candidate);

    } else if (candidate instanceof PopupField) {
      return popupFieldToCoreElement((PopupField) candidate);

    } else if (candidate instanceof PopupMedia) {
      return popupMediaToCoreElement((PopupMedia) candidate);

    } else if (candidate instanceof PopupRelatedFeaturesSortOrder) {
      return popupSortOrderToCoreElement((PopupRelatedFeaturesSortOrder) candidate);

    } else if (candidate instanceof Portal) {
      return portalToCoreElement((Portal) candidate);

    } else if (candidate instanceof PreplannedMapArea) {
      return preplannedMapAreaToCoreElement((PreplannedMapArea) candidate);

    } else if (candidate instanceof QueryParameters) {
      return queryParametersToCoreElement((QueryParameters) candidate);

    } else if (candidate instanceof GeoPackageRaster) {
      return geoPackageRasterToCoreElement((GeoPackageRaster) candidate);

    } else if (candidate instanceof RasterCell) {
      return rasterCellToCoreElement((RasterCell) candidate);

    } else if (candidate instanceof RelatedFeatureQueryResult) {
      return relatedFeatureQueryResultToCoreElement((RelatedFeatureQueryResult) candidate);

    } else if (candidate instanceof RelationshipInfo) {
      return relationshipInfoToCoreElement((RelationshipInfo) candidate);

    } else if (candidate instanceof RenderingRuleInfo) {
      return renderingRuleInfoToCoreElement((RenderingRuleInfo) candidate);

    } else if (candidate instanceof RestrictionAttribute) {
      return restrictionAttributeToCoreElement((RestrictionAttribute) candidate);

    } else if (candidate instanceof Route) {
      return routeToCoreElement((Route) candidate);

    } else if (candidate instanceof RouteParameters) {
      return routeParametersToCoreElement((RouteParameters) candidate);

    } else if (candidate instanceof RouteResult) {
      return routeResultToCoreElement((RouteResult) candidate);

    } else if (candidate instanceof ServiceAreaFacility) {
      return serviceAreaFacilityToCoreElement((ServiceAreaFacility) candidate);

    } else if (candidate instanceof ServiceAreaParameters) {
      return serviceAreaParametersToCoreElement((ServiceAreaParameters) candidate);

    } else if (candidate instanceof ServiceAreaPolygon) {
      return serviceAreaPolygonToCoreElement((ServiceAreaPolygon) candidate);

    } else if (candidate instanceof ServiceAreaPolyline) {
      return serviceAreaPolylineToCoreElement((ServiceAreaPolyline) candidate);

    } else if (candidate instanceof ServiceAreaResult) {
      return serviceAreaResultToCoreElement((ServiceAreaResult) candidate);

    } else if (candidate instanceof SpatialReference) {
      return spatialReferenceToCoreElement((SpatialReference) candidate);

    } else if (candidate instanceof StatisticDefinition) {
      return statisticDefinitionToCoreElement((StatisticDefinition) candidate);

    } else if (candidate instanceof StatisticRecord) {
      return statisticRecordToCoreElement((StatisticRecord) candidate);

    } else if (candidate instanceof StatisticsQueryParameters) {
      return statisticsQueryParametersToCoreElement((StatisticsQueryParameters) candidate);

    } else if (candidate instanceof StatisticsQueryResult) {
      return statisticsQueryResultToCoreElement((StatisticsQueryResult) candidate);

    } else if (candidate instanceof Stop) {
      return stopToCoreElement((Stop) candidate);

    } else if (candidate instanceof SuggestResult) {
      return suggestResultToCoreElement((SuggestResult) candidate);

    } else if (candidate instanceof Symbol) {
      return symbolToCoreElement((Symbol) candidate);

    } else if (candidate instanceof SymbolLayer) {
      return symbolLayerToCoreElement((SymbolLayer) candidate);

    } else if (candidate instanceof SymbolStyle) {
      return symbolStyleToCoreElement((SymbolStyle) candidate);

    } else if (candidate instanceof SymbolStyleSearchParameters) {
      return symbolStyleSearchParametersToCoreElement((SymbolStyleSearchParameters) candidate);

    } else if (candidate instanceof SymbolStyleSearchResult) {
      return symbolStyleSearchResultToCoreElement((SymbolStyleSearchResult) candidate);

    } else if (candidate instanceof SyncGeodatabaseParameters) {
      return syncGeodatabaseParametersToCoreElement((SyncGeodatabaseParameters) candidate);

    } else if (candidate instanceof SyncLayerOption) {
      return syncLayerOptionToCoreElement((SyncLayerOption) candidate);

    } else if (candidate instanceof SyncLayerResult) {
      return syncLayerResultToCoreElement((SyncLayerResult) candidate);

    } else if (candidate instanceof TileCache) {
      return tileCacheToCoreElement((TileCache) candidate);

    } else if (candidate instanceof TransportationNetworkDataset) {
      return transportationNetworkDatasetToCoreElement((TransportationNetworkDataset) candidate);

    } else if (candidate instanceof TravelMode) {
      return travelModeToCoreElement((TravelMode) candidate);

    } else if (candidate instanceof UniqueValueRenderer.UniqueValue) {
      return uniqueValueToCoreElement((UniqueValueRenderer.UniqueValue) candidate);

    } else if (candidate instanceof UtilityAssetType) {
      return utilityAssetTypeToCoreElement((UtilityAssetType) candidate);

    } else if (candidate instanceof UtilityCategory) {
      return utilityCategoryToCoreElement((UtilityCategory) candidate);

    } else if (candidate instanceof UtilityElement) {
      return utilityElementToCoreElement((UtilityElement) candidate);

    } else if (candidate instanceof UtilityNetwork) {
      return utilityNetworkToCoreElement((UtilityNetwork) candidate);

    } else if (candidate instanceof UtilityPropagator) {
      return utilityPropagatorToCoreElement((UtilityPropagator) candidate);

    } else if (candidate instanceof UtilityTraceFunction) {
      return utilityTraceFunctionToCoreElement((UtilityTraceFunction) candidate);

    } else if (candidate instanceof UtilityTraceFunctionBarrier) {
      return utilityTraceFunctionBarrierToCoreElement((UtilityTraceFunctionBarrier) candidate);

    } else if (candidate instanceof VectorMarkerSymbolElement) {
      return vectorMarkerSymbolElementToCoreElement((VectorMarkerSymbolElement) candidate);

    } else if (candidate instanceof VectorTileCache) {
      return vectorTileCacheToCoreElement((VectorTileCache) candidate);

    } else if (candidate instanceof WfsLayerInfo) {
      return wfsLayerInfoToCoreElement((WfsLayerInfo) candidate);

    } else if (candidate instanceof WmsFeature) {
      return wmsFeatureToCoreElement((WmsFeature) candidate);

    } else if (candidate instanceof WmsLayerInfo) {
      return wmsLayerInfoToCoreElement((WmsLayerInfo) candidate);

    } else if (candidate instanceof WmsSublayer) {
      return wmsSublayerToCoreElement((WmsSublayer) candidate);

    } else if (candidate instanceof WmtsLayerInfo) {
      return wmtsLayerInfoToCoreElement((WmtsLayerInfo) candidate);

    } else if (candidate instanceof WmtsTileMatrixSet.TileMatrix) {
      return wmtsTileMatrixToCoreElement((WmtsTileMatrixSet.TileMatrix) candidate);

    } else if (candidate instanceof WmtsTileMatrixSet) {
      return wmtsTileMatrixSetToCoreElement((WmtsTileMatrixSet) candidate);

    } else if (candidate instanceof ArcGISMapImageLayer.ImageFormat) {
      // The four enum-like types are converted by value through CoreTypeConverter rather than
      // through a getInternal handle; their helpers are the last of the typed group further down.
      return mapImageFormatToCoreElement((ArcGISMapImageLayer.ImageFormat) candidate);

    } else if (candidate instanceof RelationshipConstraintViolation) {
      return relationshipViolationToCoreElement((RelationshipConstraintViolation) candidate);

    } else if (candidate instanceof com.esri.arcgisruntime.arcgisservices.TileInfo.ImageFormat) {
      // The fully qualified name refers to the same TileInfo class that is imported at the top and
      // used as TileInfo.ImageFormat in toCoreElementOfType.
      return tileImageFormatToCoreElement((com.esri.arcgisruntime.arcgisservices.TileInfo.ImageFormat) candidate);

    } else if (candidate instanceof UtilityTraceResult.Type) {
      return utilityTraceResultTypeToCoreElement((UtilityTraceResult.Type) candidate);

    } else if (candidate == null) {
      // The null test comes last: null fails every instanceof check above, so a null candidate
      // gets here only after walking the whole chain. It becomes an empty CoreElement rather than
      // null, unlike the result of the typed helpers.
      return new CoreElement();
    }
    // Any non-null value whose class passed none of the tests ends here, with its class named in
    // the message.
    throw new UnsupportedOperationException("Conversion to CoreElement not implemented: " + candidate.getClass());
  }

  /**
   * Converts a value to a native element of a stated type; toCoreArray uses it so that every item
   * in an array gets the array's type. The branch is picked by elementType, and the candidate is
   * cast to the Java class paired with that type, so a String passed with INT32 throws
   * ClassCastException at the cast. VARIANT defers to toCoreElement's runtime-class dispatch.
   */
  public static <E> CoreElement toCoreElementOfType(E candidate, CoreElementType elementType) {

    // The lookup passes the requested type along with the object. A hit is returned before the
    // null check and before any cast below.
    CoreElement coreElement = NativeHandleRegistry.findCoreElement(candidate, elementType);
    if (coreElement != null) {
      return coreElement;
    }

    // Past the registry check, a null candidate yields an empty CoreElement whatever type was
    // requested, so an array built by toCoreArray keeps one slot per item even for nulls.
    if (candidate == null) {
      return new CoreElement();
    }

    // VARIANT names no Java class to cast to, so the choice falls back to the runtime class
    // through toCoreElement, with that method's first-match ordering.
    if (elementType == CoreElementType.VARIANT) {
      return toCoreElement(candidate);
    }

    // Each branch compares one exact type constant, so the order of these branches does not change
    // the result, unlike the instanceof chain in toCoreElement.
    if (elementType == CoreElementType.ANALYSIS) {
      return analysisToCoreElement((Analysis) candidate);

    } else if (elementType == CoreElementType.ANALYSISOVERLAY) {
      return analysisOverlayToCoreElement((AnalysisOverlay)candidate);

    } else if (elementType == CoreElementType.ANNOTATIONSUBLAYER) {
      return annotationSublayerToCoreElement((AnnotationSublayer)candidate);

    } else if (elementType == CoreElementType.MAP) {
      return arcGISMapToCoreElement((ArcGISMap)candidate);

    } else if (elementType == CoreElementType.SCENE) {
      return arcGISSceneToCoreElement((ArcGISScene)candidate);

    } else if (elementType == CoreElementType.SUBTYPESUBLAYER) {
      return subtypeSublayerToCoreElement((SubtypeSublayer)candidate);

    } else if (elementType == CoreElementType.ARCGISSUBLAYER) {
      return arcGISSublayerToCoreElement((ArcGISSublayer)candidate);

    } else if (elementType == CoreElementType.ATTACHMENT) {
      return attachmentToCoreElement((Attachment) candidate);

    } else if (elementType == CoreElementType.ATTRIBUTEPARAMETERVALUE) {
      return attributeParameterValueToCoreElement((AttributeParameterValue)candidate);

    } else if (elementType == CoreElementType.BOOKMARK) {
      return bookmarkToCoreElement((Bookmark)candidate);

    } else if (elementType == CoreElementType.CLASSBREAK) {
      return classBreakToCoreElement((ClassBreaksRenderer.ClassBreak)candidate);

    } else if (elementType == CoreElementType.CLOSESTFACILITYPARAMETERS) {
      return closestFacilityParametersToCoreElement((ClosestFacilityParameters)candidate);

    } else if (elementType == CoreElementType.CLOSESTFACILITYRESULT) {
      return closestFacilityResultToCoreElement((ClosestFacilityResult) candidate);

    } else if (elementType == CoreElementType.CLOSESTFACILITYROUTE) {
      return closestFacilityRouteToCoreElement((ClosestFacilityRoute)candidate);

    } else if (elementType == CoreElementType.CODEDVALUE) {
      return codedValueToCoreElement((CodedValue)candidate);

    } else if (elementType == CoreElementType.COSTATTRIBUTE) {
      return costAttributeToCoreElement((CostAttribute)candidate);

    } else if (elementType == CoreElementType.DATUMTRANSFORMATION) {
      return datumTransformationToCoreElement((DatumTransformation) candidate);

    } else if (elementType == CoreElementType.DICTIONARYSYMBOLSTYLECONFIGURATION) {
      return dictionarySymbolStyleConfigurationToCoreElement((DictionarySymbolStyleConfiguration) candidate);

    } else if (elementType == CoreElementType.DIRECTIONEVENT) {
      return directionEventToCoreElement((DirectionEvent)candidate);

    } else if (elementType == CoreElementType.DIRECTIONMANEUVER) {
      return directionManeuverToCoreElement((DirectionManeuver)candidate);

    } else if (elementType == CoreElementType.DIRECTIONMESSAGE) {
      return directionMessageToCoreElement((DirectionMessage)candidate);

    } else if (elementType == CoreElementType.DISTANCESYMBOLRANGE) {
      return distanceSymbolRangeToCoreElement((DistanceCompositeSceneSymbol.Range) candidate);

    } else if (elementType == CoreElementType.DOMAIN) {
      return domainToCoreElement((Domain) candidate);

    } else if (elementType == CoreElementType.DOWNLOADPREPLANNEDOFFLINEMAPPARAMETERS) {
      return downloadPreplannedParametersToCoreElement((DownloadPreplannedOfflineMapParameters) candidate);

    } else if (elementType == CoreElementType.FEATUREEDITRESULT) {
      return featureEditResultToCoreElement((FeatureEditResult) candidate);

    } else if (elementType == CoreElementType.EDITRESULT) {
      return editResultToCoreElement((EditResult) candidate);

    } else if (elementType == CoreElementType.ELEVATIONSOURCE) {
      return elevationSourceToCoreElement((ElevationSource) candidate);

    } else if (elementType == CoreElementType.ENCDATASET) {
      return encDatasetToCoreElement((EncDataset) candidate);

    } else if (elementType == CoreElementType.ENCFEATURE) {
      return encFeatureToCoreElement((EncFeature) candidate);

    } else if (elementType == CoreElementType.ESTIMATETILECACHESIZERESULT) {
      return estimateTileCacheSizeResultToCoreElement((EstimateTileCacheSizeResult) candidate);

    } else if (elementType == CoreElementType.EXPORTTILECACHEPARAMETERS) {
      return exportTileCacheParametersToCoreElement((ExportTileCacheParameters) candidate);

    } else if (elementType == CoreElementType.EXPORTVECTORTILESPARAMETERS) {
      return exportVectorTilesParametersToCoreElement((ExportVectorTilesParameters) candidate);

    } else if (elementType == CoreElementType.EXTENSIONLICENSE) {
      return extensionLicenseToCoreElement((ExtensionLicense) candidate);

    } else if (elementType == CoreElementType.FACILITY) {
      return facilityToCoreElement((Facility) candidate);

    } else if (elementType == CoreElementType.FEATURE) {
      return featureToCoreElement((Feature) candidate);

    } else if (elementType == CoreElementType.FEATUREQUERYRESULT) {
      return featureQueryResultToCoreElement((FeatureQueryResult) candidate);

    } else if (elementType == CoreElementType.FEATURESUBTYPE) {
      return featureSubtypeToCoreElement((FeatureSubtype) candidate);

    } else if (elementType == CoreElementType.GEODATABASEFEATURETABLE) {
      return geodatabaseFeatureTableToCoreElement((GeodatabaseFeatureTable) candidate);

    } else if (elementType == CoreElementType.SERVICEFEATURETABLE) {
      return serviceFeatureTableToCoreElement((ServiceFeatureTable) candidate);

    } else if (elementType == CoreElementType.ARCGISFEATURETABLE) {
      return arcGISFeatureTableToCoreElement((ArcGISFeatureTable) candidate);

    } else if (elementType == CoreElementType.FEATURECOLLECTIONTABLE) {
      return featureCollectionTableToCoreElement((FeatureCollectionTable) candidate);

    } else if (elementType == CoreElementType.GEOPACKAGEFEATURETABLE) {
      return geoPackageFeatureTableToCoreElement((GeoPackageFeatureTable) candidate);

    } else if (elementType == CoreElementType.OGCFEATURECOLLECTIONTABLE) {
      return ogcFeatureCollectionTableToCoreElement((OgcFeatureCollectionTable) candidate);

    } else if (elementType == CoreElementType.WFSFEATURETABLE) {
      return wfsFeatureTableToCoreElement((WfsFeatureTable) candidate);

    } else if (elementType == CoreElementType.FEATURETABLE) {
      // Here FEATURETABLE maps only to the general FeatureTable helper. The specific table kinds
      // are chosen by their own tags above, not by the candidate's class.
      return featureTableToCoreElement((FeatureTable) candidate);

    } else if (elementType == CoreElementType.FEATURETEMPLATE) {
      return featureTemplateToCoreElement((FeatureTemplate) candidate);

    } else if (elementType == CoreElementType.FEATURETYPE) {
      return featureTypeToCoreElement((FeatureType) candidate);

    } else if (elementType == CoreElementType.FIELD) {
      return fieldToCoreElement((Field) candidate);

    } else if (elementType == CoreElementType.FLOORFACILITY) {
      return floorFacilityToCoreElement((FloorFacility) candidate);

    } else if (elementType == CoreElementType.FLOORLEVEL) {
      return floorLevelToCoreElement((FloorLevel) candidate);

    } else if (elementType == CoreElementType.FLOORSITE) {
      return floorSiteToCoreElement((FloorSite) candidate);

    } else if (elementType == CoreElementType.GENERATEGEODATABASEPARAMETERS) {
      return generateGeodatabaseParametersToCoreElement((GenerateGeodatabaseParameters) candidate);

    } else if (elementType == CoreElementType.GENERATELAYEROPTION) {
      return generateLayerOptionToCoreElement((GenerateLayerOption) candidate);

    } else if (elementType == CoreElementType.GENERATEOFFLINEMAPPARAMETEROVERRIDES) {
      return generateOfflineMapOverridesToCoreElement((GenerateOfflineMapParameterOverrides) candidate);

    } else if (elementType == CoreElementType.GENERATEOFFLINEMAPPARAMETERS) {
      return generateOfflineMapParametersToCoreElement((GenerateOfflineMapParameters) candidate);

    } else if (elementType == CoreElementType.GEOCODERESULT) {
      return geocodeResultToCoreElement((GeocodeResult) candidate);

    } else if (elementType == CoreElementType.GEODATABASE) {
      return geodatabaseToCoreElement((Geodatabase) candidate);

    } else if (elementType == CoreElementType.GEODATABASEDELTAINFO) {
      return geodatabaseDeltaInfoToCoreElement((GeodatabaseDeltaInfo) candidate);

    } else if (elementType == CoreElementType.GEOGRAPHICTRANSFORMATIONSTEP) {
      return geographicTransformationStepToCoreElement((GeographicTransformationStep) candidate);

    } else if (elementType == CoreElementType.GEOMETRICEFFECT) {
      return geometricEffectToCoreElement((GeometricEffect) candidate);

    } else if (elementType == CoreElementType.GEOMETRY) {
      return geometryToCoreElement((Geometry) candidate);

    } else if (elementType == CoreElementType.GEOPROCESSINGFEATURESET) {
      return geoprocessingFeatureSetToCoreElement((GeoprocessingFeatureSet) candidate);

    } else if (elementType == CoreElementType.GEOPROCESSINGPARAMETER) {
      return geoprocessingParameterToCoreElement((GeoprocessingParameter) candidate);

    } else if (elementType == CoreElementType.GEOPROCESSINGPARAMETERINFO) {
      return geoprocessingParameterInfoToCoreElement((GeoprocessingParameterInfo) candidate);

    } else if (elementType == CoreElementType.GEOPROCESSINGPARAMETERS) {
      return geoprocessingParametersToCoreElement((GeoprocessingParameters) candidate);

    } else if (elementType == CoreElementType.GRAPHIC) {
      return graphicToCoreElement((Graphic) candidate);

    } else if (elementType == CoreElementType.GRAPHICSOVERLAY) {
      return graphicsOverlayToCoreElement((GraphicsOverlay) candidate);

    } else if (elementType == CoreElementType.HORIZONTALVERTICALTRANSFORMATIONSTEP) {
      return horizontalVerticalStepToCoreElement((HorizontalVerticalTransformationStep) candidate);

    } else if (elementType == CoreElementType.IDINFO) {
      return idInfoToCoreElement((IdInfo) candidate);

    } else if (elementType == CoreElementType.IDENTIFYGRAPHICSOVERLAYRESULT) {
      return identifyGraphicsOverlayResultToCoreElement((IdentifyGraphicsOverlayResult) candidate);

    } else if (elementType == CoreElementType.IDENTIFYLAYERRESULT) {
      return identifyLayerResultToCoreElement((IdentifyLayerResult) candidate);

    } else if (elementType == CoreElementType.IMAGEFRAME) {
      return imageFrameToCoreElement((ImageFrame) candidate);

    } else if (elementType == CoreElementType.IMAGEOVERLAY) {
      return imageOverlayToCoreElement((ImageOverlay) candidate);

    } else if (elementType == CoreElementType.INCIDENT) {
      return incidentToCoreElement((Incident) candidate);

    } else if (elementType == CoreElementType.PORTALITEM) {
      return portalItemToCoreElement((PortalItem) candidate);

    } else if (elementType == CoreElementType.ITEMRESOURCECACHE) {
      return itemResourceCacheToCoreElement((ItemResourceCache) candidate);

    } else if (elementType == CoreElementType.JOB) {
      return jobToCoreElement((Job) candidate);

    } else if (elementType == CoreElementType.JOBMESSAGE) {
      return jobMessageToCoreElement((Job.Message) candidate);

    } else if (elementType == CoreElementType.KMLGEOMETRY) {
      return kmlGeometryToCoreElement((KmlGeometry) candidate);

    } else if (elementType == CoreElementType.KMLNODE) {
      return kmlNodeToCoreElement((KmlNode) candidate);

    } else if (elementType == CoreElementType.LABELDEFINITION) {
      return labelDefinitionToCoreElement((LabelDefinition) candidate);

    } else if (elementType == CoreElementType.LABELSTACKSEPARATOR) {
      return labelStackSeparatorToCoreElement((LabelStackSeparator) candidate);

    } else if (elementType == CoreElementType.LABELINGINFO) {
      return labelingInfoToCoreElement((LabelingInfo) candidate);

    } else if (elementType == CoreElementType.LAYER) {
      // The LAYER tag accepts any Layer and wraps its handle; since the tag picks the branch, a
      // sublayer or map passed with LAYER is not redirected to its own helper.
      return layerToCoreElement((Layer) candidate);

    } else if (elementType == CoreElementType.LEGENDINFO) {
      return legendInfoToCoreElement((LegendInfo) candidate);

    } else if (elementType == CoreElementType.LEVELOFDETAIL) {
      return levelOfDetailToCoreElement((LevelOfDetail) candidate);

    } else if (elementType == CoreElementType.LICENSEINFO) {
      return licenseInfoToCoreElement((LicenseInfo) candidate);

    } else if (elementType == CoreElementType.LOCALFEATUREEDIT) {
      return localFeatureEditToCoreElement((LocalFeatureEdit) candidate);

    } else if (elementType == CoreElementType.LOCATION) {
      // LOCATION casts to the nested LocationDataSource.Location; toObject reads the same tag back
      // through CoreTypeConverter.convertLocation.
      return locationToCoreElement((LocationDataSource.Location) candidate);

    } else if (elementType == CoreElementType.LOCATORATTRIBUTE) {
      return locatorAttributeToCoreElement((LocatorAttribute) candidate);

    } else if (elementType == CoreElementType.NMEASATELLITEINFO) {
      return nmeaSatelliteInfoToCoreElement((NmeaSatelliteInfo)candidate);

    } else if (elementType == CoreElementType.OFFLINECAPABILITY) {
      return offlineCapabilityToCoreElement((OfflineCapability)candidate);

    } else if (elementType == CoreElementType.OFFLINEMAPCAPABILITIES) {
      return offlineMapCapabilitiesToCoreElement((OfflineMapCapabilities)candidate);

    } else if (elementType == CoreElementType.OFFLINEMAPPARAMETERSKEY) {
      return offlineMapParametersKeyToCoreElement((OfflineMapParametersKey)candidate);

    } else if (elementType == CoreElementType.OFFLINEMAPSYNCLAYERRESULT) {
      return offlineMapSyncLayerResultToCoreElement((OfflineMapSyncLayerResult)candidate);

    } else if (elementType == CoreElementType.OFFLINEMAPSYNCPARAMETERS) {
      return offlineMapSyncParametersToCoreElement((OfflineMapSyncParameters)candidate);

    } else if (elementType == CoreElementType.OFFLINEMAPUPDATESINFO) {
      return offlineMapUpdatesInfoToCoreElement((OfflineMapUpdatesInfo)candidate);

    } else if (elementType == CoreElementType.OGCFEATURECOLLECTIONINFO) {
      return ogcFeatureCollectionInfoToCoreElement((OgcFeatureCollectionInfo) candidate);

    } else if (elementType == CoreElementType.ORDERBY) {
      return orderByToCoreElement((QueryParameters.OrderBy)candidate);

    } else if (elementType == CoreElementType.POINTBARRIER) {
      return pointBarrierToCoreElement((PointBarrier)candidate);

    } else if (elementType == CoreElementType.POLYGONBARRIER) {
      return polygonBarrierToCoreElement((PolygonBarrier)candidate);

    } else if (elementType == CoreElementType.POLYLINEBARRIER) {
      return polylineBarrierToCoreElement((PolylineBarrier)candidate);

    } else if (elementType == CoreElementType.POPUP) {
      return popupToCoreElement((Popup)candidate);

    } else if (elementType == CoreElementType.POPUPEXPRESSION) {
      return popupExpressionToCoreElement((PopupExpression)candidate);

    } else if (elementType == CoreElementType.POPUPEXPRESSIONEVALUATION) {
      return popupExpressionEvaluationToCoreElement((PopupExpressionEvaluation)candidate);

    } else if (elementType == CoreElementType.POPUPFIELD) {
      return popupFieldToCoreElement((PopupField)candidate);

    } else if (elementType == CoreElementType.POPUPMEDIA) {
      return popupMediaToCoreElement((PopupMedia)candidate);

    } else if (elementType == CoreElementType.POPUPRELATEDFEATURESSORTORDER) {
      return popupSortOrderToCoreElement((PopupRelatedFeaturesSortOrder)candidate);

    } else if (elementType == CoreElementType.PORTAL) {
      return portalToCoreElement((Portal)candidate);

    } else if (elementType == CoreElementType.PREPLANNEDMAPAREA) {
      return preplannedMapAreaToCoreElement((PreplannedMapArea)candidate);

    } else if (elementType == CoreElementType.QUERYPARAMETERS) {
      return queryParametersToCoreElement((QueryParameters) candidate);

    } else if (elementType == CoreElementType.GEOPACKAGERASTER) {
      return geoPackageRasterToCoreElement((GeoPackageRaster) candidate);

    } else if (elementType == CoreElementType.RASTERCELL) {
      return rasterCellToCoreElement((RasterCell) candidate);

    } else if (elementType == CoreElementType.RELATEDFEATUREQUERYRESULT) {
      return relatedFeatureQueryResultToCoreElement((RelatedFeatureQueryResult) candidate);

    } else if (elementType == CoreElementType.RELATIONSHIPINFO) {
      return relationshipInfoToCoreElement((RelationshipInfo) candidate);

    } else if (elementType == CoreElementType.RENDERINGRULEINFO) {
      return renderingRuleInfoToCoreElement((RenderingRuleInfo) candidate);

    } else if (elementType == CoreElementType.RESTRICTIONATTRIBUTE) {
      return restrictionAttributeToCoreElement((RestrictionAttribute) candidate);

    } else if (elementType == CoreElementType.ROUTE) {
      return routeToCoreElement((Route)candidate);

    } else if (elementType == CoreElementType.ROUTEPARAMETERS) {
      return routeParametersToCoreElement((RouteParameters)candidate);

    } else if (elementType == CoreElementType.ROUTERESULT) {
      return routeResultToCoreElement((RouteResult)candidate);

    } else if (elementType == CoreElementType.SERVICEAREAFACILITY) {
      return serviceAreaFacilityToCoreElement((ServiceAreaFacility)candidate);

    } else if (elementType == CoreElementType.SERVICEAREAPARAMETERS) {
      return serviceAreaParametersToCoreElement((ServiceAreaParameters)candidate);

    } else if (elementType == CoreElementType.SERVICEAREAPOLYGON) {
      return serviceAreaPolygonToCoreElement((ServiceAreaPolygon)candidate);

    } else if (elementType == CoreElementType.SERVICEAREAPOLYLINE) {
      return serviceAreaPolylineToCoreElement((ServiceAreaPolyline)candidate);

    } else if (elementType == CoreElementType.SERVICEAREARESULT) {
      return serviceAreaResultToCoreElement((ServiceAreaResult)candidate);

    } else if (elementType == CoreElementType.SPATIALREFERENCE) {
      return spatialReferenceToCoreElement((SpatialReference)candidate);

    } else if (elementType == CoreElementType.STATISTICDEFINITION) {
      return statisticDefinitionToCoreElement((StatisticDefinition)candidate);

    } else if (elementType == CoreElementType.STATISTICRECORD) {
      return statisticRecordToCoreElement((StatisticRecord)candidate);

    } else if (elementType == CoreElementType.STATISTICSQUERYPARAMETERS) {
      return statisticsQueryParametersToCoreElement((StatisticsQueryParameters)candidate);

    } else if (elementType == CoreElementType.STATISTICSQUERYRESULT) {
      return statisticsQueryResultToCoreElement((StatisticsQueryResult) candidate);

    } else if (elementType == CoreElementType.STOP) {
      return stopToCoreElement((Stop)candidate);

    } else if (elementType == CoreElementType.SUGGESTRESULT) {
      return suggestResultToCoreElement((SuggestResult) candidate);

    } else if (elementType == CoreElementType.SYMBOL) {
      return symbolToCoreElement((Symbol)candidate);

    } else if (elementType == CoreElementType.SYMBOLLAYER) {
      return symbolLayerToCoreElement((SymbolLayer)candidate);

    } else if (elementType == CoreElementType.SYMBOLSTYLE) {
      return symbolStyleToCoreElement((SymbolStyle)candidate);

    } else if (elementType == CoreElementType.SYMBOLSTYLESEARCHPARAMETERS) {
      return symbolStyleSearchParametersToCoreElement((SymbolStyleSearchParameters)candidate);

    } else if (elementType == CoreElementType.SYMBOLSTYLESEARCHRESULT) {
      return symbolStyleSearchResultToCoreElement((SymbolStyleSearchResult) candidate);

    } else if (elementType == CoreElementType.SYNCGEODATABASEPARAMETERS) {
      return syncGeodatabaseParametersToCoreElement((SyncGeodatabaseParameters)candidate);

    } else if (elementType == CoreElementType.SYNCLAYEROPTION) {
      return syncLayerOptionToCoreElement((SyncLayerOption)candidate);

    } else if (elementType == CoreElementType.SYNCLAYERRESULT) {
      return syncLayerResultToCoreElement((SyncLayerResult) candidate);

    } else if (elementType == CoreElementType.TILECACHE) {
      return tileCacheToCoreElement((TileCache) candidate);

    } else if (elementType == CoreElementType.TRANSPORTATIONNETWORKDATASET) {
      return transportationNetworkDatasetToCoreElement((TransportationNetworkDataset) candidate);

    } else if (elementType == CoreElementType.TRAVELMODE) {
      return travelModeToCoreElement((TravelMode) candidate);

    } else if (elementType == CoreElementType.UNIQUEVALUE) {
      return uniqueValueToCoreElement((UniqueValueRenderer.UniqueValue) candidate);

    } else if (elementType == CoreElementType.UTILITYASSETTYPE) {
      return utilityAssetTypeToCoreElement((UtilityAssetType) candidate);

    } else if (elementType == CoreElementType.UTILITYCATEGORY) {
      return utilityCategoryToCoreElement((UtilityCategory) candidate);

    } else if (elementType == CoreElementType.UTILITYELEMENT) {
      return utilityElementToCoreElement((UtilityElement) candidate);

    } else if (elementType == CoreElementType.UTILITYNETWORK) {
      return utilityNetworkToCoreElement((UtilityNetwork) candidate);

    } else if (elementType == CoreElementType.UTILITYPROPAGATOR) {
      return utilityPropagatorToCoreElement((UtilityPropagator) candidate);

    } else if (elementType == CoreElementType.UTILITYTRACEFUNCTION) {
      return utilityTraceFunctionToCoreElement((UtilityTraceFunction) candidate);

    } else if (elementType == CoreElementType.UTILITYTRACEFUNCTIONBARRIER) {
      return utilityTraceFunctionBarrierToCoreElement((UtilityTraceFunctionBarrier) candidate);

    } else if (elementType == CoreElementType.VECTORMARKERSYMBOLELEMENT) {
      return vectorMarkerSymbolElementToCoreElement((VectorMarkerSymbolElement) candidate);

    } else if (elementType == CoreElementType.VECTORTILECACHE) {
      return vectorTileCacheToCoreElement((VectorTileCache) candidate);

    } else if (elementType == CoreElementType.WFSLAYERINFO) {
      return wfsLayerInfoToCoreElement((WfsLayerInfo) candidate);

    } else if (elementType == CoreElementType.WMSFEATURE) {
      return wmsFeatureToCoreElement((WmsFeature) candidate);

    } else if (elementType == CoreElementType.WMSLAYERINFO) {
      return wmsLayerInfoToCoreElement((WmsLayerInfo) candidate);

    } else if (elementType == CoreElementType.WMSSUBLAYER) {
      return wmsSublayerToCoreElement((WmsSublayer) candidate);

    } else if (elementType == CoreElementType.WMTSLAYERINFO) {
      return wmtsLayerInfoToCoreElement((WmtsLayerInfo) candidate);

    } else if (elementType == CoreElementType.WMTSTILEMATRIX) {
      return wmtsTileMatrixToCoreElement((WmtsTileMatrixSet.TileMatrix) candidate);

    } else if (elementType == CoreElementType.WMTSTILEMATRIXSET) {
      return wmtsTileMatrixSetToCoreElement((WmtsTileMatrixSet) candidate);

    } else if (elementType == CoreElementType.MAPSERVICEIMAGEFORMAT) {
      return mapImageFormatToCoreElement((ArcGISMapImageLayer.ImageFormat) candidate);

    } else if (elementType == CoreElementType.RELATIONSHIPCONSTRAINTVIOLATION) {
      return relationshipViolationToCoreElement((RelationshipConstraintViolation) candidate);

    } else if (elementType == CoreElementType.TILEIMAGEFORMAT) {
      return tileImageFormatToCoreElement((TileInfo.ImageFormat) candidate);

    } else if (elementType == CoreElementType.UTILITYTRACERESULTTYPE) {
      return utilityTraceResultTypeToCoreElement((UtilityTraceResult.Type) candidate);

    } else if (elementType == CoreElementType.BOOL) {
      // For scalar and value types the Java class is fixed by the element type: INT64 requires a
      // Long, and an Integer passed with INT64 fails the cast instead of being widened.
      return booleanToCoreElement((Boolean)candidate);

    } else if (elementType == CoreElementType.DATETIME) {
      return calendarToCoreElement((Calendar)candidate);

    } else if (elementType == CoreElementType.FLOAT32) {
      return floatToCoreElement((Float) candidate);

    } else if (elementType == CoreElementType.FLOAT64) {
      return doubleToCoreElement((Double) candidate);

    } else if (elementType == CoreElementType.INT16) {
      return shortToCoreElement((Short) candidate);

    } else if (elementType == CoreElementType.INT32) {
      return integerToCoreElement((Integer) candidate);

    } else if (elementType == CoreElementType.INT64) {
      return longToCoreElement((Long) candidate);

    } else if (elementType == CoreElementType.DICTIONARY) {
      // The map is converted with String keys and Object values whatever it contains, as in
      // toCoreElement's Map branch.
      return CoreElement.create(mapToCoreDictionary((Map) candidate, String.class, Object.class));

    } else if (elementType == CoreElementType.STRING) {
      return stringToCoreElement((String) candidate);

    } else if (elementType == CoreElementType.GUID) {
      return uuidToCoreElement((UUID)candidate);
    }
    // Reached for any requested type with no branch above; the message names that type.
    throw new UnsupportedOperationException("Conversion to CoreElement not implemented: " + elementType);
  }

  /**
   * The scalar helpers below return null for null input and otherwise create an element from the
   * unboxed value. Both dispatch methods reach them, and they can be called directly.
   */
  public static CoreElement booleanToCoreElement(Boolean candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.booleanValue());
    }
    return null;
  }

  public static CoreElement floatToCoreElement(Float candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.floatValue());
    }
    return null;
  }

  public static CoreElement doubleToCoreElement(Double candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.doubleValue());
    }
    return null;
  }

  public static CoreElement shortToCoreElement(Short candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.shortValue());
    }
    return null;
  }

  public static CoreElement integerToCoreElement(Integer candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.intValue());
    }
    return null;
  }

  /**
   * Long alone uses createInt64 rather than create, naming the 64-bit type explicitly; toObject
   * reads INT64 back as a Long.
   */
  public static CoreElement longToCoreElement(Long candidate) {
    if (candidate != null) {
      return CoreElement.createInt64(candidate);
    }
    return null;
  }

  public static CoreElement stringToCoreElement(String candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate);
    }
    return null;
  }

  /**
   * This helper and each object helper down to wmtsTileMatrixSetToCoreElement wrap the object's
   * getInternal() handle in a new CoreElement and return null for null. Through toCoreElement or
   * toCoreElementOfType the null case never arises, because both deal with null before
   * dispatching.
   */
  public static CoreElement analysisToCoreElement(Analysis candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement analysisOverlayToCoreElement(AnalysisOverlay candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement annotationSublayerToCoreElement(AnnotationSublayer candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement arcGISMapToCoreElement(ArcGISMap candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement arcGISSceneToCoreElement(ArcGISScene candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement subtypeSublayerToCoreElement(SubtypeSublayer candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * Reached for objects passing the ArcGISSublayer test that were not already taken by the
   * SubtypeSublayer test above it in toCoreElement.
   */
  public static CoreElement arcGISSublayerToCoreElement(ArcGISSublayer candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement attachmentToCoreElement(Attachment candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement attributeParameterValueToCoreElement(AttributeParameterValue candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement bookmarkToCoreElement(Bookmark candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement classBreakToCoreElement(ClassBreaksRenderer.ClassBreak candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement closestFacilityParametersToCoreElement(ClosestFacilityParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement closestFacilityResultToCoreElement(ClosestFacilityResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement closestFacilityRouteToCoreElement(ClosestFacilityRoute candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement codedValueToCoreElement(CodedValue candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement costAttributeToCoreElement(CostAttribute candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement datumTransformationToCoreElement(DatumTransformation candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement dictionarySymbolStyleConfigurationToCoreElement(DictionarySymbolStyleConfiguration candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement directionEventToCoreElement(DirectionEvent candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement directionManeuverToCoreElement(DirectionManeuver candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement directionMessageToCoreElement(DirectionMessage candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement distanceSymbolRangeToCoreElement(DistanceCompositeSceneSymbol.Range candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement domainToCoreElement(Domain candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement downloadPreplannedParametersToCoreElement(DownloadPreplannedOfflineMapParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement featureEditResultToCoreElement(FeatureEditResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * Both dispatch methods keep this separate from featureEditResultToCoreElement: toCoreElement by
   * testing FeatureEditResult first, toCoreElementOfType by tag.
   */
  public static CoreElement editResultToCoreElement(EditResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement elevationSourceToCoreElement(ElevationSource candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement encDatasetToCoreElement(EncDataset candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement encFeatureToCoreElement(EncFeature candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement estimateTileCacheSizeResultToCoreElement(EstimateTileCacheSizeResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement exportTileCacheParametersToCoreElement(ExportTileCacheParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement exportVectorTilesParametersToCoreElement(ExportVectorTilesParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement extensionLicenseToCoreElement(ExtensionLicense candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement facilityToCoreElement(Facility candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * toCoreElement routes every object passing the Feature test here, and toCoreElementOfType
   * routes the FEATURE tag; the element wraps whatever handle the object's getInternal returns.
   */
  public static CoreElement featureToCoreElement(Feature candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement featureQueryResultToCoreElement(FeatureQueryResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement featureSubtypeToCoreElement(FeatureSubtype candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geodatabaseFeatureTableToCoreElement(GeodatabaseFeatureTable candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement serviceFeatureTableToCoreElement(ServiceFeatureTable candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * Reached from toCoreElement only for objects that passed neither the GeodatabaseFeatureTable
   * nor the ServiceFeatureTable test above it.
   */
  public static CoreElement arcGISFeatureTableToCoreElement(ArcGISFeatureTable candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement featureCollectionTableToCoreElement(FeatureCollectionTable candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geoPackageFeatureTableToCoreElement(GeoPackageFeatureTable candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement ogcFeatureCollectionTableToCoreElement(OgcFeatureCollectionTable candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement wfsFeatureTableToCoreElement(WfsFeatureTable candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * Serves as the catch-all for tables in toCoreElement, after every specific table test, and as
   * the FEATURETABLE branch in toCoreElementOfType.
   */
  public static CoreElement featureTableToCoreElement(FeatureTable candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement featureTemplateToCoreElement(FeatureTemplate candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement featureTypeToCoreElement(FeatureType candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement fieldToCoreElement(Field candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement floorFacilityToCoreElement(FloorFacility candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement floorLevelToCoreElement(FloorLevel candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement floorSiteToCoreElement(FloorSite candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement generateGeodatabaseParametersToCoreElement(GenerateGeodatabaseParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement generateLayerOptionToCoreElement(GenerateLayerOption candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement generateOfflineMapOverridesToCoreElement(GenerateOfflineMapParameterOverrides candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement generateOfflineMapParametersToCoreElement(GenerateOfflineMapParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geocodeResultToCoreElement(GeocodeResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geodatabaseToCoreElement(Geodatabase candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geodatabaseDeltaInfoToCoreElement(GeodatabaseDeltaInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geographicTransformationStepToCoreElement(GeographicTransformationStep candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geometricEffectToCoreElement(GeometricEffect candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * Geometry values share this single helper whatever their concrete shape; toObject converts
   * GEOMETRY back through CoreTypeConverter.toGeometry.
   */
  public static CoreElement geometryToCoreElement(Geometry candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geoprocessingFeatureSetToCoreElement(GeoprocessingFeatureSet candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geoprocessingParameterToCoreElement(GeoprocessingParameter candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geoprocessingParameterInfoToCoreElement(GeoprocessingParameterInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geoprocessingParametersToCoreElement(GeoprocessingParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * Besides the two dispatch methods, graphics also reach native code through
   * geoElementsToCoreVector, which writes them into a GRAPHIC vector instead of calling this
   * helper.
   */
  public static CoreElement graphicToCoreElement(Graphic candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement graphicsOverlayToCoreElement(GraphicsOverlay candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement horizontalVerticalStepToCoreElement(HorizontalVerticalTransformationStep candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement idInfoToCoreElement(IdInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement identifyGraphicsOverlayResultToCoreElement(IdentifyGraphicsOverlayResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement identifyLayerResultToCoreElement(IdentifyLayerResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement imageFrameToCoreElement(ImageFrame candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement imageOverlayToCoreElement(ImageOverlay candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement incidentToCoreElement(Incident candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement portalItemToCoreElement(PortalItem candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement itemResourceCacheToCoreElement(ItemResourceCache candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * toObject reads JOB back through CoreTypeConverter.convertJob, not through a Job factory, so
   * the round trip passes through two different routes.
   */
  public static CoreElement jobToCoreElement(Job candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement jobMessageToCoreElement(Job.Message candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement kmlGeometryToCoreElement(KmlGeometry candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement kmlNodeToCoreElement(KmlNode candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement labelDefinitionToCoreElement(LabelDefinition candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement labelStackSeparatorToCoreElement(LabelStackSeparator candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement labelingInfoToCoreElement(LabelingInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * In toCoreElement this is reached only after the sublayer, map, scene and feature table tests
   * have all failed.
   */
  public static CoreElement layerToCoreElement(Layer candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement legendInfoToCoreElement(LegendInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement levelOfDetailToCoreElement(LevelOfDetail candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement licenseInfoToCoreElement(LicenseInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement localFeatureEditToCoreElement(LocalFeatureEdit candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement locationToCoreElement(LocationDataSource.Location candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement locatorAttributeToCoreElement(LocatorAttribute candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement nmeaSatelliteInfoToCoreElement(NmeaSatelliteInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement offlineCapabilityToCoreElement(OfflineCapability candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement offlineMapCapabilitiesToCoreElement(OfflineMapCapabilities candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement offlineMapParametersKeyToCoreElement(OfflineMapParametersKey candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement offlineMapSyncLayerResultToCoreElement(OfflineMapSyncLayerResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement offlineMapSyncParametersToCoreElement(OfflineMapSyncParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement offlineMapUpdatesInfoToCoreElement(OfflineMapUpdatesInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement ogcFeatureCollectionInfoToCoreElement(OgcFeatureCollectionInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement orderByToCoreElement(QueryParameters.OrderBy candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement pointBarrierToCoreElement(PointBarrier candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement polygonBarrierToCoreElement(PolygonBarrier candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement polylineBarrierToCoreElement(PolylineBarrier candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement popupToCoreElement(Popup candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement popupExpressionToCoreElement(PopupExpression candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement popupExpressionEvaluationToCoreElement(PopupExpressionEvaluation candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement popupFieldToCoreElement(PopupField candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement popupMediaToCoreElement(PopupMedia candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement popupSortOrderToCoreElement(PopupRelatedFeaturesSortOrder candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement portalToCoreElement(Portal candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement preplannedMapAreaToCoreElement(PreplannedMapArea candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement queryParametersToCoreElement(QueryParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement geoPackageRasterToCoreElement(GeoPackageRaster candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement rasterCellToCoreElement(RasterCell candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement relatedFeatureQueryResultToCoreElement(RelatedFeatureQueryResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement relationshipInfoToCoreElement(RelationshipInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement renderingRuleInfoToCoreElement(RenderingRuleInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement restrictionAttributeToCoreElement(RestrictionAttribute candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement routeToCoreElement(Route candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement routeParametersToCoreElement(RouteParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement routeResultToCoreElement(RouteResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement serviceAreaFacilityToCoreElement(ServiceAreaFacility candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement serviceAreaParametersToCoreElement(ServiceAreaParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement serviceAreaPolygonToCoreElement(ServiceAreaPolygon candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement serviceAreaPolylineToCoreElement(ServiceAreaPolyline candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement serviceAreaResultToCoreElement(ServiceAreaResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * The returned element wraps the handle from getInternal; toObject rebuilds the Java object with
   * SpatialReference.createFromInternal.
   */
  public static CoreElement spatialReferenceToCoreElement(SpatialReference candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement statisticDefinitionToCoreElement(StatisticDefinition candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement statisticRecordToCoreElement(StatisticRecord candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement statisticsQueryParametersToCoreElement(StatisticsQueryParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement statisticsQueryResultToCoreElement(StatisticsQueryResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement stopToCoreElement(Stop candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement suggestResultToCoreElement(SuggestResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * Any Symbol shares this helper, while toObject resolves SYMBOL through
   * CoreTypeConverter.convertSymbol.
   */
  public static CoreElement symbolToCoreElement(Symbol candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement symbolLayerToCoreElement(SymbolLayer candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement symbolStyleToCoreElement(SymbolStyle candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement symbolStyleSearchParametersToCoreElement(SymbolStyleSearchParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement symbolStyleSearchResultToCoreElement(SymbolStyleSearchResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement syncGeodatabaseParametersToCoreElement(SyncGeodatabaseParameters candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement syncLayerOptionToCoreElement(SyncLayerOption candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement syncLayerResultToCoreElement(SyncLayerResult candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement tileCacheToCoreElement(TileCache candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement transportationNetworkDatasetToCoreElement(TransportationNetworkDataset candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement travelModeToCoreElement(TravelMode candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement uniqueValueToCoreElement(UniqueValueRenderer.UniqueValue candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement utilityAssetTypeToCoreElement(UtilityAssetType candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement utilityCategoryToCoreElement(UtilityCategory candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement utilityElementToCoreElement(UtilityElement candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement utilityNetworkToCoreElement(UtilityNetwork candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement utilityPropagatorToCoreElement(UtilityPropagator candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement utilityTraceFunctionToCoreElement(UtilityTraceFunction candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement utilityTraceFunctionBarrierToCoreElement(UtilityTraceFunctionBarrier candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement vectorMarkerSymbolElementToCoreElement(VectorMarkerSymbolElement candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement vectorTileCacheToCoreElement(VectorTileCache candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement wfsLayerInfoToCoreElement(WfsLayerInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement wmsFeatureToCoreElement(WmsFeature candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement wmsLayerInfoToCoreElement(WmsLayerInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement wmsSublayerToCoreElement(WmsSublayer candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement wmtsLayerInfoToCoreElement(WmtsLayerInfo candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement wmtsTileMatrixToCoreElement(WmtsTileMatrixSet.TileMatrix candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  public static CoreElement wmtsTileMatrixSetToCoreElement(WmtsTileMatrixSet candidate) {
    if (candidate != null) {
      return CoreElement.create(candidate.getInternal());
    }
    return null;
  }

  /**
   * The four enum-like helpers differ from the handle-wrapping ones: they translate the Java value
   * to its native counterpart through CoreTypeConverter and wrap that, so no getInternal handle is
   * involved.
   */
  public static CoreElement mapImageFormatToCoreElement(ArcGISMapImageLayer.ImageFormat candidate) {
    if (candidate != null) {
      return CoreElement.create(CoreTypeConverter.toCoreImageFormat(candidate));
    }
    return null;
  }

  /**
   * Paired with toObject's RELATIONSHIPCONSTRAINTVIOLATION case, which maps the value back with
   * fromCoreRelationshipConstraintViolation.
   */
  public static CoreElement relationshipViolationToCoreElement(RelationshipConstraintViolation candidate) {
    if (candidate != null) {
      return CoreElement.create(CoreTypeConverter.toCoreRelationshipConstraintViolationType(candidate));
    }
    return null;
  }

  /**
   * Paired with toObject's TILEIMAGEFORMAT case, which maps the value back with
   * fromCoreTileImageFormat.
   */
  public static CoreElement tileImageFormatToCoreElement(com.esri.arcgisruntime.arcgisservices.TileInfo.ImageFormat candidate) {
    if (candidate != null) {
      return CoreElement.create(CoreTypeConverter.toCoreTileImageFormat(candidate));
    }
    return null;
  }

  /**
   * Paired with toObject's UTILITYTRACERESULTTYPE case, which maps the value back with
   * fromCoreTraceResultType.
   */
  public static CoreElement utilityTraceResultTypeToCoreElement(UtilityTraceResult.Type candidate) {
    if (candidate != null) {
      return CoreElement.create(CoreTypeConverter.toCoreUtilityTraceResultType(candidate));
    }
    return null;
  }

  /**
   * Only the instant survives, because getTimeInMillis gives epoch milliseconds. Two Calendars for
   * the same instant in different time zones both pass 1500 for a moment 1.5 seconds after the
   * epoch, and coreDateTimeToCalendar reads the value back from milliseconds.
   */
  public static CoreElement calendarToCoreElement(Calendar candidate) {
    if (candidate != null) {
      return CoreElement.create(CoreDateTime.fromMilliseconds(candidate.getTimeInMillis()));
    }
    return null;
  }

  /**
   * The UUID crosses as its string form. The temporary CoreGUID is disposed after wrapping, so the
   * element is the only native object returned.
   */
  public static CoreElement uuidToCoreElement(UUID candidate) {
    if (candidate != null) {
      CoreGUID coreGuid = new CoreGUID(candidate.toString());
      CoreElement coreElement = CoreElement.create(coreGuid);
      coreGuid.dispose();
      return coreElement;
    }
    return null;
  }

  /**
   * Builds a new native dictionary typed from keyClass and valueClass and copies every entry of
   * map into it through a CoreDictionaryWriter view. Any null argument throws
   * IllegalArgumentException, and an empty map gives an empty dictionary. The dictionary is
   * returned undisposed, so the caller releases it, as toCoreElement's Map branch does after
   * wrapping it.
   */
  public static <K, V> CoreDictionary mapToCoreDictionary(Map<K, V> map, Class<K> keyClass, Class<V> valueClass) {
    if (map != null && keyClass != null && valueClass != null) {
      // Create CoreDictionary
      CoreDictionary dictionary = new CoreDictionary(
          CoreTypeConverter.nativeTypeOf(keyClass),
          CoreTypeConverter.nativeTypeOf(valueClass));
      // Obtain a view of the internal CoreDictionary that acts as a map
      Map<K, V> dictionaryAsMap = new CoreDictionaryWriter<>(dictionary);
      // Entries are added through the writer's entry set, so the writer decides how each key and
      // value is turned into native form; the input map is only read.
      Set<Map.Entry<K, V>> entries = dictionaryAsMap.entrySet();
      // Add all entries from input map to CoreDictionary
      for (Map.Entry<K, V> entry : map.entrySet()) {
        // Since a Map holds each key once, each key is added to the dictionary once.
        entries.add(entry);
      }
      return dictionary;

    } else {
      // The message names the three parameters together, so it does not say which of map, keyClass
      // or valueClass was null.
      throw new IllegalArgumentException(String.format("Parameter %s must not be null", "map, key, or value"));
    }
  }

  /**
   * Reads a native dictionary whose keys and values are strings into a new HashMap, copying each
   * pair. A null dictionary or a null key array gives an empty map, so the result is never null.
   * Each key and value element is disposed after its string is copied, and the key array is
   * disposed at the end; the dictionary itself is left to the caller. For a dictionary of two
   * entries the loop runs for i = 0 and 1, creating and disposing four elements.
   */
  public static Map<String, String> coreDictionaryToStringMap(CoreDictionary coreDictionary) {
    Map<String, String> map = new HashMap<>();

    if (coreDictionary != null) {
      CoreArray keys = coreDictionary.getKeys();
      if (keys != null) {
        for (int i = 0; i < keys.getSize(); i++) {
          // getElement takes a long index, hence the cast from the int loop counter.
          CoreElement keyElement = keys.getElement((long)i);
          // The value is looked up with the key element before that element is disposed below;
          // disposing first would leave getValue with a released key.
          CoreElement valueElement = coreDictionary.getValue(keyElement);
          String key = keyElement.getString();
          // Both key and value are read with getString, so the dictionary is expected to hold
          // strings on both sides.
          String value = valueElement.getString();
          map.put(key, value);
          keyElement.dispose();
          valueElement.dispose();
        }
        keys.dispose();
      }
    }

    return map;
  }

  /**
   * Copies objects into a new native vector whose element type comes from elementClass, writing
   * through a CoreVectorWriter view. A null iterable returns null before elementClass is checked,
   * so toCoreVector(null, null) returns null, while a non-null iterable with a null class throws
   * IllegalArgumentException. An empty iterable gives an empty vector, which the caller disposes.
   */
  public static <T> CoreVector toCoreVector(Iterable<T> objects, Class<T> elementClass) {
    if (objects == null) {
      return null;

    } else if (elementClass != null) {
      // Create CoreVector
      CoreVector vector = new CoreVector(CoreTypeConverter.nativeTypeOf(elementClass));
      // Obtain a view of the internal CoreVector that acts as a list
      CoreVectorWriter<T> vectorAsList = new CoreVectorWriter<>(vector);
      // Add all objects from the input to the CoreVector
      for (T obj : objects) {
        // Writing through the list view leaves the conversion of each object into the vector's
        // element type to CoreVectorWriter, not to this method.
        vectorAsList.add(obj);
      }
      return vector;

    } else {
      throw new IllegalArgumentException(String.format("Parameter %s must not be null", "elementType"));
    }
  }

  /**
   * Builds a COLOR vector from packed int colors, converting each with
   * CoreTypeConverter.toCoreColor. A null iterable returns null and an empty one gives an empty
   * vector; a null Integer inside the iterable throws NullPointerException at intValue.
   */
  public static CoreVector colorsToCoreVector(Iterable<Integer> objects) {
    if (objects == null) {
      return null;

    } else {
      // Create CoreVector
      CoreVector vector = new CoreVector(CoreElementType.COLOR);
      for (Integer color : objects) {
        CoreElement element = CoreElement.create(CoreTypeConverter.toCoreColor(color.intValue()));
        vector.add(element);
        // The temporary element is disposed after vector.add, the same per-item cleanup
        // toCoreArray performs.
        element.dispose();
      }
      return vector;
    }
  }

  /**
   * Returns null for a null CoreDateTime; otherwise the Calendar is rebuilt from its milliseconds,
   * the same unit calendarToCoreElement sends. The Calendar's time zone is whatever
   * CoreDateTimeConverter gives it, not that of the object originally converted.
   */
  public static Calendar coreDateTimeToCalendar(CoreDateTime coreDateTime) {
    return coreDateTime == null ? null : CoreDateTimeConverter.toCalendar(coreDateTime.getMilliseconds());
  }
}
