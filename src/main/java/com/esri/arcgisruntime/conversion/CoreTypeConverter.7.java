/*
 * Maps enum values one to one between the public API types and the internal jni Core types, with
 * one method for each direction of each enum pair. Each method switches on its single argument and
 * returns the constant of the other type with the same words. Core names run the words together
 * and public names separate them with underscores. When no case matches, the method throws
 * UnsupportedOperationException naming both types. The class holds no fields, so calls share no
 * state and need no order. Paired from/to methods undo each other for every constant they list,
 * while some enums are converted in one direction only.
 */
package com.esri.arcgisruntime.conversion;
import com.esri.arcgisruntime.arcgisservices.PixelType;
import com.esri.arcgisruntime.internal.jni.CorePopupDateFormat;
import com.esri.arcgisruntime.internal.jni.CorePopupExpressionReturnType;
import com.esri.arcgisruntime.internal.jni.CoreMapServiceImageFormat;
import com.esri.arcgisruntime.internal.jni.CorePopupMediaType;
import com.esri.arcgisruntime.internal.jni.CoreMosaicMethod;
import com.esri.arcgisruntime.internal.jni.CoreMosaicOperation;
import com.esri.arcgisruntime.internal.jni.CoreNMEAAccuracyType;
import com.esri.arcgisruntime.internal.jni.CoreNMEAFixType;
import com.esri.arcgisruntime.internal.jni.CoreNMEAGNSSSystem;
import com.esri.arcgisruntime.internal.jni.CoreNavigationConstraint;
import com.esri.arcgisruntime.internal.jni.CoreNetworkDirectionsSupport;
import com.esri.arcgisruntime.internal.jni.CoreNoDataTileBehavior;
import com.esri.arcgisruntime.internal.jni.CoreOGCAxisOrder;
import com.esri.arcgisruntime.internal.jni.CoreOfflineMapParametersType;
import com.esri.arcgisruntime.internal.jni.CoreOfflineUpdateAvailability;
import com.esri.arcgisruntime.internal.jni.CoreOnlineOnlyServicesOption;
import com.esri.arcgisruntime.internal.jni.CorePansharpenType;
import com.esri.arcgisruntime.internal.jni.CorePixelType;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ImageTiledLayer;
import com.esri.arcgisruntime.location.NmeaAccuracyType;
import com.esri.arcgisruntime.location.NmeaFixType;
import com.esri.arcgisruntime.location.NmeaGnssSystem;
import com.esri.arcgisruntime.mapping.NavigationConstraint;
import com.esri.arcgisruntime.mapping.popup.PopupExpression;
import com.esri.arcgisruntime.mapping.popup.PopupFieldFormat;
import com.esri.arcgisruntime.mapping.popup.PopupMedia;
import com.esri.arcgisruntime.ogc.wfs.OgcAxisOrder;
import com.esri.arcgisruntime.raster.MosaicMethod;
import com.esri.arcgisruntime.raster.MosaicOperation;
import com.esri.arcgisruntime.raster.RGBRenderer;
import com.esri.arcgisruntime.tasks.networkanalysis.NetworkDirectionsSupport;
import com.esri.arcgisruntime.tasks.offlinemap.GenerateOfflineMapParameters;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineMapParametersKey;
import com.esri.arcgisruntime.tasks.offlinemap.OfflineUpdateAvailability;

// Static methods that convert between public API enum values and their core counterparts,
// throwing for unmapped values.
public final class CoreTypeConverter {
  
