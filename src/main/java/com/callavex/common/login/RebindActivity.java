/*
 * Lets the user rebind a phone number that arrives in the intent, together with a code already
 * issued for it. The user confirms it by typing that code, which is checked locally before a login
 * request is posted. onCreate runs preInit (reads the extras), then initView (seeds the code,
 * starts a 61-second countdown and disables the get-code button), then setListener. The code
 * request and the bind request each post their raw response to the handler, tagged CODECASE or
 * LOGINCASE. The handler updates the shared code field, saves the user fields, or moves to the
 * next screen. The fields code, flag and uid are shared between the listeners, the timer and the
 * handler.
 */
package com.callavex.common.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.push.MyPushMessageReceiver;
import com.callavex.common.ui.MyEditext;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.Tw;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RebindActivity extends BaseActivity implements View.OnClickListener,MyEditext.MyFinishComposingListener{
	private AsyncHttpClient asyncHttpClient;
	private Parser parser;
	private HashMap<String,Object> map;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private TextView bindPhone;
	private Button getCode,bind;
	private MyEditext codeEt;
	private ImageView cancelCode;
	private View root;
	/**
	 * flag is true while the phone text is not a complete 11-digit number, and
	 * checkRegisterMessage refuses to bind while it is set; readerFlag is never changed in this
	 * class.
	 */
	private boolean flag=true,readerFlag=true;
	private MyProgress mp;
	private String loginTel,activityFlag,loginCode;
	private String code;
	private InputMethodManager imm;
	/**
	 * Values for Message.what, telling the handler which request a response belongs to.
	 */
	private final int LOGINCASE = 1;
	private final int CODECASE = 0;
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rebind_layout);
		LoginActivity.activityList.add(this);
		preInit();
		initView();
		setListener();
	}
	@Override
	public void preInit() {
		// Each extra is null when the caller did not supply it; loginTel and loginCode then leave
		// the phone view and code empty.
		loginTel = getIntent().getStringExtra("tel");
		activityFlag=getIntent().getStringExtra("activityFlag");
		loginCode=getIntent().getStringExtra("code");
	}
	@Override
	public void loadData() {
		
	}
	@Override
	public void initView() {
		sp=getSharedPreferences("config", 0);
		editor=sp.edit();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		root=findViewById(R.id.tel_root);
		bindPhone=(TextView) findViewById(R.id.bind_phone);
		getCode=(Button) findViewById(R.id.get_code_btn);
		codeEt=(MyEditext) findViewById(R.id.code_et);
		cancelCode=(ImageView) findViewById(R.id.cancel_code);
		bind=(Button) findViewById(R.id.bind);
		mp=new MyProgress(this, 0);
		bindPhone.setText(loginTel);
		// The code passed in is accepted straight away, and the countdown and disabled button
		// treat it as freshly sent, so the user cannot request another for 61 seconds.
		code=loginCode;
		flag=false;
		startCountDown();
		setNotClick();
	}
	@Override
	public void setListener() {
		Tw tw2=new Tw(null, 0, this, null, cancelCode);
		codeEt.addTextChangedListener(tw2);
		bindPhone.setOnClickListener(this);
		getCode.setOnClickListener(this);
		codeEt.setOnClickListener(this);
		bind.setOnClickListener(this);
		cancelCode.setOnClickListener(this);
		codeEt.setMyFinishComposingListener(this);
		// Attached after bindPhone's text was set in initView, so the initial number does not run
		// the watcher or reset flag.
		checkPhoneText();
		codeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus&&codeEt.getText().length()>0){
					cancelCode.setVisibility(View.VISIBLE);
				}else{
					cancelCode.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_tel:
			bindPhone.setText("");
			break;
		case R.id.bind_phone:
			bindPhone.setCursorVisible(true);
			break;
		case R.id.get_code_btn:
			// Accepts 11 digits starting 13x, 14x, 18x or 15x other than 154, for example
			// 13812345678 but not 15412345678.
			if(bindPhone.getText().toString().matches("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$")){
				// The button is disabled and the countdown restarted before the request, so
				// repeated taps cannot send it twice; without network the request is skipped but
				// the countdown still runs.
				setNotClick();
				startCountDown();
				getCodeRequest(bindPhone.getText().toString());
			}else{
				Toast.makeText(this, getString(R.string.input_sure_phone), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.code_et:
			codeEt.setCursorVisible(true);
			break;
		case R.id.cancel_code:
			codeEt.setText("");
			break;
		case R.id.bind:
			if(checkRegisterMessage() && readerFlag){
				bindRequest();
			}
			break;

		default:
			break;
		}
	}
	Handler handler=new Handler(){
		// Created on the main thread, so UI calls here are safe to make; a body that does not
		// parse as JSON leaves obj null and the message is dropped.
		public void handleMessage(android.os.Message msg) {
			mp.stop();
			JSONObject obj=null;
			Bundle bundle;
			bundle = msg.getData();
			try {
				obj= new JSONObject(bundle.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(obj!=null){
				// A zero success value is replaced by error_code, so
				// {"success":0,"error_code":10013} gives key 10013 and falls to the error toast.
				int key = obj.optInt("success");
				if (key == 0) {
					key = obj.optInt("error_code");
				}
				if (msg.what==LOGINCASE) {
					// When there is no top-level uid, the user fields are read from the nested
					// user_info object; if that is absent obj stays as it was.
					String uid = obj.optString("uid");
					if (uid.equals("")||uid == null) {
						try{
						obj = obj.getJSONObject("user_info");
						}catch(Exception e){}
					}
					// Runs before the result is checked, so a response carrying a uid is stored
					// even when key is not 1.
					saveUserMesage(obj);
					switch (key) {
					case 1:// 登陆成功
						// Error code 10013 on a successful login sends the user to SetnickActivity
						// for a result, and onActivityResult then closes this screen.
						if ((obj.optString("error_code")).equals("10013")) {//需要设置昵称
							Intent intent = new Intent(RebindActivity.this,SetnickActivity.class);
							intent.putExtra("uid", RebindActivity.this.uid);
							intent.putExtra("activityFlag", activityFlag);
							startActivityForResult(intent, 0);
						} else {
							Utils.back(RebindActivity.this,"1",activityFlag);
						}
						break;
					default:
						Toast.makeText(RebindActivity.this,obj.optString("error"), Toast.LENGTH_LONG).show();
						break;
					}
				}else if(msg.what==CODECASE){
					switch (key) {
					case 1:
						// The server-issued code replaces the local one that checkRegisterMessage
						// compares against.
						code = obj.optString("code");
						break;
					default:
						Toast.makeText(RebindActivity.this, obj.optString("error"), Toast.LENGTH_LONG).show();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	};
	/**
	 * Copies the user fields into the "config" preferences; empty sina_uid or tencent_uid are
	 * stored as "0". Nothing is written unless uid is non-empty, but the uid field is overwritten
	 * either way and later passed to SetnickActivity.
	 */
	private void saveUserMesage(JSONObject obj) {
		uid = obj.optString("uid");
		String nick=obj.optString("nick");
		String sina_uid=obj.optString("sina_uid");
		String tencent_uid=obj.optString("tencent_uid");
		String city = obj.optString("city");
		String tel = obj.optString("tel");
		String likeFlag = obj.optString("push_like");
		String sendFlag = obj.optString("push_send");
		String andFlag = obj.optString("push_mark");
		String commentFlag = obj.optString("push_comment");
		String fansFlag=obj.optString("push_fans");
		// This local shadows the activityFlag field and holds the push_event_end value, not the
		// intent's flag.
		String activityFlag = obj.optString("push_event_end");
		if(sina_uid.equals("")){
			sina_uid="0";
		}
		if(tencent_uid.equals("")){
			tencent_uid="0";
		}
		if(uid!=null&&!uid.equals("")){
			editor.putString("uid", uid);
			editor.putString("sina_uid", sina_uid);
			editor.putString("nick", nick);
			editor.putString("tencent_uid", tencent_uid);
			editor.putString("location",city);
			editor.putString("tel", tel);
			editor.putString("likeFlag", likeFlag);
			editor.putString("sendFlag", sendFlag);
			editor.putString("andFlag", andFlag);
			editor.putString("commentFlag", commentFlag);
			editor.putString("fansFlag", fansFlag);
			editor.putString("activityFlag", activityFlag);
			editor.commit();
		}
	}
	/**
	 * Returns true only when flag is clear and the typed text equals a non-empty stored code;
	 * otherwise shows the matching toast and returns false.
	 */
	private boolean checkRegisterMessage() {
		boolean loginFlag=false;
		MLog.e("","code----"+(code==null?0:code.length()));
		MLog.e("","code->>>>>---"+codeEt.getText().length());
		if(flag){
			Toast.makeText(RebindActivity.this, getString(R.string.input_sure_phone), Toast.LENGTH_LONG).show();
		}else if((code!=null&&!code.equals("")&&code.equals(codeEt.getText().toString()))){//验证码正确
			loginFlag=true;
		}else{
			Toast.makeText(RebindActivity.this, getString(R.string.input_sure_code), Toast.LENGTH_LONG).show();
		}
		return loginFlag;
	}
	MyCount mc;

	private void startCountDown() {
		// 61000 ms with 1000 ms ticks shows about 60 down to 1 on the button before onFinish.
		mc = new MyCount(61000, 1000);
		mc.start();
	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Clearing code expires it, so binding fails until a new code arrives from the server.
			code="";
			getCode.setText(getString(R.string.get_code));
			setClick();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division, so 45300 ms remaining shows as 45.
			getCode.setText(millisUntilFinished / 1000 + "");
		}

	}

	private void getCodeRequest(String phone) {
		if (!NetUtil.hasNetwork(this)) {
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			return;
		}
		parser = new Parser();
		map = new HashMap<String, Object>();
		parser.action = getString(R.string.action_get_code);
		parser.request = "post";
		map.put("type", "tel");
		map.put("tel", phone);
		// Sent with type "tel"; a successful response is posted to the handler as CODECASE.
		map.put("m", "check_in");
		parser.map = map;
		parser.context = this;
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(parser, new OnResultListenerAdapter() {

			@Override
			public <T extends Parser> void onSuccess(T paramParser, int resultCode) {
				super.onSuccess(paramParser, resultCode);
				Message msg = Message.obtain();
				try {
					msg.what = CODECASE;
					Bundle data = new Bundle();
					data.putString("data", paramParser.back);
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		});
	}

	private void bindRequest() {
		if (!NetUtil.hasNetwork(this)) {
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			return;
		}
		parser = new Parser();
		map = new HashMap<String, Object>();
		parser.action = getString(R.string.action_login);
		parser.request = "post";
		map.put("type", "tel");
		map.put("device_token", DeviceInfo.UUID);
		map.put("tel", bindPhone.getText().toString());
		map.put("re_bind", "1");
		// When the static push id is empty it is loaded from the default preferences under
		// "push_id". sp is reassigned to those preferences, while editor stays bound to "config".
		if(MyPushMessageReceiver.bpush_id==null||MyPushMessageReceiver.bpush_id.equals("")){
			sp=PreferenceManager.getDefaultSharedPreferences(context);
			MyPushMessageReceiver.bpush_id = sp.getString("push_id", "");
		}
		map.put("bpush_id",  MyPushMessageReceiver.bpush_id);
		parser.map = map;
		parser.context = this;
		asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(parser, new OnResultListenerAdapter() {

			@Override
			public <T extends Parser> void onSuccess(T paramParser, int resultCode) {
				super.onSuccess(paramParser, resultCode);
				Message msg = Message.obtain();
				try {
					msg.what = LOGINCASE;
					Bundle data = new Bundle();
					data.putString("data", paramParser.back);
					msg.setData(data);
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}

			// Overridden empty, so a no-network result produces no toast or handler message.
			@Override
			public <T extends Parser> void onNoNetWork(T paramParser, int resultCode) {
			}
		});
	}

	private void checkPhoneText() {
		bindPhone.addTextChangedListener(new TextWatcher() {
			CharSequence cs;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cs = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				cs = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// cs holds the text from the latest change. At 11 characters flag is cleared and
				// the button is enabled only if the pattern matches. An 11-character number that
				// does not match leaves the button as it was.
				if (cs.length() == 11) {
					flag=false;
					checkPhone(cs.toString());
				} else if(flag != true){
					setNotClick();
					flag=true;
				}
			}
		});
	}

	private void checkPhone(String phone) {

		if (phone.matches("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$")) {
			setClick();
		}
	}

	private void setNotClick() {
		getCode.setBackgroundResource(R.drawable.get_code_shape2);
		getCode.setTextColor(getResources().getColor(R.color.get_code2));
		getCode.setEnabled(false);
		getCode.setClickable(false);
	}

	private void setClick() {
		getCode.setBackgroundResource(R.drawable.get_code_shape);
		getCode.setTextColor(getResources().getColor(R.color.get_code));
		getCode.setEnabled(true);
		getCode.setClickable(true);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not key repeats, finishes the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			finish();
		}
		return false;
	}
	@Override
	public void finishComposing() {
		
	}
	private void hideSoft(View view){
		if (imm != null&&view!=null) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}
	@Override
	protected void onPause() {
		// Hides the keyboard for both fields and the clear icon before the screen leaves the
		// foreground.
		hideSoft(bindPhone);
		hideSoft(codeEt);
		cancelCode.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from touching views after the activity is
		// destroyed.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result code from SetnickActivity to this screen's caller with an empty
		// intent, then finishes.
		Intent intent = new Intent();
		setResult(resultCode, intent);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
