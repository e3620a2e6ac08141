/*
 * Lets the signed-in user change avatar, background image, nickname, area and bound phone number,
 * showing current values from the "config" SharedPreferences and images loaded from the storage
 * host. Picking an image runs a chain of activity results: the gallery (request 0) or the camera
 * (request 1) feeds CropImageActivity (request 2), whose cropped file is shown rounded; a token is
 * then requested from the server and the bitmap is uploaded with it. Nickname and area changes
 * post to the update action, and area and phone come back from child activities under request 3.
 * Server replies reach the handler as messages tagged TOKENCASE or UPDATECASE, and the fields
 * flag, picFlag, settingFlag, map and bitmap carry state between these asynchronous steps.
 */
package com.callavex.common.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.crop.CropImageActivity;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.ImageLoader.BMDisplayProxy;
import com.callavex.common.util.ImageLoader.ImageLoaderListenerAdapter;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.RoundPicture;
import com.callavex.common.util.Tw;
import com.callavex.common.util.UserUtil;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.qiniu.auth.Authorizer;
import com.callavex.qiniu.io.IO;
import com.callavex.qiniu.rs.CallBack;
import com.callavex.qiniu.rs.CallRet;
import com.callavex.qiniu.rs.PutExtra;
import com.callavex.qiniu.rs.UploadCallRet;
import com.callavex.qiniu.utils.InputStreamAt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的设置界面，可以进行头像、背景图、昵称、地区、绑定手机号
 */
