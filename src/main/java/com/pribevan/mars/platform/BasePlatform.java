/*
 * Runs a subclass's one-time setup lazily on the first Login, then runs its login step on every
 * call.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;

public abstract class BasePlatform 
{
	private boolean _initialized = false;

	protected boolean Initialize(Object[] args)
	{
		if (_initialized)
		{
			UjLog.LogWarn("Platform Initialize : Should not come here!");
			return false;
		}

		// The flag is set before DoInitialize runs. So if DoInitialize returns false, the first
		// Login fails, but later calls skip setup and go straight to DoLogin.
		_initialized = true;

		return DoInitialize(args);
	}

	public boolean Login(Object[] args)
	{
		boolean ret;
		if (!_initialized)
		{
			ret = Initialize(args);
			if(!ret)
			{
				return false;
			}
		}

		return DoLogin(args);
	}
	
	protected abstract boolean DoInitialize(Object[] args);
	protected abstract boolean DoLogin(Object[] args);

	interface PlatformDelegate
	{
		void CB_login(Object[] args);
		void CB_init(Object[] args);
	}
}
