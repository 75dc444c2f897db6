/*
 * Turns objects of the internal Core* types into the public API types that wrap them. Nine
 * families (id infos, items, jobs, KML nodes, label expressions, layers, locations, location data
 * sources and rasters) each have a method that first returns null for null input. Each then
 * switches on a value read from the core object, downcasts to the matching Core subclass and hands
 * it to that public class's static createFromInternal factory. Values that have no case throw
 * UnsupportedOperationException. The other seven methods pass their argument straight to one
 * factory with no null check or switch, and no state is shared, so calls need no order.
 */
package com.esri.arcgisruntime.conversion;
import com.esri.arcgisruntime.arcgisservices.FeatureServiceLayerIdInfo;
import com.esri.arcgisruntime.arcgisservices.IdInfo;
import com.esri.arcgisruntime.arcgisservices.MapServiceLayerIdInfo;
import com.esri.arcgisruntime.concurrent.Job;
import com.esri.arcgisruntime.geometry.LinearUnit;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.internal.jni.CoreAnnotationLayer;
import com.esri.arcgisruntime.internal.jni.CoreArcGISMapImageLayer;
import com.esri.arcgisruntime.internal.jni.CoreArcGISSceneLayer;
import com.esri.arcgisruntime.internal.jni.CoreArcGISTiledLayer;
import com.esri.arcgisruntime.internal.jni.CoreArcGISVectorTiledLayer;
import com.esri.arcgisruntime.internal.jni.CoreArcadeLabelExpression;
import com.esri.arcgisruntime.internal.jni.CoreBingMapsLayer;
import com.esri.arcgisruntime.internal.jni.CoreDownloadPreplannedOfflineMapJob;
import com.esri.arcgisruntime.internal.jni.CoreENCLayer;
import com.esri.arcgisruntime.internal.jni.CoreEstimateTileCacheSizeJob;
import com.esri.arcgisruntime.internal.jni.CoreExportTileCacheJob;
import com.esri.arcgisruntime.internal.jni.CoreExportVectorTilesJob;
import com.esri.arcgisruntime.internal.jni.CoreFeatureCollectionLayer;
import com.esri.arcgisruntime.internal.jni.CoreFeatureLayer;
import com.esri.arcgisruntime.internal.jni.CoreFeatureServiceLayerIdInfo;
import com.esri.arcgisruntime.internal.jni.CoreGenerateGeodatabaseJob;
import com.esri.arcgisruntime.internal.jni.CoreGenerateOfflineMapJob;
import com.esri.arcgisruntime.internal.jni.CoreGeoPackageRaster;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingJob;
import com.esri.arcgisruntime.internal.jni.CoreGroupLayer;
import com.esri.arcgisruntime.internal.jni.CoreIdInfo;
import com.esri.arcgisruntime.internal.jni.CoreImageServiceRaster;
import com.esri.arcgisruntime.internal.jni.CoreImageTiledLayer;
import com.esri.arcgisruntime.internal.jni.CoreIntegratedMeshLayer;
import com.esri.arcgisruntime.internal.jni.CoreItem;
import com.esri.arcgisruntime.internal.jni.CoreJob;
import com.esri.arcgisruntime.internal.jni.CoreKMLDocument;
import com.esri.arcgisruntime.internal.jni.CoreKMLFolder;
import com.esri.arcgisruntime.internal.jni.CoreKMLGroundOverlay;
import com.esri.arcgisruntime.internal.jni.CoreKMLLayer;
import com.esri.arcgisruntime.internal.jni.CoreKMLNetworkLink;
import com.esri.arcgisruntime.internal.jni.CoreKMLNode;
import com.esri.arcgisruntime.internal.jni.CoreKMLPlacemark;
import com.esri.arcgisruntime.internal.jni.CoreKMLScreenOverlay;
import com.esri.arcgisruntime.internal.jni.CoreKMLTour;
import com.esri.arcgisruntime.internal.jni.CoreLabelExpression;
import com.esri.arcgisruntime.internal.jni.CoreLayer;
import com.esri.arcgisruntime.internal.jni.CoreLinearUnit;
import com.esri.arcgisruntime.internal.jni.CoreLocalItem;
import com.esri.arcgisruntime.internal.jni.CoreLocation;
import com.esri.arcgisruntime.internal.jni.CoreLocationDataSource;
import com.esri.arcgisruntime.internal.jni.CoreLocatorInfo;
import com.esri.arcgisruntime.internal.jni.CoreMapServiceLayerIdInfo;
import com.esri.arcgisruntime.internal.jni.CoreMobileBasemapLayer;
import com.esri.arcgisruntime.internal.jni.CoreMosaicDatasetRaster;
import com.esri.arcgisruntime.internal.jni.CoreNMEALocation;
import com.esri.arcgisruntime.internal.jni.CoreNMEALocationDataSource;
import com.esri.arcgisruntime.internal.jni.CoreOfflineMapSyncJob;
import com.esri.arcgisruntime.internal.jni.CoreOpenStreetMapLayer;
import com.esri.arcgisruntime.internal.jni.CorePoint;
import com.esri.arcgisruntime.internal.jni.CorePointCloudLayer;
import com.esri.arcgisruntime.internal.jni.CorePolygon;
import com.esri.arcgisruntime.internal.jni.CorePortal;
import com.esri.arcgisruntime.internal.jni.CorePortalItem;
import com.esri.arcgisruntime.internal.jni.CoreRaster;
import com.esri.arcgisruntime.internal.jni.CoreRasterLayer;
import com.esri.arcgisruntime.internal.jni.CoreServiceImageTiledLayer;
import com.esri.arcgisruntime.internal.jni.CoreSimpleLabelExpression;
import com.esri.arcgisruntime.internal.jni.CoreSimulatedLocationDataSource;
import com.esri.arcgisruntime.internal.jni.CoreSubtypeFeatureLayer;
import com.esri.arcgisruntime.internal.jni.CoreSyncGeodatabaseJob;
import com.esri.arcgisruntime.internal.jni.CoreWMSLayer;
import com.esri.arcgisruntime.internal.jni.CoreWMTSLayer;
import com.esri.arcgisruntime.internal.jni.CoreWebTiledLayer;
import com.esri.arcgisruntime.internal.jni.CoreWebmapLabelExpression;
import com.esri.arcgisruntime.internal.jni.CoreUnsupportedLayer;
import com.esri.arcgisruntime.internal.jni.CorePolyline;
import com.esri.arcgisruntime.internal.jni.CoreKMLPhotoOverlay;
import com.esri.arcgisruntime.internal.jni.CoreUnknownLayer;
import com.esri.arcgisruntime.layers.AnnotationLayer;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ArcGISSceneLayer;
import com.esri.arcgisruntime.layers.ArcGISTiledLayer;
import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer;
import com.esri.arcgisruntime.layers.BingMapsLayer;
import com.esri.arcgisruntime.layers.EncLayer;
import com.esri.arcgisruntime.layers.FeatureCollectionLayer;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.layers.GroupLayer;
import com.esri.arcgisruntime.layers.ImageTiledLayer;
import com.esri.arcgisruntime.layers.IntegratedMeshLayer;
import com.esri.arcgisruntime.layers.KmlLayer;
import com.esri.arcgisruntime.layers.Layer;
import com.esri.arcgisruntime.layers.MobileBasemapLayer;
import com.esri.arcgisruntime.layers.OpenStreetMapLayer;
import com.esri.arcgisruntime.layers.PointCloudLayer;
import com.esri.arcgisruntime.layers.RasterLayer;
import com.esri.arcgisruntime.layers.SubtypeFeatureLayer;
import com.esri.arcgisruntime.layers.UnknownLayer;
import com.esri.arcgisruntime.layers.UnsupportedLayer;
import com.esri.arcgisruntime.layers.WebTiledLayer;
import com.esri.arcgisruntime.layers.WmsLayer;
import com.esri.arcgisruntime.layers.WmtsLayer;
import com.esri.arcgisruntime.location.LocationDataSource;
import com.esri.arcgisruntime.location.NmeaLocationDataSource;
import com.esri.arcgisruntime.location.SimulatedLocationDataSource;
import com.esri.arcgisruntime.mapping.Item;
import com.esri.arcgisruntime.mapping.LocalItem;
import com.esri.arcgisruntime.mapping.labeling.ArcadeLabelExpression;
import com.esri.arcgisruntime.mapping.labeling.LabelExpression;
import com.esri.arcgisruntime.mapping.labeling.SimpleLabelExpression;
import com.esri.arcgisruntime.mapping.labeling.WebmapLabelExpression;
import com.esri.arcgisruntime.ogc.kml.KmlDocument;
import com.esri.arcgisruntime.ogc.kml.KmlFolder;
import com.esri.arcgisruntime.ogc.kml.KmlGroundOverlay;
import com.esri.arcgisruntime.ogc.kml.KmlNetworkLink;
import com.esri.arcgisruntime.ogc.kml.KmlNode;
import com.esri.arcgisruntime.ogc.kml.KmlPhotoOverlay;
import com.esri.arcgisruntime.ogc.kml.KmlPlacemark;
import com.esri.arcgisruntime.ogc.kml.KmlScreenOverlay;
import com.esri.arcgisruntime.ogc.kml.KmlTour;
import com.esri.arcgisruntime.portal.Portal;
import com.esri.arcgisruntime.portal.PortalItem;
import com.esri.arcgisruntime.raster.GeoPackageRaster;
import com.esri.arcgisruntime.raster.ImageServiceRaster;
import com.esri.arcgisruntime.raster.MosaicDatasetRaster;
import com.esri.arcgisruntime.raster.Raster;
import com.esri.arcgisruntime.tasks.geocode.LocatorInfo;
import com.esri.arcgisruntime.tasks.geodatabase.GenerateGeodatabaseJob;
import com.esri.arcgisruntime.tasks.geodatabase.SyncGeodatabaseJob;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingJob;
import com.esri.arcgisruntime.tasks.offlinemap.DownloadPreplannedOfflineMapJob;
import com.esri.arcgisruntime.tasks.offlinemap.GenerateOfflineMapJob;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapSyncJob;
import com.esri.arcgisruntime.tasks.tilecache.EstimateTileCacheSizeJob;
import com.esri.arcgisruntime.tasks.tilecache.ExportTileCacheJob;
import com.esri.arcgisruntime.tasks.vectortilecache.ExportVectorTilesJob;

