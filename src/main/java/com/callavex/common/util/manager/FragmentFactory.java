/*
 * Holds one process-wide map from string key to BaseFragment, chosen once at class load: a HashMap
 * when MemoryManager reports available memory, otherwise a SoftReferenceMap.
 */
package com.callavex.common.util.manager;

import com.callavex.common.BaseFragment;
import com.callavex.common.util.SoftReferenceMap;

import java.util.HashMap;
import java.util.Map;

/**
 * @descb Fragment工厂类
 */
public class FragmentFactory {

	// 内存充足时用HashMap，否则用软引用Map存储Fragment
	public static Map<String, BaseFragment> CACHE_MAP;

	static {
		if (MemoryManager.getInstance().hasAvailMemory()) {
			CACHE_MAP = new HashMap<String, BaseFragment>();
		} else {
			CACHE_MAP = new SoftReferenceMap<String, BaseFragment>();
		}

	}
}
