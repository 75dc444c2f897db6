/*
 * Translates enum values, one constant at a time, between public API enums and their counterparts
 * in the internal.jni package. The public enums cover portal item types, preplanned offline-map
 * settings, color ramp presets, feature query field sets, relationship metadata and class-breaks
 * renderer settings. Every method is a static switch that returns the paired constant, and throws
 * UnsupportedOperationException from its default branch when given a constant it has no case for.
 * The methods hold no state and do not call one another, so they can be used in any order. Some
 * types are converted in both directions and others in one only, as the method signatures show.
 */
package com.esri.arcgisruntime.conversion;

import com.esri.arcgisruntime.arcgisservices.RelationshipCardinality;
import com.esri.arcgisruntime.arcgisservices.RelationshipRole;
import com.esri.arcgisruntime.data.RelationshipConstraintViolation;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.internal.jni.CorePortalItemType;
import com.esri.arcgisruntime.internal.jni.CorePreplannedPackagingStatus;
import com.esri.arcgisruntime.internal.jni.CorePreplannedScheduledUpdatesOption;
import com.esri.arcgisruntime.internal.jni.CorePreplannedUpdateMode;
import com.esri.arcgisruntime.internal.jni.CorePresetColorRampType;
import com.esri.arcgisruntime.internal.jni.CoreQueryFeatureFields;
import com.esri.arcgisruntime.internal.jni.CoreRelationshipCardinality;
import com.esri.arcgisruntime.internal.jni.CoreRelationshipConstraintViolationType;
import com.esri.arcgisruntime.internal.jni.CoreRelationshipRole;
import com.esri.arcgisruntime.internal.jni.CoreRendererClassificationMethod;
import com.esri.arcgisruntime.internal.jni.CoreRendererNormalizationType;
import com.esri.arcgisruntime.portal.PortalItem;
import com.esri.arcgisruntime.raster.ColorRamp;
import com.esri.arcgisruntime.symbology.ClassBreaksRenderer;
import com.esri.arcgisruntime.tasks.offlinemap.PreplannedPackagingStatus;
import com.esri.arcgisruntime.tasks.offlinemap.PreplannedScheduledUpdatesOption;
import com.esri.arcgisruntime.tasks.offlinemap.PreplannedUpdateMode;

/**
 * Holds only static methods and no fields. The paired constants differ only by underscores
 * (DOWNLOAD_ALL_UPDATES maps to DOWNLOADALLUPDATES), but each pair is written out by name. Because
 * of that, renaming a constant on either side stops compilation instead of quietly changing a
 * mapping.
 */
public final class CoreTypeConverter {

