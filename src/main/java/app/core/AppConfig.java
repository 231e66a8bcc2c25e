/*
 * Deprecated singleton facade that forwards its calls to Bootstrap, and from there to the
 * MessageSender singleton. init starts the sender with the given context. setLevel and setEnabled
 * each build a new ReportConfig that carries one value and send it. setOptions sends the given
 * TraceEvent2 as a record, and start does nothing.
 */
package app.core;

import android.content.Context;

import app.report.config.ReportConfig;
import app.trace.TraceEvent2;

/**
 * 中央调度器
 *
 */
@Deprecated
public final class AppConfig {

	public static final class InstanceHolder {
		/**
		 * Created when InstanceHolder is first initialised, so every getInstance caller receives
		 * this same object.
		 */
		public static final AppConfig INSTANCE = new AppConfig();

		public static AppConfig getInstance() {
			return INSTANCE;
		}
	}

	/**
	 * 初始对象实例
	 * 
	 * @return 事例
	 */
	@Deprecated
	public static AppConfig getInstance() {
		return InstanceHolder.getInstance();
	}

	/**
	 * 初始化系统资源
	 * 
	 * @param context
	 *            App Context
	 */
	@Deprecated
	public void init(Context context) {
		Bootstrap.start(context);
	}

	/**
	 * 默认构造函数
	 */
	public AppConfig() {
	}

	/**
	 * 设定当前应用Level
	 * 
	 * @param level
	 */
	@Deprecated
	public void setLevel(int level) {
		Bootstrap.sendWithCallback(new ReportConfig.ReportConfigBuilder().addIdentifiers2(level).build2());
	}

	/**
	 * 设置分析功能开关
	 * 
	 * @param enable
	 */
	@Deprecated
	public void setEnabled(boolean enable) {
		Bootstrap.sendWithCallback(new ReportConfig.ReportConfigBuilder().setIdTransform2(enable).build2());
	}

	/**
	 * 设置统一属性
	 * 
	 * @param opt
	 */
	@Deprecated
	public void setOptions(TraceEvent2 opt) {
		Bootstrap.sendRecord(opt);
	}

	/**
	 * 信息发送
	 */
	@Deprecated
	public void start() {
	}
}
