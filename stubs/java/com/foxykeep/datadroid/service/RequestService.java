// Stand-in for the DataDroid library: a Service that runs each request's Operation on a small thread pool and sends the outcome back.
// DataDroid never runs two equal requests at once (its RequestManager joins a request to an equal one in progress);
// here an equal request waits for the one in progress and then runs, which leaves the same data behind.
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * onStartCommand takes the Request and ResultReceiver from the intent, counts the job and queues
 * it; an intent without a request only tries to stop. A worker locks the request's object from a
 * static map, so equal requests run in turn, and process sends the receiver a code: success with
 * the Operation's Bundle, connection error with the status, data error with null, other runtime
 * failure with its text. Each end is posted to the main thread, which lowers the count and stops
 * with the latest start id once none run.
 */
public abstract class RequestService extends Service {

    public interface Operation {
        Bundle execute(Context context, Request request) throws ConnectionException, DataException;
    }

    public static final String EXTRA_REQUEST = "com.foxykeep.datadroid.extra.request";
    public static final String EXTRA_RECEIVER = "com.foxykeep.datadroid.extra.receiver";
    public static final String EXTRA_STATUS_CODE = "com.foxykeep.datadroid.extra.statusCode";
    public static final String EXTRA_ERROR = "com.foxykeep.datadroid.extra.error";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CONNECTION_ERROR = 1;
    public static final int RESULT_DATA_ERROR = 2;
    public static final int RESULT_CUSTOM_ERROR = 3;

    private static final String TAG = "RequestService";
    private static final Map<Request, Object> EQUAL_REQUESTS = new HashMap<Request, Object>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ThreadPoolExecutor mExecutor;
    private int mRunning;
    private int mLastStartId;

    protected int getMaximumNumberOfThreads() {
        return 1;
    }

    public abstract Operation getOperationForType(int requestType);

    @Override
    public void onCreate() {
        super.onCreate();
        int threads = Math.max(1, getMaximumNumberOfThreads());
        mExecutor = new ThreadPoolExecutor(threads, threads, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        final Request request = intent == null ? null : (Request) intent.getParcelableExtra(EXTRA_REQUEST);
        final ResultReceiver receiver = intent == null ? null
                : (ResultReceiver) intent.getParcelableExtra(EXTRA_RECEIVER);
        if (request == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        mRunning++;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Object equal;
                synchronized (EQUAL_REQUESTS) {
                    equal = EQUAL_REQUESTS.get(request);
                    if (equal == null) EQUAL_REQUESTS.put(request, equal = new Object());
                }
                try {
                    synchronized (equal) {
                        process(request, receiver);
                    }
                } finally {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRunning--;
                            stopIfIdle();
                        }
                    });
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void process(Request request, ResultReceiver receiver) {
        int code;
        Bundle data;
        try {
            Operation operation = getOperationForType(request.getRequestType());
            if (operation == null) {
                throw new IllegalStateException("No operation for request type " + request.getRequestType());
            }
            data = operation.execute(this, request);
            code = RESULT_SUCCESS;
        } catch (ConnectionException e) {
            Log.w(TAG, "Connection error in " + request, e);
            code = RESULT_CONNECTION_ERROR;
            data = new Bundle();
            data.putInt(EXTRA_STATUS_CODE, e.getStatusCode());
        } catch (DataException e) {
            Log.w(TAG, "Data error in " + request, e);
            code = RESULT_DATA_ERROR;
            data = null;
        } catch (RuntimeException e) {
            Log.w(TAG, "Error in " + request, e);
            code = RESULT_CUSTOM_ERROR;
            data = new Bundle();
            data.putString(EXTRA_ERROR, String.valueOf(e));
        }
        if (receiver != null) {
            receiver.send(code, data);
        }
    }

    private void stopIfIdle() {
        if (mRunning == 0) {
            stopSelf(mLastStartId);
        }
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