  /**
   * Maps a portal item type to the internal item type through an explicit case per supported
   * constant, in the public-to-internal direction only. For example, WEB_SCENE returns WEBSCENE
   * and VR_360_EXPERIENCE returns VR360EXPERIENCE. A null type makes the switch throw
   * NullPointerException before any case is tried.
   */
  public static CorePortalItemType toCorePortalItemType(PortalItem.Type type) {
    switch (type) {
    // UNKNOWN is listed as an ordinary case, so it passes through as the internal UNKNOWN rather
    // than falling into the default branch.
    case UNKNOWN:
      return CorePortalItemType.UNKNOWN;
    case ARCGIS_PRO_ADD_IN:
      return CorePortalItemType.ARCGISPROADDIN;
    case ARCPAD_PACKAGE:
      return CorePortalItemType.ARCPADPACKAGE;
    case CAD_DRAWING:
      return CorePortalItemType.CADDRAWING;
    case CSV:
      return CorePortalItemType.CSV;
    case CITY_ENGINE_WEB_SCENE:
      return CorePortalItemType.CITYENGINEWEBSCENE;
    case CODE_ATTACHMENT:
      return CorePortalItemType.CODEATTACHMENT;
    case CODE_SAMPLE:
      return CorePortalItemType.CODESAMPLE;
    case COLOR_SET:
      return CorePortalItemType.COLORSET;
    case DESKTOP_ADD_IN:
      return CorePortalItemType.DESKTOPADDIN;
    case DESKTOP_APPLICATION:
      return CorePortalItemType.DESKTOPAPPLICATION;
    case DESKTOP_APPLICATION_TEMPLATE:
      return CorePortalItemType.DESKTOPAPPLICATIONTEMPLATE;
    case DESKTOP_STYLE:
      return CorePortalItemType.DESKTOPSTYLE;
    case DOCUMENT_LINK:
      return CorePortalItemType.DOCUMENTLINK;
    case EXPLORER_ADD_IN:
      return CorePortalItemType.EXPLORERADDIN;
    case EXPLORER_LAYER:
      return CorePortalItemType.EXPLORERLAYER;
    case EXPLORER_MAP:
      return CorePortalItemType.EXPLORERMAP;
    case FEATURE_COLLECTION:
      return CorePortalItemType.FEATURECOLLECTION;
    case FEATURE_COLLECTION_TEMPLATE:
      return CorePortalItemType.FEATURECOLLECTIONTEMPLATE;
    case FEATURE_SERVICE:
      return CorePortalItemType.FEATURESERVICE;
    case FILE_GEODATABASE:
      return CorePortalItemType.FILEGEODATABASE;
    case FORM:
      return CorePortalItemType.FORM;
    case GEOCODING_SERVICE:
      return CorePortalItemType.GEOCODINGSERVICE;
    case GEODATA_SERVICE:
      return CorePortalItemType.GEODATASERVICE;
    case GEOMETRY_SERVICE:
      return CorePortalItemType.GEOMETRYSERVICE;
    case GEOPROCESSING_PACKAGE:
      return CorePortalItemType.GEOPROCESSINGPACKAGE;
    case GEOPROCESSING_PACKAGE_PRO_VERSION:
      return CorePortalItemType.GEOPROCESSINGPACKAGEPROVERSION;
    case GEOPROCESSING_SAMPLE:
      return CorePortalItemType.GEOPROCESSINGSAMPLE;
    case GEOPROCESSING_SERVICE:
      return CorePortalItemType.GEOPROCESSINGSERVICE;
    case GLOBE_DOCUMENT:
      return CorePortalItemType.GLOBEDOCUMENT;
    case GLOBE_SERVICE:
      return CorePortalItemType.GLOBESERVICE;
    case IMAGE:
      return CorePortalItemType.IMAGE;
    case IMAGE_COLLECTION:
      return CorePortalItemType.IMAGECOLLECTION;
    case IMAGE_SERVICE:
      return CorePortalItemType.IMAGESERVICE;
    case INSIGHTS_MODEL:
      return CorePortalItemType.INSIGHTSMODEL;
    case INSIGHTS_PAGE:
      return CorePortalItemType.INSIGHTSPAGE;
    case INSIGHTS_WORKBOOK:
      return CorePortalItemType.INSIGHTSWORKBOOK;
    case IWORK_KEYNOTE:
      return CorePortalItemType.IWORKKEYNOTE;
    case IWORK_NUMBERS:
      return CorePortalItemType.IWORKNUMBERS;
    case IWORK_PAGES:
      return CorePortalItemType.IWORKPAGES;
    case KML:
      return CorePortalItemType.KML;
    case KML_COLLECTION:
      return CorePortalItemType.KMLCOLLECTION;
    case LAYER:
      return CorePortalItemType.LAYER;
    case LAYER_PACKAGE:
      return CorePortalItemType.LAYERPACKAGE;
    case LAYOUT:
      return CorePortalItemType.LAYOUT;
    case LOCATOR_PACKAGE:
      return CorePortalItemType.LOCATORPACKAGE;
    case MAP_DOCUMENT:
      return CorePortalItemType.MAPDOCUMENT;
    case MAP_PACKAGE:
      return CorePortalItemType.MAPPACKAGE;
    case MAP_SERVICE:
      return CorePortalItemType.MAPSERVICE;
    case MAP_TEMPLATE:
      return CorePortalItemType.MAPTEMPLATE;
    case MICROSOFT_EXCEL:
      return CorePortalItemType.MICROSOFTEXCEL;
    case MICROSOFT_POWERPOINT:
      return CorePortalItemType.MICROSOFTPOWERPOINT;
    case MICROSOFT_WORD:
      return CorePortalItemType.MICROSOFTWORD;
    case MOBILE_APPLICATION:
      return CorePortalItemType.MOBILEAPPLICATION;
    case MOBILE_BASEMAP_PACKAGE:
      return CorePortalItemType.MOBILEBASEMAPPACKAGE;
    case MOBILE_MAP_PACKAGE:
      return CorePortalItemType.MOBILEMAPPACKAGE;
    case NATIVE_APPLICATION:
      return CorePortalItemType.NATIVEAPPLICATION;
    case NATIVE_APPLICATION_INSTALLER:
      return CorePortalItemType.NATIVEAPPLICATIONINSTALLER;
    case NATIVE_APPLICATION_TEMPLATE:
      return CorePortalItemType.NATIVEAPPLICATIONTEMPLATE;
    // Dropping the underscore is the whole change even for short parts, so NET_CDF becomes NETCDF
    // and GEO_JSON further down becomes GEOJSON.
    case NET_CDF:
      return CorePortalItemType.NETCDF;
    case NETWORK_ANALYSIS_SERVICE:
      return CorePortalItemType.NETWORKANALYSISSERVICE;
    case OPERATION_VIEW:
      return CorePortalItemType.OPERATIONVIEW;
    case OPERATIONS_DASHBOARD_ADDIN:
      return CorePortalItemType.OPERATIONSDASHBOARDADDIN;
    case OPERATIONS_DASHBOARD_EXTENSION:
      return CorePortalItemType.OPERATIONSDASHBOARDEXTENSION;
    case PDF:
      return CorePortalItemType.PDF;
    case PROJECT_PACKAGE:
      return CorePortalItemType.PROJECTPACKAGE;
    case PROJECT_TEMPLATE:
      return CorePortalItemType.PROJECTTEMPLATE;
    case PRO_MAP:
      return CorePortalItemType.PROMAP;
    case PUBLISHED_MAP:
      return CorePortalItemType.PUBLISHEDMAP;
    case RASTER_FUNCTION_TEMPLATE:
      return CorePortalItemType.RASTERFUNCTIONTEMPLATE;
    case RELATIONAL_DATABASE_CONNECTION:
      return CorePortalItemType.RELATIONALDATABASECONNECTION;
    case REPORT_TEMPLATE:
      return CorePortalItemType.REPORTTEMPLATE;
    case RULE_PACKAGE:
      return CorePortalItemType.RULEPACKAGE;
    case SCENE_DOCUMENT:
      return CorePortalItemType.SCENEDOCUMENT;
    case SCENE_PACKAGE:
      return CorePortalItemType.SCENEPACKAGE;
    case SCENE_SERVICE:
      return CorePortalItemType.SCENESERVICE;
    case SERVICE_DEFINITION:
      return CorePortalItemType.SERVICEDEFINITION;
    case SHAPEFILE:
      return CorePortalItemType.SHAPEFILE;
    case STATISTICAL_DATA_COLLECTION:
      return CorePortalItemType.STATISTICALDATACOLLECTION;
    case SYMBOL_SET:
      return CorePortalItemType.SYMBOLSET;
    case TASK_FILE:
      return CorePortalItemType.TASKFILE;
    case TILE_PACKAGE:
      return CorePortalItemType.TILEPACKAGE;
    case VECTOR_TILE_PACKAGE:
      return CorePortalItemType.VECTORTILEPACKAGE;
    case VECTOR_TILE_SERVICE:
      return CorePortalItemType.VECTORTILESERVICE;
    case VISIO_DOCUMENT:
      return CorePortalItemType.VISIODOCUMENT;
    case VR_360_EXPERIENCE:
      return CorePortalItemType.VR360EXPERIENCE;
    case WFS:
      return CorePortalItemType.WFS;
    case WMS:
      return CorePortalItemType.WMS;
    case WMTS:
      return CorePortalItemType.WMTS;
    case WEBMAP:
      return CorePortalItemType.WEBMAP;
    case WEB_MAPPING_APPLICATION:
      return CorePortalItemType.WEBMAPPINGAPPLICATION;
    case WEB_SCENE:
      return CorePortalItemType.WEBSCENE;
    case WINDOWS_MOBILE_PACKAGE:
      return CorePortalItemType.WINDOWSMOBILEPACKAGE;
    case WORKFLOW_MANAGER_PACKAGE:
      return CorePortalItemType.WORKFLOWMANAGERPACKAGE;
    case WORKFLOW_MANAGER_SERVICE:
      return CorePortalItemType.WORKFLOWMANAGERSERVICE;
    case WORKFORCE_PROJECT:
      return CorePortalItemType.WORKFORCEPROJECT;
    case SQLITE_GEODATABASE:
      return CorePortalItemType.SQLITEGEODATABASE;
    case MAP_AREA:
      return CorePortalItemType.MAPAREA;
    case HUB_INITIATIVE:
      return CorePortalItemType.HUBINITIATIVE;
    case HUB_SITE_APPLICATION:
      return CorePortalItemType.HUBSITEAPPLICATION;
    case HUB_PAGE:
      return CorePortalItemType.HUBPAGE;
    case APP_BUILDER_EXTENSION:
      return CorePortalItemType.APPBUILDEREXTENSION;
    case APP_BUILDER_WIDGET_PACKAGE:
      return CorePortalItemType.APPBUILDERWIDGETPACKAGE;
    case DASHBOARD:
      return CorePortalItemType.DASHBOARD;
    case ARCGIS_PRO_CONFIGURATION:
      return CorePortalItemType.ARCGISPROCONFIGURATION;
    case CONTENT_CATEGORY_SET:
      return CorePortalItemType.CONTENTCATEGORYSET;
    case INSIGHTS_THEME:
      return CorePortalItemType.INSIGHTSTHEME;
    case MOBILE_SCENE_PACKAGE:
      return CorePortalItemType.MOBILESCENEPACKAGE;
    case ORIENTED_IMAGERY_CATALOG:
      return CorePortalItemType.ORIENTEDIMAGERYCATALOG;
    case ORTHO_MAPPING_PROJECT:
      return CorePortalItemType.ORTHOMAPPINGPROJECT;
    case ORTHO_MAPPING_TEMPLATE:
      return CorePortalItemType.ORTHOMAPPINGTEMPLATE;
    case SOLUTION:
      return CorePortalItemType.SOLUTION;
    case BUILDING_SCENE_LAYER:
      return CorePortalItemType.BUILDINGSCENELAYER;
    case COMPACT_TILE_PACKAGE:
      return CorePortalItemType.COMPACTTILEPACKAGE;
    case DATA_STORE:
      return CorePortalItemType.DATASTORE;
    case DEEP_LEARNING_PACKAGE:
      return CorePortalItemType.DEEPLEARNINGPACKAGE;
    case EXCALIBUR_IMAGERY_PROJECT:
      return CorePortalItemType.EXCALIBURIMAGERYPROJECT;
    case GEOPACKAGE:
      return CorePortalItemType.GEOPACKAGE;
    case MISSION:
      return CorePortalItemType.MISSION;
    case SITE_APPLICATION:
      return CorePortalItemType.SITEAPPLICATION;
    case SITE_PAGE:
      return CorePortalItemType.SITEPAGE;
    case BIG_DATA_ANALYTIC:
      return CorePortalItemType.BIGDATAANALYTIC;
    case FEED:
      return CorePortalItemType.FEED;
    case REAL_TIME_ANALYTIC:
      return CorePortalItemType.REALTIMEANALYTIC;
    case PRO_REPORT:
      return CorePortalItemType.PROREPORT;
    case QUICK_CAPTURE_PROJECT:
      return CorePortalItemType.QUICKCAPTUREPROJECT;
    // Digits stay where they are when the underscores go: SURVEY123_ADD_IN becomes SURVEY123ADDIN.
    case SURVEY123_ADD_IN:
      return CorePortalItemType.SURVEY123ADDIN;
    case URBAN_MODEL:
      return CorePortalItemType.URBANMODEL;
    case WEB_EXPERIENCE:
      return CorePortalItemType.WEBEXPERIENCE;
    case WEB_EXPERIENCE_TEMPLATE:
      return CorePortalItemType.WEBEXPERIENCETEMPLATE;
    case STORY_MAP:
      return CorePortalItemType.STORYMAP;
    case WORKFLOW:
      return CorePortalItemType.WORKFLOW;
    case INSIGHTS_SCRIPT:
      return CorePortalItemType.INSIGHTSSCRIPT;
    case KERNEL_GATEWAY_CONNECTION:
      return CorePortalItemType.KERNELGATEWAYCONNECTION;
    case KNOWLEDGE_GRAPH:
      return CorePortalItemType.KNOWLEDGEGRAPH;
    case LINK_CHART:
      return CorePortalItemType.LINKCHART;
    case STYLE:
      return CorePortalItemType.STYLE;
    case ADMINISTRATIVE_REPORT:
      return CorePortalItemType.ADMINISTRATIVEREPORT;
    case EXPORT_PACKAGE:
      return CorePortalItemType.EXPORTPACKAGE;
    case GEO_JSON:
      return CorePortalItemType.GEOJSON;
    case GML:
      return CorePortalItemType.GML;
    case HUB_EVENT:
      return CorePortalItemType.HUBEVENT;
    case HUB_INITIATIVE_TEMPLATE:
      return CorePortalItemType.HUBINITIATIVETEMPLATE;
    case STORY_MAP_THEME:
      return CorePortalItemType.STORYMAPTHEME;
    case WEB_APP_BUILDER_WIDGET:
      return CorePortalItemType.WEBAPPBUILDERWIDGET;
    case EARTH_CONFIGURATION:
      return CorePortalItemType.EARTHCONFIGURATION;
    case OGC_FEATURE_SERVER:
      return CorePortalItemType.OGCFEATURESERVER;
    // Reached only by a PortalItem.Type constant with no case above. Adding a constant to that
    // enum without a matching case here compiles fine, but makes this method throw at run time for
    // that constant. The message names the unmatched constant by string concatenation.
    default:
      throw new UnsupportedOperationException(
          "Conversion from PortalItem.Type " + type + " to CorePortalItemType not supported.");
    }
  }