/**
 * Final and has no fields, so each conversion depends only on its argument and nothing is
 * remembered between calls.
 */
public final class CoreTypeConverter {

  /**
   * Builds the IdInfo subclass chosen by the case that coreObj.e() matches. For example,
   * MAPSERVICELAYERIDINFO casts coreObj to CoreMapServiceLayerIdInfo and returns a
   * MapServiceLayerIdInfo. A null argument returns null before e() is ever called.
   */
  public static IdInfo convertIdInfo(CoreIdInfo coreObj) {
    // The null test must come first, because switching on a call made on a null reference would
    // throw NullPointerException.
    if (coreObj != null) {
      switch (coreObj.e()) {
      case IDINFO:
        // The base IDINFO case passes coreObj without a cast, since IdInfo's factory takes the
        // base core type.
        return IdInfo.createFromInternal(coreObj);
      case MAPSERVICELAYERIDINFO:
        // Each cast relies on the case agreeing with the runtime class of coreObj; if they
        // disagreed, a ClassCastException would be thrown before the factory runs.
        return MapServiceLayerIdInfo.createFromInternal((CoreMapServiceLayerIdInfo) coreObj);
      case FEATURESERVICELAYERIDINFO:
        return FeatureServiceLayerIdInfo.createFromInternal((CoreFeatureServiceLayerIdInfo) coreObj);
      default:
        // Reached for any value that has no case above, so a new core subtype needs a case added
        // here or every conversion of it fails. The message includes coreObj through string
        // concatenation.
        throw new UnsupportedOperationException("Conversion from CoreIdInfo " + coreObj + " to IdInfo is not supported.");
      }
    } else {
      return null;
    }
  }

