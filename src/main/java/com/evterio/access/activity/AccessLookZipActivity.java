/*
 * Unzips the archive named by the "path" extra into a temporary folder and lists its contents.
 * Directories open in place, and files are passed to AccessInstance.openFile. A background thread
 * deletes earlier extracted data and unzips the archive, then hands the list refresh to the UI
 * thread. mAFiles backs the adapter; readfile refills it and moves mPath. maps records each
 * visited directory's parent, so the back key can climb until it reaches the root and finishes.
 * onDestroy deletes the temporary folder on another thread.
 */
package com.evterio.access.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evterio.access.AccessInstance;
import com.evterio.access.R;
import com.evterio.access.adapter.AccessLookZipAdapter;
import com.evterio.access.util.FilePathUtils;
import com.evterio.access.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessLookZipActivity extends AccessBaseActivity implements View.OnClickListener {

    private Context mContext;
    private TextView mTitleTxt;
    private ListView mListView;
    private AccessLookZipAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Maps each directory entered to its parent directory. goBack uses it to find where to return.
     */
    private Map<String, String> maps = new HashMap<String, String>();

    /**
     * The adapter shares this list, so it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    private List<AFile> mAFiles = new ArrayList<AFile>();

    private String mFirstPath;// 最开始的路径
    private String mPath;// 当前的路径
    private String mZipTitle;// zip 文件名，根目录的标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as_activity_look_zip);
        mContext = this;
        initView();
        // initView must run first, because initUnZip uses the title view, the list and the
        // progress dialog.
        initUnZip();
    }

    private void initUnZip() {
        // The title is the text between the last '/' and the last '.': "/sdcard/a/docs.zip" gives
        // "docs". A path whose last '.' comes before its last '/' makes substring throw.
        final String path = getIntent().getStringExtra("path");

        // 设置title
        mTitleTxt.setText(mZipTitle = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
        // 解压目标路径
        final String unZipPath = FilePathUtils.getInstance(mContext).getDefaultTempZipFilePath();
        // 设置初始化path
        mPath = mFirstPath = unZipPath;
        // Shown before the thread starts and dismissed only in the UI runnable, whether or not the
        // unzip succeeded.
        mProgressDialog.show();
        new Thread() {
            public void run() {
                // 解压之前先删除之前的zip解压的数据包
                File file = new File(FilePathUtils.getInstance(mContext).getDefaultTempZipFilePath());
                // Removes data extracted from an earlier archive, so its files do not mix into
                // this listing.
                if (file.exists()) {
                    try {
                        Util.deletefile(file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final boolean boo = Util.upZipFile(new File(path), unZipPath);
                // runOnUiThread from this background thread posts the runnable. It therefore runs
                // after onCreate returns, by which time mAdapter has been assigned below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (boo) {
                            // 读取文件数据（在界面线程改列表）
                            readfile(unZipPath);
                        }
                        // Called even when the unzip failed; the list then stays empty.
                        mAdapter.notifyDataSetChanged();
                        mProgressDialog.dismiss();
                    }
                });
            };
        }.start();
        mAdapter = new AccessLookZipAdapter(mContext, mAFiles);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AFile aFile = mAFiles.get(position);
                String filepath = aFile.getPath();
                if (aFile.isDty()) {
                    // readfile 会把当前的 path 更新为该目录
                    // 要设置title
                    mTitleTxt.setText(aFile.getName());
                    // readfile sets mPath to the chosen directory, so the put below maps the new
                    // directory to its parent. For example, from root R, opening "a" stores R/a →
                    // R.
                    readfile(filepath);
                    mAdapter.notifyDataSetChanged();
                    // 存当前path 对应的父 path
                    maps.put(mPath, aFile.getFatherPath());
                } else {
                    // 点击打开文件
                    AccessInstance.getInstance(mContext).openFile(filepath);
                }
            }
        });

    }

    /**
     * Sets mPath before listing, clears mAFiles and adds one entry per child, each with filepath
     * as its parent. If list() returns null, the exception is caught and the list stays empty; the
     * method returns true in both cases.
     */
    private boolean readfile(String filepath) {
        mPath = filepath;
        try {
            mAFiles.clear();
            File file = new File(filepath);
            String[] filelist = file.list();
            int len = filelist.length;
            for (int i = 0; i < len; i++) {
                File readfile = new File(filepath, filelist[i]);
                if (!readfile.isDirectory()) {
                    mAFiles.add(new AFile(readfile.getName(), filepath, readfile.getAbsolutePath(), false));
                } else if (readfile.isDirectory()) {
                    mAFiles.add(new AFile(readfile.getName(), filepath, readfile.getAbsolutePath(), true));
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.as_actionbar_cancel).setOnClickListener(this);
        mTitleTxt = (TextView) findViewById(R.id.as_actionbar_title);
        mListView = (ListView) findViewById(R.id.as_access_zip_listview);
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("正在解压...");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.as_actionbar_cancel) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            goBack();
            return false;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    private void goBack() {
        // At the extraction root, back leaves the activity; below it, back climbs one level using
        // maps.
        if (mPath.equals(mFirstPath)) {
            finish();
        } else {
            // Title is set to the directory returned to; at the root, the zip's own name.
            String parent = maps.get(mPath);
            // Returning to R/a shows "a"; returning to the root shows the archive name instead of
            // the folder name.
            mTitleTxt.setText(parent.equals(mFirstPath) ? mZipTitle : parent.substring(parent.lastIndexOf("/") + 1));
            readfile(parent);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the extracted folder on its own thread, after the activity has already been torn
        // down.
        new Thread() {
            public void run() {
                try {
                    Util.deletefile(FilePathUtils.getInstance(AccessLookZipActivity.this).getDefaultTempZipFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * One listed entry: its name, the directory that holds it, its absolute path and whether it is
     * a directory.
     */
    public class AFile {
        private String name;
        private String fatherPath;
        private String path;
        private boolean isDty;

        public AFile(String name, String fPath, String path, boolean isDty) {
            this.name = name;
            this.path = path;
            this.fatherPath = fPath;
            this.isDty = isDty;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFatherPath() {
            return fatherPath;
        }

        public void setFatherPath(String fatherPath) {
            this.fatherPath = fatherPath;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isDty() {
            return isDty;
        }

        public void setDty(boolean isDty) {
            this.isDty = isDty;
        }

    }
}