  /**
   * Converts a packaging status reported by the internal layer into the public status, in that
   * direction only. Each of the four listed constants keeps the same name on both sides, so
   * PROCESSING maps to PROCESSING and FAILED to FAILED.
   */
  public static PreplannedPackagingStatus toPreplannedPackagingStatus(CorePreplannedPackagingStatus status) {
    switch (status) {
      case UNKNOWN:
        return PreplannedPackagingStatus.UNKNOWN;
      case PROCESSING:
        return PreplannedPackagingStatus.PROCESSING;
      case FAILED:
        return PreplannedPackagingStatus.FAILED;
      case COMPLETE:
        return PreplannedPackagingStatus.COMPLETE;
      // An internal status with no listed case ends here with UnsupportedOperationException, so
      // callers get a failure instead of a guessed status such as UNKNOWN.
      default:
        throw new UnsupportedOperationException(
            "Conversion from CorePreplannedPackagingStatus " + status + " to PreplannedPackagingStatus not supported.");
    }
  }

  /**
   * Turns the internal scheduled-updates option into the public one. Together with
   * toCorePreplannedScheduledUpdatesOption, a round trip of either listed option returns the
   * starting constant: NOUPDATES becomes NO_UPDATES and then NOUPDATES again.
   */
  public static PreplannedScheduledUpdatesOption toPreplannedScheduledUpdatesOption(CorePreplannedScheduledUpdatesOption
      option) {
    switch (option) {
      case NOUPDATES:
        return PreplannedScheduledUpdatesOption.NO_UPDATES;

      case DOWNLOADALLUPDATES:
        return PreplannedScheduledUpdatesOption.DOWNLOAD_ALL_UPDATES;

      // The message is joined from string pieces, one of them empty, which produce the same text
      // as a single literal naming the unmatched option.
      default:
        throw new UnsupportedOperationException(
            "Conversion from CorePreplannedScheduledUpdatesOption " + option + " to PreplannedScheduledUpdatesOption " +
                "" + "not supported.");
    }
  }