  /**
   * Picks between the two Item wrappers by the case coreObj.m() matches. There is no base ITEM
   * case, so a value other than PORTALITEM or LOCALITEM always ends in the exception.
   */
  public static Item convertItem(CoreItem coreObj) {
    if (coreObj != null) {
      switch (coreObj.m()) {
      case PORTALITEM:
        // Ends at the same factory that convertPortalItem calls directly, so both routes give the
        // same kind of object for a CorePortalItem.
        return PortalItem.createFromInternal((CorePortalItem) coreObj);
      case LOCALITEM:
        return LocalItem.createFromInternal((CoreLocalItem) coreObj);
      default:
        throw new UnsupportedOperationException("Conversion from CoreItem " + coreObj + " to Item is not supported.");
      }
    } else {
      return null;
    }
  }

  /**
   * Maps each core job kind to its public Job subclass by the case coreObj.n() matches. The
   * declared return is the Job base type, so callers downcast to reach subtype members; null input
   * returns null.
   */
  public static Job convertJob(CoreJob coreObj) {
    if (coreObj != null) {
      switch (coreObj.n()) {
      // Every branch casts to the Core job class named in its case, so adding a job kind means
      // adding a case, a cast and a factory call together.
      case GENERATEGEODATABASEJOB:
        return GenerateGeodatabaseJob.createFromInternal((CoreGenerateGeodatabaseJob) coreObj);
      case SYNCGEODATABASEJOB:
        return SyncGeodatabaseJob.createFromInternal((CoreSyncGeodatabaseJob) coreObj);
      case EXPORTTILECACHEJOB:
        return ExportTileCacheJob.createFromInternal((CoreExportTileCacheJob) coreObj);
      case ESTIMATETILECACHESIZEJOB:
        return EstimateTileCacheSizeJob.createFromInternal((CoreEstimateTileCacheSizeJob) coreObj);
      case GEOPROCESSINGJOB:
        return GeoprocessingJob.createFromInternal((CoreGeoprocessingJob) coreObj);
      case GENERATEOFFLINEMAPJOB:
        return GenerateOfflineMapJob.createFromInternal((CoreGenerateOfflineMapJob) coreObj);
      case EXPORTVECTORTILESJOB:
        return ExportVectorTilesJob.createFromInternal((CoreExportVectorTilesJob) coreObj);
      case OFFLINEMAPSYNCJOB:
        return OfflineMapSyncJob.createFromInternal((CoreOfflineMapSyncJob) coreObj);
      case DOWNLOADPREPLANNEDOFFLINEMAPJOB:
        return DownloadPreplannedOfflineMapJob.createFromInternal((CoreDownloadPreplannedOfflineMapJob) coreObj);
      // There is no case for a plain base job, so such a value lands here along with any unlisted
      // kind.
      default:
        throw new UnsupportedOperationException("Conversion from CoreJob " + coreObj + " to Job is not supported.");
      }
    } else {
      return null;
    }
  }

