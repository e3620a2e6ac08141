/*
 * Picks one AdEntry at random, with odds in proportion to each entry's weight. checkoutEntry
 * copies the weights into listData, setSplitPoint turns them into cumulative cut points on a 0–100
 * scale in listSplit, and getProbability draws a number and returns the index of the band it falls
 * in. Both lists are fields of the single instance and are rebuilt at the start of each call that
 * has two or more entries. A null or empty list returns null, and a single entry is returned
 * without drawing.
 */
package com.callavex.view.topic;

import com.callavex.common.util.MLog;
import com.callavex.view.topic.vo.AdEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 概率计算类，单例
 * 外部调用 checkoutEntry 方法，就可以得到一个正确额度的 AdEntry
 */
public class ProbabilityUtil {

	private List<Float> listData;// 存放概率数据
	private List<Float> listSplit;// 存放用来分割区段的数据

	/**
	 * The holder class is loaded only when getInstance first reads it, so the instance is created
	 * lazily.
	 */
	public static class SingletonHolder {
		private static ProbabilityUtil instance = new ProbabilityUtil();
	}

	private ProbabilityUtil() {
	}

	public static ProbabilityUtil getInstance() {
		return SingletonHolder.instance;
	}

	public AdEntry checkoutEntry(List<AdEntry> adEntryArrayList) {
		AdEntry adEntry = null;
		if (adEntryArrayList != null && adEntryArrayList.size() != 0) {
			if (adEntryArrayList.size() == 1) {
				adEntry = adEntryArrayList.get(0);
			} else {
				listData = new ArrayList<Float>();
				listSplit = new ArrayList<Float>();
				setData(adEntryArrayList);
				setSplitPoint();
				int index = getProbability();
				adEntry = adEntryArrayList.get(index);
			}
		}
		return adEntry;
	}

	/**
	 * 初始数据，将 weight 放入 data 中，根据实现抽取概率
	 * 
	 * @param adEntryArrayList
	 */
	private void setData(List<AdEntry> adEntryArrayList) {
		for (int i = 0; i < adEntryArrayList.size(); i++) {
			listData.add(Float.valueOf(adEntryArrayList.get(i).getWeight()));
		}
	}

	/**
	 * 设置分割点
	 */
	private void setSplitPoint() {
		// 以 总体的比例就是 100 为前提，计算出分割点
		float sumPro = 0F;
		float split = 0F;
		for (int i = 0; i < listData.size(); i++) {
			sumPro += listData.get(i);
		}
		if (sumPro == 0F) {
			MLog.e("probability---", "概率全部为 0");
			// All weights are zero, so every entry gets an equal share.
			for (int i = 0; i < listData.size() - 1; i++) {
				split += 100F / listData.size();
				listSplit.add(split);
			}
		} else {
			// Only n−1 cut points are stored and the last band runs up to 100; weights 1, 1, 2
			// (sum 4) give cut points 25 and 50, so the bands are 0–25, 25–50 and 50–100.
			for (int i = 0; i < listData.size() - 1; i++) {
				float p = listData.get(i);
				split += p * (100F / sumPro);
				listSplit.add(split);
			}
		}
	}

	/**
	 * 根据概率获取一个 index 值
	 */
	private int getProbability() {
		int result = 0;
		// Math.random gives a value in [0, 1), so value falls in [0, 100).
		float value = (float) (Math.random() * 100);
		for (int i = 0; i < listData.size(); i++) {
			// Bands include both ends, and the loop stops at the first match, so a value exactly
			// on a cut point goes to the lower index, e.g. 25 picks index 0.
			if (i == 0) {
				float point = 0F;
				boolean b = getSplitState(value, point, listSplit.get(0));
				if (b) {
					result = i;
					break;
				} else {
					continue;
				}
			} else if (i == (listData.size() - 1)) {
				float point = listSplit.get(i - 1);
				boolean b = getSplitState(value, point, 100F);
				if (b) {
					result = i;
					break;
				} else {
					continue;
				}
			} else {
				float point1 = listSplit.get(i - 1);
				float point2 = listSplit.get(i);
				boolean b = getSplitState(value, point1, point2);
				if (b) {
					result = i;
					break;
				} else {
					continue;
				}
			}
		}
		// Stays 0 if no band matched.
		return result;
	}

	/**
	 * 判断 value 是否在标准之内
	 * 
	 * @param value
	 * @param point1
	 * @param point2
	 * @return
	 */
	private boolean getSplitState(float value, float point1, float point2) {
		boolean b = false;
		if ((value >= point1) && (value <= point2)) {
			b = true;
		}
		return b;
	}
}
