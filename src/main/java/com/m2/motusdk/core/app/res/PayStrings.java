package com.m2.motusdk.core.app.res;

import com.m2.motusdk.R;

/**
 * String resource ids of the pay limits shown to minors.
 */
public class PayStrings {
    public static final int ERROR_UNDER_8_PAY = R.string.error_under_8_pay;
    public static final int FORMAT_SINGLE_LIMIT = R.string.format_single_limit;
    public static final int FORMAT_MONTH_LIMIT = R.string.format_month_limit;
    public static final int TIP_UNDER_16_LIMIT = R.string.tip_under_16_limit;
    public static final int TIP_UNDER_18_LIMIT = R.string.tip_under_18_limit;
}
