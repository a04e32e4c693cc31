/*
 * Runs work off the main thread and returns results to it. Subclasses implement doInBackground,
 * and execute stores the arguments and submits a shared runnable to a pool thread, which then
 * posts onPostExecute with the result to the main looper. Static helpers submit plain runnables to
 * one of two process-wide pools.
 */
package co.dalrizo.common.async;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundTask<P, R> {
    //--------------------------------------------------
    // CPUの数
    //--------------------------------------------------
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    //--------------------------------------------------
    // 最大スレッド数は CPU数 * 2 + 1
    //--------------------------------------------------
    private static final int maxThreads = 2 * cpuCount + 1;

    //--------------------------------------------------
    // Mainスレッド用のHandler
    //--------------------------------------------------
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    //--------------------------------------------------
    // サブスレッドプール
    //--------------------------------------------------
    private static ExecutorService threadPool =
            new ThreadPoolExecutor(0, maxThreads, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    //--------------------------------------------------
    // サブスレッド(専用)プール
    //--------------------------------------------------
    private static ExecutorService analysisPool =
            new ThreadPoolExecutor(1, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());


    private P[] params;
    private Runnable workRunnable;
    private FutureTask<R> futureTask;
    private ExecutorService serialExecutor =
            new ThreadPoolExecutor(0, 2, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    private boolean parallel = false;
    private Runnable pendingTask;


    @SuppressWarnings("unchecked")
    public BackgroundTask() {
        parallel = true;

        // Computes the result on a pool thread, then posts it to the main looper so onPostExecute
        // runs on the main thread.
        workRunnable = new Runnable() {
            @Override
            public void run() {
                final R r = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(r);
                    }
                });
            }
        };
    }

    /**
     * The pool keeps no core threads and hands tasks over through a SynchronousQueue, so each task
     * needs an idle or new thread up to maxThreads; with 4 CPUs a tenth concurrent task is
     * rejected.
     */
    public static void executeOnPool(Runnable runnable) {
        // A rejection or other throwable from execute is caught here, so callers never see it.
        try {
            threadPool.execute(runnable);
        } catch (Throwable t) {
            co.dalrizo.util.f.a.a("Called over capacity tasks", t);
        }
    }

    /**
     * One core thread with an unbounded queue means the pool never grows past that thread, so
     * tasks run one at a time in submission order.
     */
    public static void executeAnalysis(Runnable runnable) {
        try {
            analysisPool.execute(runnable);
        } catch (Throwable t) {
            co.dalrizo.util.f.a.a("executeAnalysis - Called over capacity tasks", t);
        }
    }


    public abstract R doInBackground(P... params);

    public void onPostExecute(@Nullable R r) {

    }

    public final void execute(P... params) {
        // Stored before submission because the worker reads this field when it runs.
        this.params = params;

        if(parallel) {
            threadPool.execute(workRunnable);
        } else {
            serialExecutor.execute(futureTask);
            serialExecutor.execute(pendingTask);
        }
    }
}