  /**
   * Converts a KML node to the wrapper for its concrete kind, chosen by the case coreObj.r()
   * matches. Document, folder, network link, placemark, three overlay kinds and tour each have a
   * case; null gives null.
   */
  public static KmlNode convertKmlNode(CoreKMLNode coreObj) {
    if (coreObj != null) {
      switch (coreObj.r()) {
      case KMLDOCUMENT:
        return KmlDocument.createFromInternal((CoreKMLDocument) coreObj);
      case KMLFOLDER:
        return KmlFolder.createFromInternal((CoreKMLFolder) coreObj);
      case KMLNETWORKLINK:
        return KmlNetworkLink.createFromInternal((CoreKMLNetworkLink) coreObj);
      case KMLPLACEMARK:
        return KmlPlacemark.createFromInternal((CoreKMLPlacemark) coreObj);
      // Photo overlays get their own factory rather than sharing the ground or screen overlay
      // branch, so each overlay kind keeps its own wrapper class.
      case KMLPHOTOOVERLAY:
        return KmlPhotoOverlay.createFromInternal((CoreKMLPhotoOverlay) coreObj);
      case KMLGROUNDOVERLAY:
        return KmlGroundOverlay.createFromInternal((CoreKMLGroundOverlay) coreObj);
      case KMLSCREENOVERLAY:
        return KmlScreenOverlay.createFromInternal((CoreKMLScreenOverlay) coreObj);
      case KMLTOUR:
        return KmlTour.createFromInternal((CoreKMLTour) coreObj);
      default:
        // No case covers a bare KMLNODE value, so a node that is not one of the listed kinds
        // cannot be wrapped and throws here.
        throw new UnsupportedOperationException("Conversion from CoreKMLNode " + coreObj + " to KmlNode is not supported.");
      }
    } else {
      return null;
    }
  }

  /**
   * Chooses between the Arcade, simple and webmap label expression wrappers by the case
   * coreObj.d() matches. There is no base case, so any other value throws, and null input returns
   * null.
   */
  public static LabelExpression convertLabelExpression(CoreLabelExpression coreObj) {
    if (coreObj != null) {
      switch (coreObj.d()) {
      case ARCADELABELEXPRESSION:
        return ArcadeLabelExpression.createFromInternal((CoreArcadeLabelExpression) coreObj);
      case SIMPLELABELEXPRESSION:
        return SimpleLabelExpression.createFromInternal((CoreSimpleLabelExpression) coreObj);
      case WEBMAPLABELEXPRESSION:
        return WebmapLabelExpression.createFromInternal((CoreWebmapLabelExpression) coreObj);
      default:
        throw new UnsupportedOperationException("Conversion from CoreLabelExpression " + coreObj + " to LabelExpression is not supported.");
      }
    } else {
      return null;
    }
  }