  /**
   * Converts a layer image format to its core value. JPG_PNG becomes JPGPNG and the other ten
   * names carry over unchanged. A null argument fails with NullPointerException at the switch
   * itself, because Java throws when switching on a null enum, so the descriptive exception below
   * is never reached for null.
   */
  public static CoreMapServiceImageFormat toCoreImageFormat(ArcGISMapImageLayer.ImageFormat imageFormat) {
    switch (imageFormat) {
      case DEFAULT: return CoreMapServiceImageFormat.DEFAULT;
      case PNG: return CoreMapServiceImageFormat.PNG;
      case PNG8: return CoreMapServiceImageFormat.PNG8;
      case PNG24: return CoreMapServiceImageFormat.PNG24;
      case PNG32: return CoreMapServiceImageFormat.PNG32;
      case JPG: return CoreMapServiceImageFormat.JPG;
      case JPG_PNG: return CoreMapServiceImageFormat.JPGPNG;
      case BMP: return CoreMapServiceImageFormat.BMP;
      case GIF: return CoreMapServiceImageFormat.GIF;
      case TIFF: return CoreMapServiceImageFormat.TIFF;
      case UNKNOWN: return CoreMapServiceImageFormat.UNKNOWN;
      // The default case only leaves the switch, so any constant without a case above ends at the
      // throw below. The other methods reach the same throw by falling out of a switch that has no
      // default.
      default: break;
    }
    // The message places the unmatched value's toString between the source and target type names,
    // so a failure report shows which constant needs a case.
    throw new UnsupportedOperationException("Conversion from ArcGISMapImageLayer.ImageFormat " + imageFormat + " to CoreMapServiceImageFormat not supported.");
  }

  /**
   * Converts core to public for eight mosaic methods. LOCKRASTER becomes LOCK_RASTER and the other
   * seven names are identical. Matching is by name in each case, not by ordinal, so reordering
   * either enum's constants does not change the result.
   */
  public static MosaicMethod fromCoreMosaicMethod(CoreMosaicMethod coreMosaicMethod) {
    switch (coreMosaicMethod) {
      case NONE: return MosaicMethod.NONE;
      case CENTER: return MosaicMethod.CENTER;
      case NORTHWEST: return MosaicMethod.NORTHWEST;
      case NADIR: return MosaicMethod.NADIR;
      case VIEWPOINT: return MosaicMethod.VIEWPOINT;
      case ATTRIBUTE: return MosaicMethod.ATTRIBUTE;
      case LOCKRASTER: return MosaicMethod.LOCK_RASTER;
      case SEAMLINE: return MosaicMethod.SEAMLINE;
    }
    // A core constant missing from the eight cases leaves the switch and lands here, so an added
    // core value fails loudly instead of returning null.
    throw new UnsupportedOperationException("Conversion from CoreMosaicMethod " + coreMosaicMethod + " to MosaicMethod not supported.");
  }

  /**
   * Undoes fromCoreMosaicMethod: LOCK_RASTER goes back to LOCKRASTER. For example,
   * toCoreMosaicMethod(fromCoreMosaicMethod(CoreMosaicMethod.LOCKRASTER)) yields
   * CoreMosaicMethod.LOCKRASTER again.
   */
  public static CoreMosaicMethod toCoreMosaicMethod(MosaicMethod mosaicMethod) {
    switch (mosaicMethod) {
      case NONE: return CoreMosaicMethod.NONE;
      case CENTER: return CoreMosaicMethod.CENTER;
      case NORTHWEST: return CoreMosaicMethod.NORTHWEST;
      case NADIR: return CoreMosaicMethod.NADIR;
      case VIEWPOINT: return CoreMosaicMethod.VIEWPOINT;
      case ATTRIBUTE: return CoreMosaicMethod.ATTRIBUTE;
      case LOCK_RASTER: return CoreMosaicMethod.LOCKRASTER;
      case SEAMLINE: return CoreMosaicMethod.SEAMLINE;
    }
    throw new UnsupportedOperationException("Conversion from MosaicMethod " + mosaicMethod + " to CoreMosaicMethod not supported.");
  }

  /**
   * Converts seven mosaic operations whose names are identical on both sides, for example
   * CoreMosaicOperation.BLEND to MosaicOperation.BLEND.
   */
  public static MosaicOperation fromCoreMosaicOperation(CoreMosaicOperation coreMosaicOperation) {
    switch (coreMosaicOperation) {
      case FIRST: return MosaicOperation.FIRST;
      case LAST: return MosaicOperation.LAST;
      case MIN: return MosaicOperation.MIN;
      case MAX: return MosaicOperation.MAX;
      case MEAN: return MosaicOperation.MEAN;
      case BLEND: return MosaicOperation.BLEND;
      case SUM: return MosaicOperation.SUM;
    }
    throw new UnsupportedOperationException("Conversion from CoreMosaicOperation " + coreMosaicOperation + " to MosaicOperation not supported.");
  }

