/*
 * Lets the user change the phone number bound to their account in two steps: request a
 * verification code for a number, then submit that number. A watcher on the phone field enables
 * the get-code button only for 11-digit numbers that match a prefix pattern. A successful code
 * reply stores the returned code and the number it was sent to, then starts a 61-second countdown
 * that keeps the button disabled. Both network replies pass through one Handler, told apart by the
 * message's what value. The bind button checks the typed code against the stored one before
 * posting the update.
 */
package com.callavex.common.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.ui.MyEditext;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.ToastUtil;
import com.callavex.common.util.Tw;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TelUpdateActivity extends BaseActivity implements
		View.OnClickListener, MyEditext.MyFinishComposingListener {

	private ImageView back, cancelTel, cancelCode;

	private MyEditext bindPhone, codeEt;

	private InputMethodManager imm;

	private View root;

	private Button bind, getCode;

	/**
	 * flag stays true until the phone field holds exactly 11 characters; it does not record
	 * whether the prefix pattern matched.
	 */
	private boolean flag = true, readerFlag = true;

	private String uid;

	private AsyncHttpClient asyncHttpClient;
	private Parser parser;
	private HashMap<String, Object> map;
	private MyProgress mp;

	/**
	 * Message.what values that tell the update reply from the code reply inside handler.
	 */
	private final int UPDATECASE = 0, CODECASE = 1;

	private MyCount mc;
	private SharedPreferences sp;

	/**
	 * phoneStore is the number the last code was sent to; code is the server's code, reset to ""
	 * when the countdown ends or the number is edited.
	 */
	private String phoneStore, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tel_update_layout);
		initView();
		setListener();

	}

	@Override
	public void preInit() {

	}

	@Override
	public void loadData() {

	}

	@Override
	public void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		root = findViewById(R.id.tel_root);
		bindPhone = (MyEditext) findViewById(R.id.bind_phone);
		getCode = (Button) findViewById(R.id.get_code_btn);
		codeEt = (MyEditext) findViewById(R.id.code_et);
		cancelTel = (ImageView) findViewById(R.id.cancel_tel);
		cancelCode = (ImageView) findViewById(R.id.cancel_code);
		back = (ImageView) findViewById(R.id.tel_title_back);
		bind = (Button) findViewById(R.id.bind);
		uid = Utils.getUid();
		mp = new MyProgress(this, 0);

	}

	@Override
	public void setListener() {
		Tw tw1 = new Tw(null, 0, this, null,
				cancelTel);
		bindPhone.addTextChangedListener(tw1);
		Tw tw2 = new Tw(null, 0, this, null,
				cancelCode);
		codeEt.addTextChangedListener(tw2);
		bindPhone.setOnClickListener(this);
		getCode.setOnClickListener(this);
		codeEt.setOnClickListener(this);
		bind.setOnClickListener(this);
		back.setOnClickListener(this);
		cancelTel.setOnClickListener(this);
		cancelCode.setOnClickListener(this);
		bindPhone.setMyFinishComposingListener(this);
		codeEt.setMyFinishComposingListener(this);
		// Adds a second text watcher on bindPhone, separate from tw1.
		checkPhoneText();

		// The clear icon shows only while its field has focus and holds text.
		codeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && codeEt.getText().length() > 0) {
					cancelCode.setVisibility(View.VISIBLE);
				} else {
					cancelCode.setVisibility(View.GONE);
				}
			}
		});

		bindPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && bindPhone.getText().length() > 0) {
					cancelTel.setVisibility(View.VISIBLE);
				} else {
					cancelTel.setVisibility(View.GONE);
				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.cancel_tel:
			bindPhone.setText("");
			break;
		case R.id.bind_phone:
			bindPhone.setCursorVisible(true);
			break;
		case R.id.get_code_btn:
			// Disabled before the request so repeated taps cannot start parallel requests; the
			// no-network, failure and error-reply paths re-enable it.
			setNotClick();
			getCodeRequest(bindPhone.getText().toString());
			break;
		case R.id.code_et:
			codeEt.setCursorVisible(true);
			break;
		case R.id.cancel_code:
			codeEt.setText("");
			break;
		case R.id.bind:
			boolean checked = checkRegisterMessage();
			if (checked && readerFlag) {
				bindRequest();
			}
			break;
		case R.id.tel_title_back:
			this.finish();
			break;
		default:

			break;
		}

	}

	

	/**
	 * Passes only when flag is false and the typed code equals a non-empty stored code. For
	 * example, once the countdown ends code is "", so any input is refused with the code toast.
	 */
	private boolean checkRegisterMessage() {
		boolean result = false;
		if (flag) {
			ToastUtil.showToast(this, R.string.input_sure_phone);
		} else if (!(code != null && !code.equals("") && code.equals(codeEt
				.getText().toString()))) {
			ToastUtil.showToast(this, R.string.input_sure_code);
		} else {
			result = true;
		}
		return result;

	}

	private void startCountDown() {
		// Ticks every second over 61 seconds; onTick truncates by integer division, so 45800 ms
		// left shows as 45.
		mc = new MyCount(61000, 1000);
		mc.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onFinish and onTick from touching views after the activity is gone.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The code expires with the countdown, so a late bind attempt fails
			// checkRegisterMessage.
			code = "";
			getCode.setText(getString(R.string.get_code));
			setClick();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCode.setText("" + millisUntilFinished / 1000);
		}
	}

	@Override
	public void finishComposing() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; repeats are ignored and the event is always reported
		// as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		}
		return false;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every reply first dismisses the progress indicator, whatever its outcome.
			mp.stop();
			Bundle bundle = msg.getData();
			JSONObject json = null;
			try {
				// A body that is not valid JSON leaves json null and falls to the generic retry
				// toast.
				json = new JSONObject(bundle.getString("data"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (json != null) {
				// When success is 0, error_code decides the branch. For example,
				// {"success":0,"error_code":5} gives key 5, so the server's error text is shown.
				int key = json.optInt("success");
				if (key == 0) {
					key = json.optInt("error_code");
				}
				if (msg.what == UPDATECASE) {
					switch (key) {
					case 1:
						Toast.makeText(TelUpdateActivity.this, "号码设置成功",
								Toast.LENGTH_LONG).show();
						// Hands the typed number back under "tel" with result code 3 before
						// closing.
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								PersonalSetting.class);
						intent.putExtra("tel", bindPhone.getText().toString());
						setResult(3, intent);
						finish();
						break;
					default:
						Toast.makeText(TelUpdateActivity.this,
								json.optString("error"), Toast.LENGTH_LONG)
								.show();
						break;
					}
				} else if (msg.what == CODECASE) {
					switch (key) {
					case 1:
						// Saves the code and the number it belongs to, so later edits can be
						// detected, and keeps the button disabled for the countdown.
						code = json.optString("code");
						phoneStore = bindPhone.getText().toString();
						startCountDown();
						setNotClick();
						break;
					default:
						Toast.makeText(TelUpdateActivity.this,
								json.optString("error"), Toast.LENGTH_LONG)
								.show();
						setClick();
						break;
					}
				}
				super.handleMessage(msg);
			} else {
				Toast.makeText(TelUpdateActivity.this, "请求失败，请重试",
						Toast.LENGTH_LONG).show();
				// Only the code request owns button state, so only it re-enables the button here.
				if (msg.what == CODECASE) {
					setClick();
				}
			}
		};
	};

	/**
	 * Callbacks forward the raw reply through handler, so UI changes run on the thread that built
	 * the activity.
	 */
	private void getCodeRequest(String tel) {
		if (!NetUtil.hasNetwork(this)) {
			Toast.makeText(this, getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
			// Undoes the setNotClick done in onClick, since no request was sent.
			setClick();
		} else {
			parser = new Parser();
			map = new HashMap<String, Object>();
			parser.action = getString(R.string.action_get_code);
			parser.request = "post";
			map.put("tel", tel);
			parser.map = map;
			parser.context = this;
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
				@Override
				public <T extends Parser> void onSuccess(T resultParser,
						int resultCode) {
					super.onSuccess(resultParser, resultCode);
					Message message = Message.obtain();
					try {

						message.what = CODECASE;
						Bundle bundle = new Bundle();
						// back carries the raw response text that handleMessage parses.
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
					// Neither no network nor failure shows a message; both only make the button
					// tappable again.
					setClick();
				}

				@Override
				public <T extends Parser> void onFailure(T paramParser,
						int resultCode) {
					setClick();
				}

			});
		}
	}

	/**
	 * Sends the field's current text. Any edit away from phoneStore has already cleared code, so a
	 * submitted number always matches the one the code was sent to.
	 */
	private void bindRequest() {
		if (!NetUtil.hasNetwork(this)) {
			Toast.makeText(this, getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			parser = new Parser();
			map = new HashMap<String, Object>();
			parser.action = getString(R.string.action_update);
			parser.request = "post";
			map.put("uid", uid);
			map.put("device_token", DeviceInfo.UUID);
			map.put("tel", bindPhone.getText().toString());
			parser.map = map;
			parser.context = this;
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
				@Override
				public <T extends Parser> void onSuccess(T resultParser,
						int resultCode) {
					super.onSuccess(resultParser, resultCode);
					Message message = Message.obtain();
					try {

						message.what = UPDATECASE;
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

	private void checkPhoneText() {
		bindPhone.addTextChangedListener(new TextWatcher() {
			// cs holds the latest text; onTextChanged runs after beforeTextChanged, so
			// afterTextChanged sees the new text.
			CharSequence cs;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cs = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				cs = s;

			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Editing away from the number a code was sent to cancels the countdown and drops
				// the code. mc is non-null here because phoneStore is set only alongside
				// startCountDown.
				if (phoneStore != null && !phoneStore.equals(cs.toString())) {
					mc.cancel();
					getCode.setText(getString(R.string.get_code));
					code = "";
					phoneStore = null;
				}

				// At exactly 11 characters the pattern decides the button. Moving away from 11,
				// for example typing a 12th digit, disables it once and sets flag back to true.
				if (cs.length() == 11) {
					flag = false;
					checkPhone(cs.toString());
				} else if (!flag) {
					setNotClick();
					flag = true;
				}
			}
		});
	}

	private void checkPhone(String phone) {
		// Needs 11 digits starting 13, 14, 15 or 18, with 154 excluded. For example, 15412345678
		// leaves the button disabled even though flag is already false.
		if (phone
				.matches("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$")) {
			setClick();
		}
	}

	/**
	 * Sets the disabled look and blocks taps.
	 */
	private void setNotClick() {
		getCode.setBackgroundResource(R.drawable.get_code_shape2);
		getCode.setTextColor(getResources().getColor(R.color.get_code2));
		getCode.setEnabled(false);
		getCode.setClickable(false);
	}

	/**
	 * Restores the enabled look and allows taps.
	 */
	private void setClick() {
		getCode.setBackgroundResource(R.drawable.get_code_shape);
		getCode.setTextColor(getResources().getColor(R.color.get_code));
		getCode.setEnabled(true);
		getCode.setClickable(true);
	}
}
