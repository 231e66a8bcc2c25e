/*
 * Holds the fling tuning values for an over-scroller: a rest velocity threshold, a minimum fling
 * velocity, flywheel gesture interval and velocity thresholds, a maximum fling velocity, and
 * acceleration rates and step counts. Most tunable values have a mutable static S_ copy that
 * starts from its final default. Configuration can change the copy at runtime while the final
 * constant keeps the default. The S_ fields are shared statics, so a change reaches every reader
 * in the process. The minimum fling velocity and the step counts have no mutable copy.
 */
package com.vivo.ic.webview.rebound.springkit.scorller;

/**
 * 内置常量配置封装类
 */
public class ConstantsOverScroller {

    /**
     * 判定fling动画停止的速度阈值
     */
    public static final int REST_THRESHOLD_VELOCITY = 25;

    /**
     * fling初始设置最小速度阈值
     */
    public static final int MIN_PHYSICAL_FLING_VELOCITY = 1200;

    /**
     * fling飞轮功能有效手势的最大时间间隔
     */
    public static final long FLYWHEEL_MAX_INTERVAL = 700L;

    /**
     * fling飞轮功能有效手势，认为最新判断是可能有效的新一轮fling手势的大小速度阈值
     * 速度单位：像素每秒
     */
    public static final int FLYWHEEL_MIN_OLDVELOCITY = 2300;

    /**
     * fling飞轮功能有效手势，认为最新判断是可能有效的新一轮fling手势的大小速度阈值
     * 速度单位：像素每秒
     */
    public static final int FLYWHEEL_MIN_NEWVELOCITY = 12000;

    /**
     * fling最大速度值
     */
    public static final int FLING_MAX_VELOCITY = 180_000;

    /**
     * These are the defaults for S_ACCELERATE_FIRST_RATE and S_ACCELERATE_SECOND_RATE below.
     */
    public static final float ACCELERATE_FIRST_RATE = 1.5f;
    public static final float ACCELERATE_SECOND_RATE = 2.0f;

    /** 加速度挡位计数 */
    public static final int S_ACCELERATE_FIRST_COUNT = 8;
    /**
     * The step counts rise by one from 8 up to 13, and each is final even though it carries the S_
     * prefix.
     */
    public static final int S_ACCELERATE_SECOND_COUNT = 9;
    public static final int S_ACCELERATE_THIRD_COUNT = 10;
    public static final int S_ACCELERATE_FOURTH_COUNT = 11;
    public static final int S_ACCELERATE_FIFTH_COUNT = 12;
    public static final int S_ACCELERATE_SIXTH_COUNT = 13;

    /** 阻尼系数可配置化的判定fling动画停止的速度阈值 */
    public static int S_REST_THRESHOLD_VELOCITY = REST_THRESHOLD_VELOCITY;

    /**
     * 阻尼系数可配置化的fling飞轮功能有效手势的最大时间间隔
     */
    public static long S_MAX_FLYWHEEL_INTERVAL = FLYWHEEL_MAX_INTERVAL;

    /**
     * 阻尼系数可配置化的fling飞轮功能有效手势，认为最新判断是可能有效的新一轮fling手势的大小速度阈值
     * 速度单位：像素每秒
     */
    public static int S_MIN_FLYWHEEL_OLDVELOCITY = FLYWHEEL_MIN_OLDVELOCITY;

    /**
     * 阻尼系数可配置化的fling飞轮功能有效手势，认为最新判断是可能有效的新一轮fling手势的大小速度阈值
     * 速度单位：像素每秒
     */
    public static int S_MIN_FLYWHEEL_NEWVELOCITY = FLYWHEEL_MIN_NEWVELOCITY;

    /**
     * 加速度倍数挡位1的倍数
     */
    public static float S_ACCELERATE_FIRST_RATE = ACCELERATE_FIRST_RATE;

    /**
     * 加速度倍数挡位2的倍数
     */
    public static float S_ACCELERATE_SECOND_RATE = ACCELERATE_SECOND_RATE;

    /**
     * 阻尼系数可配置化的fling最大速度值
     */
    public static int S_MAX_FLING_VELOCITY = FLING_MAX_VELOCITY;

}