  /**
   * Mirror of fromCoreMosaicOperation over the same seven constants. A MosaicOperation constant
   * without a case here makes this method throw rather than return null.
   */
  public static CoreMosaicOperation toCoreMosaicOperation(MosaicOperation mosaicOperation) {
    switch (mosaicOperation) {
      case FIRST: return CoreMosaicOperation.FIRST;
      case LAST: return CoreMosaicOperation.LAST;
      case MIN: return CoreMosaicOperation.MIN;
      case MAX: return CoreMosaicOperation.MAX;
      case MEAN: return CoreMosaicOperation.MEAN;
      case BLEND: return CoreMosaicOperation.BLEND;
      case SUM: return CoreMosaicOperation.SUM;
    }
    throw new UnsupportedOperationException("Conversion from MosaicOperation " + mosaicOperation + " to CoreMosaicOperation not supported.");
  }

  /**
   * Converts core to public for the three NMEA accuracy types GST, GSA and GGA, keeping each name.
   * No public-to-core method for this enum appears in this class.
   */
  public static NmeaAccuracyType fromCoreNmeaAccuracyType(CoreNMEAAccuracyType coreNMEAAccuracyType) {
    switch (coreNMEAAccuracyType) {
      case GST: return NmeaAccuracyType.GST;
      case GSA: return NmeaAccuracyType.GSA;
      case GGA: return NmeaAccuracyType.GGA;
    }
    throw new UnsupportedOperationException("Conversion from CoreNMEAAccuracyType " + coreNMEAAccuracyType + " to NmeaAccuracyType not supported.");
  }

  /**
   * Converts core to public for nine fix types with identical names, for example
   * CoreNMEAFixType.RTK to NmeaFixType.RTK. INVALID is an ordinary case here: it is returned as
   * NmeaFixType.INVALID, not rejected.
   */
  public static NmeaFixType fromCoreNmeaFixType(CoreNMEAFixType coreNMEAFixType) {
    switch (coreNMEAFixType) {
      case INVALID: return NmeaFixType.INVALID;
      case STANDARD: return NmeaFixType.STANDARD;
      case DGPS: return NmeaFixType.DGPS;
      case PPS: return NmeaFixType.PPS;
      case RTK: return NmeaFixType.RTK;
      case FRTK: return NmeaFixType.FRTK;
      case ESTIMATED: return NmeaFixType.ESTIMATED;
      case MANUAL: return NmeaFixType.MANUAL;
      case SIMULATION: return NmeaFixType.SIMULATION;
    }
    throw new UnsupportedOperationException("Conversion from CoreNMEAFixType " + coreNMEAFixType + " to NmeaFixType not supported.");
  }

  /**
   * Converts core to public for seven GNSS systems. UNKNOWN is a mapped value returned like the
   * others, so only a constant absent from these seven cases throws.
   */
  public static NmeaGnssSystem fromCoreNmeaGnssSystem(CoreNMEAGNSSSystem coreNMEAGNSSSystem) {
    switch (coreNMEAGNSSSystem) {
      case UNKNOWN: return NmeaGnssSystem.UNKNOWN;
      case GPS: return NmeaGnssSystem.GPS;
      case GLONASS: return NmeaGnssSystem.GLONASS;
      case GALILEO: return NmeaGnssSystem.GALILEO;
      case BDS: return NmeaGnssSystem.BDS;
      case QZSS: return NmeaGnssSystem.QZSS;
      case NAVIC: return NmeaGnssSystem.NAVIC;
    }
    throw new UnsupportedOperationException("Conversion from CoreNMEAGNSSSystem " + coreNMEAGNSSSystem + " to NmeaGnssSystem not supported.");
  }

