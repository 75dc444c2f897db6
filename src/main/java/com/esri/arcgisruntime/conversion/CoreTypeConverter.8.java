/*
 * Translates enum values between the public popup and portal types and their core counterparts in
 * the jni package, with one static method per direction. Each method is a single switch over its
 * argument that returns the constant paired with the matched case. The methods share no state and
 * need no call order. String field options and portal access each convert in both directions with
 * the same pairs, so a value converted there and back gives the starting constant. An argument
 * with no case reaches a default that throws UnsupportedOperationException naming the value, and a
 * null argument throws NullPointerException from the switch itself.
 */
package com.esri.arcgisruntime.conversion;

import com.esri.arcgisruntime.internal.jni.CorePopupMediaType;
import com.esri.arcgisruntime.internal.jni.CorePopupStringFieldOption;
import com.esri.arcgisruntime.internal.jni.CorePortalAccess;
import com.esri.arcgisruntime.internal.jni.CorePortalItemType;
import com.esri.arcgisruntime.mapping.popup.PopupField;
import com.esri.arcgisruntime.mapping.popup.PopupMedia;
import com.esri.arcgisruntime.portal.PortalItem;

// Conversion methods between popup and portal enum types and their core counterparts.
public final class CoreTypeConverter {

  /**
   * Converts from PopupMedia.Type to CorePopupMediaType.
   * Accepted values include ANY type defined in PopupMedia.Type.
   *
   * @param popupMediaType PopupMedia.Type to convert.
   * @return CorePopupMediaType result.
   */
  public static CorePopupMediaType toCorePopupMediaType(PopupMedia.Type popupMediaType) {
    // Switching on a null enum reference throws NullPointerException before any case is tried, so
    // callers must pass a non-null type. The core names run words together (BARCHART) while the
    // public names split them (BAR_CHART), so each pair is written out by hand rather than looked
    // up by name.
    switch (popupMediaType) {
      // For example, PopupMedia.Type.IMAGE matches here and returns CorePopupMediaType.IMAGE. Only
      // the image and unknown constants are spelled the same on both sides.
      case IMAGE:
        return CorePopupMediaType.IMAGE;

      case BAR_CHART:
        return CorePopupMediaType.BARCHART;

      case COLUMN_CHART:
        return CorePopupMediaType.COLUMNCHART;

      case LINE_CHART:
        return CorePopupMediaType.LINECHART;

      case PIE_CHART:
        return CorePopupMediaType.PIECHART;

      // UNKNOWN has its own pair, so it converts like any other value instead of reaching the
      // default and throwing.
      case UNKNOWN:
        return CorePopupMediaType.UNKNOWN;

      // Reached by any PopupMedia.Type constant without a case above. The message includes the
      // constant's toString, so the failing value appears in the exception. A constant added to
      // PopupMedia.Type needs a matching case here, or converting it throws.
      default:
        throw new UnsupportedOperationException("Conversion from PopupMedia.Type " + popupMediaType + " to " +
            "CorePopupMediaType not supported.");
    }
  }

  /**
   * Converts from CorePopupStringFieldOption to PopupField.StringFieldOption.
   * Accepted values include ANY type defined in CorePopupStringFieldOption.
   *
   * @param corePopupStringFieldOption CorePopupStringFieldOption to convert.
   * @return PopupField.StringFieldOption result.
   */
  public static PopupField.StringFieldOption toPopupStringFieldOption(
      CorePopupStringFieldOption corePopupStringFieldOption) {
    // Inverse of toCoreStringFieldOption below: both methods list the same four pairs, so
    // SINGLELINE becomes SINGLE_LINE here and SINGLE_LINE becomes SINGLELINE there. Changing a
    // pair in one method without the other breaks that round trip. A null argument throws
    // NullPointerException at this switch.
    switch (corePopupStringFieldOption) {
      case SINGLELINE:
        return PopupField.StringFieldOption.SINGLE_LINE;

      case MULTILINE:
        return PopupField.StringFieldOption.MULTI_LINE;

      case RICHTEXT:
        return PopupField.StringFieldOption.RICH_TEXT;

      // UNKNOWN is paired explicitly, so it converts instead of being rejected by the default.
      case UNKNOWN:
        return PopupField.StringFieldOption.UNKNOWN;

      // The method either returns one of the four constants above or throws here, so callers never
      // receive null from it. The message carries the unmatched constant's toString.
      default:
        throw new UnsupportedOperationException("Conversion from CorePopupStringFieldOption "
            + corePopupStringFieldOption + " to PopupField.StringFieldOption not supported.");
    }
  }

