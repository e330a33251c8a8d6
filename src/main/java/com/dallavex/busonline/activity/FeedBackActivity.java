/*
 * Collects a feedback text from the user and submits it in the background while a loading dialog
 * is shown. The button handler trims the text, rejects empty input with a toast, checks that a
 * network is available, then starts a SubmitTask with the text as its only parameter. The task
 * calls FeedBackService on a worker thread. Back on the UI thread it closes the loading dialog and
 * shows an error alert for a null result, or a success alert whose button closes the page. The
 * dialog and task fields are shared by the click handler, the task and onDestroy.
 */
package com.dallavex.busonline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dallavex.busonline.R;
import com.dallavex.busonline.service.FeedBackService;
import com.dallavex.busonline.ui.UIUtil;

/**
 * 用户意见反馈页面
 */
public class FeedBackActivity extends Activity {

    Button submitButton;                                                // 提交按钮
    private SubmitTask submitTask = null;                                      // 提交任务
    public String feedBackDetail = null;
    public EditText feedBackEditText = null;
    Dialog dialog = null;

    Toast toast = null;

    /**
     * Holds this page so the success alert's listener, nested inside two anonymous classes, can
     * finish it.
     */
    FeedBackActivity feedBackActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        feedBackActivity = this;
        // An empty toast is created up front so the first click can call cancel on it without a
        // null check; each message later replaces this field.
        toast = new Toast(this);
        setContentView(R.layout.activity_feedback);

        // 提交按钮
        submitButton = (Button) findViewById(R.id.btnSubmit);

        // 设置提交按钮事件
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关闭提示
                toast.cancel();
                // 获取反馈内容
                feedBackEditText = (EditText) findViewById(R.id.feedbackEditText);
                // Trimming makes text with only blanks count as empty: "   " becomes "" and gets
                // the noFeedBack toast instead of a submission.
                feedBackDetail = feedBackEditText.getText().toString().trim();
                // 检查是否填写
                if(feedBackDetail.equals("")){
                    toast = Toast.makeText(FeedBackActivity.this, R.string.noFeedBack, Toast.LENGTH_SHORT);
                    toast.show();
                }
                // 检查网络
                else {
                    // Submission is stopped both when there is no active network and when the
                    // active one reports itself unavailable.
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // 未连接网络
                    if ((cm.getActiveNetworkInfo() == null) || !(cm.getActiveNetworkInfo().isAvailable())) {
                        toast = Toast.makeText(FeedBackActivity.this, R.string.noNetWork, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // 网络正常，继续提交
                    else {
                        // 创建提示对话框
                        dialog = UIUtil.createLoadingDialog(FeedBackActivity.this, "正在提交…………请稍后！");
                        dialog.show();
                        // 传递参数
                        String[] params = {feedBackDetail};
                        // A new task is made on each click because an AsyncTask can run only once;
                        // the field keeps the latest one so onDestroy can cancel it.
                        submitTask = new SubmitTask();
                        submitTask.execute(params);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A submission still running is cancelled, so no dialog opens on the closed page, and its
        // loading dialog is closed with the page.
        if (submitTask != null) {
            submitTask.cancel(true);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 异步任务提交用户意见
     */
    class SubmitTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onCancelled() {
            // When the task is cancelled, this runs on the UI thread instead of onPostExecute, so
            // the loading dialog must be closed here.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // 后台执行，不同于UI线程
        @Override
        protected String doInBackground(String... strings) {
            String feedBackString = strings[0];
            // A null status means the submission failed; any non-null value is treated as success,
            // whatever its text.
            String status = FeedBackService.submitFeedBack(feedBackString);
            return status;
        }

        // 后台执行完成，并更新UI线程
        @Override
        protected void onPostExecute(String status) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (status == null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                new AlertDialog.Builder(FeedBackActivity.this).setTitle("服务异常")
                        .setMessage("请稍后再试！")
                        .setPositiveButton("确定", null)
                        .show();
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                new AlertDialog.Builder(FeedBackActivity.this).setTitle("提交完成")
                        .setMessage("反馈意见已提交成功，感谢参与")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The page is closed only after the user confirms the success
                                // message.
                                feedBackActivity.finish();

                            }
                        })
                        .show();
            }
        }
    }
}