  /**
   * Converts core to public: STAYABOVE becomes STAY_ABOVE, and NONE passes through unchanged.
   */
  public static NavigationConstraint fromCoreNavigationConstraint(CoreNavigationConstraint coreNavigationConstraint) {
    switch (coreNavigationConstraint) {
      case NONE: return NavigationConstraint.NONE;
      case STAYABOVE: return NavigationConstraint.STAY_ABOVE;
    }
    throw new UnsupportedOperationException("Conversion from CoreNavigationConstraint " + coreNavigationConstraint + " to NavigationConstraint not supported.");
  }

  /**
   * Undoes fromCoreNavigationConstraint. Both directions cover the same two constants, so
   * converting there and back returns the starting value.
   */
  public static CoreNavigationConstraint toCoreNavigationConstraint(NavigationConstraint navigationConstraint) {
    switch (navigationConstraint) {
      case NONE: return CoreNavigationConstraint.NONE;
      case STAY_ABOVE: return CoreNavigationConstraint.STAYABOVE;
    }
    throw new UnsupportedOperationException("Conversion from NavigationConstraint " + navigationConstraint + " to CoreNavigationConstraint not supported.");
  }

  /**
   * Converts core to public for UNKNOWN, UNSUPPORTED and SUPPORTED, with identical names on both
   * sides. Only this direction is provided here.
   */
  public static NetworkDirectionsSupport fromCoreNetworkDirectionsSupport(CoreNetworkDirectionsSupport coreNetworkDirectionsSupport) {
    switch (coreNetworkDirectionsSupport) {
      case UNKNOWN: return NetworkDirectionsSupport.UNKNOWN;
      case UNSUPPORTED: return NetworkDirectionsSupport.UNSUPPORTED;
      case SUPPORTED: return NetworkDirectionsSupport.SUPPORTED;
    }
    throw new UnsupportedOperationException("Conversion from CoreNetworkDirectionsSupport " + coreNetworkDirectionsSupport + " to NetworkDirectionsSupport not supported.");
  }

  /**
   * Returns the enum nested in ImageTiledLayer. Its four constants, UPSAMPLE, BLANK, SHOW and
   * UNKNOWN, map by identical name.
   */
  public static ImageTiledLayer.NoDataTileBehavior fromCoreNoDataTileBehavior(CoreNoDataTileBehavior coreNoDataTileBehavior) {
    switch (coreNoDataTileBehavior) {
      case UPSAMPLE: return ImageTiledLayer.NoDataTileBehavior.UPSAMPLE;
      case BLANK: return ImageTiledLayer.NoDataTileBehavior.BLANK;
      case SHOW: return ImageTiledLayer.NoDataTileBehavior.SHOW;
      case UNKNOWN: return ImageTiledLayer.NoDataTileBehavior.UNKNOWN;
    }
    throw new UnsupportedOperationException("Conversion from CoreNoDataTileBehavior " + coreNoDataTileBehavior + " to ImageTiledLayer.NoDataTileBehavior not supported.");
  }

  /**
   * Undoes fromCoreNoDataTileBehavior over the same four constants. UNKNOWN converts to
   * CoreNoDataTileBehavior.UNKNOWN rather than being rejected.
   */
  public static CoreNoDataTileBehavior toCoreNoDataTileBehavior(ImageTiledLayer.NoDataTileBehavior noDataTileBehavior) {
    switch (noDataTileBehavior) {
      case UPSAMPLE: return CoreNoDataTileBehavior.UPSAMPLE;
      case BLANK: return CoreNoDataTileBehavior.BLANK;
      case SHOW: return CoreNoDataTileBehavior.SHOW;
      case UNKNOWN: return CoreNoDataTileBehavior.UNKNOWN;
    }
    throw new UnsupportedOperationException("Conversion from ImageTiledLayer.NoDataTileBehavior " + noDataTileBehavior + " to CoreNoDataTileBehavior not supported.");
  }