  /**
   * Converts from PopupField.StringFieldOption to CorePopupStringFieldOption.
   * Accepted values include ANY type defined in PopupField.StringFieldOption.
   *
   * @param popupStringFieldOption PopupField.StringFieldOption to convert.
   * @return CorePopupStringFieldOption result.
   */
  public static CorePopupStringFieldOption toCoreStringFieldOption(
      PopupField.StringFieldOption popupStringFieldOption) {
    // Mirror of toPopupStringFieldOption with the same four pairs reversed. For example, RICH_TEXT
    // matches below and returns RICHTEXT, which toPopupStringFieldOption turns back into
    // RICH_TEXT.
    switch (popupStringFieldOption) {
      case SINGLE_LINE:
        return CorePopupStringFieldOption.SINGLELINE;

      case MULTI_LINE:
        return CorePopupStringFieldOption.MULTILINE;

      case RICH_TEXT:
        return CorePopupStringFieldOption.RICHTEXT;

      case UNKNOWN:
        return CorePopupStringFieldOption.UNKNOWN;

      // Any PopupField.StringFieldOption constant without a case above ends here with
      // UnsupportedOperationException rather than a null result.
      default:
        throw new UnsupportedOperationException("Conversion from PopupField.StringFieldOption "
            + popupStringFieldOption + " to CorePopupStringFieldOption not supported.");
    }
  }

  /**
   * Converts from CorePortalAccess to PortalItem.Access.
   * Accepted values include ANY type defined in CorePortalAccess.
   *
   * @param coreAccess CorePortalAccess to convert.
   * @return PortalItem.Access result.
   */
  public static PortalItem.Access toPortalAccess(CorePortalAccess coreAccess) {
    // Both enums use the same five constant names, yet the mapping is still spelled out case by
    // case. It is kept identical to toCorePortalAccess below. For example,
    // CorePortalAccess.ORGANIZATION returns PortalItem.Access.ORGANIZATION, which
    // toCorePortalAccess turns back into ORGANIZATION. A null argument throws NullPointerException
    // here.
    switch (coreAccess) {
      // UNKNOWN is listed like the other values, so it is returned rather than rejected.
      case UNKNOWN:
        return PortalItem.Access.UNKNOWN;

      case ORGANIZATION:
        return PortalItem.Access.ORGANIZATION;

      case PRIVATE:
        return PortalItem.Access.PRIVATE;

      case PUBLIC:
        return PortalItem.Access.PUBLIC;

      case SHARED:
        return PortalItem.Access.SHARED;

      // Reached by any CorePortalAccess constant other than the five cases above. The message
      // names that constant.
      default:
        throw new UnsupportedOperationException("Conversion from CorePortalAccess " + coreAccess + " to " +
            "PortalItem.Access not supported.");
    }
  }

  /**
   * Converts from PortalItem.Access to CorePortalAccess.
   * Accepted values include ANY type defined in PortalItem.Access.
   *
   * @param portalAccess PortalItem.Access to convert.
   * @return CorePortalAccess result.
   */
  public static CorePortalAccess toCorePortalAccess(PortalItem.Access portalAccess) {
    // Reverse of toPortalAccess with the same five pairs. A change to one method's pairs must be
    // matched in the other to keep round trips exact.
    switch (portalAccess) {
      case UNKNOWN:
        return CorePortalAccess.UNKNOWN;

      case ORGANIZATION:
        return CorePortalAccess.ORGANIZATION;

      case PRIVATE:
        return CorePortalAccess.PRIVATE;

      case PUBLIC:
        return CorePortalAccess.PUBLIC;

      case SHARED:
        return CorePortalAccess.SHARED;

      // Any PortalItem.Access constant other than the five cases above throws here, so the method
      // never returns null.
      default:
        throw new UnsupportedOperationException("Conversion from PortalItem.Access " + portalAccess + " to " +
            "CorePortalAccess not supported.");
    }
  }

