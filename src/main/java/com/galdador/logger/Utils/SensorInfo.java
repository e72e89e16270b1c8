package com.galdador.logger.Utils;

/** What a sensor manager hands its handlers beside each sensor event. */
public class SensorInfo {
}
