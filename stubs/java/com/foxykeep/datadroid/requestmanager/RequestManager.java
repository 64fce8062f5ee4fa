// Stand-in for the DataDroid library: starts the RequestService with a request and reports its outcome to a listener on the main thread.
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.service.RequestService;

public class RequestManager {

    public static interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    private final Context mContext;
    private final Class<? extends RequestService> mRequestService;

    protected RequestManager(Context context, Class<? extends RequestService> requestService) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        mRequestService = requestService;
    }

    public void execute(final Request request, final RequestListener listener) {
        // The receiver holds the listener strongly until the result arrives; DataDroid keeps its
        // listeners only through weak references.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (listener == null) {
                    return;
                }
                switch (resultCode) {
                    case RequestService.RESULT_SUCCESS:
                        listener.onRequestFinished(request, resultData);
                        break;
                    case RequestService.RESULT_CONNECTION_ERROR:
                        listener.onRequestConnectionError(request,
                                resultData.getInt(RequestService.EXTRA_STATUS_CODE));
                        break;
                    case RequestService.RESULT_DATA_ERROR:
                        listener.onRequestDataError(request);
                        break;
                    default:
                        listener.onRequestCustomError(request, resultData);
                }
            }
        };
        Intent intent = new Intent(mContext, mRequestService);
        intent.putExtra(RequestService.EXTRA_REQUEST, request);
        intent.putExtra(RequestService.EXTRA_RECEIVER, receiver);
        mContext.startService(intent);
    }
}
