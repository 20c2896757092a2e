package pixel.com.emptyfolderclean.helper;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread with its own looper; tasks are posted to it once prepareHandler has run.
 */
public class MyWorkerThread extends HandlerThread {
    private Handler mWorkerHandler;

    public MyWorkerThread(String name) {
        super(name);
    }

    public void prepareHandler() {
        mWorkerHandler = new Handler(getLooper());
    }

    public void postTask(Runnable task) {
        mWorkerHandler.post(task);
    }
}
