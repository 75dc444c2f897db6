/*
 * Translates a Java Class object into the CoreType enum constant of the internal JNI layer, using
 * one static method that tests the class against a fixed chain of exact equality checks. The chain
 * has three parts. First come classes that have a constant of their own. Then come the boxed
 * primitives, Object and String. Last come classes that share a broader constant, such as every
 * geometry class returning GEOMETRY. Matching uses Class.equals, so only listed classes are
 * accepted; any other class, including an unlisted subclass or a primitive class like int.class,
 * ends in an UnsupportedOperationException. The class keeps no state, so calls need no particular
 * order.
 */
package com.esri.arcgisruntime.conversion;
import com.esri.arcgisruntime.ExtensionLicense;
import com.esri.arcgisruntime.LicenseInfo;
import com.esri.arcgisruntime.arcgisservices.FeatureServiceLayerIdInfo;
import com.esri.arcgisruntime.arcgisservices.IdInfo;
import com.esri.arcgisruntime.arcgisservices.LabelDefinition;
import com.esri.arcgisruntime.arcgisservices.LabelingInfo;
import com.esri.arcgisruntime.arcgisservices.LevelOfDetail;
import com.esri.arcgisruntime.arcgisservices.MapServiceLayerIdInfo;
import com.esri.arcgisruntime.arcgisservices.RelationshipInfo;
import com.esri.arcgisruntime.arcgisservices.RenderingRuleInfo;
import com.esri.arcgisruntime.concurrent.Job;
import com.esri.arcgisruntime.data.ArcGISFeature;
import com.esri.arcgisruntime.data.ArcGISFeatureTable;
import com.esri.arcgisruntime.data.Attachment;
import com.esri.arcgisruntime.data.CodedValue;
import com.esri.arcgisruntime.data.CodedValueDomain;
import com.esri.arcgisruntime.data.Domain;
import com.esri.arcgisruntime.data.EditResult;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureCollectionTable;
import com.esri.arcgisruntime.data.FeatureEditResult;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.FeatureSubtype;
import com.esri.arcgisruntime.data.FeatureTable;
import com.esri.arcgisruntime.data.FeatureTemplate;
import com.esri.arcgisruntime.data.FeatureType;
import com.esri.arcgisruntime.data.Field;
import com.esri.arcgisruntime.data.GeoPackageFeatureTable;
import com.esri.arcgisruntime.data.Geodatabase;
import com.esri.arcgisruntime.data.GeodatabaseFeatureTable;
import com.esri.arcgisruntime.data.InheritedDomain;
import com.esri.arcgisruntime.data.LocalFeatureEdit;
import com.esri.arcgisruntime.data.OgcFeatureCollectionTable;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.RangeDomain;
import com.esri.arcgisruntime.data.RelatedFeatureQueryResult;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.data.ShapefileFeatureTable;
import com.esri.arcgisruntime.data.StatisticDefinition;
import com.esri.arcgisruntime.data.StatisticRecord;
import com.esri.arcgisruntime.data.StatisticsQueryParameters;
import com.esri.arcgisruntime.data.StatisticsQueryResult;
import com.esri.arcgisruntime.data.TileCache;
import com.esri.arcgisruntime.data.TransportationNetworkDataset;
import com.esri.arcgisruntime.data.VectorTileCache;
import com.esri.arcgisruntime.geoanalysis.Analysis;
import com.esri.arcgisruntime.geoanalysis.GeoElementLineOfSight;
import com.esri.arcgisruntime.geoanalysis.GeoElementViewshed;
import com.esri.arcgisruntime.geoanalysis.LineOfSight;
import com.esri.arcgisruntime.geoanalysis.LocationDistanceMeasurement;
import com.esri.arcgisruntime.geoanalysis.LocationLineOfSight;
import com.esri.arcgisruntime.geoanalysis.LocationViewshed;
import com.esri.arcgisruntime.geoanalysis.Viewshed;
import com.esri.arcgisruntime.geometry.DatumTransformation;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.GeographicTransformation;
import com.esri.arcgisruntime.geometry.GeographicTransformationStep;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.HorizontalVerticalTransformation;
import com.esri.arcgisruntime.geometry.HorizontalVerticalTransformationStep;
import com.esri.arcgisruntime.geometry.Multipart;
import com.esri.arcgisruntime.geometry.Multipoint;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.hydrography.EncDataset;
import com.esri.arcgisruntime.hydrography.EncFeature;
import com.esri.arcgisruntime.internal.jni.CoreType;
import com.esri.arcgisruntime.layers.AnnotationLayer;
import com.esri.arcgisruntime.layers.AnnotationSublayer;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ArcGISMapImageSublayer;
import com.esri.arcgisruntime.layers.ArcGISSceneLayer;
import com.esri.arcgisruntime.layers.ArcGISSublayer;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.ArcGISTiledSublayer;
import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer;
import com.esri.arcgisruntime.layers.BingMapsLayer;
import com.esri.arcgisruntime.layers.EncLayer;
import com.esri.arcgisruntime.layers.FeatureCollectionLayer;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.GroupLayer;
import com.esri.arcgisruntime.layers.ImageAdjustmentLayer;
import com.esri.arcgisruntime.layers.ImageTiledLayer;
import com.esri.arcgisruntime.layers.IntegratedMeshLayer;
import com.esri.arcgisruntime.layers.KmlLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.layers.LegendInfo;
import com.esri.arcgisruntime.layers.MobileBasemapLayer;
import com.esri.arcgisruntime.layers.OgcFeatureCollectionInfo;
import com.esri.arcgisruntime.layers.OpenStreetMapLayer;
import com.esri.arcgisruntime.layers.PointCloudLayer;
import com.esri.arcgisruntime.layers.RasterLayer;
import com.esri.arcgisruntime.layers.ServiceImageTiledLayer;
import com.esri.arcgisruntime.layers.SubtypeFeatureLayer;
import com.esri.arcgisruntime.layers.SubtypeSublayer;
import com.esri.arcgisruntime.layers.UnknownLayer;
import com.esri.arcgisruntime.layers.UnsupportedLayer;
import com.esri.arcgisruntime.layers.WebTiledLayer;
import com.esri.arcgisruntime.layers.WmsLayer;
import com.esri.arcgisruntime.layers.WmsSublayer;
import com.esri.arcgisruntime.layers.WmtsLayer;
import com.esri.arcgisruntime.location.LocationDataSource;
import com.esri.arcgisruntime.location.NmeaLocationDataSource;
import com.esri.arcgisruntime.location.NmeaSatelliteInfo;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.ArcGISScene;
import com.esri.arcgisruntime.mapping.ArcGISTiledElevationSource;
import com.esri.arcgisruntime.mapping.Bookmark;
import com.esri.arcgisruntime.mapping.ElevationSource;
import com.esri.arcgisruntime.mapping.ItemResourceCache;
import com.esri.arcgisruntime.mapping.RasterElevationSource;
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
import com.esri.arcgisruntime.ogc.kml.KmlContainer;
import com.esri.arcgisruntime.ogc.kml.KmlDocument;
import com.esri.arcgisruntime.ogc.kml.KmlFolder;
import com.esri.arcgisruntime.ogc.kml.KmlGeometry;
import com.esri.arcgisruntime.ogc.kml.KmlGroundOverlay;
import com.esri.arcgisruntime.ogc.kml.KmlNetworkLink;
import com.esri.arcgisruntime.ogc.kml.KmlNode;
import com.esri.arcgisruntime.ogc.kml.KmlPhotoOverlay;
import com.esri.arcgisruntime.ogc.kml.KmlPlacemark;
import com.esri.arcgisruntime.ogc.kml.KmlScreenOverlay;
import com.esri.arcgisruntime.ogc.kml.KmlTour;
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
import com.esri.arcgisruntime.symbology.CompositeSymbol;
import com.esri.arcgisruntime.symbology.DashGeometricEffect;
import com.esri.arcgisruntime.symbology.DictionarySymbolStyle;
import com.esri.arcgisruntime.symbology.DictionarySymbolStyleConfiguration;
import com.esri.arcgisruntime.symbology.DistanceCompositeSceneSymbol;
import com.esri.arcgisruntime.symbology.FillSymbol;
import com.esri.arcgisruntime.symbology.FillSymbolLayer;
import com.esri.arcgisruntime.symbology.GeometricEffect;
import com.esri.arcgisruntime.symbology.HatchFillSymbolLayer;
import com.esri.arcgisruntime.symbology.LineSymbol;
import com.esri.arcgisruntime.symbology.MarkerSceneSymbol;
import com.esri.arcgisruntime.symbology.MarkerSymbol;
import com.esri.arcgisruntime.symbology.MarkerSymbolLayer;
import com.esri.arcgisruntime.symbology.ModelSceneSymbol;
import com.esri.arcgisruntime.symbology.MultilayerPointSymbol;
import com.esri.arcgisruntime.symbology.MultilayerPolygonSymbol;
import com.esri.arcgisruntime.symbology.MultilayerPolylineSymbol;
import com.esri.arcgisruntime.symbology.MultilayerSymbol;
import com.esri.arcgisruntime.symbology.PictureFillSymbol;
import com.esri.arcgisruntime.symbology.PictureFillSymbolLayer;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbolLayer;
import com.esri.arcgisruntime.symbology.SimpleFillSymbol;
import com.esri.arcgisruntime.symbology.SimpleLineSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSceneSymbol;
import com.esri.arcgisruntime.symbology.SimpleMarkerSymbol;
import com.esri.arcgisruntime.symbology.SolidFillSymbolLayer;
import com.esri.arcgisruntime.symbology.SolidStrokeSymbolLayer;
import com.esri.arcgisruntime.symbology.StrokeSymbolLayer;
import com.esri.arcgisruntime.symbology.Symbol;
import com.esri.arcgisruntime.symbology.SymbolLayer;
import com.esri.arcgisruntime.symbology.SymbolStyle;
import com.esri.arcgisruntime.symbology.SymbolStyleSearchParameters;
import com.esri.arcgisruntime.symbology.SymbolStyleSearchResult;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.esri.arcgisruntime.symbology.UniqueValueRenderer;
import com.esri.arcgisruntime.symbology.VectorMarkerSymbolElement;
import com.esri.arcgisruntime.symbology.VectorMarkerSymbolLayer;
import com.esri.arcgisruntime.tasks.geocode.GeocodeResult;
import com.esri.arcgisruntime.tasks.geocode.LocatorAttribute;
import com.esri.arcgisruntime.tasks.geocode.SuggestResult;
import com.esri.arcgisruntime.tasks.geodatabase.GenerateGeodatabaseJob;
import com.esri.arcgisruntime.tasks.geodatabase.GenerateGeodatabaseParameters;
import com.esri.arcgisruntime.tasks.geodatabase.GenerateLayerOption;
import com.esri.arcgisruntime.tasks.geodatabase.GeodatabaseDeltaInfo;
import com.esri.arcgisruntime.tasks.geodatabase.SyncGeodatabaseJob;
import com.esri.arcgisruntime.tasks.geodatabase.SyncGeodatabaseParameters;
import com.esri.arcgisruntime.tasks.geodatabase.SyncLayerOption;
import com.esri.arcgisruntime.tasks.geodatabase.SyncLayerResult;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingBoolean;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingDataFile;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingDate;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingDouble;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingFeatureSet;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingFeatures;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingJob;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingLinearUnit;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingLong;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingMultiValue;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingParameter;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingParameterInfo;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingParameters;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingRaster;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingString;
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
import com.esri.arcgisruntime.tasks.offlinemap.DownloadPreplannedOfflineMapJob;
import com.esri.arcgisruntime.tasks.offlinemap.DownloadPreplannedOfflineMapParameters;
import com.esri.arcgisruntime.tasks.offlinemap.GenerateOfflineMapJob;
import com.esri.arcgisruntime.tasks.offlinemap.GenerateOfflineMapParameterOverrides;
import com.esri.arcgisruntime.tasks.offlinemap.GenerateOfflineMapParameters;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineCapability;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapCapabilities;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapParametersKey;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapSyncJob;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapSyncLayerResult;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapSyncParameters;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapUpdatesInfo;
import com.esri.arcgisruntime.tasks.offlinemap.PreplannedMapArea;
import com.esri.arcgisruntime.tasks.tilecache.EstimateTileCacheSizeJob;
import com.esri.arcgisruntime.tasks.tilecache.EstimateTileCacheSizeResult;
import com.esri.arcgisruntime.tasks.tilecache.ExportTileCacheJob;
import com.esri.arcgisruntime.tasks.tilecache.ExportTileCacheParameters;
import com.esri.arcgisruntime.tasks.vectortilecache.ExportVectorTilesJob;
import com.esri.arcgisruntime.tasks.vectortilecache.ExportVectorTilesParameters;
import com.esri.arcgisruntime.utilitynetworks.UtilityAssetType;
import com.esri.arcgisruntime.utilitynetworks.UtilityCategory;
import com.esri.arcgisruntime.utilitynetworks.UtilityElement;
import com.esri.arcgisruntime.utilitynetworks.UtilityNetwork;
import com.esri.arcgisruntime.utilitynetworks.UtilityPropagator;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceFunction;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceFunctionBarrier;