public class PersonalSetting extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = "PersonalSetting";
    /**
     * Subfolder under the storage root where the camera writes its temporary image.jpg; initView
     * and the camera branch of onActivityResult both build the same path from it, so they must
     * agree.
     */
    private static final String CACHE = "/css";
    private RelativeLayout changeHead, changeBackground, nickRl, areaSelect, telDate;
    private ImageView personalBack, personalHead;
    private ImageView personalBackground;
    private Authorizer auth;
    private TextView telTv;
    private TextView areaTv;
    private EditText nick_et;
    private ImageView nickCancel;
    private ImageView nickLine;
    private BMDisplayProxy bp;
    private Intent intent;
    private Parser parser;
    /**
     * Request parameters of the most recent server call; the handler later reads "fileName" back
     * from it, so it has to still hold the token request's map when that reply arrives.
     */
    private HashMap<String, Object> map;
    private AsyncHttpClient asyncHttpClient;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String uid;
    private String path;
    private boolean flag = false;  //false--点击head, true--点击  background
    private Bundle bundle;
    private AlertDialog dialog;
    private View rootView;
    private InputMethodManager imm;
    private MyProgress mp;
    /**
     * Set to "picture" or "background" in setPicToView just before the token request;
     * uploadPicture uses it to choose the remote file name and refuses to upload when it is null,
     * empty or anything else.
     */
    private String picFlag;
    /**
     * Full-size cropped image kept for upload and the local copy; only rounded copies of it are
     * put on screen.
     */
    private Bitmap bitmap;
    private RoundPicture rp;
    /**
     * Tells the shared UPDATECASE reply whether to persist the nickname or the area, and is read
     * when the reply arrives, so it reflects the latest setNick or setArea call.
     */
    private String settingFlag = "";
    private final String HEAD = "/head/";
    private final String BACKGROUND = "/background/";
    /**
     * Message.what values the handler uses to tell an update reply from a token reply.
     */
    private final int UPDATECASE = 0;
    private final int TOKENCASE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal_setting_layout);
        // preInit must run first because hideSoft and the nickname handlers use imm, and the
        // upload path uses auth and bp.
        preInit();
        initView();
        setListener();
    }

    @Override
    public void preInit() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        auth = new Authorizer();
        bp = new BMDisplayProxy();
        mp = new MyProgress(this, 0);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        // With a mounted external store this gives "<root>/css/image.jpg", the file the camera is
        // told to write to.
        path = isExistsFilePath() + "/image.jpg";
         rp = new RoundPicture();
        personalBack = (ImageView) findViewById(R.id.personal_setting_back);
        changeHead = (RelativeLayout) findViewById(R.id.change_head);
        changeBackground = (RelativeLayout) findViewById(R.id.change_background);
        nickRl = (RelativeLayout) findViewById(R.id.nick_rl);
        areaSelect = (RelativeLayout) findViewById(R.id.area_setting);
        telDate = (RelativeLayout) findViewById(R.id.tel_date);
        personalHead = (ImageView) findViewById(R.id.personal_head);
        personalBackground = (ImageView) findViewById(R.id.personal_background);
        telTv = (TextView) findViewById(R.id.tel_show);
        areaTv = (TextView) findViewById(R.id.area_tv);
        nick_et = (EditText) findViewById(R.id.nick_et);
        nickCancel = (ImageView) findViewById(R.id.nick_cancel);
        nickLine = (ImageView) findViewById(R.id.nick_line);
        rootView = findViewById(R.id.root_personal);

        // Placeholders are drawn before the remote images arrive; background images are always
        // rounded with 4 and head images with 2, here and in setPicToView.
        Bitmap heaeImage = BitmapFactory.decodeResource(getResources(), R.drawable.person_bg);
        heaeImage = RoundPicture.toRoundBitmap(heaeImage, 4);
        personalBackground.setImageBitmap(heaeImage);

        Bitmap heaeImage1 = BitmapFactory.decodeResource(getResources(), R.drawable.nick_head);
        heaeImage1 = RoundPicture.toRoundBitmap(heaeImage1, 2);
        personalHead.setImageBitmap(heaeImage1);

        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
        uid = Utils.getUid();

        // A failure while reading the stored nickname leaves the field empty instead of stopping
        // the screen from opening.
        try {
            nick_et.setText(Utils.getNick());
        } catch (Exception e) {
            nick_et.setText("");
            MLog.e("nick---", "昵称为空了");
        }

        String spTel = sp.getString("tel", "");
        // A stored "0" means no phone is bound, so it is shown as an empty field.
        if (spTel.equals("0")) {
            spTel = "";
        }
        telTv.setText(spTel);
        areaTv.setText(sp.getString("location", ""));
        // Both images are requested from the remote host after the placeholders are set, and
        // replace them when loading finishes.
        setPicture("headImg.jpg", personalHead, 2);
        setPicture("backImg.jpg", personalBackground, 4);
    }

    @Override
    public void setListener() {
        // These three views get a wrapping listener created with this activity and an event name;
        // their IDs are still handled by the change_head, change_background and area_setting cases
        // of onClick.
        changeHead.setOnClickListener(new UMOnClickListener(this, "personal_set_touxiang_hits"));
        changeBackground.setOnClickListener(new UMOnClickListener(this, "personal_set_background_hits"));
        areaSelect.setOnClickListener(new UMOnClickListener(this, "personal_set_area_hits"));
        telDate.setOnClickListener(this);
        nick_et.setOnClickListener(this);
        nickCancel.setOnClickListener(this);
        nickRl.setOnClickListener(this);
         // Pressing the keyboard's action key on the nickname field triggers validation and the
         // nickname update in onEditorAction.
         nick_et.setOnEditorActionListener(this);
        personalBack.setOnClickListener(this);
        rootView.setOnClickListener(this);

        //设置昵称的输入字符长度
        Tw tw = new Tw(nick_et, 21, this, getString(R.string.nick_limit), nickCancel);
        nick_et.addTextChangedListener(tw);
    }

    @Override
    public void onClick(View v) {
        // Besides the screen's own views, this switch also receives clicks from the dialogs built
        // by DialogUtils, because the activity is passed to them as the listener.
        switch (v.getId()) {
            // Gallery choice: the result comes back under request code 0 with the picked image in
            // the Intent data.
            case R.id.tv_dialog_title:
                hideSoft();
                dialog.dismiss();
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 0);
                break;

            // Camera choice: the photo is written to the file at path instead of coming back in
            // the Intent, which is why request 1 reads the file rather than data.
            case R.id.tv_dialog_title2:
                hideSoft();
                dialog.dismiss();
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                startActivityForResult(intent, 1);
                break;

            case R.id.dialog_button_cancel:
                hideSoft();
                dialog.dismiss();
                break;

            // Confirming the bind-phone dialog opens the phone update screen under request 3, the
            // same code the area screen uses; the two are told apart by their result codes.
            case R.id.dialog_button_ok:
                hideSoft();
                dialog.dismiss();
                intent = new Intent(this, TelUpdateActivity.class);
                startActivityForResult(intent, 3);
                break;

            case R.id.tv_dialog_title3:
                hideSoft();
                dialog.dismiss();
                break;

            case R.id.root_personal:
                hideSoft();
                break;

            case R.id.personal_setting_back:
                hideSoft();
                finish();
                break;

            // Head and background share one dialog; only the flag field set here decides later
            // which image, radius and remote name the crop result is used for.
            case R.id.change_head:
                hideSoft();
                flag = false;
                bundle = new Bundle();
                bundle.putString("title", getString(R.string.picture_select));
                bundle.putString("title2", getString(R.string.tape_select));
                bundle.putString("title3", getString(R.string.dialog_cancel));
                dialog = DialogUtils.creatDialog(this, 3, bundle, this);
                break;

            case R.id.change_background:
                hideSoft();
                flag = true;
                bundle = new Bundle();
                bundle.putString("title", getString(R.string.picture_select));
                bundle.putString("title2", getString(R.string.tape_select));
                bundle.putString("title3", getString(R.string.dialog_cancel));
                dialog = DialogUtils.creatDialog(this, 3, bundle, this);
                break;

            // The row makes the field focusable and opens the keyboard on it, so tapping anywhere
            // on the row starts editing.
            case R.id.nick_rl:
                nick_et.setFocusable(true);
                nick_et.setFocusableInTouchMode(true);
                nick_et.requestFocus();
                imm.showSoftInput(nick_et, 30);
                nickClick();
                break;

            case R.id.nick_et:
                nickClick();
                break;

            case R.id.nick_cancel:
                nick_et.setText("");
                nickLine.setBackgroundResource(R.drawable.personal_gray_line);
                break;

            case R.id.area_setting:
                hideSoft();
                intent = new Intent(this, AreaActivity.class);
                startActivityForResult(intent, 3);
                break;

            case R.id.tel_date:
                hideSoft();
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.bind_phone));
                bundle.putString("ok", getString(R.string.is_positive));
                // A dialog of kind 1 with a title and an ok button; its ok click arrives as
                // dialog_button_ok above.
                dialog = DialogUtils.creatDialog(this, 1, bundle, this);
                break;
        }
    }

    /**
     * Puts the cursor after the last character, so for "Tom" the selection becomes 3, and shows
     * the clear button.
     */
    private void nickClick() {
        nick_et.setCursorVisible(true);
        nickLine.setBackgroundResource(R.drawable.personal_green_line);
        if (nick_et.getText().toString() != null) {
            nick_et.setSelection(nick_et.getText().toString().length());
            nickCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any dialog still open is closed first, whatever request returned.
        if (dialog!=null){
            dialog.dismiss();
        }
        switch (requestCode) {
            // The picked URI is turned into a string ("" + uri) and cropped with mode 1; a missing
            // Intent means the pick was cancelled and nothing happens.
            case 0://从相册选取图片:
                if (data != null) {
                    Uri uri = getPicUri(this, data);
                    startPhotoZoom("" + uri, 1);
                } else {
                    return;
                }
                break;

            // A result code of 0 (RESULT_CANCELED) means no photo was taken; otherwise the file
            // written by the camera is cropped with mode 2.
            case 1: // 拍照获取图片
                if (resultCode != 0) {
                    String picStr = isExistsFilePath() + "/image.jpg";
                    startPhotoZoom(picStr, 2);
                } else {
                    return;
                }
                break;

            // Crop results only carry a file path; setPicToView decodes it and starts the token
            // and upload steps.
            case 2://截图之后的回调
                if (data != null) {
                    setPicToView(data);
                }
                break;

            //修改地区或者绑定电话
            case 3:
                if (data != null) {
                    // Result code 2 carries an area, which is shown, then sent to the server and
                    // stored locally only after a successful reply; result code 3 carries a phone
                    // number, which is stored locally at once with no server call.
                    if (resultCode == 2) {
                        final String area = data.getStringExtra("area");
                        areaTv.setText(area);
                        setArea(area);
                        break;
                    } else if (resultCode == 3) {
                        telTv.setText(data.getStringExtra("tel"));
                        saveSetting(telTv.getText().toString(), "tel");
                        break;
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取七牛云空间的token
     *
     * @param pictureName
     */
    private void getToken(String pictureName) {
        // Without a network only a toast is shown and no token or upload follows.
        if (!NetUtil.hasNetwork(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            parser = new Parser();
            map = new HashMap<String, Object>();

            parser.action = getString(R.string.action_get_token);
            parser.request = "post";
            map.put("uid", uid);
            // The remote file name is sent with the request, for example "42headImg.jpg" for uid
            // "42"; the handler reads it back from map when the token arrives.
            map.put("fileName", pictureName);
            map.put("device_token", DeviceInfo.UUID);
            parser.map = map;
            parser.context = this;

            // 请求服务器。
            asyncHttpClient = AsyncHttpClient.getInstance();
            // The reply body goes into the message as "data" and is parsed on the handler's
            // thread; when the client reports no network nothing is posted, so the chain silently
            // stops.
            asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
                @Override
                public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
                    super.onSuccess(resultParser, resultCode);
                    Message message = Message.obtain();
                    try {
                        message.what = TOKENCASE;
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
                public <T extends Parser> void onNoNetWork(T paramParser, int resultCode) {

                }
            });
        }
    }

    /**
     * 图片上传
     */
    private void uploadPicture(String token,String name) {

        if (!NetUtil.hasNetwork(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            // The token from the server authorises this single put; it is set on the shared
            // authorizer before the upload starts.
            auth.setUploadToken(token);
            // The upload body is the field bitmap, so setPicToView must have run before this call.
            InputStream inputStream = getInputStreamFromBitmap(bitmap);
            PutExtra pe = new PutExtra();
            String fileName = "";
            String path="";
            // For picFlag "picture" and uid "42" the remote key becomes "42headImg.jpg"; for
            // "background" it becomes "42backImg.jpg".
            if (null != picFlag && !picFlag.equals("")) {
                if (picFlag.equals("picture")) {
                    fileName = Utils.getUid() + "headImg.jpg";
                    path=HEAD;
                } else if (picFlag.equals("background")) {
                    fileName = Utils.getUid() + "backImg.jpg";
                     path=BACKGROUND;
                } else {
                    Toast.makeText(this, "picFlag--为其他值", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                Toast.makeText(this, "fileName 为空", Toast.LENGTH_SHORT).show();
                return;
            }
            final String finalFileName = fileName;
            final String finalPath = path;
            InputStreamAt inputStreamAt = null;
            try {
                inputStreamAt = InputStreamAt.fromInputStream(this, inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The put runs asynchronously; progress is ignored and only success or failure is
            // reported with a toast.
            IO.put(auth, fileName, inputStreamAt, pe, new CallBack() {
                @Override
                public void onProcess(long current, long total) {
                }

                @Override
                public void onSuccess(UploadCallRet ret) {
                    Toast.makeText(PersonalSetting.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                    MLog.e(TAG, ret.toString());
                    try {
                        // After upload the image loader's disc cache is seeded with the local file
                        // under the remote URL without a timestamp, alongside saving the local
                        // copy.
                        DiscCacheAware discCache = ImageLoader.getInstance().getDiscCache();
                        // Keeps a local copy under /callavex on external storage as headImg.jpg or
                        // backImg.jpg.
                        saveImage(bitmap, finalFileName, "/callavex");
                        MLog.e("PersonalSettingname-----",name);
                        // The name passed in from the token reply decides which cache entry is
                        // written: a name containing "headImg" updates the head URL, any other
                        // name updates the background URL.
                        if (name.contains("headImg")){
                            discCache.put(getString(R.string.qiniu_host)+Utils.getUid() + "headImg.jpg", new File(isExistsFilePath("/callavex"), "headImg.jpg"));
                        }else if (name.contains("")){
                            discCache.put(getString(R.string.qiniu_host)+Utils.getUid() + "backImg.jpg", new File(isExistsFilePath("/callavex"), "backImg.jpg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(CallRet ret) {
                    Toast.makeText(PersonalSetting.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * 将bitmap变为inputstream
     *
     * @param bm
     * @return
     */
    private InputStream getInputStreamFromBitmap(Bitmap bm) {
        // Compresses at JPEG quality 100 entirely into memory, so the whole encoded image is held
        // twice (bytes and stream) during the upload.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
        return sbs;
    }

    /**
     * 检查昵称是否合法。
     *
     * @return
     */
    private boolean checkNick() {
        boolean flag = false;
        String nick = nick_et.getText().toString();
        // An empty nickname sets a hint and toasts; a nickname with a space such as "Tom Lee" is
        // rejected too, while "Tom" returns true.
        if (null == nick || nick.equals("")) {
            nick_et.setHint("请输入昵称");
            Toast.makeText(this, getString(R.string.nick_empty), Toast.LENGTH_SHORT).show();
        } else if (nick.contains(" ")) {
            flag = false;
            Toast.makeText(this, getString(R.string.nick_empty2), Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 昵称设置
     *
     * @param nick
     */
    private void setNick(String nick) {
        if (!NetUtil.hasNetwork(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            // Marked before the request so the reply, which carries no field name, is stored as
            // the nickname.
            settingFlag = "nick";
            parser = new Parser();
            map = new HashMap<String, Object>();

            parser.action = getString(R.string.action_update);
            parser.request = "post";
            // Only the new nickname is sent; it is saved locally from the field's text once the
            // handler sees success.
            map.put("nick", nick);
            map.put("device_token", DeviceInfo.UUID);
            map.put("uid", uid);
            parser.map = map;
            parser.context = this;

            // 请求服务器。
            asyncHttpClient = AsyncHttpClient.getInstance();
            asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
                @Override
                public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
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
                public <T extends Parser> void onNoNetWork(T paramParser, int resultCode) {

                }
            });
        }
    }

    /**
     * 修改地区
     *
     * @param area 地区
     */
    private void setArea(String area) {
        if (!NetUtil.hasNetwork(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else if (uid.equals("")) {
            Toast.makeText(this, "用户 id 为空", Toast.LENGTH_SHORT).show();
        } else {
            // Marked before the request so the handler stores areaTv's text under "location" on
            // success.
            settingFlag = "area";
            parser = new Parser();
            map = new HashMap<String, Object>();

            parser.action = getString(R.string.action_update);
            parser.request = "post";
            map.put("city", area);
            map.put("device_token", DeviceInfo.UUID);
            map.put("uid", uid);
            parser.map = map;
            parser.context = this;

            // 请求服务器。
            asyncHttpClient = AsyncHttpClient.getInstance();
            asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
                @Override
                public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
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
                public <T extends Parser> void onNoNetWork(T paramParser, int resultCode) {

                }
            });
        }
    }

    /**
     * 本地保存设置
     *
     * @param content 内容
     * @param key     键
     */
    private void saveSetting(String content, String key) {
        // Writes one string to the "config" preferences synchronously; keys used here are "tel",
        // "location" and "nick".
        editor.putString(key, content);
        editor.commit();
    }

    /**
     * 获取网络图片并加以处理
     *
     * @param image
     * @param path
     * @param radius
     */
    private void getPic(final ImageView image, String path, final int radius) {
        // The loaded image is rounded with the caller's radius before being placed in the view,
        // and the rounded bitmap is what the adapter receives.
        bp.display(path, image, new ImageLoaderListenerAdapter() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Bitmap bitmap = RoundPicture.toRoundBitmap(loadedImage, radius);
                ((ImageView) view).setImageBitmap(bitmap);
                super.onLoadingComplete(imageUri, view, bitmap);
            }
        });
    }

    @Override
    protected void onPause() {
        // Leaving the screen hides the clear button and the keyboard so they are not left showing
        // on return.
        nickCancel.setVisibility(View.GONE);
        hideSoft();
        super.onPause();
    }

    /**
     * 保存图片到 SDcard--imageName 保存的时候名原始名字
     *
     * @param bitmap
     * @param imageName
     * @throws Exception
     */
    public void saveImage(Bitmap bitmap, String imageName, String path) throws Exception {
        // The directory is created under the storage root if needed; any imageName containing
        // "headImg" is saved as headImg.jpg and every other name as backImg.jpg.
        String filePath = isExistsFilePath(path);
        String s="";
        if (imageName.contains("headImg")){
            s= "headImg.jpg";
        }else {
            s= "backImg.jpg";
        }
        File file = new File(filePath, s);
        try {
            // Write errors are only printed, so a failed save does not stop the cache update that
            // follows in the upload callback.
            FileOutputStream fos = new FileOutputStream(file);
            if (null != fos) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Joins the storage root with the given folder, for example "<root>/callavex", and creates it
     * if missing; the path is returned whether or not creation worked.
     */
    public String isExistsFilePath(String path) {
        String filePath = getSDPath() + path;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs(); //创建目录
        }
        return filePath;
    }

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise the app's
     * internal files folder.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        } else {
            Log.e("ERROR", "没有内存卡");
        }
        return sdDir == null ? getFilesDir().toString() : sdDir.toString();
    }

    //检查是否存在文件夹/image.jpg--File Path
    private String isExistsFilePath() {
        // Same as the overload above but always for the CACHE folder, giving "<root>/css".
        String filePath = getSDPath() + CACHE;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs(); //创建目录
        }
        return filePath;
    }


    /**
     * 获取 url根据 Intent
     *
     * @param context
     * @param data
     * @return
     */
    public String getStrByIntent(Context context, Intent data) {
        String picturePath = null;
        if (null != data) {
            Uri selectedImage = data.getData();
            if (null != selectedImage) {
                String uriStr = selectedImage.toString();
                if (uriStr.substring(10, uriStr.length()).startsWith(
                        "com.sec.android.gallery3d")) {
                    return null;
                }
            }

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = context.getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);

            if (null == cursor) {
                Toast.makeText(this, "图片---->>>>.", Toast.LENGTH_SHORT).show();
                return null;
            }

            // Reads the first row only; a URI matches at most one media item.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return picturePath;
    }

    /**
     * 获取图片的 uri
     *
     * @param context
     * @param data
     * @return
     */
    private Uri getPicUri(Context context, Intent data) {

        // Returns the picked URI directly, or null when there is no Intent.
        if (null != data) {
            Uri uri = data.getData();
            return uri;
        }
        return null;
    }

    /**
     * 将图片按照宽和高切成裁剪头像图片
     *
     * @param uri 头像所在 url
     */
    public void startPhotoZoom(String uri, int flag) {
        // The same source is passed as "url" and "url2"; the mode is 1 for gallery and 2 for
        // camera, and "pic" tells the crop screen whether a head or a background is being cut,
        // taken from the flag field.
        intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("url", uri);
        intent.putExtra("url2", uri);
        intent.putExtra("flag", flag);
        if (this.flag) {
            intent.putExtra("pic", "background");
        } else {
            intent.putExtra("pic", "head");
        }
        // The cropped result returns under request code 2.
        startActivityForResult(intent, 2);
    }

    /**
     * 将图片变为圆角并且在界面显示
     *
     * @param intent 裁剪结果
     */
    private void setPicToView(Intent intent) {
        String path = intent.getStringExtra("cropImagePath");
        // The crop screen returns only a file path; if that file cannot be decoded into a drawable
        // the image change stops here.
        BitmapDrawable draw = (BitmapDrawable) BitmapDrawable.createFromPath(path);
        if (draw == null) {
            return;
        }
        bitmap = draw.getBitmap();
        // flag, set when the dialog was opened, decides the radius, the view, picFlag and the
        // remote name used for the token request.
        if (flag) { //背景图修改
            Bitmap bitmap1 = RoundPicture.toRoundBitmap(bitmap, 4);
            personalBackground.setImageBitmap(bitmap1);
            picFlag="background";
            getToken(Utils.getUid()+"backImg.jpg");
        } else {
            Bitmap bitmap2 = RoundPicture.toRoundBitmap(bitmap, 2);
            personalHead.setImageBitmap(bitmap2);
            picFlag = "picture";
            getToken(Utils.getUid()+"headImg.jpg");
        }
    }

    private void setPicture(String picName, ImageView image, int radius) {
        // The timestamp query makes each URL distinct, for example "<host>42headImg.jpg?<millis>",
        // so every call builds a fresh key for the image loader.
        MLog.e("1------"+radius, getString(R.string.qiniu_host) + Utils.getUid()+picName + "?" + System.currentTimeMillis());
        UserUtil.getHeadOrBg(picName, radius);
        getPic(image, getString(R.string.qiniu_host) + Utils.getUid()+picName + "?" + System.currentTimeMillis(), radius);
    }


    /**
     * Created with the activity on the main thread, so replies from the network callbacks are
     * handled there and can update views and show toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mp.stop();
            Bundle bundle = msg.getData();
            JSONObject json = null;
            try {
                // Parse failures leave json null, in which case nothing but stopping the progress
                // happens.
                json = new JSONObject(bundle.getString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != json) {
                // A "success" value of 0 is replaced by "error_code", so {"success":1} reaches
                // case 1 and {"success":0,"error_code":5} reaches the default branch and shows
                // "error".
                int i = json.optInt("success");
                if (i == 0) {
                    i = json.optInt("error_code");
                }
                if (msg.what == TOKENCASE) {    //获取图片上传的token
                    switch (i) {
                        case 1:
                            String token = json.optString("token");
                            // The file name comes from the shared map field, which still holds the
                            // token request only if no other request replaced it meanwhile.
                            String fileName=(String)map.get("fileName");
                            uploadPicture(token,fileName);
                            break;

                        default:
                            Toast.makeText(PersonalSetting.this, json.optString("error"), Toast.LENGTH_LONG).show();
                            break;
                    }
                } else if (msg.what == UPDATECASE) { // 更新本地的昵称或地区
                    // On success the value to persist is read from the screen (areaTv or nick_et)
                    // at reply time, not from the request that was sent.
                    switch (i) {
                        case 1:
                            if (settingFlag.equals("area")) {
                                saveSetting(areaTv.getText().toString(), "location");
                                Toast.makeText(PersonalSetting.this, "地区设置成功", Toast.LENGTH_LONG).show();
                            } else if (settingFlag.equals("nick")) {
                                saveSetting(nick_et.getText().toString(), "nick");
                                Toast.makeText(PersonalSetting.this, "昵称设置成功", Toast.LENGTH_LONG).show();
                            }
                            break;

                        default:
                            Toast.makeText(PersonalSetting.this, json.optString("error"), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        }
    };

    @Override
    public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
        //判断是否处于输入状态
        if (imm.isActive()) {
            hideSoft();
        }
        boolean flag = checkNick();
        if (flag) {
            setNick(nick_et.getText().toString());
        }
        nickLine.setBackgroundResource(R.drawable.personal_gray_line);
        nickCancel.setVisibility(View.GONE);
        nick_et.setCursorVisible(false);
        return true;
    }

    //隐藏软键盘
    private void hideSoft() {
        // Both checks make this harmless when called before the input manager or the nickname
        // field are set up.
        if (imm != null && nick_et != null) {
            imm.hideSoftInputFromWindow(nick_et.getApplicationWindowToken(), 0);
        }

    }
}
