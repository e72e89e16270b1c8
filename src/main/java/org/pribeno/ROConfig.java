package org.pribeno;

public class ROConfig extends com.libs.utils.ROConfig
{
	/**
	 * Protected, so only subclasses and org.pribeno code can construct it.
	 */
	protected ROConfig()
	{
	
	}	
}
