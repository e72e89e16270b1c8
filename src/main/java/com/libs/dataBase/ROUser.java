/*
 * Adds no members to LinkingUser and declares only a public no-argument constructor.
 */
package com.libs.dataBase;

public class ROUser extends LinkingUser
{	
	public ROUser()
	{
		
	}

}
