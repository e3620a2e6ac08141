/*
 * Checks user text against the keyword list in the keywords.json asset, which holds a JSON array.
 * Callers take the shared instance from getFilterKeyWordObj and call filter. filter reloads and
 * parses the asset through getKeywordContent on every call.
 */
package com.callavex.common.util;

import android.widget.Toast;

import com.callavex.common.constants.GloablParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

/**
 * json 文件过滤
 */
public class FilterKeyWord {
	private static FilterKeyWord filterKeyWord=null;
	/**
	 * 得到FilterKeyWord 对象
	 * 可以调用 filter 函数进行 过滤
	 */
	public static FilterKeyWord getFilterKeyWordObj(){
		if(filterKeyWord==null){
			filterKeyWord=new FilterKeyWord();
		}
		return filterKeyWord;
	}
	/**
	 * 过滤文字
	 * @param content
	 * @return true 表示正常 false 表示非法
	 */
	public boolean filter(String content){
		//返回一个boolean 类型的值
		boolean flag=true;
		// Null or empty text passes without loading the list.
		if (content==null || content.equals("")) {
			return flag;
		}
		//将过滤内容的关键字 取出来 放到 JSONArray 中
		JSONArray array=getKeywordContent();
		
		String keyword="";
		//不为空，检测是否含有关键字
		if(array!=null){
			for (int i=0;i<array.length();i++) {
				keyword=array.optString(i);
				// A plain substring test. The loop does not stop at the first match, so each
				// matching keyword shows another toast.
				if(content.contains(keyword)){
					Toast.makeText(GloablParams.CONTEXT, "输入内容不合法", Toast.LENGTH_SHORT).show();
					flag=false;
				}
			}
		}else{
			// If the list cannot be read or parsed, all non-empty text is rejected.
			flag=false;
			MLog.e("myfilter","获取关键字的 json 文件时为 空了");
		}
		return flag;
	}
	/**
	 * 获取过滤关键字的文件内容
	 */
	private JSONArray getKeywordContent() {
		ByteArrayOutputStream bos=null;
		JSONArray array =null;
		byte[] buf=null;
		InputStream is=null;
		try {
			bos=new ByteArrayOutputStream();
			is=GloablParams.CONTEXT.getAssets().open("keywords.json");
			buf=new byte[1024];
			int len=-1;

			// 先读出全部字节再解码，避免多字节字符被分块截断
			while((len=is.read(buf))!=-1){
				bos.write(buf,0,len);
			}
			is.close();
			
			// The file must hold a JSON array decoded as UTF-8; a parse error leaves array null.
			array=new JSONArray(new String(bos.toByteArray(),"utf-8"));
		} catch (Exception e) {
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
		return array;
	}

}
