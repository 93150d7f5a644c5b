/*
 * Hands out integer IDs from 1 up to COMMON_ID_GENERATOR_MAX from one shared instance, cycling on
 * from the last ID given and skipping any still held in _usedID. MarkDeleteFreeID marks an ID
 * deleted (false), and it leaves the map and becomes reusable only through ReleaseFreeID or
 * ReleaseFreeIDByID.
 */
package com.pribevan.mars.core.common;

import java.util.HashMap;
import java.util.Map;

public class ObjectIDGenerator 
{
	/***************************************************************************
	 * 
	 * variable define 
	 * 
	 **************************************************************************/
	
	/** The _instance. */
	public static ObjectIDGenerator _Instance = null;
	
	/**
	 * A present key means the ID cannot be handed out, and the value only tells whether it awaits
	 * release.
	 */
	private Map<Integer, Boolean> _usedID = new HashMap<Integer, Boolean>();
	
	private int _freeID = 0;
	
	/***************************************************************************
	 * 
	 * Singleton Instance
	 * 
	 **************************************************************************/
	/**
	 * get Instance
	 * @return Instance
	 */
	public static ObjectIDGenerator Instance() 
	{
		if(_Instance == null)
			_Instance = new ObjectIDGenerator();
		return _Instance;
	}
	
	
	/***************************************************************************
	 * 
	 * Public Function 
	 * 
	 **************************************************************************/
	public int GetFreeID()
	{
		FindFreeID();
		return _freeID;
	}
	
	public void MarkDeleteFreeID(int findID)
	{
		if (_usedID.containsKey(findID))
		{
			_usedID.put(findID, false);
		}
	}
	
	public void ReleaseFreeID()
	{
		ReleaseFreeID(10, 100);
	}
	
	public void ReleaseFreeID(int releaseCount)
	{
		ReleaseFreeID(releaseCount, 100);
	}
	
	// scans up to findCount IDs after the current free ID and removes up to releaseCount of those marked as deleted
	public void ReleaseFreeID(int releaseCount, int findCount)
	{
		int startID = _freeID;
		int released = 0;
		for (int findCountIndex = 0; findCountIndex < findCount; findCountIndex++)
		{
			if (_usedID.containsValue(false) == false) break;
			
			// Incrementing before the check starts the scan just after the last handed-out ID, and
			// the scan wraps to 1, not 0.
			startID++;
			
			if (startID > CommonDefineBase.COMMON_ID_GENERATOR_MAX) startID = 1;
			
			if (Boolean.FALSE.equals(_usedID.get(startID)))
			{
				_usedID.remove(startID);
				// Example: with _freeID 5, IDs 6 and 8 marked false, and releaseCount 1, only 6 is
				// removed.
				if (++released >= releaseCount) break;
			}
		}
	}
	
	public void ReleaseFreeIDByID(int findID)
	{
		_usedID.remove(findID);
	}
	
	public void FindFreeID()
	{
		
		_freeID++;
		
		if(_freeID > CommonDefineBase.COMMON_ID_GENERATOR_MAX)
			_freeID = 1;
		
		// Example: _freeID 0 with IDs 1 and 2 in the map yields 3.
		while(_usedID.containsKey(_freeID) == true)
		{
			_freeID++;
			if(_freeID > CommonDefineBase.COMMON_ID_GENERATOR_MAX)
			{
				_freeID = 1;
			}
		}
		
		_usedID.put(_freeID, true);
	}
	
}
