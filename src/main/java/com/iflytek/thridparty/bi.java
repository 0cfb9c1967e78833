/*
 * Passes each a(String, int) call straight on to c of the stored bf.
 */
package com.iflytek.thridparty;

final class bi implements bd
{

    bi(bf bf1)
    {
        a = bf1;
    }

    @Override
    public final void a(String s, int i)
    {
        a.c(s, i);
    }

    final bf a;
}
