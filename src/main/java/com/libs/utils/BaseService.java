package com.libs.utils;

/** The apps' background service; the holder starts it from init(). */
public class BaseService extends com.galdador.logger.Utils.BaseService {
}
