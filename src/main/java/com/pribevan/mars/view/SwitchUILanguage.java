/*
 * Lazily built singleton whose LanguageSwitcher walks a view tree depth-first. It relabels each
 * TextView that has an id, then recurses into every child of a ViewGroup. A null root logs a
 * warning naming layoutName and stops that branch.
 */
package com.pribevan.mars.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

public class SwitchUILanguage
{
	private static SwitchUILanguage _instance = null;

	public static SwitchUILanguage Instance()
	{
		if (_instance == null)
		{
			_instance = new SwitchUILanguage();
		}
		return _instance;
	}

	// Sets string "<viewIdName>_<language>" as the text of each view under root that has one
	public void LanguageSwitcher(View root, String language, String layoutName)
	{
		if (root == null)
		{
			UjLog.LogWarn("LanguageSwitcher : no root view in " + layoutName);
			return;
		}
		Context context = MarsMain.Instance().GetContext();
		if (root.getId() != View.NO_ID && root instanceof TextView)
		{
			// For example, a view whose id is named title, with language en, looks up the string
			// resource title_en.
			String name = context.getResources().getResourceEntryName(root.getId()) + "_" + language;
			int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
			// getIdentifier gives 0 when no such string exists, so that view keeps the text it
			// already has.
			if (id != 0)
			{
				((TextView) root).setText(id);
			}
		}
		if (root instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) root;
			for (int index = 0; index < group.getChildCount(); index++)
			{
				LanguageSwitcher(group.getChildAt(index), language, layoutName);
			}
		}
	}
}
