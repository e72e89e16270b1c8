/*
 * Social networks an action can target; Facebook is the only one.
 */
package com.libs.utils;

public enum ROSocialType {//Sociality
	Facebook
}
