package app.print.queue;

/**
 * 任务抽象操作类
 */
public abstract class PrintTask {
    /**
     * 任务操作
     *
     * @param context 任务
     */
    protected abstract void execute(TaskReporter context);

    /**
     * 操作描述
     *
     * @return String
     */
    protected abstract String describe();

    /**
     * title
     *
     * @return String
     */
    protected abstract String getTitle();
}
