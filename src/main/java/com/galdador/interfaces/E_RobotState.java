/*
 * Enumerates the four robot states, IDLE being one of them.
 */
package com.galdador.interfaces;

public enum E_RobotState {
	IDLE,INVITE,NEWS,FRIEND_ACTION
}