  /**
   * Converts core to public: NOSWAP becomes NO_SWAP, while AUTO and SWAP keep their names.
   */
  public static OgcAxisOrder fromCoreOgcAxisOrder(CoreOGCAxisOrder coreOGCAxisOrder) {
    switch (coreOGCAxisOrder) {
      case AUTO: return OgcAxisOrder.AUTO;
      case SWAP: return OgcAxisOrder.SWAP;
      case NOSWAP: return OgcAxisOrder.NO_SWAP;
    }
    throw new UnsupportedOperationException("Conversion from CoreOGCAxisOrder " + coreOGCAxisOrder + " to OgcAxisOrder not supported.");
  }

  /**
   * Undoes fromCoreOgcAxisOrder: NO_SWAP goes back to NOSWAP, so all three values survive a round
   * trip.
   */
  public static CoreOGCAxisOrder toCoreOgcAxisOrder(OgcAxisOrder ogcAxisOrder) {
    switch (ogcAxisOrder) {
      case AUTO: return CoreOGCAxisOrder.AUTO;
      case SWAP: return CoreOGCAxisOrder.SWAP;
      case NO_SWAP: return CoreOGCAxisOrder.NOSWAP;
    }
    throw new UnsupportedOperationException("Conversion from OgcAxisOrder " + ogcAxisOrder + " to CoreOGCAxisOrder not supported.");
  }

  /**
   * Converts core to the Type enum nested in OfflineMapParametersKey by adding underscores between
   * words. For example, GENERATEGEODATABASE becomes GENERATE_GEODATABASE and EXPORTVECTORTILES
   * becomes EXPORT_VECTOR_TILES; UNKNOWN stays UNKNOWN.
   */
  public static OfflineMapParametersKey.Type fromCoreOfflineMapParametersType(CoreOfflineMapParametersType coreOfflineMapParametersType) {
    switch (coreOfflineMapParametersType) {
      case GENERATEGEODATABASE: return OfflineMapParametersKey.Type.GENERATE_GEODATABASE;
      case EXPORTVECTORTILES: return OfflineMapParametersKey.Type.EXPORT_VECTOR_TILES;
      case EXPORTTILECACHE: return OfflineMapParametersKey.Type.EXPORT_TILE_CACHE;
      case UNKNOWN: return OfflineMapParametersKey.Type.UNKNOWN;
    }
    throw new UnsupportedOperationException("Conversion from CoreOfflineMapParametersType " + coreOfflineMapParametersType + " to OfflineMapParametersKey.Type not supported.");
  }

  /**
   * Converts core to public for three update states with identical names. NONE is returned as
   * OfflineUpdateAvailability.NONE, a real value, not as null.
   */
  public static OfflineUpdateAvailability fromCoreOfflineUpdateAvailability(CoreOfflineUpdateAvailability coreOfflineUpdateAvailability) {
    switch (coreOfflineUpdateAvailability) {
      case AVAILABLE: return OfflineUpdateAvailability.AVAILABLE;
      case NONE: return OfflineUpdateAvailability.NONE;
      case INDETERMINATE: return OfflineUpdateAvailability.INDETERMINATE;
    }
    throw new UnsupportedOperationException("Conversion from CoreOfflineUpdateAvailability " + coreOfflineUpdateAvailability + " to OfflineUpdateAvailability not supported.");
  }

  /**
   * Converts core to the option enum nested in GenerateOfflineMapParameters. USEAUTHOREDSETTINGS
   * becomes USE_AUTHORED_SETTINGS, while EXCLUDE and INCLUDE keep their names.
   */
  public static GenerateOfflineMapParameters.OnlineOnlyServicesOption fromCoreOnlineOnlyServicesOption(CoreOnlineOnlyServicesOption coreOnlineOnlyServicesOption) {
    switch (coreOnlineOnlyServicesOption) {
      case EXCLUDE: return GenerateOfflineMapParameters.OnlineOnlyServicesOption.EXCLUDE;
      case INCLUDE: return GenerateOfflineMapParameters.OnlineOnlyServicesOption.INCLUDE;
      case USEAUTHOREDSETTINGS: return GenerateOfflineMapParameters.OnlineOnlyServicesOption.USE_AUTHORED_SETTINGS;
    }
    throw new UnsupportedOperationException("Conversion from CoreOnlineOnlyServicesOption " + coreOnlineOnlyServicesOption + " to GenerateOfflineMapParameters.OnlineOnlyServicesOption not supported.");
  }

