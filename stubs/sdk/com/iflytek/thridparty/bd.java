/* Stand-in for a part of the iFlytek speech SDK, which can't be had here: only what bi needs to
 * compile. */
package com.iflytek.thridparty;

interface bd {
    void a(String s, int i);
}
