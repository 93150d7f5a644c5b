/*
 * Wraps the PartyTrack SDK behind one lazily created shared instance that holds an ID and key.
 * Callers set these through SetPartyTrackSetting or ReadSettingFormXML, then call Start. Payment
 * and event reports go out only while both values are set, and they do not check whether Start has
 * run.
 */
package com.pribevan.mars.PartyTrack;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import it.partytrack.sdk.Track;

public class PartyTrackPlugin {
	/***************************************************************************
	 *
	 * variable define
	 *
	 **************************************************************************/
	private static PartyTrackPlugin _instance = null;
	
	/**
	 * -1 marks the ID as unset; Start and every send check it together with a null key.
	 */
	private int _partyID = -1;
	private String _partyKey = null;
	
	/**
	 * Keeps Start from starting the SDK twice; nothing resets it.
	 */
	private boolean _isStarted = false;
	
	/***************************************************************************
	 * 
	 * public function
	 * 
	 **************************************************************************/
	public static PartyTrackPlugin Instance() 
	{
		if (_instance == null)
		{
			_instance = new PartyTrackPlugin();
		}
		
		return _instance;
	}
	
	public void Start()
	{
		if (_isStarted == false)
		{
			if (_partyID != -1 && _partyKey != null)
			{
				// Passes the application context of the activity that MarsMain holds.
				Track.start(GetActivity().getApplicationContext(), _partyID, _partyKey);
				_isStarted = true;
			}
			else
			{
				UjLog.LogErr("miss party track setting");
			}
		}
	}
	
	public void SendPayment(String itemName, float itemPrice)
	{
		if (_partyID != -1 && _partyKey != null)
		{
			// The price is always reported in USD.
			Track.payment(itemName, itemPrice, "USD", 1);
		}
	}
	
	public void SendEvent(int eventID)
	{
		if (_partyID != -1 && _partyKey != null)
		{
			Track.event(eventID);
		}
	}
	
	public void SetPartyTrackSetting(int partyID, String partyKey)
	{
		_partyID = partyID;
		_partyKey = partyKey;
		
	}
	
	public void ReadSettingFormXML()
	{
		// Reloads both values when either is unset, so a complete pair set earlier is kept.
		if (_partyID == -1 || _partyKey == null)
		{
			_partyID = UjTools.GetIntResource("PartyID");
			if (_partyID == -1) UjLog.LogErr("party track miss party id, please check res/values/mars_settings.xml");
			
			_partyKey = UjTools.GetStringResource("PartyKey");
			if (_partyKey == null) UjLog.LogErr("party track miss party key, please check res/values/mars_settings.xml");
			
		}
	}
	
	/***************************************************************************
	 * 
	 * protected function
	 * 
	 **************************************************************************/
	protected Activity GetActivity()
	{
		return MarsMain.Instance().GetActivity();
	}

}
