/*
 * Runs a phone-number registration screen where the user receives an SMS code, enters it, accepts
 * an agreement and registers. The phone number, a "login" re-bind mode and any code already
 * fetched arrive as intent extras. Code and register requests run through AsyncHttpClient, and
 * their callbacks post tagged Messages to a Handler that parses the JSON reply on the main thread.
 * A 61-second CountDownTimer keeps the get-code button disabled and clears the expected code when
 * it runs out. Results return to the caller with result code 10 when the user cancels, or by
 * forwarding the result of a child screen.
 */
package com.callavex.common.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, MyEditext.MyFinishComposingListener, View.OnKeyListener, View.OnFocusChangeListener{
	private TextView registerPhone;
	private Button getCode;
	private MyEditext codeEt;
	private MyProgress mp;
	private ImageView regImage;
	
	private Button agreement;
	private Button register;
	private Button cancelReister;
	private ImageView cancelCode;
	
	/**
	 * When set and not in login mode, checkRegisterMessage refuses to register; onActivityResult
	 * resets it to false.
	 */
	private boolean flag=false;
	private String uid;
	private String loginTel;
	/**
	 * True when the screen serves re-binding an existing account; it adds re_bind=1 to the
	 * register request and sends a successful result back through Utils.back.
	 */
	private boolean login;
	private MyCount mc;
	private Parser parser;
	private AsyncHttpClient asyncHttpClient;
	private HashMap<String, Object> map;
	/**
	 * Code the server returned, which the typed code must equal exactly; it is seeded from the
	 * intent and emptied when the countdown finishes.
	 */
	private String code;
	/**
	 * Agreement checkbox state, which starts as accepted and is flipped by tapping regImage.
	 */
	private boolean readerFlag=true;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String loginCode;
	
	private InputMethodManager imm;
	private boolean flagInput=true;
	private boolean flagInput2=true;
	
	private View root;
	private String activityFlag;
	/**
	 * msg.what tags that tell the Handler which request a reply belongs to.
	 */
	private final int REGISTERCASE=0;
	private final int CODECASE=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		// Registers this screen in LoginActivity's shared list.
		LoginActivity.activityList.add(this);
		// preInit must run before initView, because initView reads loginTel and login from the
		// intent extras.
		preInit();
		initView();
		setListener();
	}

	@Override
	public void preInit() {
		loginTel = getIntent().getStringExtra("tel");
		login = getIntent().getBooleanExtra("login", false);
		activityFlag = getIntent().getStringExtra("activityFlag");
		loginCode = getIntent().getStringExtra("code");
		code=loginCode;
	}

	@Override
	public void loadData() {	
		
	}

	@Override
	public void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		registerPhone = (TextView)findViewById(R.id.register_phone);
		getCode = (Button)findViewById(R.id.get_code_btn);
		codeEt = (MyEditext)findViewById(R.id.code_et);
		regImage = (ImageView) findViewById(R.id.register_image);
		cancelCode = (ImageView) findViewById(R.id.cancel_code);
		agreement = (Button)findViewById(R.id.agreement);
		register = (Button)findViewById(R.id.register);
		cancelReister = (Button)findViewById(R.id.cancel_register);
		root = findViewById(R.id.register_root);
		codeEt.setFocusable(true);  
		codeEt.setFocusableInTouchMode(true);  
		codeEt.requestFocus();  
		sp = getSharedPreferences("config",MODE_PRIVATE);
		editor = sp.edit();
		mp = new MyProgress(this,0);
		// A number matching checkPhone enables the get-code button here, but the unconditional
		// setNotClick below disables it again until the countdown ends.
		if (loginTel != null && !loginTel.equals("")) {
			registerPhone.setText(loginTel);
			checkPhone(loginTel);
			root.scrollTo(0, 50);
		}
		if (login) {
			setNotClick();
		}
		// The countdown starts as soon as the screen opens, which treats a code as already sent
		// (for example by the caller that passed "code").
		startCountDown();
		setNotClick();
	}

	@Override
	public void setListener() {
		codeEt.setOnClickListener(this);
		Tw tw = new Tw(null,0,this,null,cancelCode);
		codeEt.addTextChangedListener(tw);
		codeEt.setOnFocusChangeListener(this);
		getCode.setOnClickListener(this);
		regImage.setOnClickListener(this);
		agreement.setOnClickListener(this);
		register.setOnClickListener(this);
		cancelReister.setOnClickListener(this);
		cancelCode.setOnClickListener(this);
		codeEt.setMyFinishComposingListener(this);
		codeEt.setOnKeyListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.get_code_btn://获取验证码
			setNotClick();
			// The button stays disabled while the request runs; each failure path and the
			// handler's error branch call setClick to enable it again.
			getCodeRequest(registerPhone.getText().toString());
			break;
			
		case R.id.code_et:
			codeEt.setCursorVisible(true);	
			root.scrollTo(0, 50);
			break;
			
		case R.id.cancel_code:
			codeEt.setText("");
			break;
			
		case R.id.register_image://是否同意协议
			if (readerFlag) {
				regImage.setImageResource(R.drawable.white_right);
				readerFlag=false;
			}else{
				regImage.setImageResource(R.drawable.yellow_right);
				readerFlag=true;
			}
			break;
			
		case R.id.agreement:
			intent = new Intent(this, AgreementActivity.class);
			startActivityForResult(intent, 9);
			break;
			
		case R.id.cancel_register:
			intent = new Intent();
			// Result code 10 tells the caller the user backed out, and onActivityResult treats 10
			// as "stay on this screen".
			setResult(10, intent);
			finish();
			break;
			
		case R.id.register:
			boolean ok=checkRegisterMessage();
			// checkRegisterMessage already shows the toasts for a bad code or an unaccepted
			// agreement, so this only sends the request.
			if (ok&&readerFlag) {
				registerRequest();
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Stores the new uid, an empty nick and the displayed phone in the "config" preferences;
	 * commit writes them synchronously before the next screen opens.
	 */
	private void saveUserMesage(String uid) {
		editor.putString("uid", uid);
		editor.putString("nick", "");
		editor.putString("tel", registerPhone.getText().toString());
		editor.commit();
	}

	private boolean checkRegisterMessage(){
		boolean flag=false;
		if (this.flag && !login) {
			Toast.makeText(this, getString(R.string.input_sure_phone), Toast.LENGTH_LONG).show();
		}else{
			// Fails on a null or empty expected code, so once the timer clears code after 61 s,
			// every entered code is rejected until a new one arrives.
			if (code!=null&&!code.equals("")&&code.equals(codeEt.getText().toString())) {
				if (!readerFlag) {
					Toast.makeText(this, getString(R.string.please_sure_agree), Toast.LENGTH_LONG).show();
				}else{
					flag=true;
				}
			}else{
				Toast.makeText(this, getString(R.string.input_sure_code), Toast.LENGTH_LONG).show();
			}
		}
		return flag;
		
	}
    /**
     * 开始计时
     */
    private void startCountDown(){
		// Cancelling the old timer stops two timers from writing to the button and firing onFinish
		// twice.
		if (mc != null) {
			mc.cancel();
		}
		// 61000 ms with 1000 ms ticks shows about 60 down to 1 seconds before onFinish enables the
		// button again.
		mc = new MyCount(61000, 1000);
		mc.start();
	}
	private void getCodeRequest(String tel){
		if (!NetUtil.hasNetwork(this)) {
			Toast.makeText(this, getString(R.string.no_network),Toast.LENGTH_SHORT).show();
			setClick();
		}else{
			parser = new Parser();
			map = new HashMap<String, Object>();
			parser.action = getString(R.string.action_get_code);
			parser.request = "post";
			map.put("tel", tel);
			parser.map = map;
			parser.context = this;
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter(){
	
				@Override
				public <T extends Parser> void onSuccess(T parser, int taskId) {
					super.onSuccess(parser, taskId);
					// The reply is handed to the Handler instead of touching views here, and the
					// Handler parses parser.back as JSON.
					Message msg = Message.obtain();
					try {
						msg.what = CODECASE;
						Bundle bundle = new Bundle();
						bundle.putString("data", parser.back);
						msg.setData(bundle);
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
				@Override
				public <T extends Parser> void onNoNetWork(T parser, int taskId) {
					setClick();
				}
				@Override
				public <T extends Parser> void onFailure(T parser, int taskId) {
					setClick();
				}
			});
		}
	    
	}
	/**
	 * 注册请求的方法
	 */
	private void registerRequest(){
		if (!NetUtil.hasNetwork(this)) {
			Toast.makeText(this,getString(R.string.no_network),Toast.LENGTH_SHORT).show();
		}else{
			parser = new Parser();
			map = new HashMap<String, Object>();
			parser.action = getString(R.string.action_register);
			parser.request = "post";
			map.put("type", "tel");
			// The device token and push id go with the number so the server can link this device
			// to the account.
			map.put("device_token", DeviceInfo.UUID);
			map.put("tel", registerPhone.getText().toString());
			if(login){
				map.put("re_bind", "1");
			}
			map.put("bpush_id", MyPushMessageReceiver.bpush_id);
			parser.map = map;
			parser.context = this;
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter(){
	
				@Override
				public <T extends Parser> void onSuccess(T parser, int taskId) {
					super.onSuccess(parser, taskId);
					Message msg = Message.obtain();
					try {
						msg.what = REGISTERCASE;
						Bundle bundle = new Bundle();
						bundle.putString("data", parser.back);
						msg.setData(bundle);
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
				@Override
				public <T extends Parser> void onNoNetWork(T parser, int taskId) {
				}
			});
		} 
	}
	private void checkPhone(String phone){
		// Accepts exactly 11 digits starting with 13, 14, 15 or 18; the class [^4,\D] excludes
		// 154. For example "13812345678" matches, while "15412345678" and "1381234567" do not.
		Pattern pattern = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		if(matcher.matches()){
			setClick();
		}
	}
	class MyCount extends CountDownTimer {
		
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			getCode.setText(getString(R.string.get_code));
			code ="";
			setClick();
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms remaining shows "59s".
			long second = millisUntilFinished/1000;
			getCode.setText("重新获取验证码\n("+second+"s)");	
		}
	}
	private void setNotClick(){
		getCode.setBackgroundResource(R.drawable.get_code_shape2);
		getCode.setTextColor(getResources().getColor(R.color.get_code2));
		getCode.setEnabled(false);
		getCode.setClickable(false);
	}
	private void setClick(){
		getCode.setBackgroundResource(R.drawable.get_code_shape);
		getCode.setTextColor(getResources().getColor(R.color.get_code));
		getCode.setEnabled(true);
		getCode.setClickable(true);
	}
	@Override
	public void finishComposing() {
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		
		//当按下的是回车键时
		if(keyCode == KeyEvent.KEYCODE_ENTER &&   
		           event.getAction() == KeyEvent.ACTION_DOWN){
			switch (v.getId()) {
			case R.id.code_et:
				imm.hideSoftInputFromWindow(codeEt.getApplicationWindowToken(), 0); 
				cancelCode.setVisibility(View.GONE);
				codeEt.setCursorVisible(false);
				break;
				
			case R.id.register_phone:
				imm.hideSoftInputFromWindow(registerPhone.getApplicationWindowToken(), 0); 
				registerPhone.setCursorVisible(false);
				break;

			default:
				break;
			}
			flag = true;
		}
		return flag;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// The field i counts every focus change, gains and losses alike, so the very first
				// callback is skipped and later focus gains scroll the root and show the cursor.
				if (i>0) {
				flagInput=false;
				flagInput2=false;
				switch (v.getId()) {
				case R.id.code_et:
					codeEt.setCursorVisible(true);
					root.scrollTo(0, 70);
					MLog.e("88--", "获取了");
					// The clear button appears only when the code field already holds text.
					if (codeEt.getText().toString()!=null&&!codeEt.getText().toString().equals("")) {
						cancelCode.setVisibility(View.VISIBLE);
					}
					break;
					
				case R.id.register_phone:
					cancelCode.setVisibility(View.GONE);
					registerPhone.setCursorVisible(true);
					root.scrollTo(0, 50);
					break;

				default:
					break;
				}
			}
		}
			i++;
	}
	int i=0;
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the cancel button, returning result code 10, and adds the register_out
        // exit animation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
        	Intent intent = new Intent();
			setResult(10, intent);
			finish();
			overridePendingTransition(-1, R.anim.register_out);
			return true;
        }
        return false;
    }
	@Override
	protected void onPause() {
		// Hides the soft keyboard and the clear button so neither stays visible while the screen
		// is paused.
		cancelCode.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(registerPhone.getApplicationWindowToken(), 0);
		imm.hideSoftInputFromWindow(codeEt.getApplicationWindowToken(), 0);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from touching the button after the
		// activity is gone.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the agreement screen (request 9) or receiving result code 10 keeps this
		// screen open; any other result, such as one from SetnickActivity (request 8), is
		// forwarded to the caller and this screen finishes.
		if (!(requestCode==9||resultCode==10)) {
			Intent intent = new Intent();
			setResult(resultCode, intent);
			finish();
		}else{
			flag=false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// 隐藏对话框
			mp.stop();
			Bundle bundle = msg.getData();
			JSONObject json = null;
			try {
				// An unparsable or missing "data" string leaves json null, which leads to the
				// generic failure toast below.
				json = new JSONObject(bundle.getString("data"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (json != null) {
				// A "success" of 0 or a missing one falls back to "error_code", and that value
				// picks the branch; only 1 counts as success.
				int resultCode = json.optInt("success");
				if (resultCode == 0) {
					resultCode = json.optInt("error_code");
				}
				if (msg.what==REGISTERCASE) {
				String uid = json.optString("uid");
				switch (resultCode) {

				case 1:
					// A success reply without a uid does nothing, with no toast and no navigation.
					if (uid != null && !uid.equals("")) {
						saveUserMesage(uid);
						if (login) {
							Utils.back(RegisterActivity.this, "0", activityFlag);
						} else {
							Intent intent = new Intent(RegisterActivity.this,
									SetnickActivity.class);
							intent.putExtra("uid", uid);
							intent.putExtra("activityFlag", activityFlag);
							startActivityForResult(intent, 8);
						}
					}
					break;

				default:
					Toast.makeText(RegisterActivity.this,
							json.optString("error"), Toast.LENGTH_LONG).show();
					break;
				} 
				}else if (msg.what==CODECASE) {
					switch (resultCode) {
					case 1:
						// The new code becomes the value to match, and the countdown restarts,
						// disabling the button for another 61 s.
						code = json.optString("code");
						startCountDown();
						setNotClick();
						break;
						
					default:
						Toast.makeText(RegisterActivity.this,
								json.optString("error"), Toast.LENGTH_LONG).show();
						setClick();
						break;
					}
				}
				super.handleMessage(msg);
			} else {
				Toast.makeText(RegisterActivity.this, "请求失败，请重试",
						Toast.LENGTH_LONG).show();
				// After a failed code request the button is enabled so the user can try again; a
				// failed register request needs nothing re-enabled.
				if (msg.what==CODECASE) {
					setClick();
				}
			}

		};
	};
}
