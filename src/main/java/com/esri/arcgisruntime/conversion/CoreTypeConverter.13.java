package com.esri.arcgisruntime.conversion;
import com.esri.arcgisruntime.data.ArcGISFeature;
import com.esri.arcgisruntime.data.CodedValueDomain;
import com.esri.arcgisruntime.data.Domain;
import com.esri.arcgisruntime.data.EditResult;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureCollectionTable;
import com.esri.arcgisruntime.data.FeatureEditResult;
import com.esri.arcgisruntime.data.FeatureSubtype;
import com.esri.arcgisruntime.data.FeatureTable;
import com.esri.arcgisruntime.data.GeoPackageFeatureTable;
import com.esri.arcgisruntime.data.GeodatabaseFeatureTable;
import com.esri.arcgisruntime.data.InheritedDomain;
import com.esri.arcgisruntime.data.OgcFeatureCollectionTable;
import com.esri.arcgisruntime.data.RangeDomain;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.data.ShapefileFeatureTable;
import com.esri.arcgisruntime.geometry.DatumTransformation;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.EnvelopeBuilder;
import com.esri.arcgisruntime.geometry.GeographicTransformation;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryBuilder;
import com.esri.arcgisruntime.geometry.HorizontalVerticalTransformation;
import com.esri.arcgisruntime.geometry.Multipoint;
import com.esri.arcgisruntime.geometry.MultipointBuilder;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointBuilder;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.PolygonBuilder;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.PolylineBuilder;
import com.esri.arcgisruntime.internal.jni.CoreArcGISFeature;
import com.esri.arcgisruntime.internal.jni.CoreArcGISMapImageSublayer;
import com.esri.arcgisruntime.internal.jni.CoreArcGISSublayer;
import com.esri.arcgisruntime.internal.jni.CoreArcGISTiledElevationSource;
import com.esri.arcgisruntime.internal.jni.CoreArcGISTiledSublayer;
import com.esri.arcgisruntime.internal.jni.CoreCamera;
import com.esri.arcgisruntime.internal.jni.CoreCameraController;
import com.esri.arcgisruntime.internal.jni.CoreCodedValueDomain;
import com.esri.arcgisruntime.internal.jni.CoreDashGeometricEffect;
import com.esri.arcgisruntime.internal.jni.CoreDatumTransformation;
import com.esri.arcgisruntime.internal.jni.CoreDomain;
import com.esri.arcgisruntime.internal.jni.CoreEditResult;
import com.esri.arcgisruntime.internal.jni.CoreElevationSource;
import com.esri.arcgisruntime.internal.jni.CoreEnvelope;
import com.esri.arcgisruntime.internal.jni.CoreEnvelopeBuilder;
import com.esri.arcgisruntime.internal.jni.CoreFeature;
import com.esri.arcgisruntime.internal.jni.CoreFeatureCollectionTable;
import com.esri.arcgisruntime.internal.jni.CoreFeatureEditResult;
import com.esri.arcgisruntime.internal.jni.CoreFeatureSubtype;
import com.esri.arcgisruntime.internal.jni.CoreFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreGeoModel;
import com.esri.arcgisruntime.internal.jni.CoreGeoPackageFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreGeodatabaseFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreGeographicTransformation;
import com.esri.arcgisruntime.internal.jni.CoreGeometricEffect;
import com.esri.arcgisruntime.internal.jni.CoreGeometry;
import com.esri.arcgisruntime.internal.jni.CoreGeometryBuilder;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingBoolean;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingDataFile;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingDate;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingDouble;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingFeatures;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingLinearUnit;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingLong;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingMultiValue;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingParameter;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingRaster;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingString;
import com.esri.arcgisruntime.internal.jni.CoreGlobeCameraController;
import com.esri.arcgisruntime.internal.jni.CoreHorizontalVerticalTransformation;
import com.esri.arcgisruntime.internal.jni.CoreMap;
import com.esri.arcgisruntime.internal.jni.CoreMultipoint;
import com.esri.arcgisruntime.internal.jni.CoreMultipointBuilder;
import com.esri.arcgisruntime.internal.jni.CoreOGCFeatureCollectionTable;
import com.esri.arcgisruntime.internal.jni.CoreOrbitGeoElementCameraController;
import com.esri.arcgisruntime.internal.jni.CoreOrbitLocationCameraController;
import com.esri.arcgisruntime.internal.jni.CorePoint;
import com.esri.arcgisruntime.internal.jni.CorePointBuilder;
import com.esri.arcgisruntime.internal.jni.CorePolygon;
import com.esri.arcgisruntime.internal.jni.CorePolygonBuilder;
import com.esri.arcgisruntime.internal.jni.CorePolyline;
import com.esri.arcgisruntime.internal.jni.CorePolylineBuilder;
import com.esri.arcgisruntime.internal.jni.CoreRangeDomain;
import com.esri.arcgisruntime.internal.jni.CoreRasterElevationSource;
import com.esri.arcgisruntime.internal.jni.CoreScene;
import com.esri.arcgisruntime.internal.jni.CoreServiceFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreShapefileFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreSubtypeSublayer;
import com.esri.arcgisruntime.internal.jni.CoreTransformationMatrixCameraController;
import com.esri.arcgisruntime.internal.jni.CoreWFSFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreWrapAroundMode;
import com.esri.arcgisruntime.internal.jni.CoreInheritedDomain;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingUnknownParameter;
import com.esri.arcgisruntime.layers.ArcGISMapImageSublayer;
import com.esri.arcgisruntime.layers.ArcGISSublayer;
import com.esri.arcgisruntime.layers.ArcGISTiledSublayer;
import com.esri.arcgisruntime.layers.SubtypeSublayer;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.ArcGISScene;
import com.esri.arcgisruntime.mapping.ArcGISTiledElevationSource;
import com.esri.arcgisruntime.mapping.ElevationSource;
import com.esri.arcgisruntime.mapping.GeoModel;
import com.esri.arcgisruntime.mapping.RasterElevationSource;
import com.esri.arcgisruntime.mapping.view.Camera;
import com.esri.arcgisruntime.mapping.view.CameraController;
import com.esri.arcgisruntime.mapping.view.GlobeCameraController;
import com.esri.arcgisruntime.mapping.view.OrbitGeoElementCameraController;
import com.esri.arcgisruntime.mapping.view.OrbitLocationCameraController;
import com.esri.arcgisruntime.mapping.view.TransformationMatrixCameraController;
import com.esri.arcgisruntime.mapping.view.WrapAroundMode;
import com.esri.arcgisruntime.ogc.wfs.WfsFeatureTable;
import com.esri.arcgisruntime.symbology.DashGeometricEffect;
import com.esri.arcgisruntime.symbology.GeometricEffect;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingBoolean;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingDataFile;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingDate;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingDouble;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingFeatures;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingLinearUnit;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingLong;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingMultiValue;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingParameter;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingRaster;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingString;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingUnknownParameter;

