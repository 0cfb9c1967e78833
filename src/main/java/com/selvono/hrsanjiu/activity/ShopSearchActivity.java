/*
 * Lets the user search shops by name and open the chosen one on a map screen. A tap on the search
 * button posts the typed name to the server, and parsingData turns the reply into ShopEntity
 * objects. bindAdapterData then shows those results in the list, replacing any earlier results.
 * Tapping a row checks whether the shop has coordinates and an address. If it does,
 * MapVisitActivity opens; if not, a dialog offers MapShopAdCorrectActivity to bind it. Either way
 * this screen then finishes.
 */
package com.selvono.hrsanjiu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.selvono.hrsanjiu.R;
import com.selvono.hrsanjiu.RequestConfig;
import com.selvono.hrsanjiu.adapter.ShopSearchAdapter;
import com.selvono.hrsanjiu.entity.ShopEntity;
import com.selvono.hrsanjiu.utils.AppManager;
import com.selvono.hrsanjiu.utils.ToastUtil;
import com.evterio.network.entity.PubURL;
import com.evterio.network.manager.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ShopSearchActivity
 * @Description: 门店查询
 */
public class ShopSearchActivity extends BaseActivity implements View.OnClickListener{

    private EditText search_et;
    private ListView mListView;
    private ShopSearchAdapter adapter;
	private List<ShopEntity> listEntity;//存放门店信息数据
    /**
     * Set from detail.totalSize on each parse; this class does not read it.
     */
    private int totalSize ;     //记录总记录数
    /**
     * Starts at 0 and is what onClick passes as the requested page.
     */
    private int page = 0;    //设为成员变量
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);
        initView();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        search_et = (EditText) findViewById(R.id.search_et);
        findViewById(R.id.actionbar_title_exit).setOnClickListener(this);
        findViewById(R.id.search_tv).setOnClickListener(this);
        mListView.setOnItemClickListener(new ListViewItemclick());
    }

    /**
     * 请求搜索门店信息
     *
     * @param searchKey
     * @param page
     */
    private void RequstSearchData(String searchKey, int page) {
        JSONObject jsonObject;
        try {
            PubURL pubUrl = new PubURL();
            pubUrl.setUrl(RequestConfig.ShopSearchActivity_searchData.url.getValue());
            pubUrl.setRequestType("POST");
            Map<String, String> postData = new HashMap<String, String>();
            jsonObject = new JSONObject();
            // The page goes as "p" and a fixed page size of 1000 as "s", so one request can return
            // up to 1000 matching shops.
            jsonObject.put("p", "" + page);
            jsonObject.put("s", "1000");
            jsonObject.put("shopName", searchKey);
            // The whole JSON object is sent as one string field, under the key named by that
            // config entry's jsonparm.
            postData.put(RequestConfig.LoactionActivity_getShop.jsonparm.toString(), jsonObject.toString());
            pubUrl.setPostData(postData);
            new RequestTask(this, new RequestTask.RequestListener() {
                @Override
                public void responseResult(JSONObject jsonObject) {
                    // A null response changes nothing on screen, and no toast is shown.
                    if (jsonObject != null) {
                        List<ShopEntity> list = parsingData(jsonObject);
                        // parsingData returns null as well as an empty list when there are no
                        // shops, so both cases reach the "no data" toast.
                        if (list != null && list.size() != 0) {
                            bindAdapterData(list);
                        }else {
                            ToastUtil.showToast(ShopSearchActivity.this,"没有查询到满足条件的数据！");
                        }
                    }
                }

                @Override
                public void responseException(String errorMessage) {

                }
            }, true, "", "corretLocationReq").execute(pubUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析加载更多门店信息
     *
     * @param jsonObject
     */
    private List<ShopEntity> parsingData(JSONObject jsonObject) {
        List<ShopEntity> shopList = null;  //门店信息实体集合
        // Reset for each entry, so one whose latitude or longitude is an empty string gets 0, as an
        // unbound shop.
        double latitude = 0;
        double longitude = 0;
        try {
            // If "detail" is missing, or its "list" is missing or empty, shopList stays null and
            // null is returned.
            JSONObject detail = jsonObject.optJSONObject("detail");
            if (null != detail) {
                JSONArray list = detail.optJSONArray("list");
                // A totalSize that is not an integer string throws NumberFormatException here.
                // That happens before shopList is created, so the catch below leads to a null
                // return.
                totalSize = Integer.valueOf(detail.optString("totalSize","0"));
                if (null != list && list.length() > 0) {
                    shopList = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jsonobj = list.getJSONObject(i);
                        latitude = 0;
                        longitude = 0;
                        // A missing key defaults to "0.00", which parses to 0.0; for example
                        // "31.23" becomes 31.23.
                        String strLatitude = jsonobj.optString("latitude", "0.00");
                        String strLongitude = jsonobj.optString("longitude", "0.00");
                        if (strLatitude != null && !"".equals(strLatitude)) {
                            latitude = Double.valueOf(strLatitude);
                        }
                        if (strLongitude != null && !"".equals(strLongitude)) {
                            longitude = Double.valueOf(strLongitude);
                        }
                        String strFarmCode = jsonobj.optString("farmCode", "");
                        String strId = jsonobj.optString("id", "");
                        String strP = jsonobj.optString("p", "");
                        String strS = jsonobj.optString("s", "");
                        String strShopAddress = jsonobj.optString("shopAddress", "");
                        String strShopName = jsonobj.optString("shopName", "");

                        ShopEntity shopEntity = new ShopEntity();
                        shopEntity.setLatitude(latitude);
                        shopEntity.setLongitude(longitude);
                        shopEntity.setFarmCode(strFarmCode);
                        shopEntity.setId(strId);
                        shopEntity.setP(strP);
                        shopEntity.setS(strS);
                        shopEntity.setShopAddress(strShopAddress);
                        shopEntity.setShopName(strShopName);
                        shopList.add(shopEntity);
                    }
                    // If an entry throws partway through the loop, the catch falls through to the
                    // final return. The list then holds the shops built before that entry.
                    return shopList;
                }
            }
        } catch (Exception e) {

        }
        return shopList;
    }

        @Override
        protected void onResume() {
            super.onResume();
        }

        /**
         * listView绑定数据
         *
         */
        private void bindAdapterData(List<ShopEntity> list) {
            // The first result set creates listEntity and the adapter. Later searches refill that
            // same listEntity instance in place and notify the adapter. Each search therefore
            // replaces the shown rows rather than appending to them.
            if (adapter == null) {
                listEntity = new ArrayList<>();
                listEntity.addAll(list);
                adapter = new ShopSearchAdapter(this, listEntity);
                mListView.setAdapter(adapter);
                // Both branches make the list visible, whichever one runs.
                mListView.setVisibility(View.VISIBLE);
            } else {
                listEntity.clear();
                listEntity.addAll(list);
                adapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
            }
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_title_exit:
                finish();
                break;
            case R.id.search_tv:
                String searchKey = search_et.getText().toString();
                // Only an exactly empty field is skipped, so text made only of spaces is still
                // sent.
                if (!"".equals(searchKey)){
                    RequstSearchData(searchKey,page);
                }
                break;
        }
    }

    class ListViewItemclick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row object is the ShopEntity at that position in listEntity, as supplied by the
            // adapter.
            ShopEntity shopEntity = (ShopEntity) parent.getItemAtPosition(position);//获得门店的实体
            double latitude = shopEntity.getLatitude();
            double longitude = shopEntity.getLongitude();
            // A shop counts as unbound only when both coordinates are exactly 0, or when its
            // address is empty. For example, latitude 0 with longitude 116.4 and an address still
            // opens MapVisitActivity.
            if ((latitude == 0 && longitude == 0) || "".equals(shopEntity.getShopAddress())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopSearchActivity.this);
                builder.setTitle("温馨提示");
                builder.setMessage("该门店未绑定，是否绑定?");
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent(ShopSearchActivity.this, MapShopAdCorrectActivity.class); //跳转到我的门店
                        it.putExtra("shop_mark_entity", shopEntity);
                        // This flag tells the correction screen it was opened from a search rather
                        // than elsewhere.
                        it.putExtra("isComefromSearch", true);
                        AppManager.getAppManager().startActivity(ShopSearchActivity.this, it);
                        // Finishing after the jump means going back from the correction screen
                        // skips this search page.
                        finish();
                    }
                });
                builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                // Touching outside the dialog or pressing back closes it the same way Cancel does,
                // and nothing opens.
                alertDialog.setCanceledOnTouchOutside(true); //点击空白处销毁
                alertDialog.setCancelable(true);   //返回键可销毁
                alertDialog.show();
            } else {
                AppManager.getAppManager().startActivity(ShopSearchActivity.this,
                        new Intent(ShopSearchActivity.this, MapVisitActivity.class).putExtra("shop_mark_entity", shopEntity));
                finish();
            }
        }
    }

}
