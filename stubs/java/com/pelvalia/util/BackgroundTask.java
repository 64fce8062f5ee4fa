// Stand-in for the AR engine's BackgroundTask (engine not served): an AsyncTask whose work is runInBackground.
package com.pelvalia.util;

import android.os.AsyncTask;

public abstract class BackgroundTask extends AsyncTask<Object, Void, Object> {

   protected abstract Object runInBackground(Object[] params);

   protected abstract String getTaskName();

   @Override
   protected Object doInBackground(Object... params) {
      return runInBackground(params);
   }
}