/**
 * This class contains conversion functions to convert Java Core wrapper types into native, Java Runtime wrapper types
 * and vice versa.
 */
public final class CoreTypeConverter {

  public static WrapAroundMode toWrapAroundMode(CoreWrapAroundMode type) {
    // Unlike the methods below, this one has no null check. A null type makes the enum switch
    // throw NullPointerException before any case runs. The constant names differ between the two
    // enums, so each mapping is written out. The default branch is reached only by a constant
    // added to CoreWrapAroundMode without a matching case here.
    switch (type) {
      case ENABLEDWHENSUPPORTED:
        return WrapAroundMode.ENABLE_WHEN_SUPPORTED;
      case DISABLED:
        return WrapAroundMode.DISABLED;
      default:
        throw new UnsupportedOperationException("Conversion from CoreWrapAroundMode " + type + " to WrapAroundMode not supported.");
    }
  }

  public static CoreWrapAroundMode toCoreWrapAroundMode(WrapAroundMode type) {
    // Inverse of toWrapAroundMode, and a null type also throws NullPointerException at the switch.
    // Keep both methods in step so a round trip returns the starting value: DISABLED maps to
    // DISABLED and back, ENABLE_WHEN_SUPPORTED to ENABLEDWHENSUPPORTED and back.
    switch (type) {
      case ENABLE_WHEN_SUPPORTED:
        return CoreWrapAroundMode.ENABLEDWHENSUPPORTED;
      case DISABLED:
        return CoreWrapAroundMode.DISABLED;
      default:
        throw new UnsupportedOperationException("Conversion from WrapAroundMode " + type + " to CoreWrapAroundMode not supported.");
    }
  }

