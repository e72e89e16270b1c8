/*
 * Playback states: not yet initialized, playing, or stopped.
 */
package com.galdador.interfaces;

public enum PlayingStatus {
    nonInitialized, isPlaying, stop
}
