/*
 * Shows a chain of clips passed in through the intent. One background thread decodes the first
 * frame of each clip, collects the items and then has the clip view lay them out from the side
 * widths. A GLSurfaceView is built on the UI thread, and a second thread plays every clip in turn,
 * handing each frame's Y, U and V planes to the renderer about every 40 ms. Both threads read
 * mMediaItems, and the playback thread needs mRenderer to be assigned before it starts. onCreate
 * runs preInit, initView, setListener and loadData in that order, so views exist before the
 * threads touch them.
 */
package com.callavex.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anyTv.www.Decoder;
import com.anyTv.www.MediaBuffer;
import com.anyTv.www.anyTv;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.StringUtils;
import com.callavex.video.adapter.VideoClipLinkAdapter;
import com.callavex.video.service.ClipThread;
import com.callavex.video.service.GLRender;
import com.callavex.video.service.RenderThread;
import com.callavex.video.ui.ClipLinkView;
import com.callavex.video.ui.HorizontalListView;
import com.callavex.video.videoEditor.MovieMediaItem;
import com.callavex.video.videoEditor.VideoEditor;
import com.callavex.video.videoEditor.VideoEditorFactory;
import com.callavex.video.videoEditor.VideoEditorProject;
import com.callavex.video.vo.VideoView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoGlipLinkActivity extends BaseActivity{
	private static final String TAG = "VideoGlipLinkActivity";
	RelativeLayout mProcessView_Layout;
	GLSurfaceView mGLSurfaceView;
	private Handler mHandler;
	private Context mContext;
	private String path = "";
	private Intent intent;
	private MyProgress progress;
	private ImageView imgPlay;
  	RelativeLayout rl;
  	private VideoClipLinkAdapter clipAdapter;
  	private HorizontalListView hlv;
  	TextView rlLeft, rlRight;
  	ImageView videoThumb;
  	ClipLinkView clipLink;
  	/**
  	 * Size in pixels that initView gives to the thumbnail's layout params.
  	 */
  	private int videoWidth =640;
	private int videoHeight =360;
	private RenderThread renderThread;
	private ClipThread clipThread;
	private VideoEditor videoEditor;
	/**
	 * Replaced in preInit by the intent's "mMediaItems" extra and then read by both worker
	 * threads. mMediaItems2 is filled by VideoThread, one item per decoded file.
	 */
	List<MovieMediaItem> mMediaItems = new ArrayList<MovieMediaItem>();
	List<MovieMediaItem> mMediaItems2 = new ArrayList<MovieMediaItem>();
	private List<VideoView> videos;
	/**
	 * Output size passed to selectVideo for every decoder opened here.
	 */
	int width = 640;
	int height = 360;
	private VideoEditorProject project;
	private String projectPath = null;
	private GLRender mRenderer;
	private SurfaceView sfv;
	private SurfaceHolder surfaceHolder;
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayout = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {

			leftWidth = rlLeft.getWidth();
			rightWidth = rlRight.getWidth();
		}
	};
	/**
	 * Seeded in preInit from intent extras, which default to 0, and passed to calculateWidth. The
	 * global-layout listener above replaces them with the measured widths of the two side text
	 * views.
	 */
	int leftWidth, rightWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MLog.i(TAG, "onCreate======");
		super.onCreate(savedInstanceState);
		// preInit calls requestWindowFeature and then setContentView, so it must run before
		// initView's findViewById calls.
		preInit(); 
		initView();
		setListener();
		loadData();
	}

	@Override
	public void preInit() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_clip_link);
		mContext = context;
		projectPath = getIntent().getStringExtra("projectPath");
		mMediaItems = (List<MovieMediaItem>)getIntent().getSerializableExtra("mMediaItems");
		leftWidth = getIntent().getIntExtra("leftWidth", 0);
		rightWidth = getIntent().getIntExtra("rightWidth", 0);
	}

	/**
	 * Loads the project named in the intent, or builds one through initProject when no path came
	 * in. On IOException videoEditor stays null, and addMoveItem then does nothing.
	 */
	private void getProjectPath() {
		if(projectPath==null){
			initProject();
		}else{
			try {
				videoEditor=VideoEditorFactory.load(projectPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses a random 10-character name. The bundle's "flag" selects loading an existing project, or
	 * creating one and saving its XML. Any exception is only printed, which leaves videoEditor
	 * unchanged.
	 */
	private synchronized void initProject(){
		
		try {
			String name = StringUtils.randomString(10);
			Bundle bundle = VideoEditorFactory.getProjectPath(mContext, name);
			projectPath = bundle.getString("projectPath");
			boolean flag = bundle.getBoolean("flag");
			MLog.i(TAG, "projectPath: " + projectPath + " FLAG===" + flag);
			if (flag) {
				videoEditor=VideoEditorFactory.load(projectPath);
				MLog.i(TAG, "flag =========TRUE");
			} else {
				videoEditor = VideoEditorFactory.create(projectPath);
				project=new VideoEditorProject(videoEditor,projectPath,name,System.currentTimeMillis(),0);
				project.saveToXml();
				MLog.i(TAG, "flag =========FALSE");
			}
			MLog.i(TAG, "========RecordThread" + "  =====startRecord"
					+ "=============初始化项目 =====" + projectPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void initView() {
		
		rlLeft = (TextView) findViewById(R.id.tv_video_cliplink_left);
		rlRight = (TextView) findViewById(R.id.tv_video_cliplink_right);
		imgPlay = (ImageView) findViewById(R.id.sf_video_cliplink_play);
		rl = (RelativeLayout) findViewById(R.id.rl_video_cliplink);
		videoThumb = (ImageView) findViewById(R.id.video_thumblink_iv_id);
		ViewGroup.LayoutParams para = videoThumb.getLayoutParams();
		para.height = videoHeight;
		para.width = videoWidth;
		videoThumb.setLayoutParams(para);
		
		clipLink = (ClipLinkView) findViewById(R.id.cl_clip_link);
		
		 imgPlay.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Continuous render mode makes GLRender draw on every vsync, whether or not a new frame has
	 * been set. YuvRenderer is started last because showData calls mRenderer, which must already
	 * be assigned.
	 */
	private void setGlRender(){
		
		mGLSurfaceView = new GLSurfaceView(this);
		
		mGLSurfaceView.requestFocus();
		
        mGLSurfaceView.setFocusableInTouchMode(true);
        
        mGLSurfaceView.setEGLContextClientVersion(2);
        
        mRenderer = new GLRender(this);
        
        mGLSurfaceView.setRenderer(mRenderer);
        
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT );
        
        RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.sf_video_cliplink);
        
        rl.addView(mGLSurfaceView,params);
        
        YuvRenderer yuv = new YuvRenderer();
        yuv.start();
	}

	@Override
	public void loadData() {
		MLog.i(TAG, " loadData=======leftWidth:" + leftWidth + "preRight:" + rightWidth);
		
		// VideoThread and the playback thread run at the same time, and each opens its own decoder
		// for every file.
		VideoThread thread = new VideoThread();
		thread.start();
		setGlRender();
	}

	@Override
	public void setListener() {
	}
	
	public void onGalleryEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_video_cliplink_left:
			Intent intent = new Intent(this, VideoRecorderActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 640 * 360 = 230400 ints, one ARGB pixel each. Every getYuvBitMap call overwrites this
	 * buffer.
	 */
	int rgbsize = 640 * 360;
	int[] rgbbuf = new int[rgbsize];

	/***
	 * 获取yuv数据bitmap
	 * @return
	 */
	private Bitmap getYuvBitMap(String uri) {
		// Reads only the first frame. Status 0 means a frame is available, so its planes are
		// converted into rgbbuf and copied into a new 640x360 bitmap. Any other status, or a
		// conversion exception, returns null. The decoder is closed in every one of these cases.
		anyTv mAnytv = new anyTv();
		Decoder mDecoder = mAnytv.openDecoder();
		mAnytv.selectVideo(mDecoder, width, height);
		mAnytv.setSourceUri(mDecoder,uri);
		
		MediaBuffer buf = mAnytv.readVideoData(mDecoder);
		Bitmap yuvBitmap = null;
		if (buf.status == 0) {
			try {
				mAnytv.yuv420torgba(buf.data0, buf.data1, buf.data2, 640, 360, rgbbuf, rgbsize);
				yuvBitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
				yuvBitmap.setPixels(rgbbuf, 0, 640, 0, 0, 640, 360);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAnytv.closeDecoder(mDecoder);
		
		return yuvBitmap;
	}

	/**
	 * Does nothing when no editor has been loaded. Each item gets a random 6-character id.
	 */
	private void addMoveItem(String filePath) {
		if(videoEditor!=null){
			MovieMediaItem mMediaItem = null;
			String mediaItemsId=StringUtils.randomString(6);
			try {
				mMediaItem = new MovieMediaItem(mediaItemsId,filePath,0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			videoEditor.addMediaItem(mMediaItem);
		}
	}

	/**
	 * Decodes the first frame of each item in order and appends the item to mMediaItems2.
	 * calculateWidth then gets the full list once. An empty list skips all of this.
	 */
	class  VideoThread extends Thread{

		@Override
		public void run() {
			if (!mMediaItems.isEmpty()) {
				for (MovieMediaItem mID : mMediaItems) {
					getYuvBitMap(mID.getmFilename());
					mMediaItems2.add(mID);
				}
				clipLink.calculateWidth(mMediaItems2,leftWidth,rightWidth);
				MLog.i(TAG, "imMediaItems2 size =====:" + mMediaItems2.size());
				
			}
		}		
	}

	/*
	 * 显示yuv数据
	 */
	class YuvRenderer extends Thread {
		
		/**
		 * Plays the clips one after another. getYuv returns when its file reports status -1, or
		 * once the activity is destroyed. In the second case every remaining item still opens a
		 * decoder and closes it at once, because the loop condition is false.
		 */
		public void run() {
			for (MovieMediaItem mID : mMediaItems) {
				getYuv(mID.getmFilename());
			}
    }
	
		private void getYuv(String uri) {
			anyTv mAnytv = new anyTv();
			Decoder mDecoder = mAnytv.openDecoder();
			mAnytv.selectVideo(mDecoder, width, height);
			mAnytv.setSourceUri(mDecoder,uri);
			MediaBuffer buf;
			long t;
			// Status -1 ends the file, and so does leaving the screen; other non-zero statuses
			// skip the frame but still keep the pacing.
			while (!isDestroyed()) {
				t = System.currentTimeMillis();
				buf = mAnytv.readVideoData(mDecoder);
				if (buf.status == -1) {
					break;
				}
				if (buf.status == 0) {

					showData(buf);
				}
				long t2 = System.currentTimeMillis();
				// Elapsed time covers the read and the renderer hand-off. For example, 15 ms of
				// work sleeps 25 ms, while 50 ms of work skips the sleep, so playback is at most
				// about 25 frames per second.
				t = t2-t;

				// keep about 40 ms per frame
				if (40-t>0) {
					try {
						sleep(40-t);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached after end of file or after the activity is destroyed, so the decoder is
			// released in both cases.
			mAnytv.closeDecoder(mDecoder);
		}
		
		
		private void showData(MediaBuffer buf) {
			try {
				// ByteBuffer.wrap shares the decoder's arrays rather than copying them. A renderer
				// exception is printed and that frame is dropped.
				mRenderer.setYUVBuffer(ByteBuffer.wrap(buf.data0), ByteBuffer.wrap(buf.data1), ByteBuffer.wrap(buf.data2));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
}