  public static ArcGISSublayer toArcGISSublayer(CoreArcGISSublayer type) {
    if (type != null) {
      // Dispatch follows the object type the core object reports, not its Java class. Each cast
      // holds only while that reported type matches the core subclass being cast to. A new
      // sublayer kind needs its own case, or it reaches the default branch and throws.
      switch (type.getObjectType()) {
        case ARCGISMAPIMAGESUBLAYER:
          return ArcGISMapImageSublayer.createFromInternal((CoreArcGISMapImageSublayer) type);
        case ARCGISTILEDSUBLAYER:
          return ArcGISTiledSublayer.createFromInternal((CoreArcGISTiledSublayer) type);
        case SUBTYPESUBLAYER:
          return SubtypeSublayer.createFromInternal((CoreSubtypeSublayer) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreArcGISSublayer " + type + " to ArcGISSublayer is not supported.");
      }
    }
    // Null in gives null out, so callers can pass an optional core reference straight through. The
    // same rule holds for every converter that checks for null first.
    return null;
  }

  public static Camera toCamera(CoreCamera type) {
    // No null check and no type dispatch here. The core object goes straight to the factory, which
    // alone decides what a null argument yields.
    return Camera.createFromInternal(type);
  }

  public static CameraController toCameraController(CoreCameraController type) {
    if (type != null) {
      // Four controller kinds are recognised. Any other reported type throws rather than returning
      // a plain CameraController.
      switch (type.getObjectType()) {
        case GLOBECAMERACONTROLLER:
          return GlobeCameraController.createFromInternal((CoreGlobeCameraController) type);
        case ORBITGEOELEMENTCAMERACONTROLLER:
          return OrbitGeoElementCameraController.createFromInternal((CoreOrbitGeoElementCameraController) type);
        case ORBITLOCATIONCAMERACONTROLLER:
          return OrbitLocationCameraController.createFromInternal((CoreOrbitLocationCameraController) type);
        case TRANSFORMATIONMATRIXCAMERACONTROLLER:
          return TransformationMatrixCameraController.createFromInternal((CoreTransformationMatrixCameraController) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreCameraController " + type + " to CameraController is not supported.");
      }
    }
    return null;
  }

  public static DatumTransformation toDatumTransformation(CoreDatumTransformation type) {
    if (type != null) {
      // Geographic and horizontal-vertical transformations are the only two kinds. A core
      // transformation of any other reported type throws.
      switch (type.getObjectType()) {
        case GEOGRAPHICTRANSFORMATION:
          return GeographicTransformation.createFromInternal((CoreGeographicTransformation) type);
        case HORIZONTALVERTICALTRANSFORMATION:
          return HorizontalVerticalTransformation.createFromInternal((CoreHorizontalVerticalTransformation) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreDatumTransformation " + type + " to DatumTransformation is not supported.");
      }
    }
    return null;
  }

  public static Domain toDomain(CoreDomain type) {
    if (type != null) {
      // Coded-value, inherited and range domains each get their own wrapper. Any other domain kind
      // throws.
      switch (type.getObjectType()) {
        case CODEDVALUEDOMAIN:
          return CodedValueDomain.createFromInternal((CoreCodedValueDomain) type);
        case INHERITEDDOMAIN:
          return InheritedDomain.createFromInternal((CoreInheritedDomain) type);
        case RANGEDOMAIN:
          return RangeDomain.createFromInternal((CoreRangeDomain) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreDomain " + type + " to Domain is not supported.");
      }
    }
    return null;
  }

  public static EditResult toEditResult(CoreEditResult type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case FEATUREEDITRESULT:
          return FeatureEditResult.createFromInternal((CoreFeatureEditResult) type);
        // The base EDITRESULT kind wraps the object as it is, with no cast. Only FEATUREEDITRESULT
        // is cast to build the more specific wrapper.
        case EDITRESULT:
          return EditResult.createFromInternal(type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreEditResult " + type + " to EditResult is not supported.");
      }
    }
    return null;
  }

  public static ElevationSource toElevationSource(CoreElevationSource type) {
    if (type != null) {
      // Only tiled and raster elevation sources are converted. Any other source kind throws.
      switch (type.getObjectType()) {
        case ARCGISTILEDELEVATIONSOURCE:
          return ArcGISTiledElevationSource.createFromInternal((CoreArcGISTiledElevationSource) type);
        case RASTERELEVATIONSOURCE:
          return RasterElevationSource.createFromInternal((CoreRasterElevationSource) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreElevationSource " + type + " to ElevationSource is not supported.");
      }
    }
    return null;
  }

  public static Envelope toEnvelope(CoreEnvelope type) {
    // Passed straight to the factory without a null check. toGeometry builds envelopes through
    // this same factory, so both routes give the same kind of wrapper.
    return Envelope.createFromInternal(type);
  }

  public static Feature toFeature(CoreFeature type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case ARCGISFEATURE:
          return ArcGISFeature.createFromInternal((CoreArcGISFeature) type);
        // Same split as toEditResult: a plain FEATURE becomes a Feature, and only ARCGISFEATURE is
        // cast to build the richer subclass.
        case FEATURE:
          return Feature.createFromInternal(type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreFeature " + type + " to Feature is not supported.");
      }
    }
    return null;
  }

  public static FeatureSubtype toFeatureSubtype(CoreFeatureSubtype type) {
    // Passed straight to the factory without a null check, as in toCamera.
    return FeatureSubtype.createFromInternal(type);
  }

  public static FeatureTable toFeatureTable(CoreFeatureTable type) {
    if (type != null) {
      // Every concrete table kind needs its own case here. A kind left out reaches the default
      // branch and throws UnsupportedOperationException instead of returning null.
      switch (type.getObjectType()) {
        case FEATURETABLE:
          // A core table that reports only the base FEATURETABLE kind has no wrapper to build. It
          // is rejected here with its own message instead of falling to the default branch.
          throw new UnsupportedOperationException("Conversion from CoreFeatureTable to FeatureTable is not supported.");
        case SERVICEFEATURETABLE:
          return ServiceFeatureTable.createFromInternal((CoreServiceFeatureTable) type);
        case GEODATABASEFEATURETABLE:
          return GeodatabaseFeatureTable.createFromInternal((CoreGeodatabaseFeatureTable) type);
        case FEATURECOLLECTIONTABLE:
          return FeatureCollectionTable.createFromInternal((CoreFeatureCollectionTable) type);
        case SHAPEFILEFEATURETABLE:
          return ShapefileFeatureTable.createFromInternal((CoreShapefileFeatureTable) type);
        case GEOPACKAGEFEATURETABLE:
          return GeoPackageFeatureTable.createFromInternal((CoreGeoPackageFeatureTable) type);
        case WFSFEATURETABLE:
          return WfsFeatureTable.createFromInternal((CoreWFSFeatureTable) type);
        case OGCFEATURECOLLECTIONTABLE:
          return OgcFeatureCollectionTable.createFromInternal((CoreOGCFeatureCollectionTable) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreFeatureTable " + type + " to FeatureTable is not supported.");
      }
    }
    return null;
  }

  public static GeoModel toGeoModel(CoreGeoModel type) {
    if (type != null) {
      switch (type.getObjectType()) {
        // MAP becomes an ArcGISMap and SCENE an ArcGISScene. Any other model kind throws.
        case MAP:
          return ArcGISMap.createFromInternal((CoreMap) type);
        case SCENE:
          return ArcGISScene.createFromInternal((CoreScene) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreGeoModel " + type + " to GeoModel is not supported.");
      }
    }
    return null;
  }

  public static GeometricEffect toGeometricEffect(CoreGeometricEffect type) {
    if (type != null) {
      switch (type.getObjectType()) {
        // DASHGEOMETRICEFFECT is the only effect handled here, so any other effect kind throws.
        case DASHGEOMETRICEFFECT:
          return DashGeometricEffect.createFromInternal((CoreDashGeometricEffect) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreGeometricEffect " + type + " to GeometricEffect is not supported.");
      }
    }
    return null;
  }

  public static Geometry toGeometry(CoreGeometry type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case POINT:
          return Point.createFromInternal((CorePoint) type);
        // An envelope arriving as a general geometry is cast and wrapped by the factory toEnvelope
        // uses, so callers get an Envelope either way.
        case ENVELOPE:
          return Envelope.createFromInternal((CoreEnvelope) type);
        case POLYLINE:
          return Polyline.createFromInternal((CorePolyline) type);
        case POLYGON:
          return Polygon.createFromInternal((CorePolygon) type);
        case MULTIPOINT:
          return Multipoint.createFromInternal((CoreMultipoint) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreGeometry " + type + " to Geometry is not supported.");
      }
    }
    return null;
  }

  public static GeometryBuilder toGeometryBuilder(CoreGeometryBuilder type) {
    if (type != null) {
      // Builders mirror the five geometry kinds in toGeometry one for one. A geometry kind added
      // there needs its builder case added here too.
      switch (type.getObjectType()) {
        case POINTBUILDER:
          return PointBuilder.createFromInternal((CorePointBuilder) type);
        case ENVELOPEBUILDER:
          return EnvelopeBuilder.createFromInternal((CoreEnvelopeBuilder) type);
        case POLYLINEBUILDER:
          return PolylineBuilder.createFromInternal((CorePolylineBuilder) type);
        case POLYGONBUILDER:
          return PolygonBuilder.createFromInternal((CorePolygonBuilder) type);
        case MULTIPOINTBUILDER:
          return MultipointBuilder.createFromInternal((CoreMultipointBuilder) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreGeometryBuilder " + type + " to GeometryBuilder is not supported.");
      }
    }
    return null;
  }

  public static GeoprocessingParameter toGeoprocessingParameter(CoreGeoprocessingParameter type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case GEOPROCESSINGBOOLEAN:
          return GeoprocessingBoolean.createFromInternal((CoreGeoprocessingBoolean) type);
        case GEOPROCESSINGDATAFILE:
          return GeoprocessingDataFile.createFromInternal((CoreGeoprocessingDataFile) type);
        case GEOPROCESSINGDATE:
          return GeoprocessingDate.createFromInternal((CoreGeoprocessingDate) type);
        case GEOPROCESSINGDOUBLE:
          return GeoprocessingDouble.createFromInternal((CoreGeoprocessingDouble) type);
        case GEOPROCESSINGFEATURES:
          return GeoprocessingFeatures.createFromInternal((CoreGeoprocessingFeatures) type);
        case GEOPROCESSINGLINEARUNIT:
          return GeoprocessingLinearUnit.createFromInternal((CoreGeoprocessingLinearUnit) type);
        case GEOPROCESSINGLONG:
          return GeoprocessingLong.createFromInternal((CoreGeoprocessingLong) type);
        case GEOPROCESSINGMULTIVALUE:
          return GeoprocessingMultiValue.createFromInternal((CoreGeoprocessingMultiValue) type);
        case GEOPROCESSINGRASTER:
          return GeoprocessingRaster.createFromInternal((CoreGeoprocessingRaster) type);
        case GEOPROCESSINGSTRING:
          return GeoprocessingString.createFromInternal((CoreGeoprocessingString) type);
        // A parameter of unknown kind still converts, to GeoprocessingUnknownParameter. Only a
        // reported type missing from this list throws.
        case GEOPROCESSINGUNKNOWNPARAMETER:
          return GeoprocessingUnknownParameter.createFromInternal((CoreGeoprocessingUnknownParameter) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreGeoprocessingParameter " + type + " to GeoprocessingParameter is not supported.");
      }
    }
    return null;
  }
}
