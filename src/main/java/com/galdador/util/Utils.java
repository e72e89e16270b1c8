package com.galdador.util;

/** The app framework's utilities: those of the layers below; each app's Utils adds its holder. */
public class Utils extends com.libs.utils.Utils {
}
