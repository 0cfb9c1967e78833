package com.selvono.hrsanjiu.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin of names, for sorting the contacts.
 */
public class PingYinUtil {

    /** The name in lower-case pinyin without tones ("张三" gives "zhangsan"); other characters stay. */
    public static String getPingYin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 绿 gives "lv".
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : (name == null ? "" : name).toCharArray()) {
            String[] pinyin = null;
            try {
                // Non-Chinese characters give no pinyin and are kept lower-cased: "Tom张" gives
                // "tomzhang".
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A character with several readings takes the first one listed.
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c).toLowerCase());
        }
        return sb.toString();
    }

    /** The upper-case first letter of the name's pinyin, or "#" when it starts with no letter. */
    public static String converterToFirstSpell(String name) {
        String pinyin = getPingYin(name);
        // "张三" gives "Z"; "3号" and "" give "#".
        char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
