package app.util.executor;

/**
 * @description 异步任务执行器，若要使用其它类型的执行器，请新建实现此接口
 */
public interface TaskRunner {

    /**
     * 提交异步任务
     *
     * @param command 异步任务
     * @return 提交成功返回true
     */
    boolean execute(Runnable command);
}
