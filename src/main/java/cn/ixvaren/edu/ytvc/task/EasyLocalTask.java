package cn.ixvaren.edu.ytvc.task;

import android.os.AsyncTask;

/**
 * 不需要进度的本地后台任务
 */
public abstract class EasyLocalTask<Params, Result> extends AsyncTask<Params, Void, Result> {

}
