package com.galdador.logger.Utils;

/** The content of the encrypted "ViewStatesInC" cookie the server gives a paying member. */
public class EncryptedCookie extends BaseObject {
	int ReadAllArticles;

	public int getReadAllArticles() {
		return ReadAllArticles;
	}
}
