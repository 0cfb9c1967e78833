/*
 * Checks that BaiduAdressSearch reports places near a point through BDSearchCallback. Each success
 * adds "name@address" per place, and a failure adds the word "failure".
 */
package com.selvono.hrsanjiu.utils;

import static org.junit.Assert.assertEquals;
import static testsupport.Host.await;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.selvono.hrsanjiu.BDSearchCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduAdressSearchTest {
    /**
     * Collects what the callback receives. The test waits until this list is non-empty.
     */
    private final List<String> answers = new ArrayList<String>();

    private final BaiduAdressSearch search = new BaiduAdressSearch(new BDSearchCallback() {
        @Override
        public void searchAdrSuccess(List<PoiInfo> list) {
            for (PoiInfo poi : list) {
                answers.add(poi.name + "@" + poi.address);
            }
        }

        @Override
        public void searchAdrFailure() {
            answers.add("failure");
        }
    });

    @Test
    public void findsThePointsNearForTheKeywordAndFailsWithoutMatch() {
        // This searches within 2000 of the given point. The answer arrives asynchronously, so the
        // test waits with await before checking.
        search.requestAdress("华润", new LatLng(22.5401, 114.0503), 2000);
        await(() -> !answers.isEmpty());
        assertEquals("[华润大厦@深圳市南山区科技园, 华润万家超市(科技园店)@深圳市南山区科苑路8号]", answers.toString());

        answers.clear();
        // A keyword with no match is expected to reach searchAdrFailure, not an empty success.
        search.requestAdress("加油站", new LatLng(22.5401, 114.0503), 2000);
        await(() -> !answers.isEmpty());
        assertEquals("[failure]", answers.toString());
    }
}