  /**
   * Maps each core layer kind to its public Layer class by the case coreObj.C() matches, casting
   * coreObj to the Core layer class named in that case. The result is typed as Layer, so callers
   * downcast for subtype features; null input returns null.
   */
  public static Layer convertLayer(CoreLayer coreObj) {
    if (coreObj != null) {
      switch (coreObj.C()) {
      case IMAGETILEDLAYER:
        return ImageTiledLayer.createFromInternal((CoreImageTiledLayer) coreObj);
      case SERVICEIMAGETILEDLAYER:
        // A service image tiled layer is built through ImageTiledLayer's factory instead of a
        // class of its own, so callers receive it as an ImageTiledLayer.
        return ImageTiledLayer.createFromInternal((CoreServiceImageTiledLayer) coreObj);
      case ARCGISMAPIMAGELAYER:
        return ArcGISMapImageLayer.createFromInternal((CoreArcGISMapImageLayer) coreObj);
      case ARCGISTILEDLAYER:
        return ArcGISTiledLayer.createFromInternal((CoreArcGISTiledLayer) coreObj);
      case FEATURECOLLECTIONLAYER:
        return FeatureCollectionLayer.createFromInternal((CoreFeatureCollectionLayer) coreObj);
      case FEATURELAYER:
        return FeatureLayer.createFromInternal((CoreFeatureLayer) coreObj);
      case KMLLAYER:
        return KmlLayer.createFromInternal((CoreKMLLayer) coreObj);
      case RASTERLAYER:
        return RasterLayer.createFromInternal((CoreRasterLayer) coreObj);
      case UNSUPPORTEDLAYER:
        // Unsupported layers are wrapped rather than rejected, so the caller still gets a Layer
        // object for them instead of the exception below.
        return UnsupportedLayer.createFromInternal((CoreUnsupportedLayer) coreObj);
      case MOBILEBASEMAPLAYER:
        return MobileBasemapLayer.createFromInternal((CoreMobileBasemapLayer) coreObj);
      case ARCGISVECTORTILEDLAYER:
        return ArcGISVectorTiledLayer.createFromInternal((CoreArcGISVectorTiledLayer) coreObj);
      case ARCGISSCENELAYER:
        return ArcGISSceneLayer.createFromInternal((CoreArcGISSceneLayer) coreObj);
      case WMTSLAYER:
        return WmtsLayer.createFromInternal((CoreWMTSLayer) coreObj);
      case OPENSTREETMAPLAYER:
        return OpenStreetMapLayer.createFromInternal((CoreOpenStreetMapLayer) coreObj);
      case WEBTILEDLAYER:
        return WebTiledLayer.createFromInternal((CoreWebTiledLayer) coreObj);
      case BINGMAPSLAYER:
        return BingMapsLayer.createFromInternal((CoreBingMapsLayer) coreObj);
      case ENCLAYER:
        return EncLayer.createFromInternal((CoreENCLayer) coreObj);
      case WMSLAYER:
        return WmsLayer.createFromInternal((CoreWMSLayer) coreObj);
      case INTEGRATEDMESHLAYER:
        return IntegratedMeshLayer.createFromInternal((CoreIntegratedMeshLayer) coreObj);
      case POINTCLOUDLAYER:
        return PointCloudLayer.createFromInternal((CorePointCloudLayer) coreObj);
      case GROUPLAYER:
        return GroupLayer.createFromInternal((CoreGroupLayer) coreObj);
      case ANNOTATIONLAYER:
        return AnnotationLayer.createFromInternal((CoreAnnotationLayer) coreObj);
      case SUBTYPEFEATURELAYER:
        return SubtypeFeatureLayer.createFromInternal((CoreSubtypeFeatureLayer) coreObj);
      case UNKNOWNLAYER:
        // Unknown layers are wrapped the same way. Only values with no case at all reach the
        // default branch.
        return UnknownLayer.createFromInternal((CoreUnknownLayer) coreObj);
      default:
        // Adding a layer kind to the core enum without a matching case here makes every conversion
        // of that kind throw.
        throw new UnsupportedOperationException("Conversion from CoreLayer " + coreObj + " to Layer is not supported.");
      }
    } else {
      return null;
    }
  }

  /**
   * No null check or switch here; what happens with null is left to LinearUnit.createFromInternal.
   */
  public static LinearUnit convertLinearUnit(CoreLinearUnit coreObj) {
    return LinearUnit.createFromInternal(coreObj);
  }