  /**
   * Undoes fromCoreOnlineOnlyServicesOption over the same three constants, so each option survives
   * conversion in both directions.
   */
  public static CoreOnlineOnlyServicesOption toCoreOnlineOnlyServicesOption(GenerateOfflineMapParameters.OnlineOnlyServicesOption onlineOnlyServicesOption) {
    switch (onlineOnlyServicesOption) {
      case EXCLUDE: return CoreOnlineOnlyServicesOption.EXCLUDE;
      case INCLUDE: return CoreOnlineOnlyServicesOption.INCLUDE;
      case USE_AUTHORED_SETTINGS: return CoreOnlineOnlyServicesOption.USEAUTHOREDSETTINGS;
    }
    throw new UnsupportedOperationException("Conversion from GenerateOfflineMapParameters.OnlineOnlyServicesOption " + onlineOnlyServicesOption + " to CoreOnlineOnlyServicesOption not supported.");
  }

  /**
   * Converts core to the enum nested in RGBRenderer for six pansharpen types. GRAMSCHMIDT becomes
   * GRAM_SCHMIDT and the other five names are identical.
   */
  public static RGBRenderer.PansharpenType fromCorePansharpenType(CorePansharpenType corePansharpenType) {
    switch (corePansharpenType) {
      case NONE: return RGBRenderer.PansharpenType.NONE;
      case IHS: return RGBRenderer.PansharpenType.IHS;
      case BROVEY: return RGBRenderer.PansharpenType.BROVEY;
      case MEAN: return RGBRenderer.PansharpenType.MEAN;
      case ESRI: return RGBRenderer.PansharpenType.ESRI;
      case GRAMSCHMIDT: return RGBRenderer.PansharpenType.GRAM_SCHMIDT;
    }
    throw new UnsupportedOperationException("Conversion from CorePansharpenType " + corePansharpenType + " to RGBRenderer.PansharpenType not supported.");
  }

  /**
   * Undoes fromCorePansharpenType: GRAM_SCHMIDT goes back to GRAMSCHMIDT and the rest pass through
   * by name.
   */
  public static CorePansharpenType toCorePansharpenType(RGBRenderer.PansharpenType pansharpenType) {
    switch (pansharpenType) {
      case NONE: return CorePansharpenType.NONE;
      case IHS: return CorePansharpenType.IHS;
      case BROVEY: return CorePansharpenType.BROVEY;
      case MEAN: return CorePansharpenType.MEAN;
      case ESRI: return CorePansharpenType.ESRI;
      case GRAM_SCHMIDT: return CorePansharpenType.GRAMSCHMIDT;
    }
    throw new UnsupportedOperationException("Conversion from RGBRenderer.PansharpenType " + pansharpenType + " to CorePansharpenType not supported.");
  }

  /**
   * Converts core to public only, spelling out the short core codes. The prefix UINT becomes
   * UNSIGNED_, INT becomes INTEGER_ and FLOAT stays FLOAT_, and the trailing digits become the bit
   * count followed by _BIT. For example, INT16 gives INTEGER_16_BIT and UINT1 gives
   * UNSIGNED_1_BIT. Signedness is kept, so INT8 and UINT8 give different values.
   */
  public static PixelType fromCorePixelType(CorePixelType corePixelType) {
    switch (corePixelType) {
      case UNKNOWN: return PixelType.UNKNOWN;
      case UINT1: return PixelType.UNSIGNED_1_BIT;
      case UINT2: return PixelType.UNSIGNED_2_BIT;
      case UINT4: return PixelType.UNSIGNED_4_BIT;
      case UINT8: return PixelType.UNSIGNED_8_BIT;
      case INT8: return PixelType.INTEGER_8_BIT;
      case UINT16: return PixelType.UNSIGNED_16_BIT;
      case INT16: return PixelType.INTEGER_16_BIT;
      case UINT32: return PixelType.UNSIGNED_32_BIT;
      case INT32: return PixelType.INTEGER_32_BIT;
      case FLOAT32: return PixelType.FLOAT_32_BIT;
      case FLOAT64: return PixelType.FLOAT_64_BIT;
    }
    throw new UnsupportedOperationException("Conversion from CorePixelType " + corePixelType + " to PixelType not supported.");
  }