  /**
   * Inverse of toPreplannedScheduledUpdatesOption, so DOWNLOAD_ALL_UPDATES becomes
   * DOWNLOADALLUPDATES. Both methods need a new case together when an option is added; otherwise
   * one direction will throw for it.
   */
  public static CorePreplannedScheduledUpdatesOption toCorePreplannedScheduledUpdatesOption
      (PreplannedScheduledUpdatesOption option) {
    switch (option) {
      case NO_UPDATES:
        return CorePreplannedScheduledUpdatesOption.NOUPDATES;

      case DOWNLOAD_ALL_UPDATES:
        return CorePreplannedScheduledUpdatesOption.DOWNLOADALLUPDATES;

      // Only a PreplannedScheduledUpdatesOption constant other than the two listed reaches this
      // branch.
      default:
        throw new UnsupportedOperationException(
            "Conversion from PreplannedScheduledUpdatesOption " + option + " to CorePreplannedScheduledUpdatesOption " +
                "not supported.");
    }

  }

  /**
   * Maps the internal update mode to the public one for three modes. For instance,
   * SYNCWITHFEATURESERVICES becomes SYNC_WITH_FEATURE_SERVICES and DOWNLOADSCHEDULEDUPDATES
   * becomes DOWNLOAD_SCHEDULED_UPDATES.
   */
  public static PreplannedUpdateMode toPreplannedUpdateMode(CorePreplannedUpdateMode mode) {
    switch (mode) {
      case NOUPDATES:
        return PreplannedUpdateMode.NO_UPDATES;

      case SYNCWITHFEATURESERVICES:
        return PreplannedUpdateMode.SYNC_WITH_FEATURE_SERVICES;

      case DOWNLOADSCHEDULEDUPDATES:
        return PreplannedUpdateMode.DOWNLOAD_SCHEDULED_UPDATES;

      // Any internal mode beyond the three cases above fails here rather than being mapped to
      // NO_UPDATES.
      default:
        throw new UnsupportedOperationException(
            "Conversion from CorePreplannedUpdateMode " + mode + " to PreplannedUpdateMode not supported.");
    }
  }

