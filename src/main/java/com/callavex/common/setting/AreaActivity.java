/*
 * Lets the user pick a location by drilling down through a nested JSON tree read from the
 * city.json asset. Each tap appends the tapped name to a path and replaces the list with that
 * entry's children, and the final tap returns the path with result code 2. count tracks the depth
 * and chooses the JSON keys and the saved child arrays used at each level. The country list and
 * the lists shown after the first and second taps are also saved to SharedPreferences, keyed by
 * row index.
 */
package com.callavex.common.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callavex.R;
import com.callavex.common.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AreaActivity
 * @Description: 地区选择
 */
public class AreaActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView lv;
    private ImageView areaBack;
    private AreaAdapter adapter;
    /**
     * list and listFlag are the same instances given to AreaAdapter, so getData refills them in
     * place and only notifyDataSetChanged is needed. listFlag marks the rows that have a child
     * array.
     */
    private List<String> list = new ArrayList<String>();
    private List<Boolean> listFlag = new ArrayList<Boolean>();
    private SharedPreferences sp_country;
    private SharedPreferences sp_city;
    private SharedPreferences sp_province;
    private SharedPreferences.Editor editor_country;
    private SharedPreferences.Editor editor_city;
    private SharedPreferences.Editor editor_province;
    private JSONObject json;
    private JSONObject object;
    /**
     * Depth of the list on screen: it starts at 1 for countries and goes up after each successful
     * descent.
     */
    private int count = 1;
    List<JSONArray> list1 = new ArrayList<JSONArray>();
    List<JSONArray> list2 = new ArrayList<JSONArray>();
    JSONArray jsonArray;
    boolean ff = false;
    private StringBuffer buffer;
    /**
     * getData sets this once it fills a level whose child key is empty, which makes the next tap
     * final.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.area_layout);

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
        buffer = new StringBuffer();
        areaBack =  (ImageView) findViewById(R.id.area_back);

        sp_country = getSharedPreferences("country", MODE_PRIVATE);
        editor_country = sp_country.edit();

        sp_city = getSharedPreferences("city", MODE_PRIVATE);
        editor_city = sp_city.edit();

        sp_province = getSharedPreferences("province", MODE_PRIVATE);
        editor_province = sp_province.edit();

        lv = (ListView) findViewById(R.id.lv);
        initJsonData();
        getCountry();
        adapter = new AreaAdapter(this, list, listFlag);
        lv.setAdapter(adapter);
    }

    @Override
    public void setListener() {
        areaBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv.setOnItemClickListener(this);
        areaBack.setOnClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        TextView name = (TextView) view.findViewById(R.id.name);
        ImageView view1 = (ImageView) view.findViewById(R.id.area_right_image);


        // Example: tapping A, then B, then C builds "-A-B-C", and sendData returns "A-B-C". The
        // count > 1 test also guards listFlag.get, because getCountry never fills listFlag, so it
        // is empty at the country level.
        buffer.append("-" + name.getText().toString());
        // flag is set once a level has no further child arrays, and a row without a child array
        // has no arrow, so this tap is final and returns the path.
        if (flag == true || (count > 1 && !listFlag.get(position))) {
            sendData(buffer.toString());
        }else {
            String flag1 = "";
            String flag2 = "";
            // At depth 1 the array argument is ignored, because getData looks up the country's
            // array by name. Deeper levels use the child array saved for the tapped row.
            if (count == 1) {
                flag1 = "p";
                flag2 = "c";
                ff = getData(name.getText().toString(), flag1, flag2, jsonArray);
            } else if (count == 2) {
                flag1 = "n";
                flag2 = "a";
                ff = getData(name.getText().toString(), flag1, flag2, list1.get(position));

            } else if (count == 3 ) {
                flag1 = "s";
                flag2 = "";
                ff = getData(name.getText().toString(), flag1, flag2, list2.get(position));
            }


            // A true result means getData failed and sendData has already finished the activity,
            // so depth and preferences are left unchanged.
            if (ff == false) {
                adapter.notifyDataSetChanged();
                // The list now holds the level just loaded. clear removes keys left over from a
                // longer earlier list.
                if (count == 1) {
                    editor_province.clear();
                    for (int i = 0; i < list.size(); i++) {
                        editor_province.putString(i+"", list.get(i));
                    }
                    editor_province.commit();
                }else if (count == 2) {
                    editor_city.clear();
                    for (int i = 0; i < list.size(); i++) {
                        editor_city.putString(i+"", list.get(i));
                    }
                    editor_city.commit();
                }
                count++;
            }
        }
    }

    // 获取国家列表的JSON数据
    private void getCountry() {
        String cty = null;
        list.clear();
        editor_country.commit();
        try {
            JSONArray array = json.getJSONArray("country");
            for (int i = 0; i < array.length(); i++) {
                // The cty string is both the row's display name and the key that getData uses to
                // find this country's array in the root object.
                cty = array.getJSONObject(i).getString("cty");
                editor_country.putString(i + "", cty);
                list.add(cty);
            }
            editor_country.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取对应数据
    private boolean getData(String objects, String p, String c, JSONArray jsonArray1) {
        String province;
        boolean flag1 = false;
        try {
            if (count == 1) {
                jsonArray1 = json.getJSONArray(objects);
            }
            list.clear();
            listFlag.clear();
            for (int i = 0; i < jsonArray1.length(); i++) {
                object = jsonArray1.getJSONObject(i);
                province = object.getString(p);
                list.add(province);
                // An empty child key marks the last level: every row loses its arrow and flag
                // turns on.
                if (c.equals("") ){
                    flag = true;
                    listFlag.add(false);
                    continue;
                }

                listFlag.add(true);
                JSONArray jsonjArray = null;
                // A missing child array only removes the row's arrow. null is still stored, so
                // list1 and list2 stay indexed by row position.
                try {
                    jsonjArray = object.getJSONArray(c);
                } catch (Exception e) {
                    listFlag.set(i, false);
                }
                if (count == 1) {
                    list1.add(jsonjArray);
                }else if (count == 2) {
                    list2.add(jsonjArray);
                }
            }
        } catch (JSONException e) {
            // Any other lookup failure, such as an unknown country key, ends the selection with
            // the path gathered so far and returns true.
            sendData(buffer.toString());
            e.printStackTrace();
            flag1 = true;
        }
        return flag1;
    }

    /**
     * 加载本地地区JSON文件
     */
    private void initJsonData() {
        InputStream is = null;
        try {
            // 先读取全部字节再统一解码，避免多字节字符被截断
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            is = getAssets().open("city.json");
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            is.close();
            // The asset bytes are decoded as GBK, so the file must be stored in that encoding for
            // names and country keys to match.
            json = new JSONObject(new String(bos.toByteArray(), "gbk"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen and is consumed. Repeats from holding
        // the key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendData(String data) {
        // Drops the leading dash. data is never empty here because the current tap has already
        // been appended.
        String str = data.substring(1, data.length());
        Intent intent = new Intent();
        intent.setClass(this, PersonalSetting.class);
        intent.putExtra("area", str);
        setResult(2, intent);
        finish();
    }



    /**
     * Any click routed here closes the screen without setting a result.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
