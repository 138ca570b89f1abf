/*
 * Sends a job's content to a KDS over TCP and records the result. execute prepares the job's
 * PrintRecord and calls sendToKds, which writes the payload and reads a reply of up to 50 bytes.
 * It then updates the record's status, retry count and remark, saves the record and passes a
 * JobResult to any callback. Failure reaches TaskQueue through the TaskReporter: a positive code
 * makes the queue put the task back and wait that many milliseconds, while fail (code -1) ends
 * retries.
 */
package app.print.queue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Date;

import printer.transport.ConnectionPool;
import printer.transport.PrinterConnection;

/**
 * KDS打印任务
 */
public class KdsPrintTask extends PrintTask {
    private final PrintJob job;
    /**
     * Port passed to ConnectionPool.acquire together with the job's IP; nothing in this class
     * changes it.
     */
    private int port = 9100;

    public KdsPrintTask(PrintJob printJob) {
        this.job = printJob;
    }

    @Override
    protected void execute(TaskReporter reporter) {
        try {
            // The record is created only on the first run; a requeued task reuses the same job and
            // record, so the retry count carries over between attempts.
            job.prepareRecord();

            final StringBuilder log = new StringBuilder();

            log.append("【执行厨打】IP:").
                    append(job.getIp()).
                    append("；内容:").
                    append(job.getContent());

            TaskOutcome outcome;

            // Taken before the send, so JobResult carries the time the attempt began.
            final Date startTime = new Date();

            final KdsResponse response = sendToKds();

            PrintRecord record = job.getRecord();

            if (response.success) {
                if (record != null) {
                    record.setStatus(PrintStatus.Success);

                    record.appendRemark("发送成功。");
                }

                outcome = TaskOutcome.Success;
            } else if (record != null) {
                // Each failed send adds one; for example, a record at 7 becomes 8 here, which
                // passes the limit below and stops retries.
                int retryTimes = record.getRetryCount() + 1;

                record.setRetryCount(retryTimes);

                if (retryTimes > 7) {
                    log.append("；已经重试").append(retryTimes).append("次仍无法发送，转入待重试打印队列！");

                    // Code -1 from fail makes TaskQueue move on instead of requeueing this task.
                    reporter.fail("重试7次仍无法发送，不再重试");

                    outcome = TaskOutcome.FailAndFinished;
                } else {
                    log.append("；重试第").append(retryTimes).append("次");

                    // getTimeout reads the count just stored, so the wait before the next try is
                    // 10000 ms after failures 1 to 3 and 15000 ms from failure 4 on.
                    reporter.setFailed(String.format("重试第%d次失败。", retryTimes), getTimeout());

                    outcome = TaskOutcome.FailAndRetry;
                }

                record.setStatus(PrintStatus.Fail);

                // message is null when no connection was obtained; appendRemark then leaves the
                // remark unchanged.
                record.appendRemark(response.message);
            } else {
                // Without a record there is no count, so this path waits 10000 ms and retries
                // again each time.
                reporter.setFailed("发送失败", getTimeout());

                outcome = TaskOutcome.FailAndRetry;
            }

            if (record != null) {
                record.setUpdateTime(new Date());
            }

            // Runs for every outcome, after status, remark and update time are set.
            job.saveRecord();

            // Runs on the queue's worker thread, before TaskQueue inspects the reporter.
            if (job.getCallback() != null) {
                job.getCallback().onResult(
                        new JobResult(startTime, outcome, log, job, this, reporter)
                );
            }
        } catch (Exception ex) {
            // On this path the record isn't saved and no callback runs, but the positive timeout
            // still makes the queue retry the task.
            ErrorReporter.getInstance().report("发送KDS时，出现未处理的异常", ex);

            reporter.setFailed("发送KDS时，出现未处理的异常", getTimeout());
        }
    }

    private int getTimeout() {
        PrintRecord record = job.getRecord();

        // More than 3 failed attempts lengthen the wait before the next retry.
        if (record != null && record.getRetryCount() > 3) {
            return 15000;
        }

        return 10000;
    }

    @Override
    protected String describe() {
        // Also the queue key in PrintTaskManager, so all tasks for one KDS IP share one queue and
        // run in order.
        return "KDS:" + job.getIp();
    }

    @Override
    protected String getTitle() {
        return "KDS任务：" + job.getIp();
    }

    /**
     * Polls every 50 ms and gathers chunks until "receiveSuccess" appears, buffer.length bytes are
     * read, the stream ends or timeoutMs passes; returns the number of bytes gathered.
     */
    private int readResponse(InputStream in, byte[] buffer, int timeoutMs) {
        // With nothing to read into, zero bytes are reported, which sendToKds records as an empty
        // reply.
        if (in == null || buffer == null || buffer.length == 0) return 0;

        long start = System.currentTimeMillis();

        int total = 0;

        // The loop also stops once the buffer is full, so with the 50-byte buffer a longer reply
        // is cut at 50 bytes.
        while (System.currentTimeMillis() - start < timeoutMs && total < buffer.length) {
            try {
                // Checking available first avoids blocking in read, so the timeout is rechecked
                // between short sleeps.
                final int available = in.available();

                if (available > 0) {
                    final int read = in.read(
                            buffer, total, Math.min(available, buffer.length - total)
                    );

                    // End of stream stops the wait and keeps what has already been gathered.
                    if (read < 0) break;

                    total += read;

                    // Everything gathered so far is decoded on each pass, so the marker is found
                    // even when it arrives split across chunks.
                    if (new String(buffer, 0, total, Charset.defaultCharset()).contains("receiveSuccess")) break;

                    // More data may already be waiting, so the sleep is skipped.
                    continue;
                }

                Thread.sleep(50);
            } catch (Exception ignored) {
                break;
            }
        }

        return total;
    }

    private KdsResponse sendToKds() {
        // success starts false, so every path that doesn't read the marker counts as a failed
        // send.
        final KdsResponse result = new KdsResponse();

        try {
            // The connection is closed when this block exits, also on exceptions; a null
            // connection is skipped by try-with-resources and leaves message null.
            try (
                    final PrinterConnection conn =
                            ConnectionPool.acquire(job.getIp(), port)
            ) {
                if (conn != null && conn.getOutputStream() != null) {
                    // 发送内容
                    final OutputStream out = conn.getOutputStream();

                    // A null or empty payload sends nothing, but the code still waits for a reply.
                    byte[] data = job.getPayload();

                    if (data != null && data.length > 0) {
                        out.write(data);

                        out.flush();
                    }

                    // 读取KDS应答
                    final InputStream in = conn.getInputStream();

                    // 50 bytes holds the 14-character marker with room for surrounding text.
                    final byte[] replyBuffer = new byte[50];

                    int readCount = readResponse(in, replyBuffer, 10000);

                    if (readCount > 0) {
                        String reply = new String(replyBuffer, 0, readCount, Charset.defaultCharset());

                        result.message = reply;

                        result.success = reply.contains("receiveSuccess");
                    } else {
                        result.message = "[空]";
                    }
                }
            }
        } catch (Exception e) {
            // If the exception has no message, the text ends with "null".
            result.message = "[未知错误]" + e.getMessage();

            ErrorReporter.getInstance().report("发送KDS时，出现未处理的异常", e);
        }

        return result;
    }

    /**
     * Result of one send: whether the reply contained the marker, plus the reply text or an error
     * note that goes into the record's remark.
     */
    private static final class KdsResponse {
        private boolean success;

        private String message;
    }
}
