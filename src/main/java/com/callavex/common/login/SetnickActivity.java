/*
 * Lets a user set a nickname and, optionally, a round head picture. Tapping the head opens a
 * three-choice dialog: gallery pick, camera capture into a cache file, or cancel. A chosen image
 * goes through CropImageActivity, and the cropped file is rounded, shown and then uploaded with a
 * token requested from the server. Tapping enter rejects emoji, empty or spaced nicknames, then
 * posts the nick. Both network replies come back as Messages to one main-thread Handler, told
 * apart by what (NICKCASE or TOKENCASE), and a successful nick reply is saved to the "config"
 * preferences before Utils.back is called.
 */
package com.callavex.common.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconHandler;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.crop.CropImageActivity;
import com.callavex.common.ui.MyEditext;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.RoundPicture;
import com.callavex.common.util.Tw;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetnickActivity extends BaseActivity implements View.OnClickListener,
        MyEditext.MyFinishComposingListener {
    private ImageView nickHead;
    private AlertDialog dialog;
    /**
     * File the camera writes its capture to, built once in initView under the cache directory.
     */
    private String path;
    private Intent intent;
    /**
     * Holds the decoded head image, replaced by its rounded copy in setPicToView; uploadPicture
     * later compresses this field.
     */
    private Bitmap bitmap = null;
    /**
     * Subdirectory appended to the storage root by isExistsFilePath.
     */
    private static final String CACHE = "/css";
    private MyEditext inputNick;
    private Button enter;
    private String uid;
    private AsyncHttpClient asyncHttpClient;
    private Parser parser;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    private HashMap<String, Object> map;
    private ImageView cancelNick;
    private View root;
    private Authorizer auth;
    private String nick;
    /**
     * Message.what tags that let the single handler tell the nick reply (0) from the upload-token
     * reply (1).
     */
    private final int NICKCASE = 0;
    private final int TOKENCASE = 1;
    private TextView titleText;
    private LinearLayout l;
    private RoundPicture rp;
    private String activityFlag;
    private MyProgress mp;

    /**
     * Registers in LoginActivity.activityList, then runs preInit, initView and setListener in that
     * order, because setListener attaches to views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_nick);
        LoginActivity.activityList.add(this);
        preInit();
        initView();
        setListener();
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.nick_head:
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.picture_select));
                bundle.putString("title2", getString(R.string.tape_select));
                bundle.putString("title3", getString(R.string.dialog_cancel));
                // The dialog gets this activity as its click listener, so its rows land in the
                // tv_dialog_title cases below.
                dialog = DialogUtils.creatDialog(this, 3, bundle, this);
                MLog.e("11--22--", nickHead.getWidth() + "--"
                        + nickHead.getHeight());
                MLog.e("11--33--", titleText.getWidth() + "--"
                        + titleText.getHeight());
                break;
            case R.id.tv_dialog_title:
                dialog.dismiss();
                // Request code 0 marks a gallery pick in onActivityResult.
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_dialog_title2:
                dialog.dismiss();
                // Request code 1 marks a camera capture; EXTRA_OUTPUT makes the camera write to
                // path, so the result is read from that file rather than from the returned intent.
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                        path)));
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_dialog_title3:
                dialog.dismiss();
                break;
            case R.id.enter:
                // Emoji are checked first, then blank or spaced names, and loadData only runs when
                // both checks pass.
                if (filterEmojicon(inputNick)) {
                    boolean isEnter = checkNick();
                    if (isEnter) {
                        loadData();
                    }
                }
                break;
            case R.id.input_nick:
                // Scrolls the root content up by setnick_up_anim; finishComposing scrolls it back
                // to 0,0.
                root.scrollTo(0,
                        (int) getResources().getDimension(R.dimen.setnick_up_anim));
                inputNick.setCursorVisible(true);
                break;
            case R.id.cancel_nick:
                inputNick.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Copies fields from the nick reply into the "config" preferences under different local keys,
     * e.g. city becomes location and push_mark becomes andFlag. optString gives "" for a missing
     * key, so absent fields are stored as empty strings. The nick is taken from the edit text, not
     * from the reply, and commit writes synchronously.
     */
    private void saveUserMesage(JSONObject jsonobject) {
        String sina_uid = jsonobject.optString("sina_uid");
        String tencent_uid = jsonobject.optString("tencent_uid");
        String city = jsonobject.optString("city");
        String tel = jsonobject.optString("tel");
        String push_like = jsonobject.optString("push_like");
        String push_send = jsonobject.optString("push_send");
        String push_mark = jsonobject.optString("push_mark");
        String push_comment = jsonobject.optString("push_comment");
        String push_fans = jsonobject.optString("push_fans");
        String push_event_end = jsonobject.optString("push_event_end");
        editor.putString("sina_uid", sina_uid);
        editor.putString("tencent_uid", tencent_uid);
        editor.putString("location", city);
        editor.putString("tel", tel);
        editor.putString("likeFlag", push_like);
        editor.putString("sendFlag", push_send);
        editor.putString("andFlag", push_mark);
        editor.putString("commentFlag", push_comment);
        editor.putString("fansFlag", push_fans);
        editor.putString("activityFlag", push_event_end);
        editor.putString("nick", inputNick.getText().toString());
        editor.commit();
    }

    /**
     * Returns true only for a non-empty nick with no space character; "a b" shows nick_empty2 and
     * returns false. getText().toString() yields "" for an empty field, so the empty case is
     * caught by equals("").
     */
    private boolean checkNick() {
        boolean isEnter = false;
        nick = inputNick.getText().toString();
        if (nick == null || nick.equals("")) {
            Toast.makeText(this, getString(R.string.nick_empty),
                    Toast.LENGTH_SHORT).show();
        } else if (nick.contains(" ")) {
            Toast.makeText(this, getString(R.string.nick_empty2),
                    Toast.LENGTH_SHORT).show();
        } else {
            isEnter = true;
        }
        return isEnter;
    }

    @Override
    public void preInit() {
        uid = getIntent().getStringExtra("uid");
        activityFlag = getIntent().getStringExtra("activityFlag");
    }

    @Override
    public void loadData() {
        if (NetUtil.hasNetwork(SetnickActivity.this) == false) {
            Toast.makeText(SetnickActivity.this,
                    getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            parser = new Parser();
            map = new HashMap<String, Object>();
            parser.action = getString(R.string.action_set_nick);
            parser.request = "post";
            map.put("nick", nick);
            map.put("device_token", DeviceInfo.UUID);
            map.put("uid", uid);
            mp.start();
            parser.map = map;
            parser.context = this;
            asyncHttpClient = AsyncHttpClient.getInstance();
            asyncHttpClient.execute(parser, new OnResultListenerAdapter() {

                @Override
                public <T extends Parser> void onSuccess(T paramParser,
                        int paramInt) {
                    super.onSuccess(paramParser, paramInt);
                    Message mMessage = Message.obtain();
                    // The try only guards building the bundle; the finally block sends the message
                    // either way, so the handler always runs and stops the progress.
                    try {
                        mMessage.what = NICKCASE;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("data", paramParser.back);
                        mMessage.setData(mBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mMessage.obj = e;
                    } finally {
                        handler.sendMessage(mMessage);
                    }
                }

                @Override
                public <T extends Parser> void onNoNetWork(T paramParser,
                        int paramInt) {
                }
            });
        }
    }

    @Override
    public void initView() {
        // Calling isExistsFilePath here also creates the cache directory if it is absent.
        path = isExistsFilePath() + "/image.jpg";
        auth = new Authorizer();
        inputNick = (MyEditext) findViewById(R.id.input_nick);
        enter = (Button) findViewById(R.id.enter);
        root = (View) findViewById(R.id.root);
        nickHead = (ImageView) findViewById(R.id.nick_head);
        cancelNick = (ImageView) findViewById(R.id.cancel_nick);
        titleText = (TextView) findViewById(R.id.t);
        mp = new MyProgress(SetnickActivity.this, 0);
        rp = new RoundPicture();
        // Mode 0 is MODE_PRIVATE, the same "config" file getToken reads uid from.
        sp = getSharedPreferences("config", 0);
        editor = sp.edit();
    }

    @Override
    public void setListener() {
        inputNick.setOnClickListener(this);
        enter.setOnClickListener(this);
        nickHead.setOnClickListener(this);
        cancelNick.setOnClickListener(this);
        // Scrolling back to the top is tied to the end of composing text; see finishComposing.
        inputNick.setMyFinishComposingListener(this);
        Tw textLengthWatcher = new Tw(
                inputNick, 20, this,
                getString(R.string.nick_limit), cancelNick);
        inputNick.addTextChangedListener(textLengthWatcher);
    }

    /**
     * EmojiconHandler.addEmojis turns emoji characters in the editable text into drawable spans in
     * place, sized 50. Any DynamicDrawableSpan found afterwards means the nick holds an emoji, so
     * a toast is shown and false is returned; plain text returns true.
     */
    private boolean filterEmojicon(EditText et) {
        boolean isFilter = false;
        EmojiconHandler.addEmojis(this, et.getText(),
                50);
        DynamicDrawableSpan[] dynamicDrawableSpans = (DynamicDrawableSpan[]) et
                .getText().getSpans(0, et.getText().length(),
                        DynamicDrawableSpan.class);
        if (dynamicDrawableSpans != null && dynamicDrawableSpans.length > 0) {
            Toast.makeText(SetnickActivity.this, "昵称不可输入表情",
                    Toast.LENGTH_SHORT).show();
        } else {
            isFilter = true;
        }
        return isFilter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (data != null) {
                    Uri uri = getPicUri(data);
                    startPhotoZoom(uri + "", 1);
                } else {
                    return;
                }
                break;
            case 1:
                // The camera result is judged by resultCode rather than data, because with
                // EXTRA_OUTPUT the returned intent may be null.
                if (resultCode != Activity.RESULT_CANCELED) {
                    String picStr = isExistsFilePath() + "/image.jpg";
                    File picture = new File(isExistsFilePath() + "/image.jpg");
                    startPhotoZoom(picStr, 2);
                } else {
                    return;
                }
                break;
            case 2:
                if (data != null) {
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Created as a field on the main thread, so replies are handled there. The progress always
     * stops first. An unparsable reply shows a toast and nothing else runs. code is error_code
     * when success is 0, otherwise the success value. For example {"success":0,"error_code":3}
     * gives 3 and an error toast, while {"success":1} gives 1 and the success branch.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message paramMessage) {
            mp.stop();
            JSONObject jsonObject = null;
            Bundle bundle = paramMessage.getData();
            try {
                jsonObject = new JSONObject(bundle.getString("data"));
            } catch (JSONException e1) {
                e1.printStackTrace();
                Toast.makeText(SetnickActivity.this, "数据解析失败",
                        Toast.LENGTH_SHORT).show();
            }
            int code = 0;
            if (jsonObject != null) {
                int success = jsonObject.optInt("success");
                if (success == 0) {
                    code = jsonObject.optInt("error_code");
                } else {
                    code = success;
                }
                switch (paramMessage.what) {
                    case NICKCASE:
                        String uidStr = jsonObject.optString("uid");
                        // When the reply has no top-level uid, the user fields are read from the
                        // nested user_info object; if that lookup fails, the top-level object is
                        // kept.
                        if (uidStr.equals("") || uidStr == null) {
                            try {
                                jsonObject = jsonObject
                                        .getJSONObject("user_info");
                            } catch (Exception e) {
                            }
                        }
                        switch (code) {
                            case 1:
                                saveUserMesage(jsonObject);
                                Utils.back(SetnickActivity.this, "1",
                                        activityFlag);
                                break;
                            default:
                                Toast.makeText(SetnickActivity.this,
                                        jsonObject.optString("error"),
                                        Toast.LENGTH_LONG).show();
                                break;
                        }
                        break;
                    case TOKENCASE:
                        switch (code) {
                            case 1:
                                // The token from the server authorises the upload of the current
                                // bitmap.
                                String token = jsonObject.optString("token");
                                uploadPicture(token);
                                break;
                            default:
                                Toast.makeText(SetnickActivity.this,
                                        jsonObject.optString("error"),
                                        Toast.LENGTH_SHORT).show();
                                break;
                        }
                    default:
                        break;
                }
                super.handleMessage(paramMessage);
            }
        }
    };

    /**
     * Compresses the current bitmap and puts it with IO.put under Utils.getUid() plus
     * "headImg.jpg". The callbacks only show success or failure toasts, and progress reports are
     * ignored.
     */
    private void uploadPicture(String token) {
        auth.setUploadToken(token);
        // bitmap is set here, because getToken is only called from setPicToView after a bitmap was
        // decoded.
        InputStream is = Bitmap2IS(bitmap);
        PutExtra pe = new PutExtra();
        InputStreamAt insAt = null;
        try {
            insAt = InputStreamAt.fromInputStream(this, is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        IO.put(auth, Utils.getUid() + "headImg.jpg", insAt, pe,
                new CallBack() {
                    @Override
                    public void onProcess(long current, long total) {
                    }

                    @Override
                    public void onSuccess(UploadCallRet ret) {
                        Toast.makeText(SetnickActivity.this, "图片上传成功",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(CallRet ret) {
                        Toast.makeText(SetnickActivity.this, "图片上传失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Encodes the whole image as JPEG at quality 100 into memory and wraps the bytes in a stream,
     * so the full encoded image is held in RAM.
     */
    private InputStream Bitmap2IS(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
        return sbs;
    }

    /**
     * Mirrors loadData, but takes uid from the "config" preferences and asks for a token for the
     * file name uid plus "headImg.jpg"; the reply reaches the handler tagged TOKENCASE.
     */
    private void getToken() {
        if (NetUtil.hasNetwork(SetnickActivity.this) == false) {
            Toast.makeText(SetnickActivity.this,
                    getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            String uid = getSharedPreferences("config", Context.MODE_PRIVATE).getString("uid", "");
            parser = new Parser();
            map = new HashMap<String, Object>();
            parser.action = getString(R.string.action_get_token);
            parser.request = "post";
            map.put("uid", uid);
            map.put("fileName", uid + "headImg.jpg");
            map.put("device_token", DeviceInfo.UUID);
            mp.start();
            parser.map = map;
            parser.context = this;
            asyncHttpClient = AsyncHttpClient.getInstance();
            asyncHttpClient.execute(parser, new OnResultListenerAdapter() {

                @Override
                public <T extends Parser> void onSuccess(T paramParser,
                        int paramInt) {
                    super.onSuccess(paramParser, paramInt);
                    Message mMessage = Message.obtain();
                    try {
                        mMessage.what = TOKENCASE;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("data", paramParser.back);
                        mMessage.setData(mBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mMessage.obj = e;
                    } finally {
                        handler.sendMessage(mMessage);
                    }
                }

                @Override
                public <T extends Parser> void onNoNetWork(T paramParser,
                        int paramInt) {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        cancelNick.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isdown = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            Intent data = new Intent();
            setResult(10, data);
            finish();
            isdown = true;
        }
        return isdown;
    }

    @Override
    public void finishComposing() {
        root.scrollTo(0, 0);
    }

    /**
     * Returns the external storage root when it is mounted, otherwise the app's internal files
     * directory, so the cache path always has a base.
     */
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        } else {
            Log.e("ERROR", "没有内存卡");
            sdDir = getFilesDir();
        }
        return sdDir.toString();
    }

    /**
     * Appends CACHE to the storage root and creates the directories if they are missing.
     */
    private String isExistsFilePath() {
        String filePath = getSDPath() + CACHE;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    public String getStrByIntent(Context paramContext, Intent paramIntent) {
        String picturePath = (String) null;
        Uri selectedImage = paramIntent.getData();
        if (selectedImage != null) {
            String uriStr = selectedImage.toString();
            String targetStr = uriStr.substring(10, uriStr.length());
            if (targetStr.startsWith("com.sec.android.gallery3d")) {
                return picturePath;
            }
        }
        String[] filePathColumn = {
            MediaStore.Images.Media.DATA
        };
        Cursor cursor = paramContext.getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    /**
     * Null-safe access to the result intent's data URI.
     */
    private Uri getPicUri(Intent paramIntent) {
        Uri uri;
        if (paramIntent != null) {
            uri = paramIntent.getData();
        } else {
            uri = null;
        }
        return uri;
    }

    /**
     * Uses request code 2 so the cropped result arrives in onActivityResult case 2. The url extra
     * is a URI string when flag is 1 or a file path when flag is 2.
     */
    public void startPhotoZoom(String uri, int flag) {
        intent = new Intent(this, CropImageActivity.class);
        // 设置裁剪
        intent.putExtra("url", uri);
        intent.putExtra("flag", flag);
        startActivityForResult(intent, 2);
    }

    /**
     * Decodes the cropped file named by the cropImagePath extra; an undecodable or missing file
     * leaves bitmap null and only logs.
     */
    private void setPicToView(Intent picdata) {
        String path = picdata.getStringExtra("cropImagePath");
        System.out.println("path========" + path);
        BitmapDrawable draw = (BitmapDrawable) BitmapDrawable
                .createFromPath(path);
        bitmap = draw == null ? null : draw.getBitmap();
        if (bitmap == null) {
            Log.e("11", "bitmap is NULL !");
        } else {
            // getToken is called before rounding, but its reply is handled on the main thread only
            // after this method returns, so the upload compresses the rounded bitmap.
            getToken();
            bitmap = rp.toRoundBitmap(bitmap, 2);
            nickHead.setImageBitmap(bitmap);
        }
    }
}
