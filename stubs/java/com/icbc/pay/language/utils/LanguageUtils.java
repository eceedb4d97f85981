// Stand-in for the ICBC pay SDK (com.icbc.pay.language.utils.LanguageUtils): label texts by key.
// The SDK downloads its language pack; here TRANS holds whatever was put in it (empty), and a key
// with no entry is shown as the key itself.
package com.icbc.pay.language.utils;

import java.util.HashMap;
import java.util.Map;

public class LanguageUtils {
    public static final Map<String, String> TRANS = new HashMap<>();

    public interface Listener {
        void isSuccess(boolean isSuccess, String alertTips);
    }

    public static String getTrans(String key) {
        String value = TRANS.get(key);
        return value != null ? value : key;
    }
}