  /**
   * Reverse of toPreplannedUpdateMode, case for case, so converting any of the three listed modes
   * there and back yields the original value. Edit the two switches together to keep that
   * property.
   */
  public static CorePreplannedUpdateMode toCorePreplannedUpdateMode(PreplannedUpdateMode mode) {
    switch (mode) {
      case NO_UPDATES:
        return CorePreplannedUpdateMode.NOUPDATES;

      case SYNC_WITH_FEATURE_SERVICES:
        return CorePreplannedUpdateMode.SYNCWITHFEATURESERVICES;

      case DOWNLOAD_SCHEDULED_UPDATES:
        return CorePreplannedUpdateMode.DOWNLOADSCHEDULEDUPDATES;

      default:
        throw new UnsupportedOperationException(
            "Conversion from PreplannedUpdateMode " + mode + " to CorePreplannedUpdateMode not supported.");
    }
  }

  /**
   * Converts a color ramp preset to the internal preset type for four presets, in the
   * public-to-internal direction only. NONE is a real constant here and passes through as NONE
   * rather than being treated as absent. DEM_SCREEN becomes DEMSCREEN and DEM_LIGHT becomes
   * DEMLIGHT.
   */
  public static CorePresetColorRampType toCorePresetColorRampType(ColorRamp.PresetType type) {
    switch (type) {
      case NONE:
        return CorePresetColorRampType.NONE;
      case ELEVATION:
        return CorePresetColorRampType.ELEVATION;
      case DEM_SCREEN:
        return CorePresetColorRampType.DEMSCREEN;
      case DEM_LIGHT:
        return CorePresetColorRampType.DEMLIGHT;
      // A preset without a case, or a null type before this point, ends the conversion with an
      // exception, so no default ramp is ever substituted.
      default:
        throw new UnsupportedOperationException(
            "Conversion from ColorRamp.PresetType " + type + " to CorePresetColorRampType not supported.");
    }
  }