  /**
   * Converts core to public for seventeen date formats by splitting each core name into
   * underscore-separated words. For example, SHORTDATELESHORTTIME24 becomes
   * SHORT_DATE_LE_SHORT_TIME_24. Each 24 suffix names a separate constant, so SHORTDATELONGTIME
   * and SHORTDATELONGTIME24 give different results.
   */
  public static PopupFieldFormat.DateFormat fromCorePopupDateFormat(CorePopupDateFormat corePopupDateFormat) {
    switch (corePopupDateFormat) {
      case DAYSHORTMONTHYEAR: return PopupFieldFormat.DateFormat.DAY_SHORT_MONTH_YEAR;
      case LONGDATE: return PopupFieldFormat.DateFormat.LONG_DATE;
      case LONGMONTHDAYYEAR: return PopupFieldFormat.DateFormat.LONG_MONTH_DAY_YEAR;
      case LONGMONTHYEAR: return PopupFieldFormat.DateFormat.LONG_MONTH_YEAR;
      case SHORTDATE: return PopupFieldFormat.DateFormat.SHORT_DATE;
      case SHORTDATELE: return PopupFieldFormat.DateFormat.SHORT_DATE_LE;
      case SHORTDATELELONGTIME: return PopupFieldFormat.DateFormat.SHORT_DATE_LE_LONG_TIME;
      case SHORTDATELELONGTIME24: return PopupFieldFormat.DateFormat.SHORT_DATE_LE_LONG_TIME_24;
      case SHORTDATELESHORTTIME: return PopupFieldFormat.DateFormat.SHORT_DATE_LE_SHORT_TIME;
      case SHORTDATELESHORTTIME24: return PopupFieldFormat.DateFormat.SHORT_DATE_LE_SHORT_TIME_24;
      case SHORTDATELONGTIME: return PopupFieldFormat.DateFormat.SHORT_DATE_LONG_TIME;
      case SHORTDATELONGTIME24: return PopupFieldFormat.DateFormat.SHORT_DATE_LONG_TIME_24;
      case SHORTDATESHORTTIME: return PopupFieldFormat.DateFormat.SHORT_DATE_SHORT_TIME;
      case SHORTDATESHORTTIME24: return PopupFieldFormat.DateFormat.SHORT_DATE_SHORT_TIME_24;
      case SHORTMONTHYEAR: return PopupFieldFormat.DateFormat.SHORT_MONTH_YEAR;
      case YEAR: return PopupFieldFormat.DateFormat.YEAR;
      case UNKNOWN: return PopupFieldFormat.DateFormat.UNKNOWN;
    }
    throw new UnsupportedOperationException("Conversion from CorePopupDateFormat " + corePopupDateFormat + " to PopupFieldFormat.DateFormat not supported.");
  }