  /**
   * Returns a plain location or an NMEA location by the case coreObj.h() matches. The base
   * LOCATION case passes coreObj without a cast, while NMEALOCATION casts it and builds the nested
   * NmeaLocation type; null gives null.
   */
  public static LocationDataSource.Location convertLocation(CoreLocation coreObj) {
    if (coreObj != null) {
      switch (coreObj.h()) {
      case LOCATION:
        return LocationDataSource.Location.createFromInternal(coreObj);
      case NMEALOCATION:
        return NmeaLocationDataSource.NmeaLocation.createFromInternal((CoreNMEALocation) coreObj);
      default:
        throw new UnsupportedOperationException("Conversion from CoreLocation " + coreObj + " to Location is not supported.");
      }
    } else {
      return null;
    }
  }

  /**
   * Wraps only the simulated and NMEA data sources, chosen by the case coreObj.i() matches. Null
   * input returns null, and every other value throws.
   */
  public static LocationDataSource convertLocationDataSource(CoreLocationDataSource coreObj) {
    if (coreObj != null) {
      switch (coreObj.i()) {
      case LOCATIONDATASOURCE:
        // The base LOCATIONDATASOURCE case throws rather than wrapping, and unlike the default
        // branch its message leaves out coreObj.
        throw new UnsupportedOperationException("Conversion from CoreLocationDataSource to LocationDataSource is not supported.");
      case SIMULATEDLOCATIONDATASOURCE:
        return SimulatedLocationDataSource.createFromInternal((CoreSimulatedLocationDataSource) coreObj);
      case NMEALOCATIONDATASOURCE:
        return NmeaLocationDataSource.createFromInternal((CoreNMEALocationDataSource) coreObj);
      default:
        throw new UnsupportedOperationException("Conversion from CoreLocationDataSource " + coreObj + " to LocationDataSource is not supported.");
      }
    } else {
      return null;
    }
  }

  /**
   * Passes the argument straight to LocatorInfo's factory with no null check, so null handling
   * depends on that factory.
   */
  public static LocatorInfo convertLocatorInfo(CoreLocatorInfo coreObj) {
    return LocatorInfo.createFromInternal(coreObj);
  }

  /**
   * Goes straight to Point's factory without a switch, because the parameter type already names a
   * single target class.
   */
  public static Point convertPoint(CorePoint coreObj) {
    return Point.createFromInternal(coreObj);
  }

  /**
   * Polygon conversion is a direct delegation in the same way, with no null test here.
   */
  public static Polygon convertPolygon(CorePolygon coreObj) {
    return Polygon.createFromInternal(coreObj);
  }

  /**
   * Polyline conversion is a direct delegation, with the same lack of a null test.
   */
  public static Polyline convertPolyline(CorePolyline coreObj) {
    return Polyline.createFromInternal(coreObj);
  }

  /**
   * Portal conversion delegates straight to Portal.createFromInternal.
   */
  public static Portal convertPortal(CorePortal coreObj) {
    return Portal.createFromInternal(coreObj);
  }

  /**
   * Takes an already typed CorePortalItem, so it skips the switch in convertItem but reaches the
   * same factory. Unlike convertItem, it does not return early for null.
   */
  public static PortalItem convertPortalItem(CorePortalItem coreObj) {
    return PortalItem.createFromInternal(coreObj);
  }

  /**
   * Builds the Raster subclass chosen by the case coreObj.j() matches. For example,
   * GEOPACKAGERASTER casts coreObj to CoreGeoPackageRaster and returns a GeoPackageRaster. The
   * base RASTER case passes coreObj uncast, and null input returns null.
   */
  public static Raster convertRaster(CoreRaster coreObj) {
    if (coreObj != null) {
      switch (coreObj.j()) {
      case RASTER:
        return Raster.createFromInternal(coreObj);
      case MOSAICDATASETRASTER:
        return MosaicDatasetRaster.createFromInternal((CoreMosaicDatasetRaster) coreObj);
      case GEOPACKAGERASTER:
        return GeoPackageRaster.createFromInternal((CoreGeoPackageRaster) coreObj);
      case IMAGESERVICERASTER:
        return ImageServiceRaster.createFromInternal((CoreImageServiceRaster) coreObj);
      default:
        // Raster values without a case above, including any subtype added later, throw here with
        // coreObj in the message.
        throw new UnsupportedOperationException("Conversion from CoreRaster " + coreObj + " to Raster is not supported.");
      }
    } else {
      return null;
    }
  }

}
