package com.galvevo.pj.voice;

/**
 * BuildConfig类，主要用来保存buildType参数。
 * 需要代码中判断当前是测试环境还是生成环境，可以判断 BuildConfig.DEBUG 的值，值为 true 时表示为 DEBUG 版本。
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