  /**
   * Undoes fromCorePopupDateFormat over the same seventeen constants by joining the words back
   * together. For example, DAY_SHORT_MONTH_YEAR becomes DAYSHORTMONTHYEAR and UNKNOWN stays
   * UNKNOWN.
   */
  public static CorePopupDateFormat toCorePopupDateFormat(PopupFieldFormat.DateFormat dateFormat) {
    switch (dateFormat) {
      case DAY_SHORT_MONTH_YEAR: return CorePopupDateFormat.DAYSHORTMONTHYEAR;
      case LONG_DATE: return CorePopupDateFormat.LONGDATE;
      case LONG_MONTH_DAY_YEAR: return CorePopupDateFormat.LONGMONTHDAYYEAR;
      case LONG_MONTH_YEAR: return CorePopupDateFormat.LONGMONTHYEAR;
      case SHORT_DATE: return CorePopupDateFormat.SHORTDATE;
      case SHORT_DATE_LE: return CorePopupDateFormat.SHORTDATELE;
      case SHORT_DATE_LE_LONG_TIME: return CorePopupDateFormat.SHORTDATELELONGTIME;
      case SHORT_DATE_LE_LONG_TIME_24: return CorePopupDateFormat.SHORTDATELELONGTIME24;
      case SHORT_DATE_LE_SHORT_TIME: return CorePopupDateFormat.SHORTDATELESHORTTIME;
      case SHORT_DATE_LE_SHORT_TIME_24: return CorePopupDateFormat.SHORTDATELESHORTTIME24;
      case SHORT_DATE_LONG_TIME: return CorePopupDateFormat.SHORTDATELONGTIME;
      case SHORT_DATE_LONG_TIME_24: return CorePopupDateFormat.SHORTDATELONGTIME24;
      case SHORT_DATE_SHORT_TIME: return CorePopupDateFormat.SHORTDATESHORTTIME;
      case SHORT_DATE_SHORT_TIME_24: return CorePopupDateFormat.SHORTDATESHORTTIME24;
      case SHORT_MONTH_YEAR: return CorePopupDateFormat.SHORTMONTHYEAR;
      case YEAR: return CorePopupDateFormat.YEAR;
      case UNKNOWN: return CorePopupDateFormat.UNKNOWN;
    }
    throw new UnsupportedOperationException("Conversion from PopupFieldFormat.DateFormat " + dateFormat + " to CorePopupDateFormat not supported.");
  }

  /**
   * Converts core to the ReturnType enum nested in PopupExpression. It covers only STRING and
   * NUMBER, and any other core constant throws.
   */
  public static PopupExpression.ReturnType fromCorePopupExpressionReturnType(CorePopupExpressionReturnType corePopupExpressionReturnType) {
    switch (corePopupExpressionReturnType) {
      case STRING: return PopupExpression.ReturnType.STRING;
      case NUMBER: return PopupExpression.ReturnType.NUMBER;
    }
    throw new UnsupportedOperationException("Conversion from CorePopupExpressionReturnType " + corePopupExpressionReturnType + " to PopupExpression.ReturnType not supported.");
  }

  /**
   * Undoes fromCorePopupExpressionReturnType over the same two constants, so STRING and NUMBER
   * survive a round trip.
   */
  public static CorePopupExpressionReturnType toCorePopupExpressionReturnType(PopupExpression.ReturnType returnType) {
    switch (returnType) {
      case STRING: return CorePopupExpressionReturnType.STRING;
      case NUMBER: return CorePopupExpressionReturnType.NUMBER;
    }
    throw new UnsupportedOperationException("Conversion from PopupExpression.ReturnType " + returnType + " to CorePopupExpressionReturnType not supported.");
  }

  /**
   * Converts core to public only, for six media types. IMAGE and UNKNOWN keep their names, while
   * each chart name gains an underscore before CHART; for example, COLUMNCHART becomes
   * COLUMN_CHART.
   */
  public static PopupMedia.Type fromCorePopupMediaType(CorePopupMediaType corePopupMediaType) {
    switch (corePopupMediaType) {
      case IMAGE: return PopupMedia.Type.IMAGE;
      case BARCHART: return PopupMedia.Type.BAR_CHART;
      case COLUMNCHART: return PopupMedia.Type.COLUMN_CHART;
      case LINECHART: return PopupMedia.Type.LINE_CHART;
      case PIECHART: return PopupMedia.Type.PIE_CHART;
      case UNKNOWN: return PopupMedia.Type.UNKNOWN;
    }
    throw new UnsupportedOperationException("Conversion from CorePopupMediaType " + corePopupMediaType + " to PopupMedia.Type not supported.");
  }

}
