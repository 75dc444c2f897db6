package dji.common.airlink;

/**
 * Stand-in for the DJI Mobile SDK's interference report of a frequency range (the aircraft and
 * its SDK are not available here): the link stand-ins sense no interference.
 */
public class FrequencyInterference {
}
