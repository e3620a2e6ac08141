package com.callavex.video.service;

/**
 * 渲染线程 held by the clip-link screen; that screen feeds its GLRender from its own YuvRenderer
 * thread, so nothing is run through this one.
 */
public class RenderThread extends Thread {
}
