/*
 * Wraps AsyncTask so callers supply only the work and the success handler. onPreExecute shows the
 * optional loading view. doInBackground runs doExecute and stores either its result or the
 * exception. onPostExecute hides the view and calls onExecuteSucceeded only on success. Failures
 * are always logged, and for non-silent tasks an exception message is also passed to App.Logger.t.
 */
package cn.ixvaren.edu.ytvc.task;

import android.os.AsyncTask;

import cn.ixvaren.android.view.loadingview.impl.SimpleLoadingView;
import cn.ixvaren.edu.ytvc.App;
import cn.ixvaren.exceptions.BizFailure;
import cn.ixvaren.exceptions.ZYException;

/**
 * 在后台执行业务请求。静默的任务不提示；带加载框的任务执行期间显示加载框，失败时提示失败原因。
 */
public abstract class BizDataAsyncTask<T> extends AsyncTask<Void, Void, Boolean> {

    /**
     * Stays false under the loading-view constructor, so those tasks always report failures that
     * carry a message.
     */
    private boolean isSilent;
    private SimpleLoadingView loadingView;
    private T data;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask makes the worker's writes
     * visible there.
     */
    private Exception failure;

    public BizDataAsyncTask(boolean isSilent) {
        this.isSilent = isSilent;
    }

    public BizDataAsyncTask(SimpleLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    protected abstract T doExecute() throws ZYException, BizFailure;

    protected abstract void onExecuteSucceeded(T result);

    @Override
    protected void onPreExecute() {
        if (loadingView != null) {
            loadingView.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            data = doExecute();
            return true;
        } catch (Exception e) {
            App.Logger.e("BizDataAsyncTask", "execute failure", e);
            failure = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (loadingView != null) {
            loadingView.hide();
        }
        if (result) {
            onExecuteSucceeded(data);
        } else if (!isSilent && failure.getMessage() != null) {
            App.Logger.t(App.getAppContext(), failure.getMessage());
        }
    }
}
