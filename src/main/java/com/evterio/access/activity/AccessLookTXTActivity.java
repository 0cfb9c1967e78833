/*
 * Shows the text of a file whose title and path arrive in the "title" and "path" extras. The file
 * is read by an AsyncTask off the main thread, and the result is written to the message view in
 * onPostExecute. readTxtFile decodes the file as GBK. It returns the file's content, a not-found
 * message or a read-error message, so the view always receives a string.
 */
package com.evterio.access.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evterio.access.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AccessLookTXTActivity extends AccessBaseActivity implements View.OnClickListener {

    private TextView mMsgTxt;
    private TextView mTitleTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as_activity_looktxt_access);
        // initView must come first, because initTxt writes to the views it looks up.
        initView();
        initTxt();
    }

    private void initView() {
        mTitleTxt = (TextView) findViewById(R.id.as_actionbar_title);
        mMsgTxt = (TextView) findViewById(R.id.as_looktxt_message);
        findViewById(R.id.as_actionbar_cancel).setOnClickListener(this);
    }

    private void initTxt() {
        mTitleTxt.setText(getIntent().getStringExtra("title"));
        final String filePath = getIntent().getStringExtra("path");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return readTxtFile(filePath);
            }

            @Override
            protected void onPostExecute(String result) {
                mMsgTxt.setText(result);
            }
        }.execute();
    }

    public String readTxtFile(String filePath) {
        StringBuffer sb = new StringBuffer();
        try {
            String encoding = "GBK";
            File file = new File(filePath);
            // A path that names a directory or nothing at all returns the not-found text instead
            // of raising an exception.
            if (file.isFile() && file.exists()) {
                // Characters are decoded as GBK whatever encoding the file actually uses.
                InputStreamReader read = new InputStreamReader(new FileInputStream(file), encoding);
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    // A '\n' is appended after every line, so the result ends with a newline even
                    // when the file does not.
                    sb.append(lineTxt).append('\n');
                }
                read.close();
                return sb.toString();
            } else {
                return "找不到指定的文件";
            }
        } catch (Exception e) {
            // Any exception, including the NullPointerException that new File throws for a null
            // path, turns into the read-error message.
            e.printStackTrace();
            return "读取文件内容出错";
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.as_actionbar_cancel) {
            finish();
        }
    }
}