  /**
   * Translates the ServiceFeatureTable query field setting to the internal one, in that direction
   * only. IDS_ONLY becomes IDSONLY, MINIMUM stays MINIMUM and LOAD_ALL becomes LOADALL.
   */
  public static CoreQueryFeatureFields toCoreQueryFeatureFields(ServiceFeatureTable.QueryFeatureFields fields) {
    switch (fields) {
      case IDS_ONLY:
        return CoreQueryFeatureFields.IDSONLY;
      case MINIMUM:
        return CoreQueryFeatureFields.MINIMUM;
      case LOAD_ALL:
        return CoreQueryFeatureFields.LOADALL;
      default :
        throw new UnsupportedOperationException(
            "Conversion from ServiceFeatureTable.QueryFeatureFields " + fields + " to CoreQueryFeatureFields not " +
                "supported.");
    }
  }

  /**
   * Converts the internal relationship cardinality to the public one, in that direction only.
   * MANYTOMANY becomes MANY_TO_MANY and ONETOONE becomes ONE_TO_ONE. Each case is matched by name,
   * so the order of the cases has no effect on the result.
   */
  public static RelationshipCardinality toRelationshipCardinality(CoreRelationshipCardinality cardinality) {
    switch (cardinality) {
      case MANYTOMANY:
        return RelationshipCardinality.MANY_TO_MANY;
      case ONETOMANY:
        return RelationshipCardinality.ONE_TO_MANY;
      case ONETOONE:
        return RelationshipCardinality.ONE_TO_ONE;
      // Reached for a CoreRelationshipCardinality constant not among the three above; the message
      // names that constant.
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreRelationshipCardinality " + cardinality + " to RelationshipCardinality not supported.");
    }
  }

