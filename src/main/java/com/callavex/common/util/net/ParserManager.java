/*
 * Singleton registry of in-flight parsers that opted into duplicate suppression. contain matches
 * entries by Parser.compareTo, while add and remove go through the HashSet, which matches by
 * instance. removeAllNetWork aborts each registered request through NetUtil.shutdown and empties
 * the set.
 */
package com.callavex.common.util.net;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ParserManager {

	/**
	 * 起始网络，去除重复网络 为了防止添加重复工作
	 * */
	private Set<Parser> parserSet = new HashSet<Parser>();
	private ParserManager() {
		
	}
	
	private static class singletonHolder{
		private static ParserManager instance = new ParserManager();
	}
	
	public static ParserManager getInstance(){
		return singletonHolder.instance;
	}
	
	/**
	 * 添加对应的parser
	 * @param t
	 * */
	public <T extends Parser> void add(T t){
		parserSet.add(t);
	}
	
	/**
	 * 移除对应的parser
	 * @param t
	 * */
	public <T extends Parser> void remove(T t){
		if (parserSet.contains(t)) {
			parserSet.remove(t);
		}
	}
	
	
	/**
	 * 查询带判断的引导类是否存在
	 * @param e
	 * */
	public boolean contain(Parser e) {
		// Scans the set in order and stops at the first parser whose compareTo accepts e; an empty
		// set gives false.
		boolean flag = false;
		for (Iterator<Parser> i = parserSet.iterator(); i.hasNext();) {
			Parser tmp = i.next();
			if (tmp.compareTo(e)) {
				flag = true;
				break;
			} else {
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * 关闭并移除所有网络请求
	 * */
	protected void removeAllNetWork() {
		for (Iterator<Parser> i = parserSet.iterator(); i.hasNext();) {
			Parser e = i.next();
			NetUtil.getInstance().shutdown(e);
			i.remove();
		}
	}
}
