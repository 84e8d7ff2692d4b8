/*
 * Abstract base that gives subclasses a long key; Message takes that key from its id.
 */
package com.calvalia.android.model;

public abstract class GetId 
{	
	public abstract long getIdToSort();
}