  /**
   * Maps an internal relationship constraint violation type to the public
   * RelationshipConstraintViolation. The three listed constants share their names on both sides,
   * and toCoreRelationshipConstraintViolationType below undoes this mapping.
   */
  public static RelationshipConstraintViolation toRelationshipConstraintViolation(CoreRelationshipConstraintViolationType coreViolation) {
    switch(coreViolation) {
      case NONE:
        return RelationshipConstraintViolation.NONE;
      case CARDINALITY:
        return RelationshipConstraintViolation.CARDINALITY;
      case ORPHANED:
        return RelationshipConstraintViolation.ORPHANED;
      // Any other internal violation type throws instead of being reported as NONE, so an
      // unmatched value cannot pass as "no violation".
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreRelationshipConstraintViolationType " + coreViolation + " to " +
                "RelationshipConstraintViolation not supported.");
    }
  }

  /**
   * Inverse of toRelationshipConstraintViolation. NONE is a listed constant on both sides, so a
   * value meaning no violation still converts to NONE rather than reaching the default branch.
   */
  public static CoreRelationshipConstraintViolationType toCoreRelationshipConstraintViolationType(RelationshipConstraintViolation violation) {
    switch (violation) {
      case NONE:
        return CoreRelationshipConstraintViolationType.NONE;
      case CARDINALITY:
        return CoreRelationshipConstraintViolationType.CARDINALITY;
      case ORPHANED:
        return CoreRelationshipConstraintViolationType.ORPHANED;
      default:
        throw new UnsupportedOperationException(
            "Conversion from RelationshipConstraintViolation " + violation + " to " +
                "CoreRelationshipConstraintViolationType not supported.");
    }
  }

  /**
   * Converts the internal relationship role to the public one, in that direction only, for
   * DESTINATION and ORIGIN. A null role throws NullPointerException from the switch, and any other
   * constant throws UnsupportedOperationException.
   */
  public static RelationshipRole toRelationshipRole(CoreRelationshipRole role) {
    switch (role) {
      case DESTINATION:
        return RelationshipRole.DESTINATION;
      case ORIGIN:
        return RelationshipRole.ORIGIN;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreRelationshipRole " + role + " to RelationshipRole not supported.");
    }
  }

  /**
   * Maps the seven listed internal classification methods to the nested ClassBreaksRenderer enum,
   * in that direction only. Multi-word names gain underscores, so STANDARDDEVIATION becomes
   * STANDARD_DEVIATION and NATURALBREAKS becomes NATURAL_BREAKS, while QUANTILE and MANUAL keep
   * their names.
   */
  public static ClassBreaksRenderer.RendererClassificationMethod toRendererClassificationMethod(CoreRendererClassificationMethod method) {
    switch (method) {
      case DEFINEDINTERVAL:
        return ClassBreaksRenderer.RendererClassificationMethod.DEFINED_INTERVAL;
      case EQUALINTERVAL:
        return ClassBreaksRenderer.RendererClassificationMethod.EQUAL_INTERVAL;
      case GEOMETRICALINTERVAL:
        return ClassBreaksRenderer.RendererClassificationMethod.GEOMETRICAL_INTERVAL;
      case NATURALBREAKS:
        return ClassBreaksRenderer.RendererClassificationMethod.NATURAL_BREAKS;
      case QUANTILE:
        return ClassBreaksRenderer.RendererClassificationMethod.QUANTILE;
      case STANDARDDEVIATION:
        return ClassBreaksRenderer.RendererClassificationMethod.STANDARD_DEVIATION;
      case MANUAL:
        return ClassBreaksRenderer.RendererClassificationMethod.MANUAL;
      // Only an internal classification method outside the seven cases above lands here. The
      // message names both enum types so the failing direction is clear.
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreRendererClassificationMethod " + method
                + " to ClassBreaksRenderer.RendererClassificationMethod not supported.");
    }
  }

  /**
   * Converts the internal normalization type to ClassBreaksRenderer.NormalizationType. It is the
   * inverse of toCoreRendererNormalizationType, so a round trip of BY_FIELD, BY_LOG,
   * BY_PERCENT_OF_TOTAL or NONE returns the starting constant.
   */
  public static ClassBreaksRenderer.NormalizationType toRendererNormalizationType(CoreRendererNormalizationType normalization) {
    switch (normalization) {
      case BYFIELD:
        return ClassBreaksRenderer.NormalizationType.BY_FIELD;
      case BYLOG:
        return ClassBreaksRenderer.NormalizationType.BY_LOG;
      case BYPERCENTOFTOTAL:
        return ClassBreaksRenderer.NormalizationType.BY_PERCENT_OF_TOTAL;
      case NONE:
        return ClassBreaksRenderer.NormalizationType.NONE;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreRendererNormalizationType " + normalization
                + " to ClassBreaksRenderer.NormalizationType not supported.");
    }
  }

  /**
   * Public-to-internal counterpart of toRendererNormalizationType; for example,
   * BY_PERCENT_OF_TOTAL becomes BYPERCENTOFTOTAL and NONE stays NONE. When a normalization type is
   * added, both switches need the new case, or conversion will throw in one direction.
   */
  public static CoreRendererNormalizationType toCoreRendererNormalizationType(ClassBreaksRenderer.NormalizationType type) {
    switch (type) {
      case BY_FIELD:
        return CoreRendererNormalizationType.BYFIELD;
      case BY_LOG:
        return CoreRendererNormalizationType.BYLOG;
      case BY_PERCENT_OF_TOTAL:
        return CoreRendererNormalizationType.BYPERCENTOFTOTAL;
      case NONE:
        return CoreRendererNormalizationType.NONE;
      // Thrown for any NormalizationType constant with no case above. The message carries the
      // unmatched constant and both enum names to show which direction failed.
      default:
        throw new UnsupportedOperationException(
            "Conversion from ClassBreaksRenderer.NormalizationType " + type + " to " +
                "CoreRendererNormalizationType not supported.");
    }
  }
}