  /**
   * Converts from CorePortalItemType to PortalItem.Type.
   * Accepted values include ANY type defined in CorePortalItemType.
   *
   * @param coreType CorePortalItemType to convert.
   * @return PortalItem.Type result.
   */
  public static PortalItem.Type toPortalItemType(CorePortalItemType coreType) {
    // Each core item type returns the public constant spelled with underscores between its words.
    // Underscore placement is not uniform (WEBMAP stays one word while WEBSCENE becomes WEB_SCENE,
    // and most add-ins end in ADD_IN), so the public name cannot be computed from the core name,
    // and every pair is listed. A null argument throws NullPointerException before any case is
    // tried.
    switch (coreType) {
      // UNKNOWN is mapped like any other value, so an item whose core type is UNKNOWN still
      // converts instead of reaching the default.
      case UNKNOWN:
        return PortalItem.Type.UNKNOWN;

      // ARCGISPROADDIN splits into four words, ARCGIS_PRO_ADD_IN, which shows that the split
      // follows the words, not a fixed rule.
      case ARCGISPROADDIN:
        return PortalItem.Type.ARCGIS_PRO_ADD_IN;

      case ARCPADPACKAGE:
        return PortalItem.Type.ARCPAD_PACKAGE;

      case CADDRAWING:
        return PortalItem.Type.CAD_DRAWING;

      case CSV:
        return PortalItem.Type.CSV;

      case CITYENGINEWEBSCENE:
        return PortalItem.Type.CITY_ENGINE_WEB_SCENE;

      case CODEATTACHMENT:
        return PortalItem.Type.CODE_ATTACHMENT;

      case CODESAMPLE:
        return PortalItem.Type.CODE_SAMPLE;

      case COLORSET:
        return PortalItem.Type.COLOR_SET;

      case DESKTOPADDIN:
        return PortalItem.Type.DESKTOP_ADD_IN;

      case DESKTOPAPPLICATION:
        return PortalItem.Type.DESKTOP_APPLICATION;

      case DESKTOPAPPLICATIONTEMPLATE:
        return PortalItem.Type.DESKTOP_APPLICATION_TEMPLATE;

      case DESKTOPSTYLE:
        return PortalItem.Type.DESKTOP_STYLE;

      case DOCUMENTLINK:
        return PortalItem.Type.DOCUMENT_LINK;

      case EXPLORERADDIN:
        return PortalItem.Type.EXPLORER_ADD_IN;

      case EXPLORERLAYER:
        return PortalItem.Type.EXPLORER_LAYER;

      case EXPLORERMAP:
        return PortalItem.Type.EXPLORER_MAP;

      case FEATURECOLLECTION:
        return PortalItem.Type.FEATURE_COLLECTION;

      case FEATURECOLLECTIONTEMPLATE:
        return PortalItem.Type.FEATURE_COLLECTION_TEMPLATE;

      case FEATURESERVICE:
        return PortalItem.Type.FEATURE_SERVICE;

      case FILEGEODATABASE:
        return PortalItem.Type.FILE_GEODATABASE;

      case FORM:
        return PortalItem.Type.FORM;

      case GEOCODINGSERVICE:
        return PortalItem.Type.GEOCODING_SERVICE;

      case GEODATASERVICE:
        return PortalItem.Type.GEODATA_SERVICE;

      case GEOMETRYSERVICE:
        return PortalItem.Type.GEOMETRY_SERVICE;

      case GEOPROCESSINGPACKAGE:
        return PortalItem.Type.GEOPROCESSING_PACKAGE;

      case GEOPROCESSINGPACKAGEPROVERSION:
        return PortalItem.Type.GEOPROCESSING_PACKAGE_PRO_VERSION;

      case GEOPROCESSINGSAMPLE:
        return PortalItem.Type.GEOPROCESSING_SAMPLE;

      case GEOPROCESSINGSERVICE:
        return PortalItem.Type.GEOPROCESSING_SERVICE;

      case GLOBEDOCUMENT:
        return PortalItem.Type.GLOBE_DOCUMENT;

      case GLOBESERVICE:
        return PortalItem.Type.GLOBE_SERVICE;

      case IMAGE:
        return PortalItem.Type.IMAGE;

      case IMAGECOLLECTION:
        return PortalItem.Type.IMAGE_COLLECTION;

      case IMAGESERVICE:
        return PortalItem.Type.IMAGE_SERVICE;

      case INSIGHTSMODEL:
        return PortalItem.Type.INSIGHTS_MODEL;

      case INSIGHTSPAGE:
        return PortalItem.Type.INSIGHTS_PAGE;

      case INSIGHTSWORKBOOK:
        return PortalItem.Type.INSIGHTS_WORKBOOK;

      case IWORKKEYNOTE:
        return PortalItem.Type.IWORK_KEYNOTE;

      case IWORKNUMBERS:
        return PortalItem.Type.IWORK_NUMBERS;

      case IWORKPAGES:
        return PortalItem.Type.IWORK_PAGES;

      case KML:
        return PortalItem.Type.KML;

      case KMLCOLLECTION:
        return PortalItem.Type.KML_COLLECTION;

      case LAYER:
        return PortalItem.Type.LAYER;

      case LAYERPACKAGE:
        return PortalItem.Type.LAYER_PACKAGE;

      case LAYOUT:
        return PortalItem.Type.LAYOUT;

      case LOCATORPACKAGE:
        return PortalItem.Type.LOCATOR_PACKAGE;

      case MAPDOCUMENT:
        return PortalItem.Type.MAP_DOCUMENT;

      case MAPPACKAGE:
        return PortalItem.Type.MAP_PACKAGE;

      case MAPSERVICE:
        return PortalItem.Type.MAP_SERVICE;

      case MAPTEMPLATE:
        return PortalItem.Type.MAP_TEMPLATE;

      case MICROSOFTEXCEL:
        return PortalItem.Type.MICROSOFT_EXCEL;

      case MICROSOFTPOWERPOINT:
        return PortalItem.Type.MICROSOFT_POWERPOINT;

      case MICROSOFTWORD:
        return PortalItem.Type.MICROSOFT_WORD;

      case MOBILEAPPLICATION:
        return PortalItem.Type.MOBILE_APPLICATION;

      case MOBILEBASEMAPPACKAGE:
        return PortalItem.Type.MOBILE_BASEMAP_PACKAGE;

      case MOBILEMAPPACKAGE:
        return PortalItem.Type.MOBILE_MAP_PACKAGE;

      case NATIVEAPPLICATION:
        return PortalItem.Type.NATIVE_APPLICATION;

      case NATIVEAPPLICATIONINSTALLER:
        return PortalItem.Type.NATIVE_APPLICATION_INSTALLER;

      case NATIVEAPPLICATIONTEMPLATE:
        return PortalItem.Type.NATIVE_APPLICATION_TEMPLATE;

      // NETCDF becomes NET_CDF, with the underscore inside the acronym.
      case NETCDF:
        return PortalItem.Type.NET_CDF;

      case NETWORKANALYSISSERVICE:
        return PortalItem.Type.NETWORK_ANALYSIS_SERVICE;

      case OPERATIONVIEW:
        return PortalItem.Type.OPERATION_VIEW;

      // This public name ends in ADDIN with no underscore, unlike DESKTOP_ADD_IN and
      // EXPLORER_ADD_IN above, so copy the name exactly when matching this case.
      case OPERATIONSDASHBOARDADDIN:
        return PortalItem.Type.OPERATIONS_DASHBOARD_ADDIN;

      case OPERATIONSDASHBOARDEXTENSION:
        return PortalItem.Type.OPERATIONS_DASHBOARD_EXTENSION;

      case PDF:
        return PortalItem.Type.PDF;

      case PROJECTPACKAGE:
        return PortalItem.Type.PROJECT_PACKAGE;

      case PROJECTTEMPLATE:
        return PortalItem.Type.PROJECT_TEMPLATE;

      case PROMAP:
        return PortalItem.Type.PRO_MAP;

      case PUBLISHEDMAP:
        return PortalItem.Type.PUBLISHED_MAP;

      case RASTERFUNCTIONTEMPLATE:
        return PortalItem.Type.RASTER_FUNCTION_TEMPLATE;

      case RELATIONALDATABASECONNECTION:
        return PortalItem.Type.RELATIONAL_DATABASE_CONNECTION;

      case REPORTTEMPLATE:
        return PortalItem.Type.REPORT_TEMPLATE;

      case RULEPACKAGE:
        return PortalItem.Type.RULE_PACKAGE;

      case SCENEDOCUMENT:
        return PortalItem.Type.SCENE_DOCUMENT;

      case SCENEPACKAGE:
        return PortalItem.Type.SCENE_PACKAGE;

      case SCENESERVICE:
        return PortalItem.Type.SCENE_SERVICE;

      case SERVICEDEFINITION:
        return PortalItem.Type.SERVICE_DEFINITION;

      case SHAPEFILE:
        return PortalItem.Type.SHAPEFILE;

      case STATISTICALDATACOLLECTION:
        return PortalItem.Type.STATISTICAL_DATA_COLLECTION;

      case SYMBOLSET:
        return PortalItem.Type.SYMBOL_SET;

      case TASKFILE:
        return PortalItem.Type.TASK_FILE;

      case TILEPACKAGE:
        return PortalItem.Type.TILE_PACKAGE;

      case VECTORTILEPACKAGE:
        return PortalItem.Type.VECTOR_TILE_PACKAGE;

      case VECTORTILESERVICE:
        return PortalItem.Type.VECTOR_TILE_SERVICE;

      case VISIODOCUMENT:
        return PortalItem.Type.VISIO_DOCUMENT;

      // The digits become their own word here (VR_360_EXPERIENCE), while SURVEY123ADDIN further
      // down keeps its digits attached as SURVEY123_ADD_IN.
      case VR360EXPERIENCE:
        return PortalItem.Type.VR_360_EXPERIENCE;

      case WFS:
        return PortalItem.Type.WFS;

      case WMS:
        return PortalItem.Type.WMS;

      case WMTS:
        return PortalItem.Type.WMTS;

      // WEBMAP stays one word on the public side, while WEBSCENE below becomes WEB_SCENE.
      case WEBMAP:
        return PortalItem.Type.WEBMAP;

      case WEBMAPPINGAPPLICATION:
        return PortalItem.Type.WEB_MAPPING_APPLICATION;

      case WEBSCENE:
        return PortalItem.Type.WEB_SCENE;

      case WINDOWSMOBILEPACKAGE:
        return PortalItem.Type.WINDOWS_MOBILE_PACKAGE;

      case WORKFLOWMANAGERPACKAGE:
        return PortalItem.Type.WORKFLOW_MANAGER_PACKAGE;

      case WORKFLOWMANAGERSERVICE:
        return PortalItem.Type.WORKFLOW_MANAGER_SERVICE;

      case WORKFORCEPROJECT:
        return PortalItem.Type.WORKFORCE_PROJECT;

      // From this case on, the labels no longer follow alphabetical order. Search the whole switch
      // before adding a type, because a second case with the same label fails to compile.
      case SQLITEGEODATABASE:
        return PortalItem.Type.SQLITE_GEODATABASE;

      case MAPAREA:
        return PortalItem.Type.MAP_AREA;

      case HUBINITIATIVE:
        return PortalItem.Type.HUB_INITIATIVE;

      case HUBSITEAPPLICATION:
        return PortalItem.Type.HUB_SITE_APPLICATION;

      case HUBPAGE:
        return PortalItem.Type.HUB_PAGE;

      case APPBUILDEREXTENSION:
        return PortalItem.Type.APP_BUILDER_EXTENSION;

      case APPBUILDERWIDGETPACKAGE:
        return PortalItem.Type.APP_BUILDER_WIDGET_PACKAGE;

      case DASHBOARD:
        return PortalItem.Type.DASHBOARD;

      case ARCGISPROCONFIGURATION:
        return PortalItem.Type.ARCGIS_PRO_CONFIGURATION;

      case CONTENTCATEGORYSET:
        return PortalItem.Type.CONTENT_CATEGORY_SET;

      case INSIGHTSTHEME:
        return PortalItem.Type.INSIGHTS_THEME;

      case MOBILESCENEPACKAGE:
        return PortalItem.Type.MOBILE_SCENE_PACKAGE;

      case ORIENTEDIMAGERYCATALOG:
        return PortalItem.Type.ORIENTED_IMAGERY_CATALOG;

      case ORTHOMAPPINGPROJECT:
        return PortalItem.Type.ORTHO_MAPPING_PROJECT;

      case ORTHOMAPPINGTEMPLATE:
        return PortalItem.Type.ORTHO_MAPPING_TEMPLATE;

      case SOLUTION:
        return PortalItem.Type.SOLUTION;

      case BUILDINGSCENELAYER:
        return PortalItem.Type.BUILDING_SCENE_LAYER;

      case COMPACTTILEPACKAGE:
        return PortalItem.Type.COMPACT_TILE_PACKAGE;

      case DATASTORE:
        return PortalItem.Type.DATA_STORE;

      case DEEPLEARNINGPACKAGE:
        return PortalItem.Type.DEEP_LEARNING_PACKAGE;

      case EXCALIBURIMAGERYPROJECT:
        return PortalItem.Type.EXCALIBUR_IMAGERY_PROJECT;

      case GEOPACKAGE:
        return PortalItem.Type.GEOPACKAGE;

      case MISSION:
        return PortalItem.Type.MISSION;

      case SITEAPPLICATION:
        return PortalItem.Type.SITE_APPLICATION;

      case SITEPAGE:
        return PortalItem.Type.SITE_PAGE;

      case BIGDATAANALYTIC:
        return PortalItem.Type.BIG_DATA_ANALYTIC;

      case FEED:
        return PortalItem.Type.FEED;

      case REALTIMEANALYTIC:
        return PortalItem.Type.REAL_TIME_ANALYTIC;

      case PROREPORT:
        return PortalItem.Type.PRO_REPORT;

      case QUICKCAPTUREPROJECT:
        return PortalItem.Type.QUICK_CAPTURE_PROJECT;

      case SURVEY123ADDIN:
        return PortalItem.Type.SURVEY123_ADD_IN;

      case URBANMODEL:
        return PortalItem.Type.URBAN_MODEL;

      case WEBEXPERIENCE:
        return PortalItem.Type.WEB_EXPERIENCE;

      case WEBEXPERIENCETEMPLATE:
        return PortalItem.Type.WEB_EXPERIENCE_TEMPLATE;

      case STORYMAP:
        return PortalItem.Type.STORY_MAP;

      case WORKFLOW:
        return PortalItem.Type.WORKFLOW;

      case INSIGHTSSCRIPT:
        return PortalItem.Type.INSIGHTS_SCRIPT;

      case KERNELGATEWAYCONNECTION:
        return PortalItem.Type.KERNEL_GATEWAY_CONNECTION;

      case KNOWLEDGEGRAPH:
        return PortalItem.Type.KNOWLEDGE_GRAPH;

      case LINKCHART:
        return PortalItem.Type.LINK_CHART;

      case STYLE:
        return PortalItem.Type.STYLE;

      case ADMINISTRATIVEREPORT:
        return PortalItem.Type.ADMINISTRATIVE_REPORT;

      case EXPORTPACKAGE:
        return PortalItem.Type.EXPORT_PACKAGE;

      // GEOJSON becomes GEO_JSON, splitting the acronym, while GEOPACKAGE above stays as one word.
      case GEOJSON:
        return PortalItem.Type.GEO_JSON;

      case GML:
        return PortalItem.Type.GML;

      case HUBEVENT:
        return PortalItem.Type.HUB_EVENT;

      case HUBINITIATIVETEMPLATE:
        return PortalItem.Type.HUB_INITIATIVE_TEMPLATE;

      case STORYMAPTHEME:
        return PortalItem.Type.STORY_MAP_THEME;

      case WEBAPPBUILDERWIDGET:
        return PortalItem.Type.WEB_APP_BUILDER_WIDGET;

      case EARTHCONFIGURATION:
        return PortalItem.Type.EARTH_CONFIGURATION;

      // OGCFEATURESERVER becomes OGC_FEATURE_SERVER and is the last explicit pair. Any other core
      // type falls to the default below.
      case OGCFEATURESERVER:
        return PortalItem.Type.OGC_FEATURE_SERVER;

      // Reached by any CorePortalItemType constant without a case above. It throws
      // UnsupportedOperationException with that constant in the message rather than returning
      // UNKNOWN, so a newly added core type needs its own case here.
      default:
        throw new UnsupportedOperationException("Conversion from CorePortalItemType " + coreType + " to " +
            "PortalItem.Type not supported.");
    }
  }
}
