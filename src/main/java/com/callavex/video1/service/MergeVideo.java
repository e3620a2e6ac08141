/*
 * Merges media on its own thread through the anyTv library. run() creates the converter and
 * registers this object as its event sink before task() asks it to merge a fixed list of one file
 * into a fixed output path. Progress arrives through mergeProgress, which logs each value.
 */
package com.callavex.video1.service;

import android.util.Log;

import com.anyTv.www.FileUnit;
import com.anyTv.www.anyTv;
import com.anyTv.www.anyTvEvent;

import java.util.ArrayList;
import java.util.List;

public class MergeVideo extends Thread implements anyTvEvent{
	private anyTv convert;
	private final String Tag="MERGEVIDEO";
	public MergeVideo()
	{
		
	}

	@Override
	public void run() {
		convert=new  anyTv();
		convert.setEventSink(this);
		task();
		
	}

	@Override
	public void mergeProgress(double progress) {
		
		Log.i(Tag, "progress="+progress+"进度百分比:"+(int)progress);
		
			
			
		// The progress is truncated to int, so only a value from 100.0 up to just under 101 ends
		// the merge. At that point the sink is detached and the merge cancelled.
		if((int)progress==100)
		{
			convert.setEventSink(null);
			convert.cancelMerging();
			Log.i(Tag, " end progress "); 
		}
		
	}
	private void task()
	{
		
		
		List<FileUnit> listFile=new ArrayList<FileUnit>();
		FileUnit unit=new FileUnit();
		FileUnit unit1=new FileUnit();
		
		unit1.fileName="/storage/sdcard0/com.callavex/video/free.mp4";
		unit1.start=0;
		unit1.end=-1;
		listFile.add(unit1);
		
		convert.mergeMediaSequece(listFile, "/storage/sdcard0/com.callavex/mergeVideo.mp4");
		// The sink is cleared again after the merge call returns, so no further callbacks reach
		// this object.
		convert.setEventSink(null);
		Log.i(Tag, "i am out");
	}
}
