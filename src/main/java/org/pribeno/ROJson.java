/*
 * Subclass that passes the JSON text unchanged to the library ROJson constructor.
 */
package org.pribeno;

public class ROJson extends com.galdador.logger.Utils.ROJson
{
	public ROJson(String json)
	{
		super(json);
	}
}
