package com.vivo.vcode;

public final class R {

    public static final class string {
        public static final int sdk_name = 2131558622;
    }
}
