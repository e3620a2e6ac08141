/*
 * Sends the user's typed suggestion to the server. The send button rejects empty text and then
 * calls loadData, which posts the text with the uid from the "config" preferences and the device
 * token. The success callback passes the raw response to handler, which parses it, shows a toast
 * and closes the activity when the server reports success. The soft keyboard is hidden when Enter
 * is pressed and in onPause.
 */
package com.callavex.common.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.Tw;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener {
	private ImageView back;
	private Button send;
	private EditText content;
	private SharedPreferences sp;
	private String uid;
	private InputMethodManager imm;
	/**
	 * Message code tagging feedback responses for the handler.
	 */
	private final int FEEDBACKCASE = 0;
	private MyProgress mp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.feedback_layout);
		 this.initView();
		 this.setListener();
	}

	@Override
	public void preInit() {
		
	}

	@Override
	public void loadData() {
		// With no network only a toast appears; the typed text stays so the user can retry.
		if(!NetUtil.hasNetwork(this)){
			Toast.makeText(this, this.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}else{
			Parser parser = new Parser();
			HashMap<String, Object> map = new HashMap<>();
			parser.action = this.getString(R.string.action_feedback);
			parser.request = "post";
			// Text is sent as typed; whitespace-only text passes the check in onClick.
			map.put("suggestion", content.getText().toString());
			map.put("uid", uid);
			map.put("device_token", DeviceInfo.UUID);
			parser.map = map;
			parser.context = this;
			AsyncHttpClient asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {

				@Override
				public <T extends Parser> void onSuccess(T resultParser,
						int resultCode) {
					super.onSuccess(resultParser, resultCode);
					Message message = Message.obtain();
					try {
						message.what = FEEDBACKCASE;
						Bundle bundle = new Bundle();
						bundle.putString("data", resultParser.back);
						message.setData(bundle);
					} catch (Exception e) {
						e.printStackTrace();
						message.obj = e;
					}
					handler.sendMessage(message);
				}

				@Override
				public <T extends Parser> void onNoNetWork(T paramParser,
						int resultCode) {
					
				}
				
			});
		}
	}

	@Override
	public void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		send = (Button) findViewById(R.id.feedback_send);
		content = (EditText) findViewById(R.id.feedback_content);
		back = (ImageView)findViewById(R.id.feedback_title_back);
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		// If no uid is stored, the fallback string given here is what gets sent as uid.
		uid = sp.getString("uid", "哎呀，又空了");
		mp = new MyProgress(this, 0);
	}

	@Override
	public void setListener() {
		send.setOnClickListener(this);
		back.setOnClickListener(this);
		Tw tw = new Tw(content, 140, this, this.getString(R.string.feedback_limit),null);
		content.addTextChangedListener(tw);
		content.setOnKeyListener(this);
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_send:
			// Only text that is exactly empty is rejected.
			if(content.getText().toString().equals("")||content.getText().toString()==null){
				Toast.makeText(this, this.getString(R.string.feedback_no_empty), Toast.LENGTH_SHORT).show();
			}else{
				this.loadData();
			}
			break;
		case R.id.feedback_title_back:
			finish();
			break;
		default:
			break;
		}
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mp.stop();
			JSONObject data = null;
			Bundle bundle = msg.getData();
			try {
				// If the response is not JSON, a failure toast appears and the activity stays open
				// so the user can retry.
				data = new JSONObject(bundle.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(FeedbackActivity.this, "发送失败", Toast.LENGTH_LONG).show();
			}
			if(data!=null){
				// Same result rule as elsewhere: "success", or "error_code" when that is 0. Only 1
				// closes the activity; any other value shows the server's "error" text.
				int key = data.optInt("success");
				if(key == 0){
					key = data.optInt("error_code");
				}
				if(msg.what == FEEDBACKCASE){
					switch (key) {
					case 1:
						Toast.makeText(FeedbackActivity.this, "发送成功", Toast.LENGTH_LONG).show();
						finish();
						break;
					default:
						Toast.makeText(FeedbackActivity.this, data.optString("error"), Toast.LENGTH_LONG).show();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	};
	@Override
	protected void onPause() {
		// Hides the keyboard when the activity leaves the foreground, including after finish.
		imm.hideSoftInputFromWindow(content.getApplicationWindowToken(), 0);
		super.onPause();
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean flag = false;
		// Enter on key-down is consumed (returns true), so the keyboard hides and the key goes no
		// further. Every other key, and Enter on key-up, is passed on.
		if((keyCode == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
			imm.hideSoftInputFromWindow(content.getApplicationWindowToken(), 0);
			flag = true;
		}
		return flag;
	}

}