/**
 * Maps Java classes to the matching native type enum values.
 */
public final class CoreTypeConverter {

  /**
   * Returns the constant for exactly the class passed in and never walks up the superclass or
   * interface chain. nativeTypeOf(Point.class) yields GEOMETRY because Point has its own branch,
   * but a class extending Point that is not listed fails every test and throws. The result is
   * never NONE: every path that returns has first overwritten the starting value. To support a new
   * class, add a branch for that exact class.
   */
  public static <T> CoreType nativeTypeOf(Class<T> clazz) {
    // Runs before any comparison. Every test below calls clazz.equals and the final exception
    // message calls clazz.getName, and both need a non-null reference. The second argument labels
    // the parameter being checked.
    Preconditions.checkNotNull(clazz, "clazz");
    // NONE only seeds the variable. Each branch either replaces it or throws, so callers can treat
    // any returned value as a real mapping and never need to test for NONE.
    CoreType coreType = CoreType.NONE;
    // The tests run top to bottom until one matches, so a lookup costs up to one equals call per
    // listed class, and classes near the end cost the most. No class appears in two branches and
    // equality is exact. The order of branches therefore changes only how many tests run first,
    // never the result.
    if (clazz.equals(Analysis.class)) {
      // Analysis is the base entry of the ANALYSIS group. GeoElementLineOfSight,
      // GeoElementViewshed, LineOfSight, LocationDistanceMeasurement, LocationLineOfSight,
      // LocationViewshed and Viewshed are matched much further down and return this same constant.
      coreType = CoreType.ANALYSIS;
    } else if (clazz.equals(AnalysisOverlay.class)) {
      coreType = CoreType.ANALYSISOVERLAY;
    } else if (clazz.equals(AnnotationSublayer.class)) {
      // AnnotationSublayer has a constant of its own. ArcGISMapImageSublayer and
      // ArcGISTiledSublayer, in the later section, are sent to ARCGISSUBLAYER instead, so editing
      // one of these branches leaves the others untouched.
      coreType = CoreType.ANNOTATIONSUBLAYER;
    } else if (clazz.equals(ArcGISFeatureTable.class)) {
      coreType = CoreType.ARCGISFEATURETABLE;
    } else if (clazz.equals(ArcGISMap.class)) {
      // Only ArcGISMap.class itself matches, and the constant drops the ArcGIS prefix, as SCENE
      // does for ArcGISScene. A subclass of ArcGISMap has its own Class object, fails this equals
      // test and all the others, and reaches the exception.
      coreType = CoreType.MAP;
    } else if (clazz.equals(ArcGISScene.class)) {
      coreType = CoreType.SCENE;
    } else if (clazz.equals(ArcGISSublayer.class)) {
      coreType = CoreType.ARCGISSUBLAYER;
    } else if (clazz.equals(Attachment.class)) {
      coreType = CoreType.ATTACHMENT;
    } else if (clazz.equals(AttributeParameterValue.class)) {
      coreType = CoreType.ATTRIBUTEPARAMETERVALUE;
    } else if (clazz.equals(Bookmark.class)) {
      coreType = CoreType.BOOKMARK;
    } else if (clazz.equals(ClassBreaksRenderer.ClassBreak.class)) {
      // The test is for the nested ClassBreaksRenderer.ClassBreak, not the enclosing renderer.
      // Only this nested class is routed to CLASSBREAK, because equals compares the exact Class
      // object.
      coreType = CoreType.CLASSBREAK;
    } else if (clazz.equals(ClosestFacilityParameters.class)) {
      coreType = CoreType.CLOSESTFACILITYPARAMETERS;
    } else if (clazz.equals(ClosestFacilityResult.class)) {
      coreType = CoreType.CLOSESTFACILITYRESULT;
    } else if (clazz.equals(ClosestFacilityRoute.class)) {
      coreType = CoreType.CLOSESTFACILITYROUTE;
    } else if (clazz.equals(CodedValue.class)) {
      coreType = CoreType.CODEDVALUE;
    } else if (clazz.equals(CostAttribute.class)) {
      coreType = CoreType.COSTATTRIBUTE;
    } else if (clazz.equals(DatumTransformation.class)) {
      // DatumTransformation heads a shared group: GeographicTransformation and
      // HorizontalVerticalTransformation, in the later section, also return DATUMTRANSFORMATION.
      // Their step classes, GeographicTransformationStep and HorizontalVerticalTransformationStep,
      // keep constants of their own.
      coreType = CoreType.DATUMTRANSFORMATION;
    } else if (clazz.equals(DictionarySymbolStyleConfiguration.class)) {
      // DictionarySymbolStyleConfiguration keeps a constant of its own. DictionarySymbolStyle,
      // further down, shares SYMBOLSTYLE with SymbolStyle instead.
      coreType = CoreType.DICTIONARYSYMBOLSTYLECONFIGURATION;
    } else if (clazz.equals(DirectionEvent.class)) {
      coreType = CoreType.DIRECTIONEVENT;
    } else if (clazz.equals(DirectionManeuver.class)) {
      coreType = CoreType.DIRECTIONMANEUVER;
    } else if (clazz.equals(DirectionMessage.class)) {
      coreType = CoreType.DIRECTIONMESSAGE;
    } else if (clazz.equals(DistanceCompositeSceneSymbol.Range.class)) {
      // The nested DistanceCompositeSceneSymbol.Range gets DISTANCESYMBOLRANGE, while the
      // enclosing DistanceCompositeSceneSymbol is handled in the later section and yields SYMBOL.
      // The outer class and its nested class resolve to different constants.
      coreType = CoreType.DISTANCESYMBOLRANGE;
    } else if (clazz.equals(Domain.class)) {
      // Domain is the shared constant for CodedValueDomain, InheritedDomain and RangeDomain, which
      // appear later. CodedValue, above, is a separate class and keeps CODEDVALUE.
      coreType = CoreType.DOMAIN;
    } else if (clazz.equals(DownloadPreplannedOfflineMapParameters.class)) {
      coreType = CoreType.DOWNLOADPREPLANNEDOFFLINEMAPPARAMETERS;
    } else if (clazz.equals(EditResult.class)) {
      coreType = CoreType.EDITRESULT;
    } else if (clazz.equals(ElevationSource.class)) {
      // ArcGISTiledElevationSource and RasterElevationSource, matched later, also return
      // ELEVATIONSOURCE. Code that switches on the result cannot tell these three classes apart
      // from the constant alone.
      coreType = CoreType.ELEVATIONSOURCE;
    } else if (clazz.equals(EncDataset.class)) {
      coreType = CoreType.ENCDATASET;
    } else if (clazz.equals(EncFeature.class)) {
      coreType = CoreType.ENCFEATURE;
    } else if (clazz.equals(EstimateTileCacheSizeResult.class)) {
      coreType = CoreType.ESTIMATETILECACHESIZERESULT;
    } else if (clazz.equals(ExportTileCacheParameters.class)) {
      coreType = CoreType.EXPORTTILECACHEPARAMETERS;
    } else if (clazz.equals(ExportVectorTilesParameters.class)) {
      coreType = CoreType.EXPORTVECTORTILESPARAMETERS;
    } else if (clazz.equals(ExtensionLicense.class)) {
      coreType = CoreType.EXTENSIONLICENSE;
    } else if (clazz.equals(Facility.class)) {
      coreType = CoreType.FACILITY;
    } else if (clazz.equals(Feature.class)) {
      // Feature shares FEATURE with ArcGISFeature from the later section. EncFeature and
      // WmsFeature each have a distinct constant, so not every class with "Feature" in its name
      // lands here.
      coreType = CoreType.FEATURE;
    } else if (clazz.equals(FeatureCollectionTable.class)) {
      coreType = CoreType.FEATURECOLLECTIONTABLE;
    } else if (clazz.equals(FeatureEditResult.class)) {
      coreType = CoreType.FEATUREEDITRESULT;
    } else if (clazz.equals(FeatureQueryResult.class)) {
      coreType = CoreType.FEATUREQUERYRESULT;
    } else if (clazz.equals(FeatureSubtype.class)) {
      coreType = CoreType.FEATURESUBTYPE;
    } else if (clazz.equals(FeatureTable.class)) {
      // FeatureTable shares FEATURETABLE only with ShapefileFeatureTable. ArcGISFeatureTable,
      // FeatureCollectionTable, GeoPackageFeatureTable, GeodatabaseFeatureTable,
      // OgcFeatureCollectionTable, ServiceFeatureTable and WfsFeatureTable each map to a constant
      // of their own.
      coreType = CoreType.FEATURETABLE;
    } else if (clazz.equals(FeatureTemplate.class)) {
      coreType = CoreType.FEATURETEMPLATE;
    } else if (clazz.equals(FeatureType.class)) {
      coreType = CoreType.FEATURETYPE;
    } else if (clazz.equals(Field.class)) {
      coreType = CoreType.FIELD;
    } else if (clazz.equals(FloorFacility.class)) {
      coreType = CoreType.FLOORFACILITY;
    } else if (clazz.equals(FloorLevel.class)) {
      coreType = CoreType.FLOORLEVEL;
    } else if (clazz.equals(FloorSite.class)) {
      coreType = CoreType.FLOORSITE;
    } else if (clazz.equals(GenerateGeodatabaseParameters.class)) {
      coreType = CoreType.GENERATEGEODATABASEPARAMETERS;
    } else if (clazz.equals(GenerateLayerOption.class)) {
      coreType = CoreType.GENERATELAYEROPTION;
    } else if (clazz.equals(GenerateOfflineMapParameterOverrides.class)) {
      coreType = CoreType.GENERATEOFFLINEMAPPARAMETEROVERRIDES;
    } else if (clazz.equals(GenerateOfflineMapParameters.class)) {
      coreType = CoreType.GENERATEOFFLINEMAPPARAMETERS;
    } else if (clazz.equals(GeoPackageFeatureTable.class)) {
      coreType = CoreType.GEOPACKAGEFEATURETABLE;
    } else if (clazz.equals(GeoPackageRaster.class)) {
      coreType = CoreType.GEOPACKAGERASTER;
    } else if (clazz.equals(GeocodeResult.class)) {
      coreType = CoreType.GEOCODERESULT;
    } else if (clazz.equals(Geodatabase.class)) {
      coreType = CoreType.GEODATABASE;
    } else if (clazz.equals(GeodatabaseDeltaInfo.class)) {
      coreType = CoreType.GEODATABASEDELTAINFO;
    } else if (clazz.equals(GeodatabaseFeatureTable.class)) {
      coreType = CoreType.GEODATABASEFEATURETABLE;
    } else if (clazz.equals(GeographicTransformationStep.class)) {
      coreType = CoreType.GEOGRAPHICTRANSFORMATIONSTEP;
    } else if (clazz.equals(GeometricEffect.class)) {
      // GeometricEffect also covers DashGeometricEffect, matched in the later section.
      coreType = CoreType.GEOMETRICEFFECT;
    } else if (clazz.equals(Geometry.class)) {
      // Geometry is shared by Envelope, Multipart, Multipoint, Point, Polygon and Polyline. For
      // example, nativeTypeOf(Polygon.class) fails every earlier test, including this one, and
      // matches only near the end of the chain, where it also returns GEOMETRY.
      coreType = CoreType.GEOMETRY;
    } else if (clazz.equals(GeoprocessingFeatureSet.class)) {
      coreType = CoreType.GEOPROCESSINGFEATURESET;
    } else if (clazz.equals(GeoprocessingParameter.class)) {
      // GeoprocessingParameter is shared by GeoprocessingBoolean, GeoprocessingDataFile,
      // GeoprocessingDate, GeoprocessingDouble, GeoprocessingFeatures, GeoprocessingLinearUnit,
      // GeoprocessingLong, GeoprocessingMultiValue, GeoprocessingRaster and GeoprocessingString.
      // GeoprocessingFeatureSet keeps GEOPROCESSINGFEATURESET, and GeoprocessingJob returns JOB.
      coreType = CoreType.GEOPROCESSINGPARAMETER;
    } else if (clazz.equals(GeoprocessingParameterInfo.class)) {
      coreType = CoreType.GEOPROCESSINGPARAMETERINFO;
    } else if (clazz.equals(GeoprocessingParameters.class)) {
      coreType = CoreType.GEOPROCESSINGPARAMETERS;
    } else if (clazz.equals(Graphic.class)) {
      coreType = CoreType.GRAPHIC;
    } else if (clazz.equals(GraphicsOverlay.class)) {
      coreType = CoreType.GRAPHICSOVERLAY;
    } else if (clazz.equals(HorizontalVerticalTransformationStep.class)) {
      coreType = CoreType.HORIZONTALVERTICALTRANSFORMATIONSTEP;
    } else if (clazz.equals(IdInfo.class)) {
      // IdInfo shares IDINFO with FeatureServiceLayerIdInfo and MapServiceLayerIdInfo, both
      // matched in the later section.
      coreType = CoreType.IDINFO;
    } else if (clazz.equals(IdentifyGraphicsOverlayResult.class)) {
      coreType = CoreType.IDENTIFYGRAPHICSOVERLAYRESULT;
    } else if (clazz.equals(IdentifyLayerResult.class)) {
      coreType = CoreType.IDENTIFYLAYERRESULT;
    } else if (clazz.equals(ImageFrame.class)) {
      coreType = CoreType.IMAGEFRAME;
    } else if (clazz.equals(ImageOverlay.class)) {
      coreType = CoreType.IMAGEOVERLAY;
    } else if (clazz.equals(Incident.class)) {
      coreType = CoreType.INCIDENT;
    } else if (clazz.equals(ItemResourceCache.class)) {
      coreType = CoreType.ITEMRESOURCECACHE;
    } else if (clazz.equals(Job.class)) {
      // Job is the shared constant for every listed job class: DownloadPreplannedOfflineMapJob,
      // EstimateTileCacheSizeJob, ExportTileCacheJob, ExportVectorTilesJob,
      // GenerateGeodatabaseJob, GenerateOfflineMapJob, GeoprocessingJob, OfflineMapSyncJob and
      // SyncGeodatabaseJob.
      coreType = CoreType.JOB;
    } else if (clazz.equals(Job.Message.class)) {
      // The nested Job.Message is a different Class object from Job, so it gets its own constant
      // rather than JOB.
      coreType = CoreType.JOBMESSAGE;
    } else if (clazz.equals(KmlGeometry.class)) {
      // KmlGeometry stays separate from KmlNode. KmlNode is shared by KmlContainer, KmlDocument,
      // KmlFolder, KmlGroundOverlay, KmlNetworkLink, KmlPhotoOverlay, KmlPlacemark,
      // KmlScreenOverlay and KmlTour, while KmlLayer returns LAYER.
      coreType = CoreType.KMLGEOMETRY;
    } else if (clazz.equals(KmlNode.class)) {
      coreType = CoreType.KMLNODE;
    } else if (clazz.equals(LabelDefinition.class)) {
      coreType = CoreType.LABELDEFINITION;
    } else if (clazz.equals(LabelStackSeparator.class)) {
      coreType = CoreType.LABELSTACKSEPARATOR;
    } else if (clazz.equals(LabelingInfo.class)) {
      coreType = CoreType.LABELINGINFO;
    } else if (clazz.equals(Layer.class)) {
      // Layer is the most widely shared constant: every listed layer class from AnnotationLayer to
      // WmtsLayer in the later section returns LAYER. Sublayer classes do not; they go to
      // ARCGISSUBLAYER or to a constant of their own.
      coreType = CoreType.LAYER;
    } else if (clazz.equals(LegendInfo.class)) {
      coreType = CoreType.LEGENDINFO;
    } else if (clazz.equals(LevelOfDetail.class)) {
      coreType = CoreType.LEVELOFDETAIL;
    } else if (clazz.equals(LicenseInfo.class)) {
      coreType = CoreType.LICENSEINFO;
    } else if (clazz.equals(LocationDataSource.Location.class)) {
      // The nested LocationDataSource.Location is matched here.
      // NmeaLocationDataSource.NmeaLocation, further down, returns the same LOCATION constant.
      coreType = CoreType.LOCATION;
    } else if (clazz.equals(LocatorAttribute.class)) {
      coreType = CoreType.LOCATORATTRIBUTE;
    } else if (clazz.equals(NmeaSatelliteInfo.class)) {
      coreType = CoreType.NMEASATELLITEINFO;
    } else if (clazz.equals(OfflineCapability.class)) {
      coreType = CoreType.OFFLINECAPABILITY;
    } else if (clazz.equals(OfflineMapCapabilities.class)) {
      coreType = CoreType.OFFLINEMAPCAPABILITIES;
    } else if (clazz.equals(OfflineMapParametersKey.class)) {
      coreType = CoreType.OFFLINEMAPPARAMETERSKEY;
    } else if (clazz.equals(OfflineMapSyncLayerResult.class)) {
      coreType = CoreType.OFFLINEMAPSYNCLAYERRESULT;
    } else if (clazz.equals(OfflineMapSyncParameters.class)) {
      coreType = CoreType.OFFLINEMAPSYNCPARAMETERS;
    } else if (clazz.equals(OfflineMapUpdatesInfo.class)) {
      coreType = CoreType.OFFLINEMAPUPDATESINFO;
    } else if (clazz.equals(OgcFeatureCollectionInfo.class)) {
      coreType = CoreType.OGCFEATURECOLLECTIONINFO;
    } else if (clazz.equals(OgcFeatureCollectionTable.class)) {
      coreType = CoreType.OGCFEATURECOLLECTIONTABLE;
    } else if (clazz.equals(QueryParameters.OrderBy.class)) {
      // The nested QueryParameters.OrderBy is a separate class from QueryParameters, which is
      // matched further down and returns QUERYPARAMETERS.
      coreType = CoreType.ORDERBY;
    } else if (clazz.equals(PointBarrier.class)) {
      coreType = CoreType.POINTBARRIER;
    } else if (clazz.equals(PolygonBarrier.class)) {
      coreType = CoreType.POLYGONBARRIER;
    } else if (clazz.equals(PolylineBarrier.class)) {
      coreType = CoreType.POLYLINEBARRIER;
    } else if (clazz.equals(Popup.class)) {
      coreType = CoreType.POPUP;
    } else if (clazz.equals(PopupExpression.class)) {
      coreType = CoreType.POPUPEXPRESSION;
    } else if (clazz.equals(PopupExpressionEvaluation.class)) {
      coreType = CoreType.POPUPEXPRESSIONEVALUATION;
    } else if (clazz.equals(PopupField.class)) {
      coreType = CoreType.POPUPFIELD;
    } else if (clazz.equals(PopupMedia.class)) {
      coreType = CoreType.POPUPMEDIA;
    } else if (clazz.equals(PopupRelatedFeaturesSortOrder.class)) {
      coreType = CoreType.POPUPRELATEDFEATURESSORTORDER;
    } else if (clazz.equals(Portal.class)) {
      coreType = CoreType.PORTAL;
    } else if (clazz.equals(PortalItem.class)) {
      coreType = CoreType.PORTALITEM;
    } else if (clazz.equals(PreplannedMapArea.class)) {
      coreType = CoreType.PREPLANNEDMAPAREA;
    } else if (clazz.equals(QueryParameters.class)) {
      coreType = CoreType.QUERYPARAMETERS;
    } else if (clazz.equals(RasterCell.class)) {
      coreType = CoreType.RASTERCELL;
    } else if (clazz.equals(RelatedFeatureQueryResult.class)) {
      coreType = CoreType.RELATEDFEATUREQUERYRESULT;
    } else if (clazz.equals(RelationshipInfo.class)) {
      coreType = CoreType.RELATIONSHIPINFO;
    } else if (clazz.equals(RenderingRuleInfo.class)) {
      coreType = CoreType.RENDERINGRULEINFO;
    } else if (clazz.equals(RestrictionAttribute.class)) {
      coreType = CoreType.RESTRICTIONATTRIBUTE;
    } else if (clazz.equals(Route.class)) {
      coreType = CoreType.ROUTE;
    } else if (clazz.equals(RouteParameters.class)) {
      coreType = CoreType.ROUTEPARAMETERS;
    } else if (clazz.equals(RouteResult.class)) {
      coreType = CoreType.ROUTERESULT;
    } else if (clazz.equals(ServiceAreaFacility.class)) {
      coreType = CoreType.SERVICEAREAFACILITY;
    } else if (clazz.equals(ServiceAreaParameters.class)) {
      coreType = CoreType.SERVICEAREAPARAMETERS;
    } else if (clazz.equals(ServiceAreaPolygon.class)) {
      coreType = CoreType.SERVICEAREAPOLYGON;
    } else if (clazz.equals(ServiceAreaPolyline.class)) {
      coreType = CoreType.SERVICEAREAPOLYLINE;
    } else if (clazz.equals(ServiceAreaResult.class)) {
      coreType = CoreType.SERVICEAREARESULT;
    } else if (clazz.equals(ServiceFeatureTable.class)) {
      coreType = CoreType.SERVICEFEATURETABLE;
    } else if (clazz.equals(SpatialReference.class)) {
      coreType = CoreType.SPATIALREFERENCE;
    } else if (clazz.equals(StatisticDefinition.class)) {
      coreType = CoreType.STATISTICDEFINITION;
    } else if (clazz.equals(StatisticRecord.class)) {
      coreType = CoreType.STATISTICRECORD;
    } else if (clazz.equals(StatisticsQueryParameters.class)) {
      coreType = CoreType.STATISTICSQUERYPARAMETERS;
    } else if (clazz.equals(StatisticsQueryResult.class)) {
      coreType = CoreType.STATISTICSQUERYRESULT;
    } else if (clazz.equals(Stop.class)) {
      coreType = CoreType.STOP;
    } else if (clazz.equals(SubtypeSublayer.class)) {
      coreType = CoreType.SUBTYPESUBLAYER;
    } else if (clazz.equals(SuggestResult.class)) {
      coreType = CoreType.SUGGESTRESULT;
    } else if (clazz.equals(Symbol.class)) {
      // Symbol is shared by every listed symbol class in the later section, such as
      // CompositeSymbol, TextSymbol, the simple, picture and multilayer symbols, and the scene
      // symbols. The SymbolLayer classes get SYMBOLLAYER instead.
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(SymbolLayer.class)) {
      // SymbolLayer is shared by FillSymbolLayer, HatchFillSymbolLayer, MarkerSymbolLayer,
      // PictureFillSymbolLayer, PictureMarkerSymbolLayer, SolidFillSymbolLayer,
      // SolidStrokeSymbolLayer, StrokeSymbolLayer and VectorMarkerSymbolLayer.
      // VectorMarkerSymbolElement keeps its own constant.
      coreType = CoreType.SYMBOLLAYER;
    } else if (clazz.equals(SymbolStyle.class)) {
      coreType = CoreType.SYMBOLSTYLE;
    } else if (clazz.equals(SymbolStyleSearchParameters.class)) {
      coreType = CoreType.SYMBOLSTYLESEARCHPARAMETERS;
    } else if (clazz.equals(SymbolStyleSearchResult.class)) {
      coreType = CoreType.SYMBOLSTYLESEARCHRESULT;
    } else if (clazz.equals(SyncGeodatabaseParameters.class)) {
      coreType = CoreType.SYNCGEODATABASEPARAMETERS;
    } else if (clazz.equals(SyncLayerOption.class)) {
      coreType = CoreType.SYNCLAYEROPTION;
    } else if (clazz.equals(SyncLayerResult.class)) {
      coreType = CoreType.SYNCLAYERRESULT;
    } else if (clazz.equals(TileCache.class)) {
      coreType = CoreType.TILECACHE;
    } else if (clazz.equals(TransportationNetworkDataset.class)) {
      coreType = CoreType.TRANSPORTATIONNETWORKDATASET;
    } else if (clazz.equals(TravelMode.class)) {
      coreType = CoreType.TRAVELMODE;
    } else if (clazz.equals(UniqueValueRenderer.UniqueValue.class)) {
      // The nested UniqueValueRenderer.UniqueValue is tested, as with ClassBreak, and only this
      // nested class is routed to UNIQUEVALUE.
      coreType = CoreType.UNIQUEVALUE;
    } else if (clazz.equals(UtilityAssetType.class)) {
      coreType = CoreType.UTILITYASSETTYPE;
    } else if (clazz.equals(UtilityCategory.class)) {
      coreType = CoreType.UTILITYCATEGORY;
    } else if (clazz.equals(UtilityElement.class)) {
      coreType = CoreType.UTILITYELEMENT;
    } else if (clazz.equals(UtilityNetwork.class)) {
      coreType = CoreType.UTILITYNETWORK;
    } else if (clazz.equals(UtilityPropagator.class)) {
      coreType = CoreType.UTILITYPROPAGATOR;
    } else if (clazz.equals(UtilityTraceFunction.class)) {
      coreType = CoreType.UTILITYTRACEFUNCTION;
    } else if (clazz.equals(UtilityTraceFunctionBarrier.class)) {
      coreType = CoreType.UTILITYTRACEFUNCTIONBARRIER;
    } else if (clazz.equals(VectorMarkerSymbolElement.class)) {
      coreType = CoreType.VECTORMARKERSYMBOLELEMENT;
    } else if (clazz.equals(VectorTileCache.class)) {
      coreType = CoreType.VECTORTILECACHE;
    } else if (clazz.equals(WfsFeatureTable.class)) {
      coreType = CoreType.WFSFEATURETABLE;
    } else if (clazz.equals(WfsLayerInfo.class)) {
      coreType = CoreType.WFSLAYERINFO;
    } else if (clazz.equals(WmsFeature.class)) {
      coreType = CoreType.WMSFEATURE;
    } else if (clazz.equals(WmsLayerInfo.class)) {
      coreType = CoreType.WMSLAYERINFO;
    } else if (clazz.equals(WmsSublayer.class)) {
      coreType = CoreType.WMSSUBLAYER;
    } else if (clazz.equals(WmtsLayerInfo.class)) {
      coreType = CoreType.WMTSLAYERINFO;
    } else if (clazz.equals(WmtsTileMatrixSet.TileMatrix.class)) {
      // The nested TileMatrix is tested before its enclosing WmtsTileMatrixSet. Because equals is
      // exact, swapping the two branches would give the same results.
      coreType = CoreType.WMTSTILEMATRIX;
    } else if (clazz.equals(WmtsTileMatrixSet.class)) {
      coreType = CoreType.WMTSTILEMATRIXSET;
    } else if (clazz.equals(Boolean.class)) {
      // Only the boxed java.lang.Boolean matches. The primitive boolean.class is a different Class
      // object and reaches the exception, and GeoprocessingBoolean is another class, handled in
      // the later section.
      coreType = CoreType.BOOL;
    } else if (clazz.equals(Byte.class)) {
      // The width in each constant follows the Java type it is paired with: Byte is 8 bits and
      // gives INT8, Integer is 32 bits and gives INT32, and Long is 64 bits and gives INT64. Boxed
      // types not listed, such as Short and Character, fail every test.
      coreType = CoreType.INT8;
    } else if (clazz.equals(Float.class)) {
      // Float is an IEEE 754 32-bit value and Double a 64-bit one, so they pair with FLOAT32 and
      // FLOAT64. GeoprocessingDouble is not java.lang.Double and returns GEOPROCESSINGPARAMETER.
      coreType = CoreType.FLOAT32;
    } else if (clazz.equals(Double.class)) {
      coreType = CoreType.FLOAT64;
    } else if (clazz.equals(Integer.class)) {
      coreType = CoreType.INT32;
    } else if (clazz.equals(Long.class)) {
      coreType = CoreType.INT64;
    } else if (clazz.equals(Object.class)) {
      // VARIANT is chosen only when the argument is exactly Object.class. It is not a catch-all:
      // an unlisted class never falls back to it and throws instead.
      coreType = CoreType.VARIANT;
    } else if (clazz.equals(String.class)) {
      // Only java.lang.String matches. GeoprocessingString, despite its name, is handled below and
      // yields GEOPROCESSINGPARAMETER.
      coreType = CoreType.STRING;
    } else if (clazz.equals(AnnotationLayer.class)) {
      // From here on, almost every listed class shares a constant already named above instead of
      // having its own. AnnotationLayer is the first of the many layer classes that return LAYER.
      coreType = CoreType.LAYER;
    } else if (clazz.equals(ArcGISFeature.class)) {
      // ArcGISFeature collapses into FEATURE, even though ArcGISFeatureTable earlier has its own
      // ARCGISFEATURETABLE constant.
      coreType = CoreType.FEATURE;
    } else if (clazz.equals(ArcGISMapImageLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(ArcGISMapImageSublayer.class)) {
      // ArcGISMapImageSublayer and ArcGISTiledSublayer both resolve to ARCGISSUBLAYER, the same
      // constant ArcGISSublayer.class gets in the first section.
      coreType = CoreType.ARCGISSUBLAYER;
    } else if (clazz.equals(ArcGISSceneLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(ArcGISTiledElevationSource.class)) {
      // ArcGISTiledElevationSource joins ELEVATIONSOURCE, so its result equals the one for
      // ElevationSource.class.
      coreType = CoreType.ELEVATIONSOURCE;
    } else if (clazz.equals(ArcGISTiledLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(ArcGISTiledSublayer.class)) {
      coreType = CoreType.ARCGISSUBLAYER;
    } else if (clazz.equals(ArcGISVectorTiledLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(BingMapsLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(CodedValueDomain.class)) {
      coreType = CoreType.DOMAIN;
    } else if (clazz.equals(CompositeSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(DashGeometricEffect.class)) {
      coreType = CoreType.GEOMETRICEFFECT;
    } else if (clazz.equals(DictionarySymbolStyle.class)) {
      // DictionarySymbolStyle shares SYMBOLSTYLE with SymbolStyle, while its configuration class
      // above keeps a distinct constant.
      coreType = CoreType.SYMBOLSTYLE;
    } else if (clazz.equals(DistanceCompositeSceneSymbol.class)) {
      // DistanceCompositeSceneSymbol returns SYMBOL, while its nested Range returned
      // DISTANCESYMBOLRANGE earlier. Both the outer and nested class are listed, and they map
      // differently.
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(DownloadPreplannedOfflineMapJob.class)) {
      coreType = CoreType.JOB;
    } else if (clazz.equals(EncLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(Envelope.class)) {
      // Envelope is the first of the geometry classes in this section. Multipart, Multipoint,
      // Point, Polygon and Polyline follow, all returning GEOMETRY.
      coreType = CoreType.GEOMETRY;
    } else if (clazz.equals(EstimateTileCacheSizeJob.class)) {
      coreType = CoreType.JOB;
    } else if (clazz.equals(ExportTileCacheJob.class)) {
      coreType = CoreType.JOB;
    } else if (clazz.equals(ExportVectorTilesJob.class)) {
      coreType = CoreType.JOB;
    } else if (clazz.equals(FeatureCollectionLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(FeatureLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(FeatureServiceLayerIdInfo.class)) {
      // FeatureServiceLayerIdInfo and MapServiceLayerIdInfo both resolve to IDINFO, so the
      // constant alone does not distinguish feature-service ids from map-service ids.
      coreType = CoreType.IDINFO;
    } else if (clazz.equals(FillSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(FillSymbolLayer.class)) {
      coreType = CoreType.SYMBOLLAYER;
    } else if (clazz.equals(GenerateGeodatabaseJob.class)) {
      coreType = CoreType.JOB;
    } else if (clazz.equals(GenerateOfflineMapJob.class)) {
      coreType = CoreType.JOB;
    } else if (clazz.equals(GeoElementLineOfSight.class)) {
      coreType = CoreType.ANALYSIS;
    } else if (clazz.equals(GeoElementViewshed.class)) {
      coreType = CoreType.ANALYSIS;
    } else if (clazz.equals(GeographicTransformation.class)) {
      // GeographicTransformation and HorizontalVerticalTransformation both land on
      // DATUMTRANSFORMATION, the constant of the DatumTransformation entry in the first section.
      coreType = CoreType.DATUMTRANSFORMATION;
    } else if (clazz.equals(GeoprocessingBoolean.class)) {
      // GeoprocessingBoolean is separate from java.lang.Boolean, so these geoprocessing value
      // classes never match the BOOL through STRING branches above.
      coreType = CoreType.GEOPROCESSINGPARAMETER;
    } else if (clazz.equals(GeoprocessingDataFile.class)) {
      coreType = CoreType.GEOPROCESSINGPARAMETER;
    } else if (clazz.equals(GeoprocessingDate.class)) {
      coreType = CoreType.GEOPROCESSINGPARAMETER;
    } else if (clazz.equals(GeoprocessingDouble.class)) {
      coreType = CoreType.GEOPROCESSINGPARAMETER;
    } else if (clazz.equals(GeoprocessingFeatures.class)) {
      coreType = CoreType.GEOPROCESSINGPARAMETER;
    } else if (clazz.equals(GeoprocessingJob.class)) {
      // GeoprocessingJob returns JOB, not GEOPROCESSINGPARAMETER; the shared prefix with its
      // neighbours does not decide the constant.
      coreType = CoreType.JOB;
    } else if (clazz.equals(GeoprocessingLinearUnit.class)) {
      coreType = CoreType.GEOPROCESSINGPARAMETER;
    } else if (clazz.equals(GeoprocessingLong.class)) {
      coreType = CoreType.GEOPROCESSINGPARAMETER;
    } else if (clazz.equals(GeoprocessingMultiValue.class)) {
      coreType = CoreType.GEOPROCESSINGPARAMETER;
    } else if (clazz.equals(GeoprocessingRaster.class)) {
      coreType = CoreType.GEOPROCESSINGPARAMETER;
    } else if (clazz.equals(GeoprocessingString.class)) {
      coreType = CoreType.GEOPROCESSINGPARAMETER;
    } else if (clazz.equals(GroupLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(HatchFillSymbolLayer.class)) {
      coreType = CoreType.SYMBOLLAYER;
    } else if (clazz.equals(HorizontalVerticalTransformation.class)) {
      coreType = CoreType.DATUMTRANSFORMATION;
    } else if (clazz.equals(ImageAdjustmentLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(ImageTiledLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(InheritedDomain.class)) {
      coreType = CoreType.DOMAIN;
    } else if (clazz.equals(IntegratedMeshLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(KmlContainer.class)) {
      // Each KML node class, from KmlContainer to KmlTour, returns KMLNODE, so the caller gets the
      // same constant for a document, folder, placemark, overlay, network link or tour.
      coreType = CoreType.KMLNODE;
    } else if (clazz.equals(KmlDocument.class)) {
      coreType = CoreType.KMLNODE;
    } else if (clazz.equals(KmlFolder.class)) {
      coreType = CoreType.KMLNODE;
    } else if (clazz.equals(KmlGroundOverlay.class)) {
      coreType = CoreType.KMLNODE;
    } else if (clazz.equals(KmlLayer.class)) {
      // KmlLayer is a layer, not a KML node, so it joins LAYER rather than KMLNODE.
      coreType = CoreType.LAYER;
    } else if (clazz.equals(KmlNetworkLink.class)) {
      coreType = CoreType.KMLNODE;
    } else if (clazz.equals(KmlPhotoOverlay.class)) {
      coreType = CoreType.KMLNODE;
    } else if (clazz.equals(KmlPlacemark.class)) {
      coreType = CoreType.KMLNODE;
    } else if (clazz.equals(KmlScreenOverlay.class)) {
      coreType = CoreType.KMLNODE;
    } else if (clazz.equals(KmlTour.class)) {
      coreType = CoreType.KMLNODE;
    } else if (clazz.equals(LineOfSight.class)) {
      coreType = CoreType.ANALYSIS;
    } else if (clazz.equals(LineSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(LocationDistanceMeasurement.class)) {
      coreType = CoreType.ANALYSIS;
    } else if (clazz.equals(LocationLineOfSight.class)) {
      coreType = CoreType.ANALYSIS;
    } else if (clazz.equals(LocationViewshed.class)) {
      coreType = CoreType.ANALYSIS;
    } else if (clazz.equals(MapServiceLayerIdInfo.class)) {
      coreType = CoreType.IDINFO;
    } else if (clazz.equals(MarkerSceneSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(MarkerSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(MarkerSymbolLayer.class)) {
      coreType = CoreType.SYMBOLLAYER;
    } else if (clazz.equals(MobileBasemapLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(ModelSceneSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(MultilayerPointSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(MultilayerPolygonSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(MultilayerPolylineSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(MultilayerSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(Multipart.class)) {
      coreType = CoreType.GEOMETRY;
    } else if (clazz.equals(Multipoint.class)) {
      coreType = CoreType.GEOMETRY;
    } else if (clazz.equals(NmeaLocationDataSource.NmeaLocation.class)) {
      // The nested NmeaLocationDataSource.NmeaLocation shares LOCATION with
      // LocationDataSource.Location; the enclosing NmeaLocationDataSource has no branch.
      coreType = CoreType.LOCATION;
    } else if (clazz.equals(OfflineMapSyncJob.class)) {
      coreType = CoreType.JOB;
    } else if (clazz.equals(OpenStreetMapLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(PictureFillSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(PictureFillSymbolLayer.class)) {
      coreType = CoreType.SYMBOLLAYER;
    } else if (clazz.equals(PictureMarkerSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(PictureMarkerSymbolLayer.class)) {
      coreType = CoreType.SYMBOLLAYER;
    } else if (clazz.equals(Point.class)) {
      coreType = CoreType.GEOMETRY;
    } else if (clazz.equals(PointCloudLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(Polygon.class)) {
      coreType = CoreType.GEOMETRY;
    } else if (clazz.equals(Polyline.class)) {
      coreType = CoreType.GEOMETRY;
    } else if (clazz.equals(RangeDomain.class)) {
      coreType = CoreType.DOMAIN;
    } else if (clazz.equals(RasterElevationSource.class)) {
      coreType = CoreType.ELEVATIONSOURCE;
    } else if (clazz.equals(RasterLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(ServiceImageTiledLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(ShapefileFeatureTable.class)) {
      // ShapefileFeatureTable is the only listed table class that collapses into the general
      // FEATURETABLE constant; the other table classes have constants of their own.
      coreType = CoreType.FEATURETABLE;
    } else if (clazz.equals(SimpleFillSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(SimpleLineSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(SimpleMarkerSceneSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(SimpleMarkerSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(SolidFillSymbolLayer.class)) {
      coreType = CoreType.SYMBOLLAYER;
    } else if (clazz.equals(SolidStrokeSymbolLayer.class)) {
      coreType = CoreType.SYMBOLLAYER;
    } else if (clazz.equals(StrokeSymbolLayer.class)) {
      coreType = CoreType.SYMBOLLAYER;
    } else if (clazz.equals(SubtypeFeatureLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(SyncGeodatabaseJob.class)) {
      coreType = CoreType.JOB;
    } else if (clazz.equals(TextSymbol.class)) {
      coreType = CoreType.SYMBOL;
    } else if (clazz.equals(UnknownLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(UnsupportedLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(LocalFeatureEdit.class)) {
      // LocalFeatureEdit keeps its own LOCALFEATUREEDIT constant even though it sits among the
      // shared mappings. Its position has no effect, because a class can only match the branch
      // that names it.
      coreType = CoreType.LOCALFEATUREEDIT;
    } else if (clazz.equals(VectorMarkerSymbolLayer.class)) {
      coreType = CoreType.SYMBOLLAYER;
    } else if (clazz.equals(Viewshed.class)) {
      // Viewshed joins the ANALYSIS group with the other line-of-sight, viewshed and measurement
      // classes.
      coreType = CoreType.ANALYSIS;
    } else if (clazz.equals(WebTiledLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(WmsLayer.class)) {
      coreType = CoreType.LAYER;
    } else if (clazz.equals(WmtsLayer.class)) {
      // WmtsLayer is the last branch, so an unlisted class runs every equals test in the chain
      // before the exception.
      coreType = CoreType.LAYER;
    } else {
      // The message adds the binary class name, so Short.class gives "Not implemented
      // java.lang.Short" and int.class gives "Not implemented int". Callers can read the unmatched
      // class from the message.
      throw new UnsupportedOperationException("Not implemented " + clazz.getName());
    }
    // Reached only after a branch assigned a constant; every unmatched path left through the
    // exception above.
    return coreType;
  }
}
