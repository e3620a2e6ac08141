/*
 * Reports whether this process's heap still has at least 16 MB of room to grow.
 */
package com.callavex.common.util.manager;

/**
 * 内存状况判断
 */
public class MemoryManager {

	/**
	 * 可用内存不低于此值（字节）时算充足
	 */
	private static final long MIN_AVAIL_MEMORY = 16 * 1024 * 1024;

	private static class SingletonHolder {
		private static MemoryManager instance = new MemoryManager();
	}

	private MemoryManager() {
	}

	public static MemoryManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 本进程还能再用的堆内存是否充足：最大堆减去已用部分
	 */
	public boolean hasAvailMemory() {
		Runtime runtime = Runtime.getRuntime();
		// With maxMemory 64 MB, totalMemory 40 MB and freeMemory 10 MB, used is 30 MB and 34 MB
		// remain, so the result is true.
		long used = runtime.totalMemory() - runtime.freeMemory();
		return runtime.maxMemory() - used >= MIN_AVAIL_MEMORY;
	}
}
