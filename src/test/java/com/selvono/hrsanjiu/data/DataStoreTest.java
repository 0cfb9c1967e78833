/*
 * Robolectric tests that drive the data layer directly and read results back through the same
 * DAOs, preference keys and DataCache keys the app uses. AccountDao is fed module answers (add,
 * then update, delete and sort), and the resulting work modules are checked in the cache. The
 * smaller DAOs are checked for round trips of what callers store, and PinyinComparator for the
 * order of contact names. Before each test, the database-helper and preference classes are handed
 * to Host.resetApp and DataCache is cleared, so rows, zip flags or cached modules from one test
 * cannot satisfy another test's assertions.
 */
package com.selvono.hrsanjiu.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvono.hrsanjiu.AppContext;
import com.selvono.hrsanjiu.data.db.AccountDao;
import com.selvono.hrsanjiu.data.db.ContactDao;
import com.selvono.hrsanjiu.data.db.IMFileDao;
import com.selvono.hrsanjiu.data.db.LeftLatelyDao;
import com.selvono.hrsanjiu.data.db.PushReceiptDao;
import com.selvono.hrsanjiu.data.db.UserDao;
import com.selvono.hrsanjiu.entity.Lately;
import com.selvono.hrsanjiu.entity.Module;
import com.selvono.hrsanjiu.entity.ModuleFunc;
import com.selvono.hrsanjiu.entity.People;
import com.selvono.hrsanjiu.entity.UASel;
import com.selvono.hrsanjiu.utils.PingYinUtil;
import com.selvono.hrsanjiu.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
    /**
     * One application context, passed to every DAO built in these tests.
     */
    private final AppContext app = AppContext.getInstance();

    @Before
    public void setUp() {
        // Class names are given as strings. The reset is meant to cover both the database helper
        // and the preference store.
        Host.resetApp("com.selvono.hrsanjiu.data.db.DbOpenHelper", "com.selvono.hrsanjiu.data.PreferenceUtils");
        DataCache.getInstance().clear();
    }

    /**
     * Flattens modules into "title:fid fid | " per module, then trims the result. For example,
     * Sales 2 with f3 and f1 gives "Sales 2:f3 f1 |", and a module with no functions gives "Sales
     * 2:|".
     */
    private static String titles(List<Module> modules) {
        StringBuilder sb = new StringBuilder();
        for (Module m : modules) {
            sb.append(m.getModuleTitle()).append(':');
            for (ModuleFunc f : m.getModuleFuncs()) {
                sb.append(f.getFid()).append(' ');
            }
            sb.append("| ");
        }
        return sb.toString().trim();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void accountDaoAppliesALoginsModulesAnswer() throws Exception {
        AccountDao dao = new AccountDao(app);
        // The first answer adds two modules: m1 with a signed Visit function and a PUBLICPACKAGE
        // Common function, and m2 with one function that has no zip.
        JSONArray first = new JSONArray("[{k1:add,mid:m1,msid:2,mtitle:Sales,funcs:["
                + "{fid:f1,fsid:1,title:Visit,zip:'/zip/a_visit.zip',zver:1,status:'',key:sign},"
                + "{fid:f2,fsid:2,title:Common,zip:'/zip/a_common.zip',zver:1,status:PUBLICPACKAGE}]},"
                + "{k1:add,mid:m2,msid:1,mtitle:Office,funcs:[{fid:f4,fsid:1,title:Mail,zip:'',status:''}]}]");
        for (int i = 0; i < first.length(); i++) {
            dao.addModule(first.getJSONObject(i));
        }
        // Adding a function with a zip path is expected to flag that path in preferences with the
        // value "update".
        assertEquals("update", PreferenceUtils.getInstance().getString("/zip/a_visit.zip", ""));
        // Old data lists each stored module with its functions' zver as strings, and m1 comes
        // first.
        JSONArray old = dao.findOldData();
        assertEquals(2, old.length());
        assertEquals("m1", old.getJSONObject(0).getString("mid"));
        assertEquals("1", old.getJSONObject(0).getJSONArray("funcs").getJSONObject(0).getString("zver"));

        // The flag is dropped here so the check below proves that updateModule sets it again.
        PreferenceUtils.getInstance().remove("/zip/a_visit.zip");
        // Each k2 entry acts on one function: f1 is updated from zver 1 to 2, f2 is deleted, and
        // f3 is added.
        dao.updateModule(new JSONArray("[{k1:update,mid:m1,msid:2,mtitle:'Sales 2',funcs:["
                + "{k2:update,fid:f1,fsid:1,title:Visit,zip:'/zip/a_visit.zip',zver:2,status:'',key:sign},"
                + "{k2:del,fid:f2},{k2:add,fid:f3,fsid:0,title:Orders,zip:'/zip/a_orders.zip',zver:1,status:''}]}]")
                .getJSONObject(0));
        dao.deleteModule(new JSONArray("[{k1:del,mid:m2}]").getJSONObject(0));
        // The flag returns because f1's zver moved from 1 to 2.
        assertTrue("a new zver marks the zip for download", PreferenceUtils.getInstance().isContains("/zip/a_visit.zip"));
        // The new sort gives f1 fsid 5 and f3 fsid 0, which is why the expected order below is f3
        // then f1.
        dao.initSort(new JSONArray("[{mid:m1,msid:1,funcs:[{fid:f1,fsid:5},{fid:f3,fsid:0}]}]"));
        // This fills the cache keys read below: function_key, public_function_key, and func_ plus
        // each fid.
        dao.findWorkModule();

        assertEquals("Sales 2:f3 f1 |", titles((List<Module>) DataCache.getInstance().get("function_key")));
        // f2 was the only PUBLICPACKAGE function and it was deleted, so the public list still
        // carries Sales 2 but with no functions.
        assertEquals("Sales 2:|", titles((List<Module>) DataCache.getInstance().get("public_function_key")));
        assertEquals("Orders", ((ModuleFunc) DataCache.getInstance().get("func_f3")).getFtitle());
        // After the delete of m2, only m1 remains, with f1 at zver 2 and f3 at zver 1, each with
        // an empty ver.
        assertEquals("[{\"mid\":\"m1\",\"funcs\":[{\"fid\":\"f1\",\"zver\":\"2\",\"ver\":\"\"},"
                + "{\"fid\":\"f3\",\"zver\":\"1\",\"ver\":\"\"}]}]", dao.findOldData().toString());
    }

    @Test
    public void daosKeepWhatTheirCallersStore() throws Exception {
        UserDao users = new UserDao(app);
        // Accounts are keyed by login name, so the third insert replaces zhangsan's password
        // instead of adding a row.
        users.insertOrUpdateUA(new UASel("zhangsan", "123456", true));
        users.insertOrUpdateUA(new UASel("lisi", "", false));
        users.insertOrUpdateUA(new UASel("zhangsan", "654321", true));
        // lisi's password is cleared first and then the row is deleted, leaving zhangsan as the
        // only saved account.
        users.clearPwd("lisi");
        users.deleteUs("lisi");
        List<UASel> saved = users.findAllUA();
        assertEquals(1, saved.size());
        assertEquals("654321", saved.get(0).getLoginPwd());
        users.clearPwd("zhangsan");
        assertEquals("", users.findAllUA().get(0).getLoginPwd());

        People people = new People("7", "王五", "w@example.com");
        people.setLoginName("wangwu");
        people.setCatalog("W");
        new ContactDao(app).addContacts(Collections.singletonList(people));
        People stored = new ContactDao(app).getContacts().get(0);
        // The stored map key is the login name followed by the id: "wangwu" + "7".
        assertEquals("wangwu7", stored.getMapKey());
        assertEquals("W", stored.getCatalog());

        ModuleFunc func = new ModuleFunc("f1", "Visit");
        func.setFunckey("sign");
        LeftLatelyDao lately = new LeftLatelyDao(app);
        // The same function added twice keeps a single entry, and that entry holds the latest URL.
        lately.addLately(func, "file://a");
        lately.addLately(func, "file://b");
        List<Lately> latelys = lately.findAllLately();
        assertEquals(1, latelys.size());
        assertEquals("file://b", latelys.get(0).getUrl());

        IMFileDao files = new IMFileDao(app);
        // Upload info is looked up by path together with the fourth argument, so "/a.txt" with "6"
        // finds nothing.
        files.addUploadInfo("{}", "sha1", "/a.txt", "5");
        files.addDownloadInfo("", "sha2", "/b.txt", "6");
        assertEquals("{}", files.getUploadInfo("/a.txt", "5"));
        assertNull(files.getUploadInfo("/a.txt", "6"));
        // Download info is looked up by its sha.
        assertEquals("/b.txt", files.getDownloadInfo("sha2"));

        PushReceiptDao receipts = new PushReceiptDao(app);
        receipts.addMessage("m1");
        receipts.addMessage("m2");
        // Message ids are joined with ';' in the order they were added, and removing one leaves
        // the rest.
        assertEquals("m1;m2", receipts.getMessages());
        receipts.removeMsg("m1");
        assertEquals("m2", receipts.getMessages());
    }

    @Test
    public void pinyinOrdersNamesWithNoLetterLast() {
        List<People> list = new ArrayList<People>();
        // The names mix Latin, Chinese and digits.
        for (String name : Arrays.asList("赵六", "123", "Alice", "张三", "安娜")) {
            People p = new People(name, name, "");
            // The catalog is the first spelled letter. For "123" it is expected to be "#".
            p.setCatalog(PingYinUtil.converterToFirstSpell(name));
            p.setPinyin(PingYinUtil.getPingYin(name));
            list.add(p);
        }
        Collections.sort(list, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (People p : list) {
            order.append(p.getCatalog()).append(p.getUserName()).append(' ');
        }
        // "#" entries sort after every letter. Within A, Alice comes before 安娜.
        assertEquals("AAlice A安娜 Z张三 Z赵六 #123", order.toString().trim());
    }
}
