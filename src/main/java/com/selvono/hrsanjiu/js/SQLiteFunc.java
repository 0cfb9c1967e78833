/*
 * Gives page JavaScript direct access to the app's SQLite database through the DbOpenHelper
 * instance. Each entry point takes a JSON string with the SQL, its arguments and the names of the
 * success and failure functions. The statement runs on the calling thread, and the answer goes
 * back through callBackHtml, which posts a javascript: call to the WebView via the Handler.
 * executeQuery returns rows as a JSON array of column-to-string objects, execute runs one
 * non-query statement, and executeSqls runs several statements inside one transaction. Failures
 * send the exception message to the failure function.
 */
package com.selvono.hrsanjiu.js;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvono.hrsanjiu.data.db.DbOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLiteFunc {

    private Context mContext;
    private DbOpenHelper mDbOpenHelper;
    private Handler mHandler = null;
    private WebView mWebView = null;

    public SQLiteFunc(Context context, Handler handler, WebView webView) {
        mWebView = webView;
        mHandler = handler;
        mContext = context;
        mDbOpenHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 查询数据库的数据。
     *
     * @param jsonObjectParameter
     */
    @JavascriptInterface
    public void executeQuery(String jsonObjectParameter) {
        // Declared outside the try so that both catch blocks can reply. It is still empty if
        // parsing fails before fCallback is read, and the reply then targets a blank function
        // name.
        String errorCallBack = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectParameter);
            String sql = jsonObject.optString("sql");
            // params is read as text, not as a JSON array. Its brackets are removed and it is
            // split on commas.
            String params = jsonObject.optString("params");
            String sCallback = jsonObject.optString("sCallback");
            String fCallback = jsonObject.optString("fCallback");
            errorCallBack = fCallback;
            SQLiteDatabase dbLiteDatabase = mDbOpenHelper.getReadableDatabase();
            if (dbLiteDatabase.isOpen()) {
                String[] argments = null;
                if (!TextUtils.isEmpty(params)) {
                    // Example: "[1,abc]" becomes {"1","abc"}. split does not trim, so "[1, abc]"
                    // becomes {"1"," abc"}.
                    argments = params.replace("[", "").replace("]", "").split(",");
                }
                // A null argument array is passed when params was empty, so the SQL must then have
                // no ? placeholders.
                Cursor cursor = dbLiteDatabase.rawQuery(sql, argments);
                // 结果返回格式[{"user_image":"","nick_name":""},{"user_image":"","nick_name":""},...]
                JSONArray valueArray = new JSONArray();
                while (cursor.moveToNext()) {
                    String[] columns = cursor.getColumnNames();
                    JSONObject itemJsonObject = new JSONObject();
                    for (int i = 0; i < columns.length; i++) {
                        // Every value is read with getString, so numbers arrive as strings. A SQL
                        // NULL gives a null value, and put then drops the key, so NULL columns are
                        // missing from that row's object.
                        itemJsonObject.put(columns[i], cursor.getString(i));
                    }

                    valueArray.put(itemJsonObject);
                }
                cursor.close();

                // An empty result set sends "[]".
                callBackHtml(sCallback, valueArray.toString());
            } else {
                // A database that is not open sends an empty string to fCallback.
                callBackHtml(fCallback, "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            callBackHtml(errorCallBack, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            callBackHtml(errorCallBack, e.getMessage());
        }

    }

    /**
     * 执行数据库操作：增，更新，删除 不可以用作查询。
     *
     * @param jsonObjectParameter
     */
    @JavascriptInterface
    public void execute(String jsonObjectParameter) {
        String errorCallBack = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectParameter);
            String sql = jsonObject.optString("sql");
            String params = jsonObject.optString("params");
            String sCallback = jsonObject.optString("sCallback");
            String fCallback = jsonObject.optString("fCallback");
            errorCallBack = fCallback;
            // A writable handle is used because the statement may change data.
            SQLiteDatabase dbLiteDatabase = mDbOpenHelper.getWritableDatabase();
            if (dbLiteDatabase.isOpen()) {
                String[] argments = null;
                if (!TextUtils.isEmpty(params)) {
                    argments = params.replace("[", "").replace("]", "").split(",");
                }
                // Bind arguments are used only when params was non-empty; they follow the same
                // split rules as executeQuery and are all passed as strings.
                if (argments != null)
                    dbLiteDatabase.execSQL(sql, argments);
                else
                    dbLiteDatabase.execSQL(sql);
                // Success reports only the string "true"; no row count or insert id is returned.
                callBackHtml(sCallback, "true");
            } else {
                callBackHtml(fCallback, "false");
            }

        } catch (JSONException | SQLException e) {
            // Only JSON and SQL exceptions are caught here; other runtime exceptions leave the
            // JavaScript interface call without any reply.
            e.printStackTrace();
            callBackHtml(errorCallBack, e.getMessage());
        }

    }

    /**
     * 执行数据库操作：多条sql语句在一个事务中执行。
     *
     * @param jsonObjectParameter
     */
    @JavascriptInterface
    public void executeSqls(String jsonObjectParameter) {
        String errorCallBack = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectParameter);
            // Unlike the single-statement methods, sql and params are real JSON arrays here, and
            // params[i] holds the arguments for sql[i]. Example: {"sql":["INSERT INTO t
            // VALUES(?)","DELETE FROM u"],"params":[["a"],[]]}.
            JSONArray sqls = jsonObject.optJSONArray("sql");
            JSONArray params = jsonObject.optJSONArray("params");
            String sCallback = jsonObject.optString("sCallback");
            String fCallback = jsonObject.optString("fCallback");
            errorCallBack = fCallback;
            SQLiteDatabase dbLiteDatabase = mDbOpenHelper.getWritableDatabase();
            if (dbLiteDatabase.isOpen()) {
                dbLiteDatabase.beginTransaction();
                try {
                    // A missing sql array commits an empty transaction and still reports success.
                    if (sqls != null) {
                        for (int i = 0; i < sqls.length(); i++) {
                            String sqlStr = sqls.getString(i);
                            if (params == null) {
                                dbLiteDatabase.execSQL(sqlStr);
                            } else {
                                // When params is given, it must hold an array at every index of
                                // sqls. A shorter params array, or an entry that is not an array,
                                // throws JSONException before setTransactionSuccessful is reached.
                                JSONArray jsonArray = params.getJSONArray(i);
                                String[] stringArray = new String[jsonArray.length()];
                                for (int j = 0; j < stringArray.length; j++) {
                                    stringArray[j] = jsonArray.getString(j);
                                }
                                dbLiteDatabase.execSQL(sqlStr, stringArray);
                            }
                        }
                    }
                    // Success is marked only after every statement has run, so any exception
                    // leaves the transaction uncommitted when endTransaction runs.
                    dbLiteDatabase.setTransactionSuccessful();
                } finally {
                    // Running endTransaction in finally commits or rolls back even when a
                    // statement throws, and the exception then reaches the outer catch.
                    dbLiteDatabase.endTransaction();
                }
                callBackHtml(sCallback, "true");
            } else {
                callBackHtml(fCallback, "false");
            }

        } catch (JSONException | SQLException e) {
            e.printStackTrace();
            callBackHtml(errorCallBack, e.getMessage());
        }

    }

    /**
     * 回调h5界面
     */
    private void callBackHtml(final String functionName, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // 转义单引号，防止内容跳出js字符串
                    mWebView.loadUrl("javascript:" + functionName + "('" + message.replaceAll("\\\\/", "/").replace("'", "\\'") + "')");
                }
            }
        });
    }
}
