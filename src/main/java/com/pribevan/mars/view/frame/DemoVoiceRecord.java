/*
 * Demo frame built from the "demo_voicerecord" layout that looks up its buttons and volume field
 * by name and wires each button to a listener. Most listeners forward straight to the
 * VoiceRecorder singleton. One plays a file through DSSManager, and one sends message 0 to
 * ViewMgr. The EditText is shared: the two volume "get" buttons write into it, and the volume
 * "set" button parses what is there. The lifecycle hooks are empty, and IsProtected reports false.
 */
package com.pribevan.mars.view.frame;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.view.FrameViewBase;
import com.pribevan.mars.recordofvoice.VoiceRecorder;
import com.pribevan.mars.view.ViewMgr;

public class DemoVoiceRecord extends FrameViewBase{

	private String _textViewShowText = "";

	private Button _recordAuto = null ;
	private Button _recordStart = null ;
	private Button _recordStop = null ;
	private Button _downloadAndPlay = null ;
	private Button _close = null ;
	private Button _cancel = null ;
	private Button _volumeGet = null;
	private Button _volumeSet = null;
	private Button _volumeMaxGet = null;
	private Button _AdjustVolumeShowUI = null;

	View.OnClickListener _listenBtnRecordAuto = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Calls the same start method as the Start button, but passes an argument of 5.
			VoiceRecorder.Instance().RecordStart_SyncLock(5);
		}
	};

	View.OnClickListener _listenBtnRecordStart = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			VoiceRecorder.Instance().RecordStart_SyncLock();
		}
	};

	View.OnClickListener _listenBtnRecordStop = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			VoiceRecorder.Instance().RecordStop_SyncLock();
		}
	};

	View.OnClickListener _listenBtnDownloadAndPlay = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads DSSManager's currentDownloadKey at click time, so the button plays whatever
			// key is stored there when it is pressed.
			DSSManager.Instance().DownloadAndPlayFile(DSSManager.Instance().currentDownloadKey);
		}
	};

	View.OnClickListener _listenBtnClose = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends ViewMgr message 0 with no payload; the billing frame's exit path uses the same
			// message when it has no frame to return to.
			ViewMgr.Instance().SendMessageToViewMgr(0, null);
		}
	};

	View.OnClickListener _listenBtnCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			VoiceRecorder.Instance().RecordCancel_SyncLock();
		}
	};

	View.OnClickListener _listenBtnVolumeGet = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int volume = VoiceRecorder.Instance().GetVolume();
			_textvolume.setText(Integer.toString(volume));
		}
	};

	View.OnClickListener _listenBtnVolumeSet = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Empty text is ignored. Text such as "abc" logs a warning and returns. "12" forwards
			// 12, and "-3" is also parsed and forwarded as -3.
			String strVolume = _textvolume.getText().toString();
			if (strVolume.equals(""))
				return;

			int volume;
			try {
				volume =  Integer.parseInt(strVolume);
			} catch (NumberFormatException e) {
				UjLog.LogWarn("volume set, not a valid value : " + strVolume);
				return;
			}
			UjLog.LogInfo("volume set, value = " + volume);
			VoiceRecorder.Instance().SetVolume(volume);
		}
	};

	View.OnClickListener _listenBtnVolumeMaxGet = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int volume = VoiceRecorder.Instance().GetMAXVolume();
			String strVolume = Integer.toString(volume);
			// Integer.toString yields only digits and possibly '-'. Each of these is one byte in
			// UTF-8, Android's default charset, so the byte length equals the char count.
			_textvolume.setText(strVolume.toCharArray(), 0, strVolume.getBytes().length);
		}
	};
	View.OnClickListener _listenBtnShowVolumeUI = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			VoiceRecorder.Instance().AdjustVolumeShowUI();
		}
	};
	private EditText _textvolume;
	/**
	 * Field initializers run right after super("demo_voicerecord"), so this lookup has the layout,
	 * and the constructor body can read this view at once.
	 */
	private TextView _textViewShow = (TextView)GetComponent("TextViewShow");

	public DemoVoiceRecord() {
		super("demo_voicerecord");

		// The view's starting text is saved in _textViewShowText.
		_textViewShowText = _textViewShow.getText().toString();

		// Each component name must match the layout. A name that is missing leaves the field null,
		// and the setOnClickListener call below would then throw.
		_textvolume = (EditText)GetComponent("VolumeText");
		_recordAuto =(Button)GetComponent("RecordAuto");
		_recordStart = (Button)GetComponent("RecordStart");
		_recordStop = (Button)GetComponent("RecordStop");
		_downloadAndPlay = (Button)GetComponent("DownloadAndPlay");
		_close = (Button)GetComponent("Close");
		_cancel= (Button)GetComponent("Cancel");
		_volumeGet= (Button)GetComponent("VolumeGetLabel");
		_volumeSet= (Button)GetComponent("VolumeSetLabel");
		_volumeMaxGet= (Button)GetComponent("VolumeMaxGetLabel");
		_AdjustVolumeShowUI=(Button)GetComponent("AdjustVolumeShowUI");
		_recordAuto.setOnClickListener(_listenBtnRecordAuto);
		_recordStart.setOnClickListener(_listenBtnRecordStart);
		_recordStop.setOnClickListener(_listenBtnRecordStop);
		_downloadAndPlay.setOnClickListener(_listenBtnDownloadAndPlay);
		_close.setOnClickListener(_listenBtnClose);
		_cancel.setOnClickListener(_listenBtnCancel);
		_volumeGet.setOnClickListener(_listenBtnVolumeGet);
		_volumeSet.setOnClickListener(_listenBtnVolumeSet);
		_volumeMaxGet.setOnClickListener(_listenBtnVolumeMaxGet);
		_AdjustVolumeShowUI.setOnClickListener(_listenBtnShowVolumeUI);

	}


	@Override
	protected void DoHide() {
	}

	@Override
	protected void DoVisible() {

	}

	@Override
	public boolean IsProtected() {
		return false;
	}

	@Override
	protected void DoDestroy() {
	}
}
